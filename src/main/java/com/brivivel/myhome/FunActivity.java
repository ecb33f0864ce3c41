/*
 * Shows a pull-to-refresh, paged list of activities in one of three views chosen by tabs in the
 * list header: latest ("new"), signed up ("sign") and launched by the user ("own"). A tab tap, a
 * pull-down or onResume starts a GetDataTask that resets to page 1 and replaces the items. A
 * pull-up bumps currentpage and appends the next page, and rolls the page back if the load fails.
 * optype and currentpage are shared between the click handlers and the tasks, and mListItems is
 * the same list the adapter draws from. Tapping a row opens its detail page, and the create button
 * requires a logged-in user.
 */
package com.brivivel.myhome;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivel.myhome.adapter.FunAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.view.TypefaceTextView;
import com.brivivel.myhome.vo.FunVO;
import com.brivivel.uploadImage.Bimp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FunActivity extends BaseActivity {
	public static final String TAG = FunActivity.class.getSimpleName();
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	
	/**
	 * Same list instance passed to FunAdapter, so clearing or appending here changes what the
	 * adapter shows after notifyDataSetChanged.
	 */
	private ArrayList<FunVO> mListItems;
	private FunAdapter mAdapter = null;
	private static final int MSG_LOAD_SUCCESS = 12;

	private Button backBtn;
	private Button createBtn;
	private ProgressBar progress_bar;
    private TypefaceTextView latestBtn;
    private TypefaceTextView attendBtn;
    private TypefaceTextView meBtn;
	private int funFlag = 0;
	/**
	 * 1-based number of the last page requested; GetDataTask resets it to 1 for refreshes, and a
	 * pull-up increments it before loading.
	 */
	int currentpage = 1;
	/**
	 * Query type sent with each list request: "new", "sign" or "own", set by the header tabs.
	 */
	String optype = "new";
	View headerView;
	RelativeLayout header_bg_rl;
	
	ListView replyList;
	TextView textCreate;
	TextView textApply;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Guests tapping the attend or me tab are sent to login instead, and the current tab
		// highlight is left as it was.
		if ((v.getId() == R.id.attend_btn || v.getId() == R.id.me_btn) && Constants.USERVO == null) {
			CommonUtils.showToast(context, getString(R.string.just_for_registered_user));
			Bundle bundle = new Bundle();
			jumpToPage(LoginActivity.class, bundle);
		} else{
			// All three tabs are greyed first so that only the tapped one is highlighted by its
			// case below.
			if (v.getId() == R.id.latest_btn || v.getId() == R.id.attend_btn || v.getId() == R.id.me_btn) {
				latestBtn.setBackgroundResource(R.drawable.new_grey);
				attendBtn.setBackgroundResource(R.drawable.activity_call_grey);
				meBtn.setBackgroundResource(R.drawable.activity_launch_grey);
			}
			switch (v.getId()) {
			case R.id.back_btn:
				context.finish();
				break;
			case R.id.create_btn:
				if (Constants.USERVO == null ) {
					CommonUtils.showToast(context, getString(R.string.just_for_registered_user));
					Bundle bundle = new Bundle();
					jumpToPage(LoginActivity.class, bundle);
				} else{
					Bimp.clear();
					jumpToPage(FunCreateActivity.class);
				}
				break;
			case R.id.latest_btn:
				latestBtn.setBackgroundResource(R.drawable.latest);
				optype = "new";
				// A refresh task sets currentpage back to 1 in its constructor, so switching tabs
				// always starts from the first page of the new optype.
				new GetDataTask(true).execute();
				break;
			case R.id.attend_btn:
				attendBtn.setBackgroundResource(R.drawable.activity_call);
				optype = "sign";
				new GetDataTask(true).execute();
				break;
			case R.id.me_btn:
				meBtn.setBackgroundResource(R.drawable.activity_launch);
				optype = "own";
				new GetDataTask(true).execute();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_fun);
		super.onCreate(savedInstanceState);

	}

	private void initData() {
		// Always a refresh: page 1, with the items replaced.
		new GetDataTask(true).execute();
	}

	@Override
	protected void addWidgetEventListener(View v) {
		super.addWidgetEventListener(v);
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new GetDataTask(true).execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Incremented before the task starts, because the task reads it in
						// doInBackground; e.g. with page 2 shown, a pull-up requests page 3, and a
						// failed load sets it back to 2.
						currentpage++;
						new GetDataTask(false).execute();
					}
				});
		addWidgetEventListener(createBtn);
		addWidgetEventListener(latestBtn);
		addWidgetEventListener(meBtn);
		addWidgetEventListener(attendBtn);
		addWidgetEventListener(backBtn);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		backBtn = (Button) findViewById(R.id.back_btn);
		createBtn = (Button) findViewById(R.id.create_btn);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.fun_list);
		mListView = mPullRefreshListView.getRefreshableView();
	    // Both the pressed and unpressed states use a transparent drawable, so tapping a row shows
	    // no highlight.
	    StateListDrawable selector = new StateListDrawable();
	    selector.addState(new int[] { android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(R.color.transparent)));
	    selector.addState(new int[] { -android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(R.color.transparent)));
	    mListView.setSelector(selector);
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		// The header is inflated without a parent and added as the list's first row, so its tab
		// buttons scroll with the list and must be found through headerView rather than the
		// activity.
		headerView = LayoutInflater.from(context).inflate(R.layout.header_view_fun, null, false);
		latestBtn = (TypefaceTextView)headerView.findViewById(R.id.latest_btn);
		meBtn = (TypefaceTextView)headerView.findViewById(R.id.me_btn);
		attendBtn = (TypefaceTextView)headerView.findViewById(R.id.attend_btn);
		header_bg_rl = (RelativeLayout)headerView.findViewById(R.id.header_bg_rl);
		// Decoded into an explicit BitmapDrawable so onDestroy can reach the bitmap and recycle
		// it.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.activity_bg);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
		header_bg_rl.setBackgroundDrawable(bd);
		latestBtn.setBackgroundResource(R.drawable.latest);
		mListView.addHeaderView(headerView);
		mListItems = new ArrayList<FunVO>();
		mAdapter = new FunAdapter(context, mListItems);
		mPullRefreshListView.setAdapter(mAdapter);
		mAdapter.setOnClickListener(new FunAdapter.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row view carries its FunVO as its tag; it is handed to the detail page
				// under "funvo".
				FunVO vo = (FunVO) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putSerializable("funvo", vo);
				jumpToPage(FunDetailActivity.class, bundle, false);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reloads page 1 on every resume, including the first one and on return from the create or
		// detail pages, so the list reflects changes made there.
		initData();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
        // release the header background bitmap
        if (header_bg_rl != null) {
            // The cast holds because initWidgetProperty set a BitmapDrawable here. The background
            // is cleared and the callback dropped before recycling, so nothing draws the recycled
            // bitmap.
            BitmapDrawable bd = (BitmapDrawable)header_bg_rl.getBackground();
            header_bg_rl.setBackgroundResource(0);
            if (bd != null) {
            	bd.setCallback(null);
            	bd.getBitmap().recycle();
            }
        }
		super.onDestroy();
	}

	/**
	 * Created on the main thread, so MSG_LOAD_SUCCESS messages sent to it refresh the adapter on
	 * that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_SUCCESS:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Loads page currentpage of the list for the current optype. With isRefresh true, the list
	 * restarts from page 1 and existing items are cleared before the results are added;
	 * otherwise the results are appended.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		private boolean isRefresh;

		/**
		 * currentpage is reset at construction on the calling thread, before execute, so the
		 * background request already sees page 1.
		 */
		public GetDataTask(boolean isRefresh) {
			this.isRefresh = isRefresh;
			if (isRefresh) {
				currentpage = 1;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FunActivity.this.showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("current_page", String.valueOf(currentpage));
			// Returns the raw response text; onPostExecute treats null as a network error.
			return HttpRequestHelper.getActivityList(context, optype, currentpage);
		}

		@Override
		protected void onPostExecute(String result) {
			if (FunActivity.this != null) {
				hideProgressDialog();
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
					// A failed pull-up asks for the same page again next time.
					if (!isRefresh) {
						currentpage--;
					}
					// The pull indicator is ended on this early return too, or the list would stay
					// in its refreshing state.
					mPullRefreshListView.onRefreshComplete();
					return;
				}
				Map<String, Object> map = HttpResponseParser
						.getActivityParse(result);
				// A null parse result changes nothing except ending the refresh below.
				if (map != null) {
					if (map.get("error") != null) {
						CommonUtils.showToast(context, (String) map.get("error"));
						// As on the network-failure path, a failed pull-up keeps currentpage on
						// the last page actually loaded.
						if (!isRefresh) {
							currentpage--;
						}
					} else {
						if (isRefresh) {
							// Clearing only on success keeps the old items on screen when a
							// refresh fails.
							mListItems.clear();
						}
						// The parser is expected to put an ArrayList<FunVO> under "result"
						// whenever "error" is absent.
						ArrayList<FunVO> list = (ArrayList<FunVO>) map.get("result");
						mListItems.addAll(list);
						mAdapter.setItems(mListItems);
						mAdapter.notifyDataSetChanged();
					}
				}
				mPullRefreshListView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}

}
