/*
 * Builds a small message dialog from the dialog_action layout, or from a caller-given layout, with
 * a text view and up to two buttons. The text view and buttons are public final fields, so callers
 * attach their own click handlers. Each constructor follows the same order: pick the dialog style,
 * drop the title bar, set the content view, then look up the views and fill in text and
 * visibility. Only the single-string constructor wires a listener, which makes its yes button
 * dismiss the dialog; every other form leaves both buttons without listeners.
 */
package com.brivivel.myhome.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brivivel.myhome.R;
import com.brivivel.myhome.util.DeviceUtil;

public class ActionDialog extends Dialog {
	public final TextView text;
	public final Button yesBtn, noBtn;

	public ActionDialog(Context context, String str){
		super(context, R.style.my_action_dialog);
		// requestWindowFeature has to run before any content is set, because Android refuses
		// window features once content exists; keep it above setContentView in every constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_action);
		setCancelable(true);
		text = (TextView)findViewById(R.id.dialog_text);
		noBtn = (Button)findViewById(R.id.dialog_no);
		yesBtn = (Button)findViewById(R.id.dialog_yes);
		// The no button is hidden rather than removed, so noBtn stays non-null and callers may
		// still show it.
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
	
	public ActionDialog(Context context, boolean cancelable, String str, String yesStr){
		super(context, R.style.my_action_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_action);
		// With cancelable false, back presses and outside touches do nothing, and no listener is
		// set on yesBtn here, so the caller must add one or the dialog cannot be closed.
		setCancelable(cancelable);
		text = (TextView)findViewById(R.id.dialog_text);
		noBtn = (Button)findViewById(R.id.dialog_no);
		yesBtn = (Button)findViewById(R.id.dialog_yes);
		noBtn.setVisibility(View.GONE);
		text.setText(str);
		yesBtn.setText(yesStr);
	}
	
	public ActionDialog(Context context,  boolean cancelable, String str, String noStr, String yesStr){
		super(context, R.style.my_action_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_action);
		setCancelable(cancelable);
		text = (TextView)findViewById(R.id.dialog_text);
		noBtn = (Button)findViewById(R.id.dialog_no);
		yesBtn = (Button)findViewById(R.id.dialog_yes);
		text.setText(str);
		noBtn.setText(noStr);
		yesBtn.setText(yesStr);
	}
	
	public ActionDialog(Context context,  boolean cancelable, String str, String noStr, String yesStr, int width){
		super(context, R.style.my_action_dialog);
		// Inflated with no parent so that the LayoutParams below decide the size: the width is
		// given in dp and converted to pixels, and the height wraps the content.
		View layout = LayoutInflater.from(context).inflate(R.layout.dialog_action, null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setContentView(layout, new ViewGroup.LayoutParams(DeviceUtil.dip2px(context, width), ViewGroup.LayoutParams.WRAP_CONTENT));
		setCancelable(cancelable);
		text = (TextView)findViewById(R.id.dialog_text);
		noBtn = (Button)findViewById(R.id.dialog_no);
		yesBtn = (Button)findViewById(R.id.dialog_yes);
		text.setText(str);
		noBtn.setText(noStr);
		yesBtn.setText(yesStr);
	}
	
	public ActionDialog(Context context,  boolean cancelable, String str, String yesStr, int layoutId){
		super(context, R.style.my_action_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The custom layout must contain dialog_text, dialog_no and dialog_yes, because the
		// lookups below are used without null checks.
		getWindow().setContentView(layoutId);
		setCancelable(cancelable);
		text = (TextView)findViewById(R.id.dialog_text);
		noBtn = (Button)findViewById(R.id.dialog_no);
		yesBtn = (Button)findViewById(R.id.dialog_yes);
		noBtn.setVisibility(View.GONE);
		// A null or empty message keeps whatever text the custom layout already holds.
		if(!TextUtils.isEmpty(str)){
			text.setText(str);
		}
		yesBtn.setText(yesStr);
	}
	
	
	public ActionDialog(Context context,  boolean cancelable, String str, String noStr, String yesStr, int layoutId, boolean dispalyNo, int color){
		super(context, R.style.my_action_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		setCancelable(cancelable);
		text = (TextView)findViewById(R.id.dialog_text);
		noBtn = (Button)findViewById(R.id.dialog_no);
		yesBtn = (Button)findViewById(R.id.dialog_yes);
		// When dispalyNo is false the no button is hidden, but its label is still set below.
		if(!dispalyNo){
			noBtn.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(str)){
			text.setText(str);
		}
		// -1 means keep the layout's text color; -1 is also the ARGB value of opaque white, so
		// white cannot be requested through this argument.
		if(color != -1){
			text.setTextColor(color);
		}
		noBtn.setText(noStr);
		yesBtn.setText(yesStr);
	}
}
