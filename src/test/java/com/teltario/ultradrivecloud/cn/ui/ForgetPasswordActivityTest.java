/*
 * Tests the password-reset screen against a stub server that holds an existing user, with RxJava's
 * computation scheduler replaced by a TestScheduler that runs only work already due when
 * triggerActions is called. sendCode requests the reset code and checks the sent toast and the
 * disabled button reading 60. The tests then submit a new password with the mailed code, or walk
 * the validation messages in the order the screen checks them.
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

import com.teltario.ultradrivecloud.cn.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Resetting the password: the e-mailed reset code, then the new password set on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    private static final String EMAIL = "rider@example.com";
    private StubServer server;
    private final TestScheduler clock = new TestScheduler();
    private ForgetPasswordActivity activity;

    @Before
    public void setUp() {
        server = AccountTestSupport.startServer();
        // An existing account whose password the test replaces.
        server.addUser("Rider", EMAIL, "old-secret");
        // The countdown's seconds come from this clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // The activity is built after the handler is installed, so its countdown already runs on
        // the test clock.
        activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.stop();
    }

    private void sendCode() {
        type(activity, R.id.et_email, EMAIL);
        tap(activity, R.id.tv_get_otp);
        // triggerActions runs only work due at the current virtual time without advancing it, so
        // the button still reads 60 for the checks below.
        clock.triggerActions();
        waitFor(() -> server.lastCode(EMAIL) != null);
        assertEquals("The verification code has been sent to your email.", ShadowToast.getTextOfLatestToast());
        assertEquals("60", text(activity, R.id.tv_get_otp));
        assertFalse(activity.findViewById(R.id.tv_get_otp).isEnabled());
    }

    @Test
    public void setsTheNewPasswordWithTheMailedCode() {
        sendCode();
        type(activity, R.id.et_pw, "new-secret");
        type(activity, R.id.et_pw_confirm, "new-secret");
        type(activity, R.id.et_code, server.lastCode(EMAIL));
        tap(activity, R.id.btn_next);
        waitFor(() -> activity.isFinishing());
        assertEquals("Password reset successfully", ShadowToast.getTextOfLatestToast());
        // The new password reaches the server in the loginPassword field of the update request.
        assertEquals("new-secret", server.lastBody("/api/updateUserPassWord").get("loginPassword").getAsString());
    }

    @Test
    public void eachCheckStopsWithItsMessage() {
        // The code button checks that the e-mail is not empty first, then its format.
        tap(activity, R.id.tv_get_otp);
        assertEquals("The email is empty.", error(activity));
        type(activity, R.id.et_email, "rider");
        tap(activity, R.id.tv_get_otp);
        assertEquals("The email format is incorrect.", error(activity));

        type(activity, R.id.et_email, "");
        // The next button checks in this order: e-mail empty, password, confirmation, e-mail
        // format, passwords match, code empty; none of these failures sends the update request.
        tap(activity, R.id.btn_next);
        assertEquals("The email is empty.", error(activity));
        type(activity, R.id.et_email, "rider");
        tap(activity, R.id.btn_next);
        assertEquals("The password is empty.", error(activity));
        type(activity, R.id.et_pw, "new-secret");
        tap(activity, R.id.btn_next);
        assertEquals("Please confirm the password.", error(activity));
        type(activity, R.id.et_pw_confirm, "other");
        tap(activity, R.id.btn_next);
        assertEquals("The email format is incorrect.", error(activity));
        type(activity, R.id.et_email, EMAIL);
        tap(activity, R.id.btn_next);
        assertEquals("The two passwords do not match.", error(activity));
        type(activity, R.id.et_pw_confirm, "new-secret");
        tap(activity, R.id.btn_next);
        assertEquals("The verification code is empty.", error(activity));
        assertNull(server.lastBody("/api/updateUserPassWord"));

        sendCode();
        // Picks a six-digit code that is certain to differ from the mailed one, so the server
        // answers incorrect and the screen stays open.
        type(activity, R.id.et_code, "000000".equals(server.lastCode(EMAIL)) ? "111111" : "000000");
        tap(activity, R.id.btn_next);
        waitFor(() -> "The verification code is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
