// Stand-in for the ChinaUMS UnifyPay SDK (not served): sends a payment request to the pay channel
// and tells the listener how it ended, on the main thread. Billing is not rebuilt and no payment
// is made here: a request without channel or order data answers "1001" (parameter error); any
// other answers "1000" (the user cancelled, not paid), except an order (payData) that a test itself
// marked paid with markPaid, which answers "0000".
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class UnifyPayPlugin {
    private static UnifyPayPlugin instance;
    private static final Set<String> paidOrders = new HashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UnifyPayListener listener;

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    /** Test hook: the user paid this order. */
    public static synchronized void markPaid(String payData) {
        paidOrders.add(payData);
    }

    private static synchronized boolean isPaid(String payData) {
        return paidOrders.contains(payData);
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        final String resultCode;
        String message;
        if (TextUtils.isEmpty(request.payChannel) || TextUtils.isEmpty(request.payData)) {
            resultCode = "1001";
            message = "参数错误";
        } else if (isPaid(request.payData)) {
            resultCode = "0000";
            message = "支付成功";
        } else {
            resultCode = "1000";
            message = "用户取消支付";
        }
        final String resultInfo;
        try {
            resultInfo = new JSONObject().put("resultMsg", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final UnifyPayListener payListener = listener;
        if (payListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    payListener.onResult(resultCode, resultInfo);
                }
            });
        }
    }
}
