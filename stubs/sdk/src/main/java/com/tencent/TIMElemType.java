package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's message element types that the app tells apart.
 */
public enum TIMElemType {
    Invalid, Text, Image, Sound, File, GroupTips, Video
}
