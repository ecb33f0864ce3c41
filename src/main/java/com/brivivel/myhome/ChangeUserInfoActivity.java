/*
 * Edits one account field at a time, with the mode chosen by a type string in the launching
 * intent's extras. initWidgetProperty uses that mode to show one to three input rows and to set
 * their icons, hints and titles. onClick runs the mode's checks, then doConfirm sends the matching
 * request on a background task. A successful reply updates the shared Constants.USERVO record and
 * closes the screen, except after the login-password step of phone binding, which reopens this
 * class in new-number mode. In that mode a verification code must be requested first, and a
 * Handler then drives a 60-second countdown on the request button.
 */
package com.brivivel.myhome;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.DeviceUtil;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;

import java.util.Date;
import java.util.Map;

public class ChangeUserInfoActivity extends BaseActivity {
	
	protected String TAG = ChangeUserInfoActivity.class.getSimpleName();
	
	/**
	 * Intent-extra key, followed by the five values it may hold; each value selects one branch in
	 * validateInput, doConfirm and initWidgetProperty, and a value outside them is accepted by
	 * validateInput but matches no request in doConfirm.
	 */
	public static final String BUNDLE_EXTRA_TYPE = "BUNDLE_EXTRA_TYPE";
	public static final String BUNDLE_EXTRA_TYPE_NICKNAME = "BUNDLE_EXTRA_TYPE_NICKNAME";
	public static final String BUNDLE_EXTRA_TYPE_PHONE = "BUNDLE_EXTRA_TYPE_PHONE";
	public static final String BUNDLE_EXTRA_TYPE_BUNDLE_PHONE = "BUNDLE_EXTRA_TYPE_BUNDLE_PHONE";
	public static final String BUNDLE_EXTRA_TYPE_EMAIL = "BUNDLE_EXTRA_TYPE_EMAIL";
	public static final String BUNDLE_EXTRA_TYPE_PASSWORD = "BUNDLE_EXTRA_TYPE_PASSWORD";
	
	/**
	 * Mode string from the intent. Every comparison ignores case, but the five constants differ by
	 * more than letter case, so at most one branch of each chain matches.
	 */
	private String type;
	
	private ImageView back_2;
	
	/**
	 * Input rows shown or hidden per mode: nickname and email use one, the phone modes two, and
	 * password mode all three.
	 */
	private LinearLayout ll1,ll2,ll3;
	private ImageView user_icon1, user_icon2, user_icon3;
	private EditText user_edit1, user_edit2, user_edit3;
	private Button btn_confirm;
	private Button getValidateCode;
	private TextView user_text_1;

	
	// 获取验证码的间隔时间
	private static final int REREQUEST_AUTH_CODE_DURATION = 60;
	private static final int MSG_START_TIMEOUT = 1;
	/**
	 * Seconds left in the countdown; set to the full duration by updateTime and decremented once
	 * per handler tick.
	 */
	private int mSecond;

