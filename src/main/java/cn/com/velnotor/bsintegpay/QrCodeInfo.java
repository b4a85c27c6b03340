package cn.com.velnotor.bsintegpay;

import android.graphics.Bitmap;

/**
 * qrCode info
 *
 */
public class QrCodeInfo {
    /**
     * qrCodeImage
     */
    public Bitmap qrCodeImage;
    /**
     * qrCodeText
     */
    public String qrCodeText;

}
