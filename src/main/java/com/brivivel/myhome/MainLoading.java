/*
 * Runs at startup to record screen size, density, version, device model and a shared font into
 * Constants. It then either opens the Loading screen or, when started with QUIT=Y, ends the
 * process; MainActivity's double back press uses that quit path.
 */
package com.brivivel.myhome;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brivivel.myhome.util.Constants;

public class MainLoading extends BaseActivity {

	private static final String TAG = MainLoading.class.getSimpleName();
	private boolean isQuit;
	public static boolean isActive = false;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		/** QUIT FLAG */
		String quit = getIntent().getStringExtra("QUIT");
		// Any value other than exactly "Y", or no extra at all, means a normal start.
		isQuit = (quit != null && quit.equals("Y"));

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constants.DEVICE_WIDTH = dm.widthPixels;
		Constants.DEVICE_HEIGHT = dm.heightPixels;

		// The diagonal in inches comes from pixels over dots per inch. For example, 1080×1920 px
		// at 480 dpi gives sqrt(2.25² + 4²) ≈ 4.59, which is only logged.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double size = Math.sqrt(x + y);
		Log.d(TAG, "Screen inches : " + size);

		/** 获取当前屏幕的密度 */
		int densityDpi = dm.densityDpi;
		float density = dm.density;
		// Pixels divided by density give dp, truncated; for example, 1080 px at density 3.0 is 360
		// dp.
		int px_wi_dp = (int) (Constants.DEVICE_WIDTH / density);
		int px_hi_dp = (int) (Constants.DEVICE_HEIGHT / density);

		Constants.DEVICE_WIDTH_INDP = px_wi_dp;
		Constants.DEVICE_HEIGHT_INDP = px_hi_dp;

		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		Log.d(TAG, "Screen densityDpi : " + densityDpi + "; density: " + density + "; fontscale: " + fontScale + "; width-px:" + Constants.DEVICE_WIDTH + "; height-px: " + Constants.DEVICE_HEIGHT + "; width-dp:" + px_wi_dp + "; height-dp: " + px_hi_dp);

		int px_example_width = 640;
		int px_example_height = 1137;

		int px_example_fonst = 100;

		// This scales a 100 px value from a 640×1137 reference to this screen, for the log only. A
		// screen 360 dp wide gives 56.25, and one 640 dp tall gives about 56.29.
		float dp_u_100 = px_wi_dp * 1.0f * 100 / px_example_width;
		float sp_u_100 = px_hi_dp * 1.0f * px_example_fonst / px_example_height; // 100px 字体根据dp和sp换算近似结果

		Log.d(TAG, "640*1137: " + px_example_fonst + "px equals " + dp_u_100 + "dp; font " + px_example_fonst + "px:" + sp_u_100 + "sp/dp(font or height)");

		/** ORIENTATION PORTRAIT */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		/** VERSION AND CODE */
		try {
			Constants.APP_VERSION_CODE = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
			Constants.APP_VERSION_NAME = "V " + getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package can't be found, the code falls back to 0 and an empty name.
			Constants.APP_VERSION_CODE = 0;
			Constants.APP_VERSION_NAME = "";
		}

		/** DEVICE INFORMATION */
		Constants.DEVICE_MODEL = Build.MODEL;
		Constants.ANDROID_VERSION = Build.VERSION.SDK_INT;

		/** FONT */
		Constants.FONT_FZLT = Typeface.createFromAsset(context.getAssets(), "font/fzltxhjw.ttf");
		init();
	}

	private void init() {
		/** QUIT OR START LOADING */
		if (isQuit) {
			// System.exit(0) ends the whole process after finishing this activity, not just this
			// screen.
			finish();
			System.exit(0);
		} else {
			// On a normal start this code does not finish MainLoading; it only starts Loading on
			// top of it.
			Intent intent = new Intent();
			intent.setClass(this, com.brivivel.myhome.Loading.class);
			startActivity(intent);
		}
	}
}
