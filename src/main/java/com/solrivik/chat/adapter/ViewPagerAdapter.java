/*
 * Pages a fixed list of prebuilt views; each page's key object is the view itself, which is why
 * isViewFromObject compares identity.
 */
package com.solrivik.chat.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 每页一个现成的 View。
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> mPageViews;

    public ViewPagerAdapter(List<View> pageViews) {
        mPageViews = pageViews;
    }

    @Override
    public int getCount() {
        return mPageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mPageViews.get(position);
        // The same view instance is added each time, so it must have been removed in destroyItem
        // first, or adding it to the container again throws.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
