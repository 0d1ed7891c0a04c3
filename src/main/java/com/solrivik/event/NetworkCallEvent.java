/*
 * CallEvent subtype mirroring CallEvent's constructors. Its one-argument form passes
 * Category.NORMAL and a null extra map directly to the full constructor.
 */
package com.solrivik.event;

import java.util.Map;

public class NetworkCallEvent<E> extends CallEvent<E> {

    public NetworkCallEvent(int eventId, int sticky, Map<String, String> extra) {
        super(eventId, sticky, extra);
    }

    public NetworkCallEvent(int eventId, int sticky) {
        this(eventId, sticky, null);
    }

    public NetworkCallEvent(int eventId) {
        this(eventId, EventManager.Category.NORMAL, null);
    }

}
