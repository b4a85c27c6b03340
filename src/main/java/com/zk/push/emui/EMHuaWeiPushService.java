/*
 * Receives Huawei HMS push events and forwards them to one static PushCallback, always by posting
 * to the main handler rather than calling it on the service thread. setCallback installs the
 * listener. onMessageReceived turns a data payload into a PushMessage, and onNewToken reports the
 * token as a registration result. unregister reports onUnregister, clears the callback and deletes
 * the token in the background. Every posted runnable rechecks the callback, since unregister can
 * null it after the post and before the run.
 */
package com.zk.push.emui;

import android.content.Context;
import android.text.TextUtils;

import zk.push.dispatch.PushCallback;
import zk.push.dispatch.PushConfig;
import zk.push.dispatch.PushMessage;
import zk.push.dispatch.util.ConfigReader;
import zk.push.util.MainHandler;
import zk.push.util.PushLogger;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import org.json.JSONObject;

public class EMHuaWeiPushService extends HmsMessageService {
    /**
     * Static so it can be set by HuaweiPushPlatform without a service instance; every instance
     * reads the same listener, and unregister's posted runnable sets it back to null.
     */
    private static PushCallback callback;

    public static void setCallback(PushCallback callback) {
        EMHuaWeiPushService.callback = callback;
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        super.onMessageReceived(message);
        PushLogger.write("emui onMessageReceived:" + message.toString());
        try {
            if (callback != null) {
                final PushMessage pushMessage = new PushMessage();
                // The raw data string is used as the content as is. The title is set only when
                // that string parses as a JSON object, and optString gives an empty string when
                // the title key is missing. A parse failure is swallowed, so a non-JSON payload
                // still arrives, just without a title.
                pushMessage.setContent(message.getData());
                try {
                    JSONObject jsonObject = new JSONObject(message.getData());
                    pushMessage.setTitle(jsonObject.optString("title"));
                } catch (Exception e) {
                }
                // 2 表示华为通道
                pushMessage.setRomType(2);
                // A data message is a pass-through message. Callbacks are posted through
                // MainHandler rather than run on the service thread.
                MainHandler.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPassThroughMessage(EMHuaWeiPushService.this, pushMessage);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while building or posting the message is only printed, so that message
            // never reaches the callback.
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        PushLogger.write("emui onMessageSent:" + msgId);
    }

    @Override
    public void onNewToken(final String token) {
        PushLogger.write("emui onNewToken:" + token);
        // A non-empty token goes to onRegister with PushConfig.successCode; an empty one sends
        // PushConfig.invalidValue and a null token.
        if (!TextUtils.isEmpty(token)) {
            if (callback != null) {
                MainHandler.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onRegister(EMHuaWeiPushService.this, PushConfig.successCode, token);
                        }
                    }
                });
            }
        } else {
            if (callback != null) {
                MainHandler.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onRegister(EMHuaWeiPushService.this, PushConfig.invalidValue, null);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        PushLogger.write("emui onSendError:" + msgId);
        super.onSendError(msgId, exception);
    }

    public static void unregister(final Context context) {
        if (callback != null) {
            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A second unregister, posted before this one ran, finds it cleared.
                    if (callback != null) {
                        callback.onUnregister(context);
                        // Cleared inside the posted runnable after onUnregister, so deliveries queued
                        // before this one still reach the callback.
                        callback = null;
                    }
                }
            });
        }
        // deleteToken runs on its own thread, independent of the posted callback clearing, using
        // the HMS app id read from the app configuration; an ApiException is only logged.
        new Thread(){
            @Override
            public void run() {
                try {
                    HmsInstanceId.getInstance(context).deleteToken(ConfigReader.read(context, "com.huawei.hms.client.appid"), "HCM");
                } catch (ApiException e) {
                    PushLogger.write("emui unregister fail:" + e.getMessage());
                }
            }
        }.start();
    }
}
