/*
 * Through LeasedHome each test gets a new HomeTestSupport with the lease granted and the popup day
 * keys empty, so the first start shows both popups and the unread dot. The test taps each popup,
 * checks the page that is started and the server calls that follow using home.count and lastCall,
 * then starts MainActivity a second time. On that start the day keys written by the first start
 * keep both popups hidden, while the in-page coupon bar is still shown.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.main.HomeTestSupport.nextStarted;
import static com.wellavan.dhcloud.module.main.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.wellavan.dhcloudksffbm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Once a day the coupon popup (vouchers to receive) and the pop-up advert (its tap logged); the
 * unread-message dot on every start.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyPopupTest extends HomeTestSupport.LeasedHome {

    /**
     * Counted before and after a step, so a new voucher-count call can be told apart from earlier
     * ones.
     */
    private static final String VOUCHERS = "/biz/std_mendian/mine/client/v1/getOwnerCanReceiveVoucherCount.action";
    private static final String ADVERT_LOG = "/biz/std_mendian/notice/client/v1/updateAdvertClickNum.action";

    @Test
    public void couponAndAdvertShowOnceADay() {
        MainActivity main = home.startMain().get();
        View coupon = main.findViewById(R.id.couponRlay);
        View advert = main.findViewById(R.id.popAdvertRlay);
        // All three appear only after replies from the server, so the test waits instead of
        // asserting right after the start.
        waitFor(() -> coupon.getVisibility() == View.VISIBLE && advert.getVisibility() == View.VISIBLE
                && main.findViewById(R.id.fragment_main_img_unread).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.couponlay).getVisibility());

        // the coupon: to the voucher page, and back from it the count is asked again
        int voucherCalls = home.count(VOUCHERS);
        main.findViewById(R.id.couponIv).performClick();
        assertEquals(View.GONE, coupon.getVisibility());
        ShadowActivity.IntentForResult tickets = shadowOf(main).getNextStartedActivityForResult();
        // The result is delivered below with the same request code, which is what makes the
        // activity ask for the count again.
        assertEquals(21, tickets.requestCode);
        assertTrue(tickets.intent.getStringExtra("url").startsWith(home.server.url() + "/h5fw/#/_react_/ticketsGet?"));
        // Consumes the voucher page's start from the plain queue, so the next nextStarted returns
        // the advert page.
        nextStarted();
        shadowOf(main).receiveResult(tickets.intent, Activity.RESULT_OK, null);
        waitFor(() -> home.count(VOUCHERS) > voucherCalls);

        // the advert: its page opens and the tap is logged
        main.findViewById(R.id.popAdvertIv).performClick();
        assertEquals(View.GONE, advert.getVisibility());
        assertEquals(home.server.url() + "/h5fw/#/_react_/activity/memberDay?isFromApp=1",
                nextStarted().getStringExtra("url"));
        // The click log is sent in the background, so the test waits until its body carries the
        // advert's id from the data.
        waitFor(() -> home.server.lastCall(ADVERT_LOG) != null
                && new String(home.server.lastCall(ADVERT_LOG).body).contains("9101"));

        // the same day again: neither popup, the in-page coupon bar still
        int bannerCalls = home.count("/biz/std_mendian/notice/client/v1/queryNotices.action");
        int voucherCalls2 = home.count(VOUCHERS);
        MainActivity again = home.startMain().get();
        ViewGroup banner = again.findViewById(R.id.fragment_main_banner);
        // Waiting for the second start's banner with three pages and its voucher reply means the
        // popups are checked after the replies that could show them, not before.
        waitFor(() -> home.count("/biz/std_mendian/notice/client/v1/queryNotices.action") > bannerCalls
                && home.count(VOUCHERS) > voucherCalls2
                && again.findViewById(R.id.couponlay).getVisibility() == View.VISIBLE
                && ((androidx.viewpager.widget.ViewPager) banner.getChildAt(0)).getAdapter().getCount() == 3);
        assertEquals(View.GONE, again.findViewById(R.id.couponRlay).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.popAdvertRlay).getVisibility());
    }
}
