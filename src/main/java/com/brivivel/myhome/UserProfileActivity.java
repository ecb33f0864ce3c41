/*
 * Shows the signed-in user's profile screen. On each resume it shows or hides the logout button
 * depending on whether Constants.USERVO is set, fetches the profile and the unread message count
 * on a background task, updates the unread badge, then fills the labels and avatar from
 * Constants.USERVO. Rows that edit account data send the user to the login page when nobody is
 * signed in; otherwise they open ChangeUserInfoActivity with a type extra. Tapping the avatar
 * offers camera or gallery, and onActivityResult passes the chosen file path to
 * ClipImageViewActivity. Logout clears the stored session and address keys and returns to
 * MainActivity.
 */
package com.brivivel.myhome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.view.PhotoDialog;
import com.brivivel.uploadImage.Bimp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class UserProfileActivity extends BaseActivity {

	protected String TAG = UserProfileActivity.class.getSimpleName();
	private TextView tv_name, tv_nick_name, tv_mail, tv_phone_num, tv_up_nick_name;
	private ImageView back_2, iv_user_head;
	private LinearLayout ll_nick_name, ll_password, ll_mail, ll_phone, ll_about, ll_msg;
	private Button logout_button;
	private TextView unread_cnt;

	/**
	 * Request codes shared by the launch sites in showPhotoPicker and the switch in
	 * onActivityResult, so the two values must stay distinct.
	 */
	public static final int IMAGE_PICK = 10;
	protected static final int TAKE_PICTURE = 9;
	/**
	 * File path of the image to crop; set from CommonUtils.photo when the camera is launched, or
	 * from the gallery result, and forwarded to ClipImageViewActivity.
	 */
	private String path;

	/**
	 * Built in onCreate: the default avatar shows while loading, for an empty URI and on failure;
	 * images are cached in memory and on disk and decoded as RGB_565.
	 */
	private DisplayImageOptions options;

	/**
	 * The nickname, avatar, message, phone, mail and password rows all check Constants.USERVO
	 * first and open LoginActivity through MainActivity.main when it is null. The about row,
	 * logout button and back icon work without a signed-in user.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_nick_name:
			if (Constants.USERVO == null) {
				Bundle bundle = new Bundle();
				MainActivity.main.jumpToPage(LoginActivity.class, bundle);
			} else {
				Bundle bundle = new Bundle();
				// Each ChangeUserInfoActivity row sends its own BUNDLE_EXTRA_TYPE value: nickname
				// here, then phone, email and password below.
				bundle.putString("BUNDLE_EXTRA_TYPE", "BUNDLE_EXTRA_TYPE_NICKNAME");
				jumpToPage(ChangeUserInfoActivity.class, bundle);
			}
			break;

		case R.id.iv_user_head:
			if (Constants.USERVO == null) {
				// Only the avatar case shows a toast before redirecting to login.
				CommonUtils.showToast(this, getString(R.string.just_for_registered_user));
				Bundle bundle = new Bundle();
				MainActivity.main.jumpToPage(LoginActivity.class, bundle);
			} else {
				Bimp.clear();
				showPhotoPicker();
			}
			break;
		case R.id.ll_msg:
			if (Constants.USERVO == null) {
				Bundle bundle = new Bundle();
				MainActivity.main.jumpToPage(LoginActivity.class, bundle);
			} else {
				jumpToPage(UserMsgListActivity.class);
			}
			break;

		case R.id.ll_phone:
			if (Constants.USERVO == null) {
				Bundle bundle = new Bundle();
				MainActivity.main.jumpToPage(LoginActivity.class, bundle);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("BUNDLE_EXTRA_TYPE", "BUNDLE_EXTRA_TYPE_PHONE");
				jumpToPage(ChangeUserInfoActivity.class, bundle);
			}
			break;

		case R.id.ll_mail:
			if (Constants.USERVO == null) {
				Bundle bundle = new Bundle();
				MainActivity.main.jumpToPage(LoginActivity.class, bundle);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("BUNDLE_EXTRA_TYPE", "BUNDLE_EXTRA_TYPE_EMAIL");
				jumpToPage(ChangeUserInfoActivity.class, bundle);
			}
			break;

		case R.id.ll_password:
			if (Constants.USERVO == null) {
				Bundle bundle = new Bundle();
				MainActivity.main.jumpToPage(LoginActivity.class, bundle);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("BUNDLE_EXTRA_TYPE", "BUNDLE_EXTRA_TYPE_PASSWORD");
				jumpToPage(ChangeUserInfoActivity.class, bundle);
			}
			break;

		case R.id.ll_about:
			jumpToPage(AboutActivity.class);
			break;

		case R.id.logout_button:
			handleLogout();
			break;
		case R.id.back_2:
			finish();
			break;
		default:
			break;
		}
	}

	public void showPhotoPicker() {
		final PhotoDialog dialog = new com.brivivel.myhome.view.PhotoDialog(context);
		dialog.photo_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The path returned here is kept in the field because the TAKE_PICTURE branch of
				// onActivityResult reads it from there, not from the result intent.
				path = CommonUtils.photo(UserProfileActivity.this, TAKE_PICTURE);
				dialog.dismiss();
			}
		});
		dialog.imagepick_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);// 打开文件管理器
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, UserProfileActivity.this.getResources().getString(R.string.image_selete)), IMAGE_PICK);
			}
		});
		dialog.show();
	}

	/**
	 * Created once in onCreate; handleLogout needs it to be set.
	 */
	private SharedPreferences sharedPrefs;

	/**
	 * Removes the nine session and address keys, clears the in-memory user and restarts
	 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which drops activities stacked above an existing
	 * MainActivity; finish() also closes this screen.
	 */
	private void handleLogout() {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.remove("user");
		editor.remove("expiredate");
		editor.remove("token");
		editor.remove("buildingLabel");
		editor.remove("unitLabel");
		editor.remove("houseLabel");
		editor.remove("building");
		editor.remove("unit");
		editor.remove("house");

		// commit() writes synchronously, so the keys are already gone when MainActivity starts.
		editor.commit();
		Constants.USERVO = null;
		CommonUtils.showToast(context, getString(R.string.logoff_success));
		Intent intent = new Intent();
		intent.setClass(UserProfileActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout and sharedPrefs are set before super.onCreate runs; the image options are
		// built after it.
		setContentView(R.layout.activity_user_info);
		if (sharedPrefs == null) {
			sharedPrefs = getBaseContext().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		}
		super.onCreate(savedInstanceState);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Does nothing when no user is signed in, so the labels keep whatever they held before.
	 * Otherwise both requests run one after the other on a worker thread, and the results are
	 * applied on the main thread.
	 */
	public void initData() {

		if (Constants.USERVO != null) {

			new AsyncTask<Void, Void, String[]>() {
				@Override
				protected void onPreExecute() {
					showProgressDialog();
					super.onPreExecute();
				}

				@Override
				protected String[] doInBackground(Void... params) {
					// Slot 0 holds the profile response and slot 1 the unread count; onPostExecute
					// reads them by these indices.
					String[] response = new String[2];
					response[0] = HttpRequestHelper.getUserProfile(UserProfileActivity.context);
					response[1] = HttpRequestHelper.getUnreadMsgCount(UserProfileActivity.context);
					return response;
				}

				@Override
				protected void onPostExecute(String[] result) {
					hideProgressDialog();
					// The return value is not used; initView at the end reads Constants.USERVO.
					HttpResponseParser.getUserProfile(result[0]);

					Map<String, String> map = HttpResponseParser.getUnreadMsgCount(result[1]);
					// The badge changes only when the parsed map has a non-empty "result";
					// otherwise it keeps its earlier visibility and text.
					if (map != null && map.get("result") != null) {
						String unreadCount = map.get("result");
						if (!TextUtils.isEmpty(unreadCount)) {
							int unreadCnt = Integer.parseInt(unreadCount);
							// Text size shrinks as the count grows: 7 shows "7" at 14sp, 42 shows
							// "42" at 12sp, and 150 shows "99+" at 10sp. Zero or a negative count
							// hides the badge.
							if (unreadCnt > 0) {
								unread_cnt.setVisibility(View.VISIBLE);
								if (unreadCnt < 10) {
									unread_cnt.setTextSize(14.0f);
									unread_cnt.setText(unreadCnt + "");
								} else if (unreadCnt < 100) {
									unread_cnt.setTextSize(12.0f);
									unread_cnt.setText(unreadCnt + "");
								} else {
									unread_cnt.setTextSize(10.0f);
									unread_cnt.setText("99+");
								}
							} else {
								unread_cnt.setVisibility(View.GONE);
							}
						}
					}
					// Runs once both responses are handled, whether or not the badge changed.
					initView();

				}
			}.execute(null, null, null);
		}
	}

	/**
	 * The nickname is written to both the header label and the nickname row. The avatar URL goes
	 * through ImageLoader with the options from onCreate.
	 */
	private void initView() {
		if (Constants.USERVO != null) {

			tv_name.setText(Constants.USERVO.getName());
			tv_up_nick_name.setText(Constants.USERVO.getNickname());
			tv_nick_name.setText(Constants.USERVO.getNickname());
			tv_mail.setText(Constants.USERVO.getEmail());
			tv_phone_num.setText(Constants.USERVO.getPhone());

			ImageLoader.getInstance().displayImage(Constants.USERVO.getLogo(), iv_user_head, options);
		}
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		addWidgetEventListener(iv_user_head);
		addWidgetEventListener(back_2);
		addWidgetEventListener(ll_nick_name);
		addWidgetEventListener(ll_password);
		addWidgetEventListener(ll_mail);
		addWidgetEventListener(ll_about);
		addWidgetEventListener(ll_phone);
		addWidgetEventListener(ll_msg);
		addWidgetEventListener(logout_button);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		back_2 = (ImageView) findViewById(R.id.back_2);
		back_2.setVisibility(View.VISIBLE);
		mBack.setVisibility(View.GONE);
		mXFunc.setVisibility(View.GONE);
		mServiceTitle.setText(R.string.title_user_info);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_up_nick_name = (TextView) findViewById(R.id.tv_up_nick_name);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_mail = (TextView) findViewById(R.id.tv_mail);
		tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
		ll_nick_name = (LinearLayout) findViewById(R.id.ll_nick_name);
		ll_msg = (LinearLayout) findViewById(R.id.ll_msg);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_mail = (LinearLayout) findViewById(R.id.ll_mail);
		ll_password = (LinearLayout) findViewById(R.id.ll_password);
		ll_about = (LinearLayout) findViewById(R.id.ll_about);
		iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
		logout_button = (Button) findViewById(R.id.logout_button);
		unread_cnt = (TextView) findViewById(R.id.unread_cnt);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (Constants.USERVO == null) {
			logout_button.setVisibility(View.GONE);
		} else {
			logout_button.setVisibility(View.VISIBLE);
		}
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child result of 1 is passed up and this screen closes. RESULT_OK is -1, so the branch
		// below never runs in the same call.
		if (resultCode == 1) {
			setResult(1);
			finish();
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				Bundle bundle = new Bundle();
				bundle.putString("path", path);
				jumpToPage(ClipImageViewActivity.class, bundle);
				break;
			case IMAGE_PICK:
				// A null URI does nothing. Otherwise the MediaStore DATA column gives the file
				// path.
				Uri uri = data.getData();
				if (uri != null) {
					Cursor cursor = null;
					try {
						String[] proj = { MediaStore.Images.Media.DATA };
						cursor = context.getContentResolver().query(uri, proj, null, null, null);
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(column_index);
						Bundle bundle2 = new Bundle();
						bundle2.putString("path", path);
						jumpToPage(ClipImageViewActivity.class, bundle2);
					} catch (Exception e) {
						path = uri.getPath();
						Bundle bundle2 = new Bundle();
						bundle2.putString("path", path);
						jumpToPage(ClipImageViewActivity.class, bundle2);
					} finally {
						if (cursor != null) {
							cursor.close();
						}

					}
				}
				break;
			default:
				break;
			}
		}
	}
}
