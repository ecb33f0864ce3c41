/*
 * Confirm-style dialog built from my_alert_dialog, with a title, content text and two clickable
 * areas. Their texts and listeners are set through chainable setters, each returning this. The
 * constructor stores the context before calling setCustomView, which needs it to convert the 300
 * dp width. Clicks do not dismiss the dialog on their own; the listeners passed in decide what
 * happens.
 */
package com.brivivel.myhome.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivel.myhome.R;
import com.brivivel.myhome.util.DeviceUtil;

public class MyAlertDialog extends Dialog {

	private RelativeLayout mPositive;
	private RelativeLayout mNegative;
	private RelativeLayout mEndTag;
	private TextView mTitleText;
	private TextView mContentsText;
	private TextView mPositiveText;
	private TextView mNegativeText;

	private Context context;
	
	public MyAlertDialog(Context context) {
		super(context, R.style.queue_dialog);
		// Assigned before setCustomView, which reads it for dip2px; swapping these two lines would
		// pass null.
		this.context = context;
		setCustomView();
	}

	/**
	 * Calling this again inflates a fresh layout and replaces the content, dropping any texts and
	 * listeners set earlier.
	 */
	public void setCustomView() {

		View customView = LayoutInflater.from(getContext()).inflate(R.layout.my_alert_dialog, null);

		mPositive = (RelativeLayout) customView.findViewById(R.id.r_positive);
		mNegative = (RelativeLayout) customView.findViewById(R.id.r_negtive);
		mEndTag = (RelativeLayout) customView.findViewById(R.id.r_end_tag);
		
		mTitleText = (TextView) customView.findViewById(R.id.t_dialog_title);
		mContentsText = (TextView) customView.findViewById(R.id.t_dialog_content);

		mPositiveText = (TextView) customView.findViewById(R.id.t_positive_text);
		mNegativeText = (TextView) customView.findViewById(R.id.t_negative_text);

		// Transparent window background, so only the layout's own drawing shows.
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// By default outside touches keep the dialog open; setDismissOnTouchOutside can change
		// this.
		setCanceledOnTouchOutside(false);

		super.setContentView(customView, new ViewGroup.LayoutParams(DeviceUtil.dip2px(context, 300), ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public MyAlertDialog setOnPositiveListener(View.OnClickListener clickListener) {

		mPositive.setOnClickListener(clickListener);
		return this;
	}

	public MyAlertDialog setOnNegativeListener(View.OnClickListener clickListener) {

		mNegative.setOnClickListener(clickListener);
		return this;
	}
	
	public MyAlertDialog setTitleText(String title){
		mTitleText.setText(title);
		return this;
	}

	public MyAlertDialog setContentText(String mes){
		mContentsText.setText(mes);
		return this;
	}

	public MyAlertDialog setPositiveText(String text){
		mPositiveText.setText(text);
		return this;
	}

	public MyAlertDialog setNegativeText(String text){
		mNegativeText.setText(text);
		return this;
	}

	public MyAlertDialog setDismissOnTouchOutside(boolean dismissOnTouchOutside){

		this.setCanceledOnTouchOutside(dismissOnTouchOutside);
		return this;
	}
	
	public MyAlertDialog setContentTextGravity(int gravityIndex){
		mContentsText.setGravity(gravityIndex);
		return this;
	}
	
	public MyAlertDialog setShowEndTag(boolean show){
		// This only ever shows the end tag; false leaves the current visibility unchanged, so a
		// shown tag cannot be hidden here.
		if(show){
			mEndTag.setVisibility(View.VISIBLE);
		}
		return this;
	}
}
