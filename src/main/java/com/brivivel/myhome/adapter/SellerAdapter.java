/*
 * Lays out sellers three to a list row: each item is a map whose keys vo0, vo1 and vo2 fill the
 * first, second and third slot, and an absent key leaves its slot hidden. getView inflates a row
 * once, caches its views in a ViewHolder tag, and on every bind hides all slots before showing and
 * filling the ones present. A tap on a slot's logo goes to the adapter's OnClickListener with the
 * SellerVO in the logo's tag. Logos load through shared options that show a default logo while
 * loading, on an empty URI and on failure, caching in memory and on disk.
 */
package com.brivivel.myhome.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.myhome.R;
import com.brivivel.myhome.vo.SellerVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class SellerAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each element is one row; a map may carry any subset of the three keys below.
	 */
	private ArrayList<Map<String,SellerVO>> items;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private OnClickListener onClickListener;
	/**
	 * Keys that pick the first, second and third slot in a row's map.
	 */
	String vo0 = "vo0";
	String vo1 = "vo1";
	String vo2 = "vo2";
	
	public SellerAdapter(Context context, ArrayList<Map<String,SellerVO>> mListItems) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = mListItems;
		// Built once and shared by every logo load; RGB_565 uses two bytes per pixel against four
		// for ARGB_8888, and the default logo also covers a failed download.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.logopic) // 在装入图像状态显示图像
		.showImageForEmptyUri(R.drawable.logopic) // 当Uri为空时显示的图像。
		.showImageOnFail(R.drawable.logopic)// 加载失败时问题类型就显示图片
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public ArrayList<Map<String,SellerVO>> getItems() {
		return items;
	}

	public void setItems(ArrayList<Map<String,SellerVO>> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// One row per map, so the number of sellers shown can reach three times this count.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;

		if (view == null) {
			view = inflater.inflate(R.layout.seller_list_item, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.seller_logo1 = (ImageView) view
					.findViewById(R.id.seller_logo1);
			holder.seller_logo2 = (ImageView) view
					.findViewById(R.id.seller_logo2);
			holder.seller_logo3 = (ImageView) view
					.findViewById(R.id.seller_logo3);
			holder.seller_name1 = (TextView) view.findViewById(R.id.seller_name1);
			holder.seller_name2 = (TextView) view.findViewById(R.id.seller_name2);
			holder.seller_name3 = (TextView) view.findViewById(R.id.seller_name3);
			holder.seller_ll1 =   (LinearLayout) view.findViewById(R.id.seller_ll1);
			holder.seller_ll2 =   (LinearLayout) view.findViewById(R.id.seller_ll2);
			holder.seller_ll3 =   (LinearLayout) view.findViewById(R.id.seller_ll3);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A reused row may still show slots from its earlier map, so all three are hidden first
		// and only present keys reveal theirs: a map holding only vo0 and vo1 leaves the third
		// slot gone.
		Map<String,SellerVO> map = this.items.get(position);
		//加载logo
		holder.seller_ll1.setVisibility(View.GONE);
		holder.seller_ll2.setVisibility(View.GONE);
		holder.seller_ll3.setVisibility(View.GONE);
		if(map.get(vo0)!=null){
			holder.seller_ll1.setVisibility(View.VISIBLE);
			SellerVO vo = map.get(vo0);
			// An empty logo string sets the default logo directly instead of going through the
			// loader.
			if (!TextUtils.isEmpty(vo.getLogo())) {
				ImageLoader.getInstance().displayImage(vo.getLogo(),
						holder.seller_logo1, options);
			}else{
				holder.seller_logo1.setImageResource(R.drawable.logopic);
			}
			holder.seller_name1.setText(vo.getName());
			// The listener gets the logo view, so the seller travels in its tag; tag and listener
			// are reset on every bind, so a reused slot reports the seller it now shows.
			holder.seller_logo1.setTag(vo);
			holder.seller_logo1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(onClickListener != null){
						onClickListener.onClick(v);
					}
				}
			});
		}
		if(map.get(vo1)!=null){
			SellerVO vo = map.get(vo1);
			holder.seller_ll2.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(vo.getLogo())) {
				ImageLoader.getInstance().displayImage(vo.getLogo(),
						holder.seller_logo2, options);
			}else{
				holder.seller_logo2.setImageResource(R.drawable.logopic);
			}
			holder.seller_name2.setText(vo.getName());
			holder.seller_logo2.setTag(vo);
			holder.seller_logo2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(onClickListener != null){
						onClickListener.onClick(v);
					}
				}
			});
		}
		if(map.get(vo2)!=null){
			holder.seller_ll3.setVisibility(View.VISIBLE);
			SellerVO vo = map.get(vo2);
			if (!TextUtils.isEmpty(vo.getLogo())) {
				ImageLoader.getInstance().displayImage(vo.getLogo(),
						holder.seller_logo3, options);
			}else{
				holder.seller_logo3.setImageResource(R.drawable.logopic);
			}
			holder.seller_name3.setText(vo.getName());
			holder.seller_logo3.setTag(vo);
			holder.seller_logo3.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(onClickListener != null){
						onClickListener.onClick(v);
					}
				}
			});
		}
		return view;
	}

	public interface OnClickListener {
		void onClick(View view);
	}
	
	/**
	 * Three parallel sets of logo, name and container, one set per slot in key order.
	 */
	class ViewHolder {

		ImageView seller_logo1;
		ImageView seller_logo2;
		ImageView seller_logo3;
		TextView seller_name1;
		TextView seller_name2;
		TextView seller_name3;
		LinearLayout seller_ll1;
		LinearLayout seller_ll2;
		LinearLayout seller_ll3;
	}
}
