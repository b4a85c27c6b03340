/*
 * Application base that keeps a static reference to itself for global context access and sets up
 * the Baidu map SDK at startup.
 */
package com.wellavan.dhcloud.app;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.baidu.mapapi.SDKInitializer;

public class BaseApplication extends MultiDexApplication {
    private static BaseApplication instance ;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext(){
        return instance ;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this ;
        // Consent is set before initialize is called.
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        SDKInitializer.initialize(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
