package com.teltario.ultradrivecloud.cn.ui;

import static android.os.Looper.getMainLooper;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.answerChooser;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.clickText;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.file;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.freshFileProvider;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.textIn;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.toast;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.useServer;
import static com.teltario.ultradrivecloud.cn.ui.AppSettingsTesting.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.App;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.TestStatics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.server.StubServer;
import stubs.vehicle.StandInVehicle;

/** The app settings screen against the stub server and the stand-in vehicle. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:05";
    private static final String EMAIL = "rider@example.com";
    /**
     * Every settings screen a test opens, including ones it finishes or replaces. tearDown
     * destroys those still alive.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private StubServer server;
    private StandInVehicle vehicle;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        useServer(server.url());
        freshFileProvider();
        int userId = server.addUser("rider", EMAIL, "secret123");
        MMKV.defaultMMKV().encode("userId", userId);
        MMKV.defaultMMKV().encode("token", server.tokenOf(EMAIL));
        MMKV.defaultMMKV().encode("isLogin", true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        vehicle = new StandInVehicle("UltraDrive", ADDRESS, 5612345678L);
        vehicle.powerOn();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        BleDeviceConnectUtil.getInstance().disconnectAndClose();
        server.stop();
    }

    private void connect() {
        Application app = RuntimeEnvironment.getApplication();
        BleDeviceConnectUtil.getInstance().connect(app, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS),
                new BleDeviceConnectUtil.OnConnectListener() {
                }, (byte) 1);
        // Half a second of looper time lets the link form and the vehicle's reads finish before a
        // screen opens.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private SettingActivity open() {
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        opened.add(c);
        // Lets the screen's reads and its server check after opening run before the test looks at
        // it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        return c.get();
    }

    /** The screen ignores a second tap within 500 ms: set apart from the last one. */
    private static void tap(View v) throws InterruptedException {
        TestStatics.apart();
        v.performClick();
        // Idles so that work posted by the click runs before the test asserts.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Reads a file served under firmware/, so its bytes can be compared with what the vehicle
     * received.
     */
    private byte[] serverFile(String name) throws Exception {
        try (InputStream in = new URL(server.url() + "firmware/" + name).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void controllerFirmwareFromTheServerWithProgressCompletionAndTheVehiclesErrorCodes() throws Exception {
        connect();
        SettingActivity first = open();
        // The version is read from the vehicle and kept for the server's check.
        assertEquals("10_01", ((TextView) first.findViewById(R.id.tv_version)).getText().toString());
        // The first screen shows no update dot; only the second screen does, once the version is
        // known.
        assertEquals(View.GONE, first.findViewById(R.id.iv_red).getVisibility());
        // Its check reaches the server before the next screen's, whose body is read below.
        waitUntil("first check", () -> server.lastBody("/api/ota/checkUpdate") != null);
        // Finishing the first screen before opening the second makes the check body read below the
        // second screen's.
        first.finish();

        SettingActivity a = open();
        waitUntil("red dot", () -> a.findViewById(R.id.iv_red).getVisibility() == View.VISIBLE);
        // The second check names the vehicle's product number, read over the link.
        assertEquals("T11A11", server.lastBody("/api/ota/checkUpdate").get("otaNo").getAsString());
        // The Bluetooth chip's check (BleSocUpdateManager, after the connection) lights its entry.
        waitUntil("chip update dot", () -> a.findViewById(R.id.iv_oad_red).getVisibility() == View.VISIBLE);

        // Tapping the version row, with an update available from the server, asks for confirmation
        // first.
        tap(a.findViewById(R.id.rlyt_version));
        assertNotNull(textIn(a.getString(R.string.text_ota_confirm_title)));
        clickText(a.getString(R.string.text_confirm));
        waitUntil("update completed", () -> a.getString(R.string.text_ota_completed).equals(toast()));
        assertTrue(vehicle.controllerUpdated());
        assertArrayEquals(serverFile("ota/T11A11_C0_13_02.ota"), vehicle.controllerFirmware());
        // The latest dialog is the progress dialog. It must have reached 100 and be dismissed when
        // the completion toast shows.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());

        vehicle.refuseNextUpdate(4);
        tap(a.findViewById(R.id.rlyt_version));
        clickText(a.getString(R.string.text_confirm));
        String message = a.getString(R.string.text_ota_failed_try_again, a.getString(R.string.text_unstable_power));
        waitUntil("error shown", () -> textIn(message) != null);
        assertNotNull(textIn(a.getString(R.string.text_ota_failed)));
    }

    @Test
    public void aBlockRefusedTwiceIsSentAgain() throws Exception {
        connect();
        // Unlocking local flashing adds a local file entry to the source list shown on the version
        // tap.
        App.localFlashUnlocked = true;
        SettingActivity a = open();
        byte[] image = new byte[150 * 1024];
        // A 150 KB image inside the accepted size, whose first 12 bytes are an ASCII header. The
        // confirmation in the local-binary test shows the version read from it.
        System.arraycopy("T11A11C01402".getBytes(StandardCharsets.US_ASCII), 0, image, 0, 12);
        tap(a.findViewById(R.id.rlyt_version));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        answerChooser(a, file(a, "controller.bin", image));
        vehicle.refuseBlockWrites(2);
        clickText(a.getString(R.string.text_confirm));
        waitUntil("update completed", () -> a.getString(R.string.text_ota_completed).equals(toast()));
        assertArrayEquals(image, vehicle.controllerFirmware());
    }

    @Test
    public void leavingTheScreenDuringTheDownloadStartsNoUpdate() throws Exception {
        connect();
        // Seeding the version values the screen would otherwise read from the vehicle lets the
        // first screen's check find the update at once.
        MMKV.defaultMMKV().encode("pid", "T11A11");
        MMKV.defaultMMKV().encode("hardwareVersion", "C0");
        MMKV.defaultMMKV().encode("softwareVersion", "10");
        MMKV.defaultMMKV().encode("calibrationVersion", "01");
        SettingActivity a = open();
        waitUntil("red dot", () -> a.findViewById(R.id.iv_red).getVisibility() == View.VISIBLE);
        tap(a.findViewById(R.id.rlyt_version));
        textIn(a.getString(R.string.text_confirm)).performClick();
        opened.get(0).pause().stop().destroy(); // the looper not idled: the download is not through yet

        Thread.sleep(1000); // the download ends on its own thread
        shadowOf(getMainLooper()).idle();
        // No progress dialog may appear once the screen is gone, even after the download thread
        // ends.
        assertNull(textIn(a.getString(R.string.text_ota_progress)));
    }

    @Test
    public void aUnitTapBeforeTheVehiclesSettingsArriveChangesNothing() throws Exception {
        connect();
        vehicle.answerReadsLate();
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        opened.add(c);
        TestStatics.apart();
        c.get().findViewById(R.id.tv_unit_imperial).performClick();
        shadowOf(getMainLooper()).idle();
        // Byte 15 stays at the metric value, so a tap made before settings arrive writes nothing
        // to the vehicle.
        assertEquals(0x03, vehicle.settings()[15]);
    }

    @Test
    public void localBinaryWhenUnlockedWithItsChecksAndConfirmation() throws Exception {
        connect();
        App.localFlashUnlocked = true;
        SettingActivity a = open();

        tap(a.findViewById(R.id.rlyt_version));
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, source.getListView().getCount()); // no server update for this version yet
        source.getListView().performItemClick(null, 0, 0);
        // A .txt file is refused by name.
        answerChooser(a, file(a, "notes.txt", new byte[200 * 1024]));
        assertEquals(a.getString(R.string.text_select_bin_file), toast());

        tap(a.findViewById(R.id.rlyt_version));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // A 50 KB .bin is refused by size.
        answerChooser(a, file(a, "small.bin", new byte[50 * 1024]));
        assertEquals(a.getString(R.string.text_file_size_invalid), toast());

        byte[] image = new byte[150 * 1024];
        System.arraycopy("T11A11C01402".getBytes(StandardCharsets.US_ASCII), 0, image, 0, 12);
        tap(a.findViewById(R.id.rlyt_version));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        answerChooser(a, file(a, "controller.bin", image));
        // The confirmation names the vehicle's current version and the version built from the
        // file's header.
        assertNotNull(textIn(a.getString(R.string.text_firmware_confirm_msg, "T11A11_C0_10_01", "T11A11_C0_14_02")));
        clickText(a.getString(R.string.text_confirm));
        waitUntil("update completed", () -> a.getString(R.string.text_ota_completed).equals(toast()));
        assertArrayEquals(image, vehicle.controllerFirmware());
    }

    @Test
    public void unitsAreWrittenToTheVehicleAndAnEarlierRecordingIsExported() throws Exception {
        // A recording file from an earlier session is written before any screen opens, and the
        // export must share exactly it.
        File earlier = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "BluetoothData/bluetooth_data.txt");
        earlier.getParentFile().mkdirs();
        Files.write(earlier.toPath(), "an earlier session\n".getBytes(StandardCharsets.UTF_8));
        SettingActivity off = open();
        // Without a link, a unit tap only reports that the device is disconnected.
        tap(off.findViewById(R.id.tv_unit_imperial));
        assertEquals(off.getString(R.string.text_device_disconnected), toast());
        ((SwitchCompat) off.findViewById(R.id.switch_bluetooth_data)).setChecked(true);
        assertEquals(off.getString(R.string.text_please_connect_first), toast());
        assertFalse(((SwitchCompat) off.findViewById(R.id.switch_bluetooth_data)).isChecked());
        // The disconnected screen is finished before the link is made, so the next screen opens
        // connected.
        off.finish();

        connect();
        SettingActivity a = open();
        tap(a.findViewById(R.id.tv_unit_imperial));
        waitUntil("saved", () -> textIn(a.getString(R.string.text_save_success)) != null);
        // Imperial writes 0x02 into byte 15 of the vehicle's settings and stores unit 0. The
        // default of 1 makes a missing key fail the check.
        assertEquals(0x02, vehicle.settings()[15]);
        assertEquals(0, MMKV.defaultMMKV().decodeInt("unit", 1));
        tap(a.findViewById(R.id.tv_unit_metric));
        waitUntil("metric again", () -> vehicle.settings()[15] == 0x03);

        tap(a.findViewById(R.id.rlyt_export_log));
        // Export starts a chooser wrapping a share intent. Its stream is a content URI from the
        // app's update provider, and reading it returns the earlier file unchanged.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri log = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.teltario.ultradrivecloud.cn.update.provider", log.getAuthority());
        try (InputStream in = a.getContentResolver().openInputStream(log)) {
            assertEquals("an earlier session\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void privacyPolicyAndFeedbackMail() throws Exception {
        SettingActivity a = open();
        tap(a.findViewById(R.id.rlyt_privacy));
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), privacy.getComponent().getClassName());
        // With the default locale, the privacy row opens the web view on the English policy link.
        assertEquals(Contans.privacy_url_en, privacy.getStringExtra("url"));

        tap(a.findViewById(R.id.rlyt_feedback));
        // The feedback row opens a dialog, and its send-email choice starts a SENDTO mail intent
        // with the feedback subject.
        clickText(a.getString(R.string.text_send_email));
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@app.example", mail.getDataString());
        assertEquals(a.getString(R.string.text_app_feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void chineseAfterTheRestart() throws Exception {
        SettingActivity a = open();
        tap(a.findViewById(R.id.rlyt_language));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        clickText("立即重启"); // the question is asked in the new language
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Both flags are required so the restart clears the task and MainActivity starts fresh.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(a.isFinishing());
        // A screen opened after the restart takes the chosen locale, so its title is in Chinese.
        SettingActivity chinese = open();
        assertEquals(Locale.SIMPLIFIED_CHINESE, chinese.getResources().getConfiguration().getLocales().get(0));
        assertEquals("设置", ((TextView) chinese.findViewById(R.id.tv_setting)).getText().toString());
    }

    @Test
    public void darkAfterTheRestart() throws Exception {
        SettingActivity a = open();
        tap(a.findViewById(R.id.rlyt_appearance));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        clickText(a.getString(R.string.text_restart_now));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        SettingActivity dark = open();
        // After the restart, rows draw a near-black background and the title a light text colour.
        int row = ((ColorDrawable) dark.findViewById(R.id.rlyt_version).getBackground()).getColor();
        assertTrue(Color.luminance(row) < 0.1f);
        assertTrue(Color.luminance(((TextView) dark.findViewById(R.id.tv_setting)).getCurrentTextColor()) > 0.6f);
        tap(dark.findViewById(R.id.rlyt_language)); // AppCompat's dialog leaves the screen dark
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                dark.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void deletingTheAccountOnTheServerReturnsToSignInWithEveryScreenClosed() throws Exception {
        SettingActivity a = open();
        // The delete-account control asks for confirmation before anything is sent.
        tap(a.findViewById(R.id.tv_unregist));
        assertNotNull(textIn(a.getString(R.string.text_delete_account_msg)));
        clickText(a.getString(R.string.text_delete));
        // The stub server no longer has the user once the deletion request is handled.
        waitUntil("account deleted", () -> server.user(EMAIL) == null);
        waitUntil("back to sign-in", a::isFinishing);
        // The sign-in screen is started from the application, not from this activity, and this
        // screen finishes.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The login flag is cleared. The default of true makes a missing key fail the check.
        assertFalse(MMKV.defaultMMKV().decodeBool("isLogin", true));
    }
}
