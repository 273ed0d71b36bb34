/*
 * Plain stand-in for com.jude.swipbackhelper (not served), whose swipe-to-close gesture only
 * decorates an activity's window: the activity runs as it is, without the gesture.
 */
package com.jude.swipbackhelper;

import android.app.Activity;

public final class SwipeBackHelper {
    private SwipeBackHelper() {
    }

    public static void onCreate(Activity activity) {
    }
}
