package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's image of one size, kept by the IM server under its uuid.
 */
public class TIMImage {

    private final TIMImageType mType;
    private final String mUuid;

    TIMImage(TIMImageType type, String uuid) {
        mType = type;
        mUuid = uuid;
    }

    public TIMImageType getType() {
        return mType;
    }

    public String getUuid() {
        return mUuid;
    }

    /** Downloads the bytes from the server; cb is called on the main thread. */
    public void getImage(TIMValueCallBack<byte[]> cb) {
        ImStore.async(new ImStore.Task<byte[]>() {
            @Override
            public byte[] run() throws ImStore.ImException {
                return ImStore.download(mUuid);
            }
        }, cb);
    }
}
