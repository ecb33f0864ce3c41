/*
 * Shows a swipeable full-screen gallery. onCreate splits the "imageurls" extra into mImageUrls and
 * clamps the start index, then gives the pager an adapter that builds one ImageView per page and
 * loads it through ImageLoader. A page-change listener keeps the "n/total" counter in step with
 * the pager.
 */
package com.brivivel.myhome;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.myhome.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看大图：extras "imageurls" 为以 ";" 分隔的图片地址，"ID" 为首先显示的图片序号。左右滑动切换，
 * 点击图片关闭。
 */
public class BrowserBigPicActivity extends BaseActivity {

	private ViewPager mPager;

	private TextView mIndexText;

	/**
	 * Starts empty so a missing or empty extra gives zero pages rather than a null array.
	 */
	private String[] mImageUrls = new String[0];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because the base onCreate calls this class's
		// initWidgetProperty, which looks up mPager and mIndexText in this layout.
		setContentView(R.layout.activity_browser_big_pic);
		super.onCreate(savedInstanceState);

		String imageurls = getIntent().getStringExtra("imageurls");
		if (!TextUtils.isEmpty(imageurls)) {
			mImageUrls = imageurls.split(";");
		}
		int index = getIntent().getIntExtra("ID", 0);
		// An out-of-range start falls back to the first picture, e.g. ID 5 with three URLs shows
		// picture 1.
		if (index < 0 || index >= mImageUrls.length) {
			index = 0;
		}

		mPager.setAdapter(new BigPicAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		mPager.setCurrentItem(index);
		// For index 0 the pager is already on that page, so no selection is reported; this direct
		// call makes sure the counter is set.
		showIndex(index);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mPager = (ViewPager) findViewById(R.id.big_pic_pager);
		mIndexText = (TextView) findViewById(R.id.big_pic_index);
	}

	private void showIndex(int position) {
		// A single picture shows no counter; with three pictures, position 1 shows "2/3".
		if (mImageUrls.length > 1) {
			mIndexText.setText((position + 1) + "/" + mImageUrls.length);
		} else {
			mIndexText.setText("");
		}
	}

	private class BigPicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageUrls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(BrowserBigPicActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// position indexes mImageUrls directly; getCount keeps it in range.
			ImageLoader.getInstance().displayImage(mImageUrls[position], imageView, CommonUtils.getImageLoaderOption());
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are discarded on destroy and a new ImageView is built each time a page comes
			// back.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
