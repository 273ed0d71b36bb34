/*
 * Connects BleDeviceConnectUtil to a StandInVehicle through Robolectric's Bluetooth shadows and
 * checks the outcome codes its listener reports. The test class subscribes itself to EventBus and
 * collects every DviceDataEvent in frames, and frame picks the first of a given type from there.
 * Each connect is followed by a 500 ms idle of the main looper, within which the whole connect
 * sequence is expected to finish. tearDown unsubscribes and closes the singleton's link, so no
 * connection or subscriber carries into the next test.
 */
package com.teltario.ultradrivecloud.cn.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.teltario.ultradrivecloud.cn.event.DviceDataEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.vehicle.StandInVehicle;

/** Connecting to the vehicle through BleDeviceConnectUtil: its settings are read, live frames arrive. */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceConnectUtilTest {
    /**
     * Filled on the main looper by onFrame and read by frame in arrival order.
     */
    private final List<DviceDataEvent> frames = new ArrayList<>();

    @Subscribe
    public void onFrame(DviceDataEvent event) {
        frames.add(event);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        BleDeviceConnectUtil.getInstance().disconnectAndClose();
    }

    @Test
    public void connectReadsTheSettingsAndPassesOnLiveFrames() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        StandInVehicle vehicle = new StandInVehicle("UltraDrive", "AA:BB:CC:DD:EE:01", 5612345678L);
        vehicle.powerOn();
        // Registering before connect keeps the settings frame that arrives during the connection
        // from being missed.
        EventBus.getDefault().register(this);
        List<Integer> codes = new ArrayList<>();

        BleDeviceConnectUtil.getInstance().connect(RuntimeEnvironment.getApplication(),
                adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"), new BleDeviceConnectUtil.OnConnectListener() {
                    @Override
                    public void onconnet(boolean success, int code) {
                        codes.add(code);
                    }
                }, (byte) 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        // Exactly one callback, carrying the success code, must have come.
        assertEquals(Collections.singletonList(BleDeviceConnectUtil.BLUETOOTH_CONNECT_SUCCEED), codes);
        // The settings frame must carry the vehicle's settings byte for byte.
        assertArrayEquals(vehicle.settings(), frame(BleDeviceConnectUtil.USER_SETTING_NOTIFY));

        vehicle.sendRunningFrame(1500, 50.0, 3.0, 40, 48.5, 12.3, 10.0, 5.0, 2.5, 50.0, -10.0, true);
        shadowOf(getMainLooper()).idle();
        byte[] live = frame(BleDeviceConnectUtil.HIGH_NOTIFY);
        // Speed is read from bytes 2 and 3, low byte first, times 0.1 minus 100: a raw value of
        // 1500 gives 1500 × 0.1 − 100 = 50.0. The & 0xFF keeps each byte unsigned before the two
        // are combined.
        assertEquals(50.0, ((live[2] & 0xFF) | (live[3] & 0xFF) << 8) * 0.1 - 100, 1e-9);
        assertEquals(1, live[live.length - 1]);
    }

    @Test
    public void aLinkWithoutTheLargerMtuConnectsAndOneWithoutTheUpdateServiceFails() {
        StandInVehicle vehicle = new StandInVehicle("UltraDrive", "AA:BB:CC:DD:EE:02", 5612345678L);
        vehicle.powerOn();
        // With the MTU request refused the link still succeeds; without the update service it
        // fails and the connect state reads false.
        vehicle.rejectMtu();
        assertEquals(Collections.singletonList(BleDeviceConnectUtil.BLUETOOTH_CONNECT_SUCCEED), connect("AA:BB:CC:DD:EE:02"));
        // Disconnecting between the two attempts lets the second connect start from no link.
        BleDeviceConnectUtil.getInstance().disconnectAndClose();

        vehicle.lackUpdateService();
        assertEquals(Collections.singletonList(BleDeviceConnectUtil.BLUETOOTH_CONNECT_FAIL), connect("AA:BB:CC:DD:EE:02"));
        assertFalse(BleDeviceConnectUtil.getInstance().getDevConnectState());
    }

    @Test
    public void writesAfterTheLinkDroppedGoNowhere() {
        StandInVehicle vehicle = new StandInVehicle("UltraDrive", "AA:BB:CC:DD:EE:03", 5612345678L);
        vehicle.powerOn();
        connect("AA:BB:CC:DD:EE:03");
        // The vehicle drops the link, and the idle delivers the disconnect to BleDeviceConnectUtil
        // before any write is tried.
        vehicle.dropLink();
        shadowOf(getMainLooper()).idle();
        List<Boolean> results = new ArrayList<>();

        BleDeviceConnectUtil.getInstance().sendData(new byte[16], new BleDeviceConnectUtil.OnConnectListener() {
            @Override
            public void onSendData(boolean success) {
                results.add(success);
            }
        });
        BleDeviceConnectUtil.getInstance().stopOTA();
        BleDeviceConnectUtil.getInstance().enableNewFirmware();
        shadowOf(getMainLooper()).idle();
        // Once the link is gone, no send result at all is reported, not even a failed one, and the
        // vehicle's setting at index 15 must still hold 0x03 after stopOTA and enableNewFirmware.
        assertTrue(results.isEmpty());
        assertEquals(0x03, vehicle.settings()[15]);
    }

    /**
     * Connects to the given address and returns the codes reported within the 500 ms idle; the
     * list is empty if the listener was never called.
     */
    private List<Integer> connect(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        List<Integer> codes = new ArrayList<>();
        BleDeviceConnectUtil.getInstance().connect(RuntimeEnvironment.getApplication(), adapter.getRemoteDevice(address),
                new BleDeviceConnectUtil.OnConnectListener() {
                    @Override
                    public void onconnet(boolean success, int code) {
                        codes.add(code);
                    }
                }, (byte) 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return codes;
    }

    private byte[] frame(int type) {
        for (DviceDataEvent event : frames) {
            // Returns the first frame of that type, so a later frame of the same type is never
            // seen here.
            if (event.type == type) return event.data;
        }
        // A missing frame fails the test with its type named.
        throw new AssertionError("no frame of type " + type);
    }
}
