/*
 * Helpers the screen tests share. apart pushes SystemUtil's last tap time far into the past so the
 * next tap is never taken for a double. waitFor drains the main looper in a loop until a condition
 * holds or ten seconds of wall-clock time pass.
 */
package com.teltario.ultradrivecloud.cn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.teltario.ultradrivecloud.cn.util.SystemUtil;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared by the screen tests: taps set apart, and waiting for what the app shows. */
public final class TestStatics {
    private TestStatics() {
    }

    /** SystemUtil's double-tap guard keeps the last tap's wall-clock time: set each tap apart. */
    public static void apart() {
        try {
            // A stored time a million milliseconds below zero is so far from any current clock
            // reading that the 500 ms window cannot contain it.
            staticField(SystemUtil.class, "lastClickTime").setLong(null, -1_000_000L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds (network replies come from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // When the deadline passes, fail throws AssertionError, which is the loop's only exit
        // besides the condition holding.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling before each check lets callbacks posted from network threads run on the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            SystemClock.sleep(20);
        }
    }

    private static Field staticField(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
