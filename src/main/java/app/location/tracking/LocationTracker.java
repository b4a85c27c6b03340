/*
 * Obtains one location fix per run from the Baidu or Amap SDK. It starts with Baidu by default,
 * may switch once to the other SDK when a fix fails or is too inaccurate, and hands the best fix
 * to the LocationCallback. Callers construct it, call setContext to create clients and reset
 * state, then call startLocating. Both listeners share sampleCount, result and finished. A run
 * ends when a fix has accuracy in (0, 150], when a second sample is counted, on the optional Timer
 * timeout, or on stopLocating.
 */
package app.location.tracking;

import android.content.Context;
import android.telephony.CellLocation;

import app.support.util.AppUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 使用百度和高德两种定位，精度不足或定位失败时互相切换。
 */
public class LocationTracker {
	public static int ACCURACY_THRESHOLD = 150;
	private Context context;
	private BaiduListener baiduListener = null;
	private LocationClient mLocationClient = null;
	private AmapListener locationListener = null;
	/**
	 * These flags choose which clients startLocating, stopLocating and setContext act on.
	 * resetModes selects Baidu only, and a switch sets the other flag, so later runs drive both
	 * clients.
	 */
	public boolean baiduContinuedWork = false;
	public boolean amapContinuedWork = false;
	/**
	 * These flags allow a switch to that SDK. resetModes allows Amap; nothing in this class sets
	 * baiduCanWork true.
	 */
	public boolean amapCanWork = false;
	public boolean baiduCanWork = false;
	/**
	 * True between runs and false while a run awaits its result; each delivery site checks and
	 * sets it, so later fixes in a run deliver nothing more.
	 */
	private boolean finished = true;
	private LocationCallback callback = null;
	/**
	 * Best fix of the current run, kept until a fix with a smaller accuracy value arrives; null
	 * until the first usable fix.
	 */
	private LocationInfo result = null;
	/**
	 * Reaching 2 forces the run to end with whatever result holds.
	 */
	private int sampleCount = 0;
	
	private boolean trackingEvents = false;

	public AMapLocationClient mLocationClientAmap = null;
	public AMapLocationClientOption mLocationOptionAmap = null;

	/**
	 * Creates the Baidu client once and re-applies mOption and the listener on each call. If
	 * construction throws, mLocationClient stays null and startBaidu and stopBaidu do nothing.
	 */
	private void initBaiduClient(Context context) {
		if (mLocationClient == null)
			try {
				LocationClient.setAgreePrivacy(true);
				mLocationClient = new LocationClient(context.getApplicationContext());
			} catch (Exception e1) {
				// 创建失败时不使用百度定位
			}
		if (baiduListener == null)
			baiduListener = new BaiduListener();
		if (mLocationClient != null) {
			mLocationClient.setLocOption(mOption);
			mLocationClient.registerLocationListener(baiduListener);
		}
	}

	/**
	 * Switches the run to Baidu only with fewer than 2 samples and baiduCanWork set. Setting
	 * sampleCount to 1 makes Baidu's first fix reach 2 and end the run, so a run switches at most
	 * once. With fewer than 2 samples and no permission, nothing happens, and the still-running
	 * Amap client's next fix, about 2000 ms later, counts as sample 2.
	 */
	private void tryBaidu() {
		if (sampleCount < 2 && baiduCanWork) {
			baiduContinuedWork = true;
			stopBaidu();
			stopAmap();
			sampleCount = 1;
			initBaiduClient(context);
			startBaidu();
		} else if (sampleCount >= 2) {
			cancelTimeout();
			stopBaidu();
			stopAmap();
			if (finished == false) {
				finished = true;
				callback.onLocationResult(result);
			}
		}
	}

	/**
	 * Mirror of tryBaidu toward Amap. Example: Baidu's first fix has radius 300, so sampleCount is
	 * 1; Amap starts, its first fix makes the count 2, and the run ends with whichever fix had the
	 * smaller accuracy value.
	 */
	private void tryAmap() {
		if (sampleCount < 2 && amapCanWork) {
			amapContinuedWork = true;
			stopAmap();
			stopBaidu();
			sampleCount = 1;
			initAmapClient(context);
			startAmap();
		} else if (sampleCount >= 2) {
			cancelTimeout();
			stopAmap();
			stopBaidu();
			if (finished == false) {
				finished = true;
				callback.onLocationResult(result);
			}
		}

	}

