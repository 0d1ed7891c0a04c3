/*
 * Defines the integer event ids that requests and their replies use on the event bus. Each request
 * has a CALL_ id; its success reply id is that id plus ACK_DEFAULT (200), and its failure reply id
 * is that id plus ACK_ERR_DEFAULT (400). NetworkCallEventHandler and LocalCallEventHandler compute
 * the same sums at runtime from the incoming eventId, so listeners such as InitService compare
 * against the ACK_ and ACK_ERR_ constants defined here. The scheme only stays unambiguous while
 * every CALL_ id is unique and below 200. A request id of 200 would give ack 400, which is already
 * the error id of request 0.
 */
package com.solrivik.insurcircle.core;

/**
 * Interface fields are implicitly public static final, so each id is a compile-time constant and
 * can serve as a switch case label, as both handlers use them.
 */
public interface EventSet {

    //////////////////////////////REQUESTS//////////////////////////////////////

    /**
     * Check app version if it should update to newer version
     * */
    int CALL_CHECK_APP_VER = 0;

    /**
     * Get startup banners
     * */
    int CALL_GET_BANNERS = 1;

    /**
     * Track enter startup banners page
     * */
    int CALL_ENTER_BANNER_PAGE = 2;

    /**
     * Get verification code
     * */
    int CALL_GET_VERIFICATION_CODE = 3;

    /**
     * Get register protocol
     * */
    int CALL_GET_REGISTER_PROTOCOL = 4;

    /**
     * Get remote system message
     * */
    int CALL_GET_SYSTEM_MESSAGE = 5;

    /**
     * Get all cities
     * */
    int CALL_GET_ALL_CITIES = 6;

    /**
     * Check if app is enabled
     * */
    int CALL_CHECK_APP_ENABLED = 7;

    /**
     * Enable app
     * */
    int CALL_ENABLE_APP = 8;

    /**
     * Retrieve password
     * */
    int CALL_RETRIEVE_PASSWORD = 9;

    /**
     * System mesage has update
     * */
    int CALL_HAS_NEW_SYS_MSG = 10;

    /**
     * Get latest system mesage
     * */
    int CALL_GET_LATEST_SYS_MSG = 11;

    /**
     * Get more system mesage
     * */
    int CALL_LOAD_MORE_SYS_MSG = 12;

    /**
     * Login and logout requests. NetworkCallEventHandler parses CALL_LOGIN and CALL_AUTO_LOGIN
     * replies into Account and both logout replies into Result. CALL_VISITOR_LOGIN has no case
     * there, so that handler sends no request for it.
     */
    int CALL_REGISTER = 20;
    int CALL_LOGIN = 21;
    int CALL_AUTO_LOGIN = 22;
    /**
     * Its ack, 223, is the reply InitService reacts to by wiping the stored account data.
     */
    int CALL_AUTO_LOGOUT = 23;
    int CALL_LOGOUT_MANUAL = 24;
    int CALL_VISITOR_LOGIN = 25;

    /**
     * Check if phone was registered
     */
    int CALL_CHECK_REGISTRATION = 26;

    int CALL_CHAT_ACCOUNT_LOGIN = 27;
    int CALL_CHAT_ACCOUNT_LOGOUT = 28;

    /**
     * Get online customer service
     * */
    int CALL_GET_ONLINE_SERVICE = 60;

    /**
     * Get customer information
     * */
    int CALL_GET_CUSTOMER_INFO = 62;

    /**
     * Get all products
     * */
    int CALL_GET_PRODUCTS = 80;

    /**
     * Get particular product information
     * */
    int CALL_GET_PRODUCT_INFO = 81;

    /**
     * Follow product
     * */
    int CALL_FOLLOW_PRODUCT = 82;

    /**
     * Unfollow product
     * */
    int CALL_UNFOLLOW_PRODUCT = 83;

