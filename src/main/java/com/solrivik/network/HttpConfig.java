/*
 * Shared HTTP constants: the session cookie name and the header names used to send and receive it.
 */
package com.solrivik.network;

public class HttpConfig {
    
    public static final String URL_ALL_CITIES = "http://app.example/allCity.htm";

    public static final String SESSION_COOKIE = "TOU360SSID";
    
    public static final String SET_COOKIE_KEY = "Set-Cookie"; 

    public static final String COOKIE_KEY = "Cookie"; 
}
