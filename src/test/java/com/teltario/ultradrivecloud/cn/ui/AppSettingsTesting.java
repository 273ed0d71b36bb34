/*
 * Helpers for the app-settings tests. useServer points both App and the BleSocUpdateManager
 * singleton at the test's server, freshFileProvider empties FileProvider's static cache, and
 * waitUntil drives the main looper in step with real time. The dialog helpers search the latest
 * dialog's view tree by type or by exact text. file and answerChooser together act out a file
 * pick: file writes bytes into the app's external files folder and returns its FileProvider uri,
 * and answerChooser returns that uri as the result of the chooser the activity opened.
 */
package com.teltario.ultradrivecloud.cn.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.teltario.ultradrivecloud.cn.App;
import com.teltario.ultradrivecloud.cn.net.MainRequestBuilder;
import com.teltario.ultradrivecloud.cn.update.BleSocUpdateManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Small helpers the app-settings tests share: waiting on the main looper, dialogs, picked files. */
final class AppSettingsTesting {
    private AppSettingsTesting() {
    }

    /**
     * Points the app at the stub server. BleSocUpdateManager is a singleton that keeps the request
     * service of the first application the JVM made, so its service is rebuilt for this server.
     */
    static void useServer(String url) throws Exception {
        // App.serverUrl must be set before MainRequestBuilder builds the service that is handed to
        // the manager.
        App.serverUrl = url;
        Field api = BleSocUpdateManager.class.getDeclaredField("apiService");
        api.setAccessible(true);
        // Overwriting the private field replaces the service the singleton kept, so its update
        // requests go to this server.
        api.set(BleSocUpdateManager.getInstance(),
                MainRequestBuilder.getInstance(RuntimeEnvironment.getApplication()).apiService());
    }

    /**
     * FileProvider keeps each authority's roots in a static cache: the sandbox outlives one test's
     * application and its files folders, so every test starts with an empty cache.
     */
    static void freshFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // A null target reads the static field.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Idles the main looper, its clock keeping pace with real time, until the condition holds. */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        // An idle before the first check runs whatever is already posted, with no pause.
        shadowOf(getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Each round sleeps 20 ms of real time and then advances the looper by 20 ms, so
            // delayed posts come due about as fast as background work proceeds.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The condition is checked once more, so a timeout fails with the given description.
        assertTrue(what, condition.getAsBoolean());
    }

    /** The latest toast (ToastUtils posts its toasts to the main looper). */
    static String toast() {
        shadowOf(getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The view showing exactly this text in the latest dialog, or null. */
    static TextView textIn(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed or absent dialog yields null instead of a search through stale views.
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
    }

    static void clickText(String text) {
        TextView view = textIn(text);
        // Fails with the missing text named, rather than with a null pointer.
        assertTrue("no \"" + text + "\" in the dialog", view != null);
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The first view of this type in the latest dialog, or null. */
    static <T extends View> T inDialog(Class<T> type) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, so the first match in layout order is returned.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static TextView find(View v, String text) {
        // contentEquals compares the label's characters whatever kind of CharSequence holds them,
        // so styled text still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Writes a file of the given bytes and returns it as the app's FileProvider hands it out. */
    static Uri file(Activity a, String name, byte[] data) throws Exception {
        File file = new File(a.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // The authority must match the app's provider for update files, and the file must lie
        // under one of that provider's roots, or getUriForFile throws.
        return FileProvider.getUriForFile(a, "com.teltario.ultradrivecloud.cn.update.provider", file);
    }

    /** Answers the file chooser the activity just opened with this file. */
    static void answerChooser(Activity a, Uri uri) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The intent's string form goes into the message, so a failure shows what was started
        // instead.
        assertTrue(String.valueOf(chooser), chooser != null && Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        // receiveResult delivers RESULT_OK with the file's uri as the data, as a picker would.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(getMainLooper()).idle();
    }
}
