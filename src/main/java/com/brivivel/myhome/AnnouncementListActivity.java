/*
 * Shows the list of notices and opens AnnoDetailActivity for the tapped one. initData, started
 * from onCreate, fetches the list off the main thread while a progress bar shows. It then builds
 * an AnnouncenmentAdapter over the parsed NoticeVO list and attaches an item click listener. On an
 * error status it sends the user to LoginActivity, and onActivityResult reloads the list when
 * RESULT_CODE_F comes back. initData uses progress_bar and listView, so initWidgetProperty must
 * already have assigned them when it runs.
 */
package com.brivivel.myhome;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brivivel.myhome.adapter.AnnouncenmentAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.NoticeVO;

import java.util.ArrayList;
import java.util.Map;

public class AnnouncementListActivity extends BaseActivity {

	
	protected String TAG =AnnouncementListActivity.class.getSimpleName();
	protected static final int RESULT_CODE_F = 1;
	protected AnnouncenmentAdapter announcedAdapter;
	private ListView listView;
	private ProgressBar progress_bar;
	protected ArrayList<NoticeVO> noticeList;
	 
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		

		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_anno_list);
		super.onCreate(savedInstanceState);
		initData();
	}
	
	private void initData() {
		
		new AsyncTask<Void, Void, String>(){

				@Override
				protected void onPreExecute() {
					progress_bar.setVisibility(View.VISIBLE);
					super.onPreExecute();
				}				
				
				@Override
				protected String doInBackground(Void... params) {
					return HttpRequestHelper.getNoticeList(context,"list");
				}
				
				@Override
				protected void onPostExecute(String result) {
					progress_bar.setVisibility(View.GONE);
					Map<String, Object> map = HttpResponseParser.getNoticeList(result);
					if(map!= null && map.get("result") != null){
						noticeList = (ArrayList<NoticeVO>) map.get("result");
						 // A new adapter is built on every load, including reloads after login.
						 announcedAdapter = new AnnouncenmentAdapter(context,noticeList);
						 listView.setAdapter(announcedAdapter);
						 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Bundle bundle = new Bundle();
									// The notice id goes under "extra_data", which
									// AnnoDetailActivity reads as the id to fetch. The listener
									// reads the noticeList field at click time, so after a reload
									// it indexes the new list.
									bundle.putSerializable("extra_data", noticeList.get(position).getId());
									jumpToPage(AnnoDetailActivity.class, bundle);
								}
							});
					}else{
						if(map!= null){
							String statuString = (String) map.get("status");
							// A null or non-"0" status shows a message for "-6" or "-8" and an
							// empty toast otherwise, then opens LoginActivity for a result. Status
							// "0" with no result leaves the list empty.
							if(!("0".equalsIgnoreCase(statuString))){
								 String statumessage ="";
								 if("-6".equalsIgnoreCase(statuString)){
									 statumessage =getString(R.string.just_for_registered_user);
								 }
								 if("-8".equalsIgnoreCase(statuString)){
									 statumessage =getString(R.string.token_expired);
								 }
								 CommonUtils.showToast(context, statumessage);
								 
								Bundle bundle = new Bundle();
								bundle.putInt("resultCode", RESULT_CODE_F);
								bundle.putSerializable("extra_data", null);
								jumpToPage(LoginActivity.class,bundle,true,RESULT_CODE_F,false);
							}
							
						}
						
					}
					
				}
				
			}.execute(new Void[]{null,null,null});
	}
	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
	}
	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
	
		listView = (ListView) findViewById(R.id.listview);
		mServiceTitle.setText(R.string.title_announcement);
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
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
	 protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Returning from login with RESULT_CODE_F fetches the list again; other result codes leave
		// it as it is.
		if(resultCode==RESULT_CODE_F){
			initData();
		}
		
	}

}
