package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's friend request policy.
 */
public enum TIMFriendAllowType {
    ALLOW_ANY, NEED_CONFIRM, DENY_ANY
}
