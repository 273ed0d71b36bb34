/*
 * Runs the vehicle settings fragment under Robolectric against a local stub server and a simulated
 * Bluetooth vehicle, then asserts both on screen state and on the vehicle's settings frame. setUp
 * prepares the server, a stored token and a powered vehicle. Each test then calls launch before
 * connect, because connect needs the activity and the fragment shows vehicle values only once
 * linked. The helpers tap, type with focus and find dialog or drop-down text by walking view
 * trees. They idle the main looper after every action, so queued main-thread work has run before
 * any assertion.
 */
package com.teltario.ultradrivecloud.cn.ui;

import static com.teltario.ultradrivecloud.cn.TestStatics.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.App;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.model.VehicleModel;
import com.teltario.ultradrivecloud.cn.TestStatics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;
import stubs.vehicle.StandInVehicle;

/** The vehicle settings tab in a plain host activity, with the stub server and the stand-in vehicle. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * The vehicle's hardware address; connect looks the device up through the default adapter, so
     * both must use this same value.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:02";

    /**
     * Fresh for every test and stopped last in tearDown; the app is pointed at its url() before
     * any fragment is built.
     */
    private StubServer server;
    private StandInVehicle vehicle;
    /**
     * Null until launch runs; tearDown skips it when null and otherwise destroys only the latest
     * controller.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    /**
     * Replaced on every launch, so view() always searches the newest fragment's views.
     */
    private SettingFragment fragment;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        // The field is static, so it is set here before launch creates a fragment that talks to
        // the server.
        App.serverUrl = server.url();
        server.addUser("rider", "rider@example.com", "secret12");
        // Stores the server's token for the user just added under the "token" key, so addUser must
        // run before tokenOf.
        MMKV.defaultMMKV().encode("token", server.tokenOf("rider@example.com"));
        // The adapter is enabled before connect asks it for the remote device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Serial digits 6-7 are "56": the cart configurations apply to it.
        vehicle = new StandInVehicle("UltraDrive", ADDRESS, 561234567890L);
        // Powered on before any test connects; a test that edits the frame with setSettings does
        // so before launch.
        vehicle.powerOn();
    }

    @After
    public void tearDown() {
        // The connector is one shared instance from getInstance, so its link is closed here rather
        // than carried into the next test.
        BleDeviceConnectUtil.getInstance().disconnectAndClose();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Runs whatever the teardown queued on the main looper before the server stops.
        shadowOf(getMainLooper()).idle();
        server.stop();
    }

    private void launch() {
        // setup() takes the activity through create, start and resume, so the fragment is added to
        // a resumed activity.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        fragment = new SettingFragment();
        // commitNow adds the fragment synchronously to the content root, so requireView works on
        // return; the idle then runs work the fragment posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(getMainLooper()).idle();
    }

    /** Links the stand-in vehicle as the device list does; the tab reads its frames. */
    private void connect() {
        BleDeviceConnectUtil.getInstance().connect(activity, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS),
                new BleDeviceConnectUtil.OnConnectListener() {
                }, (byte) 1);
        // idleFor advances the paused main looper's clock by 500 ms, so delayed connection steps
        // run; a plain idle would run only what is due now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private <T extends View> T view(int id) {
        // Generic so callers assign without a cast; an id absent from the fragment yields null.
        return fragment.requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(int id) {
        TestStatics.apart();
        view(id).performClick();
        // The idle after the click lets dialogs and posted UI changes appear before the caller
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** Types into a field as the rider does (with focus). */
    private void type(int id, String value) {
        EditText field = view(id);
        // Focus is taken before setText, so a later leave() is a real loss of focus; in these
        // tests that loss brings up the out-of-range dialogs for max speed, charge and torque.
        field.requestFocus();
        field.setText(value);
        shadowOf(getMainLooper()).idle();
    }

    private void leave(int id) {
        // Clearing focus is the step that triggers the range check in the max speed, charge and
        // torque tests.
        view(id).clearFocus();
        shadowOf(getMainLooper()).idle();
    }

    /** The first view under root whose text holds that (or is that, when exact). */
    private static View withText(View root, String text, boolean exact) {
        // Non-text views give null here, so only TextViews match, buttons included since they
        // extend TextView.
        String shown = root instanceof TextView ? ((TextView) root).getText().toString() : null;
        // Exact matching is for button labels, where contains could hit a longer message that
        // merely holds the word.
        if (shown != null && (exact ? shown.equals(text) : shown.contains(text))) {
            return root;
        }
        // Depth-first in child order, so the first match in layout order wins; null when nothing
        // under root matches.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the open dialog holding that text, or null. */
    private static String dialogWith(String text) {
        // Idles first so a dialog posted by the last action is already showing.
        shadowOf(getMainLooper()).idle();
        // Only the latest dialog is searched; an older one still open behind it is not seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none. For example, after a save tap with an empty
        // torque field, the save prompt is absent, so this returns null.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        View found = withText(dialog.getWindow().getDecorView(), text, false);
        // Returns the whole matched text, not only the searched part, so callers may pass a
        // fragment of a long message.
        return found == null ? null : ((TextView) found).getText().toString();
    }

    /** Taps the open dialog's button with that word. */
    private void press(String button) {
        // Requires an open dialog; with none, getLatestDialog gives null and the next line throws
        // a NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Exact match, so pressing "Save" cannot hit a message that contains that word.
        View found = withText(dialog.getWindow().getDecorView(), button, true);
        assertNotNull("no " + button + " in the dialog", found);
        found.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Opens a drop-down with a tap; its list, laid out. */
    private RecyclerView dropDown(int anchor) {
        tap(anchor);
        // The drop-down opens in its own window outside the fragment's view, so it is taken as the
        // last view the shadow window manager holds.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        RecyclerView list = windows.get(windows.size() - 1).findViewById(R.id.rv_setting);
        // The list is measured at 800 by up to 2000 pixels and laid out, because a RecyclerView
        // creates its children only during layout; without this rows() would be empty.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 2000);
        return list;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Reads only the laid-out children, so a row below the 2000-pixel height would be missing;
        // the lists in these tests fit.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item)).getText().toString());
        }
        return rows;
    }

    private static void pick(RecyclerView list, String row) {
        // Finds the row by its exact text and fails, listing the rows shown, when it is absent.
        int at = rows(list).indexOf(row);
        assertTrue(row + " not in " + rows(list), at >= 0);
        TestStatics.apart();
        // Clicks the child at the same index, which holds because the list is laid out from the
        // top, so child order equals row order.
        list.getChildAt(at).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private boolean highlighted(int id) {
        // Selection is read from the text colour: an option drawn in the white colour resource
        // counts as selected, and any other colour does not.
        return ((TextView) view(id)).getCurrentTextColor() == activity.getColor(R.color.white);
    }

    @Test
    public void showsTheFrameWhenConnected_lockedWhileDisconnectedOrForAGuest_advancedOnlyWithAccess() {
        launch();
        assertEquals(0.45f, view(R.id.layout_general_settings).getAlpha(), 0);
        assertFalse(view(R.id.tv_save).isEnabled());
        assertEquals(View.GONE, view(R.id.layout_advanced_settings).getVisibility());

        // Once linked, the same views come alive and carry the values from the vehicle's frame.
        connect();
        assertEquals(1f, view(R.id.layout_general_settings).getAlpha(), 0);
        assertTrue(view(R.id.tv_driver_sport).isEnabled());
        assertEquals("EZGO TXT", text(R.id.tv_vehicle_type));
        assertEquals("12.44", text(R.id.et_rear_axle));
        assertEquals("18.0", text(R.id.et_tire_diameter));
        assertEquals("40.0", text(R.id.et_max_speed));
        assertEquals("25.0", text(R.id.et_forward));
        assertEquals("10.0", text(R.id.et_reward));
        assertEquals("120", text(R.id.et_torque));
        assertEquals("50", text(R.id.et_charge));
        assertEquals("300", text(R.id.et_discharge));
        assertEquals("km/h", text(R.id.tv_forward_unit));
        assertTrue(highlighted(R.id.tv_driver_normal));
        assertTrue(highlighted(R.id.tv_regen_medium));
        assertTrue(highlighted(R.id.tv_one_pedal_off));
        assertTrue(highlighted(R.id.tv_hill_off));
        assertTrue(highlighted(R.id.tv_motor_clockwise));

        // Dropping the link from the vehicle side must lock the tab again without any tap.
        vehicle.dropLink();
        shadowOf(getMainLooper()).idle();
        assertEquals(0.45f, view(R.id.layout_general_settings).getAlpha(), 0);
        assertFalse(view(R.id.et_forward).isEnabled());
        // Destroyed before the relaunch, because tearDown destroys only the latest controller;
        // MMKV keys written next persist into the later launches of this test.
        controller.pause().stop().destroy();

        // A guest without advanced access: locked though connected.
        MMKV.defaultMMKV().encode("currentDeviceRole", "guest");
        launch();
        connect();
        assertEquals(0.45f, view(R.id.layout_general_settings).getAlpha(), 0);
        assertFalse(view(R.id.tv_driver_sport).isEnabled());
        controller.pause().stop().destroy();

        // The same guest with advanced access: open, and the advanced section shows.
        MMKV.defaultMMKV().encode("hasAdvancedAccess", 1);
        launch();
        connect();
        assertEquals(1f, view(R.id.layout_general_settings).getAlpha(), 0);
        assertEquals(View.VISIBLE, view(R.id.layout_advanced_settings).getVisibility());
    }

    @Test
    public void aTapOnDriveModeRegenerationOnePedalOrHillDescentWritesTheFrameAtOnce() {
        launch();
        connect();
        // Snapshot of the frame before any tap, compared byte by byte at the end.
        byte[] before = vehicle.settings();

        tap(R.id.tv_driver_sport);
        // Each tap writes at once with no save button; byte 8 changes with the drive mode and byte
        // 10 with the regeneration level.
        assertEquals(1, vehicle.settings()[8]);
        assertTrue(highlighted(R.id.tv_driver_sport));
        assertNotNull(dialogWith(activity.getString(R.string.text_save_success)));

        tap(R.id.tv_regen_high);
        assertEquals(2, vehicle.settings()[10]);
        tap(R.id.tv_one_pedal_on);
        // One pedal and hill descent share byte 15, so the hill tap must keep what the one-pedal
        // tap set: 0x13 becomes 0x17, which adds 0x04.
        assertEquals(0x13, vehicle.settings()[15]);
        tap(R.id.tv_hill_on);
        byte[] after = vehicle.settings();
        assertEquals(0x17, after[15]);
        // The rest of the frame is written back as it was read.
        for (int i : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 9, 11, 12, 13, 14}) {
            assertEquals("byte " + i, before[i], after[i]);
        }
        // The vehicle's frame is read back after each save and shows again.
        assertEquals("40.0", text(R.id.et_max_speed));
        // The reread frame is also stored as maxSpeed in MMKV.
        assertEquals(40.0, MMKV.defaultMMKV().decodeDouble("maxSpeed", 0), 0);
    }

    @Test
    public void forwardAndReverseLimitsCheckTheirRangesAndConvertTheirUnits() {
        launch();
        connect();
        type(R.id.et_forward, "70");
        assertEquals(View.VISIBLE, view(R.id.tv_forward_error).getVisibility());
        // The hint appears while typing, before any set tap; its upper bound, 40.0, equals the max
        // speed shown.
        assertEquals("Range: 5.0 to 40.0", text(R.id.tv_forward_error));
        tap(R.id.tv_forward_set);
        assertNotNull(dialogWith("70 km/h exceeds the limit of 40.0 km/h."));
        press("OK");
        // After OK, a value above range returns the field to its last value, 25.0, while one below
        // range sets the minimum, 5.0.
        assertEquals("25.0", text(R.id.et_forward));
        type(R.id.et_forward, "3");
        tap(R.id.tv_forward_set);
        assertNotNull(dialogWith("3 km/h is below the minimum speed of 5.0 km/h."));
        press("OK");
        assertEquals("5.0", text(R.id.et_forward));

        type(R.id.et_reward, "20");
        assertEquals("Range: 5.0 to 15.0", text(R.id.tv_reward_error));
        tap(R.id.tv_reward_set);
        assertNotNull(dialogWith("20 km/h exceeds the limit of 15.0 km/h."));
        press("OK");
        assertEquals("10.0", text(R.id.et_reward));
        type(R.id.et_reward, "12");
        tap(R.id.tv_reward_set);
        // Byte 7 receives the reverse limit as a whole number: 12 typed gives 12.
        assertEquals(12, vehicle.settings()[7]);
        // The unit already shown converts nothing.
        pick(dropDown(R.id.tv_reward_unit), "km/h");
        assertEquals("12.0", text(R.id.et_reward));

        type(R.id.et_forward, "30");
        tap(R.id.tv_forward_set);
        // Byte 6 receives the forward limit: 30 typed gives 30.
        assertEquals(30, vehicle.settings()[6]);
        // 30 km/h shown as 18.6 mph is sent as round(18.6 x 1.61) km/h.
        RecyclerView units = dropDown(R.id.tv_forward_unit);
        assertEquals(Arrays.asList("km/h", "mph"), rows(units));
        pick(units, "mph");
        // MMKV keeps the converted figure: 30 km/h is 18.6 mph to one decimal.
        assertEquals(18.6, MMKV.defaultMMKV().decodeDouble("forwardSpeed"), 1e-9);
        // Sending back gives 18.6 x 1.61 = 29.946, which rounds to 30, so byte 6 is unchanged.
        assertEquals(30, vehicle.settings()[6]);
    }

    @Test
    public void anEmptyLimitStopsAToggleSave_anEmptySpeedChangesOnlyItsUnit() {
        MMKV.defaultMMKV().encode("hasAdvancedAccess", 1);
        launch();
        connect();
        // The torque field sits behind a warning, so a tap and Continue come before typing.
        tap(R.id.et_torque);
        press("Continue");
        type(R.id.et_torque, "");
        tap(R.id.tv_driver_sport);
        press("I understand");
        // As with the save button: the field's error stands and nothing is written.
        assertEquals(View.VISIBLE, view(R.id.tv_torque_error).getVisibility());
        // Byte 8 keeps the 0 read from the vehicle, so no frame was written.
        assertEquals(0, vehicle.settings()[8]);

        type(R.id.et_forward, "");
        // With the field empty there is no number to convert, yet the unit label still switches.
        pick(dropDown(R.id.tv_forward_unit), "mph");
        assertEquals("mph", text(R.id.tv_forward_unit));
        type(R.id.et_reward, "");
        pick(dropDown(R.id.tv_reward_unit), "mph");
        assertEquals("mph", text(R.id.tv_reward_unit));
    }

    @Test
    public void maxSpeedIsEditedBehindItsWarningAndHeldToItsRange() {
        MMKV.defaultMMKV().encode("hasAdvancedAccess", 1);
        launch();
        connect();
        tap(R.id.et_max_speed);
        // Tapping the field brings its warning first; typing comes only after Continue.
        assertNotNull(dialogWith("The maximum speed may not exceed 64 km/h."));
        press("Continue");
        type(R.id.et_max_speed, "3");
        leave(R.id.et_max_speed);
        assertNotNull(dialogWith("cannot be below 5 km/h"));
        press("Continue");
        // Continue clamps an out-of-range value to the bound it crossed: 3 becomes 5.0 here, and
        // 70 becomes 64.0 below.
        assertEquals("5.0", text(R.id.et_max_speed));

        tap(R.id.et_max_speed);
        press("Continue");
        type(R.id.et_max_speed, "70");
        leave(R.id.et_max_speed);
        assertNotNull(dialogWith("cannot exceed 64 km/h"));
        press("Continue");
        assertEquals("64.0", text(R.id.et_max_speed));

        // Saving asks twice, first the save prompt and then the advanced-settings warning; the
        // frame is written only after the second, with byte 5 holding 64.
        tap(R.id.tv_save);
        press("Save");
        assertNotNull(dialogWith("You are changing advanced settings"));
        press("I understand");
        assertEquals(64, vehicle.settings()[5]);
        assertEquals(64.0, MMKV.defaultMMKV().decodeDouble("maxSpeed", 0), 0);
    }

    @Test
    public void currentAndTorqueLimitsAreEditedBehindTheirWarningAndCapped() {
        MMKV.defaultMMKV().encode("hasAdvancedAccess", 1);
        launch();
        connect();
        // Whole amperes: the field takes no decimal point.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) view(R.id.et_charge)).getInputType());
        tap(R.id.et_charge);
        assertNotNull(dialogWith("Maximum: 200 A"));
        press("Continue");
        type(R.id.et_charge, "250");
        leave(R.id.et_charge);
        assertNotNull(dialogWith("A charge current of 250 A exceeds the maximum of 200 A."));
        press("Continue");
        // Continue clamps the charge current to its cap: 250 becomes 200.
        assertEquals("200", text(R.id.et_charge));

        tap(R.id.et_torque);
        assertNotNull(dialogWith("Maximum: 50 Nm"));
        press("Continue");
        type(R.id.et_torque, "80");
        leave(R.id.et_torque);
        assertNotNull(dialogWith("A torque limit of 80 Nm exceeds the maximum of 50 Nm."));
        press("Cancel");
        // Cancel restores the earlier value, 120, rather than clamping to 50.
        assertEquals("120", text(R.id.et_torque));

        // An empty limit shows its error and blocks the save.
        tap(R.id.et_torque);
        press("Continue");
        type(R.id.et_torque, "");
        assertEquals("Enter the motor's torque limit in Nm.", text(R.id.tv_torque_error));
        tap(R.id.tv_save);
        // While the torque error shows, the save tap brings no prompt, so dialogWith returns null.
        assertEquals(null, dialogWith("Save these settings"));
        type(R.id.et_torque, "45");
        leave(R.id.et_torque);

        tap(R.id.tv_save);
        press("Save");
        press("I understand");
        byte[] frame = vehicle.settings();
        assertEquals(45, frame[9]);
        // Byte 11 holds the charge current in one unsigned byte; 200 exceeds 127, so the
        // comparison uses (byte) 200, which Java reads as -56.
        assertEquals((byte) 200, frame[11]);
        assertEquals(0, frame[12]);
    }

    @Test
    public void vehicleTypeComesFromTheServersConfigurationsForThisSerial() {
        MMKV.defaultMMKV().encode("hasAdvancedAccess", 1);
        // Kodiak's description names no EM brake setting.
        ((JsonArray) ReflectionHelpers.getField(server, "configurations")).get(3).getAsJsonObject()
                .addProperty("description", "Lifted");
        launch();
        connect();
        // The list comes from the server once connected: until its reply, only Custom is offered.
        RecyclerView[] types = new RecyclerView[1];
        // Each poll reopens the drop-down and keeps the newest list in the one-element array,
        // because the lambda can capture only an effectively final variable.
        waitFor(() -> rows(types[0] = dropDown(R.id.tv_vehicle_type)).size() > 1);
        assertEquals(Arrays.asList("ClubCar Precedent", "EZGO TXT", "ClubCar Tempo", "Kodiak",
                "EZGO RXV(Post-2012)", "Custom"), rows(types[0]));
        pick(types[0], "ClubCar Tempo");
        assertNotNull(dialogWith("Changing the vehicle type to ClubCar Tempo"));
        press("Continue");
        assertEquals("ClubCar Tempo", text(R.id.tv_vehicle_type));
        assertEquals("10.0", text(R.id.et_rear_axle));
        assertEquals("18", text(R.id.et_tire_diameter));
        assertTrue(highlighted(R.id.tv_motor_anticlockwise));
        assertTrue(highlighted(R.id.tv_em_break_no));
        // A preset fills the axle and tire from the server's entry and disables axle entry.
        assertFalse(view(R.id.et_rear_axle).isEnabled());
        tap(R.id.tv_save);
        press("Save");
        press("I understand");
        // Byte 0 carries the model's protocol value taken from VehicleModel.
        assertEquals(VehicleModel.CLUBCAR_TEMPO.getProtocolValue(), vehicle.settings()[0]);

        pick(dropDown(R.id.tv_vehicle_type), "Custom");
        press("Continue");
        // Custom re-enables the axle field for free entry.
        assertTrue(view(R.id.et_rear_axle).isEnabled());
        type(R.id.et_rear_axle, "60");
        assertEquals(activity.getString(R.string.text_range_error, "50"), text(R.id.tv_rear_error));
        assertEquals(View.VISIBLE, view(R.id.tv_rear_error).getVisibility());
        type(R.id.et_tire_diameter, "45");
        assertEquals("Set the range from 10 to 30", text(R.id.tv_tire_error));
        assertEquals(View.VISIBLE, view(R.id.tv_tire_error).getVisibility());
        type(R.id.et_rear_axle, "9.2");
        type(R.id.et_tire_diameter, "24");
        // Valid values hide the errors as INVISIBLE rather than GONE, so the layout keeps their
        // space.
        assertEquals(View.INVISIBLE, view(R.id.tv_rear_error).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.tv_tire_error).getVisibility());
        tap(R.id.tv_save);
        press("Save");
        press("I understand");
        byte[] frame = vehicle.settings();
        // Custom is written as 0xFF in byte 0.
        assertEquals((byte) 0xFF, frame[0]);
        // Axle and tire go out in hundredths as 16-bit values, low byte first: 9.2 gives 920 in
        // bytes 1 and 2, and 24 gives 2400 in bytes 3 and 4.
        assertEquals(920, (frame[1] & 0xFF) | (frame[2] & 0xFF) << 8);
        assertEquals(2400, (frame[3] & 0xFF) | (frame[4] & 0xFF) << 8);
        // The vehicle holds it: its frame, read back, shows the same.
        assertEquals("Custom", text(R.id.tv_vehicle_type));
        assertEquals("9.2", text(R.id.et_rear_axle));
        assertEquals("24.0", text(R.id.et_tire_diameter));

        // The type's axle and tire go into unfocused fields; the change still stands and leaving asks to save.
        pick(dropDown(R.id.tv_vehicle_type), "Kodiak");
        press("Continue");
        // The description set by reflection shows as a toast when Kodiak is picked.
        assertEquals("Lifted", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.isChanged());
        assertNotNull(dialogWith("Save these settings to the vehicle?"));
    }

    @Test
    public void rotationWithItsWarningEmBrakeAndThrottleCalibration() {
        MMKV.defaultMMKV().encode("hasAdvancedAccess", 1);
        // The frame is edited before launch: byte 0 becomes 0xFF for Custom, and 1470 is split
        // into 190 (low) and 5 (high), since 5 x 256 + 190 = 1470, which the tab shows as 14.7.
        byte[] custom = vehicle.settings();
        custom[0] = (byte) 0xFF;
        custom[1] = (byte) (1470 & 0xFF);
        custom[2] = (byte) (1470 >> 8);
        vehicle.setSettings(custom);
        launch();
        connect();
        assertEquals("14.7", text(R.id.et_rear_axle));
        // The vehicle reports an uncalibrated throttle: a reminder, once a connection.
        assertEquals("Incomplete", text(R.id.tv_throttle));
        // The reminder comes on its own right after connect, with no tap.
        assertNotNull(dialogWith("The throttle has not been calibrated."));
        press("Not now");

        tap(R.id.tv_motor_anticlockwise);
        assertNotNull(dialogWith("counterclockwise reverses the driving direction"));
        press("Continue");
        assertTrue(highlighted(R.id.tv_motor_anticlockwise));
        tap(R.id.tv_em_break_yes);
        assertTrue(highlighted(R.id.tv_em_break_yes));
        tap(R.id.tv_calibrate_on);
        assertNotNull(dialogWith("Calibration runs when the settings are saved"));
        tap(R.id.tv_save);
        press("Save");
        press("I understand");
        // EM brake, calibrate, counterclockwise, km/h.
        assertEquals((byte) 0xC1, vehicle.settings()[15]);

        // A status frame carrying 0x40 from the vehicle turns the throttle text to Complete.
        vehicle.sendStatusFrame(0x40);
        shadowOf(getMainLooper()).idle();
        assertEquals("Complete", text(R.id.tv_throttle));

        // While the vehicle moves its configuration is locked.
        vehicle.sendRunningFrame(600, 12.0, 3.0, 40, 48, 10, 10, 2, 2, 50, 5, true);
        shadowOf(getMainLooper()).idle();
        // The throttle switch and voltage shown both come from the same running frame.
        assertEquals("On", text(R.id.tv_throttle_switch));
        assertEquals("3.0 V", text(R.id.tv_throttle_voltage));
        tap(R.id.tv_motor_clockwise);
        // After the running frame, a rotation tap is refused with the moving dialog instead of the
        // rotation warning.
        assertNotNull(dialogWith("The vehicle is moving."));
    }

    @Test
    public void saveChecksConfirmsAndWritesOneFrame_leavingWithChangesAsksAndDiscardReadsBack() {
        launch();
        connect();
        type(R.id.et_forward, "50");
        tap(R.id.tv_save);
        // Save first checks forward against max speed; Continue clamps 50.0 to 40.0, and only then
        // does the save prompt show.
        assertNotNull(dialogWith("The forward speed 50.0 km/h exceeds the maximum speed of 40.0 km/h"));
        press("Continue");
        assertEquals("40.0", text(R.id.et_forward));
        assertNotNull(dialogWith("Save these settings to the vehicle?"));
        // Without advanced access, one Save writes the frame; no advanced warning follows.
        press("Save");
        assertEquals(40, vehicle.settings()[6]);
        assertNotNull(dialogWith(activity.getString(R.string.text_save_success)));

        type(R.id.et_forward, "30");
        // Typing alone marks the fragment changed and brings the save prompt without a tap.
        assertTrue(fragment.isChanged());
        assertNotNull(dialogWith("Save these settings to the vehicle?"));
        press("Cancel");
        // Cancel discards the edit: the field reads 40.0 from the vehicle again, and byte 6 shows
        // nothing was written.
        assertEquals("40.0", text(R.id.et_forward));
        assertFalse(fragment.isChanged());
        assertEquals(40, vehicle.settings()[6]);
    }

    @Test
    public void helpTextsAndTheRequestForAdvancedAccess() {
        launch();
        int[] ids = {R.id.tv_driver_remind, R.id.tv_regeneration_remind, R.id.tv_one_pedal_remind,
                R.id.tv_hill_descent_remind, R.id.tv_forward_remind, R.id.tv_reward_remind, R.id.tv_torque_remind,
                R.id.tv_em_break_remind, R.id.tv_motor_rotation_remind};
        int[] texts = {R.string.text_drive_mode_desc, R.string.text_regen_desc, R.string.text_control_mode_desc,
                R.string.text_hdc_desc, R.string.text_forward_speed_desc, R.string.text_reverse_speed_desc,
                R.string.text_torque_limit_desc, R.string.text_em_brake_desc, R.string.text_motor_rotation_desc};
        // Help icons and description strings pair by index, so the two arrays must keep the same
        // order and length.
        for (int i = 0; i < ids.length; i++) {
            tap(ids[i]);
            assertNotNull(dialogWith(activity.getString(texts[i])));
        }

        tap(R.id.btn_request);
        // With no link, the access request only shows the disconnected toast.
        assertEquals(activity.getString(R.string.text_device_disconnected), ShadowToast.getTextOfLatestToast());
        connect();
        type(R.id.et_forward, "30");
        tap(R.id.btn_request);
        // With an unsaved edit, the request first asks to save; Cancel discards the edit.
        assertNotNull(dialogWith("Save these settings to the vehicle?"));
        press("Cancel");
        tap(R.id.tv_reapply);
        // getNextStartedActivity returns the intent Robolectric recorded from the tap, whose
        // component must be RequestVipActivity.
        assertEquals(RequestVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
