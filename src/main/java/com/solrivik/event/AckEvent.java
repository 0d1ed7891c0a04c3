/*
 * Generic acknowledgement event whose toString prints eventId, sticky and data, leaving extra out.
 */
package com.solrivik.event;

public class AckEvent<E> extends Event<E> {
    @Override
    public String toString() {
        return new StringBuffer("AckEvent[ eventId : ")
                .append(eventId)
                .append(" , sticky : ")
                .append(sticky)
                .append(" , data : ")
                .append(data)
                .append(" ]").toString();
    }
}
