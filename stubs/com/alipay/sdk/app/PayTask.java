// Stand-in for the Alipay SDK (not served): PayTask hands an order to Alipay and waits until the
// user has paid or left. Billing is not rebuilt and no payment is made here: payV2 answers
// resultStatus "6001" (the user left without paying) for every order, except one that a test
// itself marked paid with markPaid(orderInfo), which answers "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PayTask {
    private static final Set<String> paidOrders = new HashSet<>();

    public PayTask(Activity activity) {
    }

    /** Test hook: the user paid this order. */
    public static synchronized void markPaid(String orderInfo) {
        paidOrders.add(orderInfo);
    }

    private static synchronized boolean isPaid(String orderInfo) {
        return paidOrders.contains(orderInfo);
    }

    /**
     * showLoading is ignored and nothing is shown; the SDK's payV2 opens Alipay's payment screens
     * from the Activity given to the constructor.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean paid = isPaid(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "用户中途取消");
        result.put("result", "");
        return result;
    }
}
