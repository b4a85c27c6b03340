/*
 * Registers with Xiaomi push using an app id and key read from manifest meta-data, and hands
 * callback storage and unregistering to MiuiReceiver's static methods.
 */
package com.zk.push.miui;

import android.content.Context;

import zk.push.dispatch.PushCallback;
import zk.push.dispatch.PushChannel;
import zk.push.dispatch.util.ConfigReader;

import com.xiaomi.mipush.sdk.MiPushClient;

public class MiuiPushChannel implements PushChannel {
    @Override
    public void register(Context context, boolean isDebug, PushCallback callback) {
        // A null callback keeps any previously set one.
        if (callback != null) {
            MiuiReceiver.setCallback(callback);
        }
        // The register result comes back to MiuiReceiver.onCommandResult.
        MiPushClient.registerPush(context, ConfigReader.read(context, "com.xiaomi.push.app_id"), ConfigReader.read(context, "com.xiaomi.push.app_key"));
    }

    @Override
    public void unregister(Context context) {
        // Delegated to MiuiReceiver, which also holds the callback that register stored.
        MiuiReceiver.unregister(context);
    }
}
