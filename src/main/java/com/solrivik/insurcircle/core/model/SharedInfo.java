package com.solrivik.insurcircle.core.model;

/**
 * Invitation share code and what the share shows.
 */
public class SharedInfo {
    public int result;
    /**
     * The invitation code; the other fields only shape the share.
     */
    public String shareCode;
    public String title;
    public String titleTop;
    public String imgUrl;
    public String linkUrl;
}
