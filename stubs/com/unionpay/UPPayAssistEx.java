// Stand-in for the UnionPay payment control (not served): startPay hands the order (tn) to the
// UnionPay client for payment; the client answers the calling activity (request code 10) with
// "pay_result". Billing is not rebuilt: startPay starts the client only when one is installed
// (an activity answers ACTION_PAY in package com.unionpay), else returns -1. The client's answer
// is payResult(tn): "cancel" (not paid) unless a test itself marked the order paid with
// markPaid(tn), then "success"; a test hands it to the activity as the client would.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class UPPayAssistEx {
    public static final String ACTION_PAY = "com.unionpay.uppay.PAY";
    public static final int REQUEST_CODE = 10;
    private static final Set<String> paidOrders = new HashSet<>();

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(ACTION_PAY).setPackage("com.unionpay")
                .putExtra("tn", tn).putExtra("mode", mode)
                .putExtra("spId", spId).putExtra("sysProvider", sysProvider);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return -1;
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return 0;
    }

    /** Test hook: the user paid this order in the UnionPay client. */
    public static synchronized void markPaid(String tn) {
        paidOrders.add(tn);
    }

    /** Test hook: the result data the UnionPay client sends back for the order. */
    public static synchronized Intent payResult(String tn) {
        return new Intent().putExtra("pay_result", paidOrders.contains(tn) ? "success" : "cancel");
    }
}
