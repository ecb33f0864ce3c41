/*
 * Shows recommended-customer records as rows with name, creation time and house type, plus two
 * status labels derived from flag fields. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.brivivel.myhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.myhome.R;
import com.brivivel.myhome.vo.RecommendFriendVO;

import java.util.ArrayList;

public class RecommendListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<RecommendFriendVO> items;
	private OnClickListener onClickListener;

	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public ArrayList<RecommendFriendVO> getItems() {
		return items;
	}

	public void setItems(ArrayList<RecommendFriendVO> items) {
		this.items = items;
	}

	/**
	 * The list is held by reference, and setItems swaps it without notifying the view.
	 */
	public RecommendListAdapter(Context context, ArrayList<RecommendFriendVO> mListItems) {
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
		// Only a missing convertView causes inflation and view lookup; recycled rows reuse their
		// cached holder.
		if (view == null) {
			view = inflater.inflate(R.layout.recommend_list_item, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.userImageView = (ImageView) view.findViewById(R.id.user_icon);
			holder.signImageView = (ImageView) view.findViewById(R.id.sign);
			holder.recommend_name = (TextView) view.findViewById(R.id.recommend_name);
			holder.recommend_time = (TextView) view.findViewById(R.id.recommend_time);
			holder.recommend_house = (TextView) view.findViewById(R.id.recommend_house);
			holder.track = (TextView) view.findViewById(R.id.track);
			holder.buy_house = (TextView) view.findViewById(R.id.buy_house);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// All five texts are reassigned on every bind so no stale values remain on a recycled row.
		RecommendFriendVO vo = items.get(position);
		holder.recommend_name.setText(vo.getCustomer());
		holder.recommend_time.setText(vo.getCreate_time());
		holder.recommend_house.setText(vo.getHouse_type());
		// Only the exact string "0" selects the first label. Any other value, including null or
		// "2", shows the second label, and the buy flag below follows the same rule.
		holder.track.setText("0".equals(vo.getStatus()) ? "未到访" : "已到访");
		holder.buy_house.setText("0".equals(vo.getHouse_buy_flag()) ? "未购房" : "成功购房");

		return view;
	}

	public interface OnClickListener {
		void onClick(View view);
	}

	/**
	 * Caches the looked-up views so each inflated row performs its findViewById calls once.
	 */
	class ViewHolder {
		ImageView userImageView, signImageView;
		TextView recommend_name, recommend_time, recommend_house, track, buy_house;
	}

}
