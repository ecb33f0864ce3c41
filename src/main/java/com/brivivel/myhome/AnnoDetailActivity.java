/*
 * Loads and shows one notice's detail: title, HTML body, creation time and an optional image. The
 * notice id comes from the "extra_data" extra, or from the Rid of the NoticesInfo parsed from the
 * push extra when the activity is opened from a JPush notification. In that case the same
 * NoticesInfo also picks the screen title. initData fetches the detail off the main thread and
 * passes the first parsed notice to initView. An error status sends the user to LoginActivity
 * instead, and onActivityResult repeats initData when that returns RESULT_CODE_F.
 */
package com.brivivel.myhome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brivivel.myhome.models.NoticesInfo;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.util.Request;
import com.brivivel.myhome.vo.NoticeVO;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Map;

public class AnnoDetailActivity extends BaseActivity {
	
	protected String TAG =AnnoDetailActivity.class.getSimpleName();
	/**
	 * Used both as the request code for LoginActivity and as the result code that triggers a
	 * reload.
	 */
	protected static final int RESULT_CODE_F = 1;
	protected ArrayList<NoticeVO> noticeList;
	public NoticesInfo JPushNotice;
	
	protected  NoticeVO noticeVO;
	
	private WebView contentView;
	private ImageView notice_image;
	private TextView title;
	private TextView timeView;
	private String id;
	private DisplayImageOptions options;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		

		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_anno_detail);
		super.onCreate(savedInstanceState);
		
		mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();
		if(bundle!=null){
			// AnnouncementListActivity puts the tapped notice's id under this key.
			id = (String) bundle.getSerializable("extra_data");
			String jResult = bundle.getString(JPushInterface.EXTRA_EXTRA);
		    if(jResult != null && jResult.length() > 0){
		    	JPushNotice = (NoticesInfo) Request.RequestData(jResult, new TypeToken<NoticesInfo>(){}.getType());
		    }	
		}
		
		// A push payload overrides the id from "extra_data"; both paths then load the notice the
		// same way.
		if(JPushNotice != null){
			id = JPushNotice.Rid+"";
			initData();
		}
		else{
			
			initData();
		}
		
		
	}
	
	
	
	private void initData() {
		
		new AsyncTask<Void, Void, String>(){

				@Override
				protected void onPreExecute() {
					showProgressDialog();
					super.onPreExecute();
				}				
				
				@Override
				protected String doInBackground(Void... params) {
					return HttpRequestHelper.getNoticeDetail(context,id);
				}
				
				@Override
				protected void onPostExecute(String result) {
					hideProgressDialog();
					// The detail reply is parsed with the list parser, and only the first notice
					// in it is displayed.
					Map<String, Object> map = HttpResponseParser.getNoticeList(result);
					if(map!= null && map.get("result") != null){
						noticeList = (ArrayList<NoticeVO>) map.get("result");
						if(noticeList!=null && noticeList.size()>0){
							noticeVO = noticeList.get(0);
							initView();
						}
					}else{
						if(map!= null){
							String statuString = (String) map.get("status");
							// A null status also fails this check, so it leads to the login page
							// too. Example: "-6" shows the registered-user message, "-8" the
							// token-expired message, and any other non-"0" value an empty toast;
							// all of them then open login. Status "0" without a result leaves the
							// screen unfilled.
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
	
	protected void initView() {
		if(JPushNotice!=null){
			// Push types 1, 2 and 3 choose the title. Other types, and opens without a push, keep
			// the announcement title set in initWidgetProperty.
			switch (JPushNotice.Type) {
			case 1:
				mServiceTitle.setText(R.string.title_announcement_detail);
				break;
				
			case 2:
				mServiceTitle.setText(R.string.title_message_detail);
				break;
				
			case 3:
				mServiceTitle.setText(R.string.activity_detail);
				break;
			}
		}
		
		title.setText(Html.fromHtml(noticeVO.getTitle()));
		contentView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		contentView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// The body is an HTML string loaded directly rather than fetched from a URL, decoded as
		// UTF-8.
		contentView.loadDataWithBaseURL("", noticeVO.getContent(),"text/html","UTF-8", "");

		timeView.setText(noticeVO.getCreateTime());
		// The image loader is called only when the notice has a non-empty image value.
		if(!TextUtils.isEmpty(noticeVO.getImages())){
			ImageLoader.getInstance().displayImage(noticeVO.getImages(), notice_image,options);
		}
		
	}
	@Override
	protected void initWidgetEvent() {
		
		super.initWidgetEvent();
	}
	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		 // RGB_565 stores two bytes per pixel and drops alpha, halving memory compared with
		 // ARGB_8888. Images are cached in memory and on disk and scaled to the target size.
		 options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		mServiceTitle.setText(R.string.title_announcement_detail);
		title = (TextView) findViewById(R.id.title);
		
		contentView = (WebView) findViewById(R.id.content);
		timeView = (TextView) findViewById(R.id.before_time);
		mXFunc2.setVisibility(View.GONE);
		notice_image = (ImageView) findViewById(R.id.notice_image);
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
		// Only the login result code triggers a reload; the request code is not checked.
		if(resultCode==RESULT_CODE_F){
			initData();
		}
		
	}

}
