/*
 * Resolves a color resource id to its int color through ResourcesCompat, with no theme applied.
 */
package com.calvemex.library.utils.statusbar;

import android.content.Context;

import androidx.core.content.res.ResourcesCompat;

public class ColorUtils {
    public static int getColor(Context context, int resId) {
        return ResourcesCompat.getColor(context.getResources(), resId, null);
    }
}
