/*
 * Drives the home page of the main screen with a simulated vehicle and checks what it shows. Each
 * test launches the screen and usually connects, then feeds frames through vehicle. It idles the
 * main looper so work those frames post to the UI thread runs before the assertions read page 0.
 * The unit case writes a settings block back through BleDeviceConnectUtil and reads it again, so
 * the home readouts pick up the new mode and units. Other cases use the stub server for bound
 * vehicles, share codes and unbinding, and read dialogs and toasts through Robolectric's shadows.
 */
package com.teltario.ultradrivecloud.cn.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends MainScreenTestBase {

    /**
     * Returns the resource entry name of the drawable now set on an ImageView of page 0, using
     * Robolectric's record of the resource the drawable was created from, so icon states can be
     * compared by name.
     */
    private String icon(int id) {
        return activity.getResources().getResourceEntryName(shadowOf(((ImageView) page(0, id)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void drivingAndBatteryReadoutsFollowTheFramesAndTheUnit() {
        launch();
        connect();
        assertEquals("Normal", text(0, R.id.tv_model));

        vehicle.sendRunningFrame(1500, 50.0, 3.0, 40, 48.5, 12.3, 10.0, 5.0, 2.5, 50.0, -10.0, true);
        vehicle.sendBatteryFrame(12.5, 30, 75, 120, 10000, 80);
        // Runs everything queued on the main looper; without it the readouts could still hold
        // their values from before the frames.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("50.0", "km/h", "40%", "5.0", "kW", "50.0", "-10.0"), Arrays.asList(
                text(0, R.id.tv_speed), text(0, R.id.tv_speed_unit), text(0, R.id.tv_throttle_position),
                text(0, R.id.tv_mechnical_power), text(0, R.id.tv_mechnical_power_unit),
                text(0, R.id.tv_voltage), text(0, R.id.tv_current)));
        assertEquals(Arrays.asList("12.5", "kWh/100km", "75%", "120.0", "km", "10000.0", "km"), Arrays.asList(
                text(0, R.id.tv_power_after), text(0, R.id.tv_power_after_unit), text(0, R.id.tv_power),
                text(0, R.id.tv_trip), text(0, R.id.tv_trip_unit), text(0, R.id.tv_total), text(0, R.id.tv_total_unit)));
        // With 75 % charge in the battery frame the battery icon is the static fourth level; the
        // next test shows 10 % gives the zero level instead.
        assertEquals("ic_power_4_nor", icon(R.id.iv_power));

        // Sport and imperial units written and read back, as the settings tab saves them.
        byte[] settings = vehicle.settings();
        // Bytes 8 and 15 of the copy are changed before it is sent; the assertions below show the
        // result as Sport mode with imperial units.
        settings[8] = 1;
        settings[15] = 0x02;
        BleDeviceConnectUtil.getInstance().sendData(settings, new BleDeviceConnectUtil.OnConnectListener() {
        });
        shadowOf(getMainLooper()).idle();
        // Reading the settings back makes the home page take up the new mode and units, and the
        // looper is idled again before anything is checked.
        BleDeviceConnectUtil.getInstance().readSettingInfo();
        shadowOf(getMainLooper()).idle();
        // The imperial figures are the metric ones times 0.62: 50 km/h gives 31.0 mph, 120 km
        // gives 74.4 mi and 10000 km gives 6200.0 mi.
        assertEquals(Arrays.asList("Sport", "31.0", "mph", "74.4", "mi", "6200.0", "mi", "kWh/100mi", "hp"), Arrays.asList(
                text(0, R.id.tv_model), text(0, R.id.tv_speed), text(0, R.id.tv_speed_unit), text(0, R.id.tv_trip),
                text(0, R.id.tv_trip_unit), text(0, R.id.tv_total), text(0, R.id.tv_total_unit),
                text(0, R.id.tv_power_after_unit), text(0, R.id.tv_mechnical_power_unit)));

        // Back to metric: the shown readouts return to their metric values.
        settings[15] = 0x03;
        BleDeviceConnectUtil.getInstance().sendData(settings, new BleDeviceConnectUtil.OnConnectListener() {
        });
        shadowOf(getMainLooper()).idle();
        BleDeviceConnectUtil.getInstance().readSettingInfo();
        shadowOf(getMainLooper()).idle();
        // The readouts return exactly to their first metric values, e.g. 31.0 mph back to 50.0
        // km/h and 74.4 mi back to 120.0 km.
        assertEquals(Arrays.asList("50.0", "km/h", "5.0", "12.5", "120.0", "km"), Arrays.asList(
                text(0, R.id.tv_speed), text(0, R.id.tv_speed_unit), text(0, R.id.tv_mechnical_power),
                text(0, R.id.tv_power_after), text(0, R.id.tv_trip), text(0, R.id.tv_trip_unit)));
    }

    @Test
    public void batteryStatesGearAndInterlockFollowTheFrames() {
        launch();
        connect();
        vehicle.sendBatteryFrame(12.5, 30, 75, 120, 10000, 80);
        vehicle.sendStatusFrame(0x10);
        shadowOf(getMainLooper()).idle();
        // Status 0x10 with 75 % charge: the interlock line names the charge interlock, the voltage
        // block is shown instead of the battery status icon, and gear D is expected.
        assertEquals("Charge interlock", text(0, R.id.tv_interlock));
        assertEquals(View.VISIBLE, page(0, R.id.llyt_votage).getVisibility());
        assertEquals(View.GONE, page(0, R.id.iv_battery_status).getVisibility());
        assertEquals("D", text(0, R.id.tv_dangwei));
        assertEquals("ic_disconnect", icon(R.id.iv_interlock));

        // Same frame with the charge dropped to 10 %: the low-voltage message takes over and the
        // battery status icon replaces the voltage block.
        vehicle.sendBatteryFrame(12.5, 30, 10, 120, 10000, 80);
        shadowOf(getMainLooper()).idle();
        assertEquals("Voltage low", text(0, R.id.tv_interlock));
        assertEquals(View.GONE, page(0, R.id.llyt_votage).getVisibility());
        assertEquals(View.VISIBLE, page(0, R.id.iv_battery_status).getVisibility());
        assertEquals("ic_power_zero_nor", icon(R.id.iv_power));

        // Reverse with the charge interlock: the battery icon cycles through the charging frames.
        vehicle.sendStatusFrame(0x08 | 0x04);
        shadowOf(getMainLooper()).idle();
        assertEquals("R", text(0, R.id.tv_dangwei));
        assertEquals("ic_ok", icon(R.id.iv_interlock));
        // The charging frames follow one another over time, so the test waits until the icon is no
        // longer a static _nor image instead of asserting at once.
        waitFor(() -> !icon(R.id.iv_power).endsWith("_nor"));

        // A BMS communication fault at 0 % wins over the low voltage.
        vehicle.sendFaultFrame(0, 0, 0, 1 << 14);
        vehicle.sendBatteryFrame(12.5, 30, 0, 120, 10000, 80);
        vehicle.sendStatusFrame(0);
        shadowOf(getMainLooper()).idle();
        assertEquals("BMS communication fault", text(0, R.id.tv_interlock));
        assertEquals("N", text(0, R.id.tv_dangwei));
    }

    @Test
    public void theChargingSliderEndsWithTheScreen() throws Exception {
        // Threads alive before launch are recorded so the Timer thread that appears once the
        // status frame sets 0x04 can be told apart from any earlier one.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        launch();
        connect();
        vehicle.sendStatusFrame(0x04);
        shadowOf(getMainLooper()).idle();
        // findFirst().get() throws if no new Timer thread appeared, which fails the test as well.
        Thread slider = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).findFirst().get();

        controller.pause().stop().destroy();
        controller = null;
        // join waits at most 2 s, so a timer that keeps running fails the isAlive check instead of
        // hanging the test.
        slider.join(2000);
        assertFalse(slider.isAlive());
    }

    @Test
    public void faultsShowInTheVehicleStatusAndTheDetailDialog() {
        launch();
        connect();
        vehicle.sendFaultFrame(1, 0, 1, 0);
        shadowOf(getMainLooper()).idle();
        // Motor and battery faults set in the same frame are joined with a space in the status
        // line.
        assertEquals("Motor fault Battery fault", text(0, R.id.tv_vehicle_status));
        assertEquals("ic_alarm", icon(R.id.iv_vehicle_status));

        page(0, R.id.tv_vehicle_more).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // For the nonzero first and third fault values, the motor line shows the first entry of
        // errorList1 and the battery line the first entry of errorList.
        assertEquals(ErrorUtils.getInstance().errorList1.get(0),
                ((TextView) dialog.findViewById(R.id.tv_motor_remind)).getText().toString());
        assertEquals(ErrorUtils.getInstance().errorList.get(0),
                ((TextView) dialog.findViewById(R.id.tv_battery_remind)).getText().toString());

        // Clearing every fault returns the line to Normal and hides the link to the detail dialog.
        vehicle.sendFaultFrame(0, 0, 0, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals("Normal", text(0, R.id.tv_vehicle_status));
        assertEquals(View.GONE, page(0, R.id.tv_vehicle_more).getVisibility());
    }

    @Test
    public void theHeaderShowsTheEmptyStateBoundVehiclesAndTheConnectedName() {
        launch();
        // With no vehicle bound to the user the empty state shows and the header asks for a
        // device.
        waitFor(() -> page(0, R.id.llyt_empty_state).getVisibility() == View.VISIBLE);
        assertEquals("Choose a device", text(0, R.id.tv_dev_name));

        server.addVehicle(userId, SN, "My Cart");
        // Pausing and resuming makes the page load the bound list again, which now holds the
        // vehicle added on the server.
        controller.pause().resume();
        waitFor(() -> page(0, R.id.llyt_empty_state).getVisibility() == View.GONE);
        assertEquals("Choose a device", text(0, R.id.tv_dev_name));

        connect();
        // Right after connecting the header shows UltraDrive; only after the next resume does it
        // switch to the server's name for this serial, My Cart.
        assertEquals("UltraDrive", text(0, R.id.tv_dev_name));
        controller.pause().resume();
        waitFor(() -> text(0, R.id.tv_dev_name).equals("My Cart"));
    }

    @Test
    public void shareCopiesTheServersShareCode() {
        int vehicleId = server.addVehicle(userId, SN, "My Cart");
        launch();
        page(0, R.id.iv_share).performClick();
        // The share dialog appears only after the server has answered, so the test waits for its
        // Copy button before checking that the request carried the vehicle's id.
        waitFor(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Copy") != null);
        assertEquals(String.valueOf(vehicleId), server.lastBody("/api/vehicle/generateShareCode").get("vehicleId").getAsString());

        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        withText(content, "Copy").performClick();
        shadowOf(getMainLooper()).idle();
        String copied = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        // The copied code is the one shown in the dialog and is eight characters long.
        assertNotNull(withText(content, copied));
        assertEquals(8, copied.length());
        assertEquals("Share code copied to the clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindRemovesTheVehicleAndClosesTheLink() {
        server.addVehicle(userId, SN, "My Cart");
        launch();
        connect();
        page(0, R.id.iv_unbind).performClick();
        shadowOf(getMainLooper()).idle();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm").performClick();
        waitFor(() -> "Vehicle unbound".equals(ShadowToast.getTextOfLatestToast()));

        // After confirming, the vehicle is gone on the server and the link is closed.
        assertTrue(server.vehiclesOf(userId).isEmpty());
        assertFalse(BleDeviceConnectUtil.getInstance().getDevConnectState());
        assertEquals("Choose a device", text(0, R.id.tv_dev_name));
        // An unbinding is no lost link: the device list stays closed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The default of true means this passes only if the flag was written as false, not merely
        // left unset.
        assertFalse(MMKV.defaultMMKV().getBoolean("isUnbinding", true));
    }

    @Test
    public void shareAndUnbindRefuseWithoutABoundVehicleAndShareAsAGuest() throws Exception {
        launch();
        page(0, R.id.iv_share).performClick();
        // Without a bound vehicle, share stops with a toast and opens no dialog.
        waitFor(() -> "No vehicle is bound. Bind a vehicle first.".equals(ShadowToast.getTextOfLatestToast()));

        Thread.sleep(600);
        page(0, R.id.iv_unbind).performClick();
        shadowOf(getMainLooper()).idle();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm").performClick();
        waitFor(() -> "No vehicle is bound".equals(ShadowToast.getTextOfLatestToast()));

        // A guest's vehicle: the server refuses the share code.
        int owner = server.addUser("owner", "owner@example.com", "secret12");
        server.addGuest(server.addVehicle(owner, SN, "Their Cart"), userId);
        Thread.sleep(600);
        page(0, R.id.iv_share).performClick();
        waitFor(() -> "Failed to get the share code: Only the vehicle's owner can do this"
                .equals(ShadowToast.getTextOfLatestToast()));
    }
}
