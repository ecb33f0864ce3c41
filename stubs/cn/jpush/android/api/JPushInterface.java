/*
 * Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushInterface (the push SDK is not on
 * Maven Central, and push delivery is an outside service). Only the constants this app uses, with
 * the values the SDK's public documentation gives them.
 */
package cn.jpush.android.api;

public class JPushInterface {

	/** Action of the broadcast sent when the user opens a notification. */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	/** Extra holding the message's custom JSON payload. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
}
