/*
 * Int ids that name data binding variables, numbered 0 to 4, with _all as 0.
 */
package com.calvemex.mvp;

public class BR {
    public static final int _all = 0;
    public static final int dialog = 1;
    public static final int loginState = 2;
    public static final int tabChangeListener = 3;
    public static final int viewClick = 4;
}