    /**
     * Get my profile
     * */
    int CALL_GET_MY_PROFILE = 100;

    /**
     * Update my profile
     * */
    int CALL_UPDATE_MY_PROFILE = 101;

    /**
     * Get my customer list
     * */
    int CALL_GET_MY_CUSTOMER_LIST = 102;

    /**
     * Get my product list
     * */
    int CALL_GET_MY_PRODUCTS = 103;

    /**
     * Get share code
     * */
    int CALL_GET_SHARE_CODE = 104;

    /**
     * Reset my password
     * */
    int CALL_RESET_PASSWORD = 105;

    /**
     * Get my scores
     * */
    int CALL_GET_MY_SCORES = 106;

    /**
     * Get my activity
     * */
    int CALL_GET_MY_ACTIVITY = 107;

    /**
     * Get my overview
     * */
    int CALL_GET_MY_OVERVIEW = 108;

    /**
     * Get coupon list to exchange
     * */
    int CALL_GET_COUPON_LIST = 109;

    /**
     * Get particular coupon information
     * */
    int CALL_GET_COUPON_INFO = 110;

    /**
     * Exchange coupon
     * */
    int CALL_GET_EXCHANGE_CONPON = 111;

    /**
     * Get my coupon list
     * */
    int CALL_GET_MY_CONPON_LIST = 112;

    /**
     * Get unread chat history number
     */
    int CALL_GET_UNREAD_CHAT_MSG_NUM = 47;

    /**
     * Like CALL_GET_UNREAD_CHAT_MSG_NUM, this id sits outside the grouped ranges; its replies are
     * 248 and 448.
     */
    int CALL_HAS_NEW_SYS_MSG_UPDATE = 48;


    //////////////////////////REQUEST ACKS/////////////////////////////////////

    /**
     * Ack event ids are ACK_DEFAULT plus the id of the associated request.
     */

    int ACK_DEFAULT = 200;
    /**
     * For example, CALL_CHECK_APP_VER 0 gives 200 and CALL_GET_BANNERS 1 gives 201. Each value is
     * a sum of other constants, so renumbering a CALL_ id moves its ack with it.
     */
    int ACK_CHECK_APP_VER = ACK_DEFAULT + CALL_CHECK_APP_VER;
    int ACK_GET_BANNERS = ACK_DEFAULT + CALL_GET_BANNERS;
    int ACK_ENTER_BANNER_PAGE = ACK_DEFAULT + CALL_ENTER_BANNER_PAGE;
    int ACK_GET_VERIFICATION_CODE = ACK_DEFAULT + CALL_GET_VERIFICATION_CODE;
    int ACK_GET_REGISTER_PROTOCOL = ACK_DEFAULT + CALL_GET_REGISTER_PROTOCOL;
    int ACK_GET_SYSTEM_MESSAGE = ACK_DEFAULT + CALL_GET_SYSTEM_MESSAGE;
    int ACK_GET_ALL_CITIES = ACK_DEFAULT + CALL_GET_ALL_CITIES;
    /**
     * 207. LocalCallEventHandler answers CALL_CHECK_APP_ENABLED with this id without a network
     * call, carrying the stored Boolean flag.
     */
    int ACK_CHECK_APP_EANBLED = ACK_DEFAULT + CALL_CHECK_APP_ENABLED;
    /**
     * 208. LocalCallEventHandler stores the flag for CALL_ENABLE_APP but posts no ack, so a
     * listener gets no reply with this id from that handler.
     */
    int ACK_ENABLE_APP = ACK_DEFAULT + CALL_ENABLE_APP;
    int ACK_RETRIEVE_PASSWORD = ACK_DEFAULT + CALL_RETRIEVE_PASSWORD;
    int ACK_HAS_NEW_SYS_MSG = ACK_DEFAULT + CALL_HAS_NEW_SYS_MSG;
    int ACK_GET_LATEST_SYS_MSG = ACK_DEFAULT + CALL_GET_LATEST_SYS_MSG;
    int ACK_LOAD_MORE_SYS_MSG = ACK_DEFAULT + CALL_LOAD_MORE_SYS_MSG;

