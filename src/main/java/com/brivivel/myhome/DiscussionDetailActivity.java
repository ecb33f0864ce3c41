/*
 * Shows one discussion topic above a paged list of its comments, and lets the user post a comment,
 * like a comment or report the topic. The topic arrives as a serialized MeetingVO extra and fills
 * a header view that sits at the top of the pull-to-refresh list. GetCommonentListTask fetches one
 * page per run, using the shared currentpage and total_page fields. Pull-down reloads from page 1
 * and replaces the list, while pull-up appends the next page. After a comment is posted or liked,
 * the list is reset to page 1 and reloaded.
 */
package com.brivivel.myhome;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivel.myhome.adapter.ReplyDiscussionAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.DeviceUtil;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.CommentVO;
import com.brivivel.myhome.vo.MeetingVO;
import com.brivivel.myhome.vo.PageInfoVO;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionDetailActivity extends BaseActivity {

    public static final String TAG = DiscussionDetailActivity.class.getSimpleName();

    private String id;
    /**
     * Starts as an empty MeetingVO so the header can still be filled, and is replaced only when
     * the launching intent carries a non-null "vo" extra.
     */
    private MeetingVO meetingVO = new MeetingVO();
    private PullToRefreshListView mPullRefreshListView;
    private ReplyDiscussionAdapter mAdapter = null;
    /**
     * Backing list that is shared with the adapter by reference: a refresh clears it and a
     * load-more appends to it.
     */
    private ArrayList<CommentVO> mListItems;
    private ListView mListView;
    /**
     * One-based number of the page most recently asked for; GetCommonentListTask reads it when its
     * background step runs, not when the task is created.
     */
    private int currentpage = 1;
    /**
     * Set from the page info of the last successful load; while it is still 0, any pull-up is
     * refused because currentpage + 1 is at least 2.
     */
    private int total_page = 0;
    private static final int MSG_NO_MORE = 1;
    private View headerView;
    private TextView nick_name, create_time, content, formal_time;;
    private ImageView creator_image;
    private RelativeLayout comment_rl;
    private Button send_viewpoint,sendButton,emojiButton;
    private EmojiconEditText replyContent;
    /**
     * Both are filled on the UI thread just before a task starts, and that task's background step
     * reads them: commentContent for AddCommonentTask and commentId for PraiseTask.
     */
    private String commentContent,commentId;
    private ProgressBar progress_bar;
    private FrameLayout	emoji_fl;
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int viewId = v.getId();
        switch (viewId) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.discussion_detail_formal);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getSerializable("vo") != null) {
            meetingVO = (MeetingVO) bundle.getSerializable("vo");
        }
        // initView writes into header views that initWidgetProperty looks up, so those lookups
        // must already have run when it is called here.
        initView();
    }

    @Override
    protected void addWidgetEventListener(View v) {
        super.addWidgetEventListener(v);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Going back to page 1 with isRefresh true means a successful load clears the old
                // items instead of appending to them.
                currentpage = 1;
                new GetCommonentListTask(true).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Worked example: with currentpage 2 and total_page 3, page 3 is requested; with
                // currentpage 3 and total_page 3, the no-more branch runs. The page number is
                // raised before the request, and onPostExecute lowers it again if the request
                // fails.
                if (currentpage + 1 <= total_page) {
                    currentpage++;
                    new GetCommonentListTask(false).execute();
                } else {
                    // Ends the pull-up spinner through a handler message, so it stops in a later
                    // main-thread message rather than inside this refresh callback.
                    handler.sendEmptyMessage(MSG_NO_MORE);
                    CommonUtils.showToast(context, "没有更多记录了");
                }
            }
            
        });
        send_viewpoint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the reply box; opening it clears any earlier text and closes the emoji
				// panel.
				if (comment_rl.getVisibility() == View.VISIBLE) {
					comment_rl.setVisibility(View.GONE);
				} else {
					replyContent.setText("");
					comment_rl.setVisibility(View.VISIBLE);
					emoji_fl.setVisibility(View.GONE);
				}
			}
		});
    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
    }

    private void initView() {
        // Starts loading page 1 while the header is being filled; the task's result only touches
        // the list and adapter.
        new GetCommonentListTask(true).execute();
        TextView titleTextView = (TextView) findViewById(R.id.t_service);
        titleTextView.setText(getResources().getString(R.string.topic_detail));
        initRightTitleButton();
        
        // Both create_time and formal_time show the topic's creation time.
        nick_name.setText(meetingVO.getUserNickname());
        create_time.setText(meetingVO.getCreateTime());
        formal_time.setText(meetingVO.getCreateTime());
        content.setText(meetingVO.getContent());
        
        // The avatar is loaded only when a URL is present; otherwise the image view keeps whatever
        // its layout gives it.
        if (!TextUtils.isEmpty(meetingVO.getUserIcon())) {
	    	ImageLoader.getInstance().displayImage(meetingVO.getUserIcon(), creator_image, CommonUtils.getUserLogoImageLoaderOption());
	    }
    }

    @Override
    protected void initWidgetProperty() {
        super.initWidgetProperty();
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        initComment();
        // The header is inflated without a parent and added below, before setAdapter, which older
        // Android versions require for list header views.
        headerView = LayoutInflater.from(context).inflate(R.layout.header_discussion_detail, null, false);
        initHeaderView();
        
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.replay_list);
        mListItems = new ArrayList<CommentVO>();
        mListView = mPullRefreshListView.getRefreshableView();
        // Both the pressed and not-pressed states use a transparent color, so tapping a row shows
        // no highlight.
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]    {android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(R.color.transparent)));
        selector.addState(new int[] {-android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(R.color.transparent)));
        mListView.setSelector(selector);
        mListView.addHeaderView(headerView);
        // The adapter receives the same list object that GetCommonentListTask clears and fills.
        mAdapter = new ReplyDiscussionAdapter(context, mListItems);
        mPullRefreshListView.setAdapter(mAdapter);
        
        mAdapter.setOnClickListener(new ReplyDiscussionAdapter.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The clicked view's tag must hold a CommentVO; its id is kept in commentId for
				// PraiseTask to read.
				CommentVO commentVO = (CommentVO) v.getTag();
				commentId = commentVO.getId();
        		new PraiseTask().execute();
			}
		});
        
    }
    
    private void initHeaderView() {
    	nick_name = (TextView) headerView.findViewById(R.id.nick_name);
    	create_time = (TextView) headerView.findViewById(R.id.create_time);
        creator_image = (ImageView) headerView.findViewById(R.id.creator_image);
        content = (TextView) headerView.findViewById(R.id.content);
        formal_time = (TextView) headerView.findViewById(R.id.formal_time);
        send_viewpoint = (Button) headerView.findViewById(R.id.send_viewpoint);
    }

    private void initRightTitleButton() {
        // The title bar's b_func2 button is shown and used to report this topic.
        ImageButton moreBtn = (ImageButton) findViewById(R.id.b_func2);
        moreBtn.setVisibility(View.VISIBLE);
        moreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showReportDialog(getResources().getString(R.string.btn_report), meetingVO.getId(), Constants.REPORT_TYPE_DISCUSSION);
            }
        });
    }
    
    private void initComment() {
    	comment_rl = (RelativeLayout) findViewById(R.id.comment_rl);
    	emoji_fl = (FrameLayout) findViewById(R.id.emojicons);
    	sendButton = (Button)findViewById(R.id.send_btn);
    	emojiButton = (Button)findViewById(R.id.emoji_btn);
    	replyContent = (EmojiconEditText) findViewById(R.id.reply_content);
    	// The emoji panel starts hidden and is opened only through emojiButton.
    	emoji_fl.setVisibility(View.GONE);
    	
    	sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentContent = replyContent.getText().toString();
                // Text that is empty or only whitespace is refused, but the untrimmed text is what
                // gets sent.
                if (TextUtils.isEmpty(commentContent.trim())) {
                    CommonUtils.showToast(context, R.string.empty_commment);
                    return;
                } else {
                    new AddCommonentTask().execute();
                    // The reply box closes at once, before the server has answered; it opens again
                    // with the text still in it if the comment fails.
                    comment_rl.setVisibility(View.GONE);
                }
            }
        });
    	
    	emojiButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the emoji panel also hides the soft keyboard so the two are not shown
				// together.
				if (emoji_fl.getVisibility() == View.GONE) {
					emoji_fl.setVisibility(View.VISIBLE);
					hideInputMethod();
				} else {
					emoji_fl.setVisibility(View.GONE);
				}
			}
		});
    	
    	setmEditEmojicon(replyContent);
		setEmojiconFragment(false);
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
    public boolean onTouchEvent(MotionEvent event) {
    	// Android calls this only for touches that no view has consumed, so tapping empty space
    	// closes the reply box; the null check covers touches that arrive before initComment has
    	// run.
    	if (comment_rl != null) {
			comment_rl.setVisibility(View.GONE);
		}
    	return super.onTouchEvent(event);
    }
    
    public void onBackPressed() {
    	// The back key is passed to doKeyBack together with the emoji panel and reply box;
    	// super.onBackPressed is not called here.
    	doKeyBack(emoji_fl,comment_rl);
    }
    
    /**
     * Created on the main thread, so its messages run where the list views can be touched.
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

    /******************************* Communicate With Server *******************************/
    private class GetCommonentListTask extends AsyncTask<Void, Void, String> {
        /**
         * True replaces the list with the loaded page; false appends the page to it.
         */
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
            paramMap.put("parent_type", Constants.PARENT_TYPE_DISCUSSION);
            paramMap.put("parent_id", meetingVO.getId());
            // Sends the page number current at the moment the background step runs.
            paramMap.put("current_page", String.valueOf((currentpage)));
            return HttpRequestHelper.getCommentList(context, paramMap);
        }

        @Override
        protected void onPostExecute(String result) {
            // A result that arrives after the activity has begun finishing is dropped without
            // touching any views.
            if (isFinishing()) {
                return;
            }
            if (result == null) {
                CommonUtils.showToast(context, R.string.network_error);
                // The page that failed is asked for again on the next pull-up.
                if (!isRefresh) {
                    // Worked example: a pull-up moved currentpage from 2 to 3 and the request
                    // failed, so it goes back to 2 and the next pull-up asks for page 3 again.
                    currentpage--;
                }
                mPullRefreshListView.onRefreshComplete();
            } else {
                Map<String, Object> map = HttpResponseParser.getCommentListParse(result);
                if (map != null) {
                    // When the parser reports an error, the list and total_page stay as they were.
                    if (map.get("error") != null) {
                        // Failure
                        CommonUtils.showToast(context, (String)map.get("error"));
                    } else {
                    	if (isRefresh) {
                    		mListItems.clear();
                    	}
                        // Relies on the parser storing an ArrayList of CommentVO under "result"
                        // and a PageInfoVO under "pageinfo".
                        ArrayList<CommentVO> list = (ArrayList<CommentVO>)map.get("result");
                        mListItems.addAll(list);
                        mAdapter.setItems(mListItems);
                        mAdapter.notifyDataSetChanged();
                        
                        PageInfoVO pageInfoVO = (PageInfoVO)map.get("pageinfo");
                        // The total page count comes back as text and is parsed here; a value that
                        // is not a number throws NumberFormatException.
                        total_page = Integer.parseInt(pageInfoVO.getTotalPage());
                    }
                }
                // Ends the spinner for parsed results and error results; a null result ends it
                // above.
                mPullRefreshListView.onRefreshComplete();
            }
            super.onPostExecute(result);
        }
    }
    
    /**
     * Posts the text in commentContent as a comment on the topic shown.
     */
    private class AddCommonentTask extends AsyncTask<Void, Void, String> {

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}

    	@Override
    	protected String doInBackground(Void... params) {
    		Map<String, String> paramMap = new HashMap<String, String>();
    		paramMap.put("Parent_Type",Constants.PARENT_TYPE_DISCUSSION);
    		paramMap.put("Parent_id", meetingVO.getId());
    		// Sent with no reply target and no images.
    		paramMap.put("Reply_user_id", null);
    		paramMap.put("Content", commentContent);
    		paramMap.put("Images", null);
    		return HttpRequestHelper.addComment(context, paramMap);
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		if (isFinishing()) {
    			return;
    		}
    		progress_bar.setVisibility(View.GONE);
    		if (result == null) {
    			CommonUtils.showToast(context, R.string.network_error);
    			comment_rl.setVisibility(View.VISIBLE);
    		} else {
    			try {
    				JSONObject jo = new JSONObject(result);
    				String resultcode = jo.optString("resultcode");
    				// Only the string "0" counts as success; a missing resultcode gives "" and
    				// takes the failure branch. There, a missing resultinfo object throws a
    				// JSONException, which is caught below and shows the generic failure toast.
    				if (!"0".equals(resultcode)) {
    					// Failure
    					JSONObject resultinfo = jo.getJSONObject("resultinfo");
    					CommonUtils.showToast(context, resultinfo.optString("errmsg"));
    					comment_rl.setVisibility(View.VISIBLE);
    				} else {
    					// Success
    					CommonUtils.showToast(context, "评论成功");
    					// A comment sent from the popup also closes the popup, and the field is
    					// cleared so a new one can be made.
    					if (popupComment != null && popupComment.isShowing()) {
    						popupComment.dismiss();
    						popupComment = null;
    					}
    					// The list is reloaded from page 1 so the new comment appears.
    					currentpage = 1;
                        new GetCommonentListTask(true).execute();
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    				CommonUtils.showToast(context, "评论失败");
    				comment_rl.setVisibility(View.VISIBLE);
    			}
    		}
    		super.onPostExecute(result);
    	}
    }

    /**
     * Holds the open comment popup, if there is one; AddCommonentTask dismisses it and clears the
     * field after a successful post.
     */
    PopupComment popupComment;
    
    /**
     * The constructor both builds the popup and shows it at the bottom of parent. It clears
     * commentContent first, and its own send button fills that field before starting
     * AddCommonentTask.
     */
    public class PopupComment extends PopupWindow {
    	public PopupComment(Context mContext, View parent) {
    		
    		commentContent = null;
    		
    		View view = View.inflate(mContext, R.layout.popup_comment, null);
    		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
    		
    		setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    		setHeight(DeviceUtil.dip2px(context, 80));
    		
    		// A non-null background together with outside touches lets a tap outside the popup
    		// dismiss it, which is standard PopupWindow behaviour.
    		setBackgroundDrawable(new BitmapDrawable());
    		setFocusable(true);
    		setOutsideTouchable(true);
    		setContentView(view);
    		// Lets the soft keyboard open for the popup's text box and resize the window around
    		// it.
    		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    		setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    		// 显示PopupWindow
    		showAtLocation(parent, android.view.Gravity.BOTTOM, 0, 0);
    		final Button sendButton = (Button)view.findViewById(R.id.send_btn);
    		final Button button = (Button)view.findViewById(R.id.emoji_btn);
    		final EditText content = (EditText) view.findViewById(R.id.content);
    		sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commentContent = content.getText().toString();
                    if (TextUtils.isEmpty(commentContent.trim())) {
                        CommonUtils.showToast(context, R.string.empty_commment);
                        return;
                    } else {
                    	new AddCommonentTask().execute();
                    }
                }
            });
    		
    	}
    }
    
    /**
     * Likes the comment whose id is in commentId; on success, the list is reloaded from page 1.
     */
    private class PraiseTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays up until onPostExecute hides it.
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpRequestHelper.PraiseComment(context, commentId);
        }

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) {
                return;
            }
            hideProgressDialog();
            if (result == null) {
                CommonUtils.showToast(context, R.string.network_error);
            } else {
                try {
                    JSONObject jo = new JSONObject(result);
                    String resultcode = jo.optString("resultcode");
                    // Same result rule as AddCommonentTask: anything other than "0" is a failure,
                    // and a failure reply with no resultinfo ends in the catch below.
                    if (!"0".equals(resultcode)) {
                        // Failure
                        JSONObject resultinfo = jo.getJSONObject("resultinfo");
                        CommonUtils.showToast(context, resultinfo.optString("errmsg"));
                    } else {
                        // Success
                        CommonUtils.showToast(context, "点赞成功");
                        currentpage = 1;
                        new GetCommonentListTask(true).execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showToast(context, "点赞失败");
                }
            }
            super.onPostExecute(result);
        }
    }
}
