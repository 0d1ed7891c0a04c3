package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Tencent IM SDK's entry point: login to the IM server (the app's server
 * stand-in, at the host of the app's http.properties), conversations and new-message listeners.
 * The logged-in user's messages are kept by an ImStore. Callbacks come on the main thread.
 */
public class TIMManager {

    private static TIMManager sInstance;

    private final List<TIMMessageListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile ImStore mStore;
    private volatile String mHost;

    public static synchronized TIMManager getInstance() {
        if (sInstance == null) {
            sInstance = new TIMManager();
        }
        return sInstance;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Reads the server's address from the app's http.properties; may be called again. */
    public void init(Context context, int appId, String accountType) {
        // appId and accountType are ignored in this stub, while the SDK sets itself up with them.
        Properties p = new Properties();
        try (InputStream in = context.getAssets().open("http.properties")) {
            p.load(in);
        } catch (IOException e) {
            return;
        }
        mHost = p.getProperty("host", mHost);
    }

    String host() {
        return mHost;
    }

    ImStore store() {
        return mStore;
    }

    public void setLogPrintEanble(boolean enable) {
    }

    public void setLogLevel(TIMLogLevel level) {
    }

    public void disableCrashReport() {
    }

    /** The stand-in reports no connection changes. */
    public void setConnectionListener(TIMConnListener listener) {
    }

    /** The stand-in never forces a user offline. */
    public void setUserStatusListener(TIMUserStatusListener listener) {
    }

    /**
     * The server must have given sig to the user's identifier at app login; the user's history is
     * then loaded and new messages are polled for until logout.
     */
    public void login(int appId, TIMUser user, String sig, final TIMCallBack cb) {
        final ImStore store = new ImStore(mHost, user.getIdentifier(), sig);
        ImStore.async(new ImStore.Task<Object>() {
            @Override
            public Object run() throws ImStore.ImException {
                store.login();
                mStore = store;
                store.startPolling();
                return null;
            }
        }, ImStore.done(cb));
    }

    public void logout(final TIMCallBack cb) {
        mStore = null;
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    /** Null when nobody is logged in. */
    public String getLoginUser() {
        ImStore store = mStore;
        return store == null ? null : store.user;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        // The type is ignored in this stub, unlike the SDK, where it picks a group or a one-to-one
        // conversation.
        return new TIMConversation(peer);
    }

    /** The logged-in user's conversations, in the order they began. */
    public long getConversationCount() {
        ImStore store = mStore;
        return store == null ? 0 : store.peers().size();
    }

    public TIMConversation getConversationByIndex(long index) {
        return new TIMConversation(mStore.peers().get((int) index));
    }

    public void addMessageListener(TIMMessageListener listener) {
        mListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        mListeners.remove(listener);
    }

    /** Every listener gets the batch, while the store that fetched it is still the user's. */
    void notifyNewMessages(ImStore store, List<TIMMessage> list) {
        if (store == mStore) {
            for (TIMMessageListener l : mListeners) {
                l.onNewMessages(list);
            }
        }
    }
}
