/*
 * Feeds a list with one row per CommentVO in a discussion, each showing the author's avatar,
 * nickname, time, text and a praise count beside a like button. getView inflates a row once, keeps
 * its views in a ViewHolder stored as the row's tag, and rebinds every field when a row is reused.
 * The like button forwards taps to the adapter's OnClickListener only for comments not yet
 * praised, carrying the CommentVO in the button's tag.
 */
package com.brivivel.myhome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.myhome.R;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.vo.CommentVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ReplyDiscussionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CommentVO> items;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private OnClickListener onClickListener;
	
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
	
	public ReplyDiscussionAdapter(Context context, ArrayList<CommentVO> mListItems) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = mListItems;
	}

	@Override
	public int getCount() {
		// No header here, so the count and positions match items one to one.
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

		// Only a brand-new row looks up its views; a reused row gets them back from its tag, which
		// the previous bind left there.
		if (view == null) {
			view = inflater.inflate(R.layout.replay_discussion_list_item, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.replyUserIconView = (ImageView) view
					.findViewById(R.id.reply_user_icon);
			holder.agreenView = (Button) view.findViewById(R.id.agree_btn);
			holder.replyUserView = (TextView) view.findViewById(R.id.replay_user);
			holder.replyTimeView = (TextView) view.findViewById(R.id.replay_time);
			holder.commentView = (TextView) view.findViewById(R.id.comment);
			holder.praiseNumView = (TextView) view.findViewById(R.id.praise_num);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		CommentVO vo = this.items.get(position);
		if (!TextUtils.isEmpty(vo.getUserIcon())) {
			ImageLoader.getInstance().displayImage(
					vo.getUserIcon(),
					holder.replyUserIconView,
					CommonUtils.getUserLogoImageLoaderOption());
		} else {
			// A recycled row may still be loading the previous author's icon.
			ImageLoader.getInstance().cancelDisplayTask(holder.replyUserIconView);
			holder.replyUserIconView.setImageResource(R.drawable.default_avatar);
		}
		holder.replyUserView.setText(vo.getUserNickname());
		holder.replyTimeView.setText(vo.getCreateTime());
		holder.commentView.setText(vo.getContent());
		holder.praiseNumView.setText(vo.getPraiseNum());
		// Only the string "1" counts as praised; null or any other value shows the undone icon and
		// keeps the button live.
		if("1".equals(vo.getIsPraise())){
			holder.agreenView.setBackgroundResource(R.drawable.like_done);
			// Clearing the listener matters on a reused row whose earlier comment was not praised;
			// without it the old listener would still forward taps.
			holder.agreenView.setOnClickListener(null);
		}else{
			holder.agreenView.setBackgroundResource(R.drawable.like_undo);
			// The listener receives the button, so the comment travels in its tag; onClickListener
			// is read at click time, so setting it after binding still works.
			holder.agreenView.setTag(vo);
			holder.agreenView.setOnClickListener(new View.OnClickListener(){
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

	class ViewHolder {
		ImageView replyUserIconView;
		TextView praiseNumView;
		Button agreenView;
		TextView replyUserView;
		TextView replyTimeView;
		TextView commentView;
	}
}
