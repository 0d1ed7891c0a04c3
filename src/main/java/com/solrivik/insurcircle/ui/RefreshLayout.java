package com.solrivik.insurcircle.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull to refresh, plus load more: once an OnLoadListener is set, scrolling its ListView child to
 * the last row calls onLoad, unless it is loading (until setLoading(false)) or refreshing.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean mLoading;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
        // Forces a layout pass so onLayout finds the ListView and takes its scroll listener now.
        requestLayout();
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    /**
     * The list's scroll listener is taken only once a load listener is set, so a screen that
     * listens to its list itself keeps its own listener.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Found once, and only among direct children; the first ListView wins.
        if (mListView == null && mOnLoadListener != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ListView) {
                    mListView = (ListView) child;
                    mListView.setOnScrollListener(this);
                    break;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: rows 20 to 29 visible of 30 gives 20 + 10 >= 30, so onLoad fires;
        // totalItemCount > 0 keeps an empty list from loading.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && !mLoading && !isRefreshing() && mOnLoadListener != null) {
            // Set before the call so repeated scroll callbacks do not load twice; the listener
            // must call setLoading(false) when done, failure included.
            mLoading = true;
            mOnLoadListener.onLoad();
        }
    }
}
