/*
 * Acts only on the opened-notification action and ignores a tap without extras. When the static
 * MainActivity.main is still alive, the extras go straight to BaseActivity.ShowPushData. Otherwise
 * they are parked in the static JPushBundle and the app is started again from MainLoading.
 * JPushBundle is state shared with the screens that read it after startup.
 */
package com.brivivel.myhome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.brivivel.myhome.BaseActivity;
import com.brivivel.myhome.MainActivity;
import com.brivivel.myhome.MainLoading;

/**
 * 推送通知被点击：应用正在运行（主页面存在）时直接显示推送消息；否则保存消息并启动应用，
 * 由 MainActivity 或 LoginActivity 启动后显示。
 */
public class PushReceiver extends BroadcastReceiver {

	/** 待显示的推送消息，显示后由读取方清空 */
	public static Bundle JPushBundle;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}

		MainActivity main = MainActivity.main;
		// isFinishing and isDestroyed rule out a MainActivity reference left behind after that
		// screen closed.
		if (main != null && !main.isFinishing() && !main.isDestroyed()) {
			// 应用正在运行
			BaseActivity.ShowPushData(bundle, main);
		} else {
			// 应用未运行：保存消息，启动应用
			JPushBundle = bundle;
			Intent start = new Intent(context, MainLoading.class);
			// A receiver's context is not an activity, so NEW_TASK is required; CLEAR_TASK also
			// drops any activities left in the task so the app starts fresh.
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(start);
		}
	}
}
