/*
 * Converts coordinates into the Baidu map SDK's coordinate system and measures distances between
 * points with the SDK's DistanceUtil. convertedDistance runs both points through convertCoordinate
 * before measuring. distance measures its inputs as given, so callers must pass two points that
 * already share one system.
 */
package app.location.tracking;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.baidu.mapapi.utils.DistanceUtil;

public class CoordinateUtils {
	public static double[] convertCoordinate(double latitude, double longitude,
			int srcType) {
		// 将GPS坐标或其他常用坐标转换成百度坐标
		double l[] = { 0, 0 };
		LatLng sourceLatLng = new LatLng(latitude, longitude);
		CoordinateConverter converter = new CoordinateConverter();
		converter.coord(sourceLatLng);
		// A srcType of 1 marks the input as GPS coordinates, and every other value, including 0
		// and negatives, is converted as COMMON.
		if (srcType == 1)
			converter.from(CoordType.GPS);
		else
			converter.from(CoordType.COMMON);
		// sourceLatLng待转换坐标
		LatLng desLatLng = converter.convert();
		l[0] = desLatLng.latitude;
		l[1] = desLatLng.longitude;
		return l;
	}

	public static double convertedDistance(double latitude1, double longitude1,
			int srcType1, double latitude2, double longitude2, int srcType2) {
		DistanceUtil distanceUtil = new DistanceUtil();
		double[] convertedCoordinate = convertCoordinate(latitude1, longitude1,
				srcType1);
		LatLng latitude_longitude1 = new LatLng(convertedCoordinate[0],
				convertedCoordinate[1]);
		convertedCoordinate = convertCoordinate(latitude2, longitude2,
				srcType2);
		LatLng latitude_longitude2 = new LatLng(convertedCoordinate[0],
				convertedCoordinate[1]);
		return distanceUtil.getDistance(latitude_longitude1,
				latitude_longitude2);
	}
	
	/**
	 * x1 and x2 are used as latitudes and y1 and y2 as longitudes when the points are built.
	 */
	public static double distance(double x1, double y1, double x2, double y2)
    {
        LatLng p1 = new LatLng(x1,y1);
        LatLng p2 = new LatLng(x2,y2);
        return DistanceUtil.getDistance(p1,p2);
    }
}
