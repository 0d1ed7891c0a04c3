package com.baidu.mobstat;

/**
 * Stand-in for Baidu statistics' send strategy: only the value the app passes.
 */
public enum SendStrategyEnum {
    APP_START
}
