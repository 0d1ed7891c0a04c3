/*
 * Sets up sharing and chat support at startup and starts the dispatcher and push services, then
 * stays subscribed to the event bus to react to two server replies. onCreate initializes
 * ShareManager and the chat helper and registers with EventManager. onStart starts
 * DispatcherService and PushService only when the intent carries FLAG_ACTION_INIT. On an
 * auto-logout reply it wipes the stored account and broadcasts the logout action that PushService
 * listens for. On an overview reply it saves the user's nickname and avatar in a preference file
 * named after the user id.
 */
package com.solrivik.insurcircle.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.solrivik.base.Foreground;
import com.solrivik.chat.ChatSdkHelper;
import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.insurcircle.core.account.AccountManager;
import com.solrivik.insurcircle.core.model.Profile;
import com.solrivik.insurcircle.core.model.Result;
import com.solrivik.sharesdk.ShareManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InitService extends Service {

    /**
     * Only this value of EXTRA_ACTION_TYPE triggers init(). An intent without the extra reads 0
     * and does nothing.
     */
    public static final int FLAG_ACTION_INIT = 0x01;

    public static final String EXTRA_ACTION_TYPE = "type";

    // Context for entire Application
    private Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();

        // This must happen before any reply this service should see. onDestroy unregisters so the
        // bus stops delivering to a destroyed instance.
        EventManager.getInstance().register(this);

        ShareManager.init(mAppContext);
        initChatSdk();
    }

    protected void init() {
        startService(new Intent(this, DispatcherService.class));
        startService(new Intent(this, PushService.class));
    }

    private void initChatSdk() {
        ChatSdkHelper.getInstance(mAppContext);
        Foreground.init(getApplication());
    }

    /**
     * Each startService call reaches here. The null check covers a start that arrives without an
     * intent.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            int type = intent.getIntExtra(EXTRA_ACTION_TYPE, 0);
            switch (type) {
                case FLAG_ACTION_INIT:
                    init();
                    break;
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(this);
    }

    /**
     * BACKGROUND mode delivers on a worker thread, so this method does only storage and broadcast
     * work and no UI work.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckEvent(AckEvent event) {
        // Sticky events are ignored; only NORMAL-category acks are acted on.
        if (event == null || event.sticky != EventManager.Category.NORMAL) {
            return;
        }

        switch (event.eventId) {
            case EventSet.ACK_AUTO_LOGOUT: // Receive auto logout ack from server
                // A Result payload is required. Every stored credential is then reset to empty,
                // zero or false before the broadcast is sent, so receivers see the cleared state.
                if (event.data instanceof Result) {
                    // Clean cache info
                    AccountManager.getInstance(mAppContext).setUsername("");
                    AccountManager.getInstance(mAppContext).setPassword("");
                    AccountManager.getInstance(mAppContext).setLoginStatus(0);
                    AccountManager.getInstance(mAppContext).setUid(0);
                    AccountManager.getInstance(mAppContext).setAutoLoginEnabled(false);
                    AccountManager.getInstance(mAppContext).setChatSig("");
                    AccountManager.getInstance(mAppContext).setChatUid("");
                    AccountManager.getInstance(mAppContext).setAsCustomer(false);

                    // Broadcast logout
                    Intent intent = new Intent("com.solrivik.bidaagent.action.ACTION_ACCOUNT_LOGOUT");
                    sendBroadcast(intent);
                }
                break;

            case EventSet.ACK_GET_MY_OVERVIEW:
                if (event.data instanceof Profile) {
                    Profile p = (Profile) event.data;
                    // Only a successful reply (result 1) with a nonzero user id is cached. For
                    // example, userId 1024 writes the nickname and avatar keys into the preference
                    // file named "1024".
                    if (p.result == 1 && p.userId != 0) {
                        String filename = String.valueOf(p.userId);
                        StorageManager.getInstance(mAppContext).putPreferValue(filename, "nickname", p.nickname);
                        StorageManager.getInstance(mAppContext).putPreferValue(filename, "avatar", p.avatar);
                    }
                }
                break;
        }
    }
}
