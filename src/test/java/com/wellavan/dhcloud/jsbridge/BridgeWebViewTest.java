/*
 * Tests the message routing of BridgeWebView on its own, in a plain Application with no app
 * screen. Page messages go in through handleMessages as a JSON array. Each is dispatched by
 * handlerName to a registered handler or, failing that, to the default handler. Replies and native
 * calls are read back from the last script the WebView evaluated.
 */
package com.wellavan.dhcloud.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A page's messages are delivered through handleMessages, as the page's fetched queue arrives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridgeWebViewTest {
    /**
     * Every script the bridge sends to the page starts with this call; sentToPage strips it to
     * reach the JSON.
     */
    private static final String PREFIX = "WebViewJavascriptBridge._handleMessageFromNative(";

    private BridgeWebView webView;
    /**
     * Slot 0 records the data seen by the named handler (or a callback), and slot 1 records the
     * data seen by the default handler.
     */
    private final String[] received = new String[2];

    @Before
    public void setUp() {
        webView = new BridgeWebView(RuntimeEnvironment.getApplication());
        // Makes the shadow WebView run its client's load callbacks on loadUrl; without this the
        // bridge never sees the page finish loading.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl("https://example.com/page.html");
        // Runs the main-thread work posted during the load before each test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last message the bridge sent to the page. */
    private JSONObject sentToPage() throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Cuts off the prefix and the last two characters that close the call, leaving the JSON
        // message.
        return new JSONObject(js.substring(PREFIX.length(), js.length() - 2));
    }

    @Test
    public void pageMessageReachesHandlerByNameAndReplyGoesBackUnderCallbackId() throws Exception {
        webView.registerHandler("getLoginInfo", (data, function) -> {
            received[0] = data;
            function.onResult("token");
        });
        webView.handleMessages("[{\"handlerName\":\"getLoginInfo\",\"data\":{\"a\":1},\"callbackId\":\"cb_7\"}]");

        // The handler receives data as JSON text, not as a parsed object.
        assertEquals("{\"a\":1}", received[0]);
        JSONObject reply = sentToPage();
        assertEquals("cb_7", reply.getString("responseId"));
        assertEquals("token", reply.getString("responseData"));
    }

    @Test
    public void unknownNameGoesToDefaultHandler() {
        webView.registerHandler("getLoginInfo", (data, function) -> received[0] = data);
        webView.setDefaultHandler((data, function) -> received[1] = data);
        webView.handleMessages("[{\"handlerName\":\"noSuchApi\",\"data\":\"x\",\"callbackId\":\"cb_1\"}]");

        // The named handler must stay untouched, which proves dispatch falls back only when no
        // name matches.
        assertNull(received[0]);
        assertEquals("x", received[1]);
    }

    @Test
    public void nativeCallHandlerResponseReachesItsCallback() throws Exception {
        // The bridge makes up the callbackId for this call; the test reads it back from the
        // outgoing message.
        webView.callHandler("onBackPress", "", data -> received[0] = data);
        JSONObject call = sentToPage();
        assertEquals("onBackPress", call.getString("handlerName"));

        // A message carrying responseId and no handlerName is treated as an answer and routed to
        // the stored callback.
        webView.handleMessages("[{\"responseId\":\"" + call.getString("callbackId") + "\",\"responseData\":\"done\"}]");

        assertEquals("done", received[0]);
    }
}
