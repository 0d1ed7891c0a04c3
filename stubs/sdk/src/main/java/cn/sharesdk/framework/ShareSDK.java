package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry class: only initSDK, which records that it ran.
 */
public class ShareSDK {

    /** True once initSDK has run; for tests. */
    public static boolean initialized;

    /**
     * Only sets the flag; the real ShareSDK initialises itself here.
     */
    public static void initSDK(Context context) {
        initialized = true;
    }
}
