/*
 * CallEvent subtype with the same constructors. The one-argument form sets sticky to
 * Category.NORMAL, so the event posts non-sticky, and leaves extra null.
 */
package com.solrivik.event;

import java.util.Map;

public class LocalCallEvent<E> extends CallEvent<E> {

    public LocalCallEvent(int eventId, int sticky, Map<String, String> extra) {
        super(eventId, sticky, extra);
    }

    public LocalCallEvent(int eventId, int sticky) {
        this(eventId, sticky, null);
    }

    public LocalCallEvent(int eventId) {
        this(eventId, EventManager.Category.NORMAL);
    }

}
