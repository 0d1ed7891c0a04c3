/*
 * Receives a request's parsed body, or an EventError code with message.
 */
package com.solrivik.network;

public interface NetResponseCallback<E> {
    
    public void onSuccess(E response);
    
    public void onError(int error, String message);
}
