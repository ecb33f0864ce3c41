/*
 * Binds a list of NoteVO posts to list rows, choosing between two row layouts by the note's type
 * and filling in the author, content, relative time, a coloured type tag and a grid of up to three
 * images. Tapping a row, its title area or its info area opens a detail screen through the hosting
 * MainActivity. The "more" icon toggles a PopupMenuComment, and opening it stores that row's note
 * in selectedNoteVO. PraiseTask sends its request for selectedNoteVO, and updatePraise then marks
 * the matching item, so a note must be selected through the popup before either runs.
 */
package com.brivivel.myhome.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivivel.myhome.BaseActivity;
import com.brivivel.myhome.FunDetailActivity;
import com.brivivel.myhome.MainActivity;
import com.brivivel.myhome.NoteDetailActivity;
import com.brivivel.myhome.R;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.DeviceUtil;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.vo.NoteVO;
import com.brivivel.myhome.vo.PostVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<NoteVO> items;
	/**
	 * The one popup this adapter tracks: it is set when opened from a row and reset to null
	 * whenever the adapter itself dismisses it.
	 */
	PopupMenuComment popup;
	/**
	 * Called when the popup's comment entry is tapped; the host can read getSelectedNoteVO() to
	 * learn which note was chosen.
	 */
	OnCommentClickListener onCommentClickListener;
	/**
	 * Null until a popup is first opened; updatePraise and PraiseTask both dereference it, so
	 * calling them earlier throws a NullPointerException.
	 */
	private NoteVO selectedNoteVO;
	/**
	 * Receives the type tag view, whose tag holds that row's NoteVO.
	 */
	OnClickListener typeTagListener;

	public OnCommentClickListener getOnCommentClickListener() {
		return onCommentClickListener;
	}

	public void setOnCommentClickListener(OnCommentClickListener onCommentClickListener) {
		this.onCommentClickListener = onCommentClickListener;
	}

	public NoteVO getSelectedNoteVO() {
		return selectedNoteVO;
	}

	public void setSelectedNoteVO(NoteVO selectedNoteVO) {
		this.selectedNoteVO = selectedNoteVO;
	}

	public OnClickListener getTypeTagListener() {
		return typeTagListener;
	}

	public void setTypeTagListener(OnClickListener typeTagListener) {
		this.typeTagListener = typeTagListener;
	}

	public ArrayList<NoteVO> getItems() {
		return items;
	}

	public void setItems(ArrayList<NoteVO> items) {
		this.items = items;
	}

	/**
	 * The list is kept by reference, not copied, so updatePraise changes the caller's list in
	 * place.
	 */
	public NoteAdapter(Context context, ArrayList<NoteVO> mListItems) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = mListItems;
	}

	@Override
	public int getCount() {
		// items must be non-null, or the list view fails when it asks for the row count.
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
		final NoteVO noteVO = items.get(position);
		// Every call inflates a fresh row and builds a new holder; convertView is not reused, so
		// no state carries over between rows.
		ViewHolder holder = new ViewHolder();
		View view;
		// Type "11" uses the fun layout, which has activity time, place, person limit, enrolment
		// count and title, and its info area opens the detail page. All other types use the note
		// layout with a praise count and a clickable title area.
		if ("11".equals(noteVO.getType())) {
			view = inflater.inflate(R.layout.note_list_item_fun, parent, false);
			assert view != null;
			holder.creator_image = (ImageView) view.findViewById(R.id.creator_image);
			holder.friendTagView = (TextView) view.findViewById(R.id.friend_tag);
			holder.nickNameView = (TextView) view.findViewById(R.id.nick_name);
			holder.contentView = (TextView) view.findViewById(R.id.content);
			holder.timeView = (TextView) view.findViewById(R.id.before_time);
			holder.gridView = (GridView) view.findViewById(R.id.images);
			holder.startEndTimeView = (TextView) view.findViewById(R.id.start_end_time);
			holder.placeView = (TextView) view.findViewById(R.id.place);
			holder.limitedView = (TextView) view.findViewById(R.id.limited_number);
			holder.hasEnrollView = (TextView) view.findViewById(R.id.enroll_number);
			holder.info_ll = (LinearLayout) view.findViewById(R.id.info_ll);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.startEndTimeView.setText(noteVO.getActTime());
			holder.placeView.setText(noteVO.getActPlace());
			holder.limitedView.setText(noteVO.getLimitedPerson());
			holder.hasEnrollView.setText(noteVO.getEnrollPerson());
			holder.titleView.setText(noteVO.getAct_Title());

			holder.info_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toDetailPage(noteVO);
				}
			});
			view.setTag(holder);
		} else {
			view = inflater.inflate(R.layout.note_list_item, parent, false);
			assert view != null;
			holder.creator_image = (ImageView) view.findViewById(R.id.creator_image);
			holder.friendTagView = (TextView) view.findViewById(R.id.friend_tag);
			holder.nickNameView = (TextView) view.findViewById(R.id.nick_name);
			holder.contentView = (TextView) view.findViewById(R.id.content);
			holder.priseView = (TextView) view.findViewById(R.id.prise_num);
			holder.timeView = (TextView) view.findViewById(R.id.before_time);
			holder.gridView = (GridView) view.findViewById(R.id.images);
			holder.priseView.setText(noteVO.getPraiseNum());

			LinearLayout title_ll = (LinearLayout) view.findViewById(R.id.title_ll);
			title_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toDetailPage(noteVO);
				}
			});
			view.setTag(holder);
		}

		// more_info is looked up after the branch because both layouts contain it.
		final ImageView more_info = (ImageView) view.findViewById(R.id.more_info);
		more_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the user closes the popup by touching outside it, popup stays non-null but
				// isShowing() is false, so the next tap opens a new one instead of only clearing
				// the field.
				if ((popup != null && popup.isShowing())) {
					popup.dismiss();
					popup = null;
				} else {
					selectedNoteVO = noteVO;
					popup = new PopupMenuComment(context, more_info, noteVO);
				}
			}
		});
		// The note is attached to the tag view so typeTagListener can get the note back from the
		// view it receives.
		holder.friendTagView.setTag(noteVO);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toDetailPage(noteVO);
			}
		});
		holder.friendTagView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (typeTagListener != null) {
					typeTagListener.onClick(v);
				}
			}
		});

		// The avatar loads only when a URL is present; otherwise the freshly inflated ImageView
		// keeps its layout default.
		if (!TextUtils.isEmpty(noteVO.getUserIcon()))
			ImageLoader.getInstance().displayImage(noteVO.getUserIcon(), holder.creator_image,
					CommonUtils.getUserLogoImageLoaderOption());
		holder.nickNameView.setText(noteVO.getUserNickname());
		holder.contentView.setText(noteVO.getContent());
		holder.timeView.setText(CommonUtils.formatDisplayTime(noteVO.getCreateTime()));

		// Each known type code sets its own background and label; any other code keeps the tag as
		// the layout defines it.
		if ("1".equals(noteVO.getType())) {
			holder.friendTagView.setBackgroundResource(R.drawable.blue_btn_f);
			holder.friendTagView.setText("好人好事");
		} else if ("2".equals(noteVO.getType())) {
			holder.friendTagView.setBackgroundResource(R.drawable.red_btn);
			holder.friendTagView.setText("  帮帮忙  ");
		} else if ("3".equals(noteVO.getType())) {
			holder.friendTagView.setBackgroundResource(R.drawable.orange_btn);
			holder.friendTagView.setText("跳蚤市场");
		} else if ("4".equals(noteVO.getType())) {
			holder.friendTagView.setBackgroundResource(R.drawable.green_btn);
			holder.friendTagView.setText("社区分享");
		} else if ("11".equals(noteVO.getType())) {
			holder.friendTagView.setBackgroundResource(R.drawable.pink_btn);
			holder.friendTagView.setText("活动召集");
		}

		holder.friendTagView.setPadding(0, 0, 0, 0);
		if (!TextUtils.isEmpty(noteVO.getImageUrl())) {
			holder.gridView.setVisibility(View.VISIBLE);
			// imageUrl holds several URLs separated by semicolons, for example "a.jpg;b.jpg" gives
			// two entries.
			String[] imageArray = noteVO.getImageUrl().split(";");

			// grid width in dp: device width minus left (107) and right (28) margins
			int with = Constants.DEVICE_WIDTH_INDP - 107 - 28;
			// Worked example with DEVICE_WIDTH_INDP = 360: with = 225 dp. One or two images give
			// 225/2 = 112 dp columns and a 112 dp grid height, and three or more give 75 dp. The
			// integer division drops the remainder.
			int definedWidth;
			if (imageArray.length == 1) {
				definedWidth = with / 2;
				holder.gridView.getLayoutParams().height = DeviceUtil.dip2px(context, with / 2);
				holder.gridView.getLayoutParams().width = DeviceUtil.dip2px(context, with);
				holder.gridView.setColumnWidth(DeviceUtil.dip2px(context, with / 2));
			} else if (imageArray.length == 2) {
				definedWidth = with / 2;
				holder.gridView.getLayoutParams().height = DeviceUtil.dip2px(context, with / 2);
				holder.gridView.getLayoutParams().width = DeviceUtil.dip2px(context, with);
				holder.gridView.setColumnWidth(DeviceUtil.dip2px(context, with / 2));
			} else {
				definedWidth = with / 3;
				holder.gridView.getLayoutParams().height = DeviceUtil.dip2px(context, with / 3);
				holder.gridView.getLayoutParams().width = DeviceUtil.dip2px(context, with);
				holder.gridView.setColumnWidth(DeviceUtil.dip2px(context, with / 3));
			}

			// at most three images are shown
			if (imageArray.length > 3) {
				String[] result = new String[3];
				// Keeps only the first three URLs; the rest are discarded for display.
				System.arraycopy(imageArray, 0, result, 0, result.length);
				imageArray = result;
			}

			ArrayList<PostVO> imageList = new ArrayList<PostVO>();
			for (String image : imageArray) {
				PostVO postVO = new PostVO();
				postVO.setImageUrl(image);
				imageList.add(postVO);
			}
			// The adapter gets the trimmed list of at most three entries and also the full,
			// unsplit URL string.
			ImageGridAdapter imageGridAdapter = new ImageGridAdapter(context, imageList, noteVO.getImageUrl());
			imageGridAdapter.setDefinedWidth(definedWidth);

			holder.gridView.setAdapter(imageGridAdapter);
		} else {
			// Without images the grid is removed from layout entirely, not just hidden.
			holder.gridView.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Type "11" notes open FunDetailActivity and pass their parent id under the "id" key. Other
	 * notes open NoteDetailActivity with their own id. The context must be a MainActivity or the
	 * cast throws ClassCastException.
	 */
	private void toDetailPage(NoteVO noteVO) {
		Bundle bundle = new Bundle();
		if ("11".equals(noteVO.getType())) {
			bundle.putString("id", noteVO.getParentId());
			((MainActivity) context).jumpToPage(FunDetailActivity.class, bundle, false);
		} else {
			bundle.putString("id", noteVO.getId());
			((MainActivity) context).jumpToPage(NoteDetailActivity.class, bundle, false);
		}
	}

	/**
	 * Finds the first item whose id equals the selected note's id, marks it praised with "1" and
	 * adds one to its count, so "4" becomes "5". The list is refreshed only when a match is found.
	 * praiseNum must parse as an int, or NumberFormatException is thrown.
	 */
	public void updatePraise() {
		for (NoteVO item : items) {
			if (item.getId().equals(selectedNoteVO.getId())) {
				item.setIsPraise("1");
				int count = Integer.parseInt(item.getPraiseNum());
				item.setPraiseNum(String.valueOf(count + 1));
				notifyDataSetChanged();
				break;
			}
		}
	}

	class ViewHolder {
		ImageView creator_image;
		GridView gridView;
		TextView friendTagView;
		TextView contentView;
		TextView nickNameView;
		TextView priseView;
		TextView timeView;
		boolean isAct = false;
		LinearLayout info_ll;
		TextView startEndTimeView;
		TextView placeView;
		TextView limitedView;
		TextView hasEnrollView;
		TextView titleView;
	}

	/**
	 * Building an instance shows it at once, anchored to the tapped icon. The caller keeps it in
	 * popup so the next tap can close it.
	 */
	public class PopupMenuComment extends PopupWindow {

		LinearLayout comment_ll;
		TextView praise_txt;
		LinearLayout praise_ll;

		public PopupMenuComment(Context mContext, View parent, final NoteVO noteVO) {

			View view = View.inflate(mContext, R.layout.popup_comment_praise, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));

			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A non-null background, together with focusable and outside-touchable, lets a touch
			// outside the window dismiss it on older platform versions.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shifts the popup 193 dp (less one pixel) to the left and 30 dp up from the usual
			// drop-down position below the anchor.
			showAsDropDown(parent, DeviceUtil.dip2px(context, -193) - 1, DeviceUtil.dip2px(context, -30));

			comment_ll = (LinearLayout) view.findViewById(R.id.comment_ll);
			praise_txt = (TextView) view.findViewById(R.id.praise_txt);
			// The listener is called first and the popup is closed afterwards; with no listener
			// set, the tap does nothing and the popup stays open.
			comment_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onCommentClickListener != null) {
						onCommentClickListener.onClick(v);
						if ((popup != null && popup.isShowing())) {
							popup.dismiss();
							popup = null;
						}
					}
				}
			});

			praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
			// Notes already praised, and all type "11" notes, show the praised label with no click
			// handler, so they cannot be praised again from here.
			if ("1".equals(noteVO.getIsPraise()) || "11".equals(noteVO.getType())) {
				praise_txt.setText("已赞");
				praise_ll.setOnClickListener(null);
			} else {
				praise_txt.setText("赞");
				praise_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The task reads selectedNoteVO, which was set when this popup opened, so
						// it praises this row's note.
						new PraiseTask().execute();
						if ((popup != null && popup.isShowing())) {
							popup.dismiss();
							popup = null;
						}
					}
				});
			}
		}

	}

	/**
	 * Shows the host's progress dialog, sends the praise request off the main thread and hides the
	 * dialog afterwards. A null response shows a network error. A resultcode of "0" shows success
	 * and updates the local count. Any other code does nothing, and malformed JSON is only logged.
	 */
	private class PraiseTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((BaseActivity) context).showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The id is read when the background work runs, so selectedNoteVO must still point at
			// the same note.
			return HttpRequestHelper.praiseNote(context, selectedNoteVO.getId());
		}

		@Override
		protected void onPostExecute(String result) {
			if (context != null) {
				((BaseActivity) context).hideProgressDialog();
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
				} else {
					try {
						JSONObject json = new JSONObject(result);
						String resultcode = json.optString("resultcode");
						if ("0".equals(resultcode)) {
							CommonUtils.showToast(context, "点赞成功");
							updatePraise();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Lets the host react to a tap on a row's type tag.
	 */
	public interface OnClickListener {
		void onClick(View view);
	}

	/**
	 * Lets the host react to the popup's comment entry.
	 */
	public interface OnCommentClickListener {
		void onClick(View view);
	}

}
