/*
 * Binds PointVO records to rows built from point_list_item, reusing recycled rows through a
 * ViewHolder stored as the view's tag.
 */
package com.brivivel.myhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.myhome.R;
import com.brivivel.myhome.vo.PointVO;

import java.util.ArrayList;

public class PointListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<PointVO> items;
	private OnClickListener onClickListener;
	
	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public ArrayList<PointVO> getItems() {
		return items;
	}

	public void setItems(ArrayList<PointVO> items) {
		this.items = items;
	}

	/**
	 * The list is held by reference, and setItems replaces it without refreshing the view.
	 */
	public PointListAdapter(Context context, ArrayList<PointVO> mListItems) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = mListItems;
	}

	@Override
	public int getCount() {
		// items must be non-null.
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
		ViewHolder holder;
		// A fresh row is inflated and its views looked up only when no recycled row is given.
		if (view == null) {
			view = inflater.inflate(R.layout.point_list_item, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.detail = (TextView) view.findViewById(R.id.detail);
			holder.scroe = (TextView) view.findViewById(R.id.scroe);
			holder.count = (TextView) view.findViewById(R.id.count);
			holder.total = (TextView) view.findViewById(R.id.total);
			view.setTag(holder);
		} else {
			// Recycled rows carry the holder set above, so the cast holds as long as they come
			// from this adapter.
			holder = (ViewHolder) view.getTag();
		}

		// Every text field is rewritten on each bind so a recycled row never shows a previous
		// record's values.
		PointVO vo = items.get(position);
		holder.detail.setText(vo.getDetail());
		holder.scroe.setText(vo.getTotal());
		holder.count.setText(vo.getRank());
		holder.total.setText(vo.getTotal());

		return view;
	}

	public interface OnClickListener {
		void onClick(View view);
	}

	/**
	 * Caches the view lookups so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		TextView detail, scroe, count, total;
	}

}
