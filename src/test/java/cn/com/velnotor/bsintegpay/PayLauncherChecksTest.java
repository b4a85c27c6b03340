/*
 * Drives the slopenpay bridge call from an opened H5 page and checks each argument rule: app key,
 * dealer code, order id, then an amount of at least ten. A failed rule comes back to the page as
 * an empty result with a code and message. A passing call starts WantToPayActivity with the
 * arguments as extras, and startPay without a context reports E100 through the callback.
 */
package cn.com.velnotor.bsintegpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellavan.dhcloud.jsbridge.PageSide;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PayLauncher's checks on a page's slopenpay call: the first failing one answers the page with its code. */
@RunWith(RobolectricTestRunner.class)
public class PayLauncherChecksTest {
    /**
     * The H5 screen is kept so that its shadow can report the activity a passing call starts.
     */
    private H5ContentActivity h5;
    private PageSide page;

    @Before
    public void openPage() {
        h5 = PageSide.open("https://dh.example/h5fw/#/_react_/orderPay?isFromApp=1", "订单支付");
        page = PageSide.of(h5);
    }

    /**
     * A null argument put into the JSONObject removes that key, so the call reaches the app
     * without it.
     */
    private JSONObject pay(String appKey, String dealerCode, String orderId, String payAmount) throws Exception {
        return page.askJson("slopenpay", new JSONObject().put("appKey", appKey).put("dealerCode", dealerCode)
                .put("orderId", orderId).put("payAmount", payAmount));
    }

    private static void assertAnswer(String code, String message, JSONObject answer) throws Exception {
        // A failure is told apart from a success by the empty result string.
        assertEquals("", answer.getString("result"));
        assertEquals(code, answer.getString("code"));
        assertEquals(message, answer.getString("message"));
    }

    @Test
    public void noAppKeyAnswersE001() throws Exception {
        assertAnswer("E001", "商户KEY不能为空", pay(null, "JXS0001", "DD1", "100"));
    }

    @Test
    public void noDealerCodeAnswersE002() throws Exception {
        assertAnswer("E002", "经销商编号不能为空", pay(PayPage.APP_KEY, null, "DD1", "100"));
    }

    @Test
    public void noOrderIdAnswersE003() throws Exception {
        assertAnswer("E003", "订单编号不能为空", pay(PayPage.APP_KEY, "JXS0001", null, "100"));
    }

    @Test
    public void anAmountBelowTenAnswersE004() throws Exception {
        // 9.99 is the largest two-decimal amount below ten, so the check is strictly
        // less-than-ten.
        assertAnswer("E004", "支付金额小于最小金额", pay(PayPage.APP_KEY, "JXS0001", "DD1", "9.99"));
    }

    @Test
    public void anEmptyAmountAnswersE004() throws Exception {
        // An empty or non-numeric amount gets the same E004 as a small one, not a separate parse
        // error.
        assertAnswer("E004", "支付金额小于最小金额", pay(PayPage.APP_KEY, "JXS0001", "DD1", ""));
    }

    @Test
    public void anAmountThatIsNoNumberAnswersE004() throws Exception {
        assertAnswer("E004", "支付金额小于最小金额", pay(PayPage.APP_KEY, "JXS0001", "DD1", "十元"));
    }

    @Test
    public void tenOpensThePaymentScreen() throws Exception {
        // call sends without reading an answer; a passing call opens a screen, so the check is on
        // the started activity instead.
        page.call("slopenpay", new JSONObject().put("appKey", PayPage.APP_KEY).put("dealerCode", "JXS0001")
                .put("orderId", "DD1").put("payAmount", "10"));
        Intent started = shadowOf(h5).getNextStartedActivity();
        assertEquals(WantToPayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PayPage.APP_KEY, started.getStringExtra("appKey"));
        assertEquals("JXS0001", started.getStringExtra("dealerCode"));
        assertEquals("DD1", started.getStringExtra("orderId"));
        // The amount string "10" reaches the screen as the float 10, exactly at the minimum.
        assertEquals(10f, started.getFloatExtra("payAmount", 0), 0);
    }

    @Test
    public void noContextAnswersE100() {
        ErrorInfo[] error = new ErrorInfo[1];
        // With a null context the error comes back through the callback; the one-element array
        // lets the anonymous callback hand it to the test.
        PayLauncher.startPay(null, PayPage.APP_KEY, "JXS0001", "DD1", 100, new PayCallback() {
            public void onPaySuccess(PayResult result) {
            }

            public void onPayError(ErrorInfo errorInfo) {
                error[0] = errorInfo;
            }

            public void onQrCode(QrCodeInfo qrCodeInfo) {
            }
        });
        assertEquals("E100", error[0].code);
    }
}
