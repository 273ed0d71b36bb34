/*
 * Tests MainActivity's frame: tab switching over the ViewPager, the guard against leaving unsaved
 * settings, the double back press to exit, the reaction to Bluetooth turning off or the vehicle
 * dropping the link, and recording vehicle data to a file. Tests use the launch, connect and
 * vehicle members of MainScreenTestBase and idle the main looper after each event. They read
 * results from views, MMKV, toasts and started intents.
 */
package com.teltario.ultradrivecloud.cn.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends MainScreenTestBase {

    @Test
    public void theFourTabsSwitchPages() {
        launch();
        // Tabs and their expected pager pages pair by index: information 1, setting 2, user 3 and
        // home 0; home comes last, so the loop also checks a switch back to the first page.
        int[] tabs = {R.id.tab_information, R.id.tab_setting, R.id.tab_user, R.id.tab_home};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(pages[i], ((ViewPager) activity.findViewById(R.id.contentVP)).getCurrentItem());
            assertTrue(((android.widget.RadioButton) activity.findViewById(tabs[i])).isChecked());
            assertEquals(activity.getColor(R.color.blue),
                    ((android.widget.RadioButton) activity.findViewById(tabs[i])).getCurrentTextColor());
        }
    }

    @Test
    public void unsavedSettingsKeepTheSettingTabCheckedAndAskToSave() {
        launch();
        connect();
        activity.findViewById(R.id.tab_setting).performClick();
        android.widget.EditText forward = (android.widget.EditText) page(2, R.id.et_forward);
        // Focusing the field and typing into it leaves an unsaved change on the settings page.
        forward.requestFocus();
        forward.setText("30");
        shadowOf(getMainLooper()).idle();

        activity.findViewById(R.id.tab_home).performClick();
        shadowOf(getMainLooper()).idle();
        // The home tab is refused: the pager stays on page 2, the setting tab stays checked and
        // the save confirmation dialog shows.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.contentVP)).getCurrentItem());
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.tab_setting)).isChecked());
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.text_confirm_saving)));
    }

    @Test
    public void backOnceWarnsAndTwiceWithinASecondLeaves() throws Exception {
        launch();
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals("Press to exit the application again", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // More than a second later the count starts again.
        Thread.sleep(1300);
        // Clearing the toasts makes the next assertion see a new toast rather than the one from
        // the first press.
        ShadowToast.reset();
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals("Press to exit the application again", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // This press follows the previous one within a second, so the activity finishes and the
        // process is killed.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Clears Robolectric's record of the killed process.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void bluetoothOffClosesTheLinkAndOpensTheDeviceList() {
        launch();
        connect();
        assertTrue(BleDeviceConnectUtil.getInstance().getDevConnectState());

        // Bluetooth turning off closes the link and opens the device list with an empty devName
        // extra.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(getMainLooper()).idle();

        assertFalse(BleDeviceConnectUtil.getInstance().getDevConnectState());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("devName"));
    }

    @Test
    public void theVehicleDroppingTheLinkOpensTheDeviceListUnlessItIsOnTop() {
        launch();
        connect();
        vehicle.dropLink();
        shadowOf(getMainLooper()).idle();

        assertFalse(BleDeviceConnectUtil.getInstance().getDevConnectState());
        assertEquals(activity.getString(R.string.text_choose_device),
                ((android.widget.TextView) activity.findViewById(R.id.tv_dev_name)).getText().toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());

        // With the device list already on top, a second drop opens none.
        Robolectric.buildActivity(DeviceListActivity.class, next).create();
        connect();
        vehicle.dropLink();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recordsTheVehicleDataWhileTheSettingsSwitchIsOnWithNoPermissionGranted() throws Exception {
        launch();
        connect();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        SwitchCompat record = settings.get().findViewById(R.id.switch_bluetooth_data);
        // Turning the switch on stores recordBluetoothData even though no storage permission was
        // granted.
        record.setChecked(true);
        vehicle.sendRunningFrame(1500, 50.0, 3.0, 40, 48.5, 12.3, 10.0, 5.0, 2.5, 50.0, -10.0, true);
        vehicle.sendStatusFrame(0x40);
        shadowOf(getMainLooper()).idle();
        assertTrue(MMKV.defaultMMKV().getBoolean("recordBluetoothData", false));

        // Records go to BluetoothData/bluetooth_data.txt under the app's external files directory;
        // each frame adds a raw hex line and a decoded physical line.
        File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "BluetoothData/bluetooth_data.txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("| Type: High Frequency Data | Raw: FC 53 DC 05 96 64 "));
        assertTrue(text, text.contains("| Physical: High Frequency Data - Throttle Switch: ON, Throttle Voltage: 3.0V"));
        assertTrue(text, text.contains("| Physical: Vehicle Status Data - Accelerator Calibration: Completed"));

        // With the switch off, a further status frame leaves the file exactly as it was.
        record.setChecked(false);
        vehicle.sendStatusFrame(0x40);
        shadowOf(getMainLooper()).idle();
        assertEquals(text, new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        // Ends the SettingActivity this test built.
        settings.pause().stop().destroy();
    }

    @Test
    public void belowAndroid10RecordingWithoutStoragePermissionTurnsItselfOff() {
        launch();
        connect();
        MMKV.defaultMMKV().encode("recordBluetoothData", true);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to Android 9 through reflection and restored in finally, so later
        // tests see the real value even if the frame handling throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            vehicle.sendStatusFrame(0x40);
            shadowOf(getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // The true default makes this pass only if the flag was written as false, and the toast
        // says why recording stopped.
        assertFalse(MMKV.defaultMMKV().getBoolean("recordBluetoothData", true));
        assertEquals("Storage permission is required for Bluetooth data recording", ShadowToast.getTextOfLatestToast());
    }
}
