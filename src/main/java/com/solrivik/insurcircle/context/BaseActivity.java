package com.solrivik.insurcircle.context;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.solrivik.base.sys.Density;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.statistic.StatisticManager;

import java.lang.ref.WeakReference;

/**
 * Base of the app's screens: shared fields, the toolbar hook, toasts, the Volley queue and page
 * statistics.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mAppContext;
    protected Resources mResources;
    protected String mClazzTag;
    /**
     * Page name reported to the statistics services; the class name unless a screen sets it.
     */
    protected String mStatPageName;
    protected BidaAgentApplication mApp;

    /**
     * True between onResume and onPause.
     */
    private volatile boolean mIsTop = false;

    /**
     * The fields are set before a subclass's onCreate body runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = getApplicationContext();
        mResources = getResources();
        mClazzTag = getClass().getSimpleName();
        // Set after mClazzTag so a subclass can overwrite it in its own onCreate, before onResume
        // first reports it.
        mStatPageName = mClazzTag;
        // Throws ClassCastException if the manifest names a different Application class.
        mApp = (BidaAgentApplication) getApplication();
    }

    /**
     * Sets up the layout's R.id.toolbar, if any, as the action bar without a title, then lets the
     * screen fill it in onCreateCustomToolBar.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Runs on every setContentView(int), so a layout without R.id.toolbar skips the toolbar
        // setup.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The title is hidden so only the views added in onCreateCustomToolBar show.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            onCreateCustomToolBar(toolbar);
        }
    }

    /**
     * Screens inflate their own toolbar layout into the toolbar here.
     */
    public void onCreateCustomToolBar(Toolbar toolbar) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsTop = true;
        // Passed weakly so the statistics side cannot keep the activity alive through this
        // reference.
        StatisticManager.getInstance().onPageStart(new WeakReference<Context>(this), mStatPageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsTop = false;
        // Must report the same page name as onPageStart, so mStatPageName should not change while
        // the screen is resumed.
        StatisticManager.getInstance().onPageEnd(new WeakReference<Context>(this), mStatPageName);
    }

    /**
     * @param onUiThread true when the caller is on the UI thread; otherwise the toast is posted to it
     */
    public void showToast(boolean onUiThread, final String msg) {
        // Both checks are needed: a caller that claims the UI thread but is not on it still has
        // the toast posted.
        if (onUiThread && Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(mAppContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mAppContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Whether this screen is the resumed one on top.
     */
    public boolean isTopActivity() {
        return mIsTop;
    }

    /**
     * Puts a drawable of width x height dp beside the text.
     *
     * @param position 0 left, 1 top, 2 right, 3 bottom
     * @param padding  space between drawable and text, in dp
     */
    public void setButtonDrawableSize(TextView view, int drawableId, float width, float height, int position, float padding) {
        Drawable drawable = ContextCompat.getDrawable(this, drawableId);
        // Explicit bounds are needed because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, uses the bounds as given.
        drawable.setBounds(0, 0, Density.defaultDip2Px(width), Density.defaultDip2Px(height));
        Drawable[] drawables = new Drawable[4];
        // position must be 0 to 3, or this throws ArrayIndexOutOfBoundsException; the other three
        // sides are cleared.
        drawables[position] = drawable;
        view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        view.setCompoundDrawablePadding(Density.defaultDip2Px(padding));
    }

    /**
     * Adds a request, tagged, to the application's Volley queue.
     */
    public void addToRequestQueue(Request<?> request, String tag) {
        // The tag lets a screen cancel its own requests on the shared queue with cancelAll(tag).
        request.setTag(tag);
        mApp.getRequestQueue().add(request);
    }

    public void startQueue() {
        mApp.getRequestQueue().start();
    }
}
