/*
 * Alias of the SDK's TIMUserStatusListener, registered through ChatManager.
 */
package com.solrivik.chat;

import com.tencent.TIMUserStatusListener;

public interface OnForceOfflineListener extends TIMUserStatusListener {
}
