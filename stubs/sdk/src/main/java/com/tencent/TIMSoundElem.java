package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's voice element: the recorded bytes travel with the message.
 */
public class TIMSoundElem extends TIMElem {

    private byte[] mData;
    private long mDuration;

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

    /** Hands the bytes back on the main thread. */
    public void getSound(final TIMValueCallBack<byte[]> cb) {
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(mData);
            }
        });
    }
}
