/*
 * Codes for RequestModel.mContentType that NetworkManager.sendRequest switches on to pick a
 * request kind.
 */
package com.solrivik.network;

public interface HttpContentType {
    
    public static final int TEXT = 0;
    public static final int JSON = 1;
    public static final int XML  = 2;
    public static final int HTML  = 3;
    public static final int IMG  = 4;

}
