/*
 * Collects a friend referral (name, contact, preferred unit type and an optional remark), checks
 * the three required fields, and posts them with SubmitTask. A "0" result code shows a success
 * toast and closes the screen; any other code shows the server's errmsg.
 */
package com.brivivel.myhome;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 推荐给朋友
 */
public class RecommendActivity extends BaseActivity{
	public static final String TAG = RecommendActivity.class.getSimpleName();
	private EditText user_name,user_phone,love_house,remark;
	private ImageView submitBtn;
	private ProgressBar progress_bar;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.submit_btn:
			handlerSubmit();
			
			break;
		default:
			break;
		}
	}
	
	private void handlerSubmit(){
		// Fields are checked in the order name, phone, unit type. Only the first empty one is
		// reported, and the remark may be empty.
		if(TextUtils.isEmpty(user_name.getText().toString())){
			CommonUtils.showToast(context, "推荐姓名 不能为空");
		}else if(TextUtils.isEmpty(user_phone.getText().toString())){
			CommonUtils.showToast(context, "推荐联系方式 不能为空");
		}else if(TextUtils.isEmpty(love_house.getText().toString())){
			CommonUtils.showToast(context, "意向户型 不能为空");
		}else{
			new SubmitTask().execute();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recommend);
		super.onCreate(savedInstanceState);
        
		TextView titleTextView = (TextView) findViewById(R.id.t_service);
		titleTextView.setText(getResources().getString(R.string.recommend_me));
	}

	@Override
	protected void addWidgetEventListener(View v) {
		super.addWidgetEventListener(v);
	}
	
	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		addWidgetEventListener(submitBtn);
	}
	
	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		
		submitBtn = (ImageView) findViewById(R.id.submit_btn);
		user_name = (EditText) findViewById(R.id.user_name);
		user_phone = (EditText) findViewById(R.id.user_phone);
		love_house = (EditText) findViewById(R.id.love_house);
		remark = (EditText) findViewById(R.id.remark);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private class SubmitTask extends AsyncTask<Void,Void,String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// The four field texts are read when the task runs in the background, not at the
			// moment the button was tapped.
			return HttpRequestHelper.addRecommentFriend(context,
					user_name.getText().toString(),
					user_phone.getText().toString(),
					love_house.getText().toString(),
					remark.getText().toString());
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (RecommendActivity.this != null) {
				hideProgressDialog();
				if(result==null){
					CommonUtils.showToast(context, R.string.network_error);
					return;
				}
				try {
					JSONObject jo = new JSONObject(result);
					String resultcode = jo.optString("resultcode");
					// optString returns "" for a missing resultcode, so a reply without one takes
					// the error branch. Example: {"resultcode":"0"} succeeds, while
					// {"resultcode":"1","resultinfo":{"errmsg":"x"}} shows x.
					if (!"0".equals(resultcode)) {
						// If resultinfo is absent this throws, and the catch shows 提交失败.
						JSONObject resultinfo = jo.getJSONObject("resultinfo");
						String errorString = resultinfo.optString("errmsg");
						CommonUtils.showToast(context, errorString);
					}else{
						CommonUtils.showToast(context, "提交成功");
						// Disabling the button blocks a second submit during the time before
						// finish takes effect.
						submitBtn.setEnabled(false);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(context, "提交失败");
				}
			}
			super.onPostExecute(result);
		}
	}
}
