/*
 * Binds NoticeVO items to announcement rows, inflating each row once and caching its three
 * TextViews in a ViewHolder tag, so a recycled row only gets new text.
 */
package com.brivivel.myhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.myhome.R;
import com.brivivel.myhome.vo.NoticeVO;

import java.util.ArrayList;

/**
 * Lists the community announcements: title, the start of the content and the time.
 */
public class AnnouncenmentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Holds the caller's list itself, so the count follows its size; after changing it the caller
	 * must call notifyDataSetChanged.
	 */
	private ArrayList<NoticeVO> items;

	public AnnouncenmentAdapter(Context context, ArrayList<NoticeVO> mListItems) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = mListItems;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			// attachToRoot is false: the list attaches the row itself, while parent still provides
			// the layout params.
			view = inflater.inflate(R.layout.announcement_list_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.before_time = (TextView) view.findViewById(R.id.before_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		NoticeVO vo = items.get(position);
		holder.title.setText(vo.getTitle());
		holder.content.setText(vo.getContent());
		holder.before_time.setText(vo.getDisplayTime());
		return view;
	}

	class ViewHolder {
		TextView title, content, before_time;
	}
}
