/*
 * Holds one location fix: coordinates, accuracy, time, fix type, source SDK and address parts.
 * LocationTracker fills these public fields directly. The class implements Serializable, and the
 * copy constructor copies every field one by one.
 */
package app.location.tracking;

import app.support.util.AppUtils;

import java.io.Serializable;

public class LocationInfo implements Serializable {

	public static int TYPE_GPS = 1;
	
	public static int TYPE_NETWORK = 2;
	
	public static int SOURCE_BAIDU = 2;
	public static int SOURCE_AMAP = 3;

	public double latitude = 0.0d;

	public double longitude = 0.0d;

	public String address = "";
	
	public double accuracy = 0.0;
	
	public String time = "";
	
	public String description = null;
	
	public boolean checked = false;
	
	/**
	 * 1:gps定位方式，2: 网络定位方式
	 */
	public int type = 0;
	
	public int source = 0;
	
	public String province = "";
	
	public String city = "";
	
	/**
	 * The tracker overwrites the SDK's city code here with "1" when mock locations are enabled and
	 * "0" otherwise.
	 */
	public String cityCode = "";
	
	public String district = "";
	
	public String street = "";
	
	public boolean mockEnabled = false;
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLatitude() {
		return latitude;
	}
	
	public String getTime() {
		return time;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLongitude() {
		return longitude;
	}
	
	public double getAccuracy() {
		return accuracy;
	}
	
	@Override
	public String toString() {
		// Values are joined with "|", ending with whatever AppUtils.getNetworkStatus() returns at
		// the moment of the call.
		return String.valueOf(latitude) + "|" + String.valueOf(longitude)
				+ "|" + accuracy + "|" + time + "|" + type + "|" + AppUtils.getNetworkStatus();
	}

	public String getAddress() {
		return address;
	}
	
	public void setAccuracy(double accuracy)
	{
		this.accuracy = accuracy;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public LocationInfo() {
		this.latitude = 0.0d;
		this.longitude = 0.0d;
		this.address = "";
		// -1 marks unknown accuracy and stays when a fix has no radius; the tracker accepts only
		// accuracy above 0, so such a fix never meets the threshold.
		this.accuracy = -1.0;
		this.time = "";
		this.description = null;
		this.checked = false;
	}

	public LocationInfo(LocationInfo l) {
		// With a null argument each field keeps its initializer value, so accuracy is 0.0 here,
		// not the -1 set by the no-argument constructor.
		if (l != null) {
			this.latitude = l.latitude;
			this.longitude = l.longitude;
			this.address = l.address;
			this.accuracy = l.accuracy;
			this.time = l.time;
			this.description = l.description;
			this.source = l.source;
			this.type = l.type;
			this.checked = l.checked;
			
			this.province = l.province;
			this.city = l.city;
			this.cityCode = l.cityCode;
			this.district = l.district;
			this.street = l.street;			
			this.mockEnabled = l.mockEnabled;
		}
	}
}
