package com.solrivik.insurcircle.core.model;

/**
 * One banner or event; activityStatus 1, 2 or 3 picks its list on the events screen.
 */
public class Banner {
    public int result;
    public int activityStatus;
    public String title;
    public String imgUrl;
    public String linkUrl;
}
