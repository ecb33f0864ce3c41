/*
 * Binds a list of MessageVO items to user_msg_list_item rows, reusing recycled views through a
 * ViewHolder kept in each row's tag. Each row shows the message text and its creation time as
 * given, with an unread mark driven by the read flag.
 */
package com.brivivel.myhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.myhome.R;
import com.brivivel.myhome.vo.MessageVO;

import java.util.ArrayList;

/**
 * Lists personal messages; an unread one (readFlag "0") shows the unread mark.
 */
public class UserMsgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<MessageVO> items;

	public UserMsgAdapter(Context context, ArrayList<MessageVO> mListItems) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = mListItems;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so changes to it appear only after notifyDataSetChanged.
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
		if (view == null) {
			view = inflater.inflate(R.layout.user_msg_list_item, parent, false);
			holder = new ViewHolder();
			holder.message = (TextView) view.findViewById(R.id.message);
			holder.create_time = (TextView) view.findViewById(R.id.create_time);
			holder.unread = (TextView) view.findViewById(R.id.unread);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		MessageVO vo = items.get(position);
		holder.message.setText(vo.getMessage());
		holder.create_time.setText(vo.getCreateTime());
		// Visibility is set both ways on every bind, because a recycled row may still carry the
		// mark of an earlier unread message; a null flag counts as read.
		holder.unread.setVisibility("0".equals(vo.getReadFlag()) ? View.VISIBLE : View.GONE);
		return view;
	}

	class ViewHolder {
		TextView message, create_time, unread;
	}
}
