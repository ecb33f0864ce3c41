/*
 * Dialog offering two image views, one for the camera and one for picking an image, plus a cancel
 * button that dismisses it. The constructors differ only in cancelability and layout, and each
 * sets the content before looking up views. The two image views get no listener here, so the
 * caller attaches handlers through the public fields.
 */
package com.brivivel.myhome.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.brivivel.myhome.R;

public class PhotoDialog extends Dialog {

	public final ImageView photo_btn, imagepick_btn;
	public final Button cancel_btn;

	public PhotoDialog(Context context) {
		super(context, R.style.my_action_dialog);
		// Has to precede setContentView, because Android rejects window features once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_upload_image);

		// Back presses and outside touches may close this form of the dialog.
		setCancelable(true);

		photo_btn = (ImageView) findViewById(R.id.camera_iv);
		imagepick_btn = (ImageView) findViewById(R.id.image_select_iv);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public PhotoDialog(Context context, boolean cancelable) {
		super(context, R.style.my_action_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_upload_image);
		// With false, only the cancel button closes the dialog, unless callers dismiss it
		// themselves.
		setCancelable(cancelable);

		photo_btn = (ImageView) findViewById(R.id.camera_iv);
		imagepick_btn = (ImageView) findViewById(R.id.image_select_iv);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * layoutId must contain camera_iv, image_select_iv and cancel_btn. Otherwise cancel_btn is null and
	 * setting its listener throws.
	 */
	public PhotoDialog(Context context, boolean cancelable, int layoutId) {
		super(context, R.style.my_action_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		setCancelable(cancelable);

		photo_btn = (ImageView) findViewById(R.id.camera_iv);
		imagepick_btn = (ImageView) findViewById(R.id.image_select_iv);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
