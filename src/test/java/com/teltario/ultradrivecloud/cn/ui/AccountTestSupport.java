/*
 * Helpers the account-screen tests share: starting StubServer and pointing App.serverUrl at it,
 * tapping as a person would with the double-tap guard cleared, and typing into or reading back
 * text fields by id.
 */
package com.teltario.ultradrivecloud.cn.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teltario.ultradrivecloud.cn.App;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.TestStatics;

import stubs.server.StubServer;

/** What the account screens' tests share: the stub server, a tap as a person makes it, the form's fields. */
final class AccountTestSupport {
    private AccountTestSupport() {
    }

    /** Starts the stub server and points the app at it. */
    static StubServer startServer() {
        // Port 0 lets the server take any free port, so repeated starts do not clash.
        StubServer server = StubServer.start(0);
        App.serverUrl = server.url();
        return server;
    }

    /** Taps the view, set apart from the last tap (SystemUtil.isFastDoubleClick drops one within 500 ms). */
    static void tap(View view) {
        TestStatics.apart();
        view.performClick();
        // Idling after the click runs whatever the click posted before the test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String error(Activity activity) {
        TextView error = activity.findViewById(R.id.tv_error);
        // Returns null while the error view is hidden, so a test can tell no error from an empty
        // message.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }
}
