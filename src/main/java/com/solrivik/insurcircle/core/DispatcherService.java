package com.solrivik.insurcircle.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.solrivik.event.EventManager;
import com.solrivik.event.LocalCallEvent;
import com.solrivik.event.NetworkCallEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hands every call event on the bus to its handler, off the main thread. Sticky calls (auto login
 * posts one) are received even when posted before this service registered.
 */
public class DispatcherService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering in onCreate means a sticky call posted earlier is delivered straight away.
        EventManager.getInstance().register(this);
    }

    /**
     * A consumed sticky call is removed so a later registration does not send it again.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onNetworkCallEvent(NetworkCallEvent event) {
        // BACKGROUND mode keeps the handler off the main thread, so it may block.
        NetworkCallEventHandler.getInstance(getApplicationContext()).handle(event);
        if (event.sticky == EventManager.Category.STICKY) {
            EventManager.getInstance().removeStickyEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onLocalCallEvent(LocalCallEvent event) {
        LocalCallEventHandler.getInstance(getApplicationContext()).handle(event);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered so the bus stops delivering to a destroyed service.
        EventManager.getInstance().unregister(this);
    }
}
