/*
 * Feeds a shopping comment list whose position 0 is a fixed header view, followed by one row per
 * CommentVO, so the count and row indexes are shifted by one. Each comment row shows the avatar,
 * nickname and text, with the text prefixed by the replied-to nickname when there is one. Rows
 * keep their views in a ViewHolder stored as the row's tag and are refilled on every bind.
 */
package com.brivivel.myhome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.myhome.R;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.vo.CommentVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ReplyShoppingAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CommentVO> items;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private OnClickListener onClickListener;
	private View headerView;
	
	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public ArrayList<CommentVO> getItems() {
		return items;
	}

	public void setItems(ArrayList<CommentVO> items) {
		this.items = items;
	}
	
	public ReplyShoppingAdapter(Context context, ArrayList<CommentVO> mListItems, View headerView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = mListItems;
		this.headerView = headerView;
	}

	@Override
	public int getCount() {
		// The count includes the header, so an empty list still gives 1 and the header shows
		// alone.
		return items.size()+1;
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
	public int getItemViewType(int position) {
		// The header is never recycled, so the list neither hands it out for a row nor keeps it
		// as scrap while it shows.
		return position == 0 ? IGNORE_ITEM_VIEW_TYPE : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(position == 0){
			return headerView;
		}
		
		View view = convertView;
		ViewHolder holder = null;

		// The header is never reused as a comment row; a new row is inflated in its place so the
		// header keeps its content.
		if (view == null || view == headerView) {
			view = inflater.inflate(R.layout.replay_shopping_list_item, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.replyUserIconView = (ImageView) view
					.findViewById(R.id.reply_user_icon);
			holder.replyUserView = (TextView) view.findViewById(R.id.replay_user);
			holder.commentView = (TextView) view.findViewById(R.id.comment);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Shifted by one for the header: position 1 reads items index 0.
		CommentVO vo = this.items.get(position-1);
		if (!TextUtils.isEmpty(vo.getUserIcon())) {
			ImageLoader.getInstance().displayImage(
					vo.getUserIcon(),
					holder.replyUserIconView,
					CommonUtils.getUserLogoImageLoaderOption());
		} else {
			// A recycled row drops the avatar it showed, or was still loading, for an earlier comment.
			ImageLoader.getInstance().cancelDisplayTask(holder.replyUserIconView);
			holder.replyUserIconView.setImageResource(R.drawable.default_avatar);
		}
		holder.replyUserView.setText(vo.getUserNickname());
		holder.commentView.setText(vo.getContent());
		String replyNickname = vo.getReplyUserNickname();
		// A replied-to nickname of "0" counts as none; the prefixed text is built from the content
		// set on the line above, so that order must stay.
		if(!TextUtils.isEmpty(replyNickname) && !"0".equals(replyNickname)){
			holder.commentView.setText("回复 "+replyNickname+":"+holder.commentView.getText());
		}

		return view;
	}
	

	public interface OnClickListener {
		void onClick(View view);
	}

	/**
	 * Holds the looked-up views of one row; getView fills only the icon, nickname and comment
	 * fields.
	 */
	class ViewHolder {
		ImageView replyUserIconView;
		ImageView replyBtnView;
		TextView replyUserView;
		TextView replyTimeView;
		TextView commentView;
	}
}
