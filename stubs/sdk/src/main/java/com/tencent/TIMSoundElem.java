package com.tencent;

import com.google.gson.JsonObject;

/**
 * Stand-in for the Tencent IM SDK's voice element: the recorded bytes are uploaded to the IM
 * server when the message is sent, and a received one is downloaded from there.
 */
public class TIMSoundElem extends TIMElem {

    private byte[] mData;
    private long mDuration;
    /** The server's name of the bytes; null until uploaded. */
    String uuid;

    public TIMSoundElem() {
        super(TIMElemType.Sound);
    }

    public void setData(byte[] data) {
        mData = data;
    }

    /** The length in seconds. */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    /** The bytes, downloaded unless recorded here; cb is called on the main thread. */
    public void getSound(TIMValueCallBack<byte[]> cb) {
        ImStore.async(new ImStore.Task<byte[]>() {
            @Override
            public byte[] run() throws ImStore.ImException {
                return mData != null ? mData : ImStore.download(uuid);
            }
        }, cb);
    }

    @Override
    JsonObject toJson(ImStore store) throws ImStore.ImException {
        if (uuid == null) {
            uuid = store.upload(mData, false, 0).get("uuid").getAsString();
        }
        JsonObject o = super.toJson(store);
        o.addProperty("uuid", uuid);
        o.addProperty("duration", mDuration);
        return o;
    }
}
