/*
 * Gate that every bridge handler calls first. It allows the call when checking is disabled or when
 * authList contains the API name in quotes. Otherwise it answers "<api>:fail,not auth" and returns
 * false.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import android.text.TextUtils;

import com.wellavan.dhcloud.jsbridge.CallbackFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class JsAuth {
    public static boolean enabled = true;
    public static String authList; // 已授权的接口名列表

    public static boolean checkAuth(String apiId, CallbackFunction jsonCallback){
        if(!enabled){
            return true;
        }
        // The quotes are part of the match, so a list holding "uploadImageX" does not authorize
        // uploadImage. An empty or null authList denies every call.
        if(!TextUtils.isEmpty(authList) && (authList.contains(String.format("\"%s\"",apiId)) ||
                authList.contains(String.format("'%s'",apiId)))){
            return true;
        }
        if (jsonCallback != null) {
            JSONObject result = new JSONObject();
            try {
                String msgFormat = "%s:%s";
                result.put("errMsg", String.format(msgFormat, apiId,"fail,not auth"));
            } catch (JSONException e1) {
            }
            jsonCallback.onResult(result.toString());
        }
        return false;
    }
}
