package com.solrivik.insurcircle.core.model;

/**
 * One row of the customer list.
 */
public class CustomerItem {
    public int result;
    public int userId;
    public String realname;
    public String avatar;
}
