/*
 * Shows one activity's detail screen: a header with the activity's fields above a pull-to-refresh
 * list of its comments, plus a bottom bar for posting comments or replies. onCreate takes an id
 * from the launching extras and starts DetailTask; when that succeeds it replaces funVO and calls
 * initView, which fills the header and requests comment page 1. The pull listeners and
 * GetCommonentListTask share currentpage and total_page to page through comments. Reply clicks
 * store a target in replayUserId and replayTo, and AddCommonentTask sends it with the typed text,
 * then reloads from page 1. Guests who tap calling, enrolling, commenting or reporting get a toast
 * and are sent to LoginActivity.
 */
package com.brivivel.myhome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.brivivel.myhome.adapter.ImageGridAdapter;
import com.brivivel.myhome.adapter.ReplyAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.DeviceUtil;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.CommentVO;
import com.brivivel.myhome.vo.FunVO;
import com.brivivel.myhome.vo.PageInfoVO;
import com.brivivel.myhome.vo.PostVO;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FunDetailActivity extends BaseActivity {

	public static final String TAG = FunDetailActivity.class.getSimpleName();
	/**
	 * Request code for FunApplyActivity; onActivityResult matches the literal 2, so the two values
	 * must stay equal.
	 */
	public static int REQUEST_CODE_APPLY = 2;//报名
	/**
	 * Sent to handler when a pull-up finds no further page, so the pull indicator is stopped.
	 */
	private static final int MSG_NO_MORE = 1;
	/**
	 * Starts as an empty object, then is replaced by the serialized extra and again by the
	 * DetailTask result.
	 */
	private FunVO funVO = new FunVO();
	private Button backBtn,moreBtn;
	private TextView fun_title,start_end_time,place_txt,creator,activity_title,content,end_enroll,limited_person,has_enroll,comment_num;
	private GridView images;
	private TextView enroll_tag;
	private TextView view_enroll_btn;
	private EmojiconEditText replyContent;
	private Button sendButton, emojiButton;
	private FrameLayout emoji_fl;
	private ListView replayListView;
	private RelativeLayout comment_rl;
	LinearLayout comment_btn;
	private ProgressBar  progress_bar;
	private PullToRefreshListView mPullRefreshListView;
	private ReplyAdapter mAdapter = null;
	private ArrayList<CommentVO> mListItems;
	private ListView mListView;
	/**
	 * 1-based number of the comment page requested next; pull-down resets it to 1 and pull-up
	 * advances it.
	 */
	private int currentpage=1;
	/**
	 * Page count from the last successful comment response; while it is 0, every pull-up reports
	 * that no more records exist.
	 */
	private int total_page=0;
	private View headerView;
	private String commentContent;
	private ImageView phone_btn,creator_image;
	private String  id,startTimeStr,endTimeStr,phoneStr,topicStr,placeStr,limitedStr,closeTimeStr,currentmindStr;
	private Bitmap	mpic;
	/**
	 * Author id of the comment being replied to, sent as Reply_user_id; null means a top-level
	 * comment.
	 */
	private String replayUserId;//可能为空
	/**
	 * Nickname of the reply target, used only to build the input hint.
	 */
	private String replayTo;
	private TextView startTime_txt,endTime_txt;
	PopupComment popupComment;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.phone_btn:
			if (Constants.USERVO == null) {
				CommonUtils.showToast(context,getString(R.string.just_for_registered_user));
				Bundle bundle=new Bundle();
				jumpToPage(LoginActivity.class,bundle);
			}else {
				// 打电话
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + funVO.getPhoneNumber()));
				startActivity(intent);
			}
			
			break;
		default:
			break;
		}

	}

	/**
	 * If extras hold a serialized "funvo", its id is used; otherwise the "id" string is used. The
	 * detail is fetched from the server either way, and its result replaces any passed-in object.
	 * Without extras, nothing is loaded and the header stays empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fun_detail);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null) {
			if (bundle.getSerializable("funvo") != null) {
				funVO = (FunVO) bundle.getSerializable("funvo");
				id = funVO.getId();
			} else if (bundle.getString("id") != null) {
				id = bundle.getString("id");
			}

			new DetailTask().execute();
		}
	}

	@Override
	protected void addWidgetEventListener(View v) {
		super.addWidgetEventListener(v);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts at page 1 and replaces the list.
				currentpage = 1;
				new GetCommonentListTask(true).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with total_page 3, pulls at page 1 and 2 load pages 2 and 3; at page 3
				// the else branch ends the pull with a toast.
				if (currentpage < total_page) {
					currentpage++;
					new GetCommonentListTask(false).execute();
				} else {
					handler.sendEmptyMessage(MSG_NO_MORE);
					CommonUtils.showToast(context, "没有更多记录了");
				}
			}

		});
		// Toggles the input bar. Opening it clears the text and the reply target, so a send from
		// here is a top-level comment.
		comment_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Constants.USERVO == null) {
					CommonUtils.showToast(context,getString(R.string.just_for_registered_user));
					Bundle bundle=new Bundle();
					jumpToPage(LoginActivity.class,bundle);
				}else{
					if (comment_rl.getVisibility()==View.VISIBLE) {
						comment_rl.setVisibility(View.GONE);
					}else {
						replyContent.setText("");
						replyContent.setHint("");
						replayUserId=null;
						replayTo=null;
						comment_rl.setVisibility(View.VISIBLE);
						emoji_fl.setVisibility(View.GONE);
					}
				}
			}
		});
		
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();

		addWidgetEventListener(phone_btn);
		
	}

	
	/**
	 * Runs only after DetailTask has stored the server's funVO, and starts the first comment-page
	 * load alongside filling the header.
	 */
	private void initView() {
		
		new GetCommonentListTask(true).execute();
		TextView	titleTextView=(TextView)findViewById(R.id.t_service);
		titleTextView.setText(getResources().getString(R.string.activity_detail));

		initRightTitleButton();
		// Enroll state "1" means enrollment is open (pink tag); any other value, including null,
		// shows the closed grey tag.
		enroll_tag.setText("1".equals(funVO.getEnrollState())?"报名中":"已结束");
		enroll_tag.setBackgroundResource("1".equals(funVO.getEnrollState())?R.drawable.pink_btn:R.drawable.grey_btn);
		// The creator always sees the view-enrollments label. Others see one of three states:
		// enrolled (grey), open but not enrolled, or ended (grey).
		if (Constants.USERVO!=null&&Constants.USERVO.getUser().equals(funVO.getUserId())) {
			view_enroll_btn.setText(getResources().getString(R.string.view_enroll));
		} else {
			if ("1".equals(funVO.getEnrollState())) {
				if ("1".equals(funVO.getIsEnroll())) {
					view_enroll_btn.setText(getResources().getString(R.string.has_enroll_label));
					view_enroll_btn.setBackgroundResource(R.drawable.message_bg_grew);
				}else {
					view_enroll_btn.setText(getResources().getString(R.string.me_enroll));
					view_enroll_btn.setBackgroundResource(R.drawable.message_bg);
				}
			}else {
				view_enroll_btn.setText(getResources().getString(R.string.activity_end));
				view_enroll_btn.setBackgroundResource(R.drawable.message_bg_grew);
			}
		}
		// Creators open FunViewApplyActivity. Other users open FunApplyActivity for a result only
		// while enrollment is open and they are not yet enrolled. Every other case does nothing.
		view_enroll_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Constants.USERVO == null) {
					CommonUtils.showToast(context,getString(R.string.just_for_registered_user));
					Bundle bundle=new Bundle();
					jumpToPage(LoginActivity.class,bundle);
				}else {
					if (Constants.USERVO != null && Constants.USERVO.getUser().equals(funVO.getUserId())) {// 创建人本人
						Bundle bundle = new Bundle();
						bundle.putSerializable("vo", funVO);
						jumpToPage(FunViewApplyActivity.class, bundle, false);
					} else {
						if ("1".equals(funVO.getEnrollState())) {
							if (!"1".equals(funVO.getIsEnroll())) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("vo", funVO);
								jumpToPage(FunApplyActivity.class, bundle, true, REQUEST_CODE_APPLY, false);
							}
						}
					}
				}
			}
		});
		if (!TextUtils.isEmpty(funVO.getUserIcon())) {
			ImageLoader.getInstance().displayImage(funVO.getUserIcon(), creator_image, CommonUtils.getUserLogoImageLoaderOption());
		}
		start_end_time.setText(new StringBuilder(String.valueOf(funVO.getStartTime())).append(" - ").append(funVO.getEndTime()).toString());
		place_txt.setText(funVO.getPlace());
		creator.setText(funVO.getUserNickname());
		activity_title.setText(funVO.getTitle());
		content.setText(funVO.getContent());
		end_enroll.setText(funVO.getEndEnroll());
		limited_person.setText(funVO.getLimitedPerson());
		has_enroll.setText(funVO.getEnrollPerson());
		if (!TextUtils.isEmpty(funVO.getImageUrl())) {
			images.setVisibility(View.VISIBLE);
			
			// Image URLs arrive as one semicolon-separated string.
			String[] imageArray = funVO.getImageUrl().split(";");
			// Rows are 1 for up to 3 images, 2 for 4–6 and 3 for more; 21*3 dp is 63dp per row, so
			// 5 images give 2 rows and 126dp.
			int rows=imageArray.length>6?3:imageArray.length>3?2:1;
			images.getLayoutParams().height=DeviceUtil.dip2px(context, 21*3*rows);
			
			// Only the first 9 images are shown, which matches the 3-row height cap; the adapter
			// still gets the full URL string.
			if (imageArray.length>9) {
				String[]	imagearray1=new String[9];
				for (int i = 0; i < imagearray1.length; i++) {
					imagearray1[i]=imageArray[i];
				}
				imageArray=imagearray1;
			}
			
			// Each URL is wrapped in a PostVO because that is the item type ImageGridAdapter
			// takes.
			ArrayList<PostVO>	imageList=new ArrayList<PostVO>();
			for(String str : imageArray){
				PostVO postVO=new PostVO();
				postVO.setImageUrl(str);
				imageList.add(postVO);
			}
			ImageGridAdapter imageGridAdapter = new ImageGridAdapter(
					context, imageList,funVO.getImageUrl());
			images.setAdapter(imageGridAdapter);
		}else {
			images.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		progress_bar=(ProgressBar)findViewById(R.id.progress_bar);
		initComment();
		headerView=LayoutInflater.from(context).inflate(R.layout.header_fun_detail, null, false);
		initHeaderView();
		
		/*------------------评论列表------------------------*/
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.replay_list);
		mListItems = new ArrayList<CommentVO>();
		mListView = mPullRefreshListView.getRefreshableView();
		// listView去掉点击后黑色背景
		 StateListDrawable sld =new StateListDrawable();
		 sld.addState(new int[]{android.R.attr.state_pressed},new
				 ColorDrawable(getResources().getColor(R.color.transparent)));
		 sld.addState(new int[]{-android.R.attr.state_pressed},new ColorDrawable(getResources().getColor(R.color.transparent)));
		 mListView.setSelector(sld);
		mAdapter = new ReplyAdapter(context, mListItems,headerView);
		mPullRefreshListView.setAdapter(mAdapter);
		// The clicked view carries the CommentVO as its tag; its author becomes the reply target
		// and its nickname the hint. The input bar opens with the emoji panel hidden.
		mAdapter.setOnClickListener(new com.brivivel.myhome.adapter.ReplyAdapter.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Constants.USERVO == null) {
					CommonUtils.showToast(context,getString(R.string.just_for_registered_user));
					Bundle bundle=new Bundle();
					jumpToPage(LoginActivity.class,bundle);
				}else {
					replyContent.setText("");
					CommentVO vo=(CommentVO) v.getTag();
					replayUserId=vo.getReviewUserId();
					replayTo=vo.getUserNickname();
					if (!TextUtils.isEmpty(replayTo)) {
						replyContent.setHint("回复  "+replayTo+" : ");
					}
					comment_rl.setVisibility(View.VISIBLE);
					emoji_fl.setVisibility(View.GONE);
				}
				
			}
		});
		
	}

	/**
	 * Binds the bottom input bar and its send and emoji buttons. replayTo is normally still null
	 * here, so the hint is usually set later by a reply click.
	 */
	private void initComment() {
		comment_rl = (RelativeLayout) findViewById(R.id.comment_rl);
		emoji_fl = (FrameLayout) findViewById(R.id.emojicons);
		sendButton = (Button) findViewById(R.id.send_btn);
		emojiButton = (Button) findViewById(R.id.emoji_btn);
		replyContent = (EmojiconEditText) findViewById(R.id.reply_content);
		emoji_fl.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(replayTo)) {
			replyContent.setHint("回复  " + replayTo + " : ");
		}
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// AddCommonentTask reads commentContent and replayUserId on its worker thread, so
				// both must be set before execute.
				commentContent=replyContent.getText().toString();
				// Whitespace-only text is rejected; the request sends the untrimmed text.
				if (TextUtils.isEmpty(commentContent.trim())) {
					CommonUtils.showToast(context, R.string.empty_commment);
				}else {
					new AddCommonentTask().execute();
					comment_rl.setVisibility(View.GONE);
				}
			}
		});
		emojiButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Showing the emoji panel hides the soft keyboard so the two do not overlap.
				if (emoji_fl.getVisibility() == View.GONE) {
					emoji_fl.setVisibility(View.VISIBLE);
					hideInputMethod();
				} else {
					emoji_fl.setVisibility(View.GONE);
				}
				
			}
		});

		// Connects the emoji panel to this edit text through base-class helpers.
		setmEditEmojicon(replyContent);
		setEmojiconFragment(false);
	
	}

	/**
	 * All views come from the inflated header except backBtn, which is looked up in the activity
	 * layout.
	 */
	private void initHeaderView() {
		phone_btn = (ImageView) headerView.findViewById(R.id.phone_btn);
		this.view_enroll_btn=(TextView)headerView.findViewById(R.id.view_enroll_btn);
		backBtn = (Button) findViewById(R.id.back_btn);
		creator_image = (ImageView) headerView.findViewById(R.id.creator_image);
		
		enroll_tag=(TextView)headerView.findViewById(R.id.enroll_tag);
		start_end_time=(TextView)headerView.findViewById(R.id.start_end_time);
		place_txt=(TextView)headerView.findViewById(R.id.place_txt);
		creator=(TextView)headerView.findViewById(R.id.creator);
		activity_title=(TextView)headerView.findViewById(R.id.activity_title);
		content=(TextView)headerView.findViewById(R.id.content);
		end_enroll=(TextView)headerView.findViewById(R.id.end_enroll);
		limited_person=(TextView)headerView.findViewById(R.id.limited_person);
		has_enroll=(TextView)headerView.findViewById(R.id.has_enroll);
		images=(GridView)headerView.findViewById(R.id.images);
		comment_btn=(LinearLayout)headerView.findViewById(R.id.comment_btn);
		comment_num=(TextView)headerView.findViewById(R.id.comment_num);
	
	}

	private void initRightTitleButton() {
		// This local button shadows the moreBtn field, which stays unassigned.
		ImageButton moreBtn=(ImageButton)findViewById(R.id.b_func2);
		moreBtn.setVisibility(View.VISIBLE);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Constants.USERVO == null) {
					CommonUtils.showToast(context,getString(R.string.just_for_registered_user));
					Bundle bundle=new Bundle();
					jumpToPage(LoginActivity.class,bundle);
				}else{
					// Reports this activity by its id under the activity report type.
					showReportDialog(getResources().getString(R.string.btn_report),funVO.getId(),Constants.REPORT_TYPE_ACT);
				}
			}
		});
		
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
		doKeyBack(emoji_fl,comment_rl);
	}

	/**
	 * Loads the full activity by id behind a progress dialog. A null response shows a network
	 * error; an "error" entry is shown as a toast; a null parse result is silently ignored. Only a
	 * success reaches initView.
	 */
	private class DetailTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpRequestHelper.getActivityDetail(context, id);
		}

		@Override
		protected void onPostExecute(String result) {
			if (FunDetailActivity.this != null) {
				hideProgressDialog();
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
					return;
				}

				Map<String, Object> map = HttpResponseParser.getActivityDetailParse(result);
				if (map != null) {
					if (map.get("error") != null) {
						CommonUtils.showToast(context, (String) map.get("error"));
					} else {
						funVO = (FunVO) map.get("result");
						initView();
					}
				}
			}
			super.onPostExecute(result);
		}

	}

	/** 回复评论 */
	private class AddCommonentTask extends AsyncTask<Void, Void, String> {	

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("Parent_Type", Constants.PARENT_TYPE_ACTIVITY);
			paramMap.put("Parent_id", funVO.getId());
			paramMap.put("Reply_user_id", replayUserId);
			paramMap.put("Content", commentContent);
			// No images are attached to comments from this screen.
			paramMap.put("Images", null);
			return HttpRequestHelper.addComment(context, paramMap);
		}

		@Override
		protected void onPostExecute(String result) {
			if (FunDetailActivity.this != null) {
				hideProgressDialog();
				hideInputMethod();

				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
					return;
				}
				try {
					JSONObject jo = new JSONObject(result);
					String resultcode = jo.optString("resultcode");
					// Only resultcode "0" is success. Otherwise the error text comes from
					// resultinfo, and if that object is missing the catch below says the comment
					// failed.
					if (!"0".equals(resultcode)) {
						JSONObject resultinfo = jo.getJSONObject("resultinfo");
						CommonUtils.showToast(context, resultinfo.optString("errmsg"));
					} else {
						CommonUtils.showToast(context, "评论成功");
						if (popupComment!=null&&popupComment.isShowing()) {
							popupComment.dismiss();
							popupComment=null;
						}
						currentpage = 1;
						new GetCommonentListTask(true).execute();

					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(context, "评论失败");
				}
			}
			super.onPostExecute(result);
		}	
		
	}
	/**
	 * Fetches comment page currentpage. isRefresh true replaces the list and false appends to it.
	 */
	private class GetCommonentListTask extends AsyncTask<Void, Void, String> {
		private boolean isRefresh;

		public GetCommonentListTask(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("parent_type", Constants.PARENT_TYPE_ACTIVITY);
			paramMap.put("parent_id", funVO.getId());
			paramMap.put("current_page", String.valueOf(currentpage));
			return HttpRequestHelper.getCommentList(context, paramMap);
		}

		@Override
		protected void onPostExecute(String result) {
			if (FunDetailActivity.this != null) {
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
					// A failed pull-up asks for the same page again next time.
					if (!isRefresh) {
						// Example: a pull-up moved currentpage from 2 to 3; a failure sets it back
						// to 2.
						currentpage--;
					}
					mPullRefreshListView.onRefreshComplete();
					return;
				}

				Map<String, Object> map = HttpResponseParser.getCommentListParse(result);

				if (map != null) {
					if (map.get("error") != null) {
						CommonUtils.showToast(context, (String) map.get("error"));
						if (!isRefresh) {
							currentpage--;
						}
					} else {

						if (isRefresh) {
							mListItems.clear();
						}

						// New items are added after the existing ones, so refreshes must clear
						// first or page 1 would repeat.
						ArrayList<CommentVO> list = (ArrayList<CommentVO>) map.get("result");
						mListItems.addAll(list);
						mAdapter.setItems(mListItems);
						mAdapter.notifyDataSetChanged();
						PageInfoVO pageInfoVO=(PageInfoVO) map.get("pageinfo");
						comment_num.setText(pageInfoVO.getTotalCount());
						// Assumes the page count is numeric; other text throws
						// NumberFormatException.
						total_page = Integer.parseInt(pageInfoVO.getTotalPage());
					}
				}

				// Ends the pull animation after both a result and an error map; a null response
				// ends it above.
				mPullRefreshListView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}

	}
	/**
	 * Created during construction on the main thread, so messages are handled there and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_NO_MORE:
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Request code 2 is REQUEST_CODE_APPLY. On a successful enrollment the shown count is bumped
	 * in place (e.g. "5" becomes "6") without a reload. The button turns to the grey enrolled
	 * state and loses its listener so it cannot be pressed again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2://报名回调
				// Parses the displayed text, so the field must hold a plain integer.
				int enroll_num=Integer.parseInt(has_enroll.getText().toString());
				enroll_num++;
				has_enroll.setText(String.valueOf(enroll_num));
				view_enroll_btn.setText(getResources().getString(R.string.has_enroll_label));
				view_enroll_btn.setBackgroundResource(R.drawable.message_bg_grew);
				view_enroll_btn.setOnClickListener(null);
				break;
			default:
				break;
			}
		}
	}
	
	/** 回复评论 */
		public class PopupComment extends PopupWindow {

			public PopupComment(Context mContext,View parent) {
				// Clears the outer commentContent so stale text from an earlier send is not kept.
				commentContent=null;
				View view = View.inflate(mContext, R.layout.popup_comment, null);
				view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
				setWidth(ViewGroup.LayoutParams.FILL_PARENT);
				setHeight(DeviceUtil.dip2px(context, 80f));
				// A non-null background is what lets an outside touch dismiss a PopupWindow on
				// older Android versions.
				setBackgroundDrawable(new BitmapDrawable());
				setFocusable(true);
				setOutsideTouchable(true);
				setContentView(view);
				// INPUT_METHOD_NEEDED with ADJUST_RESIZE keeps the popup above the soft keyboard
				// rather than under it.
				setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				// The popup is shown as soon as it is constructed, anchored to the bottom of
				// parent.
				showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			
				Button sendButton = (Button) view.findViewById(R.id.send_btn);
				Button button = (Button) view.findViewById(R.id.emoji_btn);
				final EditText content=(EditText)view.findViewById(R.id.content);
				// The hint uses the reply target that is current when the popup is created.
				if (!TextUtils.isEmpty(replayTo)) {
					content.setHint("回复  "+replayTo+" : ");
				}
				
				sendButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The popup stays open after sending; AddCommonentTask dismisses it on
						// success only if it is stored in popupComment.
						commentContent=content.getText().toString();
						if (TextUtils.isEmpty(commentContent.trim())) {
							CommonUtils.showToast(context, R.string.empty_commment);
						}else {
							new AddCommonentTask().execute();
						}
						
					}
				});
				
			}


		}

		
}
