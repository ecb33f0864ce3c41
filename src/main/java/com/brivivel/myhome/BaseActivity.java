/*
 * Gives every screen a shared base. onCreate records the screen in the static context, then runs
 * initWidgetProperty to look up the title bar views and initWidgetEvent to route their clicks to
 * onClick, so subclasses that override either hook must call super. All jumpToPage overloads
 * funnel into the five-argument one, which builds the Intent, picks startActivity or
 * startActivityForResult and may finish the screen. The progress dialog and the report popup are
 * created lazily and kept in fields, while the confirm and exchange dialogs are built anew on each
 * call. The emoji panel writes into whichever EmojiconEditText was last given to setmEditEmojicon.
 */
package com.brivivel.myhome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brivivel.myhome.view.ActionDialog;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconsView;

/**
 * 所有页面的基类：公共标题栏（返回、标题、功能按钮）、页面跳转、加载对话框、软键盘、表情面板、
 * 举报弹出框、放弃编辑的确认框以及推送消息的显示。
 * 
 * 子类在 super.onCreate 之前调用 setContentView；onCreate 依次执行 initWidgetProperty（取得控件）
 * 和 initWidgetEvent（设置监听）。
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Evaluated per instance, so each subclass gets its own simple class name, e.g.
	 * "BrowserBigPicActivity".
	 */
	protected String TAG = getClass().getSimpleName();

	/** 当前显示的页面（onCreate 与 onResume 时更新） */
	protected static Activity context;

	protected Intent mIntent;

	/** 标题栏：返回按钮 */
	protected View mBack;

	/** 标题栏：标题 */
	protected TextView mServiceTitle;

	/** 标题栏：右侧文字按钮 */
	protected TextView mXFunc;

	/** 标题栏：右侧图标按钮（更多） */
	protected View mXFunc2;

	/**
	 * Created on the first showProgressDialog and reused afterwards; it stays null until then,
	 * which hideProgressDialog checks.
	 */
	private ProgressDialog mProgressDialog;

	/** 举报弹出框 */
	private PopupWindow mReportPopup;

	/** 表情面板输入的目标输入框 */
	private EmojiconEditText mEditEmojicon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the widget hooks run, so code in initWidgetProperty or initWidgetEvent
		// already sees this screen as context.
		context = this;
		initWidgetProperty();
		// Runs after the lookups because it passes the fields that initWidgetProperty just filled.
		initWidgetEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset here because context is static and shared: after returning from another screen it
		// would otherwise still point at that screen.
		context = this;
	}

	/**
	 * 取得标题栏控件。没有公共标题栏的页面（启动页等）得到 null。
	 */
	protected void initWidgetProperty() {
		mBack = findViewById(R.id.b_back);
		mServiceTitle = (TextView) findViewById(R.id.t_service);
		mXFunc = (TextView) findViewById(R.id.b_func);
		mXFunc2 = findViewById(R.id.b_func2);
	}

	protected void initWidgetEvent() {
		// Only the back and text buttons are wired here; mXFunc2 gets no listener from the base,
		// and a null view on a page without a title bar is skipped.
		addWidgetEventListener(mBack);
		addWidgetEventListener(mXFunc);
	}

	protected void addWidgetEventListener(View v) {
		if (v != null) {
			v.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled, so a subclass overriding onClick should call super to
		// keep back working. The keyboard is hidden before finish so it is not left up when this
		// screen closes.
		switch (v.getId()) {
		case R.id.b_back:
			hideInputMethod();
			finish();
			break;
		default:
			break;
		}
	}

	/** 页面跳转 */
	public void jumpToPage(Class<?> cls) {
		jumpToPage(cls, null, false, 0, false);
	}

	/** 带参数跳转（bundle 可为 null；空 bundle 也会作为 extras 传递） */
	public void jumpToPage(Class<?> cls, Bundle bundle) {
		jumpToPage(cls, bundle, false, 0, false);
	}

	/** 跳转，isFinish 为 true 时关闭当前页面 */
	public void jumpToPage(Class<?> cls, boolean isFinish) {
		jumpToPage(cls, null, false, 0, isFinish);
	}

	public void jumpToPage(Class<?> cls, Bundle bundle, boolean isFinish) {
		jumpToPage(cls, bundle, false, 0, isFinish);
	}

	/**
	 * @param forResult
	 *            为 true 时以 requestCode 启动，结果回到 onActivityResult
	 * @param isFinish
	 *            为 true 时关闭当前页面
	 */
	public void jumpToPage(Class<?> cls, Bundle bundle, boolean forResult, int requestCode, boolean isFinish) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// requestCode is read only when forResult is true; the four shorter overloads always pass
		// false and 0.
		if (forResult) {
			startActivityForResult(intent, requestCode);
		} else {
			startActivity(intent);
		}
		// finish runs after the start call, so the new screen is already launched when this one
		// closes.
		if (isFinish) {
			finish();
		}
	}

	/** 显示加载对话框，已显示时不重复显示 */
	public void showProgressDialog() {
		// Nothing is shown while the screen is finishing, since its window is going away.
		if (isFinishing()) {
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("加载中...");
			// Back cancels the dialog but a touch outside does not, so a stray tap cannot hide it
			// while loading.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		// Repeated calls do not stack dialogs; one hideProgressDialog closes it however many shows
		// came before.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/** 关闭加载对话框，未显示时不做任何事（可在任意线程调用） */
	public void hideProgressDialog() {
		// Posted to the UI thread because dialogs may be touched only there; runOnUiThread runs it
		// at once when already on that thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	/** 隐藏软键盘 */
	public void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		View focus = getCurrentFocus();
		if (focus == null) {
			// With no focused view the decor view's token is used, so the hide request still
			// targets this window.
			focus = getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/** 注册页面：确认放弃后关闭页面 */
	public void showDiscardDialog() {
		showConfirmFinishDialog("确定放弃注册吗？");
	}

	/** 编辑页面：确认放弃后关闭页面 */
	public void showDiscardDialog2() {
		showConfirmFinishDialog("确定放弃编辑的内容吗？");
	}

	private void showConfirmFinishDialog(String message) {
		// Built anew on every call; noBtn only closes the dialog, while yesBtn also hides the
		// keyboard and finishes the screen.
		final ActionDialog dialog = new ActionDialog(this, true, message, "取消", "确定");
		dialog.noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				hideInputMethod();
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * 返回键：表情面板显示时先隐藏，其次隐藏评论框，否则关闭页面。
	 */
	public void doKeyBack(FrameLayout emojiLayout, RelativeLayout commentLayout) {
		// Order matters: with both layouts visible, the first back press hides only the emoji
		// panel, the second the comment box, and the third finishes. A null layout counts as
		// hidden.
		if (emojiLayout != null && emojiLayout.getVisibility() == View.VISIBLE) {
			emojiLayout.setVisibility(View.GONE);
		} else if (commentLayout != null && commentLayout.getVisibility() == View.VISIBLE) {
			commentLayout.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/** 关闭本页面的弹出框 */
	public void hidePopup() {
		if (mReportPopup != null && mReportPopup.isShowing()) {
			mReportPopup.dismiss();
		}
		// Cleared even when it was not showing, so the next showReportDialog builds a fresh popup.
		mReportPopup = null;
	}

	/**
	 * 显示推送消息：extras 中带有推送内容时打开消息详情页。不依赖本页面的状态，可在 super.onCreate
	 * 之前调用。
	 */
	public static void ShowPushData(Bundle bundle, Context ctx) {
		// Returns without doing anything when either argument is null or the extras carry no
		// non-empty payload under JPushInterface.EXTRA_EXTRA.
		if (bundle == null || ctx == null || TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
			return;
		}
		Intent intent = new Intent(ctx, AnnoDetailActivity.class);
		// All extras are forwarded, so AnnoDetailActivity receives the whole push bundle, not only
		// the payload key.
		intent.putExtras(bundle);
		// Starting an activity from a non-Activity context such as a receiver needs
		// FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its own task.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	/**
	 * 标题栏“更多”按钮下方弹出举报入口，点击后打开举报页面。
	 * 
	 * @param title
	 *            入口的文字
	 * @param id
	 *            被举报内容的 id
	 * @param type
	 *            举报类型（Constants.REPORT_TYPE_*）
	 */
	public void showReportDialog(String title, final String id, final String type) {
		// Any earlier popup is closed first, so at most one report popup exists at a time.
		hidePopup();
		Button reportBtn = new Button(this);
		reportBtn.setText(title);
		reportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closed before leaving so the popup is not still open over this screen when the
				// user comes back.
				hidePopup();
				Bundle bundle = new Bundle();
				// ReportActivity receives these two values in its extras under the keys "id" and
				// "type".
				bundle.putString("id", id);
				bundle.putString("type", type);
				jumpToPage(ReportActivity.class, bundle);
			}
		});
		mReportPopup = new PopupWindow(reportBtn, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置背景后点击弹出框以外的区域可关闭
		mReportPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Focusable together with outside-touchable lets a tap outside or the back key close the
		// popup instead of reaching the screen below.
		mReportPopup.setFocusable(true);
		mReportPopup.setOutsideTouchable(true);
		// Anchored below the more button only when it is visible and attached to a window;
		// otherwise, e.g. on pages without mXFunc2, it is pinned to the top-right of the screen.
		if (mXFunc2 != null && mXFunc2.getVisibility() == View.VISIBLE && mXFunc2.getWindowToken() != null) {
			mReportPopup.showAsDropDown(mXFunc2);
		} else {
			mReportPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, 0);
		}
	}

	/**
	 * 兑换成功：显示领取地址，点击确定后关闭页面。
	 * 
	 * @param colorRes
	 *            地址文字颜色的资源 id
	 */
	public void showShoppingOKDialog(String address, int colorRes) {
		// A null address leaves the line after 领取地址： empty instead of printing "null".
		String message = "兑换成功！\n领取地址：" + (address == null ? "" : address);
		// No cancel text is given and only yesBtn gets a listener; colorRes is resolved to its
		// color value here before the dialog is built.
		final ActionDialog dialog = new ActionDialog(this, false, message, "", "确定", R.layout.dialog_action, false,
				getResources().getColor(colorRes));
		dialog.yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	/** 设置表情面板输入的目标输入框 */
	public void setmEditEmojicon(EmojiconEditText editText) {
		// Only stored; the emoji and backspace listeners read this field when they fire, so
		// changing it redirects the panel without rebuilding it.
		mEditEmojicon = editText;
	}

	/**
	 * 将表情面板放入 R.id.emojicons：先在目标输入框所在的视图树中查找（碎片的视图此时可能尚未加入页面），
	 * 找不到时在本页面中查找。点击表情插入到目标输入框的光标处。
	 * 
	 * @param useSystemDefault
	 *            是否使用系统表情字体（替代面板总是使用系统字体）
	 */
	public void setEmojiconFragment(boolean useSystemDefault) {
		View container = null;
		if (mEditEmojicon != null) {
			container = mEditEmojicon.getRootView().findViewById(R.id.emojicons);
		}
		if (container == null) {
			container = findViewById(R.id.emojicons);
		}
		// Returns silently, leaving no panel, when no container is found or it is not a ViewGroup.
		if (!(container instanceof ViewGroup)) {
			return;
		}
		ViewGroup emojicons = (ViewGroup) container;
		EmojiconsView panel = new EmojiconsView(this);
		panel.setOnEmojiconClickedListener(new EmojiconsView.OnEmojiconClickedListener() {
			@Override
			public void onEmojiconClicked(String emojicon) {
				EmojiconsView.input(mEditEmojicon, emojicon);
			}
		});
		panel.setOnEmojiconBackspaceClickedListener(new EmojiconsView.OnEmojiconBackspaceClickedListener() {
			@Override
			public void onEmojiconBackspaceClicked(View v) {
				EmojiconsView.backspace(mEditEmojicon);
			}
		});
		// Old content is removed first, so calling this again replaces the panel rather than
		// adding a second one.
		emojicons.removeAllViews();
		emojicons.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
