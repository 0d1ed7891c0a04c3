package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's connection listener. The in-process store never loses its
 * connection, so nothing is called on it.
 */
public interface TIMConnListener {
}
