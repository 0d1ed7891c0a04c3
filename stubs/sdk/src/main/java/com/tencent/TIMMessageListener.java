package com.tencent;

import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's new-message listener. Returning true stops the later
 * listeners from getting the same messages.
 */
public interface TIMMessageListener {

    boolean onNewMessages(List<TIMMessage> list);
}
