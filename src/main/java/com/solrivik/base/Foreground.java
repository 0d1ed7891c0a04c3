package com.solrivik.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the activities' life cycle to know whether any screen of the app is in the foreground.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    /**
     * The single instance; only init creates it, so callbacks are registered at most once and the
     * count is never split across objects.
     */
    private static Foreground mInstance;

    /**
     * Number of activities between onResume and onPause.
     */
    private int mResumed = 0;

    private Foreground() {
    }

    /**
     * Registers once per process; later calls do nothing.
     */
    public static synchronized void init(Application application) {
        if (mInstance == null) {
            mInstance = new Foreground();
            application.registerActivityLifecycleCallbacks(mInstance);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every resume is matched by a pause, so the count returns to 0 when no screen is in
        // front.
        mResumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mResumed--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
