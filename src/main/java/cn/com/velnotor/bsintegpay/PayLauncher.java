package cn.com.velnotor.bsintegpay;

import android.content.Context;
import android.content.Intent;

/**
 * Payment Activate
 *
 */
public class PayLauncher {
    /**
     * Callback of the current payment
     */
    public static PayCallback callback;

    /**
     * Launched payment screen
     * @param context
     * @param appKey Merchant key
     * @param dealerCode Dealer Code
     * @param orderId order number
     * @param payAmount Payment Amount
     * @param cb Callback interface
     */
    public static void startPay(Context context,String appKey,String dealerCode,String orderId,float payAmount,PayCallback cb){
        // The checks run in a fixed order and stop at the first failure, so exactly one error is
        // reported. When a check fails, the error goes to cb synchronously and no screen is
        // started.
        if(context == null){
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.code = "E100";
            errorInfo.message = "context不能为空";
            cb.onPayError(errorInfo);
            return;
        }
        // Only null is rejected here. An empty string passes this check and the ones below.
        if(appKey == null){
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.code = "E001";
            errorInfo.message = "商户KEY不能为空";
            cb.onPayError(errorInfo);
            return;
        }
        if(dealerCode == null){
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.code = "E002";
            errorInfo.message = "经销商编号不能为空";
            cb.onPayError(errorInfo);
            return;
        }
        if(orderId == null){
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.code = "E003";
            errorInfo.message = "订单编号不能为空";
            cb.onPayError(errorInfo);
            return;
        }
        // The minimum is inclusive: 10 is accepted, while 9.99 returns E004.
        if(payAmount<10){
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.code = "E004";
            errorInfo.message = "支付金额小于最小金额";
            cb.onPayError(errorInfo);
            return;
        }

        // The callback is kept in a static field, so a second startPay call replaces the callback
        // of any payment still in progress.
        callback = cb;
        Intent intent = new Intent(context,WantToPayActivity.class);
        intent.putExtra("appKey",appKey);
        intent.putExtra("dealerCode",dealerCode);
        intent.putExtra("orderId",orderId);
        // The amount is stored as a float extra. It must be read back with getFloatExtra, because
        // other typed getters return their default value.
        intent.putExtra("payAmount",payAmount);
        context.startActivity(intent);
    }

    /**
     * Hands a result posted by the payment screens to the callback of the current payment: a
     * PayResult to onPaySuccess, an ErrorInfo to onPayError. Nothing is delivered while no
     * callback has been given.
     */
    public static class EventPoster {
        public static void post(Object event) {
            if (callback == null) {
                return;
            }
            if (event instanceof PayResult) {
                callback.onPaySuccess((PayResult) event);
            } else if (event instanceof ErrorInfo) {
                callback.onPayError((ErrorInfo) event);
            }
        }
    }
}
