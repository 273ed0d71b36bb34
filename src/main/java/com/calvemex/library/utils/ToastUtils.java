/*
 * Shows toasts from any thread with an application context stored by init, which must run first.
 */
package com.calvemex.library.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static void show(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * duration is in milliseconds; up to 2000 ms gives a short toast, longer a long one.
     */
    public static void showToast(String msg, int duration) {
        int length = duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // Posting to the main looper lets callers on worker threads show toasts; for example 3000
        // gives a long toast, 2000 a short one.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(sContext, msg, length).show());
    }
}
