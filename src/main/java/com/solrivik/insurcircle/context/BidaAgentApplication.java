package com.solrivik.insurcircle.context;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.core.InitService;
import com.solrivik.insurcircle.statistic.StatisticManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's Application: sets up statistics and starts InitService.
 */
public class BidaAgentApplication extends Application {

    private static BidaAgentApplication mInstance;

    /**
     * Volley queue for requests that screens send themselves (BaseActivity.addToRequestQueue).
     */
    private RequestQueue mRequestQueue;

    private String mLogoPath;

    public static BidaAgentApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so anything started below can already call getInstance().
        mInstance = this;

        // Statistics are set up before any screen's onResume reports a page.
        StatisticManager.init(this);

        Intent intent = new Intent(this, InitService.class);
        // InitService reads this extra to choose its action.
        intent.putExtra(InitService.EXTRA_ACTION_TYPE, InitService.FLAG_ACTION_INIT);
        startService(intent);
    }

    /**
     * Synchronized so concurrent first callers share one queue, built on the application context.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Path of the app logo as a PNG file, written under the files folder on first use; the share
     * image. Null if it cannot be written.
     */
    public synchronized String getLogoPath() {
        if (mLogoPath == null) {
            File file = new File(getFilesDir(), "share_logo.png");
            // An existing file is reused, so a changed logo resource is not picked up while the
            // old file remains.
            if (!file.exists()) {
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.small_logo_40x40);
                if (logo == null) {
                    // Null is not cached; each later call tries again.
                    return null;
                }
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    logo.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (IOException e) {
                    // A partly written file is removed so the next call writes it again instead of
                    // reusing it.
                    file.delete();
                    return null;
                }
            }
            mLogoPath = file.getAbsolutePath();
        }
        return mLogoPath;
    }
}
