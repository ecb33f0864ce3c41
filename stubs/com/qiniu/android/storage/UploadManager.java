/*
 * A stand-in for the Qiniu Android SDK's UploadManager (com.qiniu.android.storage), written from this app's
 * callers (NoteActivity, FunCreateActivity, ClipImageViewActivity): the served SDK versions resolve hosts
 * through a public DNS address of their own or reach the storage cloud only over HTTPS, so none can run here.
 * This one posts the file over plain HTTP to UPLOAD_URL, reached like every URL of the app through the
 * http.proxyHost setting (the server stand-in, server.CommunityServer, which stores it and answers its key),
 * and calls the handler back on the main thread, as the SDK does.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class UploadManager {
	/** The upload host: the raw file is the body, the upload token (and the key, if one is given) the query. */
	static final String UPLOAD_URL = "http://upload.qiniu.example/";

	/**
	 * Uploads file in the background. With a null key the store names the file; the name comes back as the
	 * response's "key". options (the SDK's UploadOptions) is passed as null by every caller and not used.
	 */
	public void put(final File file, final String key, final String token,
			final UpCompletionHandler completionHandler, Object options) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = -1;
				String error = null;
				JSONObject response = null;
				try {
					// With a null token, the encoding throws inside the thread, so the handler
					// gets status -1 and the exception text. The SDK checks a missing file or
					// token before any network call and reports it through the handler as an
					// invalid argument.
					String url = UPLOAD_URL + "?token=" + URLEncoder.encode(token, "UTF-8")
							+ (key == null ? "" : "&key=" + URLEncoder.encode(key, "UTF-8"));
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					// The SDK sends the file as a multipart form. This stub sends it as a
					// fixed-length raw body in one request.
					conn.setFixedLengthStreamingMode((int) file.length());
					OutputStream out = conn.getOutputStream();
					copy(new FileInputStream(file), out);
					out.close();
					status = conn.getResponseCode();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(status == 200 ? conn.getInputStream() : conn.getErrorStream(), body);
					conn.disconnect();
					if (status == 200) {
						response = new JSONObject(body.toString("UTF-8"));
					} else {
						error = body.toString("UTF-8");
					}
				} catch (Exception e) {
					error = e.toString();
				}
				final ResponseInfo info = new ResponseInfo(status, error);
				final JSONObject answer = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						completionHandler.complete(key, info, answer);
					}
				});
			}
		}).start();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		if (in == null) {
			return;
		}
		try {
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
