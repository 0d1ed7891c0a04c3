package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's user profile, kept by ImStore.
 */
public class TIMUserProfile {

    String identifier;
    String nickName = "";
    String faceUrl = "";

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
