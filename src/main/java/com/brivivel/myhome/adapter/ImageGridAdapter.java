/*
 * Binds picture cells for a grid. Each cell loads its PostVO URL through ImageLoader and, when
 * tapped, opens the full gallery at its own position. setDefinedWidth must be called before the
 * grid builds its cells, because the fixed height is applied only when a cell is inflated.
 */
package com.brivivel.myhome.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivivel.myhome.BrowserBigPicActivity;
import com.brivivel.myhome.R;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.DeviceUtil;
import com.brivivel.myhome.vo.PostVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The picture grid of a note, activity or goods item. items are the pictures shown (the callers
 * show only the first few); imageUrls is the whole ";"-joined list, which a tapped picture opens
 * in BrowserBigPicActivity at its position.
 */
public class ImageGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PostVO> items;
	/**
	 * Passed as the gallery's "imageurls" extra; positions in items must match positions in this
	 * list for the tapped picture to open first.
	 */
	private String imageUrls;
	private LayoutInflater inflater;
	/**
	 * Side of a square cell in dp; 0 keeps the item layout's height.
	 */
	private int definedWidth;

	public ImageGridAdapter(Context context, ArrayList<PostVO> mListItems, String imageUrls) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = mListItems;
		this.imageUrls = imageUrls;
	}

	public void setDefinedWidth(int definedWidth) {
		this.definedWidth = definedWidth;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.image_grid_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.grid_image);
			if (definedWidth > 0) {
				// Applied only when a cell is inflated, so a later setDefinedWidth affects only
				// cells inflated after it; the width still comes from the grid.
				holder.image.getLayoutParams().height = DeviceUtil.dip2px(context, definedWidth);
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ImageLoader.getInstance().displayImage(items.get(position).getImageUrl(), holder.image,
				CommonUtils.getImageLoaderOption());
		// Replaced on each bind, with position captured as final, so a recycled cell opens the
		// gallery at the position it now shows.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BrowserBigPicActivity.class);
				// The tapped cell's position; BrowserBigPicActivity falls back to 0 if it is
				// outside the list.
				intent.putExtra("imageurls", imageUrls);
				intent.putExtra("ID", position);
				context.startActivity(intent);
			}
		});
		return view;
	}

	class ViewHolder {
		ImageView image;
	}
}
