/*
 * Checks on single rules that need no login path: version comparison in CommonUtil, choosing a
 * script branch in ScriptBridge, the TjBanner countdown, and the daily coupon key read by
 * MainActivity.showCouponCount. The last test starts its own HomeTestSupport, because this class
 * does not extend LeasedHome, and stops it in finally so the server ends even when an assertion
 * fails.
 */
package com.wellavan.dhcloud.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellavan.dhcloud.common.view.TjBanner;
import com.wellavan.dhcloud.module.main.bean.TjPromotionItem;
import com.wellavan.dhcloud.module.main.util.ScriptBridge;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.store.keyvalue.KeyValueStore;
import app.support.util.CommonUtil;

/** The rules the home screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Test
    public void versionsCompareNumberByNumber() {
        // Parts are compared as numbers: 10 > 9, although "3.10.0" sorts before "3.9.9" as text.
        assertTrue(CommonUtil.compareVersion("3.10.0", "3.9.9") > 0);
        // A missing part counts as zero, so "3.2" equals "3.2.0".
        assertEquals(0, CommonUtil.compareVersion("3.2", "3.2.0"));
        assertTrue(CommonUtil.compareVersion("3.2.0", "3.3.0") < 0);
    }

    @Test
    public void scriptVersionConditionPicksItsBranch() {
        String script = "script:if(Util.getVersion()>='3.1.0'){FunctionUtils.startMiniprogram('gh_1','p')}"
                + "else{alert(\"请升级\")}";
        Application app = RuntimeEnvironment.getApplication();
        // ScriptBridge takes the app version from the package manager, so changing Robolectric's
        // package info changes which branch is picked.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.1.0";
        // With version 3.1.0, the condition >= '3.1.0' holds, so only the if block is returned
        // with its braces; the "script:" prefix and the else block are dropped.
        assertEquals("{FunctionUtils.startMiniprogram('gh_1','p')}", ScriptBridge.preprocessScript(script));
        // spaces around the blocks pick the same branches
        String spaced = "if(Util.getVersion()>='3.1.0') {A()} else {B()}";
        assertEquals("{A()}", ScriptBridge.preprocessScript(spaced));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.0.9";
        // 3.0.9 is below 3.1.0, so the else block is returned.
        assertEquals("{alert(\"请升级\")}", ScriptBridge.preprocessScript(script));
        assertEquals("{B()}", ScriptBridge.preprocessScript(spaced));
    }

    @Test
    public void specialPriceCountsDownAgainstTheServerTime() {
        // The first end time is one day, two hours and thirty minutes after server_time; the
        // second is one minute before it.
        String json = "{\"server_time\":\"2024-05-01 10:00:00\",\"minPrice\":["
                + "{\"name\":\"a\",\"display_countdown\":\"1\",\"end_time\":\"2024-05-02 12:30\",\"products\":[]},"
                + "{\"name\":\"b\",\"display_countdown\":\"1\",\"end_time\":\"2024-05-01 09:59\",\"products\":[]}]}";
        TjPromotionItem item = new Gson().fromJson(json, TjPromotionItem.class);
        TjBanner running = new TjBanner(RuntimeEnvironment.getApplication());
        // Time left is measured from the server time passed in, not from the device clock, which
        // is why the text is fixed.
        running.setPromotion(item.getMinPrice().get(0), item.getServer_time());
        TjBanner ended = new TjBanner(RuntimeEnvironment.getApplication());
        ended.setPromotion(item.getMinPrice().get(1), item.getServer_time());
        // Idling lets the countdown's first posted update set the text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1天 02:30:00",
                ((TextView) running.findViewById(R.id.tjbanner_countdown_time)).getText().toString());
        assertEquals(View.GONE, ended.findViewById(R.id.tjbanner_countdown).getVisibility());
        // Stops the running countdown so that it posts no more work after the test.
        running.cancelCountDown();
    }

    @Test
    public void couponPopupOnceADayByTheDayKey() throws Exception {
        HomeTestSupport home = new HomeTestSupport();
        home.server.grants.put("lease", true);
        try {
            MainActivity main = home.startMain().get();
            // Waiting for the coupon bar means the first start's coupon handling has run and
            // written today's key.
            HomeTestSupport.waitFor(() -> main.findViewById(R.id.couponlay).getVisibility() == View.VISIBLE);
            View coupon = main.findViewById(R.id.couponRlay);
            // Hidden by hand, so the effect of each later call shows in the visibility.
            coupon.setVisibility(View.GONE);
            // shown today already: not again
            main.showCouponCount(2);
            assertEquals(View.GONE, coupon.getVisibility());
            // another day's key: shown and the key becomes today, unless there is nothing to receive
            KeyValueStore.putString("dhcloud_coupon_date", "400");
            // A count of 0 neither shows the popup nor moves the key.
            main.showCouponCount(0);
            assertEquals("400", KeyValueStore.getString("dhcloud_coupon_date", ""));
            main.showCouponCount(2);
            assertEquals(View.VISIBLE, coupon.getVisibility());
            assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)),
                    KeyValueStore.getString("dhcloud_coupon_date", ""));
        } finally {
            home.stop();
        }
    }
}
