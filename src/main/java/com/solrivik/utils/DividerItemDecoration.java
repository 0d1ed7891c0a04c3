package com.solrivik.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's android:listDivider after each item: orientation 1 (vertical) puts a line
 * under each item, orientation 0 (horizontal) a line to its right, each as long as the item.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int HORIZONTAL_LIST = 0;

    private Drawable mDivider;
    private int mOrientation;
    private int mSize;

    public DividerItemDecoration(Context context, int orientation) {
        // The theme must define android:listDivider; a null drawable fails on the lines below.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
        // A shape divider may have only a height, so that serves as the width too.
        int size = orientation == HORIZONTAL_LIST && mDivider.getIntrinsicWidth() > 0
                ? mDivider.getIntrinsicWidth() : mDivider.getIntrinsicHeight();
        // At least 1 px, so a divider with no intrinsic size still shows and takes space.
        mSize = Math.max(size, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Any orientation other than 0 draws lines under items.
            if (mOrientation == HORIZONTAL_LIST) {
                // Drawn just past the margin, inside the gap getItemOffsets reserves.
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, child.getTop(), left + mSize, child.getBottom());
            } else {
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(child.getLeft(), top, child.getRight(), top + mSize);
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == HORIZONTAL_LIST) {
            // The gap equals mSize so the line fills it exactly; the last item gets one too.
            outRect.set(0, 0, mSize, 0);
        } else {
            outRect.set(0, 0, 0, mSize);
        }
    }
}
