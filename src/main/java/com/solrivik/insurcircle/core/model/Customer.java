package com.solrivik.insurcircle.core.model;

/**
 * Customer detail; gender "F" is female.
 */
public class Customer {
    public int result;
    public int userId;
    public String realname;
    public String avatar;
    public String city;
    public String birthday;
    public String gender;
}
