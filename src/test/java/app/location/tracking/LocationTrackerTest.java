/*
 * Drives LocationTracker under Robolectric with the fake geocoder. The first test feeds one GPS
 * fix and checks every field of the reported LocationInfo. The second turns off both providers and
 * checks that the timeout fires on each of two runs in a row. The call order is always: callback
 * in the constructor, then setTimeout and setContext, then startLocating.
 */
package app.location.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.location.DeviceLocation;

/** The camera's location line: LocationTracker run as CameraShootActivity.startLocation runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLocation.Geocoder.class)
public class LocationTrackerTest {

    @Test
    public void fixWithinThresholdEndsTheRunWithAddressTimeAndMockFlag() {
        DeviceLocation.grantLocation();
        // A one-element array lets the anonymous callback hand its result to the assertions.
        final LocationInfo[] got = new LocationInfo[1];
        LocationTracker tracker = new LocationTracker(new LocationCallback() {
            @Override
            public void onTimeOut() {
            }

            @Override
            public void onLocationResult(LocationInfo info) {
                got[0] = info;
            }
        });
        tracker.setTimeout(10000);
        tracker.setContext(RuntimeEnvironment.getApplication());
        tracker.startLocating();
        // Within ACCURACY_THRESHOLD: Baidu's first fix is the result (AMap is not asked).
        DeviceLocation.gpsFix(20f);
        // Runs the main looper's pending messages, so the simulated fix and the resulting callback
        // are delivered before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        LocationInfo info = got[0];
        assertNotNull(info);
        // The raw WGS84 fix comes out in GCJ02: the reported point equals DeviceLocation's GCJ
        // pair to within 1e-9.
        assertEquals(DeviceLocation.GCJ_LAT, info.latitude, 1e-9);
        assertEquals(DeviceLocation.GCJ_LON, info.longitude, 1e-9);
        assertEquals(20.0, info.accuracy, 0);
        assertEquals(LocationInfo.SOURCE_BAIDU, info.source);
        assertEquals(LocationInfo.TYPE_GPS, info.type);
        // The address joins the fake geocoder's admin area, locality, sub-locality, thoroughfare,
        // sub-thoroughfare and feature name with no separators, then adds "附近"; the country is
        // left out.
        assertEquals("上海市上海市黄浦区人民大道200号人民广场附近", info.address);
        assertEquals("人民大道200号", info.street);
        // The time must follow the pattern yyyy-MM-dd HH:mm:ss.
        assertTrue(info.time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // No mock-location setting on the device: not mocked, and cityCode carries "0".
        assertFalse(info.mockEnabled);
        assertEquals("0", info.cityCode);
    }

    @Test
    public void aRunStartedAfterATimeoutTimesOutAgain() throws Exception {
        // Counts timeouts; each tryAcquire waits up to 5 seconds for one.
        final Semaphore timeouts = new Semaphore(0);
        LocationTracker tracker = new LocationTracker(new LocationCallback() {
            @Override
            public void onTimeOut() {
                timeouts.release();
            }

            @Override
            public void onLocationResult(LocationInfo info) {
            }
        });
        // A 100 ms timeout keeps each run short, and the 5-second waits leave a wide margin.
        tracker.setTimeout(100);
        tracker.setContext(RuntimeEnvironment.getApplication());
        // no provider runs, so each run can only end by its timeout
        tracker.baiduContinuedWork = false;
        tracker.amapContinuedWork = false;
        tracker.startLocating();
        assertTrue(timeouts.tryAcquire(5, TimeUnit.SECONDS));

        // The second run must arm its own timeout rather than stay ended from the first run.
        tracker.startLocating();
        assertTrue(timeouts.tryAcquire(5, TimeUnit.SECONDS));
    }
}
