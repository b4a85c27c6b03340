package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.CoordMath;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK client (the SDK is not served). It reads fixes from
 * android.location.LocationManager (under Robolectric a run sets them with
 * ShadowLocationManager.simulateLocation), shifts them from WGS84 into the requested coordinate
 * type, adds the system geocoder's address when asked, and hands each one to the registered
 * listeners on the main looper. A single-fix request that finds no fix within NO_FIX_WAIT_MS is
 * answered, as the SDK answers it, with a failure location type. Like the SDK, it cannot be made
 * before privacy consent.
 */
public class LocationClient {

    private static final long NO_FIX_WAIT_MS = 10000;

    private static boolean agreePrivacy = false;

    private final Context context;
    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            // A scan span under one second asks for a single fix.
            if (option.scanSpan < 1000) {
                locationManager.removeUpdates(this);
                mainHandler.removeCallbacks(noFix);
            }
            deliver(toBDLocation(fix));
        }
    };

    private final Runnable noFix = new Runnable() {
        @Override
        public void run() {
            locationManager.removeUpdates(systemListener);
            deliver(failure());
        }
    };

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) {
            throw new Exception("Baidu location SDK: privacy consent not given");
        }
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        List<String> providers = new ArrayList<>();
        if (option.locationMode != LocationClientOption.LocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        providers.retainAll(locationManager.getAllProviders());
        try {
            // Android refuses location updates without a location permission (the check is made
            // here too, as Robolectric's LocationManager does not make it).
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("no location permission");
            }
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, option.scanSpan, 0,
                        systemListener, Looper.getMainLooper());
            }
            if (option.scanSpan < 1000) {
                mainHandler.postDelayed(noFix, NO_FIX_WAIT_MS);
            }
        } catch (SecurityException e) {
            // Without location permission the SDK answers with a criteria failure.
            deliver(failure());
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(systemListener);
        mainHandler.removeCallbacks(noFix);
    }

    private static BDLocation failure() {
        BDLocation failure = new BDLocation();
        failure.locType = BDLocation.TypeCriteriaException;
        return failure;
    }

    private void deliver(BDLocation location) {
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation toBDLocation(Location fix) {
        BDLocation bd = new BDLocation();
        // Only 61 or 161 come out here; the SDK can also report offline fixes (66) from its cache,
        // which this stub never produces.
        bd.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        double[] p = {fix.getLatitude(), fix.getLongitude()};
        if (!"wgs84".equalsIgnoreCase(option.coorType)) {
            p = CoordMath.wgs84ToGcj02(p[0], p[1]);
        }
        if ("bd09ll".equalsIgnoreCase(option.coorType)) {
            p = CoordMath.gcj02ToBd09(p[0], p[1]);
        }
        bd.latitude = p[0];
        bd.longitude = p[1];
        bd.radius = fix.getAccuracy();
        bd.hasRadius = fix.hasAccuracy();
        bd.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<android.location.Address> found = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    android.location.Address a = found.get(0);
                    bd.country = a.getCountryName();
                    bd.province = a.getAdminArea();
                    bd.city = a.getLocality();
                    bd.district = a.getSubLocality();
                    bd.street = a.getThoroughfare();
                    bd.streetNumber = a.getSubThoroughfare();
                    StringBuilder addr = new StringBuilder();
                    for (String part : new String[]{bd.country, bd.province, bd.city, bd.district,
                            bd.street, bd.streetNumber}) {
                        if (part != null) {
                            addr.append(part);
                        }
                    }
                    bd.addrStr = addr.toString();
                    // The list has one entry, made from the system geocoder's feature name, while
                    // the SDK fills it with nearby POIs from its own service.
                    if (option.isNeedLocationPoiList && a.getFeatureName() != null) {
                        bd.poiList = new ArrayList<>();
                        bd.poiList.add(new Poi(a.getFeatureName()));
                    }
                }
            } catch (IOException e) {
                // no address service: the fix is delivered without an address
            }
        }
        return bd;
    }
}
