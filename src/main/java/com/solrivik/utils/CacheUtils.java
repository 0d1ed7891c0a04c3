/*
 * Thin static wrappers over PrefUtils that take the key first and the Context last; reads fall
 * back to null for strings and 0 for ints.
 */
package com.solrivik.utils;

import android.content.Context;

public class CacheUtils {

	public static void setStringCache(String key, String value, Context ctx){
		PrefUtils.setString(ctx, key, value);
	}
	public static void setIntCache(String key, int value, Context ctx){
		PrefUtils.setInt(ctx, key, value);
	}
	
	public static String getStringCache(String key, Context ctx){
		return  PrefUtils.getString(ctx, key, null);
	}
	public static int getIntCache(String key, Context ctx){
		return PrefUtils.getInt(ctx, key, 0);
	}
	
}
