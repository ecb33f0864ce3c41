/*
 * Wraps Gson for three conversions: JSON text to an object of a given Type, one object to another
 * Type by way of JSON, and an object to JSON text. None of them throw; bad input gives null.
 */
package com.brivivel.myhome.util;

import android.annotation.TargetApi;
import android.os.Build;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class Request {
	
	/**
     * 将字符串转为JavaObject
     */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static <T> T RequestData(String requestJson,Type type) {
        T object = null;
		try {
			// Null or empty text, or a null type, returns null; parse errors are printed and also
			// return null.
			if (requestJson != null && requestJson.length() > 0 && type != null) {
				Gson gson = new Gson();
			    object = gson.fromJson(requestJson, type);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        return object;
    }

    /**
     * 将JavaObject转为指定类型的JavaObject
     */
    public static <T> T RequestData(Object o,Type type) {
        T object = null;
        String requestJson = null;
		try {
			if (o != null && type != null) {
				// Converting to JSON and back maps one shape onto another, such as a map onto a
				// value class; by default Gson drops fields the target does not have.
				requestJson = new Gson().toJson(o);
				Gson gson = new Gson();
			    object = gson.fromJson(requestJson, type);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        return object;
    }

    /**
     * 将JavaObject转为字符串
     */
    public static String RequestData(Object o) {
        String requestJson = null;
		if (o != null) {
			// A null input returns null instead of the text "null".
			requestJson = new Gson().toJson(o);
		}
        return requestJson;
    }
    
}
