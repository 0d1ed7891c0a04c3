/*
 * Error acknowledgement event carrying an id, errCode, and the error message as data.
 */
package com.solrivik.event;

public class AckErrEvent extends Event<String> {

    public int errCode;

    public AckErrEvent(int ackErrId, int errorCode, String errorMsg) {
        this.eventId = ackErrId;
        this.errCode = errorCode;
        this.data = errorMsg;
    }

}
