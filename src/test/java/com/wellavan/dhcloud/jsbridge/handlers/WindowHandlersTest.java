/*
 * Exercises the window-related bridge handlers end to end against a local backend. A page open in
 * H5ContentActivity asks the bridge to open another window, retitle the screen, open the system
 * browser, take over one back press, and close. Each step is checked through Robolectric shadows,
 * by the intent the activity started or by the view state it changed. setUp and tearDown give
 * every test a fresh server, whose URL the app uses as its base.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.wellavan.dhcloud.jsbridge.PageSide;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.support.util.CommonUtil;
import backend.BackendServer;

/** A page's window calls: open, title, browser, history back, close. */
@RunWith(RobolectricTestRunner.class)
public class WindowHandlersTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        CommonUtil.setServerUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageOpensTitlesGoesBackAndCloses() throws Exception {
        H5ContentActivity activity = PageSide.open(server.url() + "/h5fw/#/_react_/order", "订单");
        PageSide page = PageSide.of(activity);
        // config with auth "false" goes first so the handler calls after it are not held back by
        // the JS-API check, which MediaPage.close switches back on.
        page.ask("config", new JSONObject().put("auth", "false"));

        page.call("openWindow", new JSONObject().put("url", "/h5fw/#/_react_/address?isFromApp=1").put("title", "收货地址"));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5ContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(server.url() + "/h5fw/#/_react_/address?isFromApp=1", open.getStringExtra("url"));
        assertEquals("收货地址", open.getStringExtra("title"));

        JSONObject title = new JSONObject().put("title", "订单详情").put("left", new JSONObject().put("show", "false"));
        assertEquals("setTitle:ok", page.askJson("setTitle", title).getString("errMsg"));
        assertEquals("订单详情", activity.titleView.getText().toString());
        assertEquals(View.GONE, activity.backImage.getVisibility());

        JSONObject browse = new JSONObject().put("url", "https://www.example.com/help");
        assertEquals("openDefaultBrowser:ok", page.askJson("openDefaultBrowser", browse).getString("errMsg"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/help", view.getDataString());

        // Registering onHistoryBack returns its callback id at once. The reply only comes when the
        // back key is pressed, and it must carry this id as responseId. That press must also leave
        // the activity running.
        String historyBack = page.call("onHistoryBack", null);
        activity.onBackPressed();
        assertEquals(historyBack, page.lastSent().getString("responseId"));
        assertEquals("onHistoryBack:ok", new JSONObject(page.lastSent().getString("responseData")).getString("errMsg"));
        assertFalse(activity.isFinishing());

        // The finish happens before call returns, since isFinishing is checked right after.
        page.call("closeWindow", null);
        assertTrue(activity.isFinishing());
    }
}
