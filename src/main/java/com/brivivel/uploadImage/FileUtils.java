/*
 * Writes images into one cache directory under external storage and empties it later. saveBitmap
 * reports failures only through the log, so callers cannot tell whether a file was written.
 */
package com.brivivel.uploadImage;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 待上传图片的缓存目录 SDPATH：每张已选图片存为 SDPATH + 名称 + ".JPEG"，上传完成后由 deleteDir 清空。
 */
public class FileUtils {
	private static final String TAG = FileUtils.class.getSimpleName();

	/**
	 * Built once, at class load, from the external storage root.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/brivivel/formats/";

	/**
	 * 把图片存为 SDPATH + picName + ".JPEG"，目录不存在时先建立。
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = new File(SDPATH, picName + ".JPEG");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// Uses quality 90 of 100; compress writes into the open stream, which the finally
			// block closes even when writing fails.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap " + f + " failed: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// 忽略
				}
			}
		}
	}

	/**
	 * 删除 SDPATH 下的所有文件和目录本身。
	 */
	public static void deleteDir() {
		File dir = new File(SDPATH);
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Only plain files are removed; if a subdirectory remains, the final delete of
				// SDPATH fails and the directory stays.
				if (file.isFile()) {
					file.delete();
				}
			}
		}
		dir.delete();
	}
}
