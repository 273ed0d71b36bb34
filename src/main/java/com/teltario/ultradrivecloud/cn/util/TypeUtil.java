/*
 * Checks only the first locale's language, so zh-CN and zh-TW both count as Chinese.
 */
package com.teltario.ultradrivecloud.cn.util;

import android.content.Context;

public class TypeUtil {

    /**
     * True when the app's current locale is Chinese.
     */
    public static boolean isZhLanguage(Context context) {
        return "zh".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
