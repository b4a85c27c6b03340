/*
 * Covers quick pay through the bank card sheet. A dealer without cards gets a prompt; a dealer
 * with cards picks the debit card, and the gateway sends an SMS code. The code dialog counts down,
 * allows a resend and submits. Submits are checked against the gateway three ways: order not yet
 * paid, paid, and gateway stopped. A separate adapter test checks that a recycled card row drops
 * the previous card's logo.
 */
package cn.com.velnotor.bsintegpay;

import static cn.com.velnotor.bsintegpay.PayPage.tap;
import static cn.com.velnotor.bsintegpay.PayPage.text;
import static cn.com.velnotor.bsintegpay.PayPage.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.velnotor.bsintegpay.adapter.BankCardAdapter;
import cn.com.velnotor.bsintegpay.model.BankCardInfo;
import cn.com.velnotor.bsintegpay.util.CustomDialog;
import cn.com.velnotor.bsintegpay.util.PayPasswordDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Quick pay with a saved bank card: card sheet, SMS code with countdown and resend, payment. */
@RunWith(RobolectricTestRunner.class)
public class QuickPayTest extends PayPage.Opened {
    private static final String ORDER = "DD202405010004";

    /** Opens the order's payment, picks the debit card and asks for the SMS code: the code dialog. */
    private PayPasswordDialog askCode() throws Exception {
        WantToPayActivity screen = pay.open("JXS0001", ORDER, "100");
        tap(screen, ViewIds.rl_quick);
        ListView cards = ShadowDialog.getLatestDialog().findViewById(ViewIds.lv_bank);
        cards.performItemClick(null, 0, 0);
        assertEquals("100.00", text(screen, ViewIds.edt_money));
        PayPage.tapNext(screen);
        PayPage.await(() -> ShadowDialog.getLatestDialog() instanceof PayPasswordDialog);
        return (PayPasswordDialog) ShadowDialog.getLatestDialog();
    }

    private JSONObject submit(PayPasswordDialog dialog) throws Exception {
        // The gateway keeps the last code it issued per phone number, so typing it here submits
        // the currently valid code.
        type(dialog.smsCodeInput, pay.gateway.smsCodes.get("13800138000"));
        dialog.findViewById(ViewIds.bt_save).performClick();
        return pay.reply();
    }

    @Test
    public void quickPayWithTheSmsCode() throws Exception {
        // Dealer JXS0002 has no saved card, so choosing quick pay shows a CustomDialog that the
        // positive button closes.
        WantToPayActivity noCards = pay.open("JXS0002", "DD202405010005", "100");
        tap(noCards, ViewIds.cb_quick);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof CustomDialog);
        prompt.findViewById(ViewIds.positiveButton).performClick();
        assertFalse(prompt.isShowing());

        WantToPayActivity screen = pay.open("JXS0001", ORDER, "100");
        tap(screen, ViewIds.rl_quick);
        ListAdapter sheet = ((ListView) ShadowDialog.getLatestDialog().findViewById(ViewIds.lv_bank)).getAdapter();
        assertEquals(2, sheet.getCount());
        // Row 1 of the two is the credit card; getView with no recycled view builds a fresh row.
        View credit = sheet.getView(1, null, null);
        assertEquals("6225881002004321", ((TextView) credit.findViewById(ViewIds.bank_end_numb)).getText().toString());
        assertEquals("信用卡", ((TextView) credit.findViewById(ViewIds.bank_type)).getText().toString());

        PayPasswordDialog dialog = askCode();
        // Row 0 is the debit card, sent to the gateway as card type 1.
        assertEquals("1", pay.gateway.lastParams.get("fastPaySms").get("cardType"));
        TextView resend = dialog.findViewById(ViewIds.tv_get_sms);
        assertEquals("6222021001112345678", shown(dialog, ViewIds.tv_bankName));
        assertEquals("¥100.00元", shown(dialog, ViewIds.payAmount));
        assertEquals("¥0.50元", shown(dialog, ViewIds.fee_totle));
        // At the 0.5 percent quick-pay rate the fee is 100.00 × 0.005 = 0.50, and the arrival
        // amount is 100.00 − 0.50 = 99.50.
        assertEquals("¥99.50元", shown(dialog, ViewIds.arrivalAmount));
        // The countdown shows between 110 and 129 seconds left, which allows for time passing
        // before the check; while it runs, get_sms takes no clicks.
        assertTrue(resend.getText().toString().matches("1[12]\\ds后重新发送"));
        assertFalse(dialog.findViewById(ViewIds.get_sms).isClickable());
        // Advancing the main looper two minutes runs the countdown out, which restores the prompt
        // text and the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("获取验证码", resend.getText().toString());
        assertTrue(dialog.findViewById(ViewIds.get_sms).isClickable());
        String firstCode = pay.gateway.smsCodes.get("13800138000");
        dialog.findViewById(ViewIds.get_sms).performClick();
        PayPage.await(() -> resend.getText().toString().matches("1[12]\\ds后重新发送"));
        // The resend makes the gateway issue a new code, which submit then types.
        assertFalse(firstCode.equals(pay.gateway.smsCodes.get("13800138000")));
        JSONObject unpaid = submit(dialog);
        assertEquals("", unpaid.getString("result"));
        // The gateway has not marked the order paid, so the bank step fails and the page gets
        // E206.
        assertEquals("E206", unpaid.getString("code"));
        assertEquals("银行扣款未成功，订单未支付", unpaid.getString("message"));

        pay.gateway.markPaid(ORDER);
        // After markPaid, a fresh screen and code dialog for the same order submit successfully
        // with E000.
        JSONObject paid = submit(askCode());
        assertEquals("E000", paid.getString("code"));
        assertEquals("网银交易成功!", paid.getString("message"));

        PayPasswordDialog offline = askCode();
        // The dialog is already open when the gateway goes down, so only the submit fails, and it
        // maps to E006.
        pay.gateway.stop();
        JSONObject failed = submit(offline);
        assertEquals("E006", failed.getString("code"));
        assertEquals("网络连接异常!", failed.getString("message"));
    }

    @Test
    public void aCardWithoutABankCodeShowsNoLogoOnARecycledRow() throws Exception {
        BankCardInfo icbc = new BankCardInfo();
        icbc.parse(new JSONObject().put("bankCode", "01020000").put("cardId", "CARD1001")
                .put("cardNum", Base64.encodeToString("6222021001112345678".getBytes(), Base64.NO_WRAP)).put("cardType", "1"));
        BankCardInfo noCode = new BankCardInfo();
        noCode.parse(new JSONObject().put("cardId", "CARD1003")
                .put("cardNum", Base64.encodeToString("6225881002004321".getBytes(), Base64.NO_WRAP)).put("cardType", "2"));
        BankCardAdapter sheet = new BankCardAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(icbc, noCode)));
        View row = sheet.getView(0, null, null);
        ImageView logo = row.findViewById(ViewIds.bank_name);
        assertNotNull(logo.getDrawable());
        // Passing the first row back as the recycled view for position 1 must clear the logo set
        // for position 0 rather than keep it.
        sheet.getView(1, row, null);
        assertNull(logo.getDrawable());
        // Without a bank code, the card still parses its id.
        assertEquals("CARD1003", noCode.getCardId());
        assertEquals("6225881002004321", ((TextView) row.findViewById(ViewIds.bank_end_numb)).getText().toString());
        assertEquals("信用卡", ((TextView) row.findViewById(ViewIds.bank_type)).getText().toString());
    }

    private static String shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
