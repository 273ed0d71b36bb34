package com.teltario.ultradrivecloud.cn.ui;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.TestStatics;
import com.teltario.ultradrivecloud.cn.App;
import com.teltario.ultradrivecloud.cn.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;
import stubs.vehicle.StandInVehicle;

/** A signed-in rider on the stub server, the main screen, and the stand-in vehicle. */
abstract class MainScreenTestBase {
    static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    static final String SN = "PH100000005612345678";

    StubServer server;
    int userId;
    StandInVehicle vehicle;
    /**
     * Stays null until launch() runs, which lets tearDown skip the activity lifecycle for tests
     * that never open the screen.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void signIn() {
        // Port 0 lets the stub server take any free port, so the app's base URL is read back from
        // url() instead of being fixed.
        server = StubServer.start(0);
        App.serverUrl = server.url();
        userId = server.addUser("rider", "rider@example.com", "secret12");
        // The token is fetched from the server for the user just added, so it is one the stub
        // accepts. Together with the id and name it lets the screen open already signed in.
        MMKV.defaultMMKV().encode("token", server.tokenOf("rider@example.com"));
        MMKV.defaultMMKV().encode("userId", userId);
        MMKV.defaultMMKV().encode("userName", "rider");
        // The shadow adapter is switched on so that Bluetooth-on checks made by the screen and the
        // connect code pass.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        vehicle = new StandInVehicle("UltraDrive", ADDRESS, 5612345678L);
        vehicle.powerOn();
    }

    @After
    public void tearDown() {
        // Closed while the screen still listens, as the app's own disconnects are.
        BleDeviceConnectUtil.getInstance().disconnectAndClose();
        if (controller != null) {
            // The lifecycle is walked in Android's order, pause then stop then destroy, rather
            // than jumping straight to destroy.
            controller.pause().stop().destroy();
        }
        // Idling runs callbacks queued by the disconnect and the destroy while the stub server can
        // still answer them.
        shadowOf(getMainLooper()).idle();
        server.stop();
    }

    MainActivity launch() {
        // setup() drives create, start, resume and visible, so the pager and its fragments exist
        // when this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs work posted from the lifecycle callbacks before the test reads any view.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Links the stand-in vehicle as the device list does; its settings and info are read. */
    void connect() {
        // The listener overrides nothing, so completion is never signalled. The looper idle below
        // is what lets the link and its follow-up reads finish.
        BleDeviceConnectUtil.getInstance().connect(activity, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS),
                new BleDeviceConnectUtil.OnConnectListener() {
                }, (byte) 1);
        // Half a second of looper time lets the link form and the follow-up reads of settings and
        // info arrive before the test asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A view of the page at that index of the main screen's pager. */
    View page(int index, int id) {
        // Walks from the contentVP pager to its FragmentPagerAdapter, then to the fragment at that
        // index, then to the view with the id. requireView throws if that fragment has no view
        // yet, so call this only after launch().
        return ((Fragment) ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.contentVP)).getAdapter())
                .getItem(index)).requireView().findViewById(id);
    }

    String text(int index, int id) {
        // Unlike withText, surrounding whitespace is trimmed before comparing. The cast fails if
        // the id is not a TextView.
        return ((TextView) page(index, id)).getText().toString().trim();
    }

    /** The view under root whose text is that, or null. */
    static View withText(View root, String text) {
        // Depth-first search that checks root before its children and returns the first exact
        // match in child order. Text is compared untrimmed and case-sensitively.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds, while server replies come in. */
    static void waitFor(BooleanSupplier condition) {
        // Delegates to the shared helper so subclasses get the same polling as the other screen
        // tests.
        TestStatics.waitFor(condition);
    }
}
