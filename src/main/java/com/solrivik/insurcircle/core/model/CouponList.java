package com.solrivik.insurcircle.core.model;

import java.util.List;

/**
 * A page of coupons; nextPage 1 means more follow.
 */
public class CouponList {
    public int result;
    public List<CouponItem> coupons;
    /**
     * Any value other than 1 marks the last page.
     */
    public int nextPage;
}
