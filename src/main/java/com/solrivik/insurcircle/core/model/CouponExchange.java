package com.solrivik.insurcircle.core.model;

/**
 * Reply to a coupon exchange.
 */
public class CouponExchange {
    public int result;
    /**
     * Identifies the coupon that was exchanged.
     */
    public int couponId;
    public int score;
}
