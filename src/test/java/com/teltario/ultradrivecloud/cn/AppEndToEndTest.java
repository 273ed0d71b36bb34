/*
 * Drives one rider's first session through the whole app under Robolectric. It starts StubServer
 * on a free port, points App.serverUrl at it, enables the shadow Bluetooth adapter, grants the
 * location and Bluetooth permissions and powers on a StandInVehicle. The launcher screen is built
 * from the manifest, and each screen the app starts after it is taken from the shadow's next
 * started intent by next and hosted under its own controller. Taps go through tap, which clears
 * SystemUtil's double-tap guard and drains the main looper. Replies from the server thread are
 * awaited with TestStatics.waitFor, and the finally block closes the BLE link and stops the server
 * even when an assertion fails.
 */
package com.teltario.ultradrivecloud.cn;

import static com.teltario.ultradrivecloud.cn.TestStatics.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.ui.BleDeviceConnectUtil;
import com.teltario.ultradrivecloud.cn.ui.CreateAccountActivity;
import com.teltario.ultradrivecloud.cn.ui.DeviceListActivity;
import com.teltario.ultradrivecloud.cn.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;
import stubs.vehicle.StandInVehicle;

/**
 * The app as a new rider meets it: started from the manifest's launcher against the stub server,
 * sign up, sign in, bind and connect the stand-in vehicle from the device list, see its speed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppEndToEndTest {
    /**
     * The address is typed into both forms and is also the key for the code StubServer recorded,
     * so all three uses must match.
     */
    private static final String EMAIL = "new.rider@example.com";

    @Test
    public void aNewRiderSignsUpSignsInConnectsTheVehicleAndSeesItsSpeed() throws Exception {
        // Port 0 lets StubServer take a free port; url() gives the base the app must use, and it
        // is set before any screen builds its requests.
        StubServer server = StubServer.start(0);
        App.serverUrl = server.url();
        Context app = RuntimeEnvironment.getApplication();
        // The adapter is enabled and the permissions granted before any screen starts, so the
        // device list's scan and the connection find them already in place.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        StandInVehicle vehicle = new StandInVehicle("UltraDrive", "AA:BB:CC:DD:EE:01", 5612345678L);
        // Powered on here, the vehicle is made visible to the scan later by advertise.
        vehicle.powerOn();
        try {
            // The launcher, with the privacy dialog of a first start.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The activity class comes from the launch intent, so the test follows whatever the
            // manifest marks as launcher; setup runs it through create, start and resume.
            Activity login = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // A first start shows the privacy dialog; the checkbox is ticked before agree is
            // tapped, and the stored agree flag shows the choice was kept.
            Dialog privacy = ShadowDialog.getLatestDialog();
            ((CheckBox) privacy.findViewById(R.id.cb_privacy)).setChecked(true);
            tap(privacy.findViewById(R.id.btn_agree));
            assertTrue(MMKV.defaultMMKV().decodeBool("agree"));

            // Create account: the mailed code, then the form.
            tap(login.findViewById(R.id.tv_create));
            // next consumes the intent the sign-in screen started and fails unless it names
            // CreateAccountActivity.
            ActivityController<CreateAccountActivity> create = next(login, CreateAccountActivity.class);
            Activity form = create.get();
            type(form, R.id.et_email, EMAIL);
            tap(form.findViewById(R.id.tv_get_otp));
            // The code is sent from a network thread, so the test polls until StubServer has
            // recorded one for this address before filling in the rest of the form.
            waitFor(() -> server.lastCode(EMAIL) != null);
            type(form, R.id.et_name, "Rider");
            type(form, R.id.et_pw, "secret1");
            type(form, R.id.et_pw_confirm, "secret1");
            type(form, R.id.et_code, server.lastCode(EMAIL));
            tap(form.findViewById(R.id.btn_create));
            waitFor(form::isFinishing);
            // Once the form has finished itself, its controller is taken down so it no longer sits
            // behind the sign-in screen.
            create.pause().stop().destroy();

            // Back on the sign-in screen.
            type(login, R.id.cet_account, EMAIL);
            type(login, R.id.cet_pw, "secret1");
            ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
            tap(login.findViewById(R.id.btn_login));
            // Sign-in completes asynchronously; the isLogin flag in MMKV is the signal, and
            // MainActivity's intent is looked for only after it is set.
            waitFor(() -> MMKV.defaultMMKV().decodeBool("isLogin"));
            ActivityController<MainActivity> main = next(login, MainActivity.class);
            Activity home = main.get();

            // No vehicle bound yet: the home page offers to bind one, which opens the device list.
            View bind = home.findViewById(R.id.llyt_empty_state);
            // The empty state appears once the home page has learned that no vehicle is bound,
            // which can take a network round trip, so its visibility is polled.
            waitFor(() -> bind.getVisibility() == View.VISIBLE);
            tap(bind.findViewById(R.id.tv_bind));
            ActivityController<DeviceListActivity> devices = next(home, DeviceListActivity.class);
            RecyclerView list = devices.get().findViewById(R.id.rv_dev_list);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));   // the scan starts 500 ms after onResume
            // Advertising after the scan has begun lets the list pick the vehicle up as its single
            // row.
            vehicle.advertise();
            waitFor(() -> list.getChildCount() == 1);
            tap(list.getChildAt(0).findViewById(R.id.tv_bind));
            // Bind asks for confirmation in a dialog, whose confirm button is found by its
            // localized label in the dialog's decor view.
            tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.text_confirm)));
            // The row's bind label turns to Bound once binding succeeds, and that change is what
            // is polled.
            waitFor(() -> "Bound".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_bind)).getText().toString()));
            tap(list.getChildAt(0).findViewById(R.id.tv_connect));
            // Tapping connect makes the device list finish once the link is up, so waiting for
            // that confirms the connection before the dashboard is checked.
            waitFor(devices.get()::isFinishing);
            devices.pause().stop().destroy();

            // The dashboard shows the vehicle's speed.
            vehicle.sendRunningFrame(1500, 50.0, 3.0, 40, 48.5, 12.3, 10.0, 5.0, 2.5, 50.0, -10.0, true);
            shadowOf(getMainLooper()).idle();
            assertEquals("50.0", ((TextView) home.findViewById(R.id.tv_speed)).getText().toString());
            assertEquals("UltraDrive", ((TextView) home.findViewById(R.id.tv_dev_name)).getText().toString());
            main.pause().stop().destroy();
        } finally {
            // Closing the link and then idling lets its teardown callbacks run before the server
            // goes away, so the singleton does not keep a live link.
            BleDeviceConnectUtil.getInstance().disconnectAndClose();
            shadowOf(getMainLooper()).idle();
            server.stop();
        }
    }

    /** The screen that one started next, hosted as Robolectric hosts an app's activities. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next screen
        // that was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building with the same intent keeps its extras, as a real start would.
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private static void tap(View view) {
        // Clearing the double-tap guard first keeps quick successive taps from being dropped;
        // idling afterwards runs whatever the click posted.
        TestStatics.apart();
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; contentEquals
     * compares styled text by its characters. Returns null when nothing matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
