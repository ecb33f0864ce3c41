/*
 * Converts between dp and pixels using the screen density, and produces a device identifier that
 * stays the same across calls. The identifier is saved in a private SharedPreferences file the
 * first time it is built, and later calls return the saved value.
 */
package com.brivivel.myhome.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUtil {

	// 根据手机的分辨率将dp 的单位 转成为px(像素)
	public static int dip2px(Context context, float dpValue) {
		if (context == null) {
			return 0;
		}
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values: 10dp at
		// density 2.75 gives 27.5 + 0.5 = 28.0, then 28.
		return (int) (dpValue * scale + 0.5f);
	}

	// 根据手机的分辨率将px(像素) 的单位 转成为dp
	public static int px2dip(Context context, float pxValue) {
		if (context == null) {
			return 0;
		}
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static String getUDID(Context context) {
		String PREFS_FILE = "gank_device_id.xml";
		String PREFS_DEVICE_ID = "gank_device_id";

		// Locks only the Context object that was passed, so it serializes callers that share that
		// same object.
		synchronized (context) {
			SharedPreferences sPreferences = context.getSharedPreferences(
					PREFS_FILE, Context.MODE_PRIVATE);
			String udid = sPreferences.getString(PREFS_DEVICE_ID, null);
			if (udid == null) {
				final String androidId = Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
				try {
					// No ANDROID_ID, or 9774d56d682e549c, the shared one of some devices: fall back to the device id
					if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
						// nameUUIDFromBytes is name-based, so the same ANDROID_ID always gives the
						// same UUID.
						udid = UUID.nameUUIDFromBytes(
								androidId.getBytes("utf8")).toString();
					} else {
						final String deviceId = ((TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE))
								.getDeviceId();
						// With no usable id at all, a random UUID is used; saving it below keeps
						// it stable until the preferences are cleared.
						udid = deviceId != null ? UUID.nameUUIDFromBytes(
								deviceId.getBytes("utf8")).toString() : UUID
								.randomUUID().toString();
					}
				} catch (UnsupportedEncodingException e) {
					// Java requires every platform to support UTF-8, so this is not expected to
					// happen.
					throw new RuntimeException(e);
				}
				// commit writes at once and blocks until done, so the id is stored before it is
				// returned.
				sPreferences.edit().putString(PREFS_DEVICE_ID, udid).commit();
			}
			return udid;
		}
	}

}
