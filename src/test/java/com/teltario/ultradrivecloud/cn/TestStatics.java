package com.teltario.ultradrivecloud.cn;

import com.teltario.ultradrivecloud.cn.util.SystemUtil;

import java.lang.reflect.Field;

/** Shared by the screen tests: taps within one test, set apart from each other. */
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

    private static Field staticField(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
