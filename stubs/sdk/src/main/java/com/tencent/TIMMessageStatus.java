package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's message states.
 */
public enum TIMMessageStatus {
    Sending, SendSucc, SendFail, HasDeleted
}
