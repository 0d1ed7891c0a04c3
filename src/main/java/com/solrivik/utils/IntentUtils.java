/*
 * Starts an activity of the given class with a bare explicit intent; never instantiated.
 */
package com.solrivik.utils;

import android.content.Context;
import android.content.Intent;

public final class IntentUtils {

    private IntentUtils() {

    }

    public static void startActivity(Context context, Class<?> clazz) {
        context.startActivity(new Intent(context, clazz));
    }
}
