/*
 * Drives the Bluetooth chip update screen end to end under Robolectric, against a stub HTTP server
 * and a simulated vehicle that advertises, accepts a link and receives OAD blocks. setUp points
 * the app at the server, signs a user in by storing its token in MMKV, grants the location and
 * Bluetooth permissions and enables the shadow adapter. Each test sets the vehicle's firmware
 * revision before powerOn and opens screens through open, so tearDown can destroy whatever is
 * still alive. Every test then waits in waitForUpdate until both the vehicle and the screen's
 * toast report that the transfer finished.
 */
package com.teltario.ultradrivecloud.cn.ui;

import static android.os.Looper.getMainLooper;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.answerChooser;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.clickText;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.file;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.freshFileProvider;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.inDialog;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.textIn;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.toast;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.useServer;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.App;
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

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;
import stubs.vehicle.StandInVehicle;

/** The Bluetooth chip update screen: scan, connect, the server's check, download and TI OAD. */
@RunWith(RobolectricTestRunner.class)
public class BleSocUpdateActivityTest {
    /**
     * Address the simulated vehicle is created with; connect asks the shadow adapter for a remote
     * device with this same address, so the link reaches that vehicle.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:09";
    /**
     * Every controller built by open, kept so tearDown can take any activity a test left running
     * through its shutdown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private StubServer server;
    private StandInVehicle vehicle;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        useServer(server.url());
        freshFileProvider();
        server.addUser("rider", "rider@example.com", "secret123");
        // Stores the stub server's token for the added user in MMKV under "token", so the screens'
        // server calls run as that user without going through login.
        MMKV.defaultMMKV().encode("token", server.tokenOf("rider@example.com"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Created per test but not powered: each test sets its firmware revision first and only
        // then calls powerOn.
        vehicle = new StandInVehicle("UltraDrive", ADDRESS, 5612345678L);
    }

    @After
    public void tearDown() {
        // Only activities not yet destroyed are paused, stopped and destroyed, so a screen that
        // closed itself is not destroyed a second time.
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // The connect util is a shared instance, so its link is dropped here or the next test
        // would start already connected.
        BleDeviceConnectUtil.getInstance().disconnectAndClose();
        server.stop();
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through its start-up lifecycle; the 100 ms idle then lets work
        // posted to the main looper run before the test reads any view.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return c.get();
    }

    private void connect() {
        // Opens the link through the shared util directly, with no screen involved, using a
        // listener that overrides nothing and the byte argument 1.
        BleDeviceConnectUtil.getInstance().connect(RuntimeEnvironment.getApplication(),
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS),
                new BleDeviceConnectUtil.OnConnectListener() {
                }, (byte) 1);
        // The 500 ms idle lets the connection callbacks posted to the main looper run, so screens
        // opened afterwards find the link up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static View row(BleSocUpdateActivity a, int id) {
        // Looks up a view in the first row of the device list.
        RecyclerView list = a.findViewById(R.id.rv_device_list);
        // The short idle lets the RecyclerView lay out its rows first;
        // findViewHolderForAdapterPosition returns null for a position that has no laid-out
        // holder.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    private byte[] serverFile(String name) throws Exception {
        // Fetches the image straight from the stub server's firmware path, giving the exact bytes
        // the vehicle must end up holding.
        try (InputStream in = new URL(server.url() + "firmware/ble/" + name).openStream()) {
            return in.readAllBytes();
        }
    }

    private void waitForUpdate(BleSocUpdateActivity a) throws InterruptedException {
        // Both conditions must hold: the vehicle finished OAD and the latest toast is the updated
        // message, so a test cannot pass on the transfer alone while the screen still reports
        // progress.
        waitUntil("update completed", () -> vehicle.oadCompleted()
                && a.getString(R.string.text_ble_firmware_updated).equals(toast()));
    }

    @Test
    public void scanConnectCheckDownloadAndTransferToCompletion() throws Exception {
        // With revision 1.1.0 the check request is expected to carry minorVersion 0, and the
        // server to answer with the 1.1.4 image that the vehicle must receive.
        vehicle.setFirmwareRevision("1.1.0");
        vehicle.powerOn();
        // The vehicle refuses one block request; the transfer still has to complete with an image
        // equal to the server's file.
        vehicle.busyOnNextBlockRequest(); // the block the stack turns down goes again
        BleSocUpdateActivity a = open(BleSocUpdateActivity.class,
                BleSocUpdateActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The scanning status shows as soon as the screen opens, before any advertisement arrives.
        assertEquals(a.getString(R.string.text_ble_scanning), ((TextView) a.findViewById(R.id.tv_scan_status)).getText());
        vehicle.advertise();
        assertEquals("UltraDrive", ((TextView) row(a, R.id.tv_device_name)).getText());
        assertEquals(a.getString(R.string.text_Connect), ((TextView) row(a, R.id.btn_connect)).getText());

        // One tap on the row's connect area runs the whole chain with no further input: connect,
        // server check, download and transfer.
        row(a, R.id.touch_connect_area).performClick();
        waitForUpdate(a);
        assertEquals(0, server.lastBody("/api/ble/checkUpdate").get("minorVersion").getAsInt());
        assertArrayEquals(serverFile("1.1.4.bin"), vehicle.oadImage());
        // Once the update completes, the progress overlay is hidden again.
        assertEquals(View.GONE, a.findViewById(R.id.layout_progress_overlay).getVisibility());
    }

    @Test
    public void forcedUpdateStartsByItselfAndHoldsTheUserUntilDone() throws Exception {
        // Revision 2.0.1 leads to the forced image checked at the end; the update screen is
        // launched from SettingActivity after a plain connect, not opened by the test.
        vehicle.setFirmwareRevision("2.0.1");
        vehicle.powerOn();
        SettingActivity settings = open(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        connect();
        waitUntil("forced launch", () -> shadowOf(settings).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that was peeked; opening the screen with that
        // same intent carries over whatever extras the forced launch set.
        Intent forced = shadowOf(settings).getNextStartedActivity();
        assertEquals(BleSocUpdateActivity.class.getName(), forced.getComponent().getClassName());

        BleSocUpdateActivity a = open(BleSocUpdateActivity.class, forced);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_force_hint).getVisibility());
        waitUntil("updating", () -> a.findViewById(R.id.layout_progress_overlay).getVisibility() == View.VISIBLE);
        // Back during a forced transfer only shows the finish-first toast; the screen keeps
        // running until the update is done.
        a.onBackPressed();
        assertEquals(a.getString(R.string.text_ble_finish_update_first), toast());
        assertTrue(!a.isFinishing());
        waitForUpdate(a);
        assertArrayEquals(serverFile("2.0.6-force.bin"), vehicle.oadImage());
    }

    @Test
    public void hiddenUnlockByLongPressAndPasswordThenALocalFile() throws Exception {
        // 1.1.4 is what the row shows as the chip version and what the confirm message later gives
        // as the current version.
        vehicle.setFirmwareRevision("1.1.4");
        vehicle.powerOn();
        connect();
        BleSocUpdateActivity a = open(BleSocUpdateActivity.class,
                BleSocUpdateActivity.createIntent(RuntimeEnvironment.getApplication()));
        waitUntil("chip version shown", () -> "SOC v1.1.4".equals(((TextView) row(a, R.id.tv_device_detail)).getText().toString()));

        // A wrong password only shows a toast; the right one sets the static
        // App.localFlashUnlocked, which enables the local-file option.
        unlock(a, "guess");
        assertEquals(a.getString(R.string.text_ble_wrong_password), toast());
        unlock(a, "ultradrive tech");
        assertEquals(a.getString(R.string.text_ble_local_flash_enabled), toast());
        assertTrue(App.localFlashUnlocked);

        // A 200 KB file without the .bin name is turned down by name, and a 50 KB .bin by size, so
        // both checks run independently; the 150 KB .bin below passes both.
        pickLocal(a, "notes.txt", new byte[200 * 1024]);
        assertEquals(a.getString(R.string.text_select_bin_file), toast());
        pickLocal(a, "small.bin", new byte[50 * 1024]);
        assertEquals(a.getString(R.string.text_file_size_invalid), toast());

        byte[] image = new byte[150 * 1024];
        byte[] header = {0x3D, (byte) 0xB8, (byte) 0xF3, (byte) 0x96, 0, 0, 0, 0, 32, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 1, 2, 3, 0, 0, 0, 0, 0};
        // The header is copied over the first bytes and the rest stays zero; the whole array must
        // reach the vehicle unchanged.
        System.arraycopy(header, 0, image, 0, header.length);
        pickLocal(a, "soc.bin", image);
        assertNotNull(textIn(a.getString(R.string.text_firmware_confirm_msg, "1.1.4", "1.2.3.0")));
        clickText(a.getString(R.string.text_confirm));
        waitForUpdate(a);
        assertArrayEquals(image, vehicle.oadImage());
    }

    /** Holds the title five seconds (real time, as the screen measures it), then answers the password. */
    private static void unlock(BleSocUpdateActivity a, String password) throws InterruptedException {
        View title = a.findViewById(R.id.tv_title);
        long t = SystemClock.uptimeMillis();
        title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(5000);
        title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        // Idling lets the password dialog opened by the long press show, so inDialog can find its
        // EditText.
        shadowOf(getMainLooper()).idle();
        inDialog(EditText.class).setText(password);
        clickText(a.getString(R.string.text_confirm));
    }

    private void pickLocal(BleSocUpdateActivity a, String name, byte[] data) throws Exception {
        // Tapping the row's update area opens a dialog that asks where the image comes from.
        row(a, R.id.touch_update_area).performClick();
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // The local-file option is taken to be the last list entry, so its index is count − 1;
        // with two entries that is index 1.
        int local = source.getListView().getCount() - 1;
        source.getListView().performItemClick(null, local, local);
        // answerChooser hands the screen a file with the given name and bytes, as if picked from
        // the system chooser.
        answerChooser(a, file(a, name, data));
    }
}
