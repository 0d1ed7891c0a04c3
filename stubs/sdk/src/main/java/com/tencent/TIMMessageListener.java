package com.tencent;

import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's new-message listener, called on the main thread with
 * each batch of new messages; every listener gets each batch.
 */
public interface TIMMessageListener {

    /**
     * The result is ignored in this stub, while the SDK stops handing a batch on once a listener
     * returns true.
     */
    boolean onNewMessages(List<TIMMessage> list);
}
