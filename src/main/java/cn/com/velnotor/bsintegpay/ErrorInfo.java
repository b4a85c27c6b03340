package cn.com.velnotor.bsintegpay;

/**
 * Error Info
 *
 */
public class ErrorInfo {
    /**
     * code
     */
    public String code;

    /**
     * message
     */
    public String message;
}
