package com.tencent;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's one-to-one conversation between the logged-in user and a
 * peer; the messages are kept by ImStore and every callback comes on the main thread.
 */
public class TIMConversation {

    private final String mPeer;

    TIMConversation(String peer) {
        mPeer = peer;
    }

    public TIMConversationType getType() {
        return TIMConversationType.C2C;
    }

    public String getPeer() {
        return mPeer;
    }

    /**
     * Stores the message as Sending at once, then on the main thread makes it SendSucc (or
     * SendFail with ImStore.sendError or an unreadable image) and hands it to the peer. A message
     * sent again keeps its place.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final String self = TIMManager.getInstance().getLoginUser();
        if (self == null) {
            msg.status = TIMMessageStatus.SendFail;
            TIMManager.post(new Runnable() {
                @Override
                public void run() {
                    cb.onError(6014, "not logged in");
                }
            });
            return;
        }
        if (msg.seq == 0) {
            msg.sender = self;
            msg.receiver = mPeer;
            msg.time = System.currentTimeMillis() / 1000;
        }
        msg.status = TIMMessageStatus.Sending;
        ImStore.add(msg);
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                int code = ImStore.sendError;
                String desc = "send failed";
                if (code == 0) {
                    try {
                        msg.upload();
                    } catch (IOException e) {
                        code = 6004;
                        desc = e.toString();
                    }
                }
                if (code != 0) {
                    msg.status = TIMMessageStatus.SendFail;
                    cb.onError(code, desc);
                    return;
                }
                msg.status = TIMMessageStatus.SendSucc;
                cb.onSuccess(msg);
                TIMManager.getInstance().notifyNewMessage(msg);
            }
        });
    }

    /** Up to count messages older than lastMsg (null: the newest), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> cb) {
        final List<TIMMessage> list = ImStore.older(TIMManager.getInstance().getLoginUser(), mPeer, count, lastMsg);
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(list);
            }
        });
    }

    /** Up to count messages newer than msg (null: the oldest), oldest first. */
    public void getMessageForward(int count, TIMMessage msg, final TIMValueCallBack<List<TIMMessage>> cb) {
        final List<TIMMessage> list = ImStore.newer(TIMManager.getInstance().getLoginUser(), mPeer, count, msg);
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(list);
            }
        });
    }

    /** Everything up to msg counts as read. */
    public void setReadMessage(TIMMessage msg) {
        ImStore.setRead(TIMManager.getInstance().getLoginUser(), mPeer, msg);
    }

    public long getUnreadMessageNum() {
        return ImStore.unread(TIMManager.getInstance().getLoginUser(), mPeer);
    }
}
