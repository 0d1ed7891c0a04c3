/*
 * Alias of the SDK's TIMCallBack that adds no methods.
 */
package com.solrivik.chat;

import com.tencent.TIMCallBack;

public interface ChatCallback extends TIMCallBack {
}
