/*
 * Adjusts the status bar of an activity's window: see-through with content beneath it, or dark or
 * light icons. Each change ORs into or masks the decor view's existing flags, so other system UI
 * flags stay set.
 */
package com.calvemex.library.utils.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SystemBarUtils {

    /**
     * Lays the content out under a transparent status bar.
     */
    public static void transparencyBar(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag is cleared and bar backgrounds are enabled because
        // setStatusBarColor takes effect only with both.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Dark status bar icons, for light backgrounds.
     */
    public static void StatusBarDarkMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Light status bar icons, for dark backgrounds.
     */
    public static void StatusBarLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Clearing only the light-status-bar bit returns the icons to their light default.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
