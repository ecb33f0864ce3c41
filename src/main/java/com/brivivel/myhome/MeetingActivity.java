/*
 * Shows a pull-to-refresh list of meeting entries. Widget setup creates the list view and an empty
 * adapter, then onCreate starts MyTask, whose result is pushed into the adapter on the UI thread.
 * The task builds an empty list and keeps it in one of two fields chosen by meetingFlag.
 */
package com.brivivel.myhome;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.myhome.adapter.MeetingAdapter;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.vo.MeetingVO;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 会议室预定页面
 * 
 */
public class MeetingActivity extends BaseActivity {

	private ListView meetingListView;

	private MeetingAdapter mMeetingAdapter = null;
	private ArrayList<MeetingVO> mListItems1;
	private ArrayList<MeetingVO> mListItems2;

	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;

	private TextView officalMeetingTxt;
	private TextView secondMeetingTxt;
	private TextView commentTxt;
	private TextView careTxt;

	int meetingFlag = 0;// meetingFlag=0表示 正式会议室的列表点击过来的，meetingFlag=1表示
						// 独立辅助会议室点击过来的

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate, so views exist for any setup the superclass
		// does during creation.
		setContentView(R.layout.activity_fun);

		super.onCreate(savedInstanceState);

		/********* 初始化PREFERENCES ********/
		mPreferences = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

		initData();

	}

	private void initData() {
		MyTask menuClick = new MyTask();
		// The "url" argument is not read by doInBackground.
		menuClick.execute("url");
	}

	public class MyTask extends AsyncTask<String, Void, ArrayList<MeetingVO>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<MeetingVO> result) {
			super.onPostExecute(result);

			// This needs mMeetingAdapter and meetingListView to have been set by
			// initWidgetProperty before it runs; otherwise this line throws.
			mMeetingAdapter.setItems(result);

			/** NOTIFY LIST VIEW UPDATE */
			meetingListView.setAdapter(mMeetingAdapter);

			mMeetingAdapter.notifyDataSetChanged();

		}

		@Override
		protected ArrayList<MeetingVO> doInBackground(String... params) {
			ArrayList<MeetingVO> list = new ArrayList<MeetingVO>();

			// A meetingFlag of 0 stores the list as the first list, and any other value as the
			// second. The chosen field points at the returned list itself.
			if (meetingFlag == 0) {
				mListItems1 = list;

			} else {
				mListItems2 = list;

			}

			return list;
		}
	}

	/** LISTENER EVENT DEFINE */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		default:
			break;
		}
	}

	protected void initWidgetProperty() {
		super.initWidgetProperty();
		// The pull-to-refresh wrapper's inner ListView is the view that receives the adapter in
		// onPostExecute.
		meetingListView = ((PullToRefreshListView) findViewById(R.id.fun_list)).getRefreshableView();
		mMeetingAdapter = new MeetingAdapter(this, new ArrayList<MeetingVO>());
	}

	@Override
	protected void addWidgetEventListener(View v) {
		super.addWidgetEventListener(v);
	}

	protected void initWidgetEvent() {
		super.initWidgetEvent();
		addWidgetEventListener(officalMeetingTxt);
		addWidgetEventListener(secondMeetingTxt);
		addWidgetEventListener(mBack);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
