/*
 * Drives the share-code binding screen under Robolectric against a fresh stub server for each
 * test. An owner and one vehicle are added, a guest is signed in, and only then is the activity
 * started. Each case types a code through bind(), then checks the toast, whether the screen
 * finished with RESULT_OK, and what the server recorded.
 */
package com.teltario.ultradrivecloud.cn.ui;

import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.signIn;
import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.waitFor;
import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.teltario.ultradrivecloud.cn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Binding a vehicle by share code. */
@RunWith(RobolectricTestRunner.class)
public class ShareCodeActivityTest {
    private StubServer server;
    private int vehicleId;
    private ShareCodeActivity activity;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        int owner = server.addUser("owner", "owner@example.com", "secret1");
        vehicleId = server.addVehicle(owner, "PH100000005612345678", "Blue bike");
        // signIn stores the guest's token and id in MMKV and points App.serverUrl at this server;
        // the activity is created only after that.
        signIn(server, "guest@example.com");
        activity = Robolectric.setupActivity(ShareCodeActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void bind(String code) {
        ((EditText) activity.findViewById(R.id.et_share_code)).setText(code);
        activity.findViewById(R.id.btn_bind).performClick();
        // Idling runs the click's main-thread work, but server replies arrive later, so the cases
        // poll with waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goodCodeMakesTheUserAGuest() {
        bind(server.shareCodeOf(vehicleId));

        waitForToast("Bind vehicle successfully");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The guest's id is read back from the server by email, and its first listed vehicle must
        // carry the guest role.
        int guest = server.user("guest@example.com").get("id").getAsInt();
        assertEquals("guest", server.vehiclesOf(guest).get(0).get("role").getAsString());
    }

    @Test
    public void emptyCodeNoNetworkBadCodeAndNoServerStopWithTheirMessage() {
        // A code of spaces only gets the empty-code prompt, so the input is judged after trimming.
        bind("  ");
        assertEquals("Please enter share code", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the bind stops before any request is sent, as the null last body
        // on the next lines shows.
        shadowOf(cm).setActiveNetworkInfo(null);
        bind("ABCD2345");
        assertEquals("Network not connected, please check network settings", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastBody("/api/vehicle/bindByShareCode"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        bind("ABCD2345");
        waitForToast("Bind failed: The share code is invalid");

        // Stopping the server makes the request fail in transport, so only the message prefix is
        // matched, and the screen must stay open.
        server.stop();
        bind("ABCD2345");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Network error, bind failed: "));
        assertFalse(activity.isFinishing());
    }
}
