/*
 * Shows one goods item's detail as the header of a pull-to-refresh comment list, and lets
 * signed-in users post comments. The detail covers name, discounted and original price, points, an
 * HTML description, a main image and up to three extra images. The item comes either as a
 * serialized ShoppingVO in the intent or is fetched by id in DetailTask, which calls initView
 * again once it arrives. initView fills the header and starts the first comment load, so
 * initWidgetProperty must have assigned the header views before it runs. Comment pages flow
 * through GetCommonentListTask, which shares currentpage, total_page and mListItems with the pull
 * listeners and AddCommonentTask. The buy and exchange buttons hand the item to
 * ShoppingExchangeActivity.
 */
package com.brivivel.myhome;

import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivel.myhome.adapter.ImageGridAdapter;
import com.brivivel.myhome.adapter.ReplyShoppingAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.DeviceUtil;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.CommentVO;
import com.brivivel.myhome.vo.PageInfoVO;
import com.brivivel.myhome.vo.PostVO;
import com.brivivel.myhome.vo.ShoppingVO;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingDetailActivity extends BaseActivity {
	public static final String TAG = ShoppingDetailActivity.class.getSimpleName();
	/**
	 * Starts as an empty ShoppingVO, so vo is never null before the intent or DetailTask supplies
	 * the real item.
	 */
	private ShoppingVO vo = new ShoppingVO();
	/**
	 * Item id from the intent; read only by DetailTask when no serialized vo was passed.
	 */
	private String id;

	private TextView title;
	private TextView now_price;
	private TextView original_price;
	private WebView content;
	private ImageView main_image;
	private GridView images;
	private TextView need_points;
	private ImageView comment_btn;
	
	private TextView buy_btn;
	private TextView exchange_btn;

	private ArrayList<CommentVO> mListItems;
	private ReplyShoppingAdapter mAdapter = null;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;

	private RelativeLayout comment_rl;
	private FrameLayout emoji_fl;
	private EmojiconEditText replyContent;
	private Button sendButton;
	private Button emojiButton;
	/**
	 * replayTo and replayUserId name the comment being answered; both null means a top-level
	 * comment, and replayUserId is sent as Reply_user_id.
	 */
	private String replayTo;
	private String replayUserId;
	private ListView replayListView;

	/**
	 * Text of the comment being sent, written by the send buttons and read by AddCommonentTask on
	 * its background thread.
	 */
	private String commentContent;
	
	/**
	 * One-based comment page last requested; total_page stays 0 until the first successful load,
	 * so a pull-up before then always reports no more records.
	 */
	private int currentpage = 1;
	private int total_page = 0;

	private static final int MSG_NO_MORE = 1;
	PopupComment popupComment;
	
	private View headerView;
	
	/**
	 * At least one integer digit and exactly two decimals: 85.0 formats as 85.00, 0.5 as 0.50.
	 */
	DecimalFormat df = new DecimalFormat("######0.00"); 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so findViewById already works in any
		// override run from the base onCreate.
		setContentView(R.layout.shopping_detail);
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A passed vo wins over an id. With an id alone, DetailTask fetches the item and calls
			// initView again when done, while the initView below still runs at once with the
			// default vo.
			if (bundle.getSerializable("vo") != null) {
				vo = (ShoppingVO) bundle.getSerializable("vo");
			} else {
				if (bundle.getString("id") != null) {
					id = bundle.getString("id");
					new DetailTask().execute();
				}
			}
		}
		initView();
	}

	@Override
	protected void addWidgetEventListener(View v) {
		super.addWidgetEventListener(v);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1; the refresh task clears the list before adding
				// results.
				currentpage = 1;
				new GetCommonentListTask(true).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: on page 2 of 3 a pull-up requests page 3; on page 3 of 3 it requests
				// nothing. The no-more message goes through handler, so onRefreshComplete runs on
				// a later turn of the message loop rather than inside this callback.
				if (currentpage + 1 <= total_page) {
					currentpage++;
					new GetCommonentListTask(false).execute();
				} else {
					handler.sendEmptyMessage(MSG_NO_MORE);
					CommonUtils.showToast(context, "没有更多记录了");
				}

			}

		});
		comment_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guests get a toast and go to LoginActivity. A signed-in user gets a cleared
				// input bar whose reply target is reset, so the next send is a top-level comment.
				if (Constants.USERVO == null) {
					CommonUtils.showToast(context, getString(R.string.just_for_registered_user));
					Bundle bundle = new Bundle();
					jumpToPage(LoginActivity.class, bundle);
				} else {
					replyContent.setText("");
					replyContent.setHint("");
					replayUserId = null;
					replayTo = null;
					comment_rl.setVisibility(View.VISIBLE);
					emoji_fl.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		// onClick below handles these two button ids. The override of addWidgetEventListener also
		// reattaches the pull and comment listeners on each call; setOnClickListener replaces
		// rather than adds, so comment_btn keeps one listener.
		addWidgetEventListener(buy_btn);
		addWidgetEventListener(exchange_btn);
	}
	
	private void initView() {

		// Each call, including the repeat from DetailTask, loads comment page 1 for the current vo
		// as a refresh that replaces the list.
		new GetCommonentListTask(true).execute();
		TextView titleTextView = (TextView) findViewById(R.id.t_service);
		titleTextView.setText(vo.getName());
		ImageButton moreBtn = (ImageButton) findViewById(R.id.b_func2);
		moreBtn.setVisibility(View.GONE);
		moreBtn.setBackgroundResource(R.drawable.share_to);
		title.setText(vo.getName());
		
		// The shown price is price times discount, both parsed from strings: price 100 and
		// discount 0.85 give 85.00. The original price is shown exactly as given.
		double nowPrice = Double.parseDouble(vo.getPrice())*Double.parseDouble(vo.getDiscount());
		now_price.setText(df.format(nowPrice));
		original_price.setText(vo.getPrice());
		
		content.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		content.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// The description is rendered as HTML with an empty base URL.
		content.loadDataWithBaseURL("", vo.getDescription(), "text/html", "UTF-8", "");
		
		
		need_points.setText(vo.getPoints());
		if (!TextUtils.isEmpty(vo.getMainImage())) {
			ImageLoader.getInstance().displayImage(vo.getMainImage(), main_image, CommonUtils.getImageLoaderOption());
		} else {
			main_image.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(vo.getImages())) {
			images.setVisibility(View.VISIBLE);
			int cloumnWidth = 0;
			// split drops trailing empty pieces, so a;b; yields two URLs.
			String[] imageArray = vo.getImages().split(";");
			int padding = 0;
			// grid width in dp: screen width minus the left and right margins
			int marginsDp = 28+107;
			int width = Constants.DEVICE_WIDTH_INDP-marginsDp;
			

			
			
			// Example: a 360 dp wide screen gives 225 dp. One or two images then get 112 dp cells
			// (integer division), and three or more get 75 dp. The grid height equals one column
			// width, so it holds a single row. padding is 0, so it changes none of these sizes.
			if (imageArray.length == 1) {
				cloumnWidth = (width-padding)/2;
				images.getLayoutParams().height = DeviceUtil.dip2px(context,
						(width-padding)/2);
				images.getLayoutParams().width = DeviceUtil.dip2px(context, width);
				images.setColumnWidth(DeviceUtil.dip2px(context,
						(width-padding)/2));
			} else if (imageArray.length == 2) {
				cloumnWidth = (width-padding)/2;
				images.getLayoutParams().height = DeviceUtil.dip2px(context,
						(width-padding)/2);
				images.getLayoutParams().width = DeviceUtil.dip2px(context, width);
				images.setColumnWidth(DeviceUtil.dip2px(context,
						(width-padding)/2));

			} else {
				cloumnWidth = (width+padding)/3;
				images.getLayoutParams().height = DeviceUtil.dip2px(context,
						(width+padding)/3);
				images.getLayoutParams().width = DeviceUtil.dip2px(context, width);
				images.setColumnWidth(DeviceUtil.dip2px(context,
						(width+padding)/3));

			}
			String[] imageArrayFilter;
			// Only the first three URLs become grid cells, matching the single-row height set
			// above.
			if (imageArray.length > 3) {
				imageArrayFilter = new String[3];
				for (int i = 0; i < 3; i++) {
					imageArrayFilter[i] = imageArray[i];
				}
			} else {
				imageArrayFilter = imageArray;
			}
			ArrayList<PostVO> imageList = new ArrayList<PostVO>();
			for (String url : imageArrayFilter) {
				PostVO vo = new PostVO();
				vo.setImageUrl(url);
				imageList.add(vo);
			}
			// The loop-local vo shadows the field only inside the loop, so the adapter receives
			// the field's full image string with every URL, not just three.
			ImageGridAdapter imageGridAdapter = new ImageGridAdapter(context, imageList, vo.getImages());
			// The column width is passed to the adapter in dp, while the grid itself got the px
			// value from dip2px.
			imageGridAdapter.setDefinedWidth(cloumnWidth);
			images.setAdapter(imageGridAdapter);
		} else {
			images.setVisibility(View.GONE);
		}
		
		

	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();

		// initComment goes first so the input bar views exist; initHeaderView then assigns the
		// header fields that initView writes to.
		initComment();

		headerView = LayoutInflater.from(context).inflate(R.layout.header_shopping_detail, null, false);
		initHeaderView();
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.replay_list);
		mListItems = new ArrayList<CommentVO>();
		mListView = mPullRefreshListView.getRefreshableView();
		StateListDrawable selector = new StateListDrawable();
		// The same transparent color is used for pressed and unpressed states, so tapping a row
		// shows no highlight.
		selector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(getResources().getColor(
				R.color.transparent)));
		selector.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(getResources().getColor(
				R.color.transparent)));
		mListView.setSelector(selector);
		// The header view is handed to the adapter together with the shared mListItems list that
		// the load task fills.
		mAdapter = new ReplyShoppingAdapter(context, mListItems, headerView);
		mPullRefreshListView.setAdapter(mAdapter);
	}

	private void initComment() {
		comment_rl = (RelativeLayout) findViewById(R.id.comment_rl);
		emoji_fl = (FrameLayout) findViewById(R.id.emojicons);
		sendButton = (Button) findViewById(R.id.send_btn);
		emojiButton = (Button) findViewById(R.id.emoji_btn);
		replyContent = (EmojiconEditText) findViewById(R.id.reply_content);
		emoji_fl.setVisibility(View.GONE);
		// The hint is set only when a reply target already exists.
		if (!TextUtils.isEmpty(replayTo)) {
			replyContent.setHint("回复  " + replayTo + " : ");
		}
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commentContent = replyContent.getText().toString();
				// Whitespace-only text counts as empty. Otherwise the comment is posted and the
				// bar is hidden at once, before the result arrives.
				if (TextUtils.isEmpty(commentContent.trim())) {
					CommonUtils.showToast(context, R.string.empty_commment);

				} else {
					new AddCommonentTask().execute();
					comment_rl.setVisibility(View.GONE);
				}

			}
		});
		emojiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the emoji panel; showing it also hides the soft keyboard.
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
	
	private void initHeaderView(){
		title = (TextView) headerView.findViewById(R.id.title);
		now_price = (TextView) headerView.findViewById(R.id.now_price);
		original_price = (TextView) headerView.findViewById(R.id.original_price);
		need_points = (TextView) headerView.findViewById(R.id.need_points);
		content = (WebView) headerView.findViewById(R.id.content);
		buy_btn = (TextView) headerView.findViewById(R.id.buy_btn);
		exchange_btn = (TextView) headerView.findViewById(R.id.exchange_btn);
		comment_btn = (ImageView) headerView.findViewById(R.id.comment_btn);
		main_image = (ImageView) headerView.findViewById(R.id.main_image);
		images = (GridView) headerView.findViewById(R.id.images);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	private class DetailTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {

			// The network call runs off the UI thread; a null return is treated as a network error
			// below.
			return HttpRequestHelper.getActivityDetail(context, id);
		}

		@Override
		protected void onPostExecute(String result) {
			if (ShoppingDetailActivity.this != null) {
				hideProgressDialog();
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
					return;
				}
				// A null map is ignored without a message, and an error entry is shown as a toast.
				// Otherwise vo is replaced and initView refills the header and reloads comments.
				Map<String, Object> map = HttpResponseParser.getActivityDetailParse(result);
				if (map != null) {
					if (map.get("error") != null) {
						CommonUtils.showToast(context, (String) map.get("error"));
					} else {
						vo = (ShoppingVO) map.get("result");
						initView();
					}
				}

			}
			super.onPostExecute(result);
		}

	}

	

	private class AddCommonentTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Reply_user_id is null for a top-level comment; Images is always sent as null.
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("Parent_Type", Constants.PARENT_TYPE_GOODS);
			paramMap.put("Parent_id", vo.getId());
			paramMap.put("Reply_user_id", replayUserId);
			paramMap.put("Content", commentContent);
			paramMap.put("Images", null);
			return HttpRequestHelper.addComment(context, paramMap);
		}

		@Override
		protected void onPostExecute(String result) {
			if (ShoppingDetailActivity.this != null) {
				hideProgressDialog();
				hideInputMethod();
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
					return;
				}
				try {
					JSONObject jo = new JSONObject(result);
					String resultcode = jo.optString("resultcode");
					// Any resultcode other than "0", including a missing one, counts as failure.
					// If resultinfo is missing, getJSONObject throws and the catch below says so.
					if (!"0".equals(resultcode)) {
						JSONObject resultinfo = jo.getJSONObject("resultinfo");
						CommonUtils.showToast(context, resultinfo.optString("errmsg"));
					} else {
						CommonUtils.showToast(context, "评论成功");
						// The popup is dismissed only if it is held in popupComment and still
						// showing. The comment list is then refetched from page 1.
						if (popupComment != null && popupComment.isShowing()) {
							popupComment.dismiss();
							popupComment = null;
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

	private class GetCommonentListTask extends AsyncTask<Void, Void, String> {
		/**
		 * true replaces mListItems with the returned page, false appends it.
		 */
		private boolean isRefresh;

		public GetCommonentListTask(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("parent_type", Constants.PARENT_TYPE_GOODS);
			paramMap.put("parent_id", vo.getId());
			// Reads currentpage when the task runs, after the pull-up listener has already
			// advanced it.
			paramMap.put("current_page", String.valueOf(currentpage));
			return HttpRequestHelper.getCommentList(context, paramMap);
		}

		@Override
		protected void onPostExecute(String result) {
			if (ShoppingDetailActivity.this != null) {
				hideProgressDialog();
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
					// A failed pull-up asks for the same page again next time.
					if (!isRefresh) {
						currentpage--;
					}
					mPullRefreshListView.onRefreshComplete();
					return;
				}
				Map<String, Object> map = HttpResponseParser.getCommentListParse(result);
				if (map != null) {
					if (map.get("error") != null) {
						CommonUtils.showToast(context, (String) map.get("error"));
						// A pull-up that came back with an error also steps currentpage back.
						if (!isRefresh) {
							currentpage--;
						}
					} else {
						if (isRefresh) {
							mListItems.clear();
						}
						ArrayList<CommentVO> list = (ArrayList<CommentVO>) map.get("result");
						mListItems.addAll(list);
						mAdapter.setItems(mListItems);
						mAdapter.notifyDataSetChanged();
						PageInfoVO pageInfoVO = (PageInfoVO) map.get("pageinfo");
						// total_page is refreshed on each successful load and bounds later
						// pull-ups.
						total_page = Integer.parseInt(pageInfoVO.getTotalPage());

					}
				}
				// Runs whenever a response arrived, so the pull indicator stops whether or not the
				// parse yielded a map.
				mPullRefreshListView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		
		case R.id.buy_btn:
			Bundle buyBundle = new Bundle();
			// Both buttons pass the whole vo; type 0 goes with buy_btn and type 1 with
			// exchange_btn.
			buyBundle.putSerializable("vo", vo);
			buyBundle.putString("type", "0");
			jumpToPage(ShoppingExchangeActivity.class, buyBundle, true, 1,false);
			break;
		case R.id.exchange_btn:
			Bundle bundle = new Bundle();
			bundle.putSerializable("vo", vo);
			bundle.putString("type", "1");
			jumpToPage(ShoppingExchangeActivity.class, bundle, true, 1,false);
			break;
		}

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Stops the refresh indicator for a pull-up that found no next page.
			switch (msg.what) {
			case MSG_NO_MORE:
				mPullRefreshListView.onRefreshComplete();
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK for request code 1 closes this screen as well; other codes and results are
		// ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				finish();
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Back first closes an open comment bar; only when the bar is hidden does the activity go
		// back.
		if (comment_rl != null && comment_rl.getVisibility() == View.VISIBLE) {
			comment_rl.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	public class PopupComment extends PopupWindow {

		public PopupComment(Context mContext, View parent) {
			// Clears any earlier comment text before the popup collects new input.
			commentContent = null;
			View view = View.inflate(mContext, R.layout.popup_comment, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(DeviceUtil.dip2px(context, 80.0F));
			// A background drawable combined with outside-touchable lets a touch outside the popup
			// dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);

			// The popup takes keyboard input and resizes for the keyboard. It is shown at the
			// bottom of the parent's window straight from the constructor.
			setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);

			Button sendButton = (Button) view.findViewById(R.id.send_btn);
			Button emoji = (Button) view.findViewById(R.id.emoji_btn);
			final EditText content = (EditText) view.findViewById(R.id.content);
			if (!TextUtils.isEmpty(replayTo)) {
				content.setHint("回复  " + replayTo + " : ");
			}
			// Same empty check as the inline bar. The popup is left open here; dismissal happens
			// in AddCommonentTask on success.
			sendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					commentContent = content.getText().toString();
					if (TextUtils.isEmpty(commentContent.trim())) {
						CommonUtils.showToast(context, R.string.empty_commment);

					} else {
						new AddCommonentTask().execute();
					}

				}
			});

		}

	}
}
