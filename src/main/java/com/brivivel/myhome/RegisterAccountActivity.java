/*
 * Registration screen that collects a name, nickname, password and its confirmation, mobile number
 * and SMS code, then sends them to the server with the role and house passed in the launching
 * intent. The get-code button asks the server to text a code in the background. When that
 * succeeds, the button runs a 60-second countdown driven by delayed Handler messages. The register
 * button runs every field check in turn and only then posts the registration. mGetValidate and the
 * static genValidateCodeTime link the two flows, because checkAuthCode needs both to accept a
 * code.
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

import java.util.Date;
import java.util.Map;

public class RegisterAccountActivity extends BaseActivity {
	protected String TAG = RegisterAccountActivity.class.getSimpleName();
	
	private static final int MSG_START_TIMEOUT             = 0x1;
	/**
	 * Seconds before another code can be requested; the handler counts this down by one per
	 * message.
	 */
	private static final int REREQUEST_AUTH_CODE_DURATION = 60; 
	
	/**
	 * These are copied from the intent extras in onCreate and stay null when there are no extras;
	 * mHouse and mRole go out with the registration request.
	 */
	private String mBuilding;
	private String mUnit;
	private String mHouse;
	private String mBuildingLabel;
	private String mUnitLabel;
	private String mHouseLabel;
	private String mRole;
	
	
	private EditText mNickName;
	private EditText mName;
	private EditText mMobile;
	private EditText mPassword;
	private EditText mPasswordConfirm;
	private EditText mValidationCod;
	private Button registe;
	private Button getValidateCode;
	/**
	 * Seconds left in the running countdown.
	 */
	private int mSecond;
	/**
	 * This becomes true only once the server has accepted a code request, and checkAuthCode
	 * refuses registration until then.
	 */
	protected boolean mGetValidate;
	/**
	 * Static, so the value is shared by every instance of this activity; it is set once the mobile
	 * check passes and before the code request is sent.
	 */
	protected static Date genValidateCodeTime;
	


	/**
	 * Each MSG_START_TIMEOUT lowers mSecond and reposts itself one second later until it reaches
	 * zero; starting from 60, the label shows 59 down to 1 and then resets.
	 */
	Handler handler = new Handler(){
        public void handleMessage(Message msg) 
      {
          switch (msg.what) {
              case MSG_START_TIMEOUT:
              {
                  // Only the first tick sees the full duration, so the button is disabled again
                  // there, once updateTime has disabled it.
                  if( mSecond ==REREQUEST_AUTH_CODE_DURATION){
                      getValidateCode.setEnabled(false);
                  }
                  // Decremented before it is shown, so the first label reads 59, not 60.
                  mSecond--;
                  getValidateCode.setText(getString(R.string.recapture, mSecond));
                  if (mSecond > 0) {
                      Message message = handler.obtainMessage(MSG_START_TIMEOUT);
                      handler.sendMessageDelayed(message, 1000);
                  }else {
                      getValidateCode.setText(R.string.get_code_txt);
                      getValidateCode.setEnabled(true);
                  }

                  break;
              } 
              default:
                  break;
          }
          super.handleMessage(msg);
      }
  };
	
	@Override
	public void onClick(View v) {
		// Every field is read and trimmed on each click, so leading or trailing spaces never count
		// toward the emptiness or length checks.
		final String name = mName.getText().toString().trim();
		final String nickName = mNickName.getText().toString().trim();
		String password = mPassword.getText().toString().trim();
		String passwordAgain = mPasswordConfirm.getText().toString().trim();
		final String mobile = mMobile.getText().toString().trim();
		final String code = mValidationCod.getText().toString().trim();
		switch(v.getId()) {
		case R.id.b_back:
			showDiscardDialog();
			break;
		case R.id.register:
			if(validateRegisteInfo(name, nickName, password, passwordAgain, mobile, code)) {
				registeHandle(name, nickName, password, mobile, code);
			}
			break;
		case R.id.btn_get_code:
			if(checkMobileNumber(mobile)) {
				// The timestamp is taken at the click, so the 120-second expiry counts from here
				// even if the server replies slowly or the request fails.
				genValidateCodeTime = new Date();
				new AsyncTask<Void, Void, String>() {
					@Override
					protected void onPreExecute() {
						// Disabled while the request is in flight so a second tap cannot send
						// another; on success updateTime disables it again for the countdown.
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
						// A null map is treated as a network failure.
						Map<String, String> resultMap = HttpResponseParser.commonResponseParse(result);
						if(resultMap != null) {
							String statuString = resultMap.get("status");
							String statumessage = resultMap.get("message");
							// Statuses -1 and -2 get fixed local messages; any other non-zero
							// status shows the server's own message.
							if(!"0".equalsIgnoreCase(statuString)) {
								if("-1".equalsIgnoreCase(statuString)) {
									statumessage = "手机号码非法";
								}
								if("-2".equalsIgnoreCase(statuString)) {
									statumessage = "发送短信失败，请稍候再试";
								}
								CommonUtils.showToast(context, statumessage);
							}else {
								mGetValidate = true;
								updateTime();
								CommonUtils.showToast(context, getString(R.string.vericode_sended_to_phone));
							}
						}else {
							CommonUtils.showToast(context, getString(R.string.network_not_available));
						}
					}
					
				}.execute(null, null, null);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Starts the countdown; the first tick arrives one second later.
	 */
	private void updateTime() {
		getValidateCode.setEnabled(false);
		mSecond = REREQUEST_AUTH_CODE_DURATION;
		Message message = handler.obtainMessage(MSG_START_TIMEOUT);
		handler.sendMessageDelayed(message, 1000);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_registration_account);
		super.onCreate(savedInstanceState);
		mGetValidate = false;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			mBuilding = bundle.getString("building");
			mUnit = bundle.getString("unit");
			mHouse = bundle.getString("house");
			mBuildingLabel = bundle.getString("buildingLabel");
			mUnitLabel = bundle.getString("unitLabel");
			mHouseLabel = bundle.getString("houseLabel");
			mRole = bundle.getString("relation");
		}
	}
	
	/**
	 * Checks stop at the first failure and show one toast; the length rule is 6 to 20 characters
	 * inclusive after trimming, so "abc12" (5) is rejected.
	 */
	private boolean checkLoginPassword(String password, String passwordAgain) {
		boolean result = false;
		if (TextUtils.isEmpty(password)) {
			CommonUtils.showToast(this, getString(R.string.please_input_pwd));
		} else if (TextUtils.isEmpty(passwordAgain)) {
			CommonUtils.showToast(this, getString(R.string.please_input_confirm_pwd));
		} else if(!password.equals(passwordAgain)) {
			CommonUtils.showToast(this, getString(R.string.please_input_the_same_pwd));
		} else if (password.length() < 6 || password.length() > 20) {
			CommonUtils.showToast(this, getString(R.string.invalid_password));
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Used for both the real name and the nickname, so an empty real name shows the nickname
	 * prompt.
	 */
	private boolean checkUserName(String nickName) {
		boolean result = true;
		if (TextUtils.isEmpty(nickName)) {
			CommonUtils.showToast(this, getString(R.string.please_input_nick_name));
			result = false;
		}
		return result;
	}
	
	private boolean checkMobileNumber(String number) {
		boolean result = false;
		if (TextUtils.isEmpty(number)) {
			CommonUtils.showToast(this, getString(R.string.please_edit_phone));
		} else if (!CommonUtils.validateMoblie(number)) {
			CommonUtils.showToast(this, getString(R.string.format_wrong));
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * A progress dialog covers the request, and an empty string is sent in the slot between mobile
	 * and password.
	 */
	private void registeHandle(final String username,final String nickname,
			final String password,final String mobile, final String code) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				return HttpRequestHelper.register(context,
						username, mRole, mHouse, nickname, mobile, "", password, code);
			}

			@Override
			protected void onPostExecute(String result) {
				hideProgressDialog();
				Map<String, String> resultMap = HttpResponseParser
						.commonResponseParse(result);
				if (resultMap != null) {
					String statuString = resultMap
							.get("status");
					String statumessage = resultMap.get("message");
					// Statuses -100 and -101 get fixed local messages; other failures show the
					// server's message and keep the screen open.
					if (!"0".equalsIgnoreCase(statuString)) {
						if("-100".equalsIgnoreCase(statuString)) {
							statumessage = "验证码错误";
						}
						if("-101".equalsIgnoreCase(statuString)) {
							statumessage = "此手机号已注册过";
						}
						CommonUtils.showToast(context, statumessage);
					} else {
						CommonUtils.showToast(context, "注册成功");
						// Result code 1 is returned to the caller only on status 0.
						setResult(1);
						finish();
					}
				} else {
					CommonUtils.showToast(context,
							getString(R.string.network_not_available));
				}

			}

		}.execute(null, null, null);
	}

	private boolean validateRegisteInfo(String username, String nickName,
			String password, String passwordAgain, String mobile, String code
			) {
		// The && chain short-circuits, so only the first failing check shows its toast.
		return (checkUserName(username) 
				&& checkUserName(nickName)
				&& checkLoginPassword(password,passwordAgain)
				&& checkMobileNumber(mobile) && checkAuthCode(code));
	}

	/**
	 * A code is accepted only if one was successfully requested, the field is non-empty, and no
	 * more than 120 seconds have passed since genValidateCodeTime; for example, a submit 121
	 * seconds after the click is rejected as expired.
	 */
	private boolean checkAuthCode(String code) {
		boolean result = false;
		if(!mGetValidate) {
			CommonUtils.showToast(this, getString(R.string.page_get_validateCode_error));
		} else if (TextUtils.isEmpty(code)) {
			CommonUtils.showToast(this, getString(R.string.verification_code_hint));
		} else if((System.currentTimeMillis() - genValidateCodeTime.getTime()) > 120* 1000) {
			CommonUtils.showToast(this, getString(R.string.page_get_expired_validateCode_error));
		} else {
			result = true;
		}
		return result;
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		addWidgetEventListener(registe);
		addWidgetEventListener(getValidateCode);
		addWidgetEventListener(mBack);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		// These lookups must run before onClick or the handler touch the views.
		registe = (Button) findViewById(R.id.register);
		mPassword = (EditText) findViewById(R.id.pwdEdit);
		mPasswordConfirm = (EditText) findViewById(R.id.confirmPwd);
		mMobile = (EditText) findViewById(R.id.et_mobile);
		mValidationCod = (EditText) findViewById(R.id.et_code);
		getValidateCode = (Button) findViewById(R.id.btn_get_code);
		mName = (EditText) findViewById(R.id.name);
		mNickName = (EditText) findViewById(R.id.nickName);
		mXFunc.setVisibility(View.GONE);
		mServiceTitle.setText(R.string.reg_title_txt);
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
		// Dropping any pending tick stops the handler from updating the button after the activity
		// is gone.
		handler.removeMessages(MSG_START_TIMEOUT);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// The back key goes through the same discard dialog as the b_back button.
		showDiscardDialog();
	}
}
