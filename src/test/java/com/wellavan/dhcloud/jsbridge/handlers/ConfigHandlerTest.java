/*
 * Checks how the config handler gates the other bridge APIs. A page on the test backend starts
 * with no APIs allowed. A config whose signature the backend rejects leaves it that way, and a
 * correct one allows only the APIs named in jsApiList. A page on the app's own server may also
 * skip the check with auth "false", but a page from another site may not. setUp turns on the
 * JsAuth gate and clears its list, so grants from other tests do not carry over.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.wellavan.dhcloud.jsbridge.PageSide;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.support.util.CommonUtil;
import backend.BackendServer;

/** config: the backend checks the page's signature; only the listed APIs are then granted. */
@RunWith(RobolectricTestRunner.class)
public class ConfigHandlerTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        CommonUtil.setServerUrl(server.url());
        // A logged-in session token is set, since the signature check is a call to the backend.
        CommonUtil.setToken(server.issueSession("13800138000").token);
        // Static state is shared across tests, so it is set here so that each test starts with
        // nothing granted.
        JsAuth.enabled = true;
        JsAuth.authList = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedConfigGrantsTheListedApisOnly() throws Exception {
        String url = server.url() + "/h5fw/#/_react_/order";
        H5ContentActivity activity = PageSide.open(url, "订单");
        PageSide page = PageSide.of(activity);
        JSONObject browse = new JSONObject().put("url", "https://www.example.com/");
        // Before any config the call is refused with "not auth".
        assertEquals("openDefaultBrowser:fail,not auth", page.askJson("openDefaultBrowser", browse).getString("errMsg"));

        // The ticket is taken from the backend's first jsApps entry, the same one it signs
        // against.
        String ticket = server.data.getAsJsonObject("h5").getAsJsonArray("jsApps").get(0).getAsJsonObject()
                .get("ticket").getAsString();
        JSONObject config = new JSONObject().put("appId", "dh365_h5").put("timestamp", "1718000000")
                .put("nonceStr", "Wm3WZYTPz0wzccnW").put("jsApiList", new JSONArray().put("openDefaultBrowser"))
                .put("signature", PageSide.sign(ticket, "other-nonce", "1718000000", url));
        assertEquals("config:fail,签名错误", page.askJson("config", config).getString("errMsg"));
        // A failed config grants nothing.
        assertEquals("openDefaultBrowser:fail,not auth", page.askJson("openDefaultBrowser", browse).getString("errMsg"));

        config.put("signature", PageSide.sign(ticket, "Wm3WZYTPz0wzccnW", "1718000000", url));
        assertEquals("config:ok", page.askJson("config", config).getString("errMsg"));
        // The backend received the full page URL, fragment included; it is sign that drops the
        // fragment.
        assertEquals(url, server.lastCall("/oauth2/checkJSSignature.action").param("url"));
        assertEquals("openDefaultBrowser:ok", page.askJson("openDefaultBrowser", browse).getString("errMsg"));
        // onHistoryBack was not in jsApiList, so it stays refused even though config succeeded.
        assertEquals("onHistoryBack:fail,not auth", page.askJson("onHistoryBack", null).getString("errMsg"));

        assertEquals("config:ok", page.askJson("config", new JSONObject().put("auth", "false")).getString("errMsg"));
        // Sent without waiting; the handler stores its callback on the activity, which shows the
        // call was allowed after the auth-false config.
        page.call("onHistoryBack", null);
        assertNotNull(activity.historyBackCallback);
    }

    @Test
    public void aPageOfAnotherSiteCannotSkipTheSignature() throws Exception {
        // The page is on a host other than the test backend.
        PageSide page = PageSide.of(PageSide.open("https://www.example.com/order.html", "订单"));
        JSONObject config = new JSONObject().put("auth", "false").put("jsApiList", new JSONArray().put("openDefaultBrowser"));
        // auth "false" is refused here with an invalid appId error, and nothing is granted.
        assertEquals("config:fail,无效的appId", page.askJson("config", config).getString("errMsg"));
        JSONObject browse = new JSONObject().put("url", "https://www.example.com/");
        assertEquals("openDefaultBrowser:fail,not auth", page.askJson("openDefaultBrowser", browse).getString("errMsg"));
    }
}
