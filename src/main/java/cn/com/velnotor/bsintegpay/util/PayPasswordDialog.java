/*
 * Shows a payment confirmation dialog with amounts, card details and an SMS code field. The caller
 * creates it with one click listener, calls setData, then shows it; onCreate then fills the views
 * from the stored values and sizes the window. The same listener serves the close icon, the
 * get-code area and, once a code is typed, the submit button, so it has to tell them apart by
 * view. startCountDown runs a two-minute timer that locks the get-code area and shows the seconds
 * left.
 */
package cn.com.velnotor.bsintegpay.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.velnotor.bsintegpay.ColorIds;
import cn.com.velnotor.bsintegpay.DrawableIds;
import cn.com.velnotor.bsintegpay.LayoutRes;
import cn.com.velnotor.bsintegpay.ViewIds;

import java.text.DecimalFormat;

public class PayPasswordDialog extends Dialog {

	public EditText smsCodeInput; // 短信验证码输入框
	private ImageView closeButton;
	private Button submitButton;
	private RelativeLayout smsLayout;
	public TextView smsTextView; // 获取验证码

	private int selectionStart;
	private int selectionEnd;

	private String payAmount; // 支付金额
	private String feeTotal; // 手续费合计

	private String cardName;
	private String cardNumber;
	
	private String arrivalAmount; // 到账金额
	private String ygArrivalAmount; // 有供即到到账金额
	private String feeAmount; // 手续费
	private String ksfFee; // 快收付手续费

	private String bankCardNum; // 快捷支付银行卡号（Base64）
	private String showContents; // 产品名称
	Activity activity;

	private TextView payAmountView;
	private TextView feeView;
	private TextView arrivalAmountView;
	private TextView cardNameView;
	private TextView cardNumView;
	private TextView bankNameView;
	private TextView feeTotalView;
	private TextView ygArriveView;
	private TextView ksfFeeView;
	private TextView showContentsView; // 产品名称

	private SmsCountDownTimer smsTimer;
	private View.OnClickListener clickListener;

	public PayPasswordDialog(Activity context, int theme,
			View.OnClickListener clickListener) {
		super(context, theme);
		this.activity = context;
		this.clickListener = clickListener;
		// 60 * 1000 * 2 = 120000 ms with a 1000 ms step, so about 120 ticks one second apart.
		smsTimer = new SmsCountDownTimer(60 * 1000 * 2, 1000);
	}

