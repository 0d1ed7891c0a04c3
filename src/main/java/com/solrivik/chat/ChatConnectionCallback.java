/*
 * Alias of the SDK's TIMConnListener that adds no methods.
 */
package com.solrivik.chat;

import com.tencent.TIMConnListener;

public interface ChatConnectionCallback extends TIMConnListener {
}
