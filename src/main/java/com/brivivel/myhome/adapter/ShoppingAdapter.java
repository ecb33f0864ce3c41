/*
 * Binds a list of ShoppingVO rows to shopping_list_item views, reusing recycled rows through a
 * ViewHolder kept in the row's tag. getView loads the picture through the shared ImageLoader with
 * CommonUtils.getImageLoaderOption, or sets the logopic drawable when the item has no main image.
 * It then appends the 元 and 积分 units to the price and the points. Clicks go to a single optional
 * listener held by the adapter, so the screen works out the item from the clicked view rather than
 * from a row position.
 */
package com.brivivel.myhome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.myhome.R;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.vo.ShoppingVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Lists the selected goods: picture, name, price and points. A tapped row hands its item_ll,
 * tagged with the row's ShoppingVO, to the OnClickListener.
 */
public class ShoppingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Held by reference, not copied; setItems only swaps the reference, so the caller must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	private ArrayList<ShoppingVO> items;
	private OnClickListener onClickListener;

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public ArrayList<ShoppingVO> getItems() {
		return items;
	}

	public void setItems(ArrayList<ShoppingVO> items) {
		this.items = items;
	}

	public ShoppingAdapter(Context context, ArrayList<ShoppingVO> mListItems) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = mListItems;
	}

	@Override
	public int getCount() {
		// Needs a non-null list; a null passed to the constructor or to setItems would throw here.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row takes them from its
		// tag, so all five holder fields are set before binding.
		if (view == null) {
			view = inflater.inflate(R.layout.shopping_list_item, parent, false);
			holder = new ViewHolder();
			holder.item_ll = (LinearLayout) view.findViewById(R.id.item_ll);
			holder.goods_image = (ImageView) view.findViewById(R.id.goods_image);
			holder.goods_name = (TextView) view.findViewById(R.id.goods_name);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.points = (TextView) view.findViewById(R.id.points);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ShoppingVO vo = items.get(position);
		// Every field is set again on each bind, because a recycled row still shows the previous
		// item's picture and text.
		if (!TextUtils.isEmpty(vo.getMainImage())) {
			ImageLoader.getInstance().displayImage(vo.getMainImage(), holder.goods_image,
					CommonUtils.getImageLoaderOption());
		} else {
			holder.goods_image.setImageResource(R.drawable.logopic);
		}
		holder.goods_name.setText(vo.getName());
		holder.price.setText(vo.getPrice() + "元");
		holder.points.setText(vo.getPoints() + "积分");
		// The tag is replaced on every bind so that a recycled row reports its current item, not
		// the item it was created for.
		holder.item_ll.setTag(vo);
		holder.item_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read when the click happens, so a listener set after the rows
				// were bound still receives their clicks.
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});
		return view;
	}

	public interface OnClickListener {
		void onClick(View view);
	}

	class ViewHolder {
		LinearLayout item_ll;
		ImageView goods_image;
		TextView goods_name, price, points;
	}
}
