/*
 * Glide hands each loaded bitmap to setResource. Instead of setting it directly, this wraps it in
 * a circular rounded drawable and puts that on the target's ImageView.
 */
package com.solrivik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target that shows the loaded bitmap cut to a circle (avatars).
 */
public class CircleBitmapImageViewTarget extends BitmapImageViewTarget {

    private Context mContext;

    public CircleBitmapImageViewTarget(Context context, ImageView view) {
        super(view);
        mContext = context;
    }

    @Override
    protected void setResource(Bitmap resource) {
        // The resources give the display density the drawable uses to size the bitmap.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
        // Circular sets the corner radius to half the shorter side.
        drawable.setCircular(true);
        getView().setImageDrawable(drawable);
    }
}
