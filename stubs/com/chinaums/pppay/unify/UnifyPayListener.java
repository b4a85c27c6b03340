// Stand-in for the ChinaUMS UnifyPay SDK (not served): the answer to a payment request, a result
// code ("0000" paid) and a JSON text with resultMsg.
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}
