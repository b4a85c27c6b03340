package cn.com.velnotor.bsintegpay;

/**
 * Result of a successful payment
 *
 */
public class PayResult {
    /**
     * order number
     */
    public String orderNumber;

    /**
     * Processing results message
     */
    public String resultMessage;
}
