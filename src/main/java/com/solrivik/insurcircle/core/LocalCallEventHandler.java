/*
 * Answers requests that need no network by reading or writing the app_enabled flag in the
 * BAApplication preference file. A check request posts an ack holding the stored Boolean, which
 * defaults to false. An enable request stores the Boolean from the event data. After any event it
 * clears the event's data and extra, and it removes a sticky event from the bus once a subscriber
 * for its class exists.
 */
package com.solrivik.insurcircle.core;

import android.content.Context;

import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.LocalCallEvent;

public class LocalCallEventHandler {

    private static LocalCallEventHandler mProcessor;

    private Context mContext;

    private LocalCallEventHandler(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static LocalCallEventHandler getInstance(Context context) {
        if (mProcessor == null) {
            synchronized (LocalCallEventHandler.class) {
                mProcessor = new LocalCallEventHandler(context);
            }
        }
        return mProcessor;
    }

    public <E> void handle(LocalCallEvent<E> event) {
        switch (event.eventId) {

            case EventSet.CALL_CHECK_APP_ENABLED:
                Boolean isAppEnabled = StorageManager.getInstance(mContext)
                        .getPreferValue("BAApplication", "app_enabled", false);
                AckEvent<Boolean> ack = new AckEvent<>();
                // CALL_CHECK_APP_ENABLED 7 plus 200 gives 207, ACK_CHECK_APP_EANBLED.
                ack.eventId = event.eventId + EventSet.ACK_DEFAULT;
                ack.data = isAppEnabled;
                ack.sticky = EventManager.Category.NORMAL;
                EventManager.getInstance().postEvent(ack.sticky, ack);
                break ;

            case EventSet.CALL_ENABLE_APP:
                StorageManager.getInstance(mContext).putPreferValue(
                        "BAApplication", "app_enabled",
                        event.data instanceof Boolean ? (Boolean)event.data : false);
                break ;

        }
        // This runs after the switch, so both cases finish with the data first. Ids with no case
        // go straight to this cleanup.
        event.data = null; // Release data of current Event
        event.extra = null;

        // Remove consumed sticky event.
        if (event.sticky == EventManager.Category.STICKY && EventManager.getInstance().hasSubscriberForEvent(event.getClass())) {
            EventManager.getInstance().removeStickyEvent(event);
        }
    }
}
