/*
 * Hosts the app's main screen. It checks a startup flag and relaunches the app if the loading path
 * was skipped; otherwise it wires the tab bar, shows any pending push payload, and swaps tab
 * fragments into one container. The static onTabSelected maps a tab index to a fragment and calls
 * show on the static main instance, so onCreate must have run first. Back presses first hide the
 * home fragment's emoji panel or comment box, then need a second press within two seconds, which
 * hands control to MainLoading to quit. Camera results add a photo path and open the note screen.
 */
package com.brivivel.myhome;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brivivel.myhome.fragment.FragComminity;
import com.brivivel.myhome.fragment.FragHelp;
import com.brivivel.myhome.fragment.FragHome;
import com.brivivel.myhome.fragment.FragRecommend;
import com.brivivel.myhome.receiver.PushReceiver;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.view.MyActionBar;
import com.brivivel.myhome.view.MyAlertDialog;
import com.brivivel.uploadImage.Bimp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = MainActivity.class.getSimpleName();

	public static final int IMAGE_CAPTURE = 1;
	public static final int IMAGE_PICK = 2;

	/** ACTIVITY CONTEXT */
	public static Context context;
	/**
	 * Both statics are set in onCreate and hold the most recently created instance; the static
	 * onTabSelected and onActivityResult reach the activity through them.
	 */
	public static MainActivity main;

	/** DISPLAY FRAGMENT */
	public static Fragment frag;
	public static Fragment currentFrag;

	/** BACK */
	private static boolean isQuit = false;

	public MyActionBar actionBar;
	public LinearLayout actionBarLinearLayout;
	private MyAlertDialog dialog;
	private SharedPreferences preferences;
	private PopupWindow mPopupWindow;

	private FragmentManager fm;

	/** 上传照片相关变量 */
	private static final int TAKE_PICTURE = 0x000000;
	private Bitmap mpic;
	public static String path = "";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		main = this;
		context = this;

		// The layout is set before super.onCreate, so anything the superclass does during creation
		// can already find views by id.
		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);

		if (!Constants.FROM_LOADING) {// 为了防止从后台唤醒，采用以下应用重新初始化方法
			// The relaunch uses the package's launcher intent. CLEAR_TASK together with NEW_TASK
			// wipes the existing task so startup runs again from the launcher activity.
			Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			finish();
			startActivity(intent);

		} else {

			/** INIT PREFERENCES */
			preferences = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

			/** INIT ACTION BAR */
			actionBar = (MyActionBar) findViewById(R.id.fragmentSelector);
			actionBarLinearLayout = (LinearLayout) findViewById(R.id.actionBarLinearLayout);

			/** READ DATA */
			fm = getFragmentManager();

			Bundle bundle = getIntent().getExtras();
			// The selector listener is handed to the action bar, and selection 0 picks the first
			// tab.
			actionBar.initUI(selector);
			actionBar.setSelection(0);

			/** DISPLAY PUSH MESSAGE NOTIFICATION */
			if (PushReceiver.JPushBundle != null) {
				// A payload stored by PushReceiver takes priority over the intent extras. It is
				// cleared after display so it is shown only once.
				ShowPushData(PushReceiver.JPushBundle, MainActivity.this);
				PushReceiver.JPushBundle = null;

			} else if (bundle != null) {
				ShowPushData(bundle, MainActivity.this);

				// The extras are replaced with an empty bundle so the same push is not shown again
				// if the intent is read later.
				getIntent().replaceExtras(new Bundle());
			}
		}
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();

	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		addWidgetEventListener(mBack);
	}

	/**
	 * 处理回退点击事件：表情面板或评论框显示时先将其隐藏，否则需在两秒内连按两次才退出app。
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onBackPressed() {
		// Looking up by the class's simple name works because onTabSelected passes that same
		// string to show() as the fragment tag.
		Fragment fragment = getFragmentManager().findFragmentByTag(FragHome.class.getSimpleName());
		if(fragment!=null && fragment instanceof FragHome){
			// This is handled only for a home fragment whose view holds a comment box. The emoji
			// panel is closed before the comment box, and each takes one back press.
			if(fragment.getView()!=null && fragment.getView().findViewById(R.id.comment_rl)!=null){
				FrameLayout emoji_fl = (FrameLayout) fragment.getView().findViewById(R.id.emojicons);
				if(emoji_fl!=null&&emoji_fl.getVisibility()==View.VISIBLE){
					emoji_fl.setVisibility(View.GONE);
					return;
				}
				RelativeLayout comment_rl = (RelativeLayout) fragment.getView().findViewById(R.id.comment_rl);
				if(comment_rl!=null&&comment_rl.getVisibility()==View.VISIBLE){
					comment_rl.setVisibility(View.GONE);
					return;
				}
			}
		}
		
		
		// On a second press within the window, MainLoading is brought up with CLEAR_TOP and QUIT=Y
		// and ends the process. For example, presses at 0 s and 1.5 s quit, while presses at 0 s
		// and 2.5 s just show the hint twice.
		if (isQuit) {
			Intent intent = new Intent();

			intent.setClass(this, MainLoading.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("QUIT", "Y");
			startActivity(intent);
			finish();
		} else {
			isQuit = true;

			CommonUtils.showToast(getBaseContext(), getString(R.string.exit_hint));

			// The reset runs on the Timer's own thread two seconds later. Because isQuit is
			// static, the window is shared by every MainActivity instance.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					isQuit = false;
				}
			};

			timer.schedule(task, 2000);

		}
	}

	/** ACTION SELECTED HANDLER */
	public static void onTabSelected(int index) {
		// This uses the static main, so it must not be called before an activity has run onCreate.
		// With no network the current fragment stays in place.
		if (!CommonUtils.isNetworkAvailable(main)) {
			CommonUtils.showToast(context, R.string.network_not_available);
			return;
		}

		Fragment frag = null;

		/** SELECT FRAGMENT */
		switch (index) {

			// Indexes 0 to 3 pick a tab; any other index leaves frag null and nothing is shown.
			case 0:

				frag = new FragHome();

				break;
			case 1:

				frag = new FragComminity();

				break;
			case 2:

				frag = new FragHelp();

				break;
			case 3:

				frag = new FragRecommend();

				break;
		}

		/** SHOW FRAGMENT INTO MAIN CONTENT */
		if (frag != null) {
			main.show(frag, frag.getClass().getSimpleName());
		}

	}

	/** ACTION BUTTON LISTENER */
	private View.OnClickListener selector = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's id is passed as the selection value.
			MainActivity.this.actionBar.setSelection(v.getId());
		}

	};

	/** DELAY TIMER */
	Timer timer = new Timer();

	/**
	 * 屏幕切换显示fragment
	 * 
	 * @param frag
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)	
	public void show(Fragment frag, String tag) {
		FragmentTransaction ft = fm.beginTransaction();

		// fragments停靠在绑定id的控件上
		currentFrag = frag;
		// Each switch replaces whatever is in body_frag and is pushed on the back stack under its
		// tag. Since onBackPressed never calls super, the back key never pops these entries.
		ft.replace(R.id.body_frag, frag, tag);
		ft.addToBackStack(tag);
		ft.commit();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data){  
        if (resultCode == Activity.RESULT_OK){  
            switch (requestCode) {  
            // TAKE_PICTURE is 0, so this branch matches a request code of 0.
            case TAKE_PICTURE:  
                // At most 9 paths are added to Bimp.drr here, and the note screen opens even when
                // the list is already full.
                if (Bimp.drr.size() < 9 && resultCode == Activity.RESULT_OK) {  
                    Bimp.drr.add(path);  
                }  
                Intent intent = new Intent();  
				intent.setClass(context, NoteActivity.class);
				context.startActivity(intent);

                break;  
            }  
        }  
        // This is logged for every result, including cancelled ones.
        Log.d(TAG, "image path: "+path);
    }  
 
	/**
	 * 将图片保存到相册目录
	 * 
	 * @param mBitmap
	 * @return 保存后的文件路径，失败时为null
	 */
	public String saveBitmap(Bitmap mBitmap) {
		/** SAVE BITMAP AS FILE */
		String name = DateFormat.format("IMG_yyyyMMdd_kkmmss", new Date()) + ".jpg";
		// The name has one-second resolution (kk is the 1–24 hour), so two saves within the same
		// second map to the same file. In that case createNewFile returns false and the stream
		// overwrites the file.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera", name);

		try {
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);

			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.close();

		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			// Any IO failure, including a missing DCIM/Camera directory, gives the caller null.
			return null;
		}

		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + name;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling drops any pending isQuit reset, and the timer cannot take new tasks
		// afterwards.
		timer.cancel();
	}

	public void onPause() {
		super.onPause();
		hidePopup();
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// This repeats the onCreate check so it also applies when the activity returns from the
		// background without being recreated.
		if (!Constants.FROM_LOADING) {
			Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			finish();
			startActivity(intent);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/** 定位监听 */
	private final LocationListener locationListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			// Only latitude and longitude are kept, as strings, in Constants for other code;
			// altitude is only logged.
			if (location != null) {
				String latitude = Double.toString(location.getLatitude());
				String longitude = Double.toString(location.getLongitude());
				String altitude = Double.toString(location.getAltitude());

				Log.i(TAG, "onLocationChanged: " + "latitude:" + latitude + " longitude:" + longitude + " altitude:" + altitude + " ");

				Constants.latitude = latitude;
				Constants.longitude = longitude;

			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};

}
