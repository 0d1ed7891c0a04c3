/*
 * Volley request yielding a JSONObject that carries a server session across requests through one
 * stored cookie. Each response first saves the session value from Set-Cookie into app preferences,
 * then decodes the body with the header charset; each send reads that preference back and prepends
 * it to the Cookie header. The given form map serves as both params and post params.
 */
package com.solrivik.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solrivik.dm.StorageManager;
import com.solrivik.insurcircle.context.BidaAgentApplication;
import com.solrivik.utils.storage.StorageProperties;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectCookieRequest extends Request<JSONObject>{

    /**
     * Called from deliverResponse on success; failures go to the ErrorListener held by the base
     * Request.
     */
    private Response.Listener<JSONObject> mListener;
    /**
     * Same map object as RequestModel.mParam, not a copy; NetworkManager clears it once the
     * response is delivered.
     */
    private Map<String, String> mParamsMap;

    public JsonObjectCookieRequest(String url, Map<String, String> params,
            Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        // The shorter constructor defaults to POST, the form NetworkManager uses.
        this(Method.POST, url, params, reponseListener, errorListener);
    }

    public JsonObjectCookieRequest(int method, String url, Map<String, String> params,
            Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = reponseListener;
        mParamsMap = params;
    }
    
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // parse and store the session cookie
        checkAndSaveSessionCookie(response.headers);
        
        Response<JSONObject> result = null;
        try {
            // Charset comes from the Content-Type header, falling back to Volley's default when
            // absent; the cookie was already saved above, so it persists even when this body fails
            // to parse.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry is built from the response headers; Volley stores it only when
            // shouldCache is set.
            result = Response.<JSONObject>success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both an unknown charset and malformed JSON become ParseError, which NetworkManager
            // reports as ERR_HTTP_PARSE_ERROR.
            result = Response.<JSONObject>error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.<JSONObject>error(new ParseError(je));
        }
        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Volley's base getHeaders returns an immutable empty map, so an empty result is replaced
        // with a mutable one before the cookie is put.
        if(headers == null 
                || headers.equals(Collections.emptyMap())){
            headers = new HashMap<String, String>();
        }
        // transfer the session cookie
        addSessionCookie(headers);
        return headers;
    }
    
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley encodes this map into the POST body; getPostParams returns the same map for the
        // older body path.
        return mParamsMap;
    }

    @Override
    protected Map<String, String> getPostParams() throws AuthFailureError {
        return mParamsMap;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
    
    // transfer the stored session cookie, prepended to any existing cookie header
    private void addSessionCookie(Map<String, String> headers) {
        // The preference file name is configurable through StorageProperties and must match the
        // one checkAndSaveSessionCookie writes to.
        WeakReference<Context> weakRefContext = new WeakReference<Context>(BidaAgentApplication.getInstance().getApplicationContext());
        StorageProperties sp = StorageProperties.getInstance(weakRefContext.get()); 
        String prefName = sp.getProperty("app.pref_name", "BAApplication");
        String sessionCookie = StorageManager.getInstance(weakRefContext.get()).getPreferValue(prefName,
                HttpConfig.SESSION_COOKIE, "");
        // Example: stored value abc with an existing Cookie of a=1 gives TOU360SSID=abc; a=1,
        // while an empty stored value leaves the headers untouched.
        if (sessionCookie.length() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(HttpConfig.SESSION_COOKIE);
            builder.append("=");
            builder.append(sessionCookie);
            if (headers.containsKey(HttpConfig.COOKIE_KEY)) {
                builder.append("; ");
                builder.append(headers.get(HttpConfig.COOKIE_KEY));
            }
            headers.put(HttpConfig.COOKIE_KEY, builder.toString());
        }
    }

    private final void checkAndSaveSessionCookie(Map<String, String> headers) {
        // Only a Set-Cookie value starting with the session cookie name is saved; other cookies
        // are ignored.
        if (headers.containsKey(HttpConfig.SET_COOKIE_KEY) && headers.get(HttpConfig.SET_COOKIE_KEY).startsWith(HttpConfig.SESSION_COOKIE)) {
            String cookie = headers.get(HttpConfig.SET_COOKIE_KEY);
            if (cookie.length() > 0) {
                String[] cookieParts = cookie.split(";");
                // "TOU360SSID=abc; Path=/" yields "abc", and "TOU360SSID=; Path=/", a cleared
                // session, yields "". A value with no '=' throws ArrayIndexOutOfBoundsException.
                cookie = cookieParts[0].split("=", 2)[1];

                WeakReference<Context> weakRefContext = new WeakReference<Context>(BidaAgentApplication.getInstance().getApplicationContext());
                StorageProperties sp = StorageProperties.getInstance(weakRefContext.get());
                String prefName = sp.getProperty("app.pref_name", "BAApplication");
                // Overwrites the previous value, even with an empty string, which then stops
                // addSessionCookie from sending the cookie.
                StorageManager.getInstance(weakRefContext.get()).putPreferValue(prefName, HttpConfig.SESSION_COOKIE, cookie);
            }
        }
    }
}
