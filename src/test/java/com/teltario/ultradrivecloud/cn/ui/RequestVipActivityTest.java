/*
 * Exercises RequestVipActivity, the request for advanced access, under Robolectric. setUp starts
 * the stub server, signs a rider in and opens the screen. One test fills every field, picks the
 * country from the popup list and checks the fields the stub server stored for that user. The
 * other submits again after each field is filled and checks that each missing field stops the
 * request with its own message, in field order. It also checks that no update request was ever
 * sent.
 */
package com.teltario.ultradrivecloud.cn.ui;

import static com.teltario.ultradrivecloud.cn.ui.AccountTestSupport.error;
import static com.teltario.ultradrivecloud.cn.ui.AccountTestSupport.tap;
import static com.teltario.ultradrivecloud.cn.ui.AccountTestSupport.text;
import static com.teltario.ultradrivecloud.cn.ui.AccountTestSupport.type;
import static com.teltario.ultradrivecloud.cn.ui.VehicleScreensSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltario.ultradrivecloud.cn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Requesting advanced access: the form, the country picked from the popup, the request on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RequestVipActivityTest {
    private static final String EMAIL = "rider@example.com";
    private StubServer server;
    private RequestVipActivity activity;

    @Before
    public void setUp() {
        server = AccountTestSupport.startServer();
        // The sign-in uses the vehicle screens helper, so this screen opens as that user and the
        // request updates that user's record.
        VehicleScreensSupport.signIn(server, EMAIL);
        // Only the activity is kept, not its controller, so tearDown just stops the server.
        activity = Robolectric.buildActivity(RequestVipActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the country popup and taps the row that shows the name. */
    private void pickCountry(String name) {
        tap(activity, R.id.tv_country);
        // The country field opens a popup; the latest one the application saw is that popup.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.rv_setting);
        // The popup's list is measured at 480 px wide with unbounded height and laid out at that
        // size. This way every country row exists as a child to search, not just those that would
        // fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches the row's item text exactly against the name.
            if (name.equals(((TextView) row.findViewById(R.id.tv_item)).getText().toString())) {
                tap(row);
                // Picking a row must close the popup and put the name into the country field.
                assertFalse(popup.isShowing());
                return;
            }
        }
        // Fails the test if no row shows that name.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void sendsTheRequestWithTheCountryPicked() {
        type(activity, R.id.cet_first_name, "Ada");
        type(activity, R.id.cet_last_name, "Rider");
        type(activity, R.id.cet_address, "1 Long Road");
        pickCountry("Canada");
        assertEquals("Canada", text(activity, R.id.tv_country));
        type(activity, R.id.cet_company, "Rider Works");
        // The phone number is typed with spaces and a plus sign, and must be stored exactly so.
        type(activity, R.id.cet_phone_number, "+49 30 1234567");
        tap(activity, R.id.btn_send_requst);
        // The screen finishes itself after a successful submission, which is the signal to check
        // the server.
        waitFor(() -> activity.isFinishing());

        assertEquals("Submission successful. Please wait for the review result", ShadowToast.getTextOfLatestToast());
        // Reads the user record the stub server now holds for the rider and checks each field the
        // form sent.
        JsonObject user = server.user(EMAIL);
        assertEquals("Ada", user.get("userFirstName").getAsString());
        assertEquals("Rider", user.get("userLastName").getAsString());
        assertEquals("1 Long Road", user.get("userAddress").getAsString());
        assertEquals("Canada", user.get("userCountry").getAsString());
        assertEquals("Rider Works", user.get("companyName").getAsString());
        assertEquals("+49 30 1234567", user.get("userPhoneNumber").getAsString());
    }

    @Test
    public void eachRequiredFieldStopsWithItsMessage() {
        // Each tap stops at the first empty field. Fields are checked in the order first name,
        // last name, address, country, company, phone.
        tap(activity, R.id.btn_send_requst);
        assertEquals("The firstName is empty", error(activity));
        type(activity, R.id.cet_first_name, "Ada");
        tap(activity, R.id.btn_send_requst);
        assertEquals("The lastName is empty", error(activity));
        type(activity, R.id.cet_last_name, "Rider");
        tap(activity, R.id.btn_send_requst);
        assertEquals("The address is empty", error(activity));
        type(activity, R.id.cet_address, "1 Long Road");
        tap(activity, R.id.btn_send_requst);
        assertEquals("The country is empty", error(activity));
        // The country can only come from the popup, so it is picked there instead of typed.
        pickCountry("France");
        tap(activity, R.id.btn_send_requst);
        assertEquals("The company is empty", error(activity));
        type(activity, R.id.cet_company, "Rider Works");
        tap(activity, R.id.btn_send_requst);
        assertEquals("The phoneNumber is empty", error(activity));
        // None of the refused taps sent the user update to the server.
        assertNull(server.lastBody("/api/updateUserInfo"));
    }
}
