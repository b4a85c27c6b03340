/*
 * Opens the payment screen for one order before each test and checks what the gateway's
 * validatePayInfo answer fills in. It then checks the amount field's typing rules and the remark
 * and amount limits. Rule breaks show up in the textbt_next message, and amounts outside the
 * limits never reach payForAlipay.
 */
package cn.com.velnotor.bsintegpay;

import static cn.com.velnotor.bsintegpay.PayPage.tap;
import static cn.com.velnotor.bsintegpay.PayPage.text;
import static cn.com.velnotor.bsintegpay.PayPage.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The payment screen of a page's slopenpay call: the order's pay information, the amount and remark rules. */
@RunWith(RobolectricTestRunner.class)
public class WantToPayActivityTest extends PayPage.Opened {
    private WantToPayActivity screen;
    private EditText amount;

    @Before
    public void openPayScreen() throws Exception {
        screen = pay.open("JXS0001", "DD202405010001", "100");
        amount = screen.findViewById(ViewIds.edt_money);
    }

    @Test
    public void showsTheOrdersPayInformation() {
        Map<String, String> sent = pay.gateway.lastParams.get("validatePayInfo");
        assertEquals(PayPage.APP_KEY, sent.get("appKey"));
        assertEquals("JXS0001", sent.get("dealerCode"));
        assertEquals("DD202405010001", sent.get("orderId"));
        // The screen sends the amount as a float string, so "100" goes out as 100.0.
        assertEquals("100.0", sent.get("payAmount"));
        assertEquals("华东食品供应链有限公司", text(screen, ViewIds.get_money));
        assertEquals("6217001234000056789", text(screen, ViewIds.get_number));
        assertEquals("100.0", text(screen, ViewIds.get_pay));
        assertEquals("您需要支付手续费率:0.6%", text(screen, ViewIds.text_alipay));
        assertEquals("您需要支付手续费率:0.6%", text(screen, ViewIds.text_wechat));
        // Alipay and WeChat share the 0.6 percent rate; quick pay uses 0.5 percent.
        assertEquals("您需要支付手续费率:0.5%", text(screen, ViewIds.text_quick));
        tap(screen, ViewIds.rl_wechat);
        // Choosing a payment method fills the amount field with the order amount at two decimals.
        assertEquals("100.00", amount.getText().toString());
    }

    @Test
    public void amountKeepsAtMostTwoDecimals() {
        type(amount, "12.345");
        // The third decimal key is refused, so 12.345 stops at 12.34.
        assertEquals("12.34", amount.getText().toString());
    }

    @Test
    public void aLoneDotBecomesZeroDot() {
        type(amount, ".");
        // A leading dot is completed to "0.", so the amount never starts with a bare dot.
        assertEquals("0.", amount.getText().toString());
    }

    @Test
    public void aLeadingZeroTakesOnlyADot() {
        type(amount, "05");
        // After a leading zero the 5 is refused; only a dot may follow, giving 0.5.
        assertEquals("0", amount.getText().toString());
        type(amount, ".5");
        assertEquals("0.5", amount.getText().toString());
    }

    @Test
    public void anEmptyAmountIsAskedFor() {
        type(amount, "8");
        amount.getText().clear();
        // The message appears once the field becomes empty after holding text.
        assertEquals("金额不能为空", text(screen, ViewIds.textbt_next));
    }

    @Test
    public void theRemarkTakesAtMostTwentyCharacters() {
        type(amount, "50");
        EditText remark = screen.findViewById(ViewIds.edt_zhu);
        type(remark, "一二三四五六七八九十一二三四五六七八九十");
        // Twenty characters are accepted; the twenty-first triggers the limit message.
        assertEquals("下一步", text(screen, ViewIds.textbt_next));
        type(remark, "一");
        assertEquals("备注不能超过20个字", text(screen, ViewIds.textbt_next));
    }

    @Test
    public void aRemarkOverTwentyCharactersTypedAtTheStartIsNotSent() throws Exception {
        tap(screen, ViewIds.rl_alipay);
        EditText remark = screen.findViewById(ViewIds.edt_zhu);
        type(remark, "一二三四五六七八九十一二三四五六七八九十");
        // With the cursor moved to the start, the limit still counts the whole text, not only
        // characters typed at the end. Next then neither sends nor hides the message.
        remark.setSelection(0);
        type(remark, "一");
        assertEquals("备注不能超过20个字", text(screen, ViewIds.textbt_next));
        PayPage.tapNext(screen);
        assertEquals("备注不能超过20个字", text(screen, ViewIds.textbt_next));
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.textbt_next).getVisibility());
    }

    @Test
    public void anAmountBelowTenIsNotSent() {
        tap(screen, ViewIds.rl_alipay);
        amount.setText("9.99");
        tap(screen, ViewIds.bt_next);
        assertEquals("金额最少为10.0元", text(screen, ViewIds.textbt_next));
        // No payForAlipay request is recorded, so the minimum of 10 is enforced before any network
        // call.
        assertNull(pay.gateway.lastParams.get("payForAlipay"));
    }

    @Test
    public void anAmountOfTenMillionIsOverTheLimit() {
        tap(screen, ViewIds.rl_alipay);
        amount.setText("10000000");
        tap(screen, ViewIds.bt_next);
        assertEquals("金额超限", text(screen, ViewIds.textbt_next));
        // 10000000 is rejected as over the limit, again before any payForAlipay request.
        assertNull(pay.gateway.lastParams.get("payForAlipay"));
    }
}
