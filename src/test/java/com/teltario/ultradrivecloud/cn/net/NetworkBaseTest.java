/*
 * Runs each request through the app's own MainRequestBuilder against a JDK HttpServer on a free
 * local port. The server records the request's headers and body and answers with whatever status
 * and JSON the test chose. call subscribes a BaseFlowableResponseObserver, drives the main looper
 * until it reports success or failure, and returns the data, error code and message. The tests
 * then check the headers the interceptor adds, when the observer toasts or stays silent, and how
 * HTTP errors and special codes are mapped.
 */
package com.teltario.ultradrivecloud.cn.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import com.calvemex.common.base.net.response.observer.BaseFlowableResponseObserver;
import com.calvemex.common.base.net.rx.NetWorkUtils;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.App;
import com.teltario.ultradrivecloud.cn.ui.LoginActivity;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules every request rests on: the request interceptor's headers, and the base observer's outcomes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkBaseTest {
    private HttpServer server;
    /**
     * These fields are written by the server's handler thread and read by the test thread, hence
     * volatile; status and reply are set before each call, and headers and body are filled in when
     * the request arrives.
     */
    private volatile int status;
    private volatile String reply;
    private volatile Map<String, List<String>> headers;
    private volatile String body;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler saves the request before replying, so the test can read it once the observer
        // has heard back.
        server.createContext("/", exchange -> {
            headers = exchange.getRequestHeaders();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Set before any request is built, so MainRequestBuilder targets this server; the trailing
        // slash ends the base path.
        App.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Sends generateShareCode through the app's request builder; returns the data, or null on failure. */
    private String[] call(int httpStatus, String json) {
        status = httpStatus;
        reply = json;
        // Slot 0 holds the data on success, slots 1 and 2 hold the error code and message on
        // failure, and the rest stay null.
        String[] result = new String[3];
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        RequestBody req = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"vehicleId\":\"7\"}");
        MainRequestBuilder.getInstance(RuntimeEnvironment.getApplication()).apiService()
                .generateShareCode(req)
                .compose(NetWorkUtils.<String>ioUiObservable())
                .subscribe(new BaseFlowableResponseObserver<String>() {
                    @Override
                    public void onSuccess(String data) {
                        result[0] = data;
                        done.set(true);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        // Calling super keeps the base observer's own failure handling, such as
                        // the toast the tests check.
                        super.onFailure(code, msg);
                        result[1] = code;
                        result[2] = msg;
                        done.set(true);
                    }
                });
        long deadline = System.currentTimeMillis() + 10_000;
        // Idling repeatedly lets ioUiObservable hand the reply over to the main thread, and yield
        // gives the network threads a turn.
        while (!done.get() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // One more idle runs anything the callback posted, such as a toast, before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer", done.get());
        return result;
    }

    @Test
    public void successDeliversData() {
        String[] r = call(200, "{\"errorCode\":0,\"errorMsg\":\"\",\"data\":\"SC-123\"}");
        assertEquals("SC-123", r[0]);
        // A success must not toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestCarriesSignedBasicParamsAndStoredUser() throws Exception {
        MMKV.defaultMMKV().encode("token", "tok-1");
        MMKV.defaultMMKV().encode("userId", 42);
        call(200, "{\"errorCode\":0,\"data\":\"x\"}");
        // The stored token becomes a Bearer header, and the stored user id is sent as text.
        assertEquals("Bearer tok-1", headers.get("Authorization").get(0));
        assertEquals("42", headers.get("Current_user_id").get(0));
        JSONObject p = new JSONObject(headers.get("Basicparams").get(0));
        assertEquals("android", p.getString("appClient"));
        assertEquals("default", p.getString("channelCode"));
        // appSign is checked as MD5 applied twice to the joined string of appVersion, the literal
        // android, versionCode, timestamp and the raw request body, in that order.
        String signed = p.getString("appVersion") + "android" + p.getInt("versionCode") + p.getLong("timestamp") + body;
        assertEquals(md5(md5(signed)), p.getString("appSign"));
    }

    @Test
    public void failureCodeReachesOnFailureAndToastsItsMessage() {
        String[] r = call(200, "{\"errorCode\":1007,\"errorMsg\":\"Wrong password\",\"data\":null}");
        assertNull(r[0]);
        assertEquals("1007", r[1]);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpErrorsAreMappedByExceptionEngine() {
        String[] r = call(500, "oops");
        // A 500 reply maps to code 1003 with Network error, and a 400 reply to 1005 with Parameter
        // error.
        assertEquals("1003", r[1]);
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        r = call(400, "bad");
        assertEquals("1005", r[1]);
        assertEquals("Parameter error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codesTheAppHandlesGoToNetUtilsWithoutToast() {
        String[] r = call(200, "{\"errorCode\":12001,\"errorMsg\":\"Please sign in\"}");
        assertEquals("12001", r[1]);
        // Code 12001 sends the app to LoginActivity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        call(200, "{\"errorCode\":600,\"errorMsg\":\"Update required\"}");
        // The latest toast is still null after both calls, so neither 12001 nor 600 toasted.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // BigInteger with sign 1 reads the digest as positive, and %032x pads leading zeros to the
        // 32 hex digits of an MD5 digest.
        return String.format("%032x", new BigInteger(1, d));
    }
}
