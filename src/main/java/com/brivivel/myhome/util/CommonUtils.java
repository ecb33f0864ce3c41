/*
 * Static helpers shared by the screens, holding no state beyond constants. The two request methods
 * open an HttpURLConnection with the same timeouts and leave status checks and body reading to
 * readResponse. Both return null rather than throw on any failure, and must be called off the main
 * thread. The remaining helpers cover toasts, connectivity, input checks, Universal Image Loader
 * options, relative time text, starting the camera, and writing the shared Bimp pictures to disk
 * in the background.
 */
package com.brivivel.myhome.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brivivel.myhome.R;
import com.brivivel.uploadImage.Bimp;
import com.brivivel.uploadImage.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 公用方法：网络请求、提示、校验、图片选项、时间显示和拍照。
 */
public class CommonUtils {
	private static final String TAG = CommonUtils.class.getSimpleName();

	/**
	 * Timeouts in milliseconds: 15 s to connect and 30 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	// 手机号：1 开头的 11 位数字
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;

	/**
	 * 以 POST 提交表单（body 形如 request_string=...，已编码），返回服务器应答的正文；
	 * 网络错误或应答码不是 2xx 时返回 null。最后两个参数没有调用方读取，保留原签名。
	 */
	public static String getConnResponse(Context context, String url, String body, boolean flag1, boolean flag2) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body is sent as UTF-8 bytes with a fixed length, so the connection sends a
			// Content-Length header instead of buffering or chunking; a null body is sent empty.
			byte[] data = (body == null ? "" : body).getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			// The stream is closed even when the write fails, and the outer finally still
			// disconnects.
			try {
				out.write(data);
				out.flush();
			} finally {
				out.close();
			}
			return readResponse(conn);
		} catch (Exception e) {
			// Any exception, from a malformed URL to a timeout, is logged and turned into null, so
			// callers only need to test for null.
			Log.e(TAG, "POST " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 以 GET 读取 url，返回应答正文；失败时返回 null。body 和两个标志不使用（调用方都传 null、false）。
	 */
	public static String getConnResponse2(Context context, String url, String body, boolean flag1, boolean flag2) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			// readResponse is what actually connects, through getResponseCode.
			return readResponse(conn);
		} catch (Exception e) {
			Log.e(TAG, "GET " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readResponse(HttpURLConnection conn) throws Exception {
		// getResponseCode opens the connection if it is not open yet. Any status outside 200–299
		// is logged and gives null before the body is read, so a 404 or 500 page is never returned
		// as text.
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			Log.e(TAG, "HTTP " + code + " from " + conn.getURL());
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// Reads in 4 KB chunks until end of stream and decodes once as UTF-8, so a multibyte
			// character split across chunks is not broken.
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buffer.write(b, 0, n);
			}
			return new String(buffer.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	public static void showToast(Context context, String message) {
		// A null context or message shows nothing instead of throwing.
		if (context == null || message == null) {
			return;
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 当前是否有可用的网络连接。
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// With no active network the info is null, which counts as unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 手机号校验：1 开头的 11 位数字。
	 */
	public static boolean validateMoblie(String mobile) {
		// matches() tests the whole string, so 12345678901 passes while a number with a +86 prefix
		// or with only 10 digits fails.
		return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
	}

	public static boolean validateEmailAddress(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	/**
	 * 一般图片（帖子、商品）的显示选项。
	 */
	public static DisplayImageOptions getImageLoaderOption() {
		// RGB_565 halves the memory of ARGB_8888 and drops transparency; the same drawable stands
		// in while loading, for an empty URI and on failure.
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logopic)
				.showImageForEmptyUri(R.drawable.logopic).showImageOnFail(R.drawable.logopic)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 用户头像的显示选项，缺省为默认头像。
	 */
	public static DisplayImageOptions getUserLogoImageLoaderOption() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 把服务器的时间（yyyy-MM-dd HH:mm:ss）换成列表里显示的形式：一分钟内为“刚刚”，
	 * 一小时内为“N分钟前”，当天为“今天 HH:mm”，前一天为“昨天 HH:mm”，今年为“MM-dd HH:mm”，
	 * 更早为“yyyy-MM-dd HH:mm”。空值返回 ""，无法解析时原样返回。
	 */
	public static String formatDisplayTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		// Trimmed so that surrounding spaces do not defeat the strict formats; the untrimmed text
		// is what comes back when parsing fails.
		Date date = parseTime(time.trim());
		if (date == null) {
			return time;
		}
		long now = System.currentTimeMillis();
		long diff = now - date.getTime();
		// Times up to a minute in the future also count as just now, so a slightly later server
		// clock still shows 刚刚.
		if (diff > -ONE_MINUTE && diff < ONE_MINUTE) {
			return "刚刚";
		}
		if (diff > 0 && diff < ONE_HOUR) {
			// Whole minutes rounded down: 150 s ago gives 150000 / 60000 = 2, shown as 2分钟前.
			return (diff / ONE_MINUTE) + "分钟前";
		}
		// Older times, and times more than a minute ahead, fall through to calendar comparisons in
		// the device's default time zone.
		Calendar target = Calendar.getInstance();
		target.setTime(date);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		if (sameDay(target, today)) {
			return "今天 " + hm;
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeInMillis(now);
		// Calendar.add rolls the year back too, so on January 1st yesterday is the previous year's
		// last day.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(target, yesterday)) {
			return "昨天 " + hm;
		}
		// E.g. a time three days ago in the current year shows as MM-dd HH:mm, and one from last
		// year that is not yesterday shows with its year.
		if (target.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	private static Date parseTime(String time) {
		// Longest pattern first, because parse accepts trailing text and the date-only pattern
		// would otherwise take a full timestamp and drop its time. A new non-lenient format per
		// attempt rejects values such as month 13.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			format.setLenient(false);
			try {
				return format.parse(time);
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		// Compares year and day of year, both in each calendar's default time zone.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 字符串转整数，空或不是数字时为 0。
	 */
	public static int str2Int(String str) {
		if (str == null) {
			return 0;
		}
		try {
			// Trimmed, so " 12 " gives 12. An out-of-range value such as 3000000000 also gives 0,
			// since parseInt throws for it.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 打开相机拍照，照片写到 brivivel/images 下以当前毫秒数命名的 jpg 文件（与 NoteActivity.photo 相同），
	 * 结果回到 activity 的 onActivityResult(requestCode)。返回该文件的路径。
	 */
	public static String photo(Activity activity, int requestCode) {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File fileDir = new File(Environment.getExternalStorageDirectory() + "/brivivel/images");
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// Naming by the current milliseconds keeps successive photos apart. The caller keeps the
		// returned path to find the photo in onActivityResult.
		File file = new File(fileDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
		String path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		activity.startActivityForResult(openCameraIntent, requestCode);
		return path;
	}

	/**
	 * 在后台线程把 Bimp.bmp 中的每张图保存为 FileUtils.SDPATH + 对应 Bimp.drr 路径的文件名（去掉扩展名）+ ".JPEG"，
	 * 全部写完后向 handler 发送消息 1。
	 */
	public static void loading2(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stops at the shorter list so each bitmap pairs with the path at the same index.
				// Names follow the same last-slash-to-last-dot rule as UploadGridAdapter.update,
				// so each path needs a dot after its last slash.
				for (int i = 0; i < Bimp.bmp.size() && i < Bimp.drr.size(); i++) {
					String path = Bimp.drr.get(i);
					String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
					FileUtils.saveBitmap(Bimp.bmp.get(i), name);
				}
				// Sent from the worker thread, and the handler's looper decides where it is
				// handled; message 1 is sent even when both lists are empty.
				handler.sendEmptyMessage(1);
			}
		}).start();
	}
}
