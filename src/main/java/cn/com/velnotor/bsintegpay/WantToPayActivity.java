/*
 * Runs a payment screen: it reads appKey, dealerCode, orderId and payAmount from the launching
 * Intent, posts them to fetch the pay info, then fills in fee rates, payee and account. The user
 * picks Alipay, WeChat or quick pay with a bank card. click() then checks the remark and amount
 * before sending an app-pay request or asking for an SMS code. For quick pay, a code dialog leads
 * to submitQuickPay. Every answer returns through onSuccess or onFailure, told apart by its tag,
 * and results or errors go to PayLauncher.EventPoster before the screen finishes. payInfo,
 * payMode, the chosen card fields and smsOrderId are the state these steps share.
 */
package cn.com.velnotor.bsintegpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.velnotor.bsintegpay.adapter.BankCardAdapter;
import cn.com.velnotor.bsintegpay.model.PaymentInfo;
import cn.com.velnotor.bsintegpay.model.YgArrivalInfo;
import cn.com.velnotor.bsintegpay.util.ClickUtil;
import cn.com.velnotor.bsintegpay.util.CustomDialog;
import cn.com.velnotor.bsintegpay.util.HttpCallback;
import cn.com.velnotor.bsintegpay.util.HttpUtil;
import cn.com.velnotor.bsintegpay.util.LoadingDialog;
import cn.com.velnotor.bsintegpay.util.LogUtil;
import cn.com.velnotor.bsintegpay.util.PayPasswordDialog;
import cn.com.velnotor.bsintegpay.util.ToastUtil;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 我要付款的页面
 * **/
public class WantToPayActivity extends Activity implements HttpCallback {

    /**
     * Chosen channel: 1 after tapping Alipay, 2 after WeChat, 3 after picking a card in the bank
     * dialog. It stays 0 until then, and click() then matches no case for the next button.
     */
    private int payMode;
    /**
     * Copied from payMode (1 or 2) in click() just before requestAppPay, which reads it to pick
     * the Alipay or WeChat request and its tag.
     */
    private int payChannel;
    /**
     * Sent by loadPayInfo; dealerCode and orderId also go with later pay requests, while appKey is
     * sent only there.
     */
    private String appKey, dealerCode, orderId;//启动时传入的参数
    /**
     * Read with default 0 when the extra is missing, sent as text by loadPayInfo and shown in
     * payAmountText once the pay info arrives; the amount actually charged comes from amountEdit.
     */
    private float payAmount;//启动时传入的参数

    /**
     * With maxAmount: an amount passes when minAmount <= amount < maxAmount. So 10 and
     * 9999999.99 pass, while 9.99 and 10000000 do not.
     */
    private float maxAmount = 1E07F;//金额上限（不含）
    /**
     * Compared as a double against the parsed amount; concatenated into a message it prints as
     * "10.0", so the label reads 金额最少为10.0元.
     */
    private float minAmount = 10;//最少金额
    /**
     * Each request method replaces this with a new dialog, and onSuccess and onFailure dismiss
     * whichever one was created last.
     */
    LoadingDialog loadingDialog;
    /**
     * Created in onCreate and filled by parse() in the PayInfo answer; its dealToken, per-channel
     * amounts, card list, payee and account feed every later request and dialog.
     */
    private PaymentInfo payInfo;

    private TextView alipayRateText, wechatRateText, quickRateText, payeeText, cardNumberText, payAmountText;
    private EditText amountEdit;
    private EditText remarkEdit;
    private Button backButton;
    private RelativeLayout nextLayout;
    private ProgressBar progressBar;
    private RadioButton alipayRadio, wechatRadio, quickRadio;
    private TextView nextText;
    private ImageView closeButton;

    private ListView bankList;
    /**
     * -1 from onCreate until a card is tapped in the bank dialog; case 3 of click() refuses to
     * request an SMS code while it is negative.
     */
    private int selectedBankIndex;//已选择银行的序号
    /**
     * Set together from the tapped card: cardId and cardType go to the SMS request, cardId again
     * to the final quick-pay submit, and bankCardNum only to the SMS dialog.
     */
    private String cardId;
    private String bankCardNum;
    private String cardType;

