/*
 * Supplies four fixed guide pages for a ViewPager. Each page inflates item_guide and loads one of
 * four guide images. Only the last page shows the use-now button, which calls the supplied
 * callback with null. Pages are added to the container when instantiated and removed when
 * destroyed, and the inflated view itself is the page's key.
 */
package com.solrivik.insurcircle.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solrivik.base.Callback;
import com.solrivik.insurcircle.R;

public class GuidePagePagerAdapter extends PagerAdapter {

    private Context mContext;

    /**
     * May be null; the click handler checks it before invoking.
     */
    private Callback<?> callback;

    public GuidePagePagerAdapter(Context context, Callback<Object> callback) {
        mContext = context;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // Must match the cases 0 to 3 handled in instantiateItem.
        return 4;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The object is the view that instantiateItem returned, so it can be removed from the
        // container directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches only the exact view that instantiateItem created for it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_guide, null);
        final View btn = view.findViewById(R.id.bt_use_now);

        switch (position) {
            case 0:
                Glide.with(mContext).load(R.mipmap.guide1).asBitmap()
                        .into((ImageView) view.findViewById(R.id.iv_guide));
                // The first three pages hide the button, so only the final page offers a way to
                // leave the guide.
                btn.setVisibility(View.GONE);
                break;
            case 1:
                Glide.with(mContext).load(R.mipmap.guide2).asBitmap()
                        .into((ImageView) view.findViewById(R.id.iv_guide));
                btn.setVisibility(View.GONE);
                break;
            case 2:
                Glide.with(mContext).load(R.mipmap.guide3).asBitmap()
                        .into((ImageView) view.findViewById(R.id.iv_guide));
                btn.setVisibility(View.GONE);
                break;
            case 3:
                Glide.with(mContext).load(R.mipmap.guide4).asBitmap()
                        .into((ImageView) view.findViewById(R.id.iv_guide));
                btn.setVisibility(View.VISIBLE);
                // The listener is attached only on the last page, the only one where the button is
                // visible.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.invoke(null);
                        }
                    }
                });
                break;
        }
        container.addView(view);
        return view;
    }
}
