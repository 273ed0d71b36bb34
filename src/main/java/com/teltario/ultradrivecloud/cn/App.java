/*
 * Application entry point that loads server and channel strings from resources, initialises the
 * app's singletons and storage, installs the global error-code handler, and keeps ActivityStack in
 * step with every activity's creation and destruction. exitApp uses that stack to finish all
 * screens before ending the process.
 */
package com.teltario.ultradrivecloud.cn;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calvemex.common.base.activity.ActivityStack;
import com.calvemex.common.base.net.rx.NetWorkUtils;
import com.calvemex.library.utils.ToastUtils;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.update.BleSocUpdateManager;
import com.teltario.ultradrivecloud.cn.util.BluetoothDataRecorder;
import com.teltario.ultradrivecloud.cn.util.NetUtils;
import com.teltario.ultradrivecloud.cn.util.RxPermissionUtils;

public class App extends Application {
    /**
     * Base URL of the app's server (resource server_url).
     */
    public static String serverUrl;
    /**
     * Sent as channelCode with every request (resource channel).
     */
    public static String channel;
    /**
     * Unlocked by the password dialog of the SoC update screen; lasts until the process ends.
     */
    public static boolean localFlashUnlocked;

    /**
     * Set at the start of onCreate; getInstance returns null before that.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Both strings are read once here, so the static fields hold them for the life of the
        // process.
        serverUrl = getString(R.string.server_url);
        channel = getString(R.string.channel);
        // MMKV must be initialised before any MMKV instance is opened.
        MMKV.initialize(this);
        ToastUtils.init(this);
        RxPermissionUtils.getInstance().init(this);
        BleSocUpdateManager.init(this);
        BluetoothDataRecorder.getInstance().init(this);
        // The observers ask catchError whether a failure code is handled: the app's handler answers.
        NetWorkUtils.errorHandler = code -> NetUtils.handleErrorCode(this, code);
        // Every activity, BaseActivity or not, is on the stack from creation to destruction.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.getInstance().push(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removal on destroy keeps destroyed activities off the stack, so exitApp finishes
                // only activities still alive.
                ActivityStack.getInstance().remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Finishes every activity and ends the process.
     */
    public static void exitApp() {
        // Activities are finished before the process is killed; killProcess ends the process
        // without returning.
        ActivityStack.getInstance().finshAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
