/*
 * Shows one of the images picked so far, found by its position in Bimp's shared lists, and lets
 * the user remove it. onCreate reads the position, closes at once when it falls outside Bimp.drr,
 * and then shows either the bitmap already in Bimp.bmp or one decoded from the path. The title
 * bar's function button calls delete, which changes the shared lists and closes.
 */
package com.brivivel.uploadImage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brivivel.myhome.BaseActivity;
import com.brivivel.myhome.R;

import java.io.IOException;

/**
 * 预览已选的图片：extra "ID" 为图片在 Bimp 中的序号；点击“删除”把它从 Bimp 中去掉并关闭。
 */
public class PhotoActivity extends BaseActivity {

	private ImageView mPhoto;

	private int mIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_photo);
		super.onCreate(savedInstanceState);

		mIndex = getIntent().getIntExtra("ID", 0);
		// The extra defaults to 0, so with no extra and an empty Bimp.drr the screen closes at
		// once; position 3 with three paths closes it too.
		if (mIndex < 0 || mIndex >= Bimp.drr.size()) {
			finish();
			return;
		}
		if (mIndex < Bimp.bmp.size()) {
			mPhoto.setImageBitmap(Bimp.bmp.get(mIndex));
		} else {
			// 还没有解码的图片
			try {
				Bitmap bitmap = Bimp.revitionImageSize(Bimp.drr.get(mIndex));
				mPhoto.setImageBitmap(bitmap);
			} catch (IOException e) {
				// A failed decode is only logged, so the preview stays blank.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mPhoto = (ImageView) findViewById(R.id.photo_image);
		mServiceTitle.setText("预览");
		mXFunc.setVisibility(View.VISIBLE);
		mXFunc.setText("删除");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.b_func:
			delete();
			break;
		}
	}

	/** 从 Bimp 中去掉这张图片 */
	private void delete() {
		if (mIndex < Bimp.drr.size()) {
			// Bimp.bmp can hold fewer entries than drr. Removing from it only inside its range
			// keeps the two lists paired by position: with four paths and two bitmaps, deleting
			// position 3 leaves bmp untouched.
			if (mIndex < Bimp.bmp.size()) {
				Bimp.bmp.remove(mIndex);
			}
			Bimp.drr.remove(mIndex);
			// max 为已解码进 bmp 的张数
			if (mIndex < Bimp.max) {
				Bimp.max--;
			}
		}
		finish();
	}
}
