/*
 * Plain holder with no logic: every value is a public field that is read and written directly. A
 * fresh instance keeps Java defaults, 0 for each int and null for each String, until a field is
 * assigned, so readers must allow for null strings.
 */
package com.solrivik.insurcircle.core.model;

/**
 * The agent's profile, also the overview reply.
 */
public class Profile {
    public int result;
    public int userId;
    public String username;
    public String nickname;
    public String realname;
    public String avatar;
    public String gender;
    public String birthday;
    public int cityId;
    public String city;
    public String institution;
    public int tCoins;
    public int scores;
    public String brief;
    public String email;
    public String mobile;
    public String qq;
    public String weixin;
    public int star;
    public String education;
    public int educationType;
    public String toWorkDate;
    public int validStatus;
    public int blockingStatus;
    public int starStatus;
    public String certificate;
    public int companyStatus;
    public String riskCode;
    public String riskCodeName;
}
