package com.solrivik.insurcircle.core.model;

/**
 * Code check reply; registerStatus 1 lets registration go on.
 */
public class RegistrationStatus {
    public int result;
    public int registerStatus;
}
