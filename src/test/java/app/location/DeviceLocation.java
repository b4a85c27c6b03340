/*
 * Test helper with static methods only. grantLocation must run before any location request. gpsFix
 * pushes one fix at the fixed WGS84 point into Robolectric's LocationManager, stamped with the
 * current time.
 */
package app.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's location hardware in tests: GPS fixes through Robolectric's LocationManager, and a
 * geocoder (installed with @Config(shadows = DeviceLocation.Geocoder.class)) that places every
 * point at one Shanghai address.
 */
public final class DeviceLocation {

    /** People's Square, Shanghai, as GPS (WGS84) gives it, and the same place in GCJ02. */
    public static final double LAT = 31.2304, LON = 121.4737;
    /**
     * The tests use this pair as the GCJ02 form of LAT/LON; CoordinateUtilsTest expects the two
     * forms to be about 482 m apart before conversion.
     */
    public static final double GCJ_LAT = 31.22845773757727, GCJ_LON = 121.47822305927693;

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void gpsFix(float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to listeners registered on the shadow manager.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    @Implements(android.location.Geocoder.class)
    public static class Geocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.CHINA);
            a.setCountryName("中国");
            a.setAdminArea("上海市");
            a.setLocality("上海市");
            a.setSubLocality("黄浦区");
            a.setThoroughfare("人民大道");
            a.setSubThoroughfare("200号");
            a.setFeatureName("人民广场");
            return Collections.singletonList(a);
        }
    }
}
