/*
 * Reads the running app's name, version name and version code from the package manager.
 */
package com.calvemex.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SystemUtils {

    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getAppVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // The lookup is of this app's own package, so NameNotFoundException is rethrown
            // unchecked instead of being declared by every caller.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
