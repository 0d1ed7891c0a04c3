package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's message element.
 */
public class TIMElem {

    private final TIMElemType mType;

    TIMElem(TIMElemType type) {
        mType = type;
    }

    public TIMElemType getType() {
        return mType;
    }
}
