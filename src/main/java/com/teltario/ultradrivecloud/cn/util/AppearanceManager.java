/*
 * Stores the user's light or dark choice in private preferences and turns it into both AppCompat's
 * default night mode and a Context whose configuration carries the matching night flag. apply
 * reads the stored mode, sets the AppCompat default from it, and builds a new configuration
 * context only for an explicit light or dark choice. The follow-system choice returns the passed
 * context unchanged.
 */
package com.teltario.ultradrivecloud.cn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

public class AppearanceManager {
    public static final int MODE_FOLLOW_SYSTEM = 0;
    public static final int MODE_LIGHT = 1;
    public static final int MODE_DARK = 2;

    private static final String PREFS_NAME = "app_appearance_prefs";
    private static final String KEY_APPEARANCE = "appearance";

    public static int getAppearanceMode(Context context) {
        SharedPreferences shared = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return shared.getInt(KEY_APPEARANCE, MODE_FOLLOW_SYSTEM);
    }

    public static void setAppearanceMode(Context context, int mode) {
        SharedPreferences shared = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit blocks until the value is written, so the choice is on disk before this method
        // returns.
        shared.edit().putInt(KEY_APPEARANCE, mode).commit();
    }

    public static Context apply(Context context) {
        int mode = getAppearanceMode(context);
        // AppCompat's dialogs apply its night mode to the resources they share with the activity,
        // so it follows the same choice.
        AppCompatDelegate.setDefaultNightMode(mode == MODE_DARK ? AppCompatDelegate.MODE_NIGHT_YES
                : mode == MODE_LIGHT ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Any stored value other than 1 or 2, including the default 0, leaves the context's own
        // night flags as they are.
        if (mode != MODE_LIGHT && mode != MODE_DARK) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // Only the night bits of uiMode are cleared, so the UI type bits survive; for dark, the
        // result is those bits OR UI_MODE_NIGHT_YES.
        int flags = configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        configuration.uiMode = flags | resolveNightMode(mode);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Every mode other than MODE_DARK maps to NIGHT_NO; apply calls this only for light or dark.
     */
    static int resolveNightMode(int mode) {
        return mode == MODE_DARK
                ? Configuration.UI_MODE_NIGHT_YES
                : Configuration.UI_MODE_NIGHT_NO;
    }
}
