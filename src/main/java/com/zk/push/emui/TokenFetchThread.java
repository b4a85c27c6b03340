/*
 * Fetches the HMS token on a background thread, using the app id from the app configuration. When
 * a non-empty token comes back and a callback exists, it posts a TokenDeliveryTask to the main
 * handler. On this path an empty token or an ApiException produces no callback, and the failure is
 * only logged.
 */
package com.zk.push.emui;

import android.content.Context;
import android.text.TextUtils;

import zk.push.dispatch.PushCallback;
import zk.push.dispatch.util.ConfigReader;
import zk.push.util.MainHandler;
import zk.push.util.PushLogger;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

class TokenFetchThread extends Thread {
    final Context context;
    final PushCallback callback;

    TokenFetchThread(Context context, PushCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            String token = HmsInstanceId.getInstance(context).getToken(ConfigReader.read(context, "com.huawei.hms.client.appid"), "HCM");
            if (!TextUtils.isEmpty(token) && callback != null) {
                MainHandler.getMainHandler().post(new TokenDeliveryTask(this, token));
            }
        } catch (ApiException e) {
            PushLogger.write("emui register fail:" + e.getMessage());
        }
    }
}
