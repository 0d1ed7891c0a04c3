package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's conversation types: only one-to-one chats are kept.
 */
public enum TIMConversationType {
    C2C
}
