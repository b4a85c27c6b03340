/*
 * Opens the dialer with the number filled in, using ACTION_DIAL, so the user still has to confirm
 * before any call is placed.
 */
package app.support.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨打电话：打开拨号界面并填入号码
 */
public class PhoneUtil {

    public static void callPhone(Activity activity, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        activity.startActivity(intent);
    }
}
