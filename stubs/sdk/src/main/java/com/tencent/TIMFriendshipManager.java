package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's profile manager, over the profiles ImStore keeps. Callbacks
 * come on the main thread.
 */
public class TIMFriendshipManager {

    private static final TIMFriendshipManager sInstance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return sInstance;
    }

    public void setNickName(String nickName, TIMCallBack cb) {
        ImStore.profile(TIMManager.getInstance().getLoginUser()).nickName = nickName;
        done(cb);
    }

    public void setFaceUrl(String faceUrl, TIMCallBack cb) {
        ImStore.profile(TIMManager.getInstance().getLoginUser()).faceUrl = faceUrl;
        done(cb);
    }

    /** Anyone may write to anyone in the stand-in, so the type is not kept. */
    public void setAllowType(TIMFriendAllowType type, TIMCallBack cb) {
        done(cb);
    }

    public void getSelfProfile(final TIMValueCallBack<TIMUserProfile> cb) {
        final TIMUserProfile profile = ImStore.profile(TIMManager.getInstance().getLoginUser());
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(profile);
            }
        });
    }

    public void getFriendsProfile(List<String> identifiers, final TIMValueCallBack<List<TIMUserProfile>> cb) {
        final List<TIMUserProfile> profiles = new ArrayList<>(identifiers.size());
        for (String id : identifiers) {
            profiles.add(ImStore.profile(id));
        }
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(profiles);
            }
        });
    }

    private void done(final TIMCallBack cb) {
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }
}
