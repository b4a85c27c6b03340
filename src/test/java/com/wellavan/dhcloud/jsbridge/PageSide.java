/*
 * Acts as the page's side of the bridge for tests that run the real H5 screen. It opens
 * H5ContentActivity with url and title extras, marks the page loaded, and then injects handler
 * calls as a JSON array through handleMessages. Replies are read only from the last evaluated
 * _handleMessageFromNative script, so a check must run before a later message replaces it. await
 * and idle drive the main Looper so that posted work runs. The static helpers make the files
 * folder consistent across tests and compute the config signature the backend checks.
 */
package com.wellavan.dhcloud.jsbridge;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloudksffbm.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

/**
 * The page's side of the bridge in tests: sends a page's callHandler message the way the page
 * script's fetched queue arrives (BridgeWebView.handleMessages) and reads what the app sends back
 * (the last _handleMessageFromNative the WebView evaluated).
 */
public class PageSide {
    /**
     * Every script the app sends starts with this prefix; the JSON follows it.
     */
    private static final String PREFIX = "WebViewJavascriptBridge._handleMessageFromNative(";

    private final BridgeWebView webView;
    /**
     * Counts calls for this page only.
     */
    private int nextId;

    public PageSide(BridgeWebView webView) {
        this.webView = webView;
    }

    /** Opens a page in the H5 screen as the app's callers do (extras url, title). */
    public static H5ContentActivity open(String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5ContentActivity.class)
                .putExtra("url", url).putExtra("title", title);
        return Robolectric.buildActivity(H5ContentActivity.class, intent).setup().get();
    }

    /** The page of an H5 screen, loaded. */
    public static PageSide of(H5ContentActivity activity) {
        return new PageSide(activity.findViewById(R.id.h5_webView)).loaded();
    }

    /** The page finished loading: the bridge script goes in and messages held until then go out. */
    public PageSide loaded() {
        // Uses the URL the WebView currently reports, so it must be called after the activity has
        // loaded one.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        idle();
        return this;
    }

    /** The page calls a native handler; data is the JSON value the page passes. Returns its callbackId. */
    public String call(String handlerName, Object data) throws Exception {
        // The counter plus nanoTime keeps IDs distinct even across pages and tests, so an old
        // reply cannot match a new call.
        String callbackId = "cb_" + (++nextId) + "_" + System.nanoTime();
        JSONObject message = new JSONObject().put("handlerName", handlerName).put("callbackId", callbackId);
        // With null data the key is left out entirely, so the handler sees no data field rather
        // than a JSON null.
        if (data != null) {
            message.put("data", data);
        }
        webView.handleMessages(new JSONArray().put(message).toString());
        return callbackId;
    }

    /** Calls a handler and waits (up to 5 s) for the reply the app sends to its callback. */
    public String ask(String handlerName, Object data) throws Exception {
        String callbackId = call(handlerName, data);
        // Only the latest evaluated script is examined, so if a later message follows the reply
        // before a check, the wait times out.
        await(() -> callbackId.equals(lastSent().optString("responseId")));
        return lastSent().optString("responseData");
    }

    /** Like ask, for replies that are JSON objects. */
    public JSONObject askJson(String handlerName, Object data) throws Exception {
        return new JSONObject(ask(handlerName, data));
    }

    /** The last message the app sent to the page (an empty object when none). */
    public JSONObject lastSent() {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        try {
            // Removes the prefix and the two trailing characters. When no script has run yet, or
            // the text is not JSON, the exception gives an empty object, and optString then
            // returns "".
            return new JSONObject(js.substring(PREFIX.length(), js.length() - 2));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs main-thread work until the condition holds, for at most 5 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms by wall clock, running due main-thread tasks on each pass.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // Ends the test with an assertion failure instead of returning, so callers never continue
        // on a condition that did not come true.
        fail("timed out");
    }

    /**
     * AppDirs fixed the app's folders when it was first loaded, maybe in an earlier test of this run,
     * while Robolectric gives each test a new files folder. This test's files folder is made to name
     * AppDirs' one (and the FileProvider forgets roots it cached), so both name one folder as on a device.
     */
    public static void oneFilesFolder() throws Exception {
        File current = RuntimeEnvironment.getApplication().getFilesDir();
        File fixed = new File(AppDirs.appDir);
        fixed.mkdirs();
        // Canonical files are compared so that a link made by an earlier call counts as already
        // done.
        if (!current.getCanonicalFile().equals(fixed.getCanonicalFile())) {
            // A non-empty folder fails the test, so no files are deleted when the folder is
            // replaced.
            for (File f : current.listFiles()) {
                fail("files folder not empty: " + f);
            }
            current.delete();
            // The link makes the context's files folder point into AppDirs.appDir.
            Files.createSymbolicLink(current.toPath(), fixed.toPath());
        }
        // Reflection empties FileProvider's static root cache so its paths are worked out again
        // against the linked folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The signature a page's server makes for config: SHA-1 of the ticket, nonce, time and page URL. */
    public static String sign(String ticket, String nonceStr, String timestamp, String url) throws Exception {
        // Only the part of the URL before any '#' is signed, so a page's route fragment does not
        // change the signature.
        String text = "jsapi_ticket=" + ticket + "&noncestr=" + nonceStr + "&timestamp=" + timestamp
                + "&url=" + url.split("#")[0];
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Each digest byte becomes two lowercase hex digits, giving a 40-character string.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
