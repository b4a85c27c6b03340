/*
 * Logs at info level under tag KSF only while debug is true.
 */
package cn.com.velnotor.bsintegpay.util;

import android.util.Log;

public class LogUtil {
    public static boolean debug = false;
    public static String TAG = "KSF";
    
    protected static String buildMessage(String msg) {
        // Frame 2 skips buildMessage and log, so the text names log's caller.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];

        return caller.getClassName() + "." + caller.getMethodName() + "(): " + msg;
     }

    public static void log(String message) {
        if (debug) {
            Log.i(TAG,buildMessage(message));     
        }
    }
}
