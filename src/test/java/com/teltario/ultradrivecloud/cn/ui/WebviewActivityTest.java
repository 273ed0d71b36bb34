/*
 * Checks the web page screen under Robolectric. In the first test, start() builds the intent that
 * the test then launches, and the screen must show the title and URL with JavaScript on and close
 * on back. A custom WebView shadow records the debugging switch, and a login-scheme link is
 * checked with activity resolution turned on. The other tests build their intent with open().
 */
package com.teltario.ultradrivecloud.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltario.ultradrivecloud.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The web page screen: the page and title it was started with, and its back button. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Test
    public void showsThePageUnderItsTitleAndGoesBack() {
        WebviewActivity.start(RuntimeEnvironment.getApplication(), Contans.privacy_url_en, "privacy policy", false);
        // The intent is taken from what start() launched, so the extras under test are the ones
        // start() puts in.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());

        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("privacy policy", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(Contans.privacy_url_en, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Robolectric's WebView drops the remote-debugging switch; this one keeps what the page set. */
    @Implements(WebView.class)
    public static class DebuggingShadowWebView extends ShadowWebView {
        /**
         * Null means the switch was never set, which the FALSE assertion tells apart from being
         * turned off.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingShadowWebView.class)
    public void theReleaseBuildsPageIsClosedToDebuggingAndInsecureParts() {
        WebviewActivity activity = open();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(Boolean.FALSE, DebuggingShadowWebView.debugging);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void aLoginLinkNoAppOpensLeavesThePageOpen() {
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException instead of being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebviewActivity activity = open();
        WebView webView = activity.findViewById(R.id.webview);
        // The client claims the link by returning true, and the screen stays open even though no
        // app can take it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "wtloginmqq://ptlogin/qlogin?k=1"));
        assertFalse(activity.isFinishing());
    }

    /**
     * Builds the intent by hand with only the url and title extras, bypassing start().
     */
    private static WebviewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("url", Contans.privacy_url_en).putExtra("title", "privacy policy");
        return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
    }
}
