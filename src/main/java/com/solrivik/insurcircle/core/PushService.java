/*
 * Shows a notification when a one-to-one chat message arrives while the app is in the background,
 * and removes it on logout or on a cancel request. onCreate registers a broadcast receiver for the
 * logout action sent by InitService and for ChatConfig.ACTION_CANCEL_MSG_NOTIFY, and adds a
 * message listener to TIMManager; onDestroy removes both. Notifications are posted and cancelled
 * under the single id PushUtil.ID_PUSH_IM.
 */
package com.solrivik.insurcircle.core;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.solrivik.base.sys.SystemTools;
import com.solrivik.chat.ChatConfig;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.activity.MainActivity;
import com.solrivik.utils.PushUtil;

import java.util.List;

public class PushService extends Service {

    /**
     * Both actions cancel the same chat notification id, so a logout clears any chat alert left
     * from the previous account.
     */
    private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.solrivik.bidaagent.action.ACTION_ACCOUNT_LOGOUT":
                    case ChatConfig.ACTION_CANCEL_MSG_NOTIFY:
                        PushUtil.cancelNotify(PushService.this, PushUtil.ID_PUSH_IM);
                        break;
                }
            }
        }
    };

    private TIMMessageListener mTimListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            // Notify only while the app is in background
            if (list != null && !list.isEmpty() && !SystemTools.isAtForeground(getApplicationContext())) {
                // Only the first message of each batch becomes a notification.
                pushC2CMessage(PushService.this, list.get(0));
            }

            return false;
        }
    };

    private void pushC2CMessage(Context context, TIMMessage timMessage) {
        Notification notify;
        TIMConversation conversation = timMessage.getConversation();
        // Messages from other conversation types produce no notification.
        if(conversation.getType() == TIMConversationType.C2C) {
            String title, content;
            title = "在线客服";

            // Only the first element decides the text, so a message that starts with an image
            // shows the image placeholder even if text follows.
            TIMElem firstElem = timMessage.getElement(0);
            switch (firstElem.getType()) {
                // default shares the Invalid branch, so any element type not listed gets the
                // generic new-message text.
                default:
                case Invalid:
                    content = "一条新消息";
                    break;
                case Text:
                    TIMTextElem textElem = (TIMTextElem) firstElem;
                    content = textElem.getText();
                    break;
                case Image:
                    content = "[图片]";
                    break;
                case Sound:
                    content = "[语音]";
                    break;
                case File:
                    content = "[文件]";
                    break;
            }

            // The ticker joins title and content with a colon. For example, a text element "hello"
            // gives the title, a colon, then hello.
            String ticker = new StringBuffer(title).append(":").append(content).toString();
            // Intent contains the component name and data
            Intent notificationIntent = new Intent(PushService.this, MainActivity.class);
            // It is posted under ID_PUSH_IM, the id the receiver cancels.
            notify = PushUtil.makeNotify(context, notificationIntent, title, content, R.mipmap.small_logo_40x40, ticker);
            PushUtil.pushNotify(PushService.this, PushUtil.ID_PUSH_IM, notify);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrivik.bidaagent.action.ACTION_ACCOUNT_LOGOUT");
        filter.addAction(ChatConfig.ACTION_CANCEL_MSG_NOTIFY);
        registerReceiver(mPushReceiver, filter);

        TIMManager.getInstance().addMessageListener(mTimListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes both registrations from onCreate, so neither the receiver nor the IM
        // listener outlives the service.
        unregisterReceiver(mPushReceiver);
        TIMManager.getInstance().removeMessageListener(mTimListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base Service result is returned unchanged; all setup happens in onCreate.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
