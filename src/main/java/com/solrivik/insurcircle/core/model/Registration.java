package com.solrivik.insurcircle.core.model;

/**
 * Register reply; registerStatus 1 done, 3 wrong code, 4 user exists, 0 failed.
 */
public class Registration {
    public int result;
    public int registerStatus;
}
