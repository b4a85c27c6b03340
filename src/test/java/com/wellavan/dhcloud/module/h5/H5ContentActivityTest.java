/*
 * Tests H5ContentActivity as the host of a BridgeWebView. One long test follows the screen from
 * launch to finish: cookies from the stored token and session, the progress bar, JS alert and
 * confirm dialogs, and the file chooser round trip. It continues through the error view and
 * reload, the cookie refresh on a token broadcast, localresource and static-file interception, and
 * the order in which back is handled. A second test loads a pay-check URL with a Referer header
 * taken from the intent. No backend is started; PageSide.open is given absolute URLs.
 */
package com.wellavan.dhcloud.module.h5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.PageSide;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.store.upload.UploadItem;
import app.store.upload.UploadStore;
import app.support.util.CommonUtil;

/** The H5 screen: page load with cookies, title and progress, dialogs, file chooser, errors, back. */
@RunWith(RobolectricTestRunner.class)
public class H5ContentActivityTest {

    @Test
    public void screenHostsThePage() throws Exception {
        String url = "https://dh.example/h5fw/#/_react_/order?isFromApp=1";
        CommonUtil.setToken("tok-1");
        CommonUtil.setCookie("JSESSIONID=a1b2");
        H5ContentActivity activity = PageSide.open(url, "我的订单");
        BridgeWebView webView = activity.findViewById(R.id.h5_webView);
        PageSide page = PageSide.of(activity);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("token=tok-1"));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=a1b2"));
        // The last message sent to the page after load is setOnlineByApp.
        assertEquals("setOnlineByApp", page.lastSent().getString("handlerName"));
        assertEquals("我的订单", ((TextView) activity.findViewById(R.id.h5_tv_title)).getText().toString());

        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onProgressChanged(webView, 40);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.h5_progressBar)).getProgress());
        // The web view stays hidden while progress is below 100 and is shown at 100.
        assertEquals(View.GONE, webView.getVisibility());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.VISIBLE, webView.getVisibility());

        boolean[] confirmed = new boolean[1];
        chrome.onJsAlert(webView, url, "库存不足", new JsResult(r -> confirmed[0] = r.getResult()));
        // On the alert dialog, button3 confirms and the JsResult reports true. On the confirm
        // dialog below, button2 cancels it.
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        assertTrue(confirmed[0]);
        JsResult confirm = new JsResult(r -> { });
        chrome.onJsConfirm(webView, url, "确定删除该商品？", confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertTrue(shadowOf(confirm).wasCancelled());

        Uri[][] chosen = new Uri[1][];
        chrome.onShowFileChooser(webView, uris -> chosen[0] = uris, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A host-lookup error shows the no-network view. Its reload button shows the web view
        // again and reloads exactly once.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        View noNet = activity.findViewById(R.id.h5_nnv);
        assertEquals(View.VISIBLE, noNet.getVisibility());
        noNet.findViewById(R.id.nnv_text_reload).performClick();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        CommonUtil.setToken("tok-2");
        activity.sendBroadcast(new Intent("dhcloud_token_modify"));
        // Idling lets the registered receiver handle the broadcast, which rewrites the token
        // cookie with tok-2.
        PageSide.idle();
        assertTrue(CookieManager.getInstance().getCookie(url).contains("token=tok-2"));

        File photo = new File(AppDirs.imageDir + "20240612101010123_CAMERA_2.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        UploadItem item = new UploadItem();
        item.updatePhotoId("20240612101010123_CAMERA_2");
        item.updateUploadUrl(photo.getPath());
        UploadStore.saveItem(item);
        WebResourceResponse image = client.shouldInterceptRequest(webView, "localresource://imageid20240612101010123_CAMERA_2.jpg");
        assertEquals("image/jpeg", image.getMimeType());
        assertEquals(4, image.getData().available());
        WebResourceResponse css = client.shouldInterceptRequest(webView, "https://cdn.dh.example/static/h5fw-base.css");
        assertEquals("text/css", css.getMimeType());

        // Back is handled in order of priority. When the page enabled back, the press is forwarded
        // as onBackPress. Otherwise the web history goes back if it can, and only then does the
        // activity finish.
        page.call("setBackEnable", "true");
        activity.onBackPressed();
        assertEquals("onBackPress", page.lastSent().getString("handlerName"));
        page.call("setBackEnable", "false");
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payCheckPageLoadsWithItsReferer() {
        String url = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx2016&package=2756";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5ContentActivity.class)
                .putExtra("url", url).putExtra("referrer", "https://pay.dh.example");
        // The activity is built straight from an intent carrying a "referrer" extra instead of
        // going through PageSide.
        H5ContentActivity activity = Robolectric.buildActivity(H5ContentActivity.class, intent).setup().get();
        BridgeWebView webView = activity.findViewById(R.id.h5_webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The referrer extra is sent as the Referer header of the first load, and the screen stays
        // open.
        assertEquals("https://pay.dh.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        assertFalse(activity.isFinishing());
    }
}
