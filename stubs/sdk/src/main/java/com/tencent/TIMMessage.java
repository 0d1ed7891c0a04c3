package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's message: its elements, state, sender and receiver.
 */
public class TIMMessage {

    final List<TIMElem> elems = new ArrayList<>();
    volatile TIMMessageStatus status = TIMMessageStatus.Sending;
    String sender;
    String receiver;
    /** Seconds. */
    long time = System.currentTimeMillis() / 1000;
    /** Its id on the server; null until stored. */
    String msgId;
    /** Order in the ImStore. */
    long seq;

    /** Returns 0: the element is always added. */
    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    /** Null past the last element. */
    public TIMElem getElement(int i) {
        return i < elems.size() ? elems.get(i) : null;
    }

    public long getElementCount() {
        return elems.size();
    }

    public TIMMessageStatus status() {
        return status;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(TIMManager.getInstance().getLoginUser());
    }

    /** Seconds. */
    public long timestamp() {
        return time;
    }

    public String getSender() {
        return sender;
    }

    /** The conversation with the other side, as the logged-in user sees it. */
    public TIMConversation getConversation() {
        return new TIMConversation(isSelf() ? receiver : sender);
    }

    /** Marks the message deleted on this device; it stays in the history with that state. */
    public boolean remove() {
        status = TIMMessageStatus.HasDeleted;
        return true;
    }

    /** The other side of the message for user. */
    String peer(String user) {
        return user.equals(sender) ? receiver : sender;
    }
}
