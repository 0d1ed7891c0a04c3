/*
 * Mutable holder for one request's URL, form fields, tag, content type and cache flag, read by
 * NetworkManager, which clears the field map after the callback runs.
 */
package com.solrivik.network;

import java.util.Map;

public class RequestModel {

    public String mUrl;

    public Map<String, String> mParam;
    
    public int mTag;

    public int mContentType;

    public int mCacheEnabled;

    public RequestModel(){
        this("", null, HttpContentType.JSON, HttpCacheStatus.CACHE_STATUS_ON, 0);
    }

    public RequestModel(String url, Map<String, String> param, int contentType) {
        // The tag is the URL's hash, so equal URLs share one cancelAllRequest tag.
        this(url, param, contentType, HttpCacheStatus.CACHE_STATUS_ON, url!=null?url.hashCode():0);
    }
    
    public RequestModel(String url, Map<String, String> param, int contentType, int cacheEnable, int tag) {
        mUrl = url;
        mTag = tag;
        mContentType = contentType;
        mCacheEnabled = cacheEnable;
        mParam = param;
    }
}
