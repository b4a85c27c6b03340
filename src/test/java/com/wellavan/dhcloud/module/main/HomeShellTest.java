/*
 * One test walks MainActivity after the LeasedHome setup. It switches tabs through the children of
 * main_tab_layout and uses assertOnlyShown on the four fragment tags to check that exactly one
 * fragment is visible. It presses back twice, then posts EventBus events for a supplier change and
 * a phone change and sends the token broadcast. Robolectric's WebView never finishes a load on its
 * own, so the web tabs are told by hand that their page finished before the tab switches that
 * check evaluated script.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.main.HomeTestSupport.nextStarted;
import static com.wellavan.dhcloud.module.main.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloudksffbm.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.bridge.result.PhoneChangedResult;
import app.bridge.result.SupplierResult;
import app.support.util.CommonUtil;

/**
 * The home shell: four tabs with one fragment shown at a time and each tab's own call, back twice
 * to the launcher, and the token broadcast and the supplier and phone events.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest extends HomeTestSupport.LeasedHome {

    @Test
    public void tabsBackKeyAndEvents() {
        MainActivity main = home.startMain().get();
        // The tags are listed in tab order, so an index serves both for the tab child and for the
        // fragment tag.
        String[] tags = {"mainPageFragment", "sortFragment", "shoppingCartFragment", "mineFragment"};
        assertOnlyShown(main, tags, 0);
        ViewGroup tabs = main.findViewById(R.id.main_tab_layout);
        assertEquals(4, tabs.getChildCount());

        BridgeWebView goods = main.findViewById(R.id.fragment_sort_webView);
        BridgeWebView cart = main.findViewById(R.id.fragment_shoppingCart_webView);
        shadowOf(goods).getWebViewClient().onPageFinished(goods, goods.getUrl());
        shadowOf(cart).getWebViewClient().onPageFinished(cart, cart.getUrl());
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOnlyShown(main, tags, 1);
        assertTrue(shadowOf(goods).getLastEvaluatedJavascript().contains("getGoodsByApp"));
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOnlyShown(main, tags, 2);
        assertTrue(shadowOf(cart).getLastEvaluatedJavascript().contains("getCartGoodsByApp"));
        // Snapshot taken before the mine tab is opened, because opening it makes a server call
        // that the wait below detects.
        int bonusCalls = home.count("/login/getCusBonus.action");
        tabs.getChildAt(3).performClick();
        waitFor(() -> home.count("/login/getCusBonus.action") > bonusCalls);
        assertOnlyShown(main, tags, 3);

        // back once: the hint; back again within 2 s: the launcher
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.to_back), ShadowToast.getTextOfLatestToast());
        // Drains every queued start, so the next nextStarted can only be the launcher intent
        // caused by the second back press.
        while (nextStarted() != null) {
        }
        // No time passes between the two presses, so the second press falls within the two-second
        // window.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent launcher = nextStarted();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));

        // another supplier chosen from the home page: the page reloads for it
        SelectedSupplier other = home.supplier(1);
        // The server session is moved to the same supplier as the event, so the replies for the
        // reloaded page match it.
        home.session.supplierId = other.getSupplierId();
        EventBus.getDefault().post(new SupplierResult(other));
        TextView company = main.findViewById(R.id.fragment_main_text_company);
        // The reload counts as done only when both the company name and the hot-products request
        // show the new supplier.
        waitFor(() -> other.getSupplierName().equals(company.getText().toString())
                && new String(home.server.lastCall("/biz/std_mendian/pd/client/v1/queryHotPds.action").body)
                .contains(other.getSupplierId()));

        // the phone number changed elsewhere: the mine tab shows the new one
        CommonUtil.setMobile("13911112222");
        EventBus.getDefault().post(new PhoneChangedResult());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13911112222",
                ((TextView) main.findViewById(R.id.fragment_mine_text_phonenum)).getText().toString());

        // a refreshed token reaches the web tabs' cookies
        CommonUtil.setToken("refreshed-token");
        // The activity reacts to this action by copying the stored token into the web tabs'
        // cookies.
        main.sendBroadcast(new Intent("dhcloud_token_modify"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CookieManager.getInstance().getCookie(goods.getUrl()).contains("token=refreshed-token"));
        // None of the events above may start another screen.
        assertNull(nextStarted());
    }

    /**
     * Fails with the tag as its message when a fragment's hidden state does not match whether its
     * index is the one shown; a fragment missing from the manager makes it throw.
     */
    private static void assertOnlyShown(MainActivity main, String[] tags, int shown) {
        for (int i = 0; i < tags.length; i++) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertEquals(tags[i], i == shown, !f.isHidden());
        }
    }
}
