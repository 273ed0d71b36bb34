/*
 * Tests the nearby-device list against a stub server that holds one vehicle bound to the signed-in
 * user, plus two simulated vehicles: one carrying that vehicle's serial and one free. setUp waits
 * for the vehicle list request, idles past the delayed scan start, then has both vehicles
 * advertise and waits until two rows exist with the second marked Bound, so every test starts from
 * the same sorted list. The tests bind the free row, connect to the bound one, reopen the screen
 * while connected and check the refusals. tearDown destroys the screen unless a test already did,
 * and drops the shared Bluetooth link.
 */
package com.teltario.ultradrivecloud.cn.ui;

import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.signIn;
import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.tap;
import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.tapAction;
import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.waitFor;
import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;
import stubs.vehicle.StandInVehicle;

/** The device list: nearby controllers, bound or not; bind one; connect to a bound one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    /**
     * Serial the server lists as bound; its trailing digits are the number the first simulated
     * vehicle is created with, and FREE_SN likewise ends in the second vehicle's number.
     */
    private static final String BOUND_SN = "PH100000005612345678";
    private static final String FREE_SN = "PH100000005600000001";
    private StubServer server;
    /**
     * Server id of the signed-in user, used to add vehicles for that user and to read them back.
     */
    private int me;
    private ActivityController<DeviceListActivity> controller;
    private DeviceListActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        me = signIn(server, "rider@example.com");
        server.addVehicle(me, BOUND_SN, "Blue bike");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        StandInVehicle bound = new StandInVehicle("UltraDrive 1", "AA:BB:CC:DD:EE:01", 5612345678L);
        StandInVehicle free = new StandInVehicle("UltraDrive 2", "AA:BB:CC:DD:EE:02", 5600000001L);
        bound.powerOn();
        free.powerOn();

        // An empty devName extra opens the list with no device name; the reopen test passes a name
        // instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class).putExtra("devName", "");
        controller = Robolectric.buildActivity(DeviceListActivity.class, intent).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.rv_dev_list);
        // Waits until the screen has asked the server for the user's vehicles, so the bound state
        // can be known when the rows appear.
        waitFor(() -> server.lastBody("/api/vehicle/list") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // the scan starts 500 ms after onResume
        bound.advertise();
        free.advertise();
        // The bound vehicle lands in row 1 because rows are sorted by serial.
        waitFor(() -> list.getChildCount() == 2 && "Bound".equals(text(1, R.id.tv_bind)));
    }

    @After
    public void tearDown() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        BleDeviceConnectUtil.getInstance().disconnectAndClose();
        server.stop();
    }

    private View row(int i) {
        // Uses the RecyclerView's child index, which follows list order here since both rows are
        // on screen.
        return list.getChildAt(i);
    }

    private String text(int row, int id) {
        return ((TextView) row(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsNearbyDevicesWithSerialSignalAndBoundState() {
        assertEquals(activity.getString(R.string.text_detectdevice), ((TextView) activity.findViewById(R.id.tv_dev_remind)).getText().toString());
        // sorted by serial: …5600000001 (free) before …5612345678 (bound, named as the server lists it)
        assertEquals("UltraDrive 2", text(0, R.id.tv_dev_name_item));
        assertEquals("SN: " + FREE_SN, text(0, R.id.tv_dev_sn_item));
        assertEquals("Bind", text(0, R.id.tv_bind));
        assertEquals("Blue bike", text(1, R.id.tv_dev_name_item));
        assertEquals("SN: " + BOUND_SN, text(1, R.id.tv_dev_sn_item));
        assertEquals("Bound", text(1, R.id.tv_bind));
        assertEquals(57, ((ProgressBar) row(1).findViewById(R.id.progress_signal)).getProgress());
    }

    @Test
    public void bindsAFreeDeviceAfterConfirmation() {
        // Binding asks for confirmation first; only the confirm tap sends the bind request,
        // carrying the advertised name and the free serial.
        tapAction(row(0).findViewById(R.id.tv_bind));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.text_confirm));

        waitForToast("Bind vehicle success");
        // After the server accepts, the free row in position 0 turns to Bound, and the user now
        // has two vehicles.
        waitFor(() -> "Bound".equals(text(0, R.id.tv_bind)));
        assertEquals(2, server.vehiclesOf(me).size());
        assertEquals("UltraDrive 2", server.lastBody("/api/vehicle/bind").get("vehicleName").getAsString());
        assertEquals(FREE_SN, server.lastBody("/api/vehicle/bind").get("deviceId").getAsString());
    }

    @Test
    public void connectsToABoundDeviceClosesAndTheMainScreenShowsIt() {
        // MainActivity is built beforehand so its header can be checked after the device list
        // closes itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tapAction(row(1).findViewById(R.id.tv_connect));

        waitFor(activity::isFinishing);
        // After connecting, MMKV holds the bound serial and the advertised device name; the role
        // arrives later, so it is waited for separately.
        assertTrue(BleDeviceConnectUtil.getInstance().getDevConnectState());
        assertEquals(BOUND_SN, MMKV.defaultMMKV().decodeString("deviceSn"));
        assertEquals("UltraDrive 1", MMKV.defaultMMKV().decodeString("connected_dev"));
        assertEquals("UltraDrive 1", ((TextView) main.get().findViewById(R.id.tv_dev_name)).getText().toString());
        waitFor(() -> "owner".equals(MMKV.defaultMMKV().decodeString("currentDeviceRole")));
        main.pause().stop().destroy();
    }

    @Test
    public void reopenedWhileConnectedTheLinkedRowIsBoundAndAlreadyConnected() {
        tapAction(row(1).findViewById(R.id.tv_connect));
        waitFor(activity::isFinishing);
        // The test destroys the first screen itself, so tearDown's isDestroyed check skips it.
        controller.pause().stop().destroy();

        // reopened from the home header: the row is built from the saved address, as no advertisement comes
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class).putExtra("devName", "UltraDrive 1");
        // This controller is not stored in the field, so the test destroys it itself at the end.
        ActivityController<DeviceListActivity> reopened = Robolectric.buildActivity(DeviceListActivity.class, intent).setup();
        list = reopened.get().findViewById(R.id.rv_dev_list);
        // Only the linked device is listed, marked Bound.
        waitFor(() -> list.getChildCount() == 1 && "Bound".equals(text(0, R.id.tv_bind)));
        assertEquals("SN: " + BOUND_SN, text(0, R.id.tv_dev_sn_item));
        tapAction(row(0).findViewById(R.id.tv_connect));
        // Connecting the row whose device is already linked shows a toast and leaves the screen
        // open.
        waitForToast("Already connected to this device");
        assertFalse(reopened.get().isFinishing());
        reopened.pause().stop().destroy();
    }

    @Test
    public void refusalsStopWithTheirMessage() {
        // Connect on the free row is refused with the bind-first message, and no link is opened.
        tapAction(row(0).findViewById(R.id.tv_connect));
        waitForToast("Please bind the device first");
        assertFalse(BleDeviceConnectUtil.getInstance().getDevConnectState());

        // bound meanwhile by someone else: the server's refusal is shown
        server.addVehicle(server.addUser("Bob", "bob@example.com", "secret1"), FREE_SN, "Bob's bike");
        // The server's refusal keeps the free row at "Bind".
        tapAction(row(0).findViewById(R.id.tv_bind));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.text_confirm));
        waitForToast("This vehicle is already bound");
        assertEquals("Bind", text(0, R.id.tv_bind));

        // the bound device is the one the link is already up with
        BleDeviceConnectUtil.getInstance().connect(activity, boundDevice(), new BleDeviceConnectUtil.OnConnectListener() { }, (byte) 1);
        waitFor(() -> BleDeviceConnectUtil.getInstance().getDevConnectState());
        // With the link up and the bound serial saved in MMKV, connecting that row is treated as
        // already connected.
        MMKV.defaultMMKV().encode("deviceSn", BOUND_SN);
        tapAction(row(1).findViewById(R.id.tv_connect));
        waitForToast("Already connected to this device");
        assertFalse(activity.isFinishing());
    }

    private android.bluetooth.BluetoothDevice boundDevice() {
        // Remote device for the bound vehicle's address, taken from the shadow adapter.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");
    }
}
