/*
 * Feeds a list whose position 0 is a fixed header view and whose later positions each show one
 * CommentVO reply, so the count and every row index are shifted by one. getView inflates a reply
 * row once, caches its views in a ViewHolder kept as the row's tag, and fills the avatar,
 * nickname, time and text on every bind. Taps on a row's reply button go to the OnClickListener
 * set on the adapter. setItems only swaps the list reference and does not refresh the list.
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

public class ReplyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CommentVO> items;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private OnClickListener onClickListener;
	/**
	 * Returned as is for position 0; it comes from the caller and is never inflated or filled
	 * here.
	 */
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
	
	public ReplyAdapter(Context context, ArrayList<CommentVO> mListItems, View headerView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = mListItems;
		this.headerView = headerView;
	}

	@Override
	public int getCount() {
		// One extra slot for the header: 3 replies give a count of 4, with the replies at
		// positions 1 to 3.
		return items.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// No position, header included, has an item object; row data lives only in items.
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

		// A view offered for reuse that is the header itself is not taken over; a fresh reply row
		// is inflated instead, so the header's content is never overwritten.
		if (view == null || view == headerView) {
			view = inflater.inflate(R.layout.replay_list_item, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.replyUserIconView = (ImageView) view
					.findViewById(R.id.reply_user_icon);
			holder.replyBtnView = (ImageView) view.findViewById(R.id.reply_btn);
			holder.replyUserView = (TextView) view.findViewById(R.id.replay_user);
			holder.replyTimeView = (TextView) view.findViewById(R.id.replay_time);
			holder.commentView = (TextView) view.findViewById(R.id.comment);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Position 1 is the first reply, so position 2 reads items index 1.
		CommentVO vo = this.items.get(position-1);
		if (!TextUtils.isEmpty(vo.getUserIcon())) {
			ImageLoader.getInstance().displayImage(
					vo.getUserIcon(),
					holder.replyUserIconView,
					CommonUtils.getUserLogoImageLoaderOption());
		} else {
			// A recycled row drops the avatar it showed, or was still loading, for an earlier reply.
			ImageLoader.getInstance().cancelDisplayTask(holder.replyUserIconView);
			holder.replyUserIconView.setImageResource(R.drawable.default_avatar);
		}
		holder.replyUserView.setText(vo.getUserNickname());
		holder.replyTimeView.setText(vo.getCreateTime());
		holder.commentView.setText(vo.getContent());
		String replyNickname = vo.getReplyUserNickname();
		// A nickname of "0" counts as none; otherwise the shown text is the prefix, the nickname,
		// a colon and the content set just above, which is why the plain content must be set
		// first.
		if(!TextUtils.isEmpty(replyNickname) && !"0".equals(replyNickname)){
			holder.commentView.setText("回复 "+replyNickname+":"+holder.commentView.getText());
		}
		// The listener receives the button, not the reply, so the reply travels in its tag;
		// onClickListener is read at click time, so a listener set after binding still applies.
		holder.replyBtnView.setTag(vo);
		holder.replyBtnView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(onClickListener != null){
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
		ImageView replyUserIconView;
		ImageView replyBtnView;
		TextView replyUserView;
		TextView replyTimeView;
		TextView commentView;
	}
}
