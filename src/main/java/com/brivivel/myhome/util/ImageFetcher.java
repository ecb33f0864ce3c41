/*
 * Loads a bitmap for a URL from one of three places. It checks an in-memory map of soft references
 * first, then a file in the app cache directory named after the URL, and finally downloads the
 * image from the network. A download is read once for its size, rewound, and decoded with a sample
 * size. The result is stored in the map, which clearCache empties.
 */
package com.brivivel.myhome.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * ImageFetcher
 *
 */
public class ImageFetcher {

    private Context context;
    /**
     * Soft references let the garbage collector free bitmaps when memory is low; the map keeps the
     * entry, so get() may later return null.
     */
    private Map<String, SoftReference<Bitmap>> cache;

    public ImageFetcher(Context context) {
        this.context = context;
        cache = new HashMap<String, SoftReference<Bitmap>>();
    }

    /**
     * 功能：根据url获得Bitmap
     */
    public Bitmap getBitmapImage(String url) {
        // Uses a default size of 367 by 207.
        return getBitmapImage(url, 367, 207);
    }

    /**
     * 功能：根据url获得Bitmap
     */
    public Bitmap getBitmapImage(String url, int requiredWidth, int requiredHeight) {
        if (context == null) {
            return null;
        }
        if (url == null) {
            return null;
        }
        Bitmap bmp = null;
        // Removes '/', ' ', ':' and '-', so different URLs can share a file name; "a/b" and "ab"
        // both become "ab".
        String imageName = url.replaceAll("/", "").replaceAll(" ", "").replaceAll(":", "").replaceAll("-", "");
        File file = new File(context.getCacheDir(), imageName);
        SoftReference<Bitmap> reference = cache.get(url);
        if(reference != null){
        	bmp = reference.get();
        	// A recycled bitmap cannot be drawn, so it falls through and is reloaded.
        	if(bmp != null && !bmp.isRecycled()){
        		return bmp;
        	}
        }
        if (file.exists()) {
            Bitmap decoded = BitmapFactory.decodeFile(file.getPath());
            if (decoded != null) {
            	reference = new SoftReference<Bitmap>(decoded);
            	cache.put(url, reference);
                bmp = reference.get();
				return bmp;
            } else {
                // A file that will not decode is deleted so it is not tried again.
                file.delete();
            }
        }
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            URL bmpurl = new URL(url);
            conn = (HttpURLConnection) bmpurl.openConnection();
            if (conn != null) {
				conn.setReadTimeout(3 * 1000);
				in = new BufferedInputStream(conn.getInputStream());
				// A read limit of Integer.MAX_VALUE lets reset() return to the start after the
				// size pass, because BufferedInputStream then keeps the whole stream in memory.
				in.mark(Integer.MAX_VALUE);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in,null,options);
				in.reset();
				options.inJustDecodeBounds = false;
				// Passes the smaller side and the area; with the defaults that is 207 and 367 ×
				// 207 = 75969.
				options.inSampleSize=BitmapUtil.computeSampleSize(options, requiredWidth>requiredHeight? requiredHeight:requiredWidth, requiredWidth*requiredHeight);
				bmp = BitmapFactory.decodeStream(in,null,options);
			}
        	// bmp may be null if decoding failed; the null reference is cached, but the next call
        	// sees get() return null and downloads again.
        	reference = new SoftReference<Bitmap>(bmp);
        	cache.put(url, reference);
            bmp = reference.get();
        } catch (Exception e) {
            // Any failure is logged, and the method returns null unless the decode had finished.
            Log.e("Image Fetcher", Log.getStackTraceString(e));
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }
    
    public void clearCache(){
    	// Empties only the memory map; files in the cache directory stay.
    	cache.clear();
    }
}
