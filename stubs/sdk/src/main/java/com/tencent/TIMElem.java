package com.tencent;

import com.google.gson.JsonObject;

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

    /** The element as the IM server keeps it; files are uploaded first. */
    JsonObject toJson(ImStore store) throws ImStore.ImException {
        JsonObject o = new JsonObject();
        o.addProperty("type", mType.name());
        return o;
    }
}
