/*
 * One test runs two getLocation phases in order. Without permission the page asks with request
 * code 102 and gets the fail reply with empty fields. After grantLocation, a GPS fix of accuracy
 * 20 answers ok. The reply carries DeviceLocation's GCJ coordinates and the address fields of the
 * shadowed Geocoder. The expected hasRoot flag is computed the same way the device check would be:
 * some PATH directory holds an executable su.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.location.DeviceLocation;

/**
 * getLocation: Baidu (the stand-in, on the system's fixes) and AMap's SDK locate at once and the
 * better fix answers. AMap's SDK gets no fix here (no key, no network): its failure counts as
 * accuracy -1. (AMap keeps global state that a later test's Robolectric reset leaves stuck, so
 * this is the one test that runs it: both cases in one.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLocation.Geocoder.class)
public class LocationHandlersTest {

    @Test
    public void asksPermissionThenAnswersTheBetterFixWithAddressAndRootFlag() throws Exception {
        BridgePage page = new BridgePage("/h5fw/visit.html");
        page.step = Duration.ofSeconds(10);

        // No permission: asked for, and with no fix from either SDK the reply fails with empty fields.
        JSONObject r = page.reply(page.call("getLocation", "{}"), 30000);
        assertEquals(102, shadowOf(page.activity).getLastRequestedPermission().requestCode);
        assertEquals("getLocation:fail", r.getString("errMsg"));
        for (String key : new String[]{"latitude", "longitude", "accuracy", "city", "address"}) {
            assertEquals(key, "", r.getString(key));
        }

        DeviceLocation.grantLocation();
        String id = page.call("getLocation", "{}");
        // The fix is given after the call has started, so both SDKs are already locating when it
        // arrives.
        DeviceLocation.gpsFix(20f);
        r = page.reply(id, 30000);
        assertEquals("getLocation:ok", r.getString("errMsg"));
        assertEquals(DeviceLocation.GCJ_LAT, r.getDouble("latitude"), 1e-9);
        assertEquals(DeviceLocation.GCJ_LON, r.getDouble("longitude"), 1e-9);
        // Accuracy 20 beats AMap's failure, which counts as -1, so this fix is the one that
        // answers.
        assertEquals(20.0, r.getDouble("accuracy"), 0);
        assertEquals("中国上海市上海市黄浦区人民大道200号", r.getString("address"));
        assertEquals("上海市", r.getString("province"));
        assertEquals("黄浦区", r.getString("district"));
        // area carries the same value as district.
        assertEquals("黄浦区", r.getString("area"));
        assertEquals("人民大道", r.getString("street"));
        // Robolectric runs on the host JVM, so the expected flag is derived from the host's PATH
        // rather than fixed in the test.
        boolean su = Arrays.stream(System.getenv("PATH").split(":")).anyMatch(d -> new File(d, "su").canExecute());
        assertEquals(su ? "1" : "0", r.getString("hasRoot"));
    }
}
