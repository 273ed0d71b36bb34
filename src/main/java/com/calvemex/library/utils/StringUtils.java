/*
 * Null and zero-length text count as empty; whitespace-only text does not.
 */
package com.calvemex.library.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
