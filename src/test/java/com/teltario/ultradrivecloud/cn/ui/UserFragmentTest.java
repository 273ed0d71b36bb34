package com.teltario.ultradrivecloud.cn.ui;

import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.signIn;
import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.tap;
import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.waitFor;
import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.server.StubServer;
import stubs.vehicle.StandInVehicle;

/** The user tab of the main screen: profile, vehicle card, nickname, avatar, settings, sign out, update dot. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    /**
     * signIn makes the local part, rider, the account's user name, which is the same name the
     * nickname tests wait for on screen.
     */
    private static final String EMAIL = "rider@example.com";
    private StubServer server;
    private int userId;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View page;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        userId = signIn(server, EMAIL);
        // isLogin is the flag that signing out must turn false.
        MMKV.defaultMMKV().encode("userName", "rider");
        MMKV.defaultMMKV().encode("isLogin", true);
    }

    @After
    public void tearDown() {
        // The BLE connection helper is a singleton, so a link left open would carry into the next
        // test; it is closed before the activity is torn down.
        BleDeviceConnectUtil.getInstance().disconnectAndClose();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Starts the main screen and taps the user tab. */
    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.tab_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // If no UserFragment is attached, page stays null and every later text() call throws.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) {
                page = f.getView();
            }
        }
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private StandInVehicle connect(String firmware) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        StandInVehicle vehicle = new StandInVehicle("UltraDrive", "AA:BB:CC:DD:EE:01", 5612345678L);
        vehicle.setFirmwareRevision(firmware);
        vehicle.powerOn();
        BleDeviceConnectUtil.getInstance().connect(activity, adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"),
                new BleDeviceConnectUtil.OnConnectListener() {
                }, (byte) 1);
        // Half a second of looper time lets the connection and its first frames be handled before
        // the caller reads the card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return vehicle;
    }

    @Test
    public void showsTheProfileFromTheServerAndTheBadgeOnceTheRequestIsGranted() throws Exception {
        // The profile is changed straight on the server before the tab opens, so what the tab
        // shows can only come from its own load.
        URL url = new URL(server.url() + "api/updateUserInfo");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + server.tokenOf(EMAIL));
        c.getOutputStream().write(("{\"id\":" + userId + ",\"nickName\":\"Road Runner\","
                + "\"userFirstName\":\"Ada\",\"userLastName\":\"Rider\",\"userCountry\":\"Canada\"}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        server.grantAdvancedAccess(EMAIL);

        open();
        waitFor(() -> "Road Runner".equals(text(R.id.tv_name)));
        // The grant reaches the app as hasAdvancedAccess 1 in MMKV and as a visible badge.
        assertEquals(1, MMKV.defaultMMKV().decodeInt("hasAdvancedAccess"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_vip).getVisibility());
        // Name and country are joined by an ideographic space, a bar and another ideographic
        // space, and a trailing space follows the country.
        assertEquals("Ada Rider\u3000|\u3000Canada ", text(R.id.tv_user_info));
    }

    @Test
    public void vehicleCardFromTheFramesIsClearedOnDisconnect() {
        open();
        StandInVehicle vehicle = connect("1.0.0");

        assertEquals("EZGO TXT", text(R.id.tv_car_value));
        assertEquals("PMSM", text(R.id.tv_model_type));
        // The serial 5612345678 is shown zero-padded to 17 digits, 00000005612345678, and is
        // stored with a PH1 prefix as PH100000005612345678.
        assertEquals("SN: 00000005612345678", text(R.id.tv_sn_value));
        assertEquals("PH100000005612345678", MMKV.defaultMMKV().decodeString("deviceSn"));

        vehicle.dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        // Dropping the link clears all three fields to empty text, not to a placeholder.
        assertEquals("", text(R.id.tv_car_value));
        assertEquals("", text(R.id.tv_model_type));
        assertEquals("", text(R.id.tv_sn_value));
    }

    @Test
    public void editsTheNicknameOnTheServer() {
        open();
        // Waiting for the loaded name first means the dialog opens prefilled with it.
        waitFor(() -> "rider".equals(text(R.id.tv_name)));
        page.findViewById(R.id.tv_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_content);
        assertEquals("rider", input.getText().toString());
        input.setText("Speedy");
        dialog.findViewById(R.id.tv_ok).performClick();

        waitFor(() -> "Speedy".equals(text(R.id.tv_name)));
        assertEquals("Speedy", server.user(EMAIL).get("nickName").getAsString());
    }

    @Test
    public void aRefusedNicknameKeepsTheOldName() {
        open();
        waitFor(() -> "rider".equals(text(R.id.tv_name)));
        // A userId one past the real one makes the server answer User not found, and the name on
        // screen and on the server must stay as they were.
        MMKV.defaultMMKV().encode("userId", userId + 1);
        page.findViewById(R.id.tv_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("Speedy");
        dialog.findViewById(R.id.tv_ok).performClick();

        waitForToast("User not found");
        assertEquals("rider", text(R.id.tv_name));
        assertFalse(server.user(EMAIL).has("nickName"));
    }

    /** Taps the avatar, confirms the camera notice and picks the sheet's row (0 camera, 1 gallery). */
    private void chooseAvatarSource(int row) {
        // apart() spaces this tap from earlier ones, because taps that come close together are
        // dropped as double clicks.
        TestStatics.apart();
        page.findViewById(R.id.iv_user).performClick();
        // The first dialog is the camera notice, and confirming it brings up the source sheet.
        View notice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(notice, activity.getString(R.string.text_camera_permission_required));
        tap(notice, activity.getString(R.string.text_confirm_en));
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(row == 0 ? R.id.ll_take : R.id.ll_choose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writePicture(File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank 64 by 64 JPEG is enough for the app to decode and upload.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Waits for the upload to be stored and its picture, not the app logo, to be shown. */
    private void waitForUploadedAvatar() {
        ImageView avatar = page.findViewById(R.id.iv_user);
        waitFor(() -> server.user(EMAIL).has("profileNameUrl"));
        // The shown bitmap must not come from app_logo, which tells the uploaded picture apart
        // from the default avatar.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && shadowOf(((BitmapDrawable) avatar.getDrawable())
                .getBitmap()).getCreatedFromResId() != R.mipmap.app_logo);
    }

    @Test
    public void changesTheAvatarWithTheCamera() throws Exception {
        // Granting the camera up front leaves the permission request with nothing to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open();
        chooseAvatarSource(0);

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written where the capture intent's output Uri points, named by its last
        // path segment in the cache directory, and the result itself carries an empty intent.
        writePicture(new File(activity.getCacheDir(), target.getLastPathSegment()));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        waitForUploadedAvatar();
    }

    @Test
    public void changesTheAvatarFromThePhotoPicker() throws Exception {
        open();
        chooseAvatarSource(1);

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        writePicture(picture);
        // Unlike the camera, the picker's result carries the picture as the intent's data Uri.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        waitForUploadedAvatar();
    }

    @Test
    public void opensTheAppSettings() {
        open();
        page.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signsOutBackToSignIn() {
        open();
        page.findViewById(R.id.tv_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The default true makes a missing key fail the check as well.
        assertFalse(MMKV.defaultMMKV().decodeBool("isLogin", true));
        // The sign-in screen is looked for among the application's started activities, not the
        // activity's.
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUpdateDotFollowsTheChipCheck() {
        // BleSocUpdateManager asks the server of the app's own setting (server_url), fixed at start.
        server.stop();
        server = StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        // The restarted server has no users, so the rider is signed in again.
        signIn(server, EMAIL);
        open();
        View dot = page.findViewById(R.id.iv_ble_update_red);
        assertEquals(View.GONE, dot.getVisibility());

        connect("1.1.2");
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return dot.getVisibility() == View.VISIBLE;
        });
    }
}
