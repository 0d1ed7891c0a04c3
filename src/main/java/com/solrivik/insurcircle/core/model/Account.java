package com.solrivik.insurcircle.core.model;

/**
 * Login reply, also the in-memory account that AccountManager keeps.
 */
public class Account {
    public int result;
    public int userId;
    /** 0 wrong credentials, 1 logged in, 3 frozen or unverified, 6 a customer account. */
    public int loginStatus;
    public String username;
    public String password;
    /** Chat server signature. */
    public String sig;

    /**
     * Resets every field to its default.
     */
    public void clear() {
        result = 0;
        userId = 0;
        loginStatus = 0;
        username = null;
        password = null;
        sig = null;
    }
}
