package cn.com.velnotor.bsintegpay;

/**
 * Call Back
 *
 */
public interface PayCallback {
    /**
     * Pay Success
     */
    void onPaySuccess(PayResult result);

    /**
     * Pay Error
     */
    void onPayError(ErrorInfo errorInfo);

    /**
     * Return QrCode
     */
    void onQrCode(QrCodeInfo qrCodeInfo);


}
