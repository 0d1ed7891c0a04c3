package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's image of one size, made when its message is sent.
 */
public class TIMImage {

    private final TIMImageType mType;
    private final String mUuid;
    private final byte[] mData;

    TIMImage(TIMImageType type, String uuid, byte[] data) {
        mType = type;
        mUuid = uuid;
        mData = data;
    }

    public TIMImageType getType() {
        return mType;
    }

    public String getUuid() {
        return mUuid;
    }

    /** Hands the bytes back on the main thread. */
    public void getImage(final TIMValueCallBack<byte[]> cb) {
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(mData);
            }
        });
    }
}
