/*
 * Two static checks that each fetch a system service from the given Context and return false when
 * that service is missing, so callers can test connectivity and location state before locating
 * without handling nulls themselves.
 */
package app.support.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network and location-service state checks used before locating.
 */
public class LocationUtil {

    /**
     * Whether a network connection is up.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo gives null when no network is active, and that case returns false
        // here.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the device's location service has a provider switched on (GPS or network).
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // Either provider is enough, so a device with GPS off but network location on still
        // returns true.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
