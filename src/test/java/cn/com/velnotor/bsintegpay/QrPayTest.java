/*
 * Walks an Alipay and then a WeChat QR payment end to end against the gateway. The page receives
 * the result type and a Base64 PNG, the gateway sees the amount and remark, and a confirmation
 * screen shows the code, expiry and fee split. The test then wraps PayLauncher.callback to record
 * share events. It also checks that saving the screen image writes a file only while external
 * storage is mounted.
 */
package cn.com.velnotor.bsintegpay;

import static cn.com.velnotor.bsintegpay.PayPage.tap;
import static cn.com.velnotor.bsintegpay.PayPage.text;
import static cn.com.velnotor.bsintegpay.PayPage.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Alipay and WeChat QR: the code goes to the page and the confirmation screen; share and save. */
@RunWith(RobolectricTestRunner.class)
public class QrPayTest extends PayPage.Opened {
    @Test
    public void qrCodeReachesThePageAndTheConfirmationScreen() throws Exception {
        WantToPayActivity screen = pay.open("JXS0001", "DD202405010002", "100");
        tap(screen, ViewIds.rl_alipay);
        type((EditText) screen.findViewById(ViewIds.edt_zhu), "五月货款");
        PayPage.tapNext(screen);
        JSONObject answer = pay.reply();
        assertEquals("1", answer.getString("result"));
        // The code is Base64 with default flags; bytes 1 to 3 of every PNG signature read "PNG".
        byte[] png = Base64.decode(answer.getString("code"), 0);
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        assertEquals("五月货款", pay.gateway.lastParams.get("payForAlipay").get("remark"));
        // The amount typed as "100" is sent to the gateway with two decimals.
        assertEquals("100.00", pay.gateway.lastParams.get("payForAlipay").get("payAmount"));
        // Tapping next finishes the payment screen, and the confirmation screen is the activity it
        // started.
        assertTrue(screen.isFinishing());

        AlipaySureActivity sure = PayPage.next(screen, AlipaySureActivity.class);
        assertNotNull(((BitmapDrawable) ((ImageView) sure.findViewById(ViewIds.ivTwoCode)).getDrawable()).getBitmap());
        assertTrue(text(sure, ViewIds.past_time).matches("二维码的有效期至：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("¥100.00元", text(sure, ViewIds.payAmount));
        assertEquals("订货单货款", text(sure, ViewIds.showContents));
        assertEquals("华东食品供应链有限公司", text(sure, ViewIds.cardName));
        assertEquals("6217001234000056789", text(sure, ViewIds.cardNum));
        // Fee split at the 0.6 percent rate on 100.00: the total fee is 0.60, with 0.24 on the
        // KSFfee line and 0.36 on the payer's line. The prepaid part is 100.00 − 0.36 = 99.64, and
        // the arrival amount is 100.00 − 0.60 = 99.40.
        assertEquals("您预付的货款金额：99.64元", text(sure, ViewIds.myPayAmount));
        assertEquals("示例公司承担的手续费：0.24元", text(sure, ViewIds.KSFfee));
        assertEquals("您承担的手续费：0.36元", text(sure, ViewIds.myPayAmountFee));
        assertEquals("预估手续费总额：0.60元", text(sure, ViewIds.fee));
        assertEquals("预估到账金额：99.40元", text(sure, ViewIds.arrivalAmount));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The page's own callback is kept and called from the wrapper, so the page still gets
        // every QR event while the test records it.
        PayCallback pageCallback = PayLauncher.callback;
        QrCodeInfo[] shared = new QrCodeInfo[1];
        PayLauncher.callback = new PayCallback() {
            public void onPaySuccess(PayResult result) {
            }

            public void onPayError(ErrorInfo errorInfo) {
            }

            public void onQrCode(QrCodeInfo qrCodeInfo) {
                shared[0] = qrCodeInfo;
                pageCallback.onQrCode(qrCodeInfo);
            }
        };
        // The wrapper is kept so that it can be installed again after the WeChat payment.
        PayCallback sharing = PayLauncher.callback;
        tap(sure, ViewIds.Alipay_shape);
        // The shared QR text for Alipay is "1", the same value the page got as its result.
        assertEquals("1", shared[0].qrCodeText);
        assertNotNull(shared[0].qrCodeImage);

        tap(sure, ViewIds.get_picture);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "SamplePayment/ScreenImage").listFiles();
        assertEquals(1, saved.length);
        // The name is Screen_ followed by at least fifteen digits; a count of exactly one file
        // shows a single save.
        assertTrue(saved[0].getName().matches("Screen_\\d{14}\\d+\\.png"));
        assertTrue(saved[0].length() > 0);

        screen = pay.open("JXS0001", "DD202405010003", "200");
        tap(screen, ViewIds.cb_wechat);
        PayPage.tapNext(screen);
        // WeChat answers result "2"; 0.6 percent of 200.00 gives the 1.20 total fee.
        assertEquals("2", pay.reply().getString("result"));
        WeChatSureActivity weChat = PayPage.next(screen, WeChatSureActivity.class);
        assertEquals("¥200.00元", text(weChat, ViewIds.payAmount));
        assertEquals("预估手续费总额：1.20元", text(weChat, ViewIds.fee));

        // With storage unmounted, sharing must still work from both confirmation screens while
        // saving adds no file, so the folder still holds only the first image.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        PayLauncher.callback = sharing;
        tap(weChat, ViewIds.ib_shape);
        assertEquals("2", shared[0].qrCodeText);
        tap(weChat, ViewIds.get_picture);
        tap(sure, ViewIds.Alipay_shape);
        assertEquals("1", shared[0].qrCodeText);
        tap(sure, ViewIds.get_picture);
        assertEquals(1, saved[0].getParentFile().listFiles().length);
    }
}
