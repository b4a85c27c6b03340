// Stand-in for the ChinaUMS UnifyPay SDK (not served): a payment request, the channel ("01"
// WeChat, "02" Alipay) and the order data from the backend.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
