/*
 * Robolectric calls onSetupApplicationState before each test's Application is made, and it resets
 * the app's and the libraries' static state there by reflection. Singletons are set to null so
 * that their getters build new ones, the last tap time goes back to zero and night mode back to
 * unspecified. The FileProvider cache and ActivityStack are emptied. get and set wrap reflective
 * failures in AssertionError, so a renamed or removed field fails setup loudly instead of leaving
 * stale state behind.
 */
package com.teltario.ultradrivecloud.cn;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import com.calvemex.common.base.activity.ActivityStack;
import com.teltario.ultradrivecloud.cn.ui.BleDeviceConnectUtil;
import com.teltario.ultradrivecloud.cn.update.BleSocUpdateManager;
import com.teltario.ultradrivecloud.cn.util.BluetoothDataRecorder;
import com.teltario.ultradrivecloud.cn.util.OTALogger;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric makes a new Application for each test but keeps the classes, so the app's singletons
 * and static caches would carry one test's activities, links, bus subscribers, folders and tap
 * times (and AppCompat's night mode) into the next. Before each test's Application is created,
 * this starts them afresh, as a new process would (registered in META-INF/services).
 */
public class FreshStatics implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        App.localFlashUnlocked = false;
        set(EventBus.class, "defaultInstance", null);
        set(BleDeviceConnectUtil.class, "mInstance", null);
        set(BleSocUpdateManager.class, "instance", null);
        set(BluetoothDataRecorder.class, "instance", null);
        set(OTALogger.class, "instance", null);
        set(SystemUtil.class, "lastClickTime", 0L);
        set(AppCompatDelegate.class, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        ((Map<?, ?>) get(FileProvider.class, "sCache", null)).clear();
        ((Collection<?>) get(ActivityStack.class, "stack", ActivityStack.getInstance())).clear();
    }

    private static Object get(Class<?> owner, String name, Object target) {
        try {
            // A null target reads a static field.
            return field(owner, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> owner, String name, Object value) {
        try {
            field(owner, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * getDeclaredField looks only in the owner class and not in its superclasses; setAccessible
     * opens private fields to reading and writing.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
