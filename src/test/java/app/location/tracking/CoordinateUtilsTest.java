/*
 * Checks CoordinateUtils conversion and distance on the Shanghai point from DeviceLocation, which
 * is given in both WGS84 and GCJ02. The two routes can then be compared without hard-coded BD09
 * values.
 */
package app.location.tracking;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.location.DeviceLocation;

public class CoordinateUtilsTest {

    /** Source type 1 reads the point as GPS (WGS84), any other as GCJ02; both come out in BD09. */
    @Test
    public void conversionReadsTypeOneAsGpsAndOthersAsGcj02() {
        double[] fromGps = CoordinateUtils.convertCoordinate(DeviceLocation.LAT, DeviceLocation.LON, 1);
        double[] fromGcj = CoordinateUtils.convertCoordinate(DeviceLocation.GCJ_LAT, DeviceLocation.GCJ_LON, 0);
        // With a tolerance of 1e-9 degrees, the WGS84 route must land on the same BD09 point as
        // the GCJ02 route.
        assertEquals(fromGcj[0], fromGps[0], 1e-9);
        assertEquals(fromGcj[1], fromGps[1], 1e-9);
        // BD09 lies about 0.006 degrees north and 0.0065 east of GCJ02.
        assertEquals(DeviceLocation.GCJ_LAT + 0.006, fromGcj[0], 3e-4);
        assertEquals(DeviceLocation.GCJ_LON + 0.0065, fromGcj[1], 3e-4);
    }

    /** distance takes (latitude, longitude) pairs as given: a degree of longitude at 60°N is half one at the equator. */
    @Test
    public void distanceTakesLatitudeFirstWithoutConversion() {
        // One degree of longitude on the equator is about 111319.5 m (6378137 m × π/180). At 60°
        // the cosine is 0.5, which gives 55659.2 m.
        assertEquals(111319.5, CoordinateUtils.distance(0, 0, 0, 1), 0.5);
        assertEquals(55659.2, CoordinateUtils.distance(60, 0, 60, 1), 0.5);
    }

    /** convertedDistance converts each point by its own type: one place given in WGS84 and GCJ02 is 0 m apart. */
    @Test
    public void convertedDistanceComparesPointsOfDifferentSystems() {
        assertEquals(0, CoordinateUtils.convertedDistance(DeviceLocation.LAT, DeviceLocation.LON, 1,
                DeviceLocation.GCJ_LAT, DeviceLocation.GCJ_LON, 2), 0.01);
        // Without conversion, the two forms of the point are about 482 m apart, which shows that
        // convertedDistance's 0 comes from converting them.
        assertEquals(482, CoordinateUtils.distance(DeviceLocation.LAT, DeviceLocation.LON,
                DeviceLocation.GCJ_LAT, DeviceLocation.GCJ_LON), 5);
    }
}
