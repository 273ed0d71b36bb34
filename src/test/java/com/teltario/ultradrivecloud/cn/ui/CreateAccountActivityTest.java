/*
 * Tests the sign-up screen against a stub server, with RxJava's computation scheduler replaced by
 * a TestScheduler so the resend countdown moves only when tick advances it. sendCode fills in the
 * e-mail, taps the code button, runs the scheduler work that is due and waits for the server to
 * record a code. The tests reuse it before checking the countdown, the submitted form and each
 * validation message in turn. tearDown resets RxJavaPlugins so the swapped scheduler does not
 * carry into other tests.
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

import android.os.Looper;

import com.teltario.ultradrivecloud.cn.R;

import java.util.concurrent.TimeUnit;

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

/** Creating an account: the e-mailed code with its countdown, then the form sent to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {
    private static final String EMAIL = "new.rider@example.com";
    private StubServer server;
    /**
     * Virtual clock; its time moves only through advanceTimeBy in tick.
     */
    private final TestScheduler clock = new TestScheduler();
    private CreateAccountActivity activity;

    @Before
    public void setUp() {
        server = AccountTestSupport.startServer();
        // The countdown's seconds come from this clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // The activity is built after the handler is installed, so any computation scheduler it
        // asks for is already the test clock.
        activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.stop();
    }

    private void tick(long seconds) {
        // Advances virtual time, then idles the main looper so emissions delivered there can
        // update the button text; tick(0) runs only actions already due.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendCode() {
        type(activity, R.id.et_email, EMAIL);
        tap(activity, R.id.tv_get_otp);
        tick(0);
        // Polls until the server holds a code for the address, because the request finishes
        // asynchronously.
        waitFor(() -> server.lastCode(EMAIL) != null);
    }

    @Test
    public void sendsTheCodeAndCountsDownSixtySeconds() {
        sendCode();
        assertEquals("The verification code has been sent to your email.", ShadowToast.getTextOfLatestToast());
        // Trace of the countdown: right after sending the button shows 60 and is disabled; 59
        // virtual seconds later it shows 1; one more second restores "Send code" and enables it.
        assertEquals("60", text(activity, R.id.tv_get_otp));
        assertFalse(activity.findViewById(R.id.tv_get_otp).isEnabled());
        tick(59);
        assertEquals("1", text(activity, R.id.tv_get_otp));
        tick(1);
        assertEquals("Send code", text(activity, R.id.tv_get_otp));
        assertTrue(activity.findViewById(R.id.tv_get_otp).isEnabled());
    }

    @Test
    public void registersWithTheMailedCodeAndInviteCode() {
        sendCode();
        type(activity, R.id.et_name, "Rider");
        type(activity, R.id.et_pw, "secret1");
        type(activity, R.id.et_pw_confirm, "secret1");
        type(activity, R.id.et_code, server.lastCode(EMAIL));
        type(activity, R.id.et_invite_code, "ab12");
        // The invite code typed in lower case appears upper-cased in the field, and the server
        // stores it in that upper-cased form.
        assertEquals("AB12", text(activity, R.id.et_invite_code));
        tap(activity, R.id.btn_create);
        waitFor(() -> activity.isFinishing());

        assertEquals("registered successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Rider", server.user(EMAIL).get("userName").getAsString());
        assertEquals("AB12", server.user(EMAIL).get("inviteCode").getAsString());
    }

    @Test
    public void eachCheckStopsWithItsMessage() {
        // With no e-mail the code button stops at the empty check; with a malformed one it stops
        // at the format check, and no code is sent.
        tap(activity, R.id.tv_get_otp);
        assertEquals("The email is empty.", error(activity));
        type(activity, R.id.et_email, "rider");
        tap(activity, R.id.tv_get_otp);
        assertEquals("The email format is incorrect.", error(activity));
        assertNull(server.lastCode("rider"));

        type(activity, R.id.et_email, "");
        // The create button checks in this order: name, e-mail empty, password, confirmation,
        // e-mail format, passwords match, code empty; the e-mail format is only judged once both
        // password fields are filled.
        tap(activity, R.id.btn_create);
        assertEquals("The user name is empty.", error(activity));
        type(activity, R.id.et_name, "Rider");
        tap(activity, R.id.btn_create);
        assertEquals("The email is empty.", error(activity));
        type(activity, R.id.et_email, "rider");
        tap(activity, R.id.btn_create);
        assertEquals("The password is empty.", error(activity));
        type(activity, R.id.et_pw, "secret1");
        tap(activity, R.id.btn_create);
        assertEquals("Please confirm the password.", error(activity));
        type(activity, R.id.et_pw_confirm, "secret2");
        tap(activity, R.id.btn_create);
        assertEquals("The email format is incorrect.", error(activity));
        type(activity, R.id.et_email, EMAIL);
        tap(activity, R.id.btn_create);
        assertEquals("The two passwords do not match.", error(activity));
        type(activity, R.id.et_pw_confirm, "secret1");
        tap(activity, R.id.btn_create);
        assertEquals("The verification code is empty.", error(activity));

        sendCode();
        // Picks a six-digit code that is certain to differ from the mailed one.
        type(activity, R.id.et_code, "000000".equals(server.lastCode(EMAIL)) ? "111111" : "000000");
        tap(activity, R.id.btn_create);
        waitFor(() -> "The verification code is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A wrong code leaves the screen open and creates no user on the server.
        assertNull(server.user(EMAIL));

        // The login link simply closes the sign-up screen.
        tap(activity, R.id.llyt_login);
        assertTrue(activity.isFinishing());
    }
}
