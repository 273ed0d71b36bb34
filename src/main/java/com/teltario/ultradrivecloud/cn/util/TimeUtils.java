/*
 * Formats the current time as a fourteen-digit stamp. Locale.US keeps the digits Western under any
 * device locale.
 */
package com.teltario.ultradrivecloud.cn.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * The current date and time as yyyyMMddHHmmss, used as a file name stem.
     */
    public static String getStringToday() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
