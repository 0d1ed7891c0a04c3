/*
 * Request-side event whose constructors set eventId, sticky and an optional extra map; the
 * two-argument form leaves extra null. Its toString shows only eventId and sticky, not data or
 * extra.
 */
package com.solrivik.event;

import java.util.Map;

public class CallEvent<E> extends Event<E> {

    public CallEvent(int eventId, int sticky, Map<String, String> extra) {
        this.eventId = eventId;
        this.sticky = sticky;
        this.extra = extra;
    }

    public CallEvent(int eventId, int sticky) {
        this(eventId, sticky, null);
    }

    @Override
    public String toString() {
        return new StringBuffer("CallEvent[ eventId : ")
                .append(eventId)
                .append(" , sticky : ")
                .append(sticky)
                .append(" ]")
                .toString();
    }
}
