/*
 * Second step of the password reset. It takes the phone number or email and its mode (1 phone, 2
 * email) from the Intent extras, lets the user ask for the code again, checks the new password and
 * code locally, and then submits the reset. Each server call runs in an AsyncTask whose result is
 * parsed into a status/message map. Status "0" is success, a null map means a network failure, and
 * three known error codes are replaced by fixed messages. A successful resend starts a 60-second
 * countdown, driven by Handler messages that share mSecond. A successful reset returns result code
 * 1.
 */
package com.brivivel.myhome;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;

import java.util.Map;

public class ForgetPassword2Activity extends BaseActivity {
	protected String TAG = ForgetPassword2Activity.class.getSimpleName();

	/**
	 * The only message code the handler acts on; it is both posted and removed under this value.
	 */
	private static final int MSG_START_TIMEOUT = 1;
	/**
	 * Number of seconds the resend button stays locked after a code is sent.
	 */
	private static final int REREQUEST_AUTH_CODE_DURATION = 60;

	private EditText v_user, mPasswordConfirm, mPassword;
	private EditText mValidationCod;// 验证码
	private Button getValidateCode, saveBtn;

	private String mValue;// 邮箱地址或手机号码
	private int mCheckMode;// 1 是手机号码，2是邮箱地址
	/**
	 * Seconds left in the countdown. updateTime sets it and the handler counts it down; both run
	 * on the main thread.
	 */
	private int mSecond;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// All three fields are read on every click, but only the btn_ok case uses them.
		String password = mPassword.getText().toString().trim();
		String passwordAgain = mPasswordConfirm.getText().toString().trim();
		String validationCode = mValidationCod.getText().toString().trim();

