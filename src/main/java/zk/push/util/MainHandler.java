package zk.push.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Lazily creates one Handler bound to the main Looper, so work posted to it runs on the UI thread.
 */
public class MainHandler {

    private static Handler mainHandler;

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (MainHandler.class) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        return mainHandler;
    }
}
