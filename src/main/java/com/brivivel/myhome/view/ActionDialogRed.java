/*
 * Same dialog as ActionDialog, but built only on the dialog_action_red layout: a message, a yes
 * button and an optional no button, all exposed as public fields. Each constructor removes the
 * title bar before setting content, then finds the three views and sets their text. Only the
 * single-string form attaches a listener, which dismisses the dialog on yes; the other forms leave
 * clicks to the caller.
 */
package com.brivivel.myhome.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brivivel.myhome.R;
import com.brivivel.myhome.util.DeviceUtil;

public class ActionDialogRed extends Dialog {
	public final TextView text;
	public final Button yesBtn, noBtn;

	public ActionDialogRed(Context context, String str){
		super(context, R.style.my_action_dialog);
		// Must come before setContentView, since Android rejects window features after content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_action_red);
		setCancelable(true);
		text = (TextView)findViewById(R.id.dialog_text);
		noBtn = (Button)findViewById(R.id.dialog_no);
		yesBtn = (Button)findViewById(R.id.dialog_yes);
		// Hidden, not removed, so noBtn is still usable by callers.
		noBtn.setVisibility(View.GONE);
		text.setText(str);
		yesBtn.setText("OK");
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**只有确定按钮 cancelable 不能用return键和点击外部键关闭*/
	public ActionDialogRed(Context context, boolean cancelable, String str, String yesStr){
		// No listener is attached here, so with cancelable false the caller must handle yesBtn or
		// the dialog stays open.
		super(context, R.style.my_action_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_action_red);
		setCancelable(cancelable);
		text = (TextView)findViewById(R.id.dialog_text);
		noBtn = (Button)findViewById(R.id.dialog_no);
		yesBtn = (Button)findViewById(R.id.dialog_yes);
		noBtn.setVisibility(View.GONE);
		text.setText(str);
		yesBtn.setText(yesStr);
	}
	
	public ActionDialogRed(Context context, boolean cancelable, String str, String noStr, String yesStr){
		super(context, R.style.my_action_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_action_red);
		setCancelable(cancelable);
		text = (TextView)findViewById(R.id.dialog_text);
		noBtn = (Button)findViewById(R.id.dialog_no);
		yesBtn = (Button)findViewById(R.id.dialog_yes);
		text.setText(str);
		noBtn.setText(noStr);
		yesBtn.setText(yesStr);
	}
	
	public ActionDialogRed(Context context, boolean cancelable, String str, String noStr, String yesStr, int width){
		super(context, R.style.my_action_dialog);
		// A null parent lets the LayoutParams passed to setContentView set the size: the width is
		// given in dp and converted to pixels, and the height wraps the content.
		View layout = LayoutInflater.from(context).inflate(R.layout.dialog_action_red, null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout, new ViewGroup.LayoutParams(DeviceUtil.dip2px(context, width), ViewGroup.LayoutParams.WRAP_CONTENT));
		setCancelable(cancelable);
		text = (TextView)findViewById(R.id.dialog_text);
		noBtn = (Button)findViewById(R.id.dialog_no);
		yesBtn = (Button)findViewById(R.id.dialog_yes);
		text.setText(str);
		noBtn.setText(noStr);
		yesBtn.setText(yesStr);
	}
}