    int ACK_REGISTER = ACK_DEFAULT + CALL_REGISTER;
    int ACK_LOGIN = ACK_DEFAULT + CALL_LOGIN; // 221
    int ACK_AUTO_LOGIN = ACK_DEFAULT + CALL_AUTO_LOGIN;
    /**
     * 223. When this arrives with a Result payload, InitService clears stored credentials and
     * broadcasts a logout.
     */
    int ACK_AUTO_LOGOUT = ACK_DEFAULT + CALL_AUTO_LOGOUT;
    int ACK_LOGOUT_MANUAL = ACK_DEFAULT + CALL_LOGOUT_MANUAL;
    int ACK_VISITOR_LOGIN = ACK_DEFAULT + CALL_VISITOR_LOGIN;

    int ACK_CHECK_REGISTRATION = ACK_DEFAULT + CALL_CHECK_REGISTRATION;

    /**
     * ACK event indicate chat account has been login.
     */
    int ACK_CHAT_ACCOUNT_LOGIN = ACK_DEFAULT + CALL_CHAT_ACCOUNT_LOGIN; // 227
    int ACK_CHAT_ACCOUNT_LOGOUT = ACK_DEFAULT + CALL_CHAT_ACCOUNT_LOGOUT; // 228

    int ACK_GET_ONLINE_SERVICE = ACK_DEFAULT + CALL_GET_ONLINE_SERVICE;
    int ACK_GET_CUSTOMER_INFO = ACK_DEFAULT + CALL_GET_CUSTOMER_INFO;

    int ACK_GET_PRODUCTS = ACK_DEFAULT + CALL_GET_PRODUCTS;
    int ACK_GET_PRODUCT_INFO = ACK_DEFAULT + CALL_GET_PRODUCT_INFO;
    int ACK_FOLLOW_PRODUCT = ACK_DEFAULT + CALL_FOLLOW_PRODUCT;
    int ACK_UNFOLLOW_PRODUCT = ACK_DEFAULT + CALL_UNFOLLOW_PRODUCT;

    int ACK_GET_MY_PROFILE = ACK_DEFAULT + CALL_GET_MY_PROFILE;
    int ACK_UPDATE_MY_PROFILE = ACK_DEFAULT + CALL_UPDATE_MY_PROFILE;
    int ACK_GET_MY_CUSTOMER_LIST = ACK_DEFAULT + CALL_GET_MY_CUSTOMER_LIST;
    int ACK_GET_MY_PRODUCTS = ACK_DEFAULT + CALL_GET_MY_PRODUCTS;
    int ACK_GET_SHARE_CODE = ACK_DEFAULT + CALL_GET_SHARE_CODE;
    int ACK_RESET_PASSWORD = ACK_DEFAULT + CALL_RESET_PASSWORD;
    int ACK_GET_MY_SCORES = ACK_DEFAULT + CALL_GET_MY_SCORES;
    int ACK_GET_MY_ACTIVITY = ACK_DEFAULT + CALL_GET_MY_ACTIVITY;
    /**
     * 308. It carries a Profile whose nickname and avatar InitService caches per user.
     */
    int ACK_GET_MY_OVERVIEW = ACK_DEFAULT + CALL_GET_MY_OVERVIEW;
    /**
     * CALL_GET_COUPON_LIST 109 gives 309. Its reply is parsed as CouponList, the same model as
     * ACK_GET_MY_CONPON_LIST (312).
     */
    int ACK_GET_CONPON_LIST = ACK_DEFAULT + CALL_GET_COUPON_LIST;
    int ACK_GET_COUPON_INFO = ACK_DEFAULT + CALL_GET_COUPON_INFO;
    int ACK_GET_EXCHANGE_CONPON = ACK_DEFAULT + CALL_GET_EXCHANGE_CONPON;
    int ACK_GET_MY_CONPON_LIST = ACK_DEFAULT + CALL_GET_MY_CONPON_LIST;


