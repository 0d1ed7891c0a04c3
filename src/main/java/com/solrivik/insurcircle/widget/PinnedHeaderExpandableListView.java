/*
 * The header is not a list child: the list measures it in onMeasure, places it in onLayout, and
 * moves and refills it on every scroll through configureHeaderView. It then draws it by hand in
 * dispatchDraw, over the rows. The adapter passed to setAdapter must also implement HeaderAdapter.
 * It decides the header's state for the top row and fills the header's content. Call setHeaderView
 * before layout so measuring and placing have a view to work on.
 */
package com.solrivik.insurcircle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose top shows a header view for the group being scrolled through; the
 * next group's row pushes it up out of the way.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * The adapter tells the header's state and fills it.
     */
    public interface HeaderAdapter {
        /** 不显示 */
        int PINNED_HEADER_GONE = 0;
        /** 显示在顶部 */
        int PINNED_HEADER_VISIBLE = 1;
        /** 被下一组推上去 */
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * The header state at the top row, childPosition -1 for a group row.
         */
        int getHeaderState(int groupPosition, int childPosition);

        /**
         * alpha runs from 0 to 255: 255 while the header sits in place, lower as the next group
         * pushes it up.
         */
        void configureHeader(View header, int groupPosition, int childPosition, int alpha);

        void setGroupClickStatus(int groupPosition, int status);

        int getGroupClickStatus(int groupPosition);
    }

    private View mHeaderView;
    /**
     * Set only by configureHeaderView and read by dispatchDraw to decide whether to draw the
     * header.
     */
    private boolean mHeaderViewVisible;
    /**
     * Width and height are cached from the last measure so layout and the push-up math reuse them.
     */
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    private HeaderAdapter mAdapter;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list is its own scroll listener so the header follows every scroll; setting another
        // scroll listener replaces this one.
        setOnScrollListener(this);
    }

    public void setHeaderView(View view) {
        mHeaderView = view;
        // measureChild reads these params, so they must be set before the next measure;
        // MATCH_PARENT makes the header span the list's width.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setFadingEdgeLength(0);
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Throws ClassCastException if the adapter does not implement HeaderAdapter.
        mAdapter = (HeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is measured by hand with the list's own specs, because it is not a child
            // the list measures itself.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            // Starts from the top-left at its measured size, then configureHeaderView adjusts it
            // for the current first row.
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * Sets the header's text, place and visibility for the row at the given flat position.
     */
    private void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null || getExpandableListAdapter().getGroupCount() == 0) {
            mHeaderViewVisible = false;
            return;
        }
        // Converts the flat position to a packed group/child pair; childPosition comes out -1 when
        // the row is a group row.
        long packed = getExpandableListPosition(position);
        int groupPosition = ExpandableListView.getPackedPositionGroup(packed);
        int childPosition = ExpandableListView.getPackedPositionChild(packed);
        // A position outside any group, such as a list header row, gives a negative group, so no
        // pinned header is shown.
        if (groupPosition < 0) {
            mHeaderViewVisible = false;
            return;
        }
        switch (mAdapter.getHeaderState(groupPosition, childPosition)) {
            case HeaderAdapter.PINNED_HEADER_GONE:
                mHeaderViewVisible = false;
                break;
            case HeaderAdapter.PINNED_HEADER_VISIBLE:
                mAdapter.configureHeader(mHeaderView, groupPosition, childPosition, 255);
                // Lays the header out again only when it has moved, not on every scroll.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case HeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                // With no rows laid out yet, bottom equals the header height, which takes the
                // unpushed branch.
                int bottom = firstView == null ? mHeaderViewHeight : firstView.getBottom();
                int y;
                int alpha;
                // The first row ends above the header's bottom, so the header slides up by the
                // overlap and fades. Example: header 60, row bottom 45 gives y = -15 and alpha =
                // 255 * 45 / 60 = 191.
                if (bottom < mHeaderViewHeight) {
                    y = bottom - mHeaderViewHeight;
                    alpha = 255 * (mHeaderViewHeight + y) / mHeaderViewHeight;
                } else {
                    y = 0;
                    alpha = 255;
                }
                mAdapter.configureHeader(mHeaderView, groupPosition, childPosition, alpha);
                // The header keeps its height and is shifted by y, so its top part leaves the
                // screen.
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the header sits over the rows.
        if (mHeaderViewVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recomputes the header for the new first row, and invalidate makes dispatchDraw paint it
        // at its new place.
        configureHeaderView(firstVisibleItem);
        invalidate();
    }
}
