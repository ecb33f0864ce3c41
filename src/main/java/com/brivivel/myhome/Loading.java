/*
 * Splash screen that restores a cached, unexpired login, loads start-up data in the background,
 * offers an upgrade, and then routes to the tour, the login screen or the main screen. A daemon
 * Timer runs showingTask every second and reads three flags shared across threads: canceled (back
 * key), upgrading (upgrade dialog open) and isLoadingCompleted (set by loadInitData). The task
 * posts one decision to timerHandler on the UI thread, then cancels itself. showLoadingUI(false)
 * must run first: it fetches data and checks the version. showLoadingUI(true) runs once the timer
 * or the Skip button releases the screen.
 */
package com.brivivel.myhome;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.view.ActionDialog;
import com.brivivel.myhome.view.TourDialogView;
import com.brivivel.myhome.vo.UserVO;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class Loading extends BaseActivity {

	private static final String TAG = Loading.class.getSimpleName();
	public static Loading loading;

	/**
	 * wait time
	 */
	private static final int MIN_SHOW_TIME = 3 * 1000;

	/**
	 * time out time
	 */
	private static final int MAX_SHOW_TIME = 20 * 1000;

	private Context context;

	private boolean canceled = false;
	/** The upgrade offer is open: the splash waits for its answer. */
	private volatile boolean upgrading = false;
	private boolean tracking = false;
	private static Handler timerHandler;
	private long startTime;
	protected volatile boolean isLoadingCompleted;
	private SharedPreferences sharedPrefs;
	private LinearLayout bg_ll;
	private boolean isFirstTimeLaunch = true;
	private Dialog dialog;
	private TextView version;
	private LinearLayout loadingBody;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		
		bg_ll = (LinearLayout) findViewById(R.id.bg_ll);
		// This bitmap is recycled in onDestroy.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.launch_loading);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
		bg_ll.setBackgroundDrawable(bd);

		context = this;
		isLoadingCompleted = false;
		loading = this;
		version = (TextView) findViewById(R.id.version);
		version.setText(Constants.APP_VERSION_NAME);
		sharedPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Device id, read from ANDROID_ID, is shared through Constants.
		Constants.DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Constants.FROM_LOADING = true;

		// 判断是否是第一次登陆
		isFirstTimeLaunch = sharedPrefs.getBoolean("isFirstTimeLaunch", true);

		String user = sharedPrefs.getString("user", null);
		String expiredate = sharedPrefs.getString("expiredate", null);
		String token = sharedPrefs.getString("token", null);

		/** 缓存中如果有，创建USERVO，自动登录 **/
		if (!TextUtils.isEmpty(user)
				&& !TextUtils.isEmpty(expiredate)
				&& !TextUtils.isEmpty(token)) {

			// expiredate is stored as the expire time in milliseconds turned into a string, so it
			// is parsed back to a long and compared with the current clock.
			long expiredateLong = Long.parseLong(expiredate);

			// A session whose expiry has passed is not restored, so Constants.USERVO stays unset
			// and startMain later sends the user to LoginActivity.
			if (expiredateLong > System.currentTimeMillis()) {
				Constants.USERVO = new UserVO();
				Constants.USERVO.setUser(user);
				Constants.USERVO.setExpireTime(expiredateLong);
				Constants.USERVO.setToken(token);
			}

		}
		
		
		Constants.isFirstTimeLaunch = isFirstTimeLaunch;

		loadingBody = (LinearLayout) findViewById(R.id.loading_layout);

		// Created on the UI thread, so these cases run there even though showingTask posts from
		// the Timer thread: -1 on back, -2 on timeout, 1 when loading is done.
		timerHandler = new Handler() {
			public void handleMessage(Message message) {
				switch (message.what) {
				case -1:
					Loading.this.finish();
					break;
				case -2:
					CommonUtils.showToast(Loading.this,
							"Time out. Please try again.");
					Loading.this.finish();
					break;
				case 1:
					Loading.this.showLoadingUI(true);
					break;
				}
				super.handleMessage(message);
			}
		};

		// The daemon Timer starts at once. startTime is its zero point for realTime.
		Timer showingTimer = new Timer(true);
		startTime = System.currentTimeMillis();
		showingTimer.schedule(showingTask, 0, 1000);

		// Starts the 2-second-delayed data load and version check.
		showLoadingUI(false);

		if (!CommonUtils.isNetworkAvailable(this)) {
			CommonUtils.showToast(this, R.string.network_not_available);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press is tracked, so a held key counts once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			tracking = true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && this.tracking) {
			// The splash does not finish here: the next timer tick sees canceled and posts -1.
			this.canceled = true;
			this.tracking = false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	/**
	 * Evaluated each second. The order matters: back always wins, an open upgrade dialog pauses
	 * everything including the timeout, and the 3 s minimum is kept even when loading finishes
	 * early. With realTime 3000 and loading done, message 1 is sent; at 21000 with no answer, -2
	 * is sent. At exactly 20000 no timeout happens yet.
	 */
	private final TimerTask showingTask = new TimerTask() {

		public void run() {
			long realTime = this.scheduledExecutionTime() - startTime;
			int doWhat = 0;
			if (canceled) {
				doWhat = -1;
			} else if (upgrading) {
				return;
			} else if (MAX_SHOW_TIME < realTime) {
				doWhat = -2;
			} else if (MIN_SHOW_TIME > realTime) {
				return;
			} else if (isLoadingCompleted) {
				doWhat = 1;
			} else {
				return;
			}

			Message message = new Message();
			message.what = doWhat;
			timerHandler.sendMessage(message);
			// One decision only: the task stops after posting, and the Skip button cancels it as
			// well.
			this.cancel();
		}
	};

	/**
	 * isFinished false sleeps 2 s, loads data and returns the version response for checkVersion.
	 * isFinished true skips the sleep and work and only routes the user onward.
	 */
	private void showLoadingUI(final boolean isFinished) {

		new AsyncTask<Void, Integer, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					TimeUnit.SECONDS.sleep(isFinished ? 0 : 2);
					publishProgress(0);

					if (!isFinished) {
						loadInitData();
						return HttpRequestHelper.checkVersion(context);
					}

				} catch (InterruptedException e) {
					// An interrupted sleep returns null, skipping the data load.
					Log.e(TAG, TAG, e);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				super.onProgressUpdate(progress);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (isFinished) {
					if (upgrading) {
						// The upgrade offer came after the timer moved on: its Skip carries on.
						return;
					}
					loadingBody.setVisibility(View.INVISIBLE);
					// On first launch the tour is shown instead of startMain, and the flag is
					// saved so later launches go straight on.
					if (isFirstTimeLaunch) {
						TourDialogView tourDialogView = new TourDialogView(context, true);
						tourDialogView.showDialog();
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putBoolean("isFirstTimeLaunch", false);
						editor.commit();
					} else {
						startMain(false);
					}
				} else
					checkVersion(result);
			}

		}.execute(null, null, null);
	}

	/**
	 * Runs on the background thread. It stores the trimmed domain from getQiNiuDomain when one is
	 * returned, refreshes and re-saves the profile of a restored session, and sets
	 * isLoadingCompleted last so the timer waits for all of it.
	 */
	protected void loadInitData() {
		String url = HttpRequestHelper.getQiNiuDomain(context);
		if (!TextUtils.isEmpty(url)) {
			Constants.URL_QINIU_STORE = url.trim();
		}

		// 如果已有未过期的登录信息，获取更新一次用户信息
		if (Constants.USERVO != null) {
			String response = HttpRequestHelper.getUserProfile(context);
			HttpResponseParser.getUserProfile(response);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("user", Constants.USERVO.getUser());
			editor.commit();

		}
		isLoadingCompleted = true;
	}
	
	/**
	 * Offers the upgrade when the server's version code is newer than this build's; a failed or
	 * empty answer is ignored at start-up.
	 */
	private void checkVersion(String response) {
		Map<String, Object> resultMap = HttpResponseParser.getVersion(response);
		if (resultMap == null || resultMap.get("result") == null) {
			return;
		}
		List<Map<String, String>> versionList = (List<Map<String, String>>) resultMap.get("result");
		// Only the first entry counts: with APP_VERSION_CODE 5 and a Version_code of "6" the offer
		// appears; "5" or an empty list carries on silently.
		if (versionList.size() > 0
				&& Constants.APP_VERSION_CODE < CommonUtils.str2Int(versionList.get(0).get("Version_code"))) {
			// Set before the dialog shows, so the timer stops deciding, including the timeout.
			upgrading = true;
			showUpgradeDialog(versionList.get(0).get("Url"), false);
		}
	}
    
	/**
	 * Continue opens the store page for this package, falling back to the given url when no app
	 * handles market links, and then sends MainLoading the QUIT extra. Skip either quits the same
	 * way when forced, or resumes the splash.
	 */
	private void showUpgradeDialog(final String url, final boolean isForce) {
		final ActionDialog dialog = new ActionDialog(this, false,
				getString(R.string.msg_update_available), isForce ? "Exit": "Skip", "Continue");
		dialog.yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					startActivity(new Intent("android.intent.action.VIEW", Uri
							.parse("market://details?id=" + getPackageName())));
				} catch (ActivityNotFoundException anfe) {
					Log.e(TAG, TAG, anfe);
					startActivity(new Intent("android.intent.action.VIEW",
							Uri.parse(url)));
				}
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(Loading.this, MainLoading.class);
				// 如果Task栈中有MainLoading，将其之上的所有Activity都结束掉
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("QUIT", "Y");
				startActivity(intent);
			}
		});
		dialog.noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (isForce)
				{
					Intent intent = new Intent();
					intent.setClass(Loading.this, MainLoading.class);
					// 如果Task栈中有MainLoading，将其之上的所有Activity都结束掉
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("QUIT", "Y");
					startActivity(intent);
				} else {
					// Skip: the splash carries on as its timer would have.
					showingTask.cancel();
					upgrading = false;
					showLoadingUI(true);
				}
			}
		});
		dialog.show();
	}



	/**
	 * Routes by whether a session exists: Constants.USERVO is set only by a cached, unexpired
	 * login or by login itself.
	 */
	public void startMain(boolean showAcctSetup) {
		if (dialog != null)
			dialog.dismiss();

		if (Constants.USERVO == null) {
			jumpToPage(LoginActivity.class, true);
		} else {
			jumpToPage(MainActivity.class, true);
		}
	}

	@Override
	protected void onDestroy() {
		if (bg_ll != null) {
			BitmapDrawable bd = (BitmapDrawable) bg_ll.getBackground();
			// The view drops the drawable before its bitmap is recycled, so it never draws a
			// recycled bitmap.
			bg_ll.setBackgroundResource(0);
			if (bd != null) {
				bd.setCallback(null);
				bd.getBitmap().recycle();
			}
		}
		super.onDestroy();
	}
}
