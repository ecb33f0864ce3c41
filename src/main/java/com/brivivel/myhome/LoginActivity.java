/*
 * Login screen: reads the account and password with all spaces removed, checks them locally, then
 * logs in on a background AsyncTask. On status "0" it saves user, expiredate and token from
 * Constants.USERVO, the keys Loading reads for auto-login. It relies on Constants.USERVO being set
 * by then. resultCode from the launching intent chooses the exit: -1 opens MainActivity, or on
 * back quits through MainLoading. Any other value returns extra_data to the caller with that
 * result code. initWidgetProperty and initWidgetEvent bind the views and route their clicks to
 * onClick.
 */
package com.brivivel.myhome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.myhome.receiver.PushReceiver;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;

import java.io.Serializable;
import java.util.Map;

public class LoginActivity extends BaseActivity {

	protected String TAG = LoginActivity.class.getSimpleName();

	public static LoginActivity main;

	private TextView mForgetPassword;

	private SharedPreferences mPreferences;

	private SharedPreferences.Editor mEditor;

	private EditText mEditUser;

	private EditText mEditPassword;

	private String mobile;

	private String password;

	private Button mRegister;

	private Button mVisit;

	private Button mLoginButton;

	private ImageView mQuickLoginQQ;

	private ImageView mQuickLoginRenRen;

	private ImageView mQuickLoginSina;
	
	/**
	 * -1 means no caller waits for a result.
	 */
	private int resultCode=-1;
	 
	/**
	 * Passed back unchanged to the caller on success.
	 */
	private Serializable data;

	@Override
	public void onClick(View v) {
		// Both fields are read on every click, whichever view was tapped.
		mobile = mEditUser.getText().toString().replaceAll(" ", "");
		password = mEditPassword.getText().toString().replaceAll(" ", "");
		switch (v.getId()) {
		case R.id.forget_password:
			jumpToPage(ForgetPasswordActivity.class);
			break;
		case R.id.login_button:
			if (validateAccountInfo(mobile, password)) {
				loginHandle(mobile, password);
			}
			break;
		case R.id.register:
			registeHandle();
			break;
		case R.id.visit:
			visitHandle();
			break;

		case R.id.b_func:
			jumpToPage(RegisterActivity.class);
			break;

		case R.id.b_back:
			onBackPressed();
			break;

		default:
			break;
		}

	}
	
	@Override
	public void onBackPressed() {
		// Without a waiting caller, back quits the app by sending MainLoading the QUIT extra with
		// CLEAR_TOP, instead of returning to the splash.
		if (resultCode == -1)
		{
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MainLoading.class);
			// 如果Task栈中有MainLoading，将其之上的所有Activity都结束掉
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("QUIT", "Y");
			startActivity(intent);
			this.finish();
		} else
		super.onBackPressed();
	}

	private void visitHandle() {
		jumpToPage(VisitorActivity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		main = this;
		setContentView(R.layout.activity_login);
		mPreferences = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, MODE_PRIVATE);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If extras exist but lack "resultCode", getInt yields 0, so the screen behaves as a
			// result-returning one.
			resultCode = bundle.getInt("resultCode");
			data = bundle.getSerializable("extra_data");
		} else if (PushReceiver.JPushBundle != null)
		{
			// 显示挂起的推送消息
			ShowPushData(PushReceiver.JPushBundle, this);
			// Cleared so the pending push is shown only once.
			PushReceiver.JPushBundle = null;
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * Empties the preferences file named "user" and leaves mPreferences pointing at that file.
	 */
	private void clearUserInfo() {
		mPreferences = getSharedPreferences("user", MODE_PRIVATE);
		mEditor = mPreferences.edit();
		mEditor.clear();
		mEditor.commit();
	}

	private void loginHandle(final String mobile, final String password) {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				return HttpRequestHelper.login(context, mobile, password);
			}

			@Override
			protected void onPostExecute(String result) {

				hideProgressDialog();
				Map<String, String> resultMap = HttpResponseParser
						.getLoginInfo(result);
				if (resultMap != null) {
					String statuString = resultMap.get("status");
					String statumessage = resultMap.get("message");

					// Status "0" means success. The saved expiredate is the expire time turned
					// into a string, which Loading parses back with Long.parseLong.
					if ("0".equalsIgnoreCase(statuString)) {
						CommonUtils.showToast(context,
								getString(R.string.login_success));

						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putString("user", Constants.USERVO.getUser());
						editor.putString("expiredate",
								Constants.USERVO.getExpireTime() + "");
						editor.putString("token", Constants.USERVO.getToken());

						editor.commit();
						
						// 退出页面
						if (resultCode != -1)
						{
							Intent intent = new Intent();
							intent.putExtra("extra_data", data);
							setResult(resultCode, intent);
							finish();
						} else
							jumpToPage(MainActivity.class, true);
					} else {
						// Status "-100" gets a fixed account-or-password message in place of the
						// server's text. Other failures show the server message.
						if ("-100".equalsIgnoreCase(statuString)) {
							statumessage = "账号或密码错误，请重试";
						} 
						CommonUtils.showToast(context, statumessage);
					}

				} else {
					// A null parse result is reported as no network.
					CommonUtils.showToast(context,
							getString(R.string.network_not_available));
				}
			}
		}.execute(null, null, null);
	}

	private void registeHandle() {
		jumpToPage(RegisterActivity.class, null, true, 1, false);
	}

	/**
	 * Checks run in order and only the first failure is shown. The password must be at least 6
	 * characters after spaces are removed, so "abc 12" becomes "abc12", length 5, and shows the
	 * short-password toast.
	 */
	private boolean validateAccountInfo(String mobile, String password) {

		boolean flag = false;
		if (TextUtils.isEmpty(mobile)) {
			CommonUtils.showToast(this, getString(R.string.please_edit_account));

		} else if (TextUtils.isEmpty(password)) {
			CommonUtils.showToast(this, getString(R.string.please_edit_password));

		} else if (password.length() < 6) {
			CommonUtils.showToast(this, getString(R.string.short_password));

		} else
			flag = true;
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		this.addWidgetEventListener(mLoginButton);
		this.addWidgetEventListener(mForgetPassword);
		this.addWidgetEventListener(mRegister);
		this.addWidgetEventListener(mVisit);
		this.addWidgetEventListener(mLoginButton);
		// mBack and mXFunc are inherited from BaseActivity.
		this.addWidgetEventListener(mBack);
		this.addWidgetEventListener(mXFunc);
		this.addWidgetEventListener(mQuickLoginQQ);
		this.addWidgetEventListener(mQuickLoginRenRen);
		this.addWidgetEventListener(mQuickLoginSina);

	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mForgetPassword = (TextView) findViewById(R.id.forget_password);
		mRegister = (Button) findViewById(R.id.register);
		mVisit = (Button) findViewById(R.id.visit);
		mLoginButton = (Button) findViewById(R.id.login_button);

		mEditUser = (EditText) findViewById(R.id.v_user);
		mEditPassword = (EditText) findViewById(R.id.v_password);
		// Done on the password field submits the login, the same as the login button.
		mEditPassword.setImeOptions(EditorInfo.IME_ACTION_DONE
				| EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEditPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						// Login runs only while the input method is active. The action is consumed
						// either way, since the method returns true.
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(
									v.getApplicationWindowToken(), 0);

							mobile = mEditUser.getText().toString()
									.replaceAll(" ", "");
							password = mEditPassword.getText().toString()
									.replaceAll(" ", "");
							if (validateAccountInfo(mobile, password)) {
								loginHandle(mobile, password);
							}
						}
						return true;
					}
				});
	}

}
