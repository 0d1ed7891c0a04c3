/*
 * The text reaches the IM server only as the text field that toJson adds.
 */
package com.tencent;

import com.google.gson.JsonObject;

/**
 * Stand-in for the Tencent IM SDK's text element.
 */
public class TIMTextElem extends TIMElem {

    private String mText;

    public TIMTextElem() {
        super(TIMElemType.Text);
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    @Override
    JsonObject toJson(ImStore store) throws ImStore.ImException {
        JsonObject o = super.toJson(store);
        o.addProperty("text", mText);
        return o;
    }
}
