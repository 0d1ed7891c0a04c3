/*
 * Upload listener that is also a Volley ErrorListener, adding string success, code-based error and
 * progress callbacks beside Volley's error overload.
 */
package com.solrivik.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public interface UploadFileCallback extends Response.ErrorListener {
    
    public void onResponse(String response);
    
    public void onErrorResponse(int code, String errorMsg);

    @Override
    public void onErrorResponse(VolleyError error);
    
    public void onProgressUpdate(int progress);
}
