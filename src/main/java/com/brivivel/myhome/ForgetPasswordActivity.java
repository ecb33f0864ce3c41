/*
 * First step of the password reset. The user picks the phone or email tab, enters a value, and
 * requests a verification code. mCheckMode holds the chosen tab (default 1, phone). Tab clicks
 * change it, and the code request uses it to pick local validation and the server mode. On success
 * this screen opens ForgetPassword2Activity with the mode and value in its extras, and it finishes
 * when that screen returns result code 1.
 */
package com.brivivel.myhome;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;

import java.util.Map;

public class ForgetPasswordActivity extends BaseActivity {
	protected String TAG = "ForgetPasswordActivity";
	/**
	 * Extra keys that ForgetPassword2Activity.onCreate reads back; both sides must use the same
	 * strings.
	 */
	public static final String BUNDLE_EXTRA_TYPE = "BUNDLE_EXTRA_TYPE";
	public static final String BUNDLE_EXTRA_PARAM_ID = "BUNDLE_EXTRA_PARAM_ID";

	private TextView phone_check, email_check;// 短信获取，邮件获取
	private EditText v_user;// 手机号或邮箱
	private Button getValidateCode;

	private int mCheckMode;// 1 是手机号码，2是邮箱

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Trimmed before validation; only the getValidateCode case uses it.
		String value = v_user.getText().toString().trim();// 输入的值，手机号 或 邮箱

		switch (v.getId()) {
		case R.id.getValidateCode:
			// 获取验证码

			if (mCheckMode == 1) {
				if (validateMobile(value)) {
					userSendValidateCode(value);
				}
			} else {// 2
				if (validateEmail(value)) {
					userSendValidateCode(value);
				}
			}
			break;

		case R.id.phone_check:// 电话
			// Switching tabs highlights the chosen one, resets the other, and clears the input, so
			// text typed for one mode is never validated as the other.
			mCheckMode = 1;
			phone_check.setBackgroundResource(R.drawable.blue_left_half);
			phone_check.setTextColor(getResources().getColor(R.color.white));

			email_check.setBackgroundResource(0);
			email_check.setTextColor(getResources().getColor(R.color.text_normal_black));
			// Padding is zeroed on both tabs after the backgrounds change, because setting a
			// background drawable can apply that drawable's padding.
			email_check.setPadding(0, 0, 0, 0);
			phone_check.setPadding(0, 0, 0, 0);

			v_user.setHint(R.string.page_forget_password_textView_v_user_hint);
			v_user.setText("");
			break;
		case R.id.email_check:// 邮箱
			mCheckMode = 2;
			email_check.setBackgroundResource(R.drawable.blue_right_half);
			email_check.setTextColor(getResources().getColor(R.color.white));

			phone_check.setBackgroundResource(0);
			phone_check.setTextColor(getResources().getColor(R.color.text_normal_black));
			email_check.setPadding(0, 0, 0, 0);
			phone_check.setPadding(0, 0, 0, 0);

			v_user.setHint(R.string.page_forget_password_textView_v_user_email_hint);
			v_user.setText("");
			break;
		}

	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_password);
		super.onCreate(savedInstanceState);
		// 默认是电话
		mCheckMode = 1;
	};

	private void userSendValidateCode(final String value) {
		new AsyncTask<Void, Void, String>() {
			// The mode the value was validated for, kept if a tab is tapped while the request runs.
			int mode = mCheckMode;

			@Override
			protected void onPreExecute() {
				getValidateCode.setEnabled(false);
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				return HttpRequestHelper.resetPwdGetValidateCode(context, mode, value);
			}

			@Override
			protected void onPostExecute(String result) {

				// Re-enabled on every outcome, so the user can retry after an error or a network
				// failure.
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
						if (mode == 1) {
							CommonUtils.showToast(context, getString(R.string.vericode_sended_to_phone));
						} else {
							CommonUtils.showToast(context, getString(R.string.vericode_sended_to_mail));
						}

						Bundle bundle = new Bundle();
						bundle.putInt(BUNDLE_EXTRA_TYPE, mode);
						bundle.putString(BUNDLE_EXTRA_PARAM_ID, value);
						// ForgetPassword2Activity reports a completed reset with result code 1,
						// which onActivityResult uses to close this screen.
						jumpToPage(ForgetPassword2Activity.class, bundle, true, 1, false);
					}
				} else {
					CommonUtils.showToast(context, getString(R.string.network_not_available));
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * 检测手机号是否合法
	 */
	private boolean validateMobile(String strNumber) {
		boolean isValid = false;
		// Every failure shows the same toast. The checks are CommonUtils.validateMoblie, then
		// emptiness, then an exact length of 11. A 10-character value that passes validateMoblie
		// is still rejected by the length check.
		if (!CommonUtils.validateMoblie(strNumber)) {
			CommonUtils.showToast(this, getString(R.string.page_forget_password_alertMessage_mobile));
		} else if (TextUtils.isEmpty(strNumber)) {
			CommonUtils.showToast(this, getString(R.string.page_forget_password_alertMessage_mobile));
		} else if (strNumber.length() != 11) {
			CommonUtils.showToast(this, getString(R.string.page_forget_password_alertMessage_mobile));
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 检测邮箱是否合法
	 */
	private boolean validateEmail(String email) {
		boolean isValid = false;
		// Email format rules are left entirely to CommonUtils.validateEmailAddress.
		if (!CommonUtils.validateEmailAddress(email)) {
			CommonUtils.showToast(this, getString(R.string.page_forget_password_alertMessage_email));
		} else {
			isValid = true;
		}
		return isValid;
	}

	@Override
	protected void addWidgetEventListener(View widget) {
		super.addWidgetEventListener(widget);
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		addWidgetEventListener(getValidateCode);
		addWidgetEventListener(phone_check);
		addWidgetEventListener(email_check);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		phone_check = (TextView) findViewById(R.id.phone_check);
		email_check = (TextView) findViewById(R.id.email_check);
		v_user = (EditText) findViewById(R.id.v_user);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a completed reset returns 1. Any other code, such as the default result when the
		// user backs out, leaves this screen open to try again.
		if (resultCode == 1) {
			finish();
		}
	};

}
