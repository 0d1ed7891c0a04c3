/*
 * Shared string keys and int codes, held in one class so that every place that reads or writes a
 * value uses the same spelling. Several groups are marked by their comments: exchange data,
 * register user data, others, mine info and all cities. KEY_USER_UUID holds "UUID", which differs
 * in case from Device.KEY_UUID ("uuid"), so the two strings are not equal.
 */
package com.solrivik.utils;

public class Constants {
	
	public static final String KEY_USERID = "userId";
	
	
	/**
	 * Keys for the latest read id and the latest received id, kept apart so each can be stored on
	 * its own.
	 */
	public static final String SYS_LATEST_READ_ID = "sys_latest_read_id";
	public static final String SYS_LATEST_RECV_ID = "sys_latest_recv_id";
	
	/**
	 * Category codes 0, 1 and 2, all distinct, so a switch over the value can tell the age, type
	 * and discount cases apart.
	 */
	public static final int PRO_CATEGORY_AGE = 0x00;
	public static final int PRO_CATEGORY_TYPE = 0x01;
	public static final int PRO_CATEGORY_DISCOUNT = 0x02;
	
	/**
	 * Key under which one of the PRO_CATEGORY codes is passed.
	 */
	public static final String EXTRA_PRO_CATEGORY = "category";
	
	public static final String KEY_USERNAME = "username";
	public static final String KEY_REALNAME = "realname";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_BIRTHDAY = "birthday";
	public static final String KEY_VALID_STATUS = "validStatus";
	
	
	// exchange data
	public static final String KEY_INSTITUTION = "institution";
	public static final String KEY_STAR = "star";
	public static final String KEY_STAR_STATUS = "starStatus";
	public static final String KEY_BLOCKING_STATUS = "blockingStatus";
	public static final String KEY_RISKCODE = "riskCode";
	public static final String KEY_RISKCODENAME = "riskCodeName";
	public static final String KEY_TCOINS = "tCoins";
	public static final String KEY_SCORES = "scores";
	
	// register user data
	public static final String KEY_NICKNAME = "nickname";

	
	// others
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_QQ = "qq";
	public static final String KEY_WEIXIN = "weixin";
	public static final String KEY_CITY = "city";
	public static final String KEY_CITY_ID = "cityId";
	public static final String KEY_CITY_NAME = "cityName";
	public static final String KEY_COMPANY_STATUS = "companyStatus";
	public static final String KEY_EDUCATION = "education";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_BRIEF = "brief";
	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_CERTIFICATE = "certificate";
	
	// mine info
	public static final String KEY_USER_UUID = "UUID";
	public static final String KEY_USER_AVATAR_URL = "avatarFile";
	public static final String KEY_EDUCATION_TYPE = "educationType";
	/**
	 * Has the same value as KEY_NICKNAME, so the two constants name one key and can be used in
	 * place of each other.
	 */
	public static final String KEY_AGENT_NICKNAME = "nickname";
	public static final String KEY_RESULT_STATUS = "result";
	public static final String KEY_TOWORK_DATE = "toWorkDate";
	
	// all cities
	public static final String KEY_ALL_CITIES = "allCity";
}
