/*
 * Shows the list of friends the user has referred. initView attaches an adapter over the empty
 * mListItems and starts GetRecommendListTask once. The task parses the reply with
 * HttpResponseParser.getRecommendFriendList and appends the entries to the items. A null body
 * shows a network error and a parsed error is shown as a toast; in both cases the list keeps what
 * it had.
 */
package com.brivivel.myhome;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.myhome.adapter.RecommendListAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.RecommendFriendVO;

import java.util.ArrayList;
import java.util.Map;

public class RecommendListActivity extends BaseActivity {
	public static final String TAG =  RecommendListActivity.class.getSimpleName();
	
	/**
	 * Shared with mAdapter as its backing list. The task appends to it instead of replacing it,
	 * and the single load from initView starts from empty.
	 */
	private ArrayList<RecommendFriendVO> mListItems;
	RecommendListAdapter mAdapter;
	ListView mListView;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recommend_list);
		super.onCreate(savedInstanceState);
		
		TextView titleTextView = (TextView) findViewById(R.id.t_service);
		titleTextView.setText(getResources().getString(R.string.recommend_list));
		
		initView();
	}

	/**
	 * mListView must already be assigned by initWidgetProperty, since setAdapter is called on it
	 * here.
	 */
	private void initView() {
		mListItems = new ArrayList<RecommendFriendVO>();
		mAdapter = new RecommendListAdapter(context,mListItems);
		mListView.setAdapter(mAdapter);
		new GetRecommendListTask().execute();
	}

	@Override
	protected void addWidgetEventListener(View v) {
		super.addWidgetEventListener(v);
	}
	
	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
	}
	
	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		
		mListView = (ListView) findViewById(R.id.recommend_list);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private class GetRecommendListTask extends AsyncTask<Void,Void,String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return HttpRequestHelper.getRecommentFriendList(context);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (RecommendListActivity.this != null) {
				hideProgressDialog();
				// A null body means the request failed, so the network error is shown and parsing
				// is skipped.
				if(result==null){
					CommonUtils.showToast(context, R.string.network_error);
					return;
				}
				Map<String, Object> map = HttpResponseParser.getRecommendFriendList(result);
				if (map != null) {
					if (map.get("error") != null) {
						CommonUtils.showToast(context, (String) map.get("error"));
					}else{
						ArrayList<RecommendFriendVO> list = (ArrayList<RecommendFriendVO>) map.get("result");
						mListItems.addAll(list);
						// setItems gets the updated list, and notifyDataSetChanged redraws the
						// rows from it.
						mAdapter.setItems(mListItems);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			super.onPostExecute(result);
		}
	}
}
