/*
 * Asks two location providers, Baidu and AMap, for one fix each and reports both together. The
 * constructor creates and configures both clients, start launches them, and each provider's
 * listener appends one LocationInfo to a shared list. When the second entry arrives, whichever
 * provider sends it, a LocationResult is posted on the default EventBus and both clients are
 * stopped and discarded. A failed or empty fix still adds an entry with accuracy -1, so every
 * callback counts toward the two.
 */
package app.location;

import android.content.Context;

import app.bridge.result.LocationResult;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class LocationManager {

    private com.baidu.location.LocationClient baiduClient = null;

    private LocationClientOption baiduOption = null;

    private AMapLocationClient aMapClient = null;

    private AMapLocationClientOption aMapOption = null;

    /**
     * Entry order follows arrival order, so index 0 in LocationResult is whichever provider
     * answered first. This same list object is handed to LocationResult.
     */
    private ArrayList<LocationInfo> locations;

    /**
     * Guards creating, starting and stopping the clients; the listeners append to locations
     * without taking it.
     */
    private final Object lock = new Object();

    public LocationManager(Context context) {
        synchronized (lock) {
            // Capacity two because exactly one entry per provider is expected before reporting.
            locations = new ArrayList<>(2);

            if (null == baiduClient) {
                try {
                    // Consent is given before the client is constructed. Any exception leaves
                    // baiduClient null, and start and stopClients then skip Baidu.
                    com.baidu.location.LocationClient.setAgreePrivacy(true);
                    baiduClient = new com.baidu.location.LocationClient(context);
                } catch (Exception e) {
                }

                if (null != baiduClient) {
                    baiduClient.registerLocationListener(baiduListener);
                    LocationClientOption baiduClientOpt = createBaiduOption();
                    baiduClient.setLocOption(baiduClientOpt);
                }
            }

            try {
                if (null == aMapClient) {
                    // Privacy show and agree are set before the AMap client is constructed. An
                    // exception thrown before construction leaves aMapClient null, and it is
                    // swallowed like the Baidu one.
                    AMapLocationClient.updatePrivacyShow(context, true, true);
                    AMapLocationClient.updatePrivacyAgree(context, true);
                    aMapClient = new AMapLocationClient(context);
                    aMapClient.setLocationListener(aMapListener);
                    AMapLocationClientOption aMapOpt = createAmapOption();
                    aMapClient.setLocationOption(aMapOpt);
                }
            } catch (Exception e) {
            }
        }
    }

    public void start() {
        synchronized (lock) {
            // isStarted keeps a running Baidu client from being started twice, while AMap gets
            // startLocation on every call.
            if (null != baiduClient && !baiduClient.isStarted()) {
                baiduClient.start();
            }

            if (null != aMapClient) {
                aMapClient.startLocation();
            }
        }
    }

    /**
     * Clears both client fields and the cached options. Once the first pair of results is in,
     * start does nothing; a new LocationManager is needed to build fresh clients.
     */
    private void stopClients() {
        synchronized (lock) {
            // Baidu is released only if it reports started; a client that was created but never
            // started keeps its field and its listener.
            if (null != baiduClient && baiduClient.isStarted()) {
                baiduClient.unRegisterLocationListener(baiduListener);
                baiduClient.stop();
                baiduClient = null;
                baiduOption = null;
            }

            if (null != aMapClient) {
                aMapClient.unRegisterLocationListener(aMapListener);
                aMapClient.stopLocation();
                aMapClient.onDestroy();
                aMapClient = null;
                aMapOption = null;
            }
        }
    }

    private BDAbstractLocationListener baiduListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            LocationInfo info = new LocationInfo();

            if (null != bdLocation) {
                final int errorCode = bdLocation.getLocType();

                // A server error, and any location type not listed below, leaves the default
                // LocationInfo with accuracy -1.
                if (BDLocation.TypeServerError == errorCode) {
                    // server error: keep the empty location
                } else if (
                        BDLocation.TypeGpsLocation == errorCode
                                || BDLocation.TypeOffLineLocation == errorCode
                                || BDLocation.TypeNetWorkLocation == errorCode
                ) {
                    info.setLatitude(bdLocation.getLatitude());
                    info.setLongitude(bdLocation.getLongitude());
                    // The Baidu radius becomes the accuracy that LocationResult compares, and the
                    // smaller value is preferred.
                    info.setAccuracy(bdLocation.getRadius());
                    info.setCountry(bdLocation.getCountry());
                    info.setProvince(bdLocation.getProvince());
                    info.setCity(bdLocation.getCity());
                    info.setDistrict(bdLocation.getDistrict());
                    info.setStreet(bdLocation.getStreet());
                    // getAddress returns an address object, and its address field holds the full
                    // text address.
                    info.setAddress(bdLocation.getAddress().address);
                }
            }

            // Added even when bdLocation is null, so each callback counts as one entry.
            locations.add(info);
            if (locations.size() == 2) {
                EventBus.getDefault().post(
                        new LocationResult(locations)
                );
                // Called after the post; it unregisters both listeners so the reported list gets
                // no further entries from them.
                stopClients();
            }
        }
    };

    private AMapLocationListener aMapListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            LocationInfo info = new LocationInfo();

            if (null != amapLocation) {
                final int errorCode = amapLocation.getErrorCode();

                // 0 is AMap's success code; any other code leaves the default entry with accuracy
                // -1.
                if (0 == errorCode) {
                    info.setLatitude(amapLocation.getLatitude());
                    info.setLongitude(amapLocation.getLongitude());
                    info.setAccuracy(amapLocation.getAccuracy());
                    info.setCountry(amapLocation.getCountry());
                    info.setProvince(amapLocation.getProvince());
                    info.setCity(amapLocation.getCity());
                    info.setDistrict(amapLocation.getDistrict());
                    info.setStreet(amapLocation.getStreet());
                    info.setAddress(amapLocation.getAddress());
                }
            }

            // Added whatever the error code, matching the Baidu listener, so the two arrivals
            // always reach size two.
            locations.add(info);
            if (locations.size() == 2) {
                EventBus.getDefault().post(
                        new LocationResult(locations)
                );
                stopClients();
            }

        }
    };

    /**
     * Builds the Baidu option once and caches it in baiduOption; only stopClients clears that
     * cache.
     */
    private LocationClientOption createBaiduOption() {
        if (null == baiduOption) {
            baiduOption = new LocationClientOption();
            /*
             * 可选，设置定位模式
             * LocationMode.Hight_Accuracy：高精度
             * LocationMode. Battery_Saving：低功耗
             * LocationMode. Device_Sensors：仅使用设备
             */
            baiduOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

            /*
             * 可选，设置返回经纬度坐标类型
             * gcj02：国测局坐标；
             * bd09ll：百度经纬度坐标；
             * bd09：百度墨卡托坐标；
             */
            baiduOption.setCoorType("gcj02");

            /*
             * 可选，设置发起定位请求的间隔，int类型，单位ms
             * 如果设置为0，则代表单次定位，即仅定位一次
             */
            baiduOption.setScanSpan(0);

            /*
             * 可选，设置是否需要地址信息
             */
            baiduOption.setIsNeedAddress(true);

            /*
             * 可选，设置是否需要地址描述
             */
            baiduOption.setIsNeedLocationDescribe(true);

            /*
             * 可选，设置是否需要设备方向结果
             */
            baiduOption.setNeedDeviceDirect(false);

            /*
             * 可选，设置是否当gps有效时按照1S1次频率输出GPS结果
             */
            baiduOption.setLocationNotify(false);

            /*
             * 可选，定位SDK内部是一个SERVICE，并放到了独立进程，
             * 设置是否在stop的时候杀死这个进程
             */
            baiduOption.setIgnoreKillProcess(true);

            /*
             * 可选，设置是否收集CRASH信息
             */
            baiduOption.SetIgnoreCacheException(false);

            /*
             * 可选，设置是否需要POI列表
             */
            baiduOption.setIsNeedLocationPoiList(true);

            /*
             * 可选，设置定位时是否需要海拔信息
             */
            baiduOption.setIsNeedAltitude(false);
        }

        return baiduOption;
    }

    /**
     * Cached the same way as the Baidu option. setLocationProtocol below is a static call on the
     * class rather than a setting on aMapOption.
     */
    private AMapLocationClientOption createAmapOption() {
        if (null == aMapOption) {
            aMapOption = new AMapLocationClientOption();

            /*
             * 可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。
             * AMapLocationMode.Hight_Accuracy：高精度；
             * AMapLocationMode.Battery_Saving：仅网络（低功耗）；
             * AMapLocationMode.Device_Sensors：仅设备（卫星）；
             */
            aMapOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            /*
             * 可选，设置是否gps优先，只在高精度模式下有效
             */
            aMapOption.setGpsFirst(false);

            /*
             * 可选，设置网络请求超时时间，单位毫秒
             */
            aMapOption.setHttpTimeOut(20000);

            /*
             * 可选，设置定位间隔，单位毫秒
             */
            aMapOption.setInterval(2000);

            /*
             * 可选，设置是否返回逆地理地址信息。
             */
            aMapOption.setNeedAddress(true);

            /*
             * 可选，设置是否单次定位。
             */
            aMapOption.setOnceLocation(true);

            /*
             * 可选，设置是否等待wifi刷新。
             */
            aMapOption.setOnceLocationLatest(false);

            /*
             * 可选，设置定位请求协议，可选是HTTP或者HTTPS。
             * AMapLocationProtocol.HTTP：http协议；
             * AMapLocationProtocol.HTTPS：https协议。
             */
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

            /*
             * 可选，设置是否使用传感器
             */
            aMapOption.setSensorEnable(false);

            /*
             * 可选，设置是否开启wifi扫描
             */
            aMapOption.setWifiScan(true);

            /*
             * 可选，设置是否使用模拟位置
             */
            aMapOption.setMockEnable(false);

            /*
             * 可选，设置是否开启定位缓存机制
             */
            aMapOption.setLocationCacheEnable(false);
        }

        return aMapOption;
    }

}
