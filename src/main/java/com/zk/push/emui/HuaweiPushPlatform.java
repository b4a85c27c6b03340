/*
 * Registers the Huawei channel by installing a non-null callback on EMHuaWeiPushService and then
 * fetching the token on a background thread; unregister delegates to the service.
 */
package com.zk.push.emui;

import android.content.Context;

import zk.push.dispatch.PushCallback;
import zk.push.dispatch.PushChannel;

public class HuaweiPushPlatform implements PushChannel {
    @Override
    public void register(Context context, boolean isDebug, PushCallback callback) {
        if (callback != null) {
            EMHuaWeiPushService.setCallback(callback);
        }
        new TokenFetchThread(context, callback).start();
    }

    @Override
    public void unregister(Context context) {
        EMHuaWeiPushService.unregister(context);
    }
}
