package com.teltario.ultradrivecloud.cn;

import com.teltario.ultradrivecloud.cn.util.SystemUtil;

/** Shared by the screen tests: SystemUtil's double-tap guard keeps the last tap's wall-clock time
 * in a static field that outlives a test, so each tap a test makes is set apart from the last. */
public final class TestTaps {
    private TestTaps() {
    }

    public static void apart() {
        try {
            java.lang.reflect.Field last = SystemUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, -1_000_000L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
