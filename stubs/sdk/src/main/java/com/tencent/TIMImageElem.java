package com.tencent;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Stand-in for the Tencent IM SDK's image element: the file at the path is uploaded when the
 * message is sent; the server makes the thumbnail, and compresses the original unless the level
 * is 0.
 */
public class TIMImageElem extends TIMElem {

    private String mPath;
    private int mLevel = 1;
    private final ArrayList<TIMImage> mImages = new ArrayList<>();

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    /** 0 sends the original picture, other levels a compressed one. */
    public void setLevel(int level) {
        mLevel = level;
    }

    public void setPath(String path) {
        mPath = path;
    }

    /** A thumbnail and an original once the message is sent; empty before. */
    public ArrayList<TIMImage> getImageList() {
        return mImages;
    }

    @Override
    JsonObject toJson(ImStore store) throws ImStore.ImException {
        if (mImages.isEmpty()) {
            byte[] data;
            try {
                data = Files.readAllBytes(new File(mPath).toPath());
            } catch (IOException e) {
                throw new ImStore.ImException(6004, "file not found");
            }
            JsonObject reply = store.upload(data, true, mLevel);
            mImages.add(new TIMImage(TIMImageType.Thumb, reply.get("thumb").getAsString()));
            mImages.add(new TIMImage(TIMImageType.Original, reply.get("uuid").getAsString()));
        }
        JsonObject o = super.toJson(store);
        o.addProperty("thumb", mImages.get(0).getUuid());
        o.addProperty("uuid", mImages.get(1).getUuid());
        return o;
    }
}
