/*
 * Permission is granted before the single call, so no request is made and the call goes straight
 * to locating. No fix is ever delivered, so after the wait the page gets getLocation:fail. Every
 * field is an empty string rather than missing, and province is included here.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import static org.junit.Assert.assertEquals;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.location.DeviceLocation;

/**
 * getLocation with the permission granted and no fix from any provider: the Baidu stand-in gives
 * up after its wait, as the SDK does, and the page gets the fail reply with empty fields. (A class,
 * and so a JVM, of its own: AMap's SDK under Robolectric answers only its first permitted request
 * in a JVM reliably; a later one at times never gets its callback.)
 */
@RunWith(RobolectricTestRunner.class)
public class LocationNoFixTest {

    @Test
    public void noFixAnswersTheFailReplyWithEmptyFields() throws Exception {
        BridgePage page = new BridgePage("/h5fw/visit.html");
        page.step = Duration.ofSeconds(10);
        DeviceLocation.grantLocation();

        // The 30000 ms wait has to outlast the give-up wait before the fail reply comes.
        JSONObject r = page.reply(page.call("getLocation", "{}"), 30000);
        assertEquals("getLocation:fail", r.getString("errMsg"));
        for (String key : new String[]{"latitude", "longitude", "accuracy", "province", "city", "address"}) {
            assertEquals(key, "", r.getString(key));
        }
    }
}