	/**
	 * Runs on the first show(), so setData must be called before it. Later setData calls do not
	 * refresh the views. Every amount goes through Double.parseDouble, which throws on null or
	 * non-numeric text, and bankCardNum must be valid Base64.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.input_password);

		payAmountView = (TextView) findViewById(ViewIds.payAmount);
		feeView = (TextView) findViewById(ViewIds.fee);
		arrivalAmountView = (TextView) findViewById(ViewIds.arrivalAmount);
		cardNameView = (TextView) findViewById(ViewIds.tv_cardName);
		cardNumView = (TextView) findViewById(ViewIds.cardNum);
		bankNameView = (TextView) findViewById(ViewIds.tv_bankName);
		feeTotalView = (TextView) findViewById(ViewIds.fee_totle);
		ygArriveView = (TextView) findViewById(ViewIds.yg_arrive);
		ksfFeeView = (TextView) findViewById(ViewIds.ksffee);
		showContentsView = (TextView) findViewById(ViewIds.show_contents);

		closeButton = (ImageView) findViewById(ViewIds.imageView_close);
		smsCodeInput = (EditText) findViewById(ViewIds.edit_sms);
		// Looked up before the watcher is added: setInputType and setTransformationMethod below
		// re-set the text, which already runs the watcher, and the watcher sets this button.
		submitButton = (Button) findViewById(ViewIds.bt_save);
		smsCodeInput.addTextChangedListener(new PasswordTextWatcher());
		// Numeric keypad input, shown as password dots by the transformation method.
		smsCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		smsCodeInput.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		smsLayout = (RelativeLayout) findViewById(ViewIds.get_sms);
		smsTextView = (TextView) findViewById(ViewIds.tv_get_sms); // 获取验证码

		LogUtil.log(bankCardNum + "+" + payAmount + "+"+ feeTotal);
		// The pattern keeps at least one integer digit and exactly two decimals, so "12.5" shows
		// as ¥12.50元 and ".5" as ¥0.50元.
		DecimalFormat decimalFormat = new DecimalFormat("######0.00");
		cardNameView.setText(cardName);
		cardNumView.setText(cardNumber);
		// Longer decimals are rounded by DecimalFormat's default half-even mode.
		payAmountView.setText("¥" + decimalFormat.format(Double.parseDouble(payAmount)) + "元");
		feeView.setText("¥" + decimalFormat.format(Double.parseDouble(feeAmount)) + "元");
		arrivalAmountView.setText("¥" + decimalFormat.format(Double.parseDouble(arrivalAmount)) + "元");
		ksfFeeView.setText("¥" + decimalFormat.format(Double.parseDouble(ksfFee)) + "元");
		feeTotalView.setText("¥" + decimalFormat.format(Double.parseDouble(feeTotal)) + "元");
		ygArriveView.setText("¥" + decimalFormat.format(Double.parseDouble(ygArrivalAmount)) + "元");
		showContentsView.setText(showContents);
		// The decoded bytes become text in the default charset, and that text is shown in the bank
		// name view.
		String str = new String(Base64.decode(bankCardNum, Base64.NO_WRAP));
		bankNameView.setText(str);

		// 设置弹出来的dialog的大小
		Window window = this.getWindow();
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes(); // 获取对话框当前的参数值
		// On a 1080-pixel-wide display this gives 864 pixels; the other window attributes are kept
		// as read.
		params.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		window.setAttributes(params); // 设置生效
		this.setCancelable(true); // 可以取消
		closeButton.setOnClickListener(clickListener);
		smsLayout.setOnClickListener(clickListener);
		LogUtil.log(bankCardNum + "+" + payAmount + "+"+ feeTotal);
	}

	/**
	 * 给控件赋值
	 */
	public void setData(String cardName, String cardNumber, String bankCardNum, String payAmount,
						String feeTotal, String showContents, String arrivalAmount, String ygArrivalAmount,
						String feeAmount, String ksfFee) {
		this.bankCardNum = bankCardNum;
		this.payAmount = payAmount;
		this.feeTotal = feeTotal;
		this.showContents = showContents;
		this.arrivalAmount = arrivalAmount;
		this.ygArrivalAmount = ygArrivalAmount;
		this.feeAmount = feeAmount;
		this.ksfFee = ksfFee;
		this.cardName = cardName;
		this.cardNumber = cardNumber;
		LogUtil.log(this.bankCardNum + "+" + this.payAmount + "+"+ this.feeTotal);
	}

	/**
	 * 根据验证码输入切换提交按钮状态
	 */
	class PasswordTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// The cursor end stands in for the text length: typing one digit puts it at 1 and
			// enables submit, and deleting back to empty puts it at 0.
			selectionStart = smsCodeInput.getSelectionStart();
			selectionEnd = smsCodeInput.getSelectionEnd();
			if (selectionEnd > 0) {
				submitButton.setBackgroundResource(DrawableIds.pay_immediately_one);
				submitButton.setText("确认提交");
				// The listener is attached on the first non-empty text and this code never removes
				// it; an empty field only changes the label and background.
				submitButton.setOnClickListener(clickListener);

			} else {
				submitButton.setText("请输入验证码");
				submitButton.setBackgroundResource(DrawableIds.pay_immediately);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	/**
	 * Call only after the dialog has been shown, since the ticks update views found in onCreate.
	 * Calling it again sets a new end two minutes from then.
	 */
	public void startCountDown() {
		smsTimer.start();
	}

	/**
	 * Countdown that drives the get-code area; each dialog has its own and it touches only that
	 * dialog's views.
	 */
	class SmsCountDownTimer extends CountDownTimer {

		public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When time runs out, the area is unlocked and shows the get-code label on the gray2
			// background.
			smsTextView.setText("获取验证码");
			smsLayout.setBackgroundResource(ColorIds.gray2);
			smsLayout.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Locks the area on each tick. The seconds shown are truncated, so 45300 ms left reads
			// "45s后重新发送".
			smsLayout.setClickable(false);
			smsLayout.setBackgroundResource(ColorIds.gray3);
			smsTextView.setText(millisUntilFinished / 1000 + "s后重新发送");
		}
	}
}
