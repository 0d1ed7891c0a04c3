/*
 * Alias of the SDK's generic TIMValueCallBack that adds no methods.
 */
package com.solrivik.chat;

import com.tencent.TIMValueCallBack;

public interface ChatValueCallback<T> extends TIMValueCallBack<T> {
}
