/*
 * Tests the sign-in screen, which is the launcher: the consent dialog on first start, the input
 * checks, signing in against a stub server, and what is remembered afterwards. Each test gets its
 * own StubServer, started in setUp and stopped in tearDown. State is checked through MMKV keys
 * such as agree, isLogin, userId and token. Screens started by taps are read from Robolectric's
 * recorded intents rather than launched.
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

import android.app.Dialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.R;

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

/** The sign-in screen, the launcher: consent, sign in through the stub server, the remembered account. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Replaced in every setUp and stopped in tearDown, so each test adds its own users.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AccountTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Returns the class name of the next activity the application was asked to start, or null when
     * none was, so a test can assert that nothing opened.
     */
    private String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Storing consent first keeps the consent dialog from showing, and ticking the privacy box
     * clears the first sign-in check.
     */
    private LoginActivity agreedAndTicked() {
        MMKV.defaultMMKV().encode("agree", true);
        LoginActivity activity = launch();
        ((CheckBox) activity.findViewById(R.id.cb_privacy)).setChecked(true);
        return activity;
    }

    @Test
    public void firstStartAsksForConsent_refusingLeaves_agreeingIsStored() {
        LoginActivity refused = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Refusing consent finishes the screen and leaves agree false.
        tap(dialog.findViewById(R.id.btn_agree_not));
        assertTrue(refused.isFinishing());
        assertFalse(MMKV.defaultMMKV().decodeBool("agree"));

        launch();
        dialog = ShadowDialog.getLatestDialog();
        // Agreeing without ticking the dialog's own privacy box only shows a toast and keeps the
        // dialog open.
        tap(dialog.findViewById(R.id.btn_agree));
        assertEquals("Please read and agree to the User Agreement and Privacy Policy.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.cb_privacy)).setChecked(true);
        tap(dialog.findViewById(R.id.btn_agree));
        assertFalse(dialog.isShowing());
        assertTrue(MMKV.defaultMMKV().decodeBool("agree"));

        // The count of shown dialogs stays the same over a third launch, so once consent is stored
        // no dialog appears.
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void signInChecksStopWithTheirMessage() {
        MMKV.defaultMMKV().encode("agree", true);
        LoginActivity activity = launch();
        // The checks run in a fixed order: privacy consent first, reported by toast with no field
        // error, then empty email, empty password and email format, each shown as the field error.
        tap(activity, R.id.btn_login);
        assertEquals("Please read and agree to the User Agreement and Privacy Policy", ShadowToast.getTextOfLatestToast());
        assertNull(error(activity));

        ((CheckBox) activity.findViewById(R.id.cb_privacy)).setChecked(true);
        tap(activity, R.id.btn_login);
        assertEquals("The email is empty.", error(activity));
        type(activity, R.id.cet_account, "rider@example.com");
        tap(activity, R.id.btn_login);
        assertEquals("The password is empty.", error(activity));
        // An address without an @ and a filled password reach the format check, and still nothing
        // is started.
        type(activity, R.id.cet_account, "rider.example.com");
        type(activity, R.id.cet_pw, "secret1");
        tap(activity, R.id.btn_login);
        assertEquals("The email format is incorrect.", error(activity));
        assertNull(nextStarted());
    }

    @Test
    public void goodCredentialsSignInAndOpenMain_thenStartGoesStraightToMain() {
        int id = server.addUser("Rider", "rider@example.com", "secret1");
        LoginActivity activity = agreedAndTicked();
        type(activity, R.id.cet_account, "rider@example.com");
        type(activity, R.id.cet_pw, "secret1");
        tap(activity, R.id.btn_login);
        // Sign-in depends on the server's answer, so the test waits for isLogin before reading the
        // other stored values.
        waitFor(() -> MMKV.defaultMMKV().decodeBool("isLogin"));

        assertEquals(MainActivity.class.getName(), nextStarted());
        assertEquals(id, MMKV.defaultMMKV().decodeInt("userId"));
        assertEquals("Rider", MMKV.defaultMMKV().decodeString("userName"));
        // The stored token must be the one the stub server issued for this email.
        assertEquals(server.tokenOf("rider@example.com"), MMKV.defaultMMKV().decodeString("token"));

        // A later start with isLogin stored goes straight to MainActivity.
        launch();
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void wrongPasswordIsRefused_andTheAccountIsRememberedButNotThePassword() {
        server.addUser("Rider", "rider@example.com", "secret1");
        LoginActivity activity = agreedAndTicked();
        type(activity, R.id.cet_account, "rider@example.com");
        type(activity, R.id.cet_pw, "wrong");
        tap(activity, R.id.btn_login);
        waitFor(() -> "Incorrect e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MMKV.defaultMMKV().decodeBool("isLogin"));
        assertNull(nextStarted());

        // Relaunching shows the remembered email but an empty password field, and no password key
        // was stored.
        LoginActivity again = launch();
        assertEquals("rider@example.com", text(again, R.id.cet_account));
        assertEquals("", text(again, R.id.cet_pw));
        assertNull(MMKV.defaultMMKV().decodeString("password"));
    }

    @Test
    public void passwordEyeShowsAndHidesThePassword() {
        MMKV.defaultMMKV().encode("agree", true);
        LoginActivity activity = launch();
        EditText pw = activity.findViewById(R.id.cet_pw);
        ImageView eye = activity.findViewById(R.id.iv_pw);
        // The first tap reveals the password and switches the eye to ic_pw_close; the second hides
        // it again and shows ic_pw_open.
        tap(eye);
        assertTrue(pw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.mipmap.ic_pw_close, shadowOf(eye.getDrawable()).getCreatedFromResId());
        tap(eye);
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.mipmap.ic_pw_open, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void linksOpenCreateAccountResetPasswordAndTheAgreements() {
        MMKV.defaultMMKV().encode("agree", true);
        LoginActivity activity = launch();
        tap(activity, R.id.tv_create);
        assertEquals(CreateAccountActivity.class.getName(), nextStarted());
        tap(activity, R.id.tv_forget_password);
        assertEquals(ForgetPasswordActivity.class.getName(), nextStarted());

        // The agreement links open WebviewActivity with the English agreement and privacy URLs and
        // their titles as extras.
        tap(activity, R.id.tv_agree1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Contans.user_url_en, page.getStringExtra("url"));
        assertEquals("user agreement", page.getStringExtra("title"));
        tap(activity, R.id.tv_agree2);
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Contans.privacy_url_en, page.getStringExtra("url"));
        assertEquals("privacy policy", page.getStringExtra("title"));
    }
}
