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
import static android.os.Looper.getMainLooper;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.R;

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

/** My vehicles: owned and guest lists, connect, share, unbind, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MyVehicleActivityTest {
    private static final String OWN_SN = "PH100000005612345678";
    private StubServer server;
    /**
     * me is the signed-in user's id; own and shared are vehicle ids from the stub. Tests compare
     * them as strings with request bodies and intent extras.
     */
    private int me, own, shared;
    private StandInVehicle vehicle;
    private ActivityController<MyVehicleActivity> controller;
    private MyVehicleActivity activity;
    private RecyclerView owners, guests;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        me = signIn(server, "rider@example.com");
        own = server.addVehicle(me, OWN_SN, "Blue bike");
        // The guest vehicle belongs to a second user, so it reaches the rider only through the
        // addGuest call below and lands in the guest list.
        shared = server.addVehicle(server.addUser("Bob", "bob@example.com", "secret1"), "PH100000005600000002", "Red bike");
        server.addGuest(shared, me);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Granting these up front lets the screen's runtime permission checks pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        vehicle = new StandInVehicle("UltraDrive 1", "AA:BB:CC:DD:EE:01", 5612345678L);
        vehicle.powerOn();
    }

    @After
    public void tearDown() {
        // A test whose screen finished and was destroyed is not driven through the lifecycle
        // again.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // The connection singleton outlives the activity, so its link is dropped after each test.
        BleDeviceConnectUtil.getInstance().disconnectAndClose();
        server.stop();
    }

    private void open() {
        controller = Robolectric.buildActivity(MyVehicleActivity.class).setup();
        activity = controller.get();
        owners = activity.findViewById(R.id.rv_vehicle_list);
        guests = activity.findViewById(R.id.rv_visitor_vehicle_list);
        // Rows appear only after the server reply is handled, so the looper is idled until both
        // lists hold exactly one row each.
        waitFor(() -> owners.getChildCount() == 1 && guests.getChildCount() == 1);
    }

    private static String text(RecyclerView list, int row, int id) {
        // Uses the row's position among laid-out children, which matches the data position only
        // because each list here is short enough to be fully on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsOwnedAndGuestVehicles() {
        open();
        assertEquals("Blue bike", text(owners, 0, R.id.tv_vehicle_name));
        assertEquals(OWN_SN, text(owners, 0, R.id.tv_device_id));
        assertEquals("Red bike", text(guests, 0, R.id.tv_vehicle_name));
        // Guest rows hide the share button, while owned rows keep it (see the share test).
        assertEquals(View.GONE, guests.getChildAt(0).findViewById(R.id.btn_share).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty_owner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty_guest).getVisibility());
    }

    @Test
    public void emptyListsShowTheirEmptyState() {
        // A second user with no vehicles signs in before the screen opens, so both lists come back
        // empty.
        signIn(server, "new@example.com");
        controller = Robolectric.buildActivity(MyVehicleActivity.class).setup();
        activity = controller.get();
        owners = activity.findViewById(R.id.rv_vehicle_list);
        // open() cannot be used because it waits for rows that never come. The test waits instead
        // for the list request to reach the server.
        waitFor(() -> server.lastBody("/api/vehicle/list") != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_owner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_guest).getVisibility());
        assertEquals(View.GONE, owners.getVisibility());
    }

    @Test
    public void connectsToAVehicleFoundByItsSerial() {
        open();
        tapAction(owners.getChildAt(0).findViewById(R.id.btn_connect));
        vehicle.advertise();

        // The screen finishes itself once connected, so finishing marks success.
        waitFor(activity::isFinishing);
        assertTrue(BleDeviceConnectUtil.getInstance().getDevConnectState());
        assertEquals(OWN_SN, MMKV.defaultMMKV().decodeString("deviceSn"));
        // The role stored is owner because the row tapped came from the owned list.
        assertEquals("owner", MMKV.defaultMMKV().decodeString("currentDeviceRole"));
    }

    @Test
    public void connectStopsWhenBluetoothIsOffOrTheVehicleIsNotFound() {
        open();
        // With the adapter off, the tap must stop at the Bluetooth toast before any scan starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tapAction(owners.getChildAt(0).findViewById(R.id.btn_connect));
        waitForToast("Please turn on Bluetooth");

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        tapAction(owners.getChildAt(0).findViewById(R.id.btn_connect));
        // Ten seconds of looper time with no advertisement lets the scan run out and report the
        // device as not found.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));   // the vehicle never advertises
        waitForToast("Connect failed: Device not found");
        assertFalse(activity.isFinishing());
        // After the failure the connecting flag is cleared and the button reads Connect again, so
        // the row can be tried anew.
        assertFalse(MMKV.defaultMMKV().decodeBool("isConnecting"));
        assertEquals("Connect", text(owners, 0, R.id.btn_connect));
    }

    @Test
    public void sharesAVehicleAndCopiesTheCode() {
        open();
        tapAction(owners.getChildAt(0).findViewById(R.id.btn_share));
        // The code comes from a server reply, so the test waits until the dialog shows an
        // eight-character code.
        waitFor(() -> codeIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        String code = codeIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Copy");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the code shown, not a longer message around it.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        waitForToast("Share code copied");
        // The share request must name the owned vehicle's id.
        assertEquals(String.valueOf(own), server.lastBody("/api/vehicle/generateShareCode").get("vehicleId").getAsString());
    }

    /** The share code the dialog shows (the server makes 8 letters and digits). */
    private static String codeIn(View v) {
        // Only a text of exactly eight uppercase letters or digits counts. Other texts return
        // null, and the search goes on depth-first through the children.
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            return t.matches("[A-Z0-9]{8}") ? t : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = codeIn(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void unbindsAfterConfirmationDropsTheLinkAndReloads() {
        // The link is made before the screen opens, so the unbind has a live connection to drop.
        // The test waits until the singleton reports it connected.
        BleDeviceConnectUtil.getInstance().connect(RuntimeEnvironment.getApplication(),
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01"),
                new BleDeviceConnectUtil.OnConnectListener() { }, (byte) 1);
        waitFor(() -> BleDeviceConnectUtil.getInstance().getDevConnectState());
        open();
        tapAction(owners.getChildAt(0).findViewById(R.id.btn_unbind));
        // The confirm button is found by the text of the text_confirm string, not by id.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.text_confirm));

        waitForToast("Vehicle unbound successfully");
        // After the unbind the screen reloads; with no owned vehicle left, the owner empty state
        // shows.
        waitFor(() -> activity.findViewById(R.id.tv_empty_owner).getVisibility() == View.VISIBLE);
        assertFalse(BleDeviceConnectUtil.getInstance().getDevConnectState());
        // Unbinding a connected vehicle sets isUnbinding and drops the link.
        assertTrue(MMKV.defaultMMKV().decodeBool("isUnbinding"));
        // Only the guest vehicle is left on the server, so the first and only entry has the guest
        // role.
        assertEquals("guest", server.vehiclesOf(me).get(0).get("role").getAsString());
    }

    @Test
    public void unbindingAGuestRowLeavesTheOwnedVehicle() {
        open();
        tapAction(guests.getChildAt(0).findViewById(R.id.btn_unbind));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.text_confirm));

        waitForToast("Vehicle unbound successfully");
        // Unbinding the guest row removes only the shared vehicle; the owned one stays and the
        // request carries the shared vehicle's id.
        assertEquals(1, server.vehiclesOf(me).size());
        assertEquals("Blue bike", server.vehiclesOf(me).get(0).get("vehicleName").getAsString());
        assertEquals(String.valueOf(shared), server.lastBody("/api/vehicle/unbind").get("vehicleId").getAsString());
    }

    @Test
    public void anOwnedRowOpensItsGuests() {
        open();
        // Tapping the whole row, not one of its buttons, opens guest management for that vehicle.
        tapAction(owners.getChildAt(0));

        // getNextStartedActivity removes the intent it returns, so a later call sees the next one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuestManagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Blue bike", next.getStringExtra("vehicleName"));
        assertEquals(OWN_SN, next.getStringExtra("deviceId"));
        // The vehicle id is passed as a string extra, hence the String.valueOf comparison.
        assertEquals(String.valueOf(own), next.getStringExtra("vehicleId"));
    }

    @Test
    public void opensBindADeviceAndBindByCode() {
        open();
        activity.findViewById(R.id.tv_bind).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("devName"));

        // The earlier intent was already taken, so this call returns the one started by the
        // share-code tap.
        activity.findViewById(R.id.tv_share_code).performClick();
        assertEquals(ShareCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
