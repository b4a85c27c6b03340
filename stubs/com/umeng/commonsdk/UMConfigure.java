package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the Umeng common SDK configuration (UMConfigure). The served AAR cannot load on
 * this JVM (its classes fail bytecode verification: "Expecting a stackmap frame"). Analytics is a
 * service that is not rebuilt: this keeps the app key, channel and the user's consent, and counts
 * the SDK as initialised only after init with consent given, as the SDK's compliance rules ask.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled = false;
    private static boolean initialized = false;
    private static boolean policyGranted = false;
    private static String appKey;
    private static String channel;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    /**
     * deviceType and pushSecret are ignored here and nothing is started, whereas the SDK's init
     * uses them to start its services.
     */
    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        preInit(context, key, channelName);
        initialized = policyGranted;
    }
}
