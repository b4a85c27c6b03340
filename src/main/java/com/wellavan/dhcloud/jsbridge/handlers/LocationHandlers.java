/*
 * Registers the getLocation bridge call on a web view. After the auth check, it asks for fine
 * location if that permission is not held. It then stores the JS callback on the activity and
 * starts a new LocationManager there, so the answer to JS comes later through locationCallback
 * rather than from this handler.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallbackFunction;
import com.wellavan.dhcloud.jsbridge.MessageHandler;
import app.location.LocationManager;

/**
 * Location 定位JS接口
 */
public class LocationHandlers {

    public static void registerLocation(final BaseActivity activity, final BridgeWebView webView) {

        //获取定位
        webView.registerHandler("getLocation", new MessageHandler() {
            @Override
            public void handle(String data, CallbackFunction function) {
                if (!JsAuth.checkAuth("getLocation", function)) return;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
                }

                // requestPermissions returns at once, so the callback is stored and a fresh
                // locator is started in the same call whether or not permission is granted yet.
                // Each call replaces both activity fields.
                activity.locationCallback = function;
                // 开启定位
                activity.locationManager = new LocationManager(BaseApplication.getContext());
                activity.locationManager.start();
            }
        });
    }
}
