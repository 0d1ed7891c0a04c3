/*
 * Process-wide entry point that turns a RequestModel into a Volley request on one shared queue and
 * reports the outcome through NetResponseCallback. sendRequest dispatches by content type; the
 * JSON path wraps the callback in Volley listeners, builds a JsonObjectCookieRequest with a
 * timeout chosen by network type and no retries, and enqueues it. Both listeners clear the model's
 * field map after notifying the caller, and requests can be cancelled in bulk by the model's tag.
 */
package com.solrivik.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RedirectError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solrivik.base.net.NetworkUtils;

import org.json.JSONObject;

public class NetworkManager {
    
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private volatile static NetworkManager mNm = null;
    
    private Context mContext;
    
    private RequestQueue mQueue;
        
    private NetworkManager(Context context) {
        mContext = context;
        // Volley.newRequestQueue returns an already started queue; startQueue and stopQueue toggle
        // it afterwards.
        mQueue = Volley.newRequestQueue(context);
    }
    
    public static NetworkManager getInstance(Context context) {
        // Only the first caller's context is kept; later context arguments are ignored once the
        // instance exists.
        if (null == mNm) {
            synchronized (NetworkManager.class) {
                if (null == mNm) {
                    mNm = new NetworkManager(context);
                }
            }
        }
        return mNm;
    }
    
    public void startQueue() {
        if (null != mQueue) {
            mQueue.start();
        }
    }
    
    public void stopQueue() {
        if (null != mQueue) {
            mQueue.stop();
        }
    }
    
    public void sendRequest(RequestModel requestModel, NetResponseCallback<?> callback) {
        // Only JSON leads to a request; the other codes return without calling the callback.
        switch (requestModel.mContentType) {
        case HttpContentType.TEXT:
            break;
        case HttpContentType.JSON:
            try {
                requestJsonData(requestModel, (NetResponseCallback<JSONObject>)callback);
            } catch (Exception e) {
                
            }
            break;
        case HttpContentType.XML:
            break;
        case HttpContentType.HTML:
            break;
        case HttpContentType.IMG:
            break;
        default:
            break;
        }
    }
    
    private void requestJsonData(final RequestModel requestModel, final NetResponseCallback<JSONObject> callback) {
        // Volley delivers this on the main thread; the field map is cleared only after onSuccess,
        // so the callback can still read it.
        Response.Listener<JSONObject> responseCallback = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                callback.onSuccess(json);
                
                if (null != requestModel.mParam && !requestModel.mParam.isEmpty()) {
                    requestModel.mParam.clear();
                }
            }
            
        };
        Response.ErrorListener errorCallBack = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The first matching instanceof check wins; any VolleyError subtype not listed
                // stays ERR_UNKNOWN.
                int errorCode = EventError.ERR_UNKNOWN;
                if (volleyError instanceof AuthFailureError) {
                    errorCode = EventError.ERR_HTTP_AUTH_FAILURE;
                } else if (volleyError instanceof NetworkError) {
                    errorCode = EventError.ERR_NETWORK_ERROR;
                } else if (volleyError instanceof NoConnectionError) {
                    errorCode = EventError.ERR_HTTP_NO_CONNECTION;
                } else if (volleyError instanceof ParseError) {
                    errorCode = EventError.ERR_HTTP_PARSE_ERROR;
                } else if (volleyError instanceof RedirectError) {
                    errorCode = EventError.ERR_HTTP_REDIRECT_ERROR;
                } else if (volleyError instanceof ServerError) {
                    errorCode = EventError.ERR_HTTP_SERVER_ERROR;
                } else if (volleyError instanceof TimeoutError) {
                    errorCode = EventError.ERR_HTTP_TIME_OUT;
                }
                
                callback.onError(errorCode, volleyError.getMessage());
                // Clearing empties the same map the request holds, so a RequestModel reused later
                // needs its fields set again.
                if (null != requestModel.mParam && !requestModel.mParam.isEmpty()) {
                    requestModel.mParam.clear();
                }
            }
            
        };
        
        JsonObjectCookieRequest request = new JsonObjectCookieRequest(requestModel.mUrl, requestModel.mParam, responseCallback, errorCallBack);
        request.setTag(requestModel.mTag);
        // Caching is on only for CACHE_STATUS_ON; any other int value disables it.
        request.setShouldCache(requestModel.mCacheEnabled == HttpCacheStatus.CACHE_STATUS_ON);
        // Zero retries with backoff 1.0 gives one attempt bounded by the network-dependent
        // timeout, e.g. 7000 ms for type code 2.
        request.setRetryPolicy(new DefaultRetryPolicy(getTimeout(), 
                0, 1.0f));
        mQueue.add(request);
    }
    
    private int getTimeout() {
        // timeout in milliseconds, depending on the current network type
        int timeout = 2500;
        // Example: type code 3 gives 5000 ms; an unlisted code keeps the 2500 ms default.
        switch (NetworkUtils.getCurrentNetworkType(mContext)) {
            case 1:
            case 4:
                timeout = 3000;
                break;
            case 3:
                timeout = 5000;
                break;
            case 2:
                timeout = 7000;
                break;
            default:
                break;
        }
        return timeout;
    }

    public void cancelAllRequest(Object tag) {
        if (null != mQueue) {
            // Cancels every queued or in-flight request whose tag equals the given one, e.g. a
            // RequestModel.mTag value.
            mQueue.cancelAll(tag);
        }
    }
}
