package com.solrivik.insurcircle.core.model;

/**
 * App version check; needUpdate 1 when url holds a newer version.
 */
public class VersionVerification {
    public int result;
    public int needUpdate;
    public String version;
    /**
     * Read only when needUpdate is 1.
     */
    public String url;
}
