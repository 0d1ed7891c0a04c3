package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's image sizes.
 */
public enum TIMImageType {
    /**
     * No Large size here, unlike the SDK.
     */
    Original, Thumb
}
