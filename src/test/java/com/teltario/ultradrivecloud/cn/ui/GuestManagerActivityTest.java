/*
 * Tests the guest screen for one vehicle owned by the signed-in user with one guest; the screen is
 * opened with the vehicle name, serial and, optionally, its id as intent extras. open builds the
 * screen, and renameTo opens it, types a name into the edit dialog and confirms, leaving each test
 * to check the outcome. Tests cover the listed guest, a rename that sets RESULT_OK, removing the
 * guest after confirmation, and failures that keep the old name with RESULT_CANCELED. One test
 * swaps in a local HTTP server that answers the rename with false.
 */
package com.teltario.ultradrivecloud.cn.ui;

import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.signIn;
import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.tap;
import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.waitFor;
import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.teltario.ultradrivecloud.cn.App;
import com.teltario.ultradrivecloud.cn.R;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The guests of an owned vehicle: its name and serial, its guests, rename, remove a guest. */
@RunWith(RobolectricTestRunner.class)
public class GuestManagerActivityTest {
    private static final String SN = "PH100000005612345678";
    private StubServer server;
    private int owner;
    /**
     * Server id of the vehicle; the screen receives it as a String extra.
     */
    private int vehicleId;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        owner = signIn(server, "owner@example.com");
        vehicleId = server.addVehicle(owner, SN, "Blue bike");
        server.addGuest(vehicleId, server.addUser("Ann", "ann@example.com", "secret1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null id leaves the vehicleId extra out entirely, the case the screen answers with its
     * not-found toast.
     */
    private GuestManagerActivity open(String vehicleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuestManagerActivity.class)
                .putExtra("vehicleName", "Blue bike").putExtra("deviceId", SN);
        if (vehicleId != null) {
            intent.putExtra("vehicleId", vehicleId);
        }
        return Robolectric.buildActivity(GuestManagerActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVehicleAndItsGuests() {
        GuestManagerActivity a = open(String.valueOf(vehicleId));
        RecyclerView list = a.findViewById(R.id.rv_guest_list);
        // Waits until the guest list loaded from the server shows its single row.
        waitFor(() -> list.getChildCount() == 1);

        assertEquals("Blue bike", text(a, R.id.tv_device_name));
        assertEquals(SN, text(a, R.id.tv_device_sn));
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("ann@example.com", ((TextView) list.getChildAt(0).findViewById(R.id.tv_user_email)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void renamesTheVehicle() {
        GuestManagerActivity a = renameTo("Red bike");

        waitForToast("Renamed successfully");
        assertEquals("Red bike", text(a, R.id.tv_device_name));
        assertEquals("Red bike", server.vehiclesOf(owner).get(0).get("vehicleName").getAsString());
        // A successful rename sets the activity result to RESULT_OK; the failure tests expect
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void removesAGuestAfterConfirmation() {
        GuestManagerActivity a = open(String.valueOf(vehicleId));
        RecyclerView list = a.findViewById(R.id.rv_guest_list);
        waitFor(() -> list.getChildCount() == 1);
        // Removing asks for confirmation; only the confirm tap sends the request, after which the
        // empty view shows.
        list.getChildAt(0).findViewById(R.id.tv_remove).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.text_confirm));

        waitForToast("Guest removed successfully");
        waitFor(() -> a.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, server.guestsOf(vehicleId).size());
    }

    @Test
    public void refusedRenameAndMissingVehicleIdShowTheirMessage() {
        // An empty name is refused by the server, and its message is appended after "Rename
        // failed:".
        GuestManagerActivity a = renameTo("");
        waitForToast("Rename failed: The vehicle name is required");
        assertEquals("Blue bike", text(a, R.id.tv_device_name));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        // Opening without a vehicle id shows the not-found toast right away.
        open(null);
        assertEquals("Vehicle ID not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRenameTheServerAnswersFalseIsShownAsFailed() throws Exception {
        // a server that takes the request but answers the rename with false
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            // Every path answers errorCode 0; the rename path gets data false and every other path
            // an empty array, so the guest list loads empty while the rename reports false.
            byte[] out = ("{\"errorCode\":0,\"errorMsg\":\"success\",\"data\":"
                    + (exchange.getRequestURI().getPath().endsWith("/rename") ? "false}" : "[]}")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        refusing.start();
        // App.serverUrl is static, so setting it sends the screen's requests to the local server.
        App.serverUrl = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/";
        try {
            GuestManagerActivity a = renameTo("Red bike");
            waitForToast("Rename failed");
            assertEquals("Blue bike", text(a, R.id.tv_device_name));
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        } finally {
            // The finally block stops the local server even when an assertion fails.
            refusing.stop(0);
        }
    }

    private GuestManagerActivity renameTo(String name) {
        GuestManagerActivity a = open(String.valueOf(vehicleId));
        a.findViewById(R.id.tv_edit_name).performClick();
        // The edit dialog is the latest dialog shown; its et_content field takes the new name and
        // tv_ok confirms.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(name);
        dialog.findViewById(R.id.tv_ok).performClick();
        return a;
    }
}
