/*
 * Each profile call runs through ImStore.async on the logged-in user's store; with nobody logged
 * in, it fails at once through TIMConversation.fail or ERR_NOT_LOGIN.
 */
package com.tencent;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's profile manager, over the accounts of the IM server.
 * Callbacks come on the main thread.
 */
public class TIMFriendshipManager {

    private static final TIMFriendshipManager sInstance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return sInstance;
    }

    public void setNickName(String nickName, TIMCallBack cb) {
        setProfile(cb, "nickName", nickName);
    }

    public void setFaceUrl(String faceUrl, TIMCallBack cb) {
        setProfile(cb, "faceUrl", faceUrl);
    }

    /** Anyone may write to anyone in the stand-in, so the type is not kept. */
    public void setAllowType(TIMFriendAllowType type, final TIMCallBack cb) {
        // The type is dropped and onSuccess is always posted, with no request made.
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    public void getSelfProfile(final TIMValueCallBack<TIMUserProfile> cb) {
        final ImStore store = TIMManager.getInstance().store();
        if (store == null) {
            TIMConversation.fail(cb);
            return;
        }
        ImStore.async(new ImStore.Task<TIMUserProfile>() {
            @Override
            public TIMUserProfile run() throws ImStore.ImException {
                return store.profiles(Collections.singletonList(store.user)).get(0);
            }
        }, cb);
    }

    public void getFriendsProfile(final List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> cb) {
        final ImStore store = TIMManager.getInstance().store();
        if (store == null) {
            TIMConversation.fail(cb);
            return;
        }
        ImStore.async(new ImStore.Task<List<TIMUserProfile>>() {
            @Override
            public List<TIMUserProfile> run() throws ImStore.ImException {
                return store.profiles(identifiers);
            }
        }, cb);
    }

    private void setProfile(final TIMCallBack cb, final String key, final String value) {
        final ImStore store = TIMManager.getInstance().store();
        if (store == null) {
            TIMManager.post(new Runnable() {
                @Override
                public void run() {
                    cb.onError(ImStore.ERR_NOT_LOGIN, "not logged in");
                }
            });
            return;
        }
        ImStore.async(new ImStore.Task<Object>() {
            @Override
            public Object run() throws ImStore.ImException {
                return store.profiles(Collections.<String>emptyList(), key, value);
            }
        }, ImStore.done(cb));
    }
}
