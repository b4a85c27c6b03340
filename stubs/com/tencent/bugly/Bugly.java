package com.tencent.bugly;

import android.content.Context;

/**
 * Stand-in for the Tencent Bugly crash report / upgrade SDK (Bugly.init). Under Robolectric the
 * served AAR does not work: its init reads /proc/0/cmdline and its report thread fails with a
 * NullPointerException; it would also send reports to Tencent's servers. Crash reporting is a
 * service that is not rebuilt: this keeps the app id and debug flag the app registers.
 */
public class Bugly {

    private static String appId;
    private static boolean debug;

    /**
     * Unlike the SDK's init, no crash handler is installed; the two values are only stored.
     */
    public static void init(Context context, String id, boolean isDebug) {
        appId = id;
        debug = isDebug;
    }
}
