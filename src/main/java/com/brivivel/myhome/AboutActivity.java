/*
 * Shows the about screen with the app's version name, and lets the user check the server for a
 * newer version or open the agreement page. A click on the check button runs
 * HttpRequestHelper.checkVersion off the main thread. It then parses the reply in onPostExecute
 * and either shows a toast or passes the download Url to showUpgradeDialog. Views are looked up in
 * initWidgetProperty and registered for clicks in initWidgetEvent, and both rely on the layout set
 * in onCreate.
 */
package com.brivivel.myhome;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.view.ActionDialog;

import java.util.List;
import java.util.Map;

public class AboutActivity extends BaseActivity {

	
	protected String TAG =AboutActivity.class.getSimpleName();
	private Button check_update;
	
	private TextView versionName;
	private ImageView back_2;
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.check_update:
			// The network call runs in doInBackground, while the progress dialog and the toasts
			// stay in onPreExecute and onPostExecute on the main thread.
			new AsyncTask<Void, Void, String>(){

					@Override
					protected void onPreExecute() {
						showProgressDialog();
						super.onPreExecute();
					}				
					
					@Override
					protected String doInBackground(Void... params) {	
						return HttpRequestHelper.checkVersion(context);
					}
					
					@Override
					protected void onPostExecute(String result) {
						hideProgressDialog();
						Map<String, Object> resultMap = HttpResponseParser.getVersion(result);
						// A null map or a missing "result" entry is treated as a network failure,
						// not as "no update".
						if(resultMap == null || resultMap.get("result")==null){
							CommonUtils.showToast(context, getString(R.string.network_error));
						}
						else{
							List<Map<String,String>> versionList = (List<Map<String, String>>) resultMap.get("result");
							
							if(versionList != null && versionList.size() > 0){
								// Only the first entry of the version list is compared.
								String version = versionList.get(0).get("Version_code");
								final String url = versionList.get(0).get("Url");
								int versionCode = Integer.parseInt(version);
								
								// Example: with APP_VERSION_CODE 5, a server Version_code of 5
								// gives the up-to-date toast and 6 opens the upgrade dialog. An
								// empty list also counts as up to date.
								if (Constants.APP_VERSION_CODE >=  versionCode) {
									CommonUtils.showToast(context, "已经是最新版！");
								} else {
									showUpgradeDialog(url);
								}
								
							}
							else{
								CommonUtils.showToast(context, "已经是最新版！");
							}
							
						}
						
					}
					
				}.execute(new Void[]{null,null,null});
			break;
		case R.id.b_func:
			Bundle bundle = new Bundle();
			// ShowAgreementActivity receives the display type under the key "text_dispaly_type",
			// spelled exactly as here.
			bundle.putString("text_dispaly_type", "white");
			jumpToPage(ShowAgreementActivity.class, bundle);
			break;
		case R.id.back_2:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate so that any view lookups made during the base
		// class's onCreate can find this layout's views.
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {		
		super.onResume();
	}
	

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		back_2  = (ImageView) findViewById(R.id.back_2);
		back_2.setVisibility(View.VISIBLE);
		
		// The base back view is hidden and back_2 takes its place; its click calls finish().
		mBack.setVisibility(View.GONE);
		mXFunc.setVisibility(View.VISIBLE);
		mXFunc.setText(R.string.agreement);
		
		mServiceTitle.setText(getString(R.string.about));
		check_update = (Button) findViewById(R.id.check_update);
		versionName = (TextView) findViewById(R.id.versionName);
		versionName.setText(Constants.APP_VERSION_NAME);
		
	}
	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		addWidgetEventListener(check_update);
		addWidgetEventListener(back_2);
	}
	
	
	private void showUpgradeDialog(final String url) {
		final ActionDialog dialog = new ActionDialog(this, true, getString(R.string.msg_update_available), getString(R.string.update_later), getString(R.string.app_update));
		dialog.yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The server Url is opened by whichever app handles ACTION_VIEW. If none does,
					// the error is logged and a toast is shown instead, and the dialog is
					// dismissed either way.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, TAG, e);
					CommonUtils.showToast(context, "更新链接暂时不可用，请稍候再试！");
				}
				dialog.dismiss();
			}
		});
		dialog.noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