	private void stopBaidu() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	private void stopAmap() {
		if (mLocationClientAmap != null) {
			mLocationClientAmap.stopLocation();
		}
	}

	public void resetModes() {
		baiduContinuedWork = true;
		amapContinuedWork = false;
		amapCanWork = true;
	}

	public void startBaidu() {
		if (mLocationClient != null) {
			mLocationClient.start();
		}
	}

	public void startAmap() {
		if (mLocationClientAmap != null) {
			mLocationClientAmap.startLocation();
		}
	}

	/**
	 * Stops only the flagged clients and marks the run finished, so fixes still arriving deliver
	 * nothing.
	 */
	public void stopLocating() {
		if (baiduContinuedWork) {

			stopBaidu();
		}
		if (amapContinuedWork)
			stopAmap();
		finished = true;
		cancelTimeout();
	}

	/**
	 * Read only by startLocating, so a change applies to the next run; 0 or less schedules no
	 * timeout.
	 */
	public void setTimeout(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	private Timer timeoutTimer;
	private int timeoutMillis = 0;

	/**
	 * The privacy flags are set before the first construction. If any step throws, the remaining
	 * steps are skipped; a null client makes startAmap and stopAmap no-ops.
	 */
	private void initAmapClient(Context context) {
		if (locationListener == null)
			locationListener = new AmapListener();
		try {
			// 初始化定位
			if (mLocationClientAmap == null) {
				AMapLocationClient.updatePrivacyShow(context, true, true);
				AMapLocationClient.updatePrivacyAgree(context, true);
				mLocationClientAmap = new AMapLocationClient(context);
			}
			// 给定位客户端对象设置定位参数
			mLocationClientAmap.setLocationOption(mLocationOptionAmap);

			mLocationClientAmap.setLocationListener(locationListener);
		} catch (Exception e) {
		}
	}

	public LocationClientOption mOption;

	/**
	 * Both SDKs ask for high accuracy, addresses and a fix every 2000 ms. Amap runs continuously
	 * with its cache and mock locations off, and resetModes makes Baidu the starting SDK.
	 */
	public LocationTracker(LocationCallback callback) {
		CellLocation.requestLocationUpdate();
		this.callback = callback;
		sampleCount = 0;

		mLocationOptionAmap = new AMapLocationClientOption();
		mLocationOptionAmap.setLocationMode(AMapLocationMode.Hight_Accuracy);
		mLocationOptionAmap.setNeedAddress(true);
		mLocationOptionAmap.setOnceLocation(false);
		mLocationOptionAmap.setWifiActiveScan(true);
		mLocationOptionAmap.setMockEnable(false);
		mLocationOptionAmap.setInterval(2000);
		mLocationOptionAmap.setLocationCacheEnable(false);

		mOption = new LocationClientOption();
		mOption.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		mOption.setCoorType("gcj02");// 返回的定位结果坐标系为gcj02
		mOption.setScanSpan(2000);// 设置发起定位请求的间隔时间为2000ms
		mOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mOption.setIsNeedLocationPoiList(true);// 返回的定位结果包含周边POI信息
		resetModes();
	}

	/**
	 * Call before startLocating: with the default modes, this is what creates the Baidu client,
	 * and it stores the context that later switches and mock checks use.
	 */
	public void setContext(Context context) {

		if (baiduContinuedWork) {
			initBaiduClient(context);
		}
		if (amapContinuedWork) {
			initAmapClient(context);
		}

		this.context = context;
		sampleCount = 0;
		result = null;
		finished = true;
	}

	/**
	 * Sets finished so that a fix arriving later cannot also deliver a result. The spent timer is
	 * dropped, so the next startLocating schedules its own timeout.
	 */
	protected void handleTimeout() {
		cancelTimeout();
		stopBaidu();
		stopAmap();
		finished = true;
		if (callback != null)
			callback.onTimeOut();
	}

	/**
	 * Runs on the Timer's background thread, so onTimeOut is called there, and it is still called
	 * if handleTimeout throws.
	 */
	private class TimeoutTask extends TimerTask {
		public TimeoutTask() {
		}

		@Override
		public void run() {
			try {
				handleTimeout();
			} catch (Exception e) {
				if (callback != null)
					callback.onTimeOut();
			}
		}
	}

	/**
	 * The timeout is scheduled only when no earlier timer is still pending.
	 */
	public void startLocating() {
		if (baiduContinuedWork) {

			startBaidu();
		}
		if (amapContinuedWork)
			startAmap();
		try {
			CellLocation.requestLocationUpdate();
		} catch (Exception e) {
		}
		if (this.timeoutMillis > 0)
			if (this.timeoutTimer == null) {
				this.timeoutTimer = new Timer();
				this.timeoutTimer.schedule(new TimeoutTask(), this.timeoutMillis);
			}
		// Reset after the clients start. finished false marks the run as waiting for its single
		// result.
		sampleCount = 0;
		result = null;
		finished = false;
	}

	/**
	 * Nulling the timer lets the next startLocating schedule a new one, since a cancelled
	 * java.util.Timer accepts no further tasks.
	 */
	private void cancelTimeout() {
		if (this.timeoutTimer != null) {
			this.timeoutTimer.cancel();
			this.timeoutTimer = null;
		}
	}

	public class BaiduListener extends BDAbstractLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Counted before validation, so a null or rejected fix still uses up a sample.
			sampleCount++;

			if (location != null) {

				double abs = Math.abs(location.getLatitude());

				// 经纬度都接近0时视为无效坐标
				if (Math.abs(location.getLongitude()) < 0.5 && abs < 0.5 ) {

					// A near-zero fix counts twice, so a first fix like this (0 to 1 to 2) ends
					// the run at once with whatever result holds, which may be null.
					sampleCount++;
					if (sampleCount >= 2) {
						cancelTimeout();
						stopAmap();
						stopBaidu();
						if (finished == false) {
							finished = true;
							callback.onLocationResult(result);
						}
					}
					return;
				} 
			}
			// A missing fix or a type other than GPS or network counts as a failure and goes to
			// tryAmap.
			if (location == null
					|| !(location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation)) {
				if (trackingEvents && sampleCount == 1 && amapCanWork) {
					MobclickAgent.onEvent(context, "kaoqin_loc_b2g_fail");
				}

				tryAmap();
				return;
			} else {
				// A smaller radius replaces the result, for example 80 replaces 300. A result at
				// -1 is never replaced, since no radius is below it.
				if (result == null || location.getRadius() < result.getAccuracy()) {
					result = new LocationInfo();
					result.setLatitude(location.getLatitude());
					result.setLongitude(location.getLongitude());
					result.setTime(AppUtils.formatDateTime(location.getTime()));
					result.setAddress(AppUtils.getBaiduAddress(location));
					if (location.hasRadius())
						result.setAccuracy(location.getRadius());
					if (location.getLocType() == BDLocation.TypeGpsLocation) {
						result.type = LocationInfo.TYPE_GPS;
					} else {
						result.type = LocationInfo.TYPE_NETWORK;
					}
					result.source = LocationInfo.SOURCE_BAIDU;

					result.province = location.getProvince() == null ? "" : location.getProvince();
					result.city = location.getCity() == null ? "" : location.getCity();
					result.cityCode = location.getCityCode() == null ? "" : location.getCityCode();
					result.district = location.getDistrict() == null ? "" : location.getDistrict();
					result.street = (location.getStreet() == null ? "" : location.getStreet())
							+ (location.getStreetNumber() == null ? "" : location.getStreetNumber());

					// 检测模拟位置
					result.mockEnabled = MockLocationChecker.isMockLocationEnabled(context);

					// The mock flag, "1" or "0", overwrites the city code assigned above.
					if (result.mockEnabled) {
						result.cityCode = "1";
					} else
						result.cityCode = "0";
				}
				// && binds tighter than ||, so a fix is accepted with accuracy in (0, 150] or at 2
				// samples whatever its accuracy: a first fix of 120 ends the run, while 300 goes
				// to tryAmap.
				if (result.getAccuracy() > 0 && result.getAccuracy() <= ACCURACY_THRESHOLD || sampleCount >= 2) {
					if (trackingEvents && sampleCount == 1 && amapCanWork) {
						MobclickAgent.onEvent(context, "kaoqin_loc_b_suc");
					}
					cancelTimeout();
					stopAmap();
					stopBaidu();
					if (finished == false) {
						finished = true;
						callback.onLocationResult(result);
					}
				} else {
					// 准度不好
					if (trackingEvents && sampleCount == 1 && amapCanWork) {
						MobclickAgent.onEvent(context, "kaoqin_loc_b2g_acculow");
					}
					tryAmap();
				}
			}
		}
	}

	private class AmapListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation location) {
			sampleCount++;
			
			if (location != null) {

				double abs = Math.abs(location.getLatitude());

				// 经纬度都接近0时视为无效坐标
				if (Math.abs(location.getLongitude()) < 0.5 && abs < 0.5 ) {
					sampleCount++;
					if (sampleCount >= 2) {
						cancelTimeout();
						stopAmap();
						stopBaidu();
						if (finished == false) {
							finished = true;
							callback.onLocationResult(result);
						}
					}
					return;
				} 
			}

			if (location != null) {
				Date date = new Date();
				date.setTime(location.getTime());
				date.setTime(System.currentTimeMillis());

			}

			// 要判断时间，太远的时间不返回
			if (location == null
					|| (location != null && location.getErrorCode() != 0)
					|| (location != null && ((System.currentTimeMillis() - location.getTime() > 5 * 60 * 1000)))) {
				if (trackingEvents && sampleCount == 1 && baiduCanWork) {
					if (location != null && ((System.currentTimeMillis() - location.getTime() > 5 * 60 * 1000)))
						MobclickAgent.onEvent(context, "kaoqin_loc_g2b_timefail");
					else
						MobclickAgent.onEvent(context, "kaoqin_loc_g2b_fail");
				}
				// A null fix, a non-zero error code, or a fix time more than 300000 ms (5 minutes)
				// old counts as a failure here.
				tryBaidu();
				return;
			}


			else if (result == null || location.getAccuracy() < result.getAccuracy()) {
				// The same rule as the Baidu listener applies: only a smaller accuracy value
				// replaces the result, which may be an earlier Baidu fix.
				result = new LocationInfo();
				result.setLatitude(location.getLatitude());
				result.setLongitude(location.getLongitude());
				// 使用北京时间
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				result.setTime(dateFormat.format(location.getTime()));
				result.setAddress(AppUtils.getAmapAddress(location));
				if (location.hasAccuracy())
					result.setAccuracy(location.getAccuracy());
				// Any provider other than "gps", compared ignoring case, is recorded as network.
				if (location.getProvider().equalsIgnoreCase("gps")) {
					result.type = LocationInfo.TYPE_GPS;
				} else {
					result.type = LocationInfo.TYPE_NETWORK;
				}

				result.province = location.getProvince() == null ? "" : location.getProvince();
				result.city = location.getCity() == null ? "" : location.getCity();
				result.cityCode = location.getCityCode() == null ? "" : location.getCityCode();
				result.district = location.getDistrict() == null ? "" : location.getDistrict();
				result.street = location.getStreet() == null ? "" : location.getStreet();

				// 检测模拟位置
				result.mockEnabled = MockLocationChecker.isMockLocationEnabled(context);
				if (result.mockEnabled) {
					result.cityCode = "1";
				} else
					result.cityCode = "0";

				result.source = LocationInfo.SOURCE_AMAP;
			}

			if (result.getAccuracy() > 0 && result.getAccuracy() <= ACCURACY_THRESHOLD || sampleCount >= 2) {
				if (trackingEvents && sampleCount == 1 && baiduCanWork) {
					MobclickAgent.onEvent(context, "kaoqin_loc_g_suc");
				}
				cancelTimeout();
				stopBaidu();
				stopAmap();
				if (finished == false) {
					finished = true;
					callback.onLocationResult(result);
				}
			} else {
				if (trackingEvents && sampleCount == 1 && baiduCanWork) {
					MobclickAgent.onEvent(context, "kaoqin_loc_g2b_acculow");
				}
				tryBaidu();
				return;
			}
		}
	}

	/**
	 * Calls onDestroy on the Amap client but only clears the Baidu reference, so a later
	 * setContext with Baidu flagged builds a new Baidu client.
	 */
	public void destroy() {
		if (mLocationClientAmap != null)
			mLocationClientAmap.onDestroy();
		if (mLocationClient != null) {
			mLocationClient = null;
		}
	}
}
