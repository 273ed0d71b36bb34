package com.teltario.ultradrivecloud.cn;

import androidx.core.content.FileProvider;

import com.teltario.ultradrivecloud.cn.util.SystemUtil;

import java.lang.reflect.Field;
import java.util.Map;

/** Shared by the screen tests: static state that outlives one Robolectric test. */
public final class TestStatics {
    private TestStatics() {
    }

    /** SystemUtil's double-tap guard keeps the last tap's wall-clock time: set each tap apart. */
    public static void apart() {
        try {
            staticField(SystemUtil.class, "lastClickTime").setLong(null, -1_000_000L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** FileProvider caches its roots by authority, while each test has its own app folders. */
    public static void forgetFileProviderRoots() {
        try {
            ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field staticField(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
