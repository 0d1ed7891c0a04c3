/*
 * Contract that turns an Event into a RequestModel.
 */
package com.solrivik.event;

import com.solrivik.network.RequestModel;

/**
 * 事件传递invoker
 */
public interface Transferable {
    RequestModel transfer(Event e);
}
