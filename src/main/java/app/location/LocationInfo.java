/*
 * Holds one location fix: coordinates, an accuracy radius and address parts. The LocationManager
 * listeners fill it, and LocationResult reads it. An unfilled instance keeps latitude and
 * longitude at 0, accuracy at -1 and every address field null.
 */
package app.location;

public class LocationInfo {

    private double latitude = 0;

    private double longitude = 0;

    /**
     * -1 means no valid fix, and LocationResult checks for exactly this value to skip an entry.
     */
    private float accuracy = -1;

    private String country;

    private String province;

    private String city;

    private String district;

    private String street;

    private String address;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Any value other than -1, including 0, counts as a valid fix in LocationResult.
     */
    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getProvince() {
        return this.province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    public String getStreet() {
        return this.street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getDistrict() {
        return this.district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
