/*
 * Initialises local storage, crash reporting, the live-streaming licence and analytics at startup.
 * It also counts started activities to detect when the app returns to the foreground. On each such
 * return after the first launch, it checks the stored token. An expired token logs the user out,
 * and a token with less than half its valid time left triggers a refresh request. The public
 * static fields serve as state shared across the process.
 */
package com.wellavan.dhcloud.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.net.task.RequestExecutor;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;

import com.tencent.bugly.Bugly;
import com.tencent.rtmp.TXLiveBase;
import com.umeng.commonsdk.UMConfigure;
import com.wellavan.dhcloud.common.print.BluetoothPrinter;
import com.wellavan.dhcloud.module.login.request.RefreshTokenRequest;
import com.wellavan.dhcloudksffbm.R;

import io.realm.Realm;

public class DHApplication extends BaseApplication {

    /**
     * Counts activities that have started and not yet stopped, so it is 0 only while none of them
     * is visible.
     */
    public static int activityCount ;
    public static long lastUnauthorizedTime;
    public static boolean firstLaunch = true;
    public static boolean multiSupplierLogin = false;

    public static String tokenCache = "";

    public static String userCache = "";

    public static boolean showSupplierGuide = false ;
    public static boolean forceUpgrade = false ;
    public static boolean h5Debug = false ;
    public static boolean pushTokenReported = false ;

    /**
     * 打印机
     */
    public static BluetoothPrinter printer ;

    /**
     * for handle msg
     */
    public static Handler handler ;

    /**
     * Registered in onCreate. Only onActivityStarted and onActivityStopped have bodies.
     */
    Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // A count of 0 before the increment means this start brings the app to the foreground,
            // or is the very first start.
            if (activityCount == 0) {
                if (firstLaunch) {
                    firstLaunch = false;
                } else {
                    // app returns to foreground: check the token and refresh it once half its lifetime is left
                    long validTime = CommonUtil.getTokenValidTime();
                    long expireTime = CommonUtil.getTokenExpireTime();
                    long now = System.currentTimeMillis();
                    FileLogger.logToken("token lifecycle" + " now|expire|valid "
                            + String.format("%s|%s|%s", now, expireTime, validTime));
                    // Example: with validTime 1000 and expireTime - now at 400, 400 < 500, so a
                    // refresh is sent. At 600, nothing happens. An expireTime before now logs out
                    // instead, and an empty token skips both checks.
                    if (!TextUtils.isEmpty(CommonUtil.getToken())) {
                        if (expireTime < now) {
                            FileLogger.logToken("token lifecycle" + " backlogin");
                            CommonUtil.logout();
                        } else if (validTime > 0 && expireTime > 0 && expireTime - now < validTime * 50 / 100) {
                            FileLogger.logToken("token lifecycle" + " send retoken");
                            final RefreshTokenRequest refreshTokenRequest = new RefreshTokenRequest(null);
                            RequestExecutor.getInstance().execute(refreshTokenRequest);
                        }
                    }
                }
            } else {
                firstLaunch = false;
            }
            activityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Pairs with the increment in onActivityStarted. When one activity hands off to
            // another, Android starts the new one before stopping the old, so the count does not
            // dip to 0 in between.
            activityCount--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(activityCallbacks);

        // Uses the context stored by BaseApplication.onCreate, which super.onCreate() has already
        // run.
        Realm.init(BaseApplication.getContext());

        // Debug builds initialise Bugly with its debug flag set to true.
        if(CommonUtil.isDebug(BaseApplication.getContext())){
            // bugly
            Bugly.init(BaseApplication.getContext(), "YOUR_BUGLY_DEBUG_APP_ID", true);
        }else{
            // bugly
            Bugly.init(BaseApplication.getContext(), "YOUR_BUGLY_APP_ID", false);
        }

        // init tencent
        TXLiveBase.getInstance().setLicence(this, getString(R.string.licence_url), getString(R.string.licence_key));

        // umeng
        UMConfigure.setLogEnabled(CommonUtil.isDebug(getApplicationContext()));
        // preInit registers the key and channel. Logging was enabled just above only for debug
        // builds.
        UMConfigure.preInit(this,getString(R.string.umeng_key),getString(R.string.umeng_channel));
    }
}
