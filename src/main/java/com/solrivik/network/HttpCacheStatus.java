/*
 * Flags for RequestModel.mCacheEnabled; only CACHE_STATUS_ON turns on Volley response caching.
 */
package com.solrivik.network;

public class HttpCacheStatus {

    public static final int CACHE_STATUS_OFF = 0;
    public static final int CACHE_STATUS_ON = 1;

}
