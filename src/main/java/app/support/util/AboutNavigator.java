/*
 * Opens in-app web pages: each method puts a "url" extra on an Intent for H5ContentActivity,
 * starts it from the given activity and then applies a slide transition. Three methods choose a
 * page address by comparing CommonUtil.getPackageName() with fixed package ids and fall back to a
 * default, while the ticket page builds on CommonUtil.getServerUrl(). Every address ends with the
 * current time in milliseconds as the "t" value, so each call yields a distinct URL.
 */
package app.support.util;

import android.app.Activity;
import android.content.Intent;

import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloudksffbm.R;

import java.util.Date;

public class AboutNavigator {

    public static void openUserAgreement(Activity activity) {
        Intent intent = new Intent(activity, H5ContentActivity.class);
        // Default page, kept when the package id matches none of the checks below.
        String url = "http://www.vendor-site.example/p-about-1423.html?t=" + (new Date().getTime());
        // When CommonUtil.getPackageName() equals this id, a different page on the https address
        // replaces the default.
        if("com.wellavan.dhcloud".equals(CommonUtil.getPackageName())){
            url = "https://mobile.vendor-portal.example" + "/p-about-1439.html?t=" + (new Date().getTime());
        }
        intent.putExtra("url", url);
        activity.startActivity(intent);
        // Called after startActivity so the slide animation applies to the transition just
        // started.
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public static void openAboutUs(Activity activity) {
        Intent intent = new Intent(activity, H5ContentActivity.class);
        String url = "http://www.vendor-site.example/p-about-1422.html?t=" + (new Date().getTime());
        if("com.wellavan.dhcloud".equals(CommonUtil.getPackageName())){
            url = "https://mobile.vendor-portal.example" + "/p-about-1438.html?t=" + (new Date().getTime());
        } else if("com.wellavan.dhcloudksffbm".equals(CommonUtil.getPackageName())){
            url = "https://mobile.vendor-portal.example" + "/p-about-1440.html?t=" + (new Date().getTime());
        }
        intent.putExtra("url", url);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public static void openPrivacyPolicy(Activity activity) {
        Intent intent = new Intent(activity, H5ContentActivity.class);
        String url = "http://www.vendor-site.example/p-about-1421.html?t=" + (new Date().getTime());
        if("com.wellavan.dhcloud".equals(CommonUtil.getPackageName())){
            url = "https://mobile.vendor-portal.example" + "/p-about-1437.html?t=" + (new Date().getTime());
        }
        intent.putExtra("url", url);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public static void openTicketPage(Activity activity) {
        Intent intent = new Intent(activity, H5ContentActivity.class);
        String url = CommonUtil.getServerUrl() + "/h5fw/#/_react_/ticketsGet?isFromApp=1&t=" + (new Date().getTime());
        intent.putExtra("url", url);
        // Request code 21 comes back to the calling activity's onActivityResult so it can tell
        // this result apart.
        activity.startActivityForResult(intent, 21);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
