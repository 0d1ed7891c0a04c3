package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's connection listener. The stand-in reports no connection
 * changes, so nothing is called on it.
 */
public interface TIMConnListener {
}
