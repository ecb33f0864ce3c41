/*
 * Sets up process-wide services when the app starts: an ImageLoader configuration and a default
 * crash handler. The handler logs each uncaught exception and, when a flag is on, appends it to a
 * log file on external storage. It then arms an alarm that reopens MainLoading and ends the
 * process with status 2. The previous default handler is saved in defaultUEH before the
 * replacement is installed.
 */
package com.brivivel.myhome;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.brivivel.myhome.util.Constants;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyApplication extends Application {

	protected static final String TAG = MyApplication.class.getSimpleName();
	private Thread.UncaughtExceptionHandler defaultUEH;

	// handler listener
	private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		public void uncaughtException(Thread thread, Throwable ex) {

			Log.e(TAG, "Caught uncaughtException", ex);
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			// The stack trace is rendered into a string so the whole trace can go into one log
			// line.
			ex.printStackTrace(printWriter);
			String stacktrace = result.toString();

			Log.e(TAG, "_____" + ex.toString() + " " + stacktrace);
			System.out.println("uncaughtException");

			// File logging happens only when Constants.LOGOUT is true; Logcat output happens
			// regardless.
			if (Constants.LOGOUT) {
				saveErrorLog(ex);
			}

			// 重新启动程序
			Intent mStartActivity = new Intent(getApplicationContext(), MainLoading.class);

			int mPendingIntentId = 192837;

			// FLAG_ONE_SHOT lets the pending intent fire once, and the fixed request code ties it
			// to this restart intent.
			PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_ONE_SHOT);
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// 15 s from now: ELAPSED_REALTIME_WAKEUP counts from device boot.
			mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15000, mPendingIntent);
			// Exiting with status 2 ends the process at once, so the restart depends on the alarm
			// set just above.
			System.exit(2);

			defaultUEH.uncaughtException(thread, ex);
		}
	};

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate() {

		super.onCreate();

		// The old default is saved before it is replaced, since setDefaultUncaughtExceptionHandler
		// keeps only one handler.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);

		initImageLoader(getApplicationContext());
	}

	public static void initImageLoader(Context context) {
		// Loader threads run at NORM_PRIORITY - 2 (that is, 3). Disk files are named by the MD5 of
		// the image URI, and the disk cache is capped at 52,428,800 bytes. LIFO order loads the
		// most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove for release app
				.build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	// Save log error method
	protected void saveErrorLog(Throwable excp) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");
		// The name has minute resolution, so errors within the same minute go into the same file,
		// which is opened in append mode.
		String fileName = "errorlog_" + sdf.format(new Date()) + ".txt";
		FileWriter outWriter = null;
		PrintWriter outPrinter = null;
		String logFilePath = "";

		try {

			// Without mounted external storage, logFilePath keeps its initial value and nothing is
			// written.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/brivivel/log/";

				File f = new File(path);

				if (!f.exists()) {
					f.mkdirs();
				}

				logFilePath = path + fileName;
			}

			if (logFilePath != "") {
				File logFile = new File(logFilePath);

				if (!logFile.exists()) {
					logFile.createNewFile();
				}

				outWriter = new FileWriter(logFile, true);
				outPrinter = new PrintWriter(outWriter);
				// Each entry starts with a dashed line holding the current local time, followed by
				// the trace.
				outPrinter.println("--------------------" + new Date().toLocaleString() + "---------------------");
				excp.printStackTrace(outPrinter);
				outPrinter.close();

				outWriter.close();
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// The finally block closes the writers again so they are released if an exception hit
			// mid-write; closing an already closed writer has no effect.
			if (outPrinter != null) {
				outPrinter.close();
			}
			if (outWriter != null) {
				try {
					outWriter.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
