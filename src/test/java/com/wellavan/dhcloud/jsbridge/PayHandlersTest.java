/*
 * Checks the alipay and qmfpay bridge handlers against the pay SDK classes as they exist in the
 * test classpath. Every test opens the order-pay page in H5ContentActivity and talks to it through
 * PageSide. Each SDK answers "unpaid" until its markPaid is called for that order data, so the
 * tests mark an order paid between two calls to see both replies. For UnionPay, the client app is
 * registered with the package manager and the pay screen's result is fed back to the activity.
 */
package com.wellavan.dhcloud.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alipay.sdk.app.PayTask;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.unionpay.UPPayAssistEx;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/** A page's payments through the pay SDKs: alipay (PayTask), qmfpay (UnionPay, UnifyPay WeChat / Alipay). */
@RunWith(RobolectricTestRunner.class)
public class PayHandlersTest {
    private H5ContentActivity h5;
    private PageSide page;

    @Before
    public void openPage() {
        // The isFromApp query and the title are passed as the app's callers pass them; the page is
        // loaded before every test.
        h5 = PageSide.open("https://dh.example/h5fw/#/_react_/orderPay?isFromApp=1", "订单支付");
        page = PageSide.of(h5);
    }

    /**
     * Sends payData as a JSON string, not as a nested object, and waits for the parsed reply.
     */
    private JSONObject qmfpay(String channel, String payData) throws Exception {
        return page.askJson("qmfpay", new JSONObject().put("payChannel", channel).put("payData", payData));
    }

    @Test
    public void alipayAnswersWhatPayTaskSays() throws Exception {
        String order = "app_id=2021000100&biz_content={\"out_trade_no\":\"DD202405020001\",\"total_amount\":\"100.00\"}";
        JSONObject unpaid = page.askJson("alipay", new JSONObject().put("orderInfo", order));
        // Without markPaid, PayTask reports failure, and the handler turns that into code -1.
        assertEquals("-1", unpaid.getString("code"));
        assertEquals("支付失败", unpaid.getString("message"));

        PayTask.markPaid(order);
        JSONObject paid = page.askJson("alipay", new JSONObject().put("orderInfo", order));
        assertEquals("0", paid.getString("code"));
        assertEquals("支付成功", paid.getString("message"));
    }

    @Test
    public void qmfpayAnswersWhatTheChannelSays() throws Exception {
        String tn = "{\"tn\":\"TN202405020001\"}";
        // No package can answer the pay intent yet, so the handler replies 1003 without starting
        // any screen.
        JSONObject noClient = qmfpay("UPPay", tn);
        assertEquals("-1", noClient.getString("code"));
        assertEquals("云闪付客户端未安装", noClient.getString("message"));
        assertEquals("1003", noClient.getString("resultCode"));

        // Installs a package with one activity whose filter takes UPPayAssistEx.ACTION_PAY in the
        // default category, so intent resolution finds a pay client.
        ShadowPackageManager packages = shadowOf(h5.getPackageManager());
        PackageInfo client = new PackageInfo();
        client.packageName = "com.unionpay";
        client.applicationInfo = new ApplicationInfo();
        client.applicationInfo.packageName = "com.unionpay";
        packages.installPackage(client);
        ComponentName payScreen = new ComponentName("com.unionpay", "com.unionpay.uppay.PayActivity");
        packages.addActivityIfNotPresent(payScreen);
        IntentFilter filter = new IntentFilter(UPPayAssistEx.ACTION_PAY);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(payScreen, filter);

        // The first pass answers cancel because the tn is not yet paid; markPaid at the end of
        // that pass makes the second pass answer success.
        for (String result : new String[]{"cancel", "success"}) {
            String callbackId = page.call("qmfpay", new JSONObject().put("payChannel", "UPPay").put("payData", tn));
            // The handler must have started the client for a result with the tn taken from
            // payData.
            ShadowActivity.IntentForResult started = shadowOf(h5).getNextStartedActivityForResult();
            assertEquals("TN202405020001", started.intent.getStringExtra("tn"));
            // Returns the client's result to the activity as an OK result carrying what payResult
            // gives for that tn.
            shadowOf(h5).receiveResult(started.intent, Activity.RESULT_OK,
                    UPPayAssistEx.payResult(started.intent.getStringExtra("tn")));
            PageSide.await(() -> callbackId.equals(page.lastSent().optString("responseId")));
            JSONObject answer = new JSONObject(page.lastSent().getString("responseData"));
            assertEquals(result, answer.getString("resultCode"));
            // Only a success resultCode maps to code 0; cancel maps to -1.
            assertEquals("success".equals(result) ? "0" : "-1", answer.getString("code"));
            UPPayAssistEx.markPaid("TN202405020001");
        }

        // The WeChat channel is never marked paid, so it answers with code -1 and result 1000.
        JSONObject weChat = qmfpay("WXPay", "{\"prepayid\":\"wx20240502\"}");
        assertEquals("-1", weChat.getString("code"));
        assertEquals("1000", weChat.getString("resultCode"));
        String aliData = "{\"qrCode\":\"ali20240502\"}";
        // Marked before the call, so the AliPay channel succeeds on its first try.
        UnifyPayPlugin.markPaid(aliData);
        JSONObject ali = qmfpay("AliPay", aliData);
        assertEquals("0", ali.getString("code"));
        assertEquals("0000", ali.getString("resultCode"));
    }
}
