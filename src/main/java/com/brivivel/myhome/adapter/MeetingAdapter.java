/*
 * Binds MeetingVO topics to rows showing the creator's avatar, nickname, time, content and follow
 * and comment counts, reusing rows through a ViewHolder tag. The row does not open anything
 * itself: item_ll carries the current MeetingVO as its tag, and its click goes to the
 * OnClickListener held in a field, which is read when the click happens. setItems replaces the
 * backing list reference without notifying.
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
import com.brivivel.myhome.vo.MeetingVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Lists discussion topics. A tapped row hands its item_ll, tagged with the row's MeetingVO, to
 * the OnClickListener; the screen decides which detail page opens.
 */
public class MeetingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<MeetingVO> items;
	/**
	 * Optional; without it, taps on rows are ignored.
	 */
	private OnClickListener onClickListener;

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public ArrayList<MeetingVO> getItems() {
		return items;
	}

	public void setItems(ArrayList<MeetingVO> items) {
		this.items = items;
	}

	public MeetingAdapter(Context context, ArrayList<MeetingVO> mListItems) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.meeting_list_item, parent, false);
			holder = new ViewHolder();
			holder.item_ll = (LinearLayout) view.findViewById(R.id.item_ll);
			holder.creator_image = (ImageView) view.findViewById(R.id.creator_image);
			holder.nick_name = (TextView) view.findViewById(R.id.nick_name);
			holder.create_time = (TextView) view.findViewById(R.id.create_time);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.follow_num = (TextView) view.findViewById(R.id.follow_num);
			holder.comment_num = (TextView) view.findViewById(R.id.comment_num);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		MeetingVO vo = items.get(position);
		// A missing avatar URL falls back to default_avatar; setting it in this branch also
		// replaces an avatar left on a recycled row.
		if (!TextUtils.isEmpty(vo.getUserIcon())) {
			ImageLoader.getInstance().displayImage(vo.getUserIcon(), holder.creator_image,
					CommonUtils.getUserLogoImageLoaderOption());
		} else {
			holder.creator_image.setImageResource(R.drawable.default_avatar);
		}
		holder.nick_name.setText(vo.getUserNickname());
		holder.create_time.setText(vo.getCreateTime());
		holder.content.setText(vo.getContent());
		// Counts are prefixed as given, e.g. 4 follows and 12 comments show "关注 4" and "评论 12".
		holder.follow_num.setText("关注 " + vo.getFollow());
		holder.comment_num.setText("评论 " + vo.getCommentNum());
		// Set on every bind so a recycled row reports the topic now on screen.
		holder.item_ll.setTag(vo);
		// A fresh wrapper per bind; it checks for a listener only when tapped, so one set later
		// still works.
		holder.item_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		ImageView creator_image;
		TextView nick_name, create_time, content, follow_num, comment_num;
	}
}
