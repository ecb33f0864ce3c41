/*
 * A stand-in for the Qiniu Android SDK's UpCompletionHandler (com.qiniu.android.storage), written from this
 * app's callers (NoteActivity, FunCreateActivity, ClipImageViewActivity); see UploadManager.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
	/** Called on the main thread; response is the upload host's JSON answer (its "key"), or null on failure. */
	void complete(String key, ResponseInfo info, JSONObject response);
}
