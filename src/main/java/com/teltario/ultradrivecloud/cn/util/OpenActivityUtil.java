/*
 * Starts app screens from any context: a plain launch by class, a return to the login screen after
 * finishing every tracked activity, and a login launch whose flags and extras depend on whether
 * the app already has a task. isAppAlive supports that last case by scanning up to 20 running
 * tasks for one whose top activity belongs to the given package.
 */
package com.teltario.ultradrivecloud.cn.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.calvemex.common.base.activity.ActivityStack;
import com.calvemex.library.utils.AppUtils;
import com.teltario.ultradrivecloud.cn.ui.LoginActivity;

import java.util.List;

public class OpenActivityUtil {

    /**
     * 打开页面
     */
    public static void openActivity(Context context, Class clazz) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so callers need to pass an Activity context; Android
        // rejects this start from other contexts.
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }

    /**
     * 返回到登录页
     *
     */
    public static void popToLogin(Context context) {
        // Every tracked activity is finished first, and CLEAR_TOP also removes anything above an
        // existing login instance in its task.
        ActivityStack.getInstance().finshAll();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppUtils.startActivity(context, intent);
    }

    /**
     * 打开Activity/杀掉App重启的方式
     *
     */
    public static void openActivity(Context context, int pageCode, String pageParam) {
        Intent intent = new Intent();
        // Both paths open the launcher page. If the app is running, it is brought forward with
        // CLEAR_TOP. Otherwise pageCode and pageParam are passed only on this fresh-start path.
        boolean isAppRunning = isAppAlive(context, context.getPackageName());
        if (isAppRunning) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, LoginActivity.class);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setClass(context, LoginActivity.class);
            intent.putExtra("pageCode", pageCode);
            intent.putExtra("pageParam", pageParam);
        }
        context.startActivity(intent);
    }

    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> appTaskList = activityManager
                .getRunningTasks(20);
        if (appTaskList == null || appTaskList.isEmpty()) {
            return false;
        }
        // 先判断是否处于前台
        ActivityManager.RunningTaskInfo foregroundTaskInfo = appTaskList.get(0);
        // The first entry is the most recent task, so a match there returns at once without
        // scanning the rest.
        if (foregroundTaskInfo.topActivity.getPackageName().equals(packageName)) {
            return true;
        }
        boolean flag = false;
        // The loop does not stop at a match; the result is true if any of the returned tasks has
        // this package's activity on top.
        for (ActivityManager.RunningTaskInfo taskInfo : appTaskList) {
            if (taskInfo.topActivity.getPackageName().equals(packageName)) {
                flag = true;
            }
        }
        return flag;
    }

}