		switch (v.getId()) {
		// Both branches send the same value; mCheckMode travels inside the request itself, so no
		// per-mode handling is needed here.
		case R.id.getValidateCode:
			// 获取验证码

			if (mCheckMode == 1) {
				userSendValidateCode(mValue);
			} else {// 2
				userSendValidateCode(mValue);
			}
			break;

		case R.id.btn_ok:
			// 确定
			if (validateRegisteInfo(password, passwordAgain, validationCode)) {
				resetHandle(password, validationCode);
			}
			break;
		}

	}

	/**
	 * 规则验证
	 */
	private boolean validateRegisteInfo(String password, String passwordAgain, String validationCode) {
		// The && stops at the first failed check, so the user sees only one toast. For example,
		// mismatched passwords never reach the code check.
		return checkLoginPassword(password, passwordAgain) && checkAuthCode(validationCode);
	}

	/**
	 * Checks run in order on the trimmed text: empty password, empty confirmation, mismatch, then
	 * length. The length range is 6 to 20 inclusive, so 6 and 20 characters pass while "abc12" (5)
	 * and 21 characters show invalid_password.
	 */
	private boolean checkLoginPassword(String password, String passwordAgain) {
		boolean isValidPwd = false;
		if (TextUtils.isEmpty(password)) {
			CommonUtils.showToast(ForgetPassword2Activity.this, getString(R.string.please_input_pwd));
		} else if (TextUtils.isEmpty(passwordAgain)) {
			CommonUtils.showToast(ForgetPassword2Activity.this, getString(R.string.please_input_confirm_pwd));
		} else if (!password.equals(passwordAgain)) {
			CommonUtils.showToast(ForgetPassword2Activity.this, getString(R.string.please_input_the_same_pwd));
		} else if (!(password.length() >= 6 && password.length() <= 20)) {
			CommonUtils.showToast(ForgetPassword2Activity.this, getString(R.string.invalid_password));
		} else {
			isValidPwd = true;
		}
		return isValidPwd;
	}

	private boolean checkAuthCode(final String authCode) {
		boolean isValidAuthCode = false;
		// Only emptiness is checked here; a wrong or expired code comes back from the server as
		// status -100.
		if (TextUtils.isEmpty(authCode)) {
			CommonUtils.showToast(ForgetPassword2Activity.this, getString(R.string.verification_code_hint));
		} else {
			isValidAuthCode = true;
		}

		return isValidAuthCode;
	}

	private void resetHandle(final String password, final String validateCode) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				// The reset targets mValue, the account handed over in the extras, not anything
				// typed on this screen.
				return HttpRequestHelper.resetPwd(context, mValue, validateCode, password);
			}

			@Override
			protected void onPostExecute(String result) {
				hideProgressDialog();
				// A null map is treated as no network, shown in the else branch.
				Map<String, String> resultMap = HttpResponseParser.commonResponseParse(result);
				if (resultMap != null) {

					String statuString = resultMap.get("status");
					String statumessage = resultMap.get("message");

					// The status is compared as text, and a missing status also takes the error
					// branch. The server's message is kept unless the code is -101, -102 or -100;
					// for example, "-102" shows 邮箱不存在.
					if (!"0".equalsIgnoreCase(statuString)) {
						// 错误
						if ("-101".equalsIgnoreCase(statuString)) {
							statumessage = "手机号码不存在";
						}
						if ("-102".equalsIgnoreCase(statuString)) {
							statumessage = "邮箱不存在";
						}
						if ("-100".equalsIgnoreCase(statuString)) {
							statumessage = "验证码错误或过期";
						}

						CommonUtils.showToast(context, statumessage);
					} else {
						// 成功
						CommonUtils.showToast(context, "重置成功");
						// Result code 1 makes ForgetPasswordActivity.onActivityResult finish as
						// well, so both reset screens close together.
						setResult(1);
						finish();
					}
				} else {
					CommonUtils.showToast(context, getString(R.string.network_not_available));
				}
			}
		}.execute(null, null, null);
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_password2);
		super.onCreate(savedInstanceState);
		// 取得邮箱地址或手机号码
		mCheckMode = 1;

		Bundle bundle = getIntent().getExtras();
		// ForgetPasswordActivity puts the mode and the validated value under these keys. The mode
		// read here overrides the default of 1 set just above.
		mCheckMode = bundle.getInt("BUNDLE_EXTRA_TYPE");
		mValue = bundle.getString("BUNDLE_EXTRA_PARAM_ID");
	};

	private void userSendValidateCode(final String value) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				// Disabled while the request runs, so a second tap cannot send a duplicate
				// request.
				getValidateCode.setEnabled(false);
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				return HttpRequestHelper.resetPwdGetValidateCode(context, mCheckMode, value);
			}

			@Override
			protected void onPostExecute(String result) {
				// Re-enabled on every result. On success updateTime disables it again.
				getValidateCode.setEnabled(true);
				Map<String, String> resultMap = HttpResponseParser.commonResponseParse(result);
				if (resultMap != null) {
					String statuString = resultMap.get("status");
					String statumessage = resultMap.get("message");

					if (!"0".equalsIgnoreCase(statuString)) {
						// 错误
						if ("-101".equalsIgnoreCase(statuString)) {
							statumessage = "手机号码不存在";
						}
						if ("-102".equalsIgnoreCase(statuString)) {
							statumessage = "邮箱不存在";
						}
						if ("-100".equalsIgnoreCase(statuString)) {
							statumessage = "验证码错误或过期";
						}

						CommonUtils.showToast(context, statumessage);
					} else {
						// 成功
						if (mCheckMode == 1) {
							CommonUtils.showToast(context, getString(R.string.vericode_sended_to_phone));
						} else {
							CommonUtils.showToast(context, getString(R.string.vericode_sended_to_mail));
						}
						// The countdown starts only after the server confirms that the code was
						// sent.
						updateTime();
					}
				} else {
					CommonUtils.showToast(context, getString(R.string.network_not_available));
				}
			}
		}.execute(null, null, null);
	}

	private void updateTime() {
		// Starting at 60, the first tick comes after 1 s and shows 59. The label counts down each
		// second until 0; the button stays disabled until then.
		getValidateCode.setEnabled(false);
		mSecond = REREQUEST_AUTH_CODE_DURATION;
		Message msg = handler.obtainMessage(MSG_START_TIMEOUT);
		handler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * Created on the main thread during construction, so its messages run there and can safely
	 * update the button.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_TIMEOUT:
				// Only the first tick sees the full duration. It disables the button again, as
				// updateTime did.
				if (mSecond == REREQUEST_AUTH_CODE_DURATION) {
					getValidateCode.setEnabled(false);
				}
				// Worked trace: the first tick turns 60 into 59 and shows it; the 60th tick
				// reaches 0, restores the label and re-enables the button.
				--mSecond;

				getValidateCode.setText(getString(R.string.recapture, mSecond));
				if (mSecond > 0) {
					// 每秒倒计时一次
					Message next = handler.obtainMessage(MSG_START_TIMEOUT);
					handler.sendMessageDelayed(next, 1000);
				} else {
					getValidateCode.setText(R.string.get_code_ag_txt);
					getValidateCode.setEnabled(true);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void addWidgetEventListener(View widget) {
		super.addWidgetEventListener(widget);
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		// Only these two buttons are registered, which matches the two cases onClick handles.
		addWidgetEventListener(getValidateCode);
		addWidgetEventListener(saveBtn);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		saveBtn = (Button) findViewById(R.id.btn_ok);
		mPassword = (EditText) findViewById(R.id.pwdEdit);
		mPasswordConfirm = (EditText) findViewById(R.id.confirmPwd);
		mValidationCod = (EditText) findViewById(R.id.et_code);
		getValidateCode = (Button) findViewById(R.id.getValidateCode);

		mXFunc.setVisibility(View.GONE);
		mServiceTitle.setText(R.string.reset_password);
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
	protected void onDestroy() {
		// Drops any pending tick so the handler does not touch the button after the screen is
		// destroyed.
		handler.removeMessages(MSG_START_TIMEOUT);
		super.onDestroy();
	}
}