	// 是否获取过验证码
	protected boolean mGetValidate;
	// 生成验证码的时间
	protected static Date genValidateCodeTime;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// All three fields are read and trimmed on every click, even for the back button, so
		// leading or trailing spaces never reach validation or the server.
		String input1 = user_edit1.getText().toString().trim();
		String input2 = user_edit2.getText().toString().trim();
		String input3 = user_edit3.getText().toString().trim();
		switch (v.getId()) {
		case R.id.getValidateCode:
			if (validateMobile(input1)) {
				// The time is recorded and the send request goes out only for a number that
				// passes validateMobile.
				genValidateCodeTime = new Date();
				userSendValidateCode(input1);
			}
			break;
		case R.id.btn_confirm:
			// Each check shows its own toast on failure, so nothing more is reported here;
			// doConfirm runs only once the mode's checks pass.
			if (validateInput(input1, input2, input3)) {
				doConfirm(input1, input2, input3);
			}
			break;
		case R.id.back_2:
			finish();
			break;
		}
	}

	/**
	 * Returns true only if the current mode's checks pass. Nested checks stop at the first
	 * failure, so at most one toast appears; in password mode a 5-character old password fails
	 * checkPassword, and checkModifyPassword is never called. In PHONE mode only input2 is
	 * checked, because row 1 is a disabled label.
	 */
	private boolean validateInput(String input1, String input2, String input3) {
		boolean valid = false;

		if (BUNDLE_EXTRA_TYPE_NICKNAME.equalsIgnoreCase(type)) {
			valid = checkUserName(input1);
		} else if (BUNDLE_EXTRA_TYPE_PHONE.equalsIgnoreCase(type)) {
			valid = checkPassword(input2);
		} else if (BUNDLE_EXTRA_TYPE_BUNDLE_PHONE.equalsIgnoreCase(type)) {
			if (validateMobile(input1)) {
				valid = checkAuthCode(input2);
			}
		} else if (BUNDLE_EXTRA_TYPE_EMAIL.equalsIgnoreCase(type)) {
			valid = validateEmail(input1);
		} else if (BUNDLE_EXTRA_TYPE_PASSWORD.equalsIgnoreCase(type)) {
			if (checkPassword(input1)) {
				valid = checkModifyPassword(input2, input3);
			}
		} else {
			// With an unknown mode doInBackground matches no branch, makes no request and returns
			// an empty string.
			valid = true;
		}

		return valid;
	}

	/**
	 * Shows a progress dialog and sends the one request for the mode off the main thread, then
	 * reads the reply back on the main thread.
	 */
	private void doConfirm(final String input1, final String input2,
			final String input3) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				String response = "";
				// These ifs are independent rather than chained, but at most one matches. In PHONE
				// mode the stored phone and the typed password go to login, which makes this step
				// check the login password rather than change any field.
				if (BUNDLE_EXTRA_TYPE_NICKNAME.equalsIgnoreCase(type)) {
					response = HttpRequestHelper.changeNickName(context, input1);
				}
				if (BUNDLE_EXTRA_TYPE_PHONE.equalsIgnoreCase(type)) {
					response = HttpRequestHelper.login(context, Constants.USERVO.getPhone(), input2);
				}
				if (BUNDLE_EXTRA_TYPE_BUNDLE_PHONE.equalsIgnoreCase(type)) {
					response = HttpRequestHelper.changePhone(context, input1, input2);
				}
				if (BUNDLE_EXTRA_TYPE_EMAIL.equalsIgnoreCase(type)) {
					response = HttpRequestHelper.changeEmail(context, input1);
				}
				if (BUNDLE_EXTRA_TYPE_PASSWORD.equalsIgnoreCase(type)) {
					response = HttpRequestHelper.changePwd(context, input1, input2);
				}

				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				hideProgressDialog();
				Map<String, String> resultMap = HttpResponseParser
						.commonResponseParse(result);
				// A null parse result is treated as a network failure. For a non-zero status the
				// server's own message is shown, unless the status is one of the codes below that
				// is mapped to a local string; for -100 the text also depends on the mode.
				if (resultMap != null) {
					String statuString = resultMap.get("status");
					String statumessage = resultMap.get("message");
					if (!"0".equalsIgnoreCase(statuString)) {
						if ("-6".equalsIgnoreCase(statuString)) {
							statumessage = getString(R.string.just_for_registered_user);
						}
						if ("-8".equalsIgnoreCase(statuString)) {
							statumessage = getString(R.string.token_expired);
						}
						if ("-100".equalsIgnoreCase(statuString)) {
							statumessage = "用户名或者密码错误";
							if (BUNDLE_EXTRA_TYPE_BUNDLE_PHONE
									.equalsIgnoreCase(type)) {
								statumessage = "验证码错误，请重试";
							}
							
						}
						if ("-101".equalsIgnoreCase(statuString)) {
							statumessage = getString(R.string.old_password_error);
						}
						CommonUtils.showToast(context, statumessage);
					} else {
						//	绑定手机第一步（验证登录密码）除外
						if (! BUNDLE_EXTRA_TYPE_PHONE.equalsIgnoreCase(type)) {
							CommonUtils.showToast(context, getString(R.string.operation_success));
							if (BUNDLE_EXTRA_TYPE_NICKNAME.equalsIgnoreCase(type)) {
								Constants.USERVO.setNickname(input1);
							}
							if (BUNDLE_EXTRA_TYPE_BUNDLE_PHONE
									.equalsIgnoreCase(type)) {
								Constants.USERVO.setPhone(input1);
							}
							if (BUNDLE_EXTRA_TYPE_EMAIL.equalsIgnoreCase(type)) {
								Constants.USERVO.setEmail(input1);
							}
							if (BUNDLE_EXTRA_TYPE_PASSWORD.equalsIgnoreCase(type)) {
								Constants.USERVO.setPassword(input2);
							}
							finish();
						} else {
							// 绑定新手机号码
							Bundle bundle2 = new Bundle();
							bundle2.putString(ChangeUserInfoActivity.BUNDLE_EXTRA_TYPE, 
									ChangeUserInfoActivity.BUNDLE_EXTRA_TYPE_BUNDLE_PHONE);
							jumpToPage(ChangeUserInfoActivity.class, bundle2, true);
						}
					}
				} else {
					CommonUtils.showToast(context, getString(R.string.network_not_available));
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Only emptiness is checked. Because input is trimmed first, a name made only of spaces counts
	 * as empty.
	 */
	private boolean checkUserName(String nickName) {
		boolean valid = true;
		if (TextUtils.isEmpty(nickName)) {
			CommonUtils.showToast(this, getString(R.string.please_input_nick_name));
			valid = false;
		}
		return valid;
	}

	/**
	 * Accepts 6 to 20 characters inclusive: 5 fails, 6 and 20 pass, 21 fails.
	 */
	private boolean checkPassword(String password) {
		boolean valid = true;

		if (TextUtils.isEmpty(password)) {
			CommonUtils.showToast(this, getString(R.string.please_input_pwd));
			valid = false;
		} else if (password.length() < 6 || password.length() > 20) {
			CommonUtils.showToast(this, getString(R.string.invalid_password));
			valid = false;
		}

		return valid;
	}

	/**
	 * Checks run in order, so a mismatch is reported before a length problem. For example, "abc"
	 * typed twice passes the match test and then fails on length.
	 */
	private boolean checkModifyPassword(String password, String passwordAgain) {
		boolean valid = true;

		if (TextUtils.isEmpty(password)) {
			CommonUtils.showToast(this, getString(R.string.please_input_pwd));
			valid = false;
		} else if (TextUtils.isEmpty(passwordAgain)) {
			CommonUtils.showToast(this, getString(R.string.please_input_confirm_pwd));
			valid = false;
		} else if (!password.equals(passwordAgain)) {
			CommonUtils.showToast(this, getString(R.string.please_input_the_same_pwd));
			valid = false;
		} else if (password.length() < 6 || password.length() > 20) {
			CommonUtils.showToast(this, getString(R.string.invalid_password));
			valid = false;
		}
		return valid;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_change_userinfo);
		// The launching intent must carry extras. type is assigned before super.onCreate, and
		// initWidgetProperty branches on it to build the rows.
		type = getIntent().getExtras().getString(BUNDLE_EXTRA_TYPE);
		// mGetValidate belongs to each instance and starts false, but genValidateCodeTime is
		// static and shared by every instance.
		mGetValidate = false;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Requests an SMS code for mobile. The button is disabled while the request is in flight and
	 * re-enabled when the reply arrives, before any countdown starts.
	 */
	private void userSendValidateCode(final String mobile) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				getValidateCode.setEnabled(false);
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				return HttpRequestHelper.sendValidateCode(context, mobile);
			}

			@Override
			protected void onPostExecute(String result) {
				getValidateCode.setEnabled(true);
				Map<String, String> resultMap = HttpResponseParser
						.commonResponseParse(result);
				if (resultMap != null) {
					String statuString = resultMap.get("status");
					String statumessage = resultMap.get("message");
					if (!"0".equalsIgnoreCase(statuString)) {
						if ("-1".equalsIgnoreCase(statuString)) {
							statumessage = "手机号码非法";
						}
						if ("-2".equalsIgnoreCase(statuString)) {
							statumessage = "发送短信失败，请稍候再试";
						}
						CommonUtils.showToast(context, statumessage);
					} else {
						// Only a zero status marks a code as requested and starts the countdown; a
						// failure leaves the button enabled for another try.
						mGetValidate = true;
						updateTime();
						CommonUtils.showToast(context,
								getString(R.string.vericode_sended_to_phone)
								);
					}
				} else {
					CommonUtils.showToast(context, 
							getString(R.string.network_not_available));
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Runs three checks in order, each with its own toast, and stops at the first failure. A
	 * number must pass CommonUtils.validateMoblie and be exactly 11 characters long, so 10 digits
	 * are rejected.
	 */
	private boolean validateMobile(String mobile) {
		boolean valid = true;
		if (!CommonUtils.validateMoblie(mobile)) {
			CommonUtils.showToast(this, getString(R.string.wrong_phone));
			valid = false;
		} else if (TextUtils.isEmpty(mobile)) {
			CommonUtils.showToast(this, getString(R.string.please_edit_phone));
			valid = false;
		} else if (mobile.length() != 11) {
			CommonUtils.showToast(this, getString(R.string.wrong_phone));
			valid = false;
		}
		return valid;
	}

	/**
	 * Empty input gets a different message from a badly formed address.
	 */
	private boolean validateEmail(String email) {
		boolean valid = true;
		if (TextUtils.isEmpty(email)) {
			CommonUtils.showToast(this, getString(R.string.wrong_email_input));
			valid = false;
		} else if (!CommonUtils.validateEmailAddress(email)) {
			CommonUtils.showToast(this, getString(R.string.wrong_email_format_input));
			valid = false;
		}
		return valid;
	}
	
	/**
	 * A code is accepted only after a successful send on this screen, only when it is non-empty,
	 * and only within two minutes of the click that requested it. genValidateCodeTime is set at
	 * that click, before the server replies. Example: a click at t and a confirm at t+121 s give
	 * 121000 > 120000 ms, so the code is rejected; a gap of exactly 120000 ms still passes.
	 */
	private boolean checkAuthCode(String code) {
		boolean valid = true;

		if (!mGetValidate) {
			CommonUtils.showToast(this, getString(R.string.page_get_validateCode_error));
			valid = false;
		} else {
			if (TextUtils.isEmpty(code)) {
				CommonUtils.showToast(this, getString(R.string.verification_code_hint));
				valid = false;
			} else {
				// 验证码两分钟后过期
				if (System.currentTimeMillis()
						- genValidateCodeTime.getTime() > 2 * 60 * 1000) {
					CommonUtils.showToast(this, getString(R.string.page_get_expired_validateCode_error));
					valid = false;
				}
			}
		}
		return valid;
	}
	
	private void updateTime() {
		// The countdown starts only after the server accepts the send. The first tick comes one
		// second later, so the button that onPostExecute has just re-enabled is disabled here,
		// for that first second too.
		getValidateCode.setEnabled(false);
		// Resetting to the full duration here means each successful send restarts the count from
		// 60.
		mSecond = REREQUEST_AUTH_CODE_DURATION;
		Message msg = handler.obtainMessage(MSG_START_TIMEOUT);
		handler.sendMessageDelayed(msg, 1000);
	}
	
	/**
	 * Created with the activity on its thread, so ticks run where they can update the button. Each
	 * tick reposts itself one second later until mSecond reaches 0. Example: 60 becomes 59 on the
	 * first tick, and the 60th tick reaches 0, restores the label and enables the button.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_START_TIMEOUT:
				// The button is disabled again on the first tick, when mSecond still holds the
				// starting value.
				if (mSecond == REREQUEST_AUTH_CODE_DURATION) {
					getValidateCode.setEnabled(false);
				}
				mSecond--;
				// The remaining seconds fill the format argument of the recapture string.
				getValidateCode.setText(getString(R.string.recapture, mSecond));
				if (mSecond > 0) {
					Message message = handler.obtainMessage(MSG_START_TIMEOUT);
					handler.sendMessageDelayed(message, 1000);
				} else {
					getValidateCode.setText(R.string.get_code_txt);
					getValidateCode.setEnabled(true);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void addWidgetEventListener(View v) {
		super.addWidgetEventListener(v);
	}
	
	/**
	 * The three views registered here carry the three ids that onClick switches on.
	 */
	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		addWidgetEventListener(getValidateCode);
		addWidgetEventListener(btn_confirm);
		addWidgetEventListener(back_2);
	}
	
	/**
	 * Binds all views and hides the base class's mBack and mXFunc, leaving back_2 as the way out.
	 * It then shows and styles the rows for the mode.
	 */
	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		back_2 = (ImageView) findViewById(R.id.back_2);
		back_2.setVisibility(View.VISIBLE);
		
		mBack.setVisibility(View.GONE);
		mXFunc.setVisibility(View.GONE);
		
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		
		user_icon1 = (ImageView) findViewById(R.id.user_icon1);
		user_icon2 = (ImageView) findViewById(R.id.user_icon2);
		user_icon3 = (ImageView) findViewById(R.id.user_icon3);
		
		user_edit1 = (EditText) findViewById(R.id.user_edit1);
		user_edit2 = (EditText) findViewById(R.id.user_edit2);
		user_edit3 = (EditText) findViewById(R.id.user_edit3);
		
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		getValidateCode = (Button) findViewById(R.id.getValidateCode);
		
		user_text_1 = (TextView) findViewById(R.id.user_text_1);
		
		if (BUNDLE_EXTRA_TYPE_NICKNAME.equalsIgnoreCase(type)) { //修改昵称
			ll1.setVisibility(View.VISIBLE);
			
			user_icon1.setImageResource(R.drawable.name);
			user_edit1.setHint(R.string.please_input_nick_name_hint);
			
			mServiceTitle.setText(R.string.modify_nick_name); //修改昵称
			user_edit1.setInputType(InputType.TYPE_CLASS_TEXT);
			
			btn_confirm.setText("确定");
		
		} if (BUNDLE_EXTRA_TYPE_PHONE.equalsIgnoreCase(type)) { //绑定手机号码1：出现信息框
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			
			ll1.setBackgroundResource(R.drawable.btn_common_gray);
			ll1.setPadding(DeviceUtil.dip2px(context, 15), 0, DeviceUtil.dip2px(context, 10), 0);
			
			user_icon1.setImageResource(R.drawable.phone);
			user_edit1.setEnabled(false);
			user_edit1.setText(getString(R.string.current_user_phone));
			
			user_text_1.setText(Constants.USERVO.getPhone());
			user_text_1.setVisibility(View.VISIBLE);
			
			user_icon2.setImageResource(R.drawable.password_icon);
			user_edit2.setHint(R.string.input_login_password);
			
			user_edit2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			
			mServiceTitle.setText(R.string.bind_phone); //绑定手机
			btn_confirm.setText("提交");
		
		} if (BUNDLE_EXTRA_TYPE_BUNDLE_PHONE.equalsIgnoreCase(type)) { //绑定手机号码2：出现绑定框
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			
			user_icon1.setImageResource(R.drawable.phone);
			user_edit1.setHint(R.string.bind_new_phone);
			getValidateCode.setVisibility(View.VISIBLE);
			
			user_icon2.setImageResource(R.drawable.password_icon);
			user_edit2.setHint(R.string.verification_code);
			
			mServiceTitle.setText(R.string.bind_phone); //绑定手机
			btn_confirm.setText("确定");
			
		} if (BUNDLE_EXTRA_TYPE_EMAIL.equalsIgnoreCase(type)) {
			ll1.setVisibility(View.VISIBLE);
			
			user_icon1.setImageResource(R.drawable.email_icon);
			user_edit1.setHint(R.string.input_email_address);
			
			user_edit1.setInputType(InputType.TYPE_CLASS_TEXT);
			
			mServiceTitle.setText(R.string.verify_email_title); //验证邮箱
			btn_confirm.setText("提交");
			
		} if (BUNDLE_EXTRA_TYPE_PASSWORD.equalsIgnoreCase(type)) { //修改密码
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE);
			
			user_icon1.setImageResource(R.drawable.password_icon);
			user_edit1.setHint(R.string.old_password);
			
			user_edit1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			
			user_icon2.setImageResource(R.drawable.password_icon);
			user_edit2.setHint(R.string.new_password);
			
			user_edit2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			
			user_icon3.setImageResource(R.drawable.confirm_password_icon);
			user_edit3.setHint(R.string.page_set_new_password_textView_v_confirm_password_hint);
			
			user_edit3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			
			mServiceTitle.setText(R.string.modify_password); //修改密码
			btn_confirm.setText("提交");
		}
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
		// Pending countdown ticks are dropped, so the handler stops updating the button once the
		// activity is destroyed.
		handler.removeMessages(MSG_START_TIMEOUT);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 closes this screen; RESULT_OK (-1) and RESULT_CANCELED (0) leave it
		// open.
		if (resultCode == 1) {
			finish();
		}
	}
	
}
