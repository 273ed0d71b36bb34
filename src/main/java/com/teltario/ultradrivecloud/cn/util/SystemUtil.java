/*
 * Static helpers for device and app state: locale and build fields, telephony identifiers,
 * running-task checks, soft keyboard control, network type, package lookups, a region guess and
 * number-to-string formatting. Most methods are independent one-call queries on the given Context
 * or on platform constants. The one piece of shared state is lastClickTime, which
 * isFastDoubleClick reads and updates for every caller in the process.
 */
package com.teltario.ultradrivecloud.cn.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.widget.CustomDialog;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SystemUtil {
    /**
     * 获取系统语言
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取系统支持的语言列表
     */
    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }


    /**
     * 获取系统版本
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取系统型号
     */
    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取设备品牌
     */
    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 获取设备IMEI
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string when no telephony service exists; otherwise the result and its
        // permission rules come from TelephonyManager.getDeviceId.
        if (telephonyManager != null) {
            return telephonyManager.getDeviceId();
        }
        return "";
    }

    /**
     * 判断应用是否在运行的任务中
     */
    public static boolean isAppAlive(Context context, String packageName) {
        // Matches packageName against the top activity of each recent task. The first entry is
        // checked alone first, and then the loop rechecks it with the rest, so both branches
        // return true in the same cases.
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;
        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(20);
        if (taskInfos == null || taskInfos.isEmpty()) return false;
        // At most 20 tasks are checked.
        if (taskInfos.get(0).topActivity.getPackageName().equals(packageName)) {
            //处于栈顶
            return true;
        } else {
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
                if (taskInfo.topActivity.getPackageName().equals(packageName)) {
                    //处于后台
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断应用的显示状态
     *
     * @return 0:context为空 1:顶部 2:后台 3:没开启
     */
    public static int isAppShow(Context context) {
        // Returns 0 only for a null context, and 3 for an empty task list. The service lookup and
        // the first task are not null-checked.
        if (context == null) return 0;
        // Example: the app's package on the first task's top activity returns 1, on a later task
        // returns 2, and absent from all returned tasks returns 3.
        List<ActivityManager.RunningTaskInfo> taskInfos =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(20);
        //判断程序是否在栈顶
        if (!taskInfos.isEmpty() && context.getPackageName().equals(taskInfos.get(0).topActivity.getPackageName())) {
            return 1;
        } else {
            //判断程序是否在后台
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
                if (context.getPackageName().equals(taskInfo.topActivity.getPackageName())) {
                    return 2;
                }
            }
        }
        return 3;
    }

    /**
     * 跳转Activity
     */
    public static void startApp(Context context, Intent intent, String packageName, String Component) {
        // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NEW_TASK alone,
        // which lets a non-Activity context start the activity.
        intent.setComponent(new ComponentName(packageName, Component));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Time of the last accepted click in milliseconds, shared by every caller.
     */
    private static long lastClickTime;

    /**
     * 判断快速点击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Example: for clicks at 1000 and 1300 ms, the second is 300 ms later, so it is reported
        // as fast and lastClickTime stays 1000. A click at 1600 is 600 ms after it, so it is
        // accepted and stored. The first call is accepted because lastClickTime starts at 0.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 获取应用状态栏高度
     *
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获取WIFI状态
     *
     * @return 是否已经连上WIFI
     */
    public static boolean isWifiConnected(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is examined, so Wi-Fi that is connected but not the active
        // network yields false, and no active network also yields false.
        NetworkInfo wifiNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        return wifiNetworkInfo != null && wifiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 隐藏输入法
     */
    public static void hideInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The context must be an Activity. peekDecorView returns null before the window's decor
        // view exists, and then nothing is hidden.
        View v = ((Activity) context).getWindow().peekDecorView();
        if (null != v && imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 显示输入法
     */
    public static void showInput(Activity activity) {
        // Sets the window's soft input mode so the keyboard is requested visible and the layout
        // resizes around it.
        activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 输入法是否显示
     */
    public static boolean isSoftInputShow(Activity activity) {
        // True only when the decor view exists, the input method manager reports active, and a
        // view in the window has focus.
        return activity.getWindow().peekDecorView() != null &&
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isActive() &&
                activity.getWindow().getCurrentFocus() != null;
    }

    /**
     * 获取SDK版本
     */
    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // Parses the string form of the API level; a value that cannot be parsed yields 0.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    /**
     * app是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws when the package is not installed; the catch leaves
            // packageInfo null, which gives false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {

        }
        return packageInfo != null;
    }


    /**
     * 手机是否为指定厂商
     */
    public static boolean isPhone(String name) {
        if (name.equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }

    /**
     * 后台运行提醒
     */
    public static void appBackgroundRemind(Context context) {
        // Prompts only when the manufacturer matches, the API level is above 34 and the app is not
        // already exempt from battery optimizations. The confirm button then asks the system to
        // exempt this package.
        if (isPhone("xiaomi")) {
            if (Build.VERSION.SDK_INT > 34) {
                Intent intent = new Intent();
                String packageName = context.getPackageName();
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                    CustomDialog.create(context)
                            .setTitle(context.getString(R.string.tips))
                            .setMessage(context.getString(R.string.background_remind))
                            .setConfirmClickListener(v -> {
                                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                intent.setData(Uri.parse("package:" + packageName));
                                context.startActivity(intent);
                            })
                            .show();
                }
            }
        }
    }

    /**
     * 判断用户是否处于中国
     */
    public static boolean isUserInChina(Context context) {
        // Checks the SIM country, then the network country, then the default time zone ID, and
        // returns at the first match. Example: with no SIM and no network country but a default
        // zone of Asia/Shanghai, the result is true.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String simCountry = telephonyManager.getSimCountryIso();
            if (simCountry != null && simCountry.equalsIgnoreCase("CN")) {
                return true;
            }
            String networkCountry = telephonyManager.getNetworkCountryIso();
            if (networkCountry != null && networkCountry.equalsIgnoreCase("CN")) {
                return true;
            }
        }
        TimeZone timeZone = TimeZone.getDefault();
        if (timeZone != null) {
            return timeZone.getID().equals("Asia/Shanghai");
        }
        return false;
    }

    /**
     * 验证邮箱是否有效
     */
    public static boolean isEmailValid(String email) {
        // Null or empty input is rejected; otherwise the platform EMAIL_ADDRESS pattern must match
        // the whole string.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 获取AndroidId
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 二进制转十六进制
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte aByte : bytes) {
            // %02X writes each byte as two uppercase hex digits and treats negative bytes as
            // unsigned, so -1 becomes FF and 10 becomes 0A.
            builder.append(String.format("%02X", aByte));
        }
        return builder.toString();
    }

    /**
     * 二进制转八位二进制
     */
    public static String bytesToBinary(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte aByte : bytes) {
            // Emits the eight bits from most to least significant; sign extension from the shift
            // never reaches bits 0 to 7. Example: bytes {1, -1} give 0000000111111111, with no
            // separator between bytes.
            for (int j = 7; j >= 0; j--) {
                builder.append((aByte >> j) & 1);
            }
            builder.append("");
        }
        return builder.toString().trim();
    }

    /**
     * 获取double小数位
     */
    public static int afterPointNum(double value) {
        //先转为String来返回你所需要的位数
        String str = String.valueOf(value);
        // The scale is the number of digits after the point in the double's string form. Example:
        // 1.5 gives 1 and 2.0 also gives 1, while a string in exponent form such as 1.0E10 gives
        // -9.
        BigDecimal bd = new BigDecimal(str);
        return bd.scale();
    }

    /**
     * 保留两位小数
     * @param value 输入值
     * @return 输出结果
     */
    public static String getValue(double value) {
        // Only values with more than two decimals are rounded, half up on the decimal string.
        // Example: 2.345 becomes 2.35, and 2.999 becomes 3.0 because the result passes back
        // through double; 2.5 is returned as 2.5.
        if (afterPointNum(value) > 2) {
            BigDecimal bd = new BigDecimal(String.valueOf(value));
            bd = bd.setScale(2, RoundingMode.HALF_UP);
            return String.valueOf(bd.doubleValue());
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * 十进制转十六进制
     * @param dec dec
     * @return 返回十六进制
     */
    public static String decimalToHex(int dec) {
        // Negative input is written as unsigned two's complement: -1 becomes FFFFFFFF, and 255
        // becomes FF.
        return Integer.toHexString(dec).toUpperCase();
    }

    /**
     * 十进制转36进制
     * @param num num
     * @return 返回三十六进制
     */
    public static String toBase36(int num){
        // BigInteger keeps the sign, so -36 becomes -10, and 35 becomes Z.
        BigInteger big = new BigInteger(String.valueOf(num));
        //在这里将int转换为36，是最大的值
        return big.toString(36).toUpperCase();
    }
}
