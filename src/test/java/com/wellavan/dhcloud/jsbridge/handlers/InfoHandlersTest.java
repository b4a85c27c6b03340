/*
 * The test presets the sources the info calls read: DHApplication's static token and user caches,
 * the secure ANDROID_ID, and a connected Wi-Fi network. It then checks that each call answers from
 * them. getLoginInfo and getSystemParameter return the cached strings verbatim, while the others
 * wrap their value in a JSON object. The page URL is never fetched from a backend, because no
 * server is started here. shareText finally sends the text through a chooser.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.jsbridge.PageSide;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A page's info calls answer from the signed-in state and the device. */
@RunWith(RobolectricTestRunner.class)
public class InfoHandlersTest {

    @Test
    public void pageReadsLoginDeviceAndNetworkAndShares() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLoginInfo answers this exact string, not a re-serialised copy, so the comparison is
        // on the raw text.
        DHApplication.tokenCache = "{\"token\":\"t-30001\",\"uid\":30001,\"mobile\":\"13800138000\"}";
        DHApplication.userCache = "[{\"code\":\"mendian.homepage.show\",\"value\":\"1\"}]";
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "8f2c1d0e5b7a9c34");
        // A connected TYPE_WIFI network makes getNetworkType answer "wifi".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        H5ContentActivity activity = PageSide.open("https://dh.example/h5fw/#/_react_/mine", "");
        PageSide page = PageSide.of(activity);

        assertEquals(DHApplication.tokenCache, page.ask("getLoginInfo", null));
        // isHomePage answers "0" for this page even though the user cache holds
        // mendian.homepage.show with value "1".
        assertEquals("0", page.askJson("isHomePage", null).getString("result"));
        JSONObject network = page.askJson("getNetworkType", null);
        assertEquals("getNetworkType:ok", network.getString("errMsg"));
        assertEquals("wifi", network.getString("networkType"));
        // getIdentification answers the ANDROID_ID set above.
        assertEquals("8f2c1d0e5b7a9c34", page.askJson("getIdentification", null).getString("result"));
        assertEquals(DHApplication.userCache, page.ask("getSystemParameter", null));

        page.call("shareText", new JSONObject().put("text", "本周特价：矿泉水 28 元/箱"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent is not started directly; it travels as the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("本周特价：矿泉水 28 元/箱", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
