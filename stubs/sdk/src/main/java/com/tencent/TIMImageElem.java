package com.tencent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the Tencent IM SDK's image element: the file is read when the message is sent and
 * kept as both the thumbnail and the original, whatever the level.
 */
public class TIMImageElem extends TIMElem {

    private String mPath;
    private final ArrayList<TIMImage> mImages = new ArrayList<>();

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    /** 0 sends the original picture, other levels a compressed one; the stand-in keeps it as is. */
    public void setLevel(int level) {
    }

    public void setPath(String path) {
        mPath = path;
    }

    /** Empty until the message is sent. */
    public ArrayList<TIMImage> getImageList() {
        return mImages;
    }

    void upload() throws IOException {
        if (mImages.isEmpty()) {
            byte[] data = Files.readAllBytes(new File(mPath).toPath());
            String uuid = UUID.randomUUID().toString();
            mImages.add(new TIMImage(TIMImageType.Thumb, uuid, data));
            mImages.add(new TIMImage(TIMImageType.Original, uuid, data));
        }
    }
}
