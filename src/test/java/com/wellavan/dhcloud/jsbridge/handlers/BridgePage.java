/*
 * Drives one page in H5ContentActivity for the handler tests in this package. The constructor
 * opens the page at the app server's URL, marks it loaded, and sends a config with auth "false",
 * so later calls are allowed. call injects a message; reply and pageCall then poll the last
 * evaluated bridge script. While polling, waitUntil can also move the Looper clock by step, so
 * timed work on the main thread runs too.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloudksffbm.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.support.util.CommonUtil;

/**
 * A page shown in H5ContentActivity: its bridge calls go in as the page's fetched queue arrives,
 * and the messages the bridge sends back to the page are read from the evaluated script.
 */
final class BridgePage {
    /**
     * Every script the bridge sends to the page starts with this prefix; last() removes it.
     */
    private static final String PREFIX = "WebViewJavascriptBridge._handleMessageFromNative(";

    final H5ContentActivity activity;
    final BridgeWebView webView;
    /** How far the device clock moves on each look while waiting (0: it stands still). */
    Duration step = Duration.ZERO;
    /**
     * Gives IDs cb_1, cb_2 and so on for this page; the config call in the constructor takes cb_1.
     */
    private int ids;

    /** Opens the app's server page at the path and configures the JS-API without a signature check (config auth "false"). */
    BridgePage(String path) throws Exception {
        // The server URL must be set before construction, or the page is not on the app's own
        // server.
        String url = CommonUtil.getServerUrl() + path;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5ContentActivity.class).putExtra("url", url);
        activity = Robolectric.buildActivity(H5ContentActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.h5_webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // The reply is waited for up to 1 s but not checked, so a rejected config shows up only
        // when later calls fail.
        reply(call("config", "{\"auth\":\"false\",\"jsApiList\":[]}"), 1000);
    }

    /** The page calls a handler; returns the callbackId the reply will carry. */
    String call(String handlerName, String data) {
        String id = "cb_" + (++ids);
        // data is spliced in as raw JSON text, so a string value must come with its own quotes.
        webView.handleMessages("[{\"handlerName\":\"" + handlerName + "\",\"data\":" + data
                + ",\"callbackId\":\"" + id + "\"}]");
        return id;
    }

    /** The reply to a call, waited for up to the given time; null if none came. */
    JSONObject reply(String callbackId, long millis) throws Exception {
        // Parses responseData as a JSON object, so this fits handlers whose reply is an object.
        return waitUntil(() -> callbackId.equals(last().optString("responseId")), millis)
                ? new JSONObject(last().getString("responseData")) : null;
    }

    /** The data of a native call of a page handler (e.g. onVoiceRecordEnd); null if none came. */
    JSONObject pageCall(String handlerName, long millis) throws Exception {
        // Matches when the latest message is a native call with that handler name, whichever
        // message came before it.
        return waitUntil(() -> handlerName.equals(last().optString("handlerName")), millis)
                ? new JSONObject(last().getString("data")) : null;
    }

    /** Runs the main thread's work (moving the clock by step) until the condition holds or time is up. */
    boolean waitUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while checks at least once, so a zero wait still runs due work and tests the
        // condition one time.
        do {
            // With step at zero, only tasks already due run; a positive step moves the clock
            // forward on every pass, so delayed tasks fire too.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The last message the bridge sent to the page. */
    private JSONObject last() {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        try {
            // Removes the prefix and the two closing characters; a null or non-JSON script gives
            // an empty object.
            return new JSONObject(js.substring(PREFIX.length(), js.length() - 2));
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
