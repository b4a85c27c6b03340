/*
 * Starts MainActivity directly with a supplier and a session token issued by BackendServer, then
 * checks the goods and cart tabs in one loop over four parallel arrays: fragment, web view id,
 * route and fetch handler. For each tab it checks the loaded URL and token cookie, the bridge
 * messages the page receives, a tab switch and the page's goHome call back to home, and the
 * no-network view with its reload. It ends by posting a supplier change on EventBus and checking
 * that both tabs load their root routes again with the current token cookie.
 */
package com.wellavan.dhcloud.module.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.wellavan.dhcloud.app.ActivityStack;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.PageSide;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloudksffbm.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.bridge.result.SupplierResult;
import app.support.util.CommonUtil;
import backend.BackendServer;

/** The goods and cart tabs of the main screen: their pages, tab calls, goHome, errors, supplier change. */
@RunWith(RobolectricTestRunner.class)
public class HomeWebTabsTest {
    /**
     * Started inside the test and stopped in tearDown after it.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Parameter and menu lists are empty, so only id and name differ between suppliers.
     */
    private static SelectedSupplier supplier(String id, String name) {
        SelectedSupplier supplier = new SelectedSupplier();
        supplier.setSupplierId(id);
        supplier.setSupplierName(name);
        supplier.setSysParms(new ArrayList<>());
        supplier.setMenuInfo(new ArrayList<>());
        return supplier;
    }

    @Test
    public void goodsAndCartTabsHostTheirPages() throws Exception {
        server = BackendServer.start();
        CommonUtil.setServerUrl(server.url());
        CommonUtil.setToken(server.issueSession("13800138000").token);
        // Clears activities left by earlier tests before a new main screen is built.
        ActivityStack.getInstance().finishAll();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("supplier_info", supplier("20001", "华东食品供应链"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The fragments are found by tag; index i of tabs, views, routes and fetches all describe
        // the same tab.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("mainPageFragment");
        Fragment[] tabs = {main.getSupportFragmentManager().findFragmentByTag("sortFragment"),
                main.getSupportFragmentManager().findFragmentByTag("shoppingCartFragment")};
        int[] views = {R.id.fragment_sort_webView, R.id.fragment_shoppingCart_webView};
        String[] routes = {"goods", "cart"};
        String[] fetches = {"getGoodsByApp", "getCartGoodsByApp"};
        ViewGroup tabBar = main.findViewById(R.id.main_tab_layout);

        for (int i = 0; i < 2; i++) {
            String url = server.url() + "/h5fw/#/_react_/" + routes[i];
            BridgeWebView webView = tabs[i].getView().findViewById(views[i]);
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());
            assertTrue(CookieManager.getInstance().getCookie(url).contains("token=" + CommonUtil.getToken()));
            // Once the page side reports loaded, the app's last message is setOnlineByApp, and
            // asking isHomePage answers result 1.
            PageSide page = new PageSide(webView).loaded();
            assertEquals("setOnlineByApp", page.lastSent().getString("handlerName"));
            assertEquals("1", page.askJson("isHomePage", null).getString("result"));

            // The bar's child 0 is home, so tab i is child i + 1; showing the tab makes the app
            // send that tab's fetch handler.
            tabBar.getChildAt(i + 1).performClick();
            PageSide.idle();
            assertFalse(tabs[i].isHidden());
            assertEquals(fetches[i], page.lastSent().getString("handlerName"));
            // goHome answers with the route it came from; only after the main looper idles is the
            // tab hidden and home shown again.
            assertEquals(routes[i], page.askJson("goHome", null).getString("from"));
            PageSide.idle();
            assertTrue(tabs[i].isHidden());
            assertFalse(home.isHidden());

            WebViewClient client = shadowOf(webView).getWebViewClient();
            // A host lookup error swaps the web view for the no-network view; its reload text
            // brings the web view back and reloads exactly once.
            client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", url);
            View noNet = tabs[i].getView().findViewById(i == 0 ? R.id.fragment_sort_nnv : R.id.fragment_shoppingCart_nnv);
            assertEquals(View.VISIBLE, noNet.getVisibility());
            assertEquals(View.GONE, webView.getVisibility());
            noNet.findViewById(R.id.nnv_text_reload).performClick();
            assertEquals(View.VISIBLE, webView.getVisibility());
            assertEquals(1, shadowOf(webView).getReloadInvocations());
        }

        // A fresh token is issued first, so the cookie check below shows the cookie was rewritten
        // with the current token.
        CommonUtil.setToken(server.issueSession("13800138000").token);
        // Both tabs are moved to a detail page, so after the supplier change the root routes must
        // be loaded again.
        for (int i = 0; i < 2; i++) {
            ((BridgeWebView) tabs[i].getView().findViewById(views[i])).loadUrl(server.url() + "/h5fw/#/_react_/goodsDetail/1");
        }
        EventBus.getDefault().post(new SupplierResult(supplier("20002", "华南日化")));
        for (int i = 0; i < 2; i++) {
            String url = server.url() + "/h5fw/#/_react_/" + routes[i];
            assertEquals(url, shadowOf((BridgeWebView) tabs[i].getView().findViewById(views[i])).getLastLoadedUrl());
            assertTrue(CookieManager.getInstance().getCookie(url).contains("token=" + CommonUtil.getToken()));
        }
    }
}
