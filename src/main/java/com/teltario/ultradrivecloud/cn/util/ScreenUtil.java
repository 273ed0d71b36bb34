/*
 * Reads the screen width and converts dp to pixels from the display metrics. dp2Px rounds half up,
 * so 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28.
 */
package com.teltario.ultradrivecloud.cn.util;

import android.content.Context;

/**
 * Screen sizes in pixels, for the bottom dialogs of widget/DialogUtil.
 */
public class ScreenUtil {

    public static int getPxWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
