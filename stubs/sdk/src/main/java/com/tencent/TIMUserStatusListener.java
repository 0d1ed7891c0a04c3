package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's user status listener. The stand-in never forces a user
 * offline, so nothing is called on it.
 */
public interface TIMUserStatusListener {
}
