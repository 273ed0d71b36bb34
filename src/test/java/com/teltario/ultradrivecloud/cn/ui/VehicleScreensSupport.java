/*
 * Helpers that the vehicle screen tests share. signIn seeds a user on the stub server and the MMKV
 * session, and waitFor and waitForToast poll through TestStatics. tap finds a shown view by its
 * exact text with find, clicks it, and drains the main looper before and after.
 */
package com.teltario.ultradrivecloud.cn.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.TestStatics;
import com.teltario.ultradrivecloud.cn.App;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** What the vehicle screens' tests share: a signed-in user on the stub server, waiting, tapping by text. */
final class VehicleScreensSupport {
    private VehicleScreensSupport() {
    }

    /** Starts the stub server, points the app at it and signs the new user in (MMKV token); returns its id. */
    static int signIn(StubServer server, String email) {
        App.serverUrl = server.url();
        int id = server.addUser(email.substring(0, email.indexOf('@')), email, "secret1");
        MMKV.defaultMMKV().encode("token", server.tokenOf(email));
        MMKV.defaultMMKV().encode("userId", id);
        return id;
    }

    /** Idles the main looper until the condition holds (network replies come from other threads). */
    static void waitFor(BooleanSupplier condition) {
        TestStatics.waitFor(condition);
    }

    /** Waits for a toast with this text. */
    static void waitForToast(String text) {
        // Only the latest toast is compared, so a matching toast that is followed by another one
        // is missed.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a list action, set apart from the last tap (SystemUtil.isFastDoubleClick drops one within 500 ms). */
    static void tapAction(View v) {
        TestStatics.apart();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown view whose text is this (a dialog's button, a row's action). */
    static void tap(View root, String text) {
        // Idling first lets a dialog that was just asked for be shown before the search.
        shadowOf(Looper.getMainLooper()).idle();
        View v = find(root, text);
        if (v == null) {
            fail("no view shows \"" + text + "\"");
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View v, String text) {
        // A hidden view is skipped together with its whole subtree, so text inside a gone
        // container never matches.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact and case-sensitive, and the first match in depth-first child order
        // wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
