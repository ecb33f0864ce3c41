/*
 * Supplies the pages of a rolling notice pager, one page per NoticeVO with title, content, display
 * time and an image loaded through shared options that fall back to a default background. With
 * infinite looping on, the pager reports Integer.MAX_VALUE pages and each page index wraps onto
 * the list by remainder; with it off, pages map one to one. Tapping a page opens the notice detail
 * screen with the notice id, through the owning activity.
 */
package com.brivivel.myhome.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.myhome.AnnoDetailActivity;
import com.brivivel.myhome.BaseActivity;
import com.brivivel.myhome.R;
import com.brivivel.myhome.vo.NoticeVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class RollAnnouncementViewPagerAdapter extends RecyclingPagerAdapter {
	
	private Activity context;

	private List<NoticeVO> itemList;
	

	/**
	 * The list length is taken once in the constructor; getPosition divides by it, so later
	 * changes to itemList do not change the wrap length.
	 */
	private int size;
	private boolean isInfiniteLoop;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	/**
	 * The Activity must be a BaseActivity, since a page click casts it to one to navigate.
	 */
	public RollAnnouncementViewPagerAdapter(Activity context, List<NoticeVO> itemList) {
		this.context = context;
		this.itemList = itemList;
		this.size = itemList.size();
		isInfiniteLoop = false;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(context.getResources().getDrawable(R.drawable.header_default_bg))
				.showImageForEmptyUri(R.drawable.header_default_bg) // 当Uri为空时显示的图像。
				.showImageOnFail(R.drawable.header_default_bg)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY) 
				.build();
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : itemList.size();
	}

	/**
	 * get really position
	 * 
	 * @param position
	 * @return
	 */
	private int getPosition(int position) {
		// With looping on, position 7 over 3 notices gives 7 % 3 = 1, the second notice; with it
		// off the position is used as is.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {

		View view = convertView;
		ViewHolder holder = null;
		if (convertView == null) {
			view = inflater
					.inflate(R.layout.roll_announcement_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.contentView = (TextView) view.findViewById(R.id.content);
			holder.timeView = (TextView) view.findViewById(R.id.before_time);
			holder.anno_image = (ImageView) view.findViewById(R.id.anno_image);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NoticeVO noticeVO = itemList.get(getPosition(position));
		holder.title.setText(noticeVO.getTitle());
		holder.contentView.setText(noticeVO.getContent());
		holder.timeView.setText(noticeVO.getDisplayTime());
		// A notice with no image string shows the empty-URI image, also on a recycled page.
		if(!TextUtils.isEmpty(noticeVO.getImages())){
			ImageLoader.getInstance().displayImage(noticeVO.getImages(),holder.anno_image,options);
		}else{
			ImageLoader.getInstance().displayImage(null,holder.anno_image,options);
		}
		
		// A new listener is set on every bind, so a reused page opens the notice it now shows,
		// captured as the final noticeVO.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转到小区公告明细
				Bundle bundle = new Bundle();
			    bundle.putSerializable("extra_data", noticeVO.getId());
				((BaseActivity)context).jumpToPage(AnnoDetailActivity.class, bundle);
			}
		});
		
		return view;
	}

	private static class ViewHolder {
		
		public LinearLayout divided_gap;
		public TextView title;
		public ImageView anno_image;
		TextView contentView;
		TextView timeView;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns the adapter so the call can be chained onto construction.
	 */
	public RollAnnouncementViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

}
