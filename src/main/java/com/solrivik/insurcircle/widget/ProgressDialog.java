/*
 * The static show method does the whole setup and shows the dialog; the constructor alone sets no
 * content view or message.
 */
package com.solrivik.insurcircle.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.solrivik.insurcircle.R;

/**
 * 转圈加文字的等待框。
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    /**
     * Builds and shows the dialog; an empty title shows no title bar.
     */
    public static ProgressDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        if (TextUtils.isEmpty(title)) {
            // requestWindowFeature must run before setContentView, or the window throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }
        dialog.setContentView(R.layout.dialog_progress);
        ((TextView) dialog.findViewById(R.id.tv_progress_message)).setText(message);
        // When cancelable is false, the back key does not close it, so the caller must dismiss the
        // returned dialog.
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
