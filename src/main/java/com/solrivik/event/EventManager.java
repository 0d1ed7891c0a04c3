/*
 * Thin singleton wrapper around EventBus.getDefault(), so every caller registers on and posts to
 * the same bus. postEvent(Event) routes by the event's sticky field. Category.STICKY uses
 * postSticky, so a subscriber registering later still receives the latest such event; any other
 * value posts normally. The remaining methods forward straight to the bus.
 */
package com.solrivik.event;

import org.greenrobot.eventbus.EventBus;

public class EventManager {

    private EventBus mBus;

    /**
     * Volatile, like StorageManager's, for the double-checked locking in getInstance.
     */
    private volatile static EventManager mEm;

    private EventManager() {
        mBus = EventBus.getDefault();
    }

    public static EventManager getInstance() {
        if (mEm == null) {
            synchronized (EventManager.class) {
                if (mEm == null) {
                    mEm = new EventManager();
                }
            }
        }
        return mEm;
    }

    public void register(Object obj) {
        // register locks on the class object, the same lock getInstance uses, while unregister and
        // the other forwarding calls take no lock.
        synchronized (EventManager.class) {
            mBus.register(obj);
        }
    }

    public boolean isRegistered(Object obj) {
        return mBus.isRegistered(obj);
    }

    public void unregister(Object obj) {
        mBus.unregister(obj);
    }

    public void postEvent(int category, Object e) {
        switch (category) {
            case Category.STICKY:
                mBus.postSticky(e);
                break;
            default:
                mBus.post(e);
                break;
        }
    }

    public void postEvent(Event e) {
        postEvent(e.sticky, e);
    }

    public void cancelEventDelivery(Object obj) {
        mBus.cancelEventDelivery(obj);
    }


    public boolean hasSubscriberForEvent(Class<?> clz) {
        return mBus.hasSubscriberForEvent(clz);
    }


    public boolean removeStickyEvent(Object obj) {
        return mBus.removeStickyEvent(obj);
    }


    public void removeAllStickyEvents() {
        mBus.removeAllStickyEvents();
    }

    public void removeStickyEvent(Class<?> type) {
        mBus.removeStickyEvent(type);
    }

    public interface Category {
        int NORMAL = 0;
        int STICKY = 1;
    }

}
