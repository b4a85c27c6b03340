/*
 * Shows a prepared QR payment screen. onCreate reads the amounts, fees, card details, validity
 * text and a Base64 QR image from the launching intent and fills the views, and the back button
 * finishes the activity. click is the layout's shared click handler: it captures the window once
 * into screenBitmap and recomputes saveDir, then either hands the capture to PayLauncher.callback
 * tagged "1" or saves it as a PNG. saveScreenshot relies on click having set both screenBitmap and
 * saveDir first. Counter.count is a shared static that is raised before each save and goes into
 * the file name.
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

public class AlipaySureActivity extends Activity {

    private Button backButton;
    private TextView validTimeView;
    private ImageView qrImageView;
    private String pictureBase64;
    private String validTime;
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
    private TextView showContentsView;
    private TextView myPayAmountView;
    private TextView ksfFeeView;
    private TextView myPayAmountFeeView;
    /**
     * Assigned only while null, so every later click reuses the bitmap from the first capture.
     */
    private Bitmap screenBitmap = null;
    /**
     * Reset on every click from the external storage root; it is null when no card is mounted.
     */
    String saveDir;
    /**
     * Path of the most recently written screenshot, set by saveScreenshot.
     */
    String screenshotPath;
    private String arrivalAmount;
    private String ksfFeeText;
    private String jxsFeeText;

    /**
     * The file name is "Screen_" plus a yyyyMMddHHmmss timestamp plus Counter.count, so with a
     * count of 3 the name ends in the 14 timestamp digits followed by "3.png". The directory and
     * the file are created if they are missing, and a FileOutputStream opened without append
     * overwrites any file of the same name. PNG is lossless, so the quality value 90 is ignored.
     * Any exception, such as a failed write, is printed and the toast is skipped.
     */
    private void saveScreenshot() {
        try {
            File file = new File(saveDir);
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            java.util.Date curDate = new java.util.Date();
            String dateStr = dayFormat.format(curDate);
            LogUtil.log("config.numb==" + dateStr);
            screenshotPath = saveDir + "/Screen_" + dateStr + Counter.count + ".png";
            File screenshotFile = new File(screenshotPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            if (!screenshotFile.exists()) {
                screenshotFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(screenshotFile);
            screenBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            Toast.makeText(AlipaySureActivity.this, "截屏文件已保存至SDCard/SamplePayment/ScreenImage/下", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise null;
     * click uses the null to block saving.
     */
    private String getStorageDir() {
        File textSD = null;
        boolean canWrite = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        //判断是否存在sdcard
        if (canWrite){
            textSD = Environment.getExternalStorageDirectory();
        }
        return textSD == null ? null : textSD.toString();
    }

    /**
     * Any other view id that routes here only triggers the capture and the saveDir update.
     */
    public void click(View view) {
        // The decor view's drawing cache becomes the capture, replacing the blank bitmap that was
        // created just before.
        if (screenBitmap == null) {
            Display display = getWindowManager().getDefaultDisplay();
            screenBitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
            View cv = getWindow().getDecorView();
            cv.setDrawingCacheEnabled(true);
            screenBitmap = cv.getDrawingCache();
        }
        // Computed before either branch because saveScreenshot reads it. With no SD card mounted it
        // stays null and nothing is saved.
        String storageDir = getStorageDir();
        saveDir = storageDir == null ? null : storageDir + "/SamplePayment/ScreenImage";
        // Share path: the capture goes to the static callback with the text "1", while the WeChat
        // screen sends "2".
        if (view.getId() == ViewIds.Alipay_shape) {
            QrCodeInfo info = new QrCodeInfo();
            info.qrCodeText = "1";
            info.qrCodeImage = screenBitmap;
            PayLauncher.callback.onQrCode(info);
        } else if (view.getId() == ViewIds.get_picture && saveDir != null) {
            // Raising the count before the save gives a new file name even when two saves fall
            // within the same second.
            Counter.count = Counter.count + 1;
            saveScreenshot();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar
        setContentView(LayoutRes.activity_alipay_sure);
        qrImageView = (ImageView) findViewById(ViewIds.ivTwoCode);
        validTimeView = (TextView) findViewById(ViewIds.past_time);
        payAmountView = (TextView) findViewById(ViewIds.payAmount);
        feeView = (TextView) findViewById(ViewIds.fee);
        arrivalView = (TextView) findViewById(ViewIds.arrivalAmount);
        cardNameView = (TextView) findViewById(ViewIds.cardName);
        cardNumView = (TextView) findViewById(ViewIds.cardNum);
        showContentsView = (TextView) findViewById(ViewIds.showContents);
        myPayAmountView = (TextView) findViewById(ViewIds.myPayAmount);
        ksfFeeView = (TextView) findViewById(ViewIds.KSFfee);
        myPayAmountFeeView = (TextView) findViewById(ViewIds.myPayAmountFee);
        Intent intent = getIntent();
        pictureBase64 = intent.getStringExtra("picture");
        String aliPayRateValue = intent.getStringExtra("alipayRate");
        payAmountText = intent.getStringExtra("payAmount");
        showContents = intent.getStringExtra("showContents");
        arrivalAmount = intent.getStringExtra("ygArrivalAmount");
        ksfFeeText = intent.getStringExtra("ygKsfFee");
        jxsFeeText = intent.getStringExtra("ygJxsFee");
        String cardName = intent.getStringExtra("cardName");
        String cardNum = intent.getStringExtra("cardNum");
        cardNameView.setText(cardName);
        cardNumView.setText(cardNum);
        // Each amount extra must be a numeric string. A missing or malformed one makes parseDouble
        // throw, and the activity fails to start.
        payAmountValue = Double.parseDouble(payAmountText);
        Double arrivalPrice = Double.parseDouble(arrivalAmount);
        ksfFee = Double.parseDouble(ksfFeeText);
        jxsFee = Double.parseDouble(jxsFeeText);
        payAmountView.setText("¥" + payAmountText + "元");
        showContentsView.setText(showContents);
        validTime = intent.getStringExtra("time_long");
        validTimeView.setText("二维码的有效期至：" + validTime);

        // The prepaid amount is payAmount minus the fee the user bears, rounded to two places: a
        // payAmount of "100" and a ygJxsFee of "0.6" show 99.40.
        myPayAmountView.setText("您预付的货款金额：" + String.format("%.2f", (payAmountValue - jxsFee)) + "元");
        ksfFeeView.setText("示例公司承担的手续费：" + ksfFeeText + "元");
        myPayAmountFeeView.setText("您承担的手续费：" + jxsFeeText + "元");

        // The two fees are summed as doubles and formatted to two places, so a sum that lands just
        // short of 0.9 still prints as 0.90.
        feeView.setText("预估手续费总额：" + String.format("%.2f", (ksfFee + jxsFee)) + "元");
        arrivalView.setText("预估到账金额：" + arrivalAmount + "元");
        // Bytes that are not an image decode to null, which leaves the view empty.
        byte[] bytes = Base64.decode(pictureBase64, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        qrImageView.setImageBitmap(bmp);

        // The back button only closes this screen and returns to the previous activity.
        backButton = (Button) findViewById(ViewIds.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlipaySureActivity.this.finish();
            }
        });

    }
}
