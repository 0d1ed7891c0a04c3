package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's plain callback.
 */
public interface TIMCallBack {

    void onError(int code, String desc);

    void onSuccess();
}
