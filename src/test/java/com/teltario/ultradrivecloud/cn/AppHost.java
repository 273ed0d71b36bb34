/*
 * Starts StubServer on a fixed port, launches the manifest's launcher activity under Robolectric
 * and prints the visible text of its first screen, then the text of any dialog showing on top. The
 * port is 18080 unless the stub.server.port system property gives another. print walks the view
 * tree depth-first, so text comes out in layout order. The server is stopped in finally whether or
 * not the launch succeeds.
 */
package com.teltario.ultradrivecloud.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/**
 * The host's part, and no more: with the stand-in server on the port that the app's server_url
 * names, start the app from its manifest's launcher under Robolectric (which has created App) and
 * print what the first screen shows. Run it with the README's start command; the test suite does
 * not (its name is not a test's).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads the system property and falls back to 18080 when it is unset or
        // not a number.
        StubServer server = StubServer.start(Integer.getInteger("stub.server.port", 18080));
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Idling runs the work the launch posted, such as the first-start dialog, before
            // anything is printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getClass().getSimpleName() + " (server " + App.serverUrl + ")");
            print(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may already be dismissed, hence the isShowing check.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog on top");
                print(dialog.getWindow().getDecorView());
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead; a view with neither prints nothing, and the
            // null check covers a missing hint.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
