package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics event API (MobclickAgent); see UMConfigure's stand-in for why
 * the AAR is not used. Events are not sent anywhere, only written to the log.
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        Log.d("MobclickAgent", "event " + eventId);
    }
}
