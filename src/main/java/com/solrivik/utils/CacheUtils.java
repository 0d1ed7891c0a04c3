package com.solrivik.utils;

import android.content.Context;

public class CacheUtils {

	public static void setStringCache(String mKey, String mValue, Context ctx){
		PrefUtils.setString(ctx, mKey, mValue);
	}
	public static void setIntCache(String mKey, int mValue, Context ctx){
		PrefUtils.setInt(ctx, mKey, mValue);
	}
	
	/**
	 * A key that was never stored reads back as null here, while getIntCache returns 0, so a
	 * stored 0 looks the same as no value.
	 */
	public static String getStringCache(String mKey, Context ctx){
		return  PrefUtils.getString(ctx, mKey, null);
	}
	public static int getIntCache(String mKey, Context ctx){
		return PrefUtils.getInt(ctx, mKey, 0);
	}
	
}
