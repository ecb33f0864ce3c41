/*
 * Shows the user's record for one of two balance kinds, chosen by type "1" or "2", in a list whose
 * footer holds the total. The type comes from the starting intent, and the two tab buttons switch
 * it. Each switch updates the highlighted tab and the title, then reruns GetPointListTask, which
 * reads type in the background, replaces the list items and fills the footer labels. The help
 * button opens ShowTreasureHelpActivity.
 */
package com.brivivel.myhome;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.myhome.adapter.PointListAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.PointVO;

import java.util.ArrayList;
import java.util.Map;

public class PointsDetailActivity extends BaseActivity {
	public static final String TAG =  PointsDetailActivity.class.getSimpleName();
	private Button my_jifen_btn,my_haichang_btn,help_btn;
	
	private TextView total_score,jifen_text,jifen_text_unit;
	
	private ArrayList<PointVO> mListItems;
	PointListAdapter mAdapter;
	ListView mListView;
	
	TextView titleTextView;
	/**
	 * Read by GetPointListTask in the background, so it must be set before the task starts.
	 */
	String type = "1";// 类型:1积分，2海昌币
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both tabs are reset to grey before the case below highlights the chosen one. A tap on
		// the help button leaves them as they are.
		if(v.getId() == R.id.my_jifen_btn || v.getId() == R.id.my_haichang_btn){
			my_jifen_btn.setBackgroundResource(R.drawable.greybtn_left);
			my_haichang_btn.setBackgroundResource(R.drawable.greybtn_right);
		}
		switch (v.getId()) {
			case R.id.my_jifen_btn:
				type = "1";
				titleTextView.setText(getResources().getString(R.string.jifen_detail));
				my_jifen_btn.setBackgroundResource(R.drawable.pinkbtn_left);
				new GetPointListTask(true).execute();
				break;
			case R.id.my_haichang_btn:
				type = "2";
				titleTextView.setText(getResources().getString(R.string.haichang_detail));
				my_haichang_btn.setBackgroundResource(R.drawable.pinkbtn_right);
				new GetPointListTask(true).execute();
				break;
			case R.id.b_fun3:
				jumpToPage(ShowTreasureHelpActivity.class);
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_point_detail);
		super.onCreate(savedInstanceState);
		
		titleTextView = (TextView) findViewById(R.id.t_service);
		
		// Example: the extras are present but have no "type" key. getString returns null and
		// "1".equals(null) is false, so the second tab is highlighted and null is sent as the
		// type.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			type = bundle.getString("type");
		}
		
		// Uses buttons that initWidgetProperty assigns, so that method must have run by this
		// point.
		my_jifen_btn.setBackgroundResource(R.drawable.greybtn_left);
		my_haichang_btn.setBackgroundResource(R.drawable.greybtn_right);
		if("1".equals(type)){
			my_jifen_btn.setBackgroundResource(R.drawable.pinkbtn_left);
		}else{
			my_haichang_btn.setBackgroundResource(R.drawable.pinkbtn_right);
		}
		titleTextView.setText("1".equals(type) ? getResources().getString(R.string.jifen_detail) : getResources().getString(R.string.haichang_detail));
		
		initView();
		
	}

	/**
	 * Attaches an adapter over the empty mListItems, which the task later fills in place, then
	 * starts the first load.
	 */
	private void initView() {
		mListItems = new ArrayList<PointVO>();
		mAdapter = new PointListAdapter(context,mListItems);
		mListView.setAdapter(mAdapter);
		new GetPointListTask(true).execute();
	}

	@Override
	protected void addWidgetEventListener(View v) {
		super.addWidgetEventListener(v);
	}
	
	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		addWidgetEventListener(my_jifen_btn);
		addWidgetEventListener(my_haichang_btn);
		addWidgetEventListener(help_btn);
	}
	
	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		
		help_btn = (Button) findViewById(R.id.b_fun3);
		help_btn.setText(getResources().getString(R.string.btn_help));
		help_btn.setVisibility(View.VISIBLE);
		
		mListView = (ListView) findViewById(R.id.points_list);
		my_jifen_btn = (Button) findViewById(R.id.my_jifen_btn);
		my_haichang_btn = (Button) findViewById(R.id.my_haichang_btn);
		
		// The footer is added here, before initView calls setAdapter; older Android versions
		// require that order for addFooterView.
		View  view = LayoutInflater.from(context).inflate(R.layout.point_list_footer, null);
		total_score = (TextView) view.findViewById(R.id.total_score);
		jifen_text = (TextView) view.findViewById(R.id.jifen_text);
		jifen_text_unit = (TextView) view.findViewById(R.id.jifen_text_unit);
		mListView.addFooterView(view);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private class GetPointListTask extends AsyncTask<Void,Void,String>{
		/**
		 * When true, the current items are cleared before the new ones are added. Every call shown
		 * passes true, so each load replaces the list.
		 */
		private boolean isRefresh;
		
		public GetPointListTask(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return HttpRequestHelper.getUserPoints(context,type);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (PointsDetailActivity.this != null) {
				hideProgressDialog();
				// A null body is treated as a network failure, and the list and footer keep their
				// previous content.
				if(result==null){
					CommonUtils.showToast(context, R.string.network_error);
					return;
				}
				Map<String, Object> map = HttpResponseParser.getUserPointDetail(result);
				if (map != null) {
					// A server error message is shown as is, and the list stays unchanged.
					if (map.get("error") != null) {
						CommonUtils.showToast(context, (String) map.get("error"));
					}else{
						if(isRefresh){
							mListItems.clear();
						}
						Map<String,String> resultObj = (Map<String, String>) map.get("resultObj");
						if(resultObj!=null){
							// An empty or missing total keeps the footer's previous number, but
							// the labels still follow the current type: "1" gives the points
							// wording and anything else the coin wording.
							String totalScore = resultObj.get("totalScore");
							if(!TextUtils.isEmpty(totalScore))total_score.setText(totalScore);
							if("1".equalsIgnoreCase(type)){
								jifen_text.setText("合计积分：");
								jifen_text_unit.setText("分");
							}else{
								jifen_text.setText("合计海昌币：");
								jifen_text_unit.setText("枚");
							}
						}
						ArrayList<PointVO> list = (ArrayList<PointVO>) map.get("result");
						mListItems.addAll(list);
						mAdapter.setItems(mListItems);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			super.onPostExecute(result);
		}
	}
}
