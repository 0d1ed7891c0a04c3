package com.cjj;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.solrivik.insurcircle.R;

/**
 * Stand-in for the MaterialRefreshLayout library: pull down to refresh (SwipeRefreshLayout's own
 * gesture and spinner), and, when the layout says app:isLoadMore="true", a drag up that ends
 * while the content cannot scroll further down asks for more.
 */
public class MaterialRefreshLayout extends SwipeRefreshLayout {

    private final boolean mLoadMore;
    private final int mTouchSlop;
    private MaterialRefreshListener mListener;
    private boolean mLoadingMore;
    private float mDownY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialRefreshLayout);
        mLoadMore = a.getBoolean(R.styleable.MaterialRefreshLayout_isLoadMore, false);
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        mListener = listener;
    }

    public void finishRefresh() {
        setRefreshing(false);
        if (mListener != null) {
            mListener.onfinish();
        }
    }

    public void finishRefreshLoadMore() {
        mLoadingMore = false;
        if (mListener != null) {
            mListener.onfinish();
        }
    }

    /**
     * A pull down that starts the spinner calls onRefresh when the finger lifts, not when the
     * spinner's animation ends, so it does not wait on drawing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // The content is the last child: SwipeRefreshLayout adds its spinner first.
                View content = getChildAt(getChildCount() - 1);
                if (mLoadMore && !mLoadingMore && mListener != null && !isRefreshing()
                        && mDownY - ev.getY() > mTouchSlop && !content.canScrollVertically(1)) {
                    mLoadingMore = true;
                    mListener.onRefreshLoadMore(this);
                }
                break;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (!wasRefreshing && isRefreshing() && mListener != null) {
            mListener.onRefresh(this);
        }
        return handled;
    }
}
