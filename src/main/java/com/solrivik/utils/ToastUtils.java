package com.solrivik.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {

    }

    /**
     * Shows a short toast; from any other thread it is posted to the main looper.
     */
    public static void show(final Context context, final String text) {
        // A toast needs a looper thread. Showing it at once only on the main thread keeps worker
        // threads without a looper from throwing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            // The toast shows later, so context and text are kept by the Runnable until the main
            // looper runs it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
