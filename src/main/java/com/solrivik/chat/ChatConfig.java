/*
 * Constants shared by the chat code: SDK identity numbers for init and login, paging and size
 * limits, activity request and result codes, SDK error codes, broadcast actions and intent extra
 * keys.
 */
package com.solrivik.chat;

// 聊天相关配置
public class ChatConfig {

    public static final int SDK_APP_ID = 0;

    /**
     * Sent to the SDK as a string, via String.valueOf, at both init and login.
     */
    public static final int ACCOUNT_TYPE = 1699;

    public static final int MAX_PAGE_NUM = 20;

    public static final int CHAT_TYPE_C2C = 0;

    public static final int MIN_VOICE_RECORD_TIME = 1000;

    /**
     * 28 MiB, that is 29360128 bytes.
     */
    public static final int MAX_SEND_FILE_LEN = 28 * 1024 * 1024;

    /**
     * Request codes must stay distinct from any others handled by the same activity; 3 is skipped.
     */
    public static final int REQ_SELECT_PHOTO = 1;
    public static final int REQ_START_CAMERA = 2;
    public static final int REQ_PHOTO_PREVIEW = 4;
    public static final int REQ_TEXT_MSG = 5;
    public static final int REQ_IMG_MSG = 6;

    public static final int ERROR_TEXT_MSG_TOO_LONG = 85;
    public static final int ERROR_PEER_NOT_LOGIN = 6011;

    public static final int RESULT_OP_COPY = 1;
    public static final int RESULT_OP_DELETE = 2;
    public static final int RESULT_OP_SAVE = 3;
    public static final int RESULT_OP_RESEND = 4;

    public static final String ACTION_CANCEL_MSG_NOTIFY = "com.solrivik.insurcircle.chat.action.ACTION_CANCEL_MSG_NOTIFY";
    public static final String ACTION_SHOW_ORIGINAL_IMG = "com.solrivik.insurcircle.chat.ACTION_SHOW_ORIGINAL_IMG";
    public static final String ACTION_MENU_ENABLED = "com.solrivik.insurcircle.chat.ACTION_MENU_ENABLED";

    public static final String EXTRA_NEED_SAVE = "needSave";
    public static final String EXTRA_NEED_RESEND = "needResend";
    public static final String EXTRA_MSG_TYPE = "type";
    public static final String EXTRA_FILE_PATH = "file_path";
    public static final String EXTRA_MSG_ITEM_POSITION = "item";

    public static final int MAX_TEXT_MSG_LENGTH = 1024;

}
