/*
 * Looks up one manifest meta-data entry per call through the package manager and strips everything
 * up to the first '='. A lookup failure is logged and returns null.
 */
package zk.push.dispatch.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import zk.push.util.PushLogger;

/**
 * Reads the push vendors' settings from the application's manifest meta-data.
 */
public class ConfigReader {

    /**
     * The value under key, or null when it is not there. A value written as "name=NNN" gives
     * "NNN": app ids and keys are kept that way (HMS: "appid=NNN") so that the manifest keeps a
     * long number as text.
     */
    public static String read(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the application declares no meta-data at all; that case is
            // handled like a missing key.
            Object value = metaData == null ? null : metaData.get(key);
            if (value == null) {
                return null;
            }
            // String.valueOf also covers numeric meta-data: an Integer value 123 becomes "123".
            String text = String.valueOf(value);
            // Only the first '=' splits the text: "appid=1=2" yields "1=2", and a value without
            // '=' is returned whole.
            int eq = text.indexOf('=');
            if (eq >= 0) {
                text = text.substring(eq + 1);
            }
            return text;
        } catch (PackageManager.NameNotFoundException e) {
            PushLogger.write("read config " + key + " fail:" + e.getMessage());
            return null;
        }
    }
}
