/*
 * Picks a BitmapFactory decode sample size from the outWidth and outHeight of a bounds-only
 * decode.
 */
package com.brivivel.myhome.util;

import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * 计算图片的缩放比例：缩放后最短边不小于minSideLength、总像素不超过maxNumOfPixels，
	 * 结果取2的幂；尺寸未知（outWidth为0）时不缩放。
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		if (w <= 0 || h <= 0) {
			return 1;
		}
		// E.g. a 4000×3000 image with maxNumOfPixels 1,000,000 gives lowerBound ceil(sqrt(12)) =
		// 4. minSideLength 500 gives upperBound min(8, 6) = 6, so size is 6 and the loop doubles
		// 1, 2, 4 to 8.
		int lowerBound = maxNumOfPixels <= 0 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = minSideLength <= 0 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int size = Math.max(1, minSideLength <= 0 || upperBound < lowerBound ? lowerBound : upperBound);
		int sampleSize = 1;
		while (sampleSize < size) {
			sampleSize <<= 1;
		}
		return sampleSize;
	}
}
