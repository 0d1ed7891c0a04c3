package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Tencent IM SDK's entry point: login, conversations and new-message listeners,
 * over the in-process ImStore. Callbacks come on the main thread.
 */
public class TIMManager {

    private static final TIMManager sInstance = new TIMManager();

    private final List<TIMMessageListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile String mLoginUser;

    public static TIMManager getInstance() {
        return sInstance;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Nothing to set up in process. */
    public void init(Context context, int appId, String accountType) {
    }

    public void setLogPrintEanble(boolean enable) {
    }

    public void setLogLevel(TIMLogLevel level) {
    }

    public void disableCrashReport() {
    }

    public void setConnectionListener(TIMConnListener listener) {
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
    }

    /** The user is logged in at once when ImStore accepts the id and sig; cb follows. */
    public void login(int appId, TIMUser user, String sig, final TIMCallBack cb) {
        final int code = ImStore.login(user.getIdentifier(), sig);
        if (code == 0) {
            mLoginUser = user.getIdentifier();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    cb.onSuccess();
                } else {
                    cb.onError(code, "login refused");
                }
            }
        });
    }

    public void logout(final TIMCallBack cb) {
        mLoginUser = null;
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    /** Null when nobody is logged in. */
    public String getLoginUser() {
        return mLoginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(peer);
    }

    /** The logged-in user's conversations that hold messages, in the order they began. */
    public long getConversationCount() {
        return ImStore.peers(mLoginUser).size();
    }

    public TIMConversation getConversationByIndex(long index) {
        return new TIMConversation(ImStore.peers(mLoginUser).get((int) index));
    }

    public void addMessageListener(TIMMessageListener listener) {
        mListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        mListeners.remove(listener);
    }

    /** Logs out and drops the listeners; see ImStore.reset. */
    void reset() {
        mLoginUser = null;
        mListeners.clear();
    }

    /** Hands a message from someone else to the listeners when its receiver is logged in. */
    void notifyNewMessage(TIMMessage msg) {
        if (msg.receiver.equals(mLoginUser) && !msg.sender.equals(msg.receiver)) {
            List<TIMMessage> list = Collections.singletonList(msg);
            for (TIMMessageListener l : mListeners) {
                if (l.onNewMessages(list)) {
                    break;
                }
            }
        }
    }
}