    private String smsCode;//短信
    /**
     * orderId returned by the SMS-code answer; submitQuickPay sends it with the code, so a code
     * can only be submitted after getSMS or getSMSAgain succeeded.
     */
    private String smsOrderId;
    /**
     * Copied from the SMS-code answer data in onSuccess and handed to PayPasswordDialog.setData in
     * showSmsDialog.
     */
    private String totalFee, showContents, arrivalAmount, goodsAmount, agentFee, serviceFee;//在确认短信页面显示到界面上的字段
    /**
     * Holds the parsed data of the Alipay or WeChat answer; its QR code and fee fields are copied
     * into the confirm screen's Intent.
     */
    private YgArrivalInfo payOrderInfo;//获取二维码接口返回的结果

    /**
     * Written by InputWatcher after every change to either field.
     */
    private int amountSelectionStart, remarkSelectionStart;
    private int amountSelectionEnd, remarkSelectionEnd;
    BankCardAdapter bankAdapter;

    /**
     * Handles taps on the channel rows, their radio buttons and the next button, and does nothing
     * while payInfo is null. Picking Alipay or WeChat pre-fills amountEdit with that channel's
     * amount from payInfo, sets payMode and highlights the chosen radio and the next button. On
     * next, the remark and amount are checked, and only a valid amount leads to a request, whose
     * answer arrives in onSuccess or onFailure.
     */
    public void click(View v) {
        LogUtil.log("click");
        if (payInfo != null) {
            if (v.getId() == ViewIds.rl_alipay || v.getId() == ViewIds.cb_alipay) {// 点击支付宝
                amountEdit.setText(payInfo.getBbPayAmount());
                payMode = 1;
                alipayRadio.setBackgroundResource(DrawableIds.radio_one);
                wechatRadio.setBackgroundResource(DrawableIds.radio);
                quickRadio.setBackgroundResource(DrawableIds.radio);
                nextLayout.setBackgroundResource(DrawableIds.pay_immediately_one);
                nextText.setText("下一步");
            } else if (v.getId() == ViewIds.cb_wechat || v.getId() == ViewIds.rl_wechat) {// 点击微信
                amountEdit.setText(payInfo.getWxPayAmount());
                payMode = 2;
                alipayRadio.setBackgroundResource(DrawableIds.radio);
                wechatRadio.setBackgroundResource(DrawableIds.radio_one);
                quickRadio.setBackgroundResource(DrawableIds.radio);
                nextLayout.setBackgroundResource(DrawableIds.pay_immediately_one);
                nextText.setText("下一步");
            } else if (v.getId() == ViewIds.cb_quick || v.getId() == ViewIds.rl_quick) {// 点击快捷支付
                onQuickPayClick();
            } else if (v.getId() == ViewIds.bt_next) {// 下一步
                // A tap that ClickUtil.isFastClick() flags returns here before any check, so it
                // sends nothing.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // A remark over 20 characters is not sent; the label keeps asking for a shorter one.
                if (remarkEdit.length() > 20) {
                    nextText.setText("备注不能超过20个字");
                    return;
                }
                // With payMode still 0 no case matches and the tap has no effect.
                switch (payMode) {
                    case 1:
                        // Must be set before requestAppPay, which branches on it.
                        payChannel = 1;
                        // An empty amount stops here with no new message; InputWatcher already
                        // shows 金额不能为空 for it.
                        if (amountEdit.getText().toString().equals("")) {
                            break;
                        }
                        // The text is parsed as a double and must satisfy minAmount <= amount <
                        // maxAmount: "9.99" takes the else branch, "500" sends the request,
                        // "10000000" shows 金额超限.
                        if (Double.parseDouble(amountEdit.getText().toString()) >= minAmount) {
                            if (Double.parseDouble(amountEdit.getText().toString()) < maxAmount) {
                                //开始加载，相应的布局也要改变
                                progressBar.setVisibility(View.VISIBLE);
                                nextText.setVisibility(View.INVISIBLE);
                                requestAppPay(payInfo.getDealToken());
                            } else {// 如果大于限定的金额就无法充值
                                nextText.setText("金额超限");
                            }
                        } else {
                            // Below the minimum the button gets the greyed background and the
                            // Alipay radio is marked again, so the chosen channel stays visible.
                            nextText.setText("金额最少为" + minAmount + "元");
                            nextLayout.setBackgroundResource(DrawableIds.pay_immediately);
                            alipayRadio.setBackgroundResource(DrawableIds.radio_one);
                            wechatRadio.setBackgroundResource(DrawableIds.radio);
                            quickRadio.setBackgroundResource(DrawableIds.radio);
                        }
                        break;
                    case 2:
                        // Same checks as case 1, but the WeChat request is sent.
                        payChannel = 2;
                        if (amountEdit.getText().toString().equals("")) {
                            break;
                        }
                        if (Double.parseDouble(amountEdit.getText().toString()) >= minAmount) {
                            if (Double.parseDouble(amountEdit.getText().toString()) < maxAmount) {// 如果小于限定的金额就继续充值
                                progressBar.setVisibility(View.VISIBLE);
                                nextText.setVisibility(View.INVISIBLE);
                                requestAppPay(payInfo.getDealToken());
                            } else {// 如果大于限定的金额就无法充值
                                nextText.setText("金额超限");
                            }
                        } else {
                            nextText.setText("金额最少为" + minAmount + "元");
                            nextLayout.setBackgroundResource(DrawableIds.pay_immediately);
                            alipayRadio.setBackgroundResource(DrawableIds.radio);
                            wechatRadio.setBackgroundResource(DrawableIds.radio_one);
                            quickRadio.setBackgroundResource(DrawableIds.radio);
                        }
                        break;
                    case 3:
                        // Quick pay also needs a chosen card; an empty amount skips every check
                        // and does nothing.
                        if (!amountEdit.getText().toString().equals("")) {
                            if (Double.parseDouble(amountEdit.getText().toString()) >= minAmount) {
                                if (Double.parseDouble(amountEdit.getText().toString()) < maxAmount) {
                                    // payMode only becomes 3 in the bank dialog's item handler,
                                    // which sets the index as well, so this check passes after any
                                    // card choice.
                                    if (selectedBankIndex < 0) {
                                        nextText.setText("请选择银行卡");
                                    } else {
                                        progressBar.setVisibility(View.VISIBLE);
                                        nextText.setVisibility(View.INVISIBLE);
                                        // false sends the first SMS request, tagged getSMS, whose
                                        // success opens the SMS dialog.
                                        requestSmsCode(false);
                                    }
                                } else {// 如果大于限定的金额就无法充值
                                    nextText.setText("金额超限");
                                }
                            } else {
                                nextText.setText("金额最少为" + minAmount + "元");
                                nextLayout.setBackgroundResource(DrawableIds.pay_immediately);
                                alipayRadio.setBackgroundResource(DrawableIds.radio);
                                wechatRadio.setBackgroundResource(DrawableIds.radio);
                                quickRadio.setBackgroundResource(DrawableIds.radio_one);
                            }
                        }
                        break;
                    case 4:// 点击立即充值
                        if (amountEdit.getText().toString().equals("")) {
                            break;
                        }
                        if (Double.parseDouble(amountEdit.getText().toString()) >= minAmount) {
                            if (Double.parseDouble(amountEdit.getText().toString()) < maxAmount) {
                                progressBar.setVisibility(View.VISIBLE);
                                nextText.setVisibility(View.INVISIBLE);
                            } else {// 如果大于限定的金额就无法充值
                                nextText.setText("金额超限");
                            }
                        } else {
                            nextText.setText("金额最少为" + minAmount + "元");
                            nextLayout.setBackgroundResource(DrawableIds.pay_immediately);
                            alipayRadio.setBackgroundResource(DrawableIds.radio);
                            wechatRadio.setBackgroundResource(DrawableIds.radio);
                            quickRadio.setBackgroundResource(DrawableIds.radio);
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android accepts window features only before the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.activity_want_to_pay);
        backButton = (Button) findViewById(ViewIds.bt_back);
        nextLayout = (RelativeLayout) findViewById(ViewIds.bt_next);
        alipayRadio = (RadioButton) findViewById(ViewIds.cb_alipay);
        wechatRadio = (RadioButton) findViewById(ViewIds.cb_wechat);
        quickRadio = (RadioButton) findViewById(ViewIds.cb_quick);
        nextText = (TextView) findViewById(ViewIds.textbt_next);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar1_pb);
        alipayRateText = (TextView) findViewById(ViewIds.text_alipay);
        wechatRateText = (TextView) findViewById(ViewIds.text_wechat);
        quickRateText = (TextView) findViewById(ViewIds.text_quick);
        payeeText = (TextView) findViewById(ViewIds.get_money); // 收款人
        cardNumberText = (TextView) findViewById(ViewIds.get_number);// 收款人账号
        payAmountText = (TextView) findViewById(ViewIds.get_pay);// 支付金额

        // The launch Intent carries the order; its values are read before loadPayInfo, which sends
        // them.
        Intent intent = getIntent();
        appKey = intent.getStringExtra("appKey");
        dealerCode = intent.getStringExtra("dealerCode");
        orderId = intent.getStringExtra("orderId");
        payAmount = intent.getFloatExtra("payAmount", 0);
        LogUtil.log(appKey + "," + dealerCode + "," + orderId + "," + payAmount);
        // Starts the first request, tagged PayInfo: its success fills payInfo and the fee, payee
        // and account labels, and its failure closes the screen through onFailure.
        loadPayInfo();
        selectedBankIndex = -1;
        // onSuccess parses the PayInfo answer into this object, and click() acts only once it is
        // non-null.
        payInfo = new PaymentInfo();
        amountEdit = (EditText) findViewById(ViewIds.edt_money);
        remarkEdit = (EditText) findViewById(ViewIds.edt_zhu);
        amountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // Replaces the input type set on the line above, allowing digits and a decimal point.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);// 限定输入的类型
        // amountEdit gets two watchers: this one updates the next label, and the anonymous one
        // below normalises the text.
        amountEdit.addTextChangedListener(new InputWatcher());
        remarkEdit.addTextChangedListener(new InputWatcher());
        progressBar.setVisibility(View.INVISIBLE);
        nextText.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Normalises the amount as it is typed. Past two decimals it cuts: in "12.345" the point
        // is at index 2 and 6-1-2 = 3 > 2, so it becomes "12.34". A lone "." becomes "0." with the
        // cursor after it. A leading zero not followed by a point keeps only the zero, so "05"
        // becomes "0". Each setText runs the watchers again on the new text, which matches no
        // branch, so the changes settle.
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 小数点后最多保留两位
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        amountEdit.setText(s);
                        amountEdit.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountEdit.setText(s);
                    amountEdit.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountEdit.setText(s.subSequence(0, 1));
                        amountEdit.setSelection(1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

    }

    /**
     * Shows payInfo's quick-pay cards in a bottom sheet at full width and half the screen height;
     * on a 1080x1920 display lp becomes 1080 wide and 960 high. Tapping a card stores its id,
     * number and type, pre-fills amountEdit with the debit or credit amount, switches payMode to 3
     * and closes the dialog.
     */
    private void showBankDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, StyleRes.Dialog).create();
        dialog.show();
        dialog.getWindow().setContentView(LayoutRes.choose_bank);
        View view = LayoutInflater.from(this).inflate(LayoutRes.choose_bank, null);
        // Replaces the content set from the layout id just above; lv_bank and close are looked up
        // in this inflated view, so their listeners act on what is shown.
        dialog.getWindow().setContentView(view);
        bankList = (ListView) view.findViewById(ViewIds.lv_bank);
        closeButton = (ImageView) view.findViewById(ViewIds.close);
        bankAdapter = new BankCardAdapter(this, payInfo.getKjCards());
        LogUtil.log("rrrr=" + payInfo.getKjCards().size());
        bankList.setAdapter(bankAdapter);
        //设置dialog的高度
        Window dialogWindow = dialog.getWindow();
        //设置弹出的方向
        dialogWindow.setGravity(Gravity.BOTTOM);
        Display display = getWindowManager().getDefaultDisplay();  //获取屏幕宽度，高度
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  // 获取对话框当前的参数值
        lp.height = (int) (display.getHeight() * 0.5);
        lp.width = display.getWidth();
        // The changed height, width and gravity take effect only once the attributes are applied
        // here.
        dialogWindow.setAttributes(lp);
        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cardId = payInfo.getKjCards().get(position).getCardId();
                bankCardNum = payInfo.getKjCards().get(position).getCardNum();
                cardType = payInfo.getKjCards().get(position).getCardType();
                // cardType "1" picks the debit amount; any other value picks the credit amount.
                if (cardType.equals("1")) {
                    amountEdit.setText(payInfo.getDebitPayAmount());
                } else {
                    amountEdit.setText(payInfo.getCreditPayAmount());
                }
                payMode = 3;
                alipayRadio.setBackgroundResource(DrawableIds.radio);
                wechatRadio.setBackgroundResource(DrawableIds.radio);
                quickRadio.setBackgroundResource(DrawableIds.radio_one);
                nextLayout.setBackgroundResource(DrawableIds.pay_immediately_one);
                nextText.setText("下一步");
                // Lets case 3 of click() pass its card check on the next tap.
                selectedBankIndex = position;
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 提交短信验证
     */
    private void submitQuickPay() {
        // Final step of quick pay, run from the SMS dialog's confirm button. It needs smsCode from
        // that dialog and smsOrderId from the SMS-code answer, and its answer comes back tagged
        // payForQuick.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("dealerCode", dealerCode);
        params.addBodyParameter("dealToken", payInfo.getDealToken());
        params.addBodyParameter("version", "1");
        params.addBodyParameter("payAmount", amountEdit.getText().toString());
        params.addBodyParameter("remark", remarkEdit.getText().toString());
        params.addBodyParameter("cardId", cardId);
        // The code is sent Base64-encoded from its bytes in the platform default charset, with
        // NO_WRAP so no line break is appended.
        String code=Base64.encodeToString(smsCode.getBytes(), Base64.NO_WRAP);
        params.addBodyParameter("code",code);
        params.addBodyParameter("orderId",smsOrderId);
        HttpUtil.post("https://pay-gateway.example/open/sdkpay/fastPay", params, "payForQuick", this);
    }

    /**
     * 加载支付信息参数
     */
    private void loadPayInfo() {
        // Called once from onCreate; touching outside does not dismiss the dialog, so the screen
        // stays blocked until onSuccess or onFailure dismisses it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("appKey", appKey);
        params.addBodyParameter("dealerCode", dealerCode);
        params.addBodyParameter("orderId", orderId);
        // The float becomes text by concatenation, so 100 is sent as "100.0".
        params.addBodyParameter("payAmount", "" + payAmount);
        LogUtil.log("params = " + params.getEntity());
        HttpUtil.post("https://pay-gateway.example/open/sdkpay/validatePayInfo", params, "PayInfo", this);
    }

    /**
     * Opens the bank dialog when payInfo has at least one quick-pay card; with none it shows a
     * CustomDialog whose two buttons only close it, and payMode is left as it was.
     */
    private void onQuickPayClick() {
        if (payInfo.getKjCards().size() > 0) {
            showBankDialog();
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // 创建对话框
            builder.create().show();
        }
    }

    /**
     * 请求支付宝或微信支付，成功后转到确认界面
     */
    private void requestAppPay(String dealToken) {
        // Sends the same fields for both channels and differs only in the endpoint and tag, chosen
        // by payChannel; onSuccess builds the confirm screen from the Alipay or WeChat answer.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("dealToken", dealToken);
        LogUtil.log("DealToken===" + dealToken);
        params.addBodyParameter("payAmount", amountEdit.getText().toString());
        params.addBodyParameter("remark", remarkEdit.getText().toString());// 备注
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("dealerCode", dealerCode);
        if (payChannel == 1) {// 支付宝
            LogUtil.log("params = " + params.getEntity());
            HttpUtil.post("https://pay-gateway.example/open/sdkpay/payForAlipay", params, "Alipay", this);
        } else if (payChannel == 2) {// 微信支付
            LogUtil.log("params = " + params.getEntity());
            HttpUtil.post("https://pay-gateway.example/open/sdkpay/payForWeChat", params, "WeChat", this);
        }
    }

    /*
     * 借记卡，信用卡使用快捷支付时，都先要去请求获取短信验证码
     */
    private void requestSmsCode(Boolean resend) {
        // Both paths post the same fields to the same endpoint; only the tag differs, so onSuccess
        // knows whether to open the SMS dialog (getSMS) or restart the countdown of the open one
        // (getSMSAgain).
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("dealerCode", dealerCode);
        params.addBodyParameter("dealToken", payInfo.getDealToken());
        params.addBodyParameter("version", "1");
        params.addBodyParameter("cardId", cardId);
        params.addBodyParameter("cardType", cardType);
        params.addBodyParameter("payAmount", amountEdit.getText().toString());
        LogUtil.log("params = " + params.getEntity());
        if (resend) {
            HttpUtil.post("https://pay-gateway.example/open/sdkpay/fastPaySms", params, "getSMSAgain", this);
        }else{
            HttpUtil.post("https://pay-gateway.example/open/sdkpay/fastPaySms", params, "getSMS", this);
        }
    }

    /**
     * Handles every successful HTTP answer, told apart by tag. The loading dialog and progress
     * state are reset first, whatever the outcome. A body whose success flag is false posts an
     * ErrorInfo built from extra.statusCode and message and closes the screen. A JSONException is
     * only printed, leaving the screen open.
     */
    @Override
    public void onSuccess(ResponseInfo<String> responseInfo, String tag) {
        loadingDialog.dismiss();
        progressBar.setVisibility(View.INVISIBLE);
        nextText.setVisibility(View.VISIBLE);
        try {
            JSONObject responseJson = new JSONObject(responseInfo.result);
            LogUtil.log("responseInfo" + responseInfo.result);
            if (responseJson.getBoolean("success")) {
                // A separate if, not part of the chain below; the PayInfo tag matches none of that
                // chain's branches.
                if ("PayInfo".equals(tag)) {
                    payInfo.parse(responseJson.getJSONObject("data"));
                    LogUtil.log(payInfo.toString());
                    alipayRateText.setText("您需要支付手续费率:" + payInfo.getBbFeeAmount());
                    wechatRateText.setText("您需要支付手续费率:" + payInfo.getWxFeeAmount());
                    quickRateText.setText("您需要支付手续费率:" + payInfo.getKjFeeAmount());
                    payeeText.setText(payInfo.getPayee());
                    cardNumberText.setText(payInfo.getAccounts());
                    payAmountText.setText("" + payAmount);
                }
                // The QR code and fee fields go into the Intent for AlipaySureActivity, together
                // with the typed amount and the payee details from payInfo.
                if (tag.equals("Alipay")) {// 支付宝支付
                    payOrderInfo = new YgArrivalInfo();
                    payOrderInfo.parse(responseJson.getJSONObject("data"));
                    String picture = payOrderInfo.getTwoDimensionCode();// 二维码
                    String timeLong = payOrderInfo.getOverdueDate();// 二维码的失效时长
                    String showContents = payOrderInfo.getShowContents();
                    String ygJxsFee = payOrderInfo.getYgJxsFee();// 经销商费率
                    String ygKsfFee = payOrderInfo.getYgKsfFee();
                    String ygArrivalAmount = payOrderInfo.getYgArrivalAmount();// 到账金额
                    String arrivalType = payOrderInfo.getArrivalType();// 到账类型
                    String ygTotalFee = payOrderInfo.getYgTotalFee();// 总费率金额
                    String ygGoodsAmount = payOrderInfo.getYgGoodsAmount();// 商品金额

                    Intent intent = new Intent(WantToPayActivity.this, AlipaySureActivity.class);
                    intent.putExtra("picture", picture);// 二维码
                    intent.putExtra("time_long", timeLong);// 有效时长
                    intent.putExtra("showContents", showContents);
                    intent.putExtra("alipayRate", payInfo.getBbFeeAmount());// 手续费
                    intent.putExtra("ygJxsFee", ygJxsFee);// 经销商费率
                    intent.putExtra("ygKsfFee", ygKsfFee);
                    intent.putExtra("ygArrivalAmount", ygArrivalAmount);// 到账金额
                    intent.putExtra("payAmount", amountEdit.getText().toString());
                    intent.putExtra("arrivalType", arrivalType);// 到账类型
                    intent.putExtra("ygTotalFee", ygTotalFee);// 总费率金额
                    intent.putExtra("ygGoodsAmount", ygGoodsAmount);// 商品金额
                    intent.putExtra("cardName", payInfo.getPayee());
                    intent.putExtra("cardNum",payInfo.getAccounts());

                    // The launcher gets a PayResult with orderNumber "1" for Alipay ("2" for
                    // WeChat below) and the QR code as message before this screen hands over to
                    // the confirm screen and finishes.
                    PayResult result = new PayResult();
                    result.orderNumber = "1";
                    result.resultMessage = payOrderInfo.getTwoDimensionCode();
                    PayLauncher.EventPoster.post(result);
                    startActivity(intent);
                    finish();

                } else if (tag.equals("WeChat")) {// 微信支付
                    payOrderInfo = new YgArrivalInfo();
                    payOrderInfo.parse(responseJson.getJSONObject("data"));
                    String picture = payOrderInfo.getTwoDimensionCode();// 二维码
                    String timeLong = payOrderInfo.getOverdueDate();// 二维码的失效时长
                    String showContents = payOrderInfo.getShowContents();
                    String ygJxsFee = payOrderInfo.getYgJxsFee();// 经销商费率
                    String ygKsfFee = payOrderInfo.getYgKsfFee();

                    String ygArrivalAmount = payOrderInfo.getYgArrivalAmount();// 到账金额
                    String arrivalType = payOrderInfo.getArrivalType();// 到账类型
                    String ygTotalFee = payOrderInfo.getYgTotalFee();// 总费率金额
                    String ygGoodsAmount = payOrderInfo.getYgGoodsAmount();// 商品金额

                    LogUtil.log("scan==" + picture);
                    Intent intent = new Intent(WantToPayActivity.this, WeChatSureActivity.class);
                    intent.putExtra("picture", picture);// 二维码
                    intent.putExtra("weChatRate", payInfo.getWxFeeAmount());// 手续费
                    intent.putExtra("showContents", showContents);
                    intent.putExtra("payAmount", amountEdit.getText().toString());
                    intent.putExtra("time_long", timeLong);// 有效时长
                    // 经销商费率
                    intent.putExtra("ygJxsFee", ygJxsFee);
                    intent.putExtra("ygKsfFee", ygKsfFee);
                    // 到账金额
                    intent.putExtra("ygArrivalAmount", ygArrivalAmount);
                    // 到账类型
                    intent.putExtra("arrivalType", arrivalType);
                    // 总费率金额
                    intent.putExtra("ygTotalFee", ygTotalFee);
                    // 商品金额
                    intent.putExtra("ygGoodsAmount", ygGoodsAmount);
                    // 收款人名字，账号
                    intent.putExtra("cardName", payInfo.getPayee());
                    intent.putExtra("cardNum",payInfo.getAccounts());

                    PayResult result = new PayResult();
                    result.orderNumber = "2";
                    result.resultMessage = payOrderInfo.getTwoDimensionCode();
                    PayLauncher.EventPoster.post(result);

                    startActivity(intent);
                    finish();

                } else if (tag.equals("PayStatus")) {

                } else if (tag.equals("payForQuick")) {// 快捷支付提交
                    // Quick pay ends here: the server message is toasted and an ErrorInfo with
                    // code E000 reports success to the launcher. The toast still shows after
                    // finish(), which does not destroy the activity at once.
                    finish();
                    ToastUtil.show(this, responseJson.getString("message"));
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.code = "E000";
                    errorInfo.message = "网银交易成功!";
                    PayLauncher.EventPoster.post(errorInfo);
                } else if (tag.equals("getSMS")) {// 请求短信验证码，返回短信验证必传的orderId
                    // showContents here is the field, not a local as in the Alipay and WeChat
                    // branches, so these values reach showSmsDialog.
                    JSONObject jsonData = responseJson.getJSONObject("data");
                    smsOrderId = jsonData.getString("orderId");
                    totalFee = jsonData.getString("ygTotalFee");
                    showContents = jsonData.getString("showContents");
                    arrivalAmount = jsonData.getString("ygArrivalAmount");
                    goodsAmount = jsonData.getString("ygGoodsAmount");
                    agentFee = jsonData.getString("ygJxsFee");
                    serviceFee = jsonData.getString("ygKsfFee");
                    showSmsDialog();
                } else if (tag.equals("getSMSAgain")) {// 重新请求短信验证码，返回短信验证必传的orderId
                    // The refreshed values are stored and only the open dialog's countdown
                    // restarts; setData is not called again, so the dialog keeps the texts it was
                    // given.
                    JSONObject jsonData = responseJson.getJSONObject("data");
                    smsOrderId = jsonData.getString("orderId");
                    totalFee = jsonData.getString("ygTotalFee");
                    showContents = jsonData.getString("showContents");
                    arrivalAmount = jsonData.getString("ygArrivalAmount");
                    goodsAmount = jsonData.getString("ygGoodsAmount");
                    agentFee = jsonData.getString("ygJxsFee");
                    serviceFee = jsonData.getString("ygKsfFee");
                    smsDialog.startCountDown();
                }
            } else {
                // A failed answer is read for extra.statusCode, which goes to the launcher
                // together with the top-level message.
                JSONObject jsonError = responseJson.getJSONObject("extra");
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.code = jsonError.getString("statusCode");
                errorInfo.message = responseJson.getString("message");
                PayLauncher.EventPoster.post(errorInfo);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any network failure, whatever its tag, reports E006 to the launcher and closes the screen,
     * including a failed resend from the SMS dialog.
     */
    @Override
    public void onFailure(String message, String tag) {
        progressBar.setVisibility(View.INVISIBLE);
        nextText.setVisibility(View.VISIBLE);
        loadingDialog.dismiss();
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.code = "E006";
        errorInfo.message = "网络连接异常!";
        PayLauncher.EventPoster.post(errorInfo);
        finish();
    }

    /**
     * Created by showSmsDialog; the getSMSAgain branch uses it, and only this dialog's resend
     * button can trigger that branch.
     */
    PayPasswordDialog smsDialog;

    /**
     * Fills the dialog with the payee, account, card number, typed amount and the fee fields from
     * the getSMS answer, then shows it and starts its countdown.
     */
    public void showSmsDialog() {
        smsDialog = new PayPasswordDialog(this, StyleRes.Dialog, smsDialogListener);
        smsDialog.setData(payInfo.getPayee(), payInfo.getAccounts(), bankCardNum, amountEdit.getText().toString(), totalFee, showContents,
                arrivalAmount, goodsAmount, agentFee, serviceFee);
        smsDialog.show();
        smsDialog.startCountDown();
    }

    /**
     * bt_save reads the typed code into smsCode before submitQuickPay, which sends it; close only
     * dismisses; get_sms asks for a new code with resend true.
     */
    private View.OnClickListener smsDialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.bt_save) {
                smsCode = smsDialog.smsCodeInput.getText().toString().trim();
                submitQuickPay();
                smsDialog.dismiss();
            } else if (v.getId() == ViewIds.imageView_close) {
                smsDialog.dismiss();
            } else if (v.getId() == ViewIds.get_sms) {
                requestSmsCode(true);
            }
        }
    };


    /**
     * Attached to both amountEdit and remarkEdit, so a change in either one works out the next
     * label again from both fields.
     */
    class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Selection bounds of both fields are saved into the shared fields on each change.
            amountSelectionStart = amountEdit.getSelectionStart();
            amountSelectionEnd = amountEdit.getSelectionEnd();
            remarkSelectionStart = remarkEdit.getSelectionStart();
            remarkSelectionEnd = remarkEdit.getSelectionEnd();
            String str = amountEdit.getText().toString();
            // The amount counts as empty when its text is.
            if (str.length() == 0) {
                nextText.setText("金额不能为空");
                // Sets the greyed background, which only a channel tap or a card choice sets back.
                nextLayout.setBackgroundResource(DrawableIds.pay_immediately);
            }
            // The remark check runs last, so its message wins. Within 20 characters it resets the
            // label to "下一步" and then checks the amount again, so "金额不能为空" still shows for an
            // empty amount.
            if (remarkEdit.length() <= 20) {
                nextText.setText("下一步");
                if (str.length() == 0) {
                    nextText.setText("金额不能为空");
                    nextLayout.setBackgroundResource(DrawableIds.pay_immediately);
                }
            } else {
                nextText.setText("备注不能超过20个字");
                nextLayout.setBackgroundResource(DrawableIds.pay_immediately);
            }
        }
    }
}
