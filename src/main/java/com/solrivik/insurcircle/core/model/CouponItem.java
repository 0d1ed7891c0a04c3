package com.solrivik.insurcircle.core.model;

/**
 * One coupon, also the coupon info reply.
 */
public class CouponItem {
    /**
     * Meaningful only for the info reply; rows of a list carry it unset.
     */
    public int result;
    public int id;
    public String name;
    public int score;
    public String desc;
}
