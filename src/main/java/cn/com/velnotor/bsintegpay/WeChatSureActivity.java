/*
 * Shows the WeChat variant of the QR payment screen. onCreate parses the amount and fee extras
 * from the intent, fills the labels and decodes the Base64 QR image, and the back button finishes
 * the activity. click captures the window once into screenBitmap and sets saveDir, then either
 * passes the capture to PayLauncher.callback with the tag "2" or writes it to storage.
 * saveScreenshot uses the state that click prepared, and Counter.count is a shared counter that is
 * raised before each save.
 */
package cn.com.velnotor.bsintegpay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

import cn.com.velnotor.bsintegpay.util.Counter;
import cn.com.velnotor.bsintegpay.util.LogUtil;

public class WeChatSureActivity  extends Activity{
	private TextView validTimeView;
	private ImageView qrImageView;
	private String pictureBase64;
	private String validTime;
	private Button backButton;

	private TextView showContentsView;
	/**
	 * Filled only when null, so every later share or save reuses the first capture.
	 */
	private Bitmap screenBitmap = null;
	/**
	 * Reset on every click; it is null when external storage is not mounted.
	 */
	String saveDir;
	String payAmountText;
	String showContents;
	Double payAmountValue;
	Double ksfFee;
	Double jxsFee;
	private TextView payAmountView;
	private TextView feeView;
	private TextView arrivalView;
	private TextView cardNameView;
	private TextView cardNumView;
	private TextView myPayAmountView;
	private TextView ksfFeeView;
	private TextView myPayAmountFeeView;
	private String arrivalAmount;
	private String ksfFeeText;
	private String jxsFeeText;

	/**
	 * Writes screenBitmap to saveDir as "Screen_" plus a yyyyMMddHHmmss timestamp plus
	 * Counter.count plus ".png". A count of 7 gives a name ending in the timestamp digits and
	 * "7.png". Missing directories and files are created, and an existing file of the same name is
	 * overwritten. Any exception is printed and no toast is shown.
	 */
	private void saveScreenshot(){
		String fname="";
		try{
			File file=new File(saveDir);
			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			java.util.Date curDate = new java.util.Date();
			String dateStr = dayFormat.format(curDate);
			LogUtil.log("config.numb2222=="+Counter.count);
			fname=saveDir+"/Screen_"+dateStr+Counter.count+".png";
			File screenshotFile=new File(fname);
			if (!file.exists()) {
				file.mkdirs();
			}
			if(!screenshotFile.exists()){
				screenshotFile.createNewFile();
			}
			FileOutputStream out=new FileOutputStream(screenshotFile);
			screenBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			Toast.makeText(WeChatSureActivity.this, "截屏文件已保存至SDCard/SamplePayment/ScreenImage/下", Toast.LENGTH_LONG).show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Gives the external storage root path only while its state is MEDIA_MOUNTED, otherwise null.
	 */
	private String getStorageDir(){
		File textSD=null;
		boolean canWrite = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		//判断是否存在sdcard
		if(canWrite){
			textSD=Environment.getExternalStorageDirectory();
		}
		return textSD == null ? null : textSD.toString();
	}

	/**
	 * This is the layout's shared click handler, and only two view ids lead to an action.
	 */
	public void click(View view){
		if(screenBitmap==null){
			Display display = getWindowManager().getDefaultDisplay();
			screenBitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
			View cv = getWindow().getDecorView();
			cv.setDrawingCacheEnabled(true);
			// The drawing cache of the decor view replaces the blank bitmap created above, and it
			// is the capture that is kept.
			screenBitmap = cv.getDrawingCache();
		}
		// Set before either branch since saveScreenshot depends on it. With no SD card mounted it
		// stays null and nothing is saved.
		String storageDir = getStorageDir();
		saveDir = storageDir == null ? null : storageDir+"/SamplePayment/ScreenImage";
		if (view.getId()==ViewIds.ib_shape){
			QrCodeInfo info = new QrCodeInfo();
			// The text "2" marks the capture as coming from this screen, while the Alipay screen
			// sends "1".
			info.qrCodeText = "2";
			info.qrCodeImage = screenBitmap;
			PayLauncher.callback.onQrCode(info);
		}else if(view.getId()==ViewIds.get_picture && saveDir != null){
			// Raising the count first keeps file names distinct even for two saves within the same
			// second.
			Counter.count = Counter.count + 1;
			saveScreenshot();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must precede setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar
		setContentView(LayoutRes.activity_we_chat_sure);
		qrImageView = (ImageView)findViewById(ViewIds.ivTwoCode);
		validTimeView = (TextView)findViewById(ViewIds.past_time);
		showContentsView = (TextView)findViewById(ViewIds.showContents);
		payAmountView = (TextView)findViewById(ViewIds.payAmount);
		feeView = (TextView)findViewById(ViewIds.fee);
		arrivalView = (TextView)findViewById(ViewIds.arrivalAmount);
		cardNameView = (TextView)findViewById(ViewIds.cardName);
		cardNumView = (TextView)findViewById(ViewIds.cardNum);
		myPayAmountView = (TextView)findViewById(ViewIds.myPayAmount);
		ksfFeeView = (TextView)findViewById(ViewIds.KSFfee);
		myPayAmountFeeView = (TextView)findViewById(ViewIds.myPayAmountFee);

		Intent intent = getIntent();
		String weChatRateValue = intent.getStringExtra("weChatRate");
		payAmountText = intent.getStringExtra("payAmount");
		pictureBase64 = intent.getStringExtra("picture");
		validTime = intent.getStringExtra("time_long");
		showContents = intent.getStringExtra("showContents");
		arrivalAmount = intent.getStringExtra("ygArrivalAmount");
		ksfFeeText = intent.getStringExtra("ygKsfFee");
		jxsFeeText = intent.getStringExtra("ygJxsFee");
		// Every amount extra must be present and numeric, or parseDouble throws and the activity
		// cannot start.
		payAmountValue = Double.parseDouble(payAmountText);
		Double arrivalPrice = Double.parseDouble(arrivalAmount);
		ksfFee = Double.parseDouble(ksfFeeText);
		jxsFee = Double.parseDouble(jxsFeeText);

		String cardName = intent.getStringExtra("cardName");
		String cardNum = intent.getStringExtra("cardNum");
		cardNameView.setText(cardName);
		cardNumView.setText(cardNum);
		payAmountView.setText("¥"+payAmountText+"元");
		validTimeView.setText("二维码的有效期至："+validTime);

		showContentsView.setText(showContents);
		// The prepaid amount is payAmount minus the user's fee to two decimals, so "50" and "0.3"
		// show 49.70.
		myPayAmountView.setText("您预付的货款金额："+String.format("%.2f", (payAmountValue-jxsFee))+"元");
		ksfFeeView.setText("示例公司承担的手续费："+ksfFeeText+"元");
		myPayAmountFeeView.setText("您承担的手续费："+jxsFeeText+"元");

		// The total fee is the sum of both parsed fees, rounded to two decimals for display.
		feeView.setText("预估手续费总额："+String.format("%.2f", (ksfFee+jxsFee))+"元");
		arrivalView.setText("预估到账金额："+arrivalAmount+"元");
		// Undecodable image bytes give a null bitmap.
		byte[] bytes = Base64.decode(pictureBase64, Base64.DEFAULT);
		Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		qrImageView.setImageBitmap(bmp);
		 backButton = (Button)findViewById(ViewIds.bt_back);
		 backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WeChatSureActivity.this.finish();
			}
		});
	}
}
