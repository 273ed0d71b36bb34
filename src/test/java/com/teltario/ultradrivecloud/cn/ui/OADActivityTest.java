package com.teltario.ultradrivecloud.cn.ui;

import static android.os.Looper.getMainLooper;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.answerChooser;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.file;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.freshFileProvider;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.inDialog;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.toast;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ultradrivecloud.cn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import stubs.server.StubServer;
import stubs.vehicle.StandInVehicle;

/** The engineering update screen: download or pick a file, scan and pick, CRC transfer, reboot, mcumgr. */
@RunWith(RobolectricTestRunner.class)
public class OADActivityTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:07";
    private StubServer server;
    private StandInVehicle vehicle;
    private ActivityController<OADActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        freshFileProvider();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        vehicle = new StandInVehicle("UltraDrive", ADDRESS, 5612345678L);
        vehicle.powerOn();
        // The main screen holds the link; this screen uses it.
        BleDeviceConnectUtil.getInstance().connect(app, adapter.getRemoteDevice(ADDRESS),
                new BleDeviceConnectUtil.OnConnectListener() {
                }, (byte) 0);
        // Half a second of looper time lets the link come up before any test opens the screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        BleDeviceConnectUtil.getInstance().disconnectAndClose();
        server.stop();
    }

    private OADActivity open(Intent intent) {
        controller = Robolectric.buildActivity(OADActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsPicksTheDeviceTransfersWithCrcAndReboots() throws Exception {
        // The same file is also fetched directly from the stub server, so the bytes the vehicle
        // receives can be compared against it.
        String url = server.url() + "firmware/ota/T11A11_C0_13_02.ota";
        byte[] firmware;
        try (InputStream in = new URL(url).openStream()) {
            firmware = in.readAllBytes();
        }
        OADActivity a = open(new Intent(RuntimeEnvironment.getApplication(), OADActivity.class)
                .putExtra("updateFileUrl", url));
        // The screen downloads from updateFileUrl on its own. Its info line showing the file's
        // byte count marks the download as done.
        waitUntil("downloaded", () -> text(a, R.id.tv_firmware_info).contains("1000 bytes"));
        // A 50 KB pick falls below the size range in the toast, so it is refused and the
        // downloaded file stays selected.
        pick(a, "small.bin", 50 * 1024); // turned down: the downloaded file stays the one sent
        assertEquals("文件大小不符合要求 (100KB-1MB)", toast());

        // Scan (the button is off while the link exists), then pick the vehicle from the list.
        a.findViewById(R.id.btn_scan).setEnabled(true);
        a.findViewById(R.id.btn_scan).performClick();
        vehicle.advertise();
        // Ten seconds of looper time lets the scan pick up the advertisement and show its result
        // dialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        ListView list = inDialog(ListView.class);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The device line shows the name and the address on two lines once the pick succeeds.
        assertEquals("已连接: UltraDrive\n" + ADDRESS, text(a, R.id.tv_device_info));

        a.findViewById(R.id.btn_start_oad).performClick();
        // Gives the transfer time to start before polling for completion.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil("transferred", () -> text(a, R.id.tv_progress).equals("进度: 100%"));
        assertTrue(vehicle.controllerUpdated());
        // The vehicle must hold the downloaded file byte for byte.
        assertArrayEquals(firmware, vehicle.controllerFirmware());
        // The reboot button appears only after the transfer completes.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_reboot_device).getVisibility());

        a.findViewById(R.id.btn_reboot_device).performClick();
        // While the screen waits for the vehicle to come back, the button's text changes to a
        // waiting label.
        assertEquals("等待重启中...", text(a, R.id.btn_reboot_device));
        // With no restart seen after ten seconds, the screen sends its second reboot command, logs
        // it and offers to try again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitUntil("second reboot command", () -> text(a, R.id.tv_log).contains("方式2命令(0x00FC0000)已发送"));
        assertEquals("再次尝试重启", text(a, R.id.btn_reboot_device));
    }

    @Test
    public void aRefusedBlockIsSentAgainAndAFileOfWholeBlocksEndsWithTheStop() throws Exception {
        // A length that divides evenly into blocks leaves no short last block, so the transfer has
        // to end on the stop command, not on a partial write.
        String url = server.url() + "firmware/ota/T10A10_C0_01_01.ota"; // 968 bytes: four whole blocks
        byte[] firmware;
        try (InputStream in = new URL(url).openStream()) {
            firmware = in.readAllBytes();
        }
        OADActivity a = open(new Intent(RuntimeEnvironment.getApplication(), OADActivity.class)
                .putExtra("updateFileUrl", url));
        waitUntil("downloaded", () -> text(a, R.id.tv_firmware_info).contains("968 bytes"));

        vehicle.refuseBlockWrites(1);
        a.findViewById(R.id.btn_start_oad).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil("transferred", () -> text(a, R.id.tv_progress).equals("进度: 100%"));
        assertTrue(vehicle.controllerUpdated());
        assertArrayEquals(firmware, vehicle.controllerFirmware());
    }

    @Test
    public void picksALocalFileChecksItAndTheMcumgrPathEndsAtItsStandIn() throws Exception {
        // No firmware URL is given here, so the screen starts with nothing to send until a local
        // file is picked.
        OADActivity a = open(new Intent(RuntimeEnvironment.getApplication(), OADActivity.class)
                .putExtra("device_mac", ADDRESS.toLowerCase()));

        // A .txt file is refused by name even though its size is in range.
        pick(a, "notes.txt", 200 * 1024);
        assertEquals(a.getString(R.string.text_select_bin_file), toast());
        // A .bin file under 100 KB is refused by size.
        pick(a, "small.bin", 50 * 1024);
        assertEquals("文件大小不符合要求 (100KB-1MB)", toast());
        // A 200 KB .bin passes both checks, shows in the info line and enables the start button.
        pick(a, "fw.bin", 200 * 1024);
        assertTrue(text(a, R.id.tv_firmware_info).startsWith("固件: fw.bin"));
        assertTrue(a.findViewById(R.id.btn_start_oad).isEnabled());

        a.findViewById(R.id.btn_start_mcumgr_oad).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("固件更新失败: DFU Error: no SMP server on " + ADDRESS
                + " (image list, mode TEST_AND_CONFIRM), state: VALIDATE", toast());
        // After the failure the mcumgr button is enabled again, so the update can be retried.
        assertTrue(a.findViewById(R.id.btn_start_mcumgr_oad).isEnabled());
    }

    /**
     * Clicks the select button, then answers the chooser with a file of that name filled with zero
     * bytes of the given size.
     */
    private static void pick(Activity a, String name, int size) throws Exception {
        a.findViewById(R.id.btn_select_firmware).performClick();
        answerChooser(a, file(a, name, new byte[size]));
    }
}
