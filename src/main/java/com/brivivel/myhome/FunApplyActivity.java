/*
 * Enrollment form for one activity. onCreate reads the FunVO passed under "vo" and shows its
 * creator icon, time range, place and title. The submit button sends the user's name, phone and
 * party size: handlerSubmit checks the fields and SubmitTask posts them. A resultcode of "0" sets
 * RESULT_OK and closes the page, while other codes show the server's errmsg.
 */
package com.brivivel.myhome;

import android.app.Activity;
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
import com.brivivel.myhome.vo.FunVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FunApplyActivity extends BaseActivity{
	public static final String TAG = FunApplyActivity.class.getSimpleName();
	private FunVO funVO;
	private TextView start_end_time;
	private TextView place_txt;
	private TextView activity_title;
	private ImageView creator_image;
	private EditText user_name;
	private EditText user_phone;
	private EditText attend_num;
	private ImageView submitBtn;
	
	private ProgressBar progress_bar;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.submit_btn:			
			handlerSubmit();
			break;
		default:
			break;
		}
	}

	private void handlerSubmit() {
		// Fields are checked in order: name, phone, then number of people. Only the first empty
		// one is reported, and nothing is sent. Only emptiness is tested, so any text, spaces
		// included, passes.
		if(TextUtils.isEmpty(user_name.getText().toString()) ){
			CommonUtils.showToast(context, "姓名 不能为空");
		}else if(TextUtils.isEmpty(user_phone.getText().toString())){
			CommonUtils.showToast(context, "号码 不能为空");
		}else if(TextUtils.isEmpty(attend_num.getText().toString())){
			CommonUtils.showToast(context, "参加人数  不能为空");
		}else{
			new SubmitTask().execute();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fun_apply);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getSerializable("vo") != null) {
				funVO = (FunVO) bundle.getSerializable("vo");
			}
		}
		// initView reads funVO, so the launching intent has to carry a FunVO under "vo".
		initView();	
		TextView titleTextView = (TextView) findViewById(R.id.t_service);
		titleTextView.setText(getResources().getString(R.string.apply_info));
	}

	private void initView() {
		ImageLoader.getInstance().displayImage(funVO.getUserIcon(), creator_image);
		// Shown as "start - end", e.g. "09:00 - 11:00" for those two values.
		start_end_time.setText(funVO.getStartTime() + " - " + funVO.getEndTime());
		place_txt.setText(funVO.getPlace());
		activity_title.setText(funVO.getTitle());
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
		
		start_end_time = (TextView)findViewById(R.id.start_end_time);
		place_txt = (TextView)findViewById(R.id.place_txt);
		activity_title = (TextView)findViewById(R.id.activity_title);
		creator_image = (ImageView)findViewById(R.id.creator_image);
		submitBtn = (ImageView)findViewById(R.id.submit_btn);
		user_name = (EditText)findViewById(R.id.user_name);
		user_phone= (EditText)findViewById(R.id.user_phone);
		attend_num= (EditText)findViewById(R.id.attend_num);
		progress_bar= (ProgressBar)findViewById(R.id.progress_bar);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class SubmitTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This page uses its own inline progress bar, which is hidden again at the start of
			// onPostExecute.
			progress_bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> enrollMap = new HashMap<String, String>();
			// The keys are the request's field names; the party size is sent as the typed text,
			// not parsed into a number.
			enrollMap.put("Activity_id", funVO.getId());
			enrollMap.put("User_name", user_name.getText().toString());
			enrollMap.put("Phone", user_phone.getText().toString());
			enrollMap.put("person",attend_num.getText().toString());			
			return HttpRequestHelper.enrollActivity(context, enrollMap);
		}

		@Override
		protected void onPostExecute(String result) {
			if (FunApplyActivity.this != null) {
				progress_bar.setVisibility(View.GONE);
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
					return;
				}else{
					try {
						JSONObject jo = new JSONObject(result);
						// optString gives "" when resultcode is missing, which takes the failure
						// branch.
						String resultcode = jo.optString("resultcode");
						if(!"0".equals(resultcode)){
							// getJSONObject throws when "resultinfo" is absent; the catch below
							// then says the submission failed.
							JSONObject resultinfo = jo.getJSONObject("resultinfo");								
							CommonUtils.showToast(context, resultinfo.optString("errmsg"));
						} else {
							CommonUtils.showToast(context, "提交成功");
							// Disabled so a second tap cannot post the same enrollment again
							// before the page closes.
							submitBtn.setEnabled(false);
							//设置返回结果（-1）
							FunApplyActivity.this.setResult(Activity.RESULT_OK);
							FunApplyActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtils.showToast(context, "提交失败");
					}
				}
			}
			super.onPostExecute(result);
		}
	}
}
