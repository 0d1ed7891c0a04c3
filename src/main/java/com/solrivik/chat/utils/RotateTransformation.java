/*
 * A Glide bitmap transformation that rotates the decoded bitmap by a fixed angle into a new
 * bitmap; the angle is also part of the cache key.
 */
package com.solrivik.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 按角度旋转图片（如照片的 EXIF 方向）。
 */
public class RotateTransformation extends BitmapTransformation {

    private float mRotateDegrees;

    public RotateTransformation(Context context, float rotateDegrees) {
        super(context);
        mRotateDegrees = rotateDegrees;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Multiples of 360, including 0 and -360, leave the image unchanged, so the input is
        // returned as is.
        if (mRotateDegrees % 360 == 0) {
            return toTransform;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(mRotateDegrees);
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public String getId() {
        // The angle is part of the key, so 90 and 180 are cached separately, e.g. under the suffix
        // ".90.0".
        return "com.solrivik.chat.utils.RotateTransformation." + mRotateDegrees;
    }
}
