package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's user profile: the nickname and face of the user's account on
 * the IM server.
 */
public class TIMUserProfile {

    private final String mIdentifier;
    private final String mNickName;
    private final String mFaceUrl;

    TIMUserProfile(String identifier, String nickName, String faceUrl) {
        mIdentifier = identifier;
        mNickName = nickName;
        mFaceUrl = faceUrl;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getFaceUrl() {
        return mFaceUrl;
    }
}
