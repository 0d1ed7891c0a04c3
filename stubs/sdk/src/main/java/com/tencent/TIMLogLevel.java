package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's log levels; the stand-in writes no log.
 */
public enum TIMLogLevel {
    OFF
}