    /**
     * CALL_GET_UNREAD_CHAT_MSG_NUM 47 gives ack 247.
     */
    int ACK_GET_UNREAD_CHAT_MSG_NUM = ACK_DEFAULT + CALL_GET_UNREAD_CHAT_MSG_NUM;

    /**
     * ACK indicate that there is a new system message update.
     */
    int ACK_HAS_NEW_SYS_MSG_UPDATE = ACK_DEFAULT + CALL_HAS_NEW_SYS_MSG_UPDATE;



   //////////////////////////REQUEST ACK ERR/////////////////////////////////////

    /**
     * Ack error event ids are ACK_ERR_DEFAULT plus the id of the associated request.
     */

    int ACK_ERR_DEFAULT = 400;
    /**
     * CALL_CHECK_APP_VER 0 gives 400 and CALL_GET_MY_CONPON_LIST 112 gives 512, so this block
     * spans 400 to 512.
     */
    int ACK_ERR_CHECK_APP_VER = ACK_ERR_DEFAULT + CALL_CHECK_APP_VER;
    int ACK_ERR_GET_BANNERS = ACK_ERR_DEFAULT + CALL_GET_BANNERS;
    int ACK_ERR_ENTER_BANNER_PAGE = ACK_ERR_DEFAULT + CALL_ENTER_BANNER_PAGE;
    int ACK_ERR_GET_VERIFICATION_CODE = ACK_ERR_DEFAULT + CALL_GET_VERIFICATION_CODE;
    int ACK_ERR_GET_REGISTER_PROTOCOL = ACK_ERR_DEFAULT + CALL_GET_REGISTER_PROTOCOL;
    int ACK_ERR_GET_SYSTEM_MESSAGE = ACK_ERR_DEFAULT + CALL_GET_SYSTEM_MESSAGE;
    int ACK_ERR_GET_ALL_CITIES = ACK_ERR_DEFAULT + CALL_GET_ALL_CITIES;
    /**
     * 407. LocalCallEventHandler posts no error event for the enabled check, since that check only
     * reads a stored value.
     */
    int ACK_ERR_CHECK_APP_EANABLED = ACK_ERR_DEFAULT + CALL_CHECK_APP_ENABLED;
    int ACK_ERR_ENABLE_APP = ACK_ERR_DEFAULT + CALL_ENABLE_APP;
    int ACK_ERR_RETRIEVE_PASSWORD = ACK_ERR_DEFAULT + CALL_RETRIEVE_PASSWORD;
    int ACK_ERR_HAS_NEW_SYS_MSG = ACK_ERR_DEFAULT + CALL_HAS_NEW_SYS_MSG;
    int ACK_ERR_GET_LATEST_SYS_MSG = ACK_ERR_DEFAULT + CALL_GET_LATEST_SYS_MSG;
    int ACK_ERR_LOAD_MORE_SYS_MSG = ACK_ERR_DEFAULT + CALL_LOAD_MORE_SYS_MSG;


    int ACK_ERR_REGISTER = ACK_ERR_DEFAULT + CALL_REGISTER;
    /**
     * 421. NetworkCallEventHandler posts it with the network error code and message when login
     * fails, or with ERR_ARGUMENTS_MISMATCH when the reply cannot be converted to Account.
     */
    int ACK_ERR_LOGIN = ACK_ERR_DEFAULT + CALL_LOGIN;
    int ACK_ERR_AUTO_LOGIN = ACK_ERR_DEFAULT + CALL_AUTO_LOGIN;
    int ACK_ERR_AUTO_LOGOUT = ACK_ERR_DEFAULT + CALL_AUTO_LOGOUT;
    int ACK_ERR_LOGOUT_MANUAL = ACK_ERR_DEFAULT + CALL_LOGOUT_MANUAL;
    int ACK_ERR_VISITOR_LOGIN = ACK_ERR_DEFAULT + CALL_VISITOR_LOGIN;
    int ACK_ERR_CHECK_REGISTRATION = ACK_ERR_DEFAULT + CALL_CHECK_REGISTRATION;

