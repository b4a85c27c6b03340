/*
 * Drives one camera shot with the default watermark and checks the five lines CameraShootActivity
 * builds for it. The page sends chooseImage with order, customer, submitter and customer location.
 * Location permission is granted, a GPS fix is simulated and one shot is taken. The private
 * buildWatermarkLines is then called by reflection, so the lines are read as strings without
 * rendering an image.
 */
package com.wellavan.dhcloud.module.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.wellavan.dhcloudksffbm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

import app.support.util.AppUtils;
import app.support.util.CommonUtil;

/**
 * Watermark layout of the default watermark (chooseImage isWaterMark "1"): order, customer,
 * "company time device", the fix's address line, then the distance from the customer's location.
 */
@RunWith(RobolectricTestRunner.class)
public class WatermarkLinesTest extends MediaPage.Opened {
    @Test
    @SuppressWarnings("unchecked")
    public void orderCustomerCompanyTimeDeviceAddressDistance() throws Exception {
        page.send("chooseImage", "{\"sourceType\":\"camera\",\"count\":1,\"isWaterMark\":\"1\",\"orderNo\":\"XS20240301-0007\","
                + "\"customerName\":\"华联超市长宁店\",\"submitName\":\"上海明辉商贸\",\"cmLocation\":\"31.2200,121.4200\"}");
        // Permission is granted before the camera screen is fetched and the fix simulated, because
        // the distance line asserted below needs a usable fix.
        shadowOf(page.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CameraShootActivity camera = page.camera();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        // The fix lies about 1.2 km north and 5.1 km east of cmLocation, roughly 5.2 km in a
        // straight line, which is why the last line must begin with 5.
        shadowOf((LocationManager) page.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        MediaPage.shoot(camera, 1, 1);

        Method build = CameraShootActivity.class.getDeclaredMethod("buildWatermarkLines");
        build.setAccessible(true);
        // Reflection reaches the private builder so the text can be checked line by line.
        List<String> lines = (List<String>) build.invoke(camera);
        assertEquals(5, lines.size());
        assertEquals("XS20240301-0007", lines.get(0));
        assertEquals("华联超市长宁店", lines.get(1));
        // Submitter, then date and time as yyyy-MM-dd HH:mm, then the device name with a trailing
        // space. The time is matched by pattern because the clock is not fixed.
        assertTrue(lines.get(2), lines.get(2).matches(
                "上海明辉商贸 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d " + CommonUtil.getDeviceName() + " "));
        // the fix has no address here (no geocoder answers), only the device's root marker if any
        assertEquals(AppUtils.isRooted() ? page.app.getString(R.string.camera_rootloc) : "", lines.get(3));
        assertTrue(lines.get(4), lines.get(4).matches("距客户位置5\\.\\d\\d公里"));
    }
}
