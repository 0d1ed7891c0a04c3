package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's login user.
 */
public class TIMUser {

    private String mIdentifier;

    /**
     * Ignored in this stub; the SDK keeps it for login.
     */
    public void setAccountType(String accountType) {
    }

    public void setAppIdAt3rd(String appId) {
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifier() {
        return mIdentifier;
    }
}
