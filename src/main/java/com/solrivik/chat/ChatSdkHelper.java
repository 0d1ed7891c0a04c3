/*
 * Lazily built singleton that initialises the chat SDK once. The first getInstance call stores its
 * Context, passes null as the connection listener, turns off SDK logging and crash reporting, then
 * calls init with ChatConfig's app id and account type. Later getInstance calls ignore their
 * Context.
 */
package com.solrivik.chat;

import android.content.Context;

import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;

public class ChatSdkHelper {

    private boolean isChatSDKInited = false;

    private Context mContext;

    private volatile static ChatSdkHelper mHelper;

    private ChatSdkHelper(Context context) {
        mContext = context;

        init();
    }

    public static ChatSdkHelper getInstance(Context context) {
        if (mHelper == null) {
            synchronized (ChatSdkHelper.class) {
                if (mHelper == null) {
                    mHelper = new ChatSdkHelper(context);
                }
            }
        }
        return mHelper;
    }

    private boolean init() {
        if (!isChatSDKInited) {
            initChatSdk();
            // The flag is set only after initChatSdk returns; if it throws, the constructor fails
            // and no instance is stored.
            isChatSDKInited = true;
        }
        return true;
    }

    private void initChatSdk() {
        TIMManager tm = TIMManager.getInstance();
        setChatConnectionListener(null);
        tm.setLogPrintEanble(false);
        tm.setLogLevel(TIMLogLevel.OFF);
        TIMManager.getInstance().disableCrashReport();
        tm.init(mContext, ChatConfig.SDK_APP_ID, String.valueOf(ChatConfig.ACCOUNT_TYPE));
    }

    public void setChatConnectionListener(ChatConnectionCallback chatConnectionCallback) {
        TIMManager.getInstance().setConnectionListener(chatConnectionCallback);
    }
}
