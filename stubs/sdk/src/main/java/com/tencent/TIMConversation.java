package com.tencent;

import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's one-to-one conversation between the logged-in user and a
 * peer; the messages are kept by the user's ImStore and every callback comes on the main thread.
 */
public class TIMConversation {

    private final String mPeer;

    TIMConversation(String peer) {
        mPeer = peer;
    }

    public TIMConversationType getType() {
        // Always C2C here; the Tencent SDK's conversations can also be Group or System.
        return TIMConversationType.C2C;
    }

    public String getPeer() {
        return mPeer;
    }

    /**
     * Stores the message as Sending before it returns (a message sent again keeps its place),
     * then sends it through the server: SendSucc, or SendFail with the server's code.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final ImStore store = TIMManager.getInstance().store();
        if (store == null) {
            msg.status = TIMMessageStatus.SendFail;
            fail(cb);
            return;
        }
        store.add(msg, mPeer);
        ImStore.async(new ImStore.Task<TIMMessage>() {
            @Override
            public TIMMessage run() throws ImStore.ImException {
                store.send(msg);
                return msg;
            }
        }, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                msg.status = TIMMessageStatus.SendFail;
                cb.onError(code, desc);
            }

            @Override
            public void onSuccess(TIMMessage m) {
                msg.status = TIMMessageStatus.SendSucc;
                cb.onSuccess(m);
            }
        });
    }

    /** Up to count messages older than lastMsg (null: the newest), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        ImStore store = TIMManager.getInstance().store();
        if (store == null) {
            fail(cb);
        } else {
            succeed(cb, store.older(mPeer, count, lastMsg));
        }
    }

    /** Up to count messages newer than msg (null: the oldest), oldest first. */
    public void getMessageForward(int count, TIMMessage msg, TIMValueCallBack<List<TIMMessage>> cb) {
        ImStore store = TIMManager.getInstance().store();
        if (store == null) {
            fail(cb);
        } else {
            succeed(cb, store.newer(mPeer, count, msg));
        }
    }

    /** Everything up to msg counts as read. */
    public void setReadMessage(TIMMessage msg) {
        ImStore store = TIMManager.getInstance().store();
        if (store != null) {
            store.setRead(mPeer, msg);
        }
    }

    public long getUnreadMessageNum() {
        ImStore store = TIMManager.getInstance().store();
        return store == null ? 0 : store.unread(mPeer);
    }

    private static <T> void succeed(final TIMValueCallBack<T> cb, final T t) {
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(t);
            }
        });
    }

    static void fail(final TIMValueCallBack<?> cb) {
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                cb.onError(ImStore.ERR_NOT_LOGIN, "not logged in");
            }
        });
    }
}
