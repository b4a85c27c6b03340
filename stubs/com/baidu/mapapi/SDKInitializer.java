package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu Map SDK initializer (the SDK is not served). It keeps the privacy consent
 * and, like the SDK, refuses to initialize before consent is given.
 */
public class SDKInitializer {

    private static boolean agreePrivacy = false;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public static void initialize(Context context) {
        if (!agreePrivacy) {
            throw new IllegalStateException("Baidu map SDK: privacy consent not given");
        }
    }
}
