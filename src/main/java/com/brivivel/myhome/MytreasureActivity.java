/*
 * Shows the user's two point balances and a sign-in button, all filled from three background
 * requests. onCreate starts the balance and sign-in-status requests at the same time, and each one
 * updates its own widgets when it finishes. The sign-in button starts disabled. CanSignTask
 * enables it only when the server allows a sign-in. A successful SignTask disables it again and
 * starts a fresh balance request. Every response is JSON: a resultcode of "0" means success, and
 * any other code shows resultinfo.errmsg as a toast.
 */
package com.brivivel.myhome;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MytreasureActivity extends BaseActivity {
	
	public static final String TAG =MytreasureActivity.class.getSimpleName();
	
	private Button signin_btn;
	private TextView my_jifen;
	private TextView my_haichang;
	private LinearLayout my_jifen_ll;
	private LinearLayout my_haichang_ll;
	private Button help_btn;
	/**
	 * Latest sign-in flag from the server. It starts at "0", and only "1" enables the button.
	 */
	String canSignflag="0";

 
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Bundle bundle;

		switch (v.getId()) {
		// Both balance rows open the same detail screen. The two are told apart only by the "type"
		// extra, "1" for this row and "2" for the other.
		case R.id.my_jifen_ll:
			bundle = new Bundle();
			bundle.putString("type", "1");
			jumpToPage(PointsDetailActivity.class, bundle);
			break;

		case R.id.my_haichang_ll:
			bundle = new Bundle();
			bundle.putString("type", "2");
			jumpToPage(PointsDetailActivity.class,bundle);
			break;

		case R.id.signin_btn:
			// Each tap starts a new request. After a success the button is disabled again, so
			// further taps do nothing.
			new SignTask().execute();
			break;
		case R.id.b_fun3:
			jumpToPage(ShowTreasureHelpActivity.class);
			break;

		default:
			break;
		}
	}
	

 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any findViewById call made during the base
		// setup already finds these views.
		setContentView(R.layout.activity_my_treasure);
		super.onCreate(savedInstanceState);
		// The two requests run independently, and either one may finish first.
		new TotalPointsTask().execute();
		new CanSignTask().execute();
	}

	@Override
	protected void addWidgetEventListener(View root) {
		super.addWidgetEventListener(root);
	}

	@Override
	protected void initWidgetEvent() {
		// Registers signin_btn and the two rows, which are assigned in initWidgetProperty, so that
		// method must already have run.
		super.initWidgetEvent();
		TextView titleTextView = (TextView) findViewById(R.id.t_service);
		titleTextView.setText(getResources().getString(R.string.my_treasure));
		help_btn=(Button) findViewById(R.id.b_fun3);
		help_btn.setText(getResources().getString(R.string.btn_help));
		help_btn.setVisibility(View.VISIBLE);

		addWidgetEventListener(help_btn);
		addWidgetEventListener(signin_btn);
		addWidgetEventListener(my_jifen_ll);
		addWidgetEventListener(my_haichang_ll);
		addWidgetEventListener(my_haichang_ll);

	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		signin_btn = (Button) findViewById(R.id.signin_btn);
		my_jifen = (TextView) findViewById(R.id.my_jifen);
		my_haichang = (TextView) findViewById(R.id.my_haichang);

		my_jifen_ll = (LinearLayout) findViewById(R.id.my_jifen_ll);
		my_haichang_ll = (LinearLayout) findViewById(R.id.my_haichang_ll);
		
		// The button stays disabled with the signed-in label until CanSignTask reports a flag of
		// "1". It therefore can't be tapped before the status is known.
		signin_btn.setEnabled(false);
		signin_btn.setText("已签到");

	}

 

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
	
	private class CanSignTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The returned string is the raw response body. Null is treated as a network failure.
			return HttpRequestHelper.canSignIn(context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (MytreasureActivity.this != null) {
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
					return;
				}

				try {
					JSONObject jo = new JSONObject(result);
					String resultcode = jo.optString("resultcode");

					if (!"0".equals(resultcode)) {
						JSONObject resultinfo = jo.getJSONObject("resultinfo");
						CommonUtils.showToast(context, resultinfo.optString("errmsg"));
					} else {
						JSONObject resultinfo = jo.getJSONObject("resultinfo");
						JSONObject obj = resultinfo.getJSONObject("obj");
						// A missing flag reads as an empty string, which, like "0", leaves the
						// button disabled.
						canSignflag=obj.optString("flag");
						
						if("1".equals(canSignflag)){
							signin_btn.setEnabled(true);
							signin_btn.setText("签到");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}
	}
	
	
	private class SignTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpRequestHelper.doSignIn(context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (MytreasureActivity.this != null) {
				hideProgressDialog();
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
					return;
				}

				try {
					JSONObject jo = new JSONObject(result);
					String resultcode = jo.optString("resultcode");

					if (!"0".equals(resultcode)) {
						JSONObject resultinfo = jo.getJSONObject("resultinfo");
						CommonUtils.showToast(context, resultinfo.optString("errmsg"));
					} else {
						CommonUtils.showToast(context, "签到 成功" );
						//同时刷新积分数据
						new TotalPointsTask().execute();
						// Puts the button back in its initial disabled state, so the same screen
						// can't send a second sign-in.
						signin_btn.setEnabled(false);
						signin_btn.setText("已签到");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}
	}

	
	
	
	/**
	 * 获取总积分
	 */
	private class TotalPointsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// After a successful sign-in this dialog opens right after SignTask has hidden its
			// own.
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpRequestHelper.getTotalPoints(context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (MytreasureActivity.this != null) {
				hideProgressDialog();
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
					return;
				}

				try {
					JSONObject jo = new JSONObject(result);
					String resultcode = jo.optString("resultcode");

                    // Read before the code check, so a response without resultinfo goes to the
                    // catch and is only logged, with no toast.
                    JSONObject resultinfo = jo.getJSONObject("resultinfo");
					if (!"0".equals(resultcode)) {
						String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
						CommonUtils.showToast(context, errmsg);
					} else {

						JSONArray list = resultinfo.optJSONArray("list");
						
						// Each entry overwrites both labels, so with several entries the last one
						// wins. A missing or empty list leaves the previous text in place.
						for (int i = 0; list != null && i < list.length(); i++) {
						
							JSONObject obj = (JSONObject) list.get(i);
                            String jifen = obj.optString("jifen");
                            String jifen2 = obj.optString("jifen2");

                            my_jifen.setText(jifen);
                            my_haichang.setText(jifen2);
                            
						}
					}
				} catch (JSONException e) {
					// Malformed JSON is logged only, and the user sees no message.
					Log.e(TAG, e.toString());
				}

			}
			super.onPostExecute(result);
		}
	}

 
}