    int ACK_ERR_CHAT_ACCOUNT_LOGIN = ACK_ERR_DEFAULT + CALL_CHAT_ACCOUNT_LOGIN;
    int ACK_ERR_CHAT_ACCOUNT_LOGOUT = ACK_ERR_DEFAULT + CALL_CHAT_ACCOUNT_LOGOUT;


    int ACK_ERR_GET_ONLINE_SERVICE = ACK_ERR_DEFAULT + CALL_GET_ONLINE_SERVICE;
    int ACK_ERR_GET_CUSTOMER_INFO = ACK_ERR_DEFAULT + CALL_GET_CUSTOMER_INFO;

    int ACK_ERR_GET_PRODUCTS = ACK_ERR_DEFAULT + CALL_GET_PRODUCTS;
    int ACK_ERR_GET_PRODUCT_INFO = ACK_ERR_DEFAULT + CALL_GET_PRODUCT_INFO;
    int ACK_ERR_FOLLOW_PRODUCT = ACK_ERR_DEFAULT + CALL_FOLLOW_PRODUCT;
    int ACK_ERR_UNFOLLOW_PRODUCT = ACK_ERR_DEFAULT + CALL_UNFOLLOW_PRODUCT;

    int ACK_ERR_GET_MY_PROFILE = ACK_ERR_DEFAULT + CALL_GET_MY_PROFILE;
    int ACK_ERR_UPDATE_MY_PROFILE = ACK_ERR_DEFAULT + CALL_UPDATE_MY_PROFILE;
    int ACK_ERR_GET_MY_CUSTOMER_LIST = ACK_ERR_DEFAULT + CALL_GET_MY_CUSTOMER_LIST;
    int ACK_ERR_GET_MY_PRODUCTS = ACK_ERR_DEFAULT + CALL_GET_MY_PRODUCTS;
    int ACK_ERR_GET_SHARE_CODE = ACK_ERR_DEFAULT + CALL_GET_SHARE_CODE;
    int ACK_ERR_RESET_PASSWORD = ACK_ERR_DEFAULT + CALL_RESET_PASSWORD;
    int ACK_ERR_GET_MY_SCORES = ACK_ERR_DEFAULT + CALL_GET_MY_SCORES;
    int ACK_ERR_GET_MY_ACTIVITY = ACK_ERR_DEFAULT + CALL_GET_MY_ACTIVITY;
    int ACK_ERR_GET_MY_OVERVIEW = ACK_ERR_DEFAULT + CALL_GET_MY_OVERVIEW;
    int ACK_ERR_GET_CONPON_LIST = ACK_ERR_DEFAULT + CALL_GET_COUPON_LIST;
    int ACK_ERR_COUPON_INFO = ACK_ERR_DEFAULT + CALL_GET_COUPON_INFO;
    int ACK_ERR_EXCHANGE_CONPON = ACK_ERR_DEFAULT + CALL_GET_EXCHANGE_CONPON;
    int ACK_ERR_MY_CONPON_LIST = ACK_ERR_DEFAULT + CALL_GET_MY_CONPON_LIST;

    int ACK_ERR_GET_UNREAD_CHAT_MSG_NUM = ACK_ERR_DEFAULT + CALL_GET_UNREAD_CHAT_MSG_NUM;
    int ACK_ERR_HAS_NEW_SYS_MSG_UPDATE = ACK_ERR_DEFAULT + CALL_HAS_NEW_SYS_MSG_UPDATE;

}
