/*
 * Holds the chosen images in static lists shared across the whole process and shrinks image files
 * while decoding them; clear() resets all three values so the next selection starts empty.
 */
package com.brivivel.uploadImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片：drr 为图片路径，bmp 为对应的缩小后的图片（下标一一对应）。
 * max 为 drr 中已解码进 bmp 的个数；列表页按 max 把后加入 drr 的路径解码到 bmp，
 * 并以 FileUtils.saveBitmap 存成上传用的 JPEG，所以上传前 bmp.size() == drr.size()。
 */
public class Bimp {
	// 缩小后图片的最大边长
	private static final int MAX_SIDE = 1000;

	public static int max = 0;

	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	public static List<String> drr = new ArrayList<String>();

	/**
	 * 读取 path 的图片，按 2 的幂缩小到长宽都不超过 1000 像素。文件不存在或无法解码时抛出 IOException。
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sampleSize = 1;
		// For example, a 4000x3000 image gives 4000/1 and 4000/2, both over 1000; then 4000/4 is
		// 1000 and 3000/4 is 750, so sampleSize ends at 4. If the bounds pass could not read the
		// file, outWidth and outHeight are -1 and the loop stops at 1.
		while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		in = new BufferedInputStream(new FileInputStream(path));
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		// A null bitmap means the data could not be decoded; turning that into an IOException
		// gives callers the same failure path as a missing file.
		if (bitmap == null) {
			throw new IOException("cannot decode image: " + path);
		}
		return bitmap;
	}

	/**
	 * 清除已选图片。
	 */
	public static void clear() {
		bmp.clear();
		drr.clear();
		// max is reset together with the lists so that the next selection decodes from index 0.
		max = 0;
	}
}
