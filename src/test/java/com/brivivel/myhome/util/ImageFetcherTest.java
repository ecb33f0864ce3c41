/*
 * Loads a picture through ImageFetcher.getBitmapImage from the store URL in Constants and checks
 * the decoded size.
 */
package com.brivivel.myhome.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.brivivel.myhome.AppTestCase;

import org.junit.Test;

/** ImageFetcher fetches a picture from the image store, decoded no larger than the size asked for. */
public class ImageFetcherTest extends AppTestCase {

	@Test
	public void remotePictureIsSampledDownToTheRequiredSize() {
		// The store's notice1.png is 96 x 64.
		Bitmap bitmap = new ImageFetcher(app()).getBitmapImage(Constants.URL_QINIU_STORE + "notice1.png", 24, 16);
		// 24 by 16 is a quarter of each side, and the bitmap must come back at exactly that size.
		assertEquals(24, bitmap.getWidth());
		assertEquals(16, bitmap.getHeight());
	}
}
