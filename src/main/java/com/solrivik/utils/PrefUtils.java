/*
 * Every call opens the same app-private file by name. Setters use apply, so later reads see the
 * new value at once while the disk write happens in the background.
 */
package com.solrivik.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the one preference file "config" that CacheUtils uses.
 */
public final class PrefUtils {

    private static final String PREF_NAME = "config";

    private PrefUtils() {

    }

    private static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setString(Context ctx, String key, String value) {
        getPreferences(ctx).edit().putString(key, value).apply();
    }

    /**
     * defValue comes back when the key is absent; a key stored with another type throws
     * ClassCastException.
     */
    public static String getString(Context ctx, String key, String defValue) {
        return getPreferences(ctx).getString(key, defValue);
    }

    public static void setInt(Context ctx, String key, int value) {
        getPreferences(ctx).edit().putInt(key, value).apply();
    }

    public static int getInt(Context ctx, String key, int defValue) {
        return getPreferences(ctx).getInt(key, defValue);
    }
}
