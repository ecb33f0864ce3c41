/*
 * A stand-in for the Qiniu Android SDK's ResponseInfo (com.qiniu.android.http), written from this app's
 * callers, which only log it (toString); see com.qiniu.android.storage.UploadManager.
 */
package com.qiniu.android.http;

public final class ResponseInfo {
	/**
	 * Both fields are private here, while the Qiniu SDK's ResponseInfo exposes statusCode and
	 * error as public fields and also offers isOK().
	 */
	private final int statusCode;
	private final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	@Override
	public String toString() {
		return "{ResponseInfo status:" + statusCode + ", error:" + error + "}";
	}
}
