/*
 * Shows one community note with its header, images and a paged list of comments, and lets a
 * signed-in user comment, reply, praise or report it. onCreate reads the note id from the intent
 * and starts DetailTask. Only when that task parses a NoteVO does initView fill the header and
 * start GetCommonentListTask for page 1. Comment posting and praising run as AsyncTasks that read
 * the shared fields noteVO, replayUserId and commentContent, which the click handlers set first.
 * Actions that need an account check Constants.USERVO and open LoginActivity when it is null.
 */
package com.brivivel.myhome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivel.myhome.adapter.ReplyAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.DeviceUtil;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.CommentVO;
import com.brivivel.myhome.vo.NoteVO;
import com.brivivel.myhome.vo.PageInfoVO;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteDetailActivity extends BaseActivity {

	public static final String TAG = NoteDetailActivity.class.getSimpleName();
	
	/**
	 * Message the handler uses to end the pull-up animation when there is no next page.
	 */
	private static final int MSG_NO_MORE = 1;
	
	private Button backBtn, moreBtn, shareBtn, prisebtn, commentBtn;
	private RelativeLayout comment_rl;
	private FrameLayout emoji_fl;
	
	private EmojiconEditText replyContent;
	private Button emojiButton;
	private Button sendButton;
	private String commentContent;
	
	/**
	 * Reviewer id sent as Reply_user_id; null means the next post is a top-level comment rather
	 * than a reply.
	 */
	private String replayUserId;
	/**
	 * Nickname of the comment being replied to, used only to build the input hint.
	 */
	private String replayTo;
	private ImageView apply_btn;
	
	private String id;
	private ImageView creator_image;
	LinearLayout comment_btn, praise_btn;
	private TextView nick_name, time_txt, content, comment_num, praise_num, friendTag;
	private GridView images;
	
	ImageView detailImageView, smallImageView;	
	private FrameLayout image_frame; 
	LinearLayout small_image_ll;
	ArrayList<ImageView> imageViewList;
	
	LayoutInflater inflater;
	
	private View headerView;
	private Bitmap mpic;
	private ListView mListView;
	PullToRefreshListView replayListView;
	private ArrayList<CommentVO> mListItems;
	private ReplyAdapter mAdapter = null;
	private ProgressBar progress_bar;
	private NoteVO noteVO = new NoteVO();
	PopupComment popupComment;

	/**
	 * One-based page of comments last requested; advanced before a pull-up fetch and stepped back
	 * if that fetch gets no response.
	 */
	private int currentpage = 1;
	/**
	 * Stays 0 until a comment page is parsed, so a pull-up before then takes the no-more branch
	 * because 1 + 1 <= 0 is false.
	 */
	int total_page = 0;
	/**
	 * "0" means the user has not praised this note; initView attaches the praise listener only in
	 * that case.
	 */
	String isPraise = "0";
	/**
	 * Index, as a string, of the thumbnail shown in the large image; parsed to an int when the
	 * full-screen browser opens.
	 */
	String imageIdex = "0";

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the back button is handled here; every click is first passed to the base class.
		switch(v.getId()){
			case R.id.back_btn:
				context.finish();
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup the base class makes during
		// its own onCreate finds this layout's views.
		setContentView(R.layout.note_detail);
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(context);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras no request is made and the screen keeps its empty layout.
		if(bundle != null){
			id = bundle.getString("id");
			new DetailTask().execute();
		}	
	}

	@Override
	protected void addWidgetEventListener(View v) {
		super.addWidgetEventListener(v);
		// initView calls this once the note has loaded, so pulling only works after the details
		// are shown.
		replayListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads from page 1 and replaces the list.
				currentpage = 1;
				new GetCommonentListTask(true).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with total_page 3, a pull-up at page 2 fetches page 3, while a pull-up
				// at page 3 gives 4 > 3 and takes the no-more branch.
				if (currentpage+1 <= total_page) {
					currentpage++;
					new GetCommonentListTask(false).execute();
				}else{
					// Ending the refresh goes through the handler instead of a direct call, so it
					// runs after this listener callback has returned.
					handler.sendEmptyMessage(MSG_NO_MORE);
					CommonUtils.showToast(context, "没有更多记录了");
				}
			}		
		});
	}
	
	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
	}

	private void initView() {
		// The comment fetch starts first and runs in the background; noteVO already holds the
		// loaded note, so its id is ready for the request.
		new GetCommonentListTask(true).execute();
		if(!TextUtils.isEmpty(noteVO.getUserIcon())) {
			ImageLoader.getInstance().displayImage(noteVO.getUserIcon(),creator_image,
					CommonUtils.getUserLogoImageLoaderOption());
		}
		TextView titleTextView = (TextView) findViewById(R.id.t_service);
		titleTextView.setText(getResources().getString(R.string.detail_introduction));
		isPraise = noteVO.getIsPraise();
		initRightTitleButton();

		nick_name.setText(noteVO.getUserNickname());
		time_txt.setText(noteVO.getCreateTime());
		content.setText(noteVO.getContent());
		comment_num.setText(noteVO.getCommentNum());
		praise_num.setText(noteVO.getPraiseNum());
		// Types "1" to "4" each pick a colour and label; any other value leaves the tag as the
		// layout defines it.
		if ("1".equals(noteVO.getType())) {
			friendTag.setBackgroundResource(R.drawable.blue_btn_f);
			friendTag.setText("好人好事");
		} else if ("2".equals(noteVO.getType())) {
			friendTag.setBackgroundResource(R.drawable.red_btn);
			friendTag.setText(" 帮帮忙  ");
		} else if ("3".equals(noteVO.getType())) {
			friendTag.setBackgroundResource(R.drawable.orange_btn);
			friendTag.setText("跳蚤市场");
		} else if ("4".equals(noteVO.getType())) {
			friendTag.setBackgroundResource(R.drawable.green_btn);
			friendTag.setText("社区分享");
		}

		if(!TextUtils.isEmpty(noteVO.getImageUrl())){
			// Image URLs are joined with semicolons; for example "a.jpg;b.jpg" gives two
			// thumbnails tagged "0" and "1", with a.jpg shown large.
			String[] imageArray = noteVO.getImageUrl().split(";");
			int index = 0;
			for(String url : imageArray){
				View view = inflater.inflate(R.layout.image_item, null);
				ImageView image = (ImageView) view.findViewById(R.id.small_image);
				ImageLoader.getInstance().displayImage(url, image, CommonUtils.getImageLoaderOption());
				// The tag carries the thumbnail's position so a click can record which image is
				// shown large.
				image.setTag(String.valueOf(index));
				image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageView imageView = (ImageView)v;
						imageIdex = (String)v.getTag();
						// The large view reuses the thumbnail's loaded drawable instead of loading
						// the URL again.
						detailImageView.setImageDrawable(imageView.getDrawable());
					}
				});
				
				// Set once for each thumbnail; each call replaces the last with an identical
				// listener that reads imageIdex when clicked.
				detailImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,BrowserBigPicActivity.class);
						// The browser gets the whole semicolon-joined string plus the index of the
						// image currently shown large.
						intent.putExtra("imageurls", noteVO.getImageUrl());
						intent.putExtra("ID",Integer.parseInt(imageIdex));
						startActivity(intent);
					}
				});
				small_image_ll.addView(view);
				index++;
			}	
			//取第一个加载到大图中
			ImageLoader.getInstance().displayImage(imageArray[0], detailImageView, CommonUtils.getImageLoaderOption());
		}else{
			// A note without images hides the whole image area.
			image_frame.setVisibility(View.GONE);

		}

		comment_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.USERVO == null) {
					CommonUtils.showToast(context, getString(R.string.just_for_registered_user));
					Bundle bundle = new Bundle();
					jumpToPage(LoginActivity.class, bundle);
				} else {
					// Toggles the comment bar. Opening it clears the hint, text and reply target,
					// so the next post is a top-level comment.
					if(comment_rl.getVisibility() == RelativeLayout.VISIBLE)
						comment_rl.setVisibility(View.GONE);
					else{
						replyContent.setHint("");
						replyContent.setText("");
						replayUserId = null;
						replayTo = null;
						comment_rl.setVisibility(View.VISIBLE);
						emoji_fl.setVisibility(View.GONE);
					}
				}
			}
		});

		// A note already praised, or one whose praise flag is not "0", gets no listener, so the
		// button does nothing.
		if ("0".equals(isPraise)) {
			praise_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Constants.USERVO == null) {
						CommonUtils.showToast(context,getString(R.string.just_for_registered_user));
						Bundle bundle = new Bundle();
						jumpToPage(LoginActivity.class, bundle);
					} else {
						new PraiseTask().execute();
					}
				}
			});
		} else {
			praise_btn.setOnClickListener(null);
		}
		addWidgetEventListener(backBtn);
	}

	private void initRightTitleButton() {
		// This local button hides the moreBtn field; the report action uses the loaded note's id
		// and the note report type.
		ImageButton moreBtn = (ImageButton) findViewById(R.id.b_func2);
		moreBtn.setVisibility(View.VISIBLE);
		moreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.USERVO == null) {
					CommonUtils.showToast(context,getString(R.string.just_for_registered_user));
					Bundle bundle = new Bundle();
					jumpToPage(LoginActivity.class, bundle);
				} else {
					showReportDialog(getResources().getString(R.string.btn_report),noteVO.getId(), Constants.REPORT_TYPE_NOTE);
				}
			}
		});
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();	
		progress_bar = (ProgressBar)findViewById(R.id.progress_bar);
		
		initComment();
		
		headerView = LayoutInflater.from(context).inflate(R.layout.header_note_detail, null, false);
		initHeaderView();
		
		replayListView = (PullToRefreshListView)findViewById(R.id.replay_list);
		mListView = replayListView.getRefreshableView();
		//设置选中颜色为透明
		StateListDrawable selector = new StateListDrawable();
		// Both pressed and unpressed states are transparent, so touching a comment row shows no
		// highlight.
		selector.addState(new int[]{android.R.attr.state_pressed},new ColorDrawable(getResources().getColor(R.color.transparent)));
		selector.addState(new int[]{-android.R.attr.state_pressed},new ColorDrawable(getResources().getColor(R.color.transparent)));
		mListView.setSelector(selector);
        mListItems = new ArrayList<CommentVO>();  
        // The adapter receives the header view and the same list object that the comment task
        // later clears and refills.
        mAdapter = new ReplyAdapter(context, mListItems, headerView);       
        replayListView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(new ReplyAdapter.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.USERVO == null) {
					CommonUtils.showToast(context,getString(R.string.just_for_registered_user));
					Bundle bundle = new Bundle();
					jumpToPage(LoginActivity.class, bundle);
				} else {
					replyContent.setText("");
					// Each row's clicked view carries its CommentVO as its tag; its reviewer
					// becomes the reply target for the next post.
					CommentVO vo = (CommentVO)v.getTag();
					replayUserId = vo.getReviewUserId();
					replayTo = vo.getUserNickname();
					// With no nickname the reply target is still set, but the hint keeps its
					// previous value.
					if(!TextUtils.isEmpty(replayTo))
						replyContent.setHint("回复  "+ replayTo + " : ");
					comment_rl.setVisibility(View.VISIBLE);
					emoji_fl.setVisibility(View.GONE);
				}
			}	
		});
	}
	
	private void initHeaderView(){
		// Header widgets are looked up in the inflated header view, not in the activity layout,
		// because the header is handed to the list adapter.
		creator_image = (ImageView)headerView.findViewById(R.id.creator_image);
		nick_name = (TextView)headerView.findViewById(R.id.nick_name);
		time_txt = (TextView)headerView.findViewById(R.id.time_txt);
		content = (TextView)headerView.findViewById(R.id.content);
		small_image_ll = (LinearLayout)headerView.findViewById(R.id.small_image_ll);
		comment_btn = (LinearLayout)headerView.findViewById(R.id.comment_btn);
		praise_btn = (LinearLayout)headerView.findViewById(R.id.praise_btn);
		comment_num = (TextView)headerView.findViewById(R.id.comment_num);
		praise_num = (TextView)headerView.findViewById(R.id.praise_num);
		friendTag = (TextView)headerView.findViewById(R.id.friendTag);
		images = (GridView)headerView.findViewById(R.id.images);
		detailImageView = (ImageView)headerView.findViewById(R.id.image_detail);
		smallImageView = (ImageView)headerView.findViewById(R.id.small_image);
		image_frame = (FrameLayout)headerView.findViewById(R.id.image_frame);
	}
	
	private void initComment(){
		comment_rl = (RelativeLayout)findViewById(R.id.comment_rl);
		emoji_fl = (FrameLayout)findViewById(R.id.emojicons);
		sendButton = (Button)findViewById(R.id.send_btn);
		emojiButton = (Button)findViewById(R.id.emoji_btn);
		replyContent = (EmojiconEditText) findViewById(R.id.reply_content);
		emoji_fl.setVisibility(View.GONE);
		// The hint is set only when a reply target already exists when the comment bar is set up.
		if(!TextUtils.isEmpty(replayTo))
			replyContent.setHint("回复  "+ replayTo + " : ");
		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commentContent = replyContent.getText().toString();
				// Whitespace-only input such as "  " is rejected, but accepted text is sent
				// untrimmed.
				if (TextUtils.isEmpty(commentContent.trim())) {
					CommonUtils.showToast(context,R.string.empty_commment);
				} else {
					new AddCommonentTask().execute();
					// The bar closes as soon as the request starts, before the server answers.
					comment_rl.setVisibility(View.GONE);
				}
			}
		});
		
		emojiButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(emoji_fl.getVisibility() == View.GONE){
					emoji_fl.setVisibility(View.VISIBLE);
					// The soft keyboard is hidden when the emoji panel opens, so the two do not
					// both take the bottom of the screen.
					hideInputMethod();
				}else{
					emoji_fl.setVisibility(View.GONE);
				}
			}
		});
		
		// The emoji picker is bound to this input, so chosen emoji go into the reply text.
		setmEditEmojicon(replyContent);
		
		setEmojiconFragment(false);
		
	}
	
	private class DetailTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			return HttpRequestHelper.getNoteDetail(context, id);
		}

		@Override
		protected void onPostExecute(String result) {
			if (NoteDetailActivity.this != null) {
				hideProgressDialog();

				// A null result means no response; the note stays unloaded and initView is never
				// called.
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
					return;
				} else {
					Map<String, Object> map = HttpResponseParser.getNoteDetail(result);
					// The parser's map holds either an "error" message or a "result" NoteVO; a
					// null map shows nothing.
					if(map != null){
						if (map.get("error") != null) {
							CommonUtils.showToast(context,(String) map.get("error"));
						}else{
							// This replaces the empty NoteVO the field starts with; the later
							// tasks read its id.
							noteVO = (NoteVO) map.get("result");
							if(noteVO != null){
								initView();
							}else{
								CommonUtils.showToast(context,"该帖子不存在！");
							}
						}
					}
				}
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		doKeyBack(emoji_fl, comment_rl);
	}
	
	private class AddCommonentTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Reply_user_id is null for a top-level comment and holds the reviewer id when
			// replying.
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("Parent_Type", Constants.PARENT_TYPE_FRIEND);
			paramMap.put("Parent_id", noteVO.getId());
			paramMap.put("Reply_user_id", replayUserId);
			paramMap.put("Content", commentContent);
			paramMap.put("Images", null);
			return HttpRequestHelper.addComment(context,paramMap);
		}

		@Override
		protected void onPostExecute(String result) {
			if (NoteDetailActivity.this != null) {
				hideProgressDialog();
				hideInputMethod();
				if (result == null) {
					// On a null result the typed text is not restored; the comment bar was already
					// hidden by the send button.
					CommonUtils.showToast(context, R.string.network_error);
					return;
				} else {
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						// A resultcode of "0" means success. Any other code, or a missing one,
						// counts as failure and shows resultinfo.errmsg.
						String resultcode = jo.optString("resultcode");
						if(!"0".equals(resultcode)){
							// A missing resultinfo object throws JSONException, which the catch
							// below reports as a failed comment.
							JSONObject resultinfo = jo.getJSONObject("resultinfo");
							CommonUtils.showToast(context,resultinfo.optString("errmsg"));
						}else{
							CommonUtils.showToast(context, "评论成功");
							// A successful post closes the popup comment box if it is open, and
							// drops the reference.
							if(popupComment != null && popupComment.isShowing()){
								popupComment.dismiss();
								popupComment = null;
							}
							//刷新评论列表
							currentpage = 1;
							new GetCommonentListTask(true).execute();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtils.showToast(context, "评论失败");
					}
				}
			}
			super.onPostExecute(result);
		}
	}
	
	private class GetCommonentListTask extends AsyncTask<Void, Void, String> {

		/**
		 * true replaces the list with the fetched page; false appends it for paging.
		 */
		private boolean isRefresh = true;
		public GetCommonentListTask(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("parent_type", Constants.PARENT_TYPE_FRIEND);
			// Requests only the page in currentpage, so callers set that field before starting the
			// task.
			paramMap.put("parent_id", noteVO.getId());
			paramMap.put("current_page", String.valueOf(currentpage));
			return HttpRequestHelper.getCommentList(context,paramMap);
		}

		@Override
		protected void onPostExecute(String result) {
			if (NoteDetailActivity.this != null) {
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
					// Only a paging fetch undoes its increment; for example a failed fetch of page
					// 3 sets currentpage back to 2 so the next pull-up retries page 3.
					if(!isRefresh)
						currentpage--;
					replayListView.onRefreshComplete();
					return;
				}
				Map<String, Object> map = HttpResponseParser.getCommentListParse(result);
				if(map != null){
					if (map.get("error") != null) {
						CommonUtils.showToast(context,(String) map.get("error"));
					}else{
						// Clearing happens only after a good response, so a failed refresh keeps
						// the comments already shown.
						if(isRefresh)
							mListItems.clear();
						@SuppressWarnings("unchecked")
						ArrayList<CommentVO> list = (ArrayList<CommentVO>)map.get("result");
						mListItems.addAll(list);
						mAdapter.setItems(mListItems);
						mAdapter.notifyDataSetChanged();
						PageInfoVO pageInfoVO = (PageInfoVO) map.get("pageinfo");
						// The comment count shown in the header comes from the server's total, not
						// from the list size.
						comment_num.setText(pageInfoVO.getTotalCount());
						// total_page is replaced on every good response and caps later pull-ups.
						total_page = Integer.parseInt(pageInfoVO.getTotalPage());
					}
				}
				replayListView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}
	
	public class PopupComment extends PopupWindow {

		public PopupComment(Context mContext, View parent) {
			// Clears any earlier text so a failed empty check cannot resend old content.
			commentContent = null;
			View view = View.inflate(mContext, R.layout.popup_comment, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			setWidth(LayoutParams.FILL_PARENT);
			// Height is 80 dp converted to pixels for this device.
			setHeight(DeviceUtil.dip2px(context, 80));
			// A non-null background lets touches outside the popup dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// The popup shows itself at the bottom of the parent as soon as it is built.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			Button sendButton = (Button) view.findViewById(R.id.send_btn);
			Button button = (Button) view.findViewById(R.id.emoji_btn);
			final EditText content = (EditText) view.findViewById(R.id.content);
			if(!TextUtils.isEmpty(replayTo))
				content.setHint("回复  "+ replayTo + " : ");
			sendButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					commentContent = content.getText().toString();
					if (TextUtils.isEmpty(commentContent.trim())) {
						CommonUtils.showToast(context,R.string.empty_commment);
					} else {
						// This reuses the comment task, which reads commentContent and
						// replayUserId from the activity.
						new AddCommonentTask().execute();
					}
				}
			});
		}
	}
	
	private class PraiseTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Praise needs only the note id; success is decided from the JSON resultcode.
			return HttpRequestHelper.praiseNote(context, noteVO.getId());
		}

		@Override
		protected void onPostExecute(String result) {
			if (NoteDetailActivity.this != null) {
				hideProgressDialog();
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
					return;
				} else {
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						String resultcode = jo.optString("resultcode");
						if("0".equals(resultcode)){
							CommonUtils.showToast(context, "点赞成功");
							// The count goes up locally instead of reloading the note; for example
							// "5" becomes "6".
							int num = CommonUtils.str2Int(praise_num.getText().toString());
							num++;
							praise_num.setText(String.valueOf(num));
							// After a success the note is marked praised and the button is
							// detached, so a second tap sends nothing.
							isPraise = "1";
							praise_btn.setOnClickListener(null);
						}else{
							// A missing resultinfo throws JSONException, which is reported as a
							// failed praise.
							JSONObject resultinfo = jo.getJSONObject("resultinfo");
							CommonUtils.showToast(context,resultinfo.optString("errmsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtils.showToast(context, "点赞失败");
					}
				}
			}
			super.onPostExecute(result);
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NO_MORE:
				// Ends the pull-up spinner that was started without a fetch, when no page remains.
				replayListView.onRefreshComplete();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
