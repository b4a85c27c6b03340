/*
 * Receives Xiaomi push events and forwards them to one static PushCallback by posting each call to
 * the main handler. onCommandResult reports the register command either as success with the
 * registration id or as a failure with the result code. The three message callbacks first convert
 * the MiPushMessage through buildMessage. unregister posts onUnregister together with the clearing
 * of the callback, then calls MiPushClient.unregisterPush straight away.
 */
package com.zk.push.miui;

import android.content.Context;

import zk.push.dispatch.PushCallback;
import zk.push.dispatch.PushConfig;
import zk.push.dispatch.PushMessage;
import zk.push.util.MainHandler;
import zk.push.util.PushLogger;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.json.JSONObject;

public class MiuiReceiver extends PushMessageReceiver {
    /**
     * Shared by every receiver instance; it is nulled by unregister's posted runnable or by
     * setCallback(null).
     */
    private static PushCallback callback;

    /**
     * Per-instance copy of the last successful register argument; the posted runnable reads it
     * when it runs, not when it is posted.
     */
    private String regId;

    public static void setCallback(PushCallback callback) {
        MiuiReceiver.callback = callback;
    }

    @Override
    public void onCommandResult(final Context context, final MiPushCommandMessage message) {
        String command = message.getCommand();
        PushLogger.write("mi onCommandResult command:" + command);
        List<String> arguments = message.getCommandArguments();
        // Holds the first command argument, or null when there are none; for a successful register
        // it holds the registration id.
        final String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // A result code of 0 counts as success. Any other code is passed to onRegister as the
            // status, narrowed to int, with a null id. Commands other than register are only
            // logged.
            if (message.getResultCode() == 0L) {
                regId = cmdArg1;
                if (callback != null) {
                    MainHandler.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onRegister(context, PushConfig.successCode, regId);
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
                                callback.onRegister(context, (int) message.getResultCode(), null);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(final Context context, MiPushMessage message) {
        PushLogger.write("mi onNotificationMessageArrived:" + message.toString());
        if (callback != null) {
            // The PushMessage is built on the receiving thread before posting, so the runnable
            // only hands over a finished object.
            final PushMessage pushMessage = buildMessage(message);
            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onNotificationArrived(context, pushMessage);
                    }
                }
            });
        }
    }

    @Override
    public void onNotificationMessageClicked(final Context context, MiPushMessage message) {
        PushLogger.write("mi onNotificationMessageClicked:" + message.toString());
        if (callback != null) {
            final PushMessage pushMessage = buildMessage(message);
            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onNotificationClicked(context, pushMessage);
                    }
                }
            });
        }
    }

    @Override
    public void onReceivePassThroughMessage(final Context context, MiPushMessage message) {
        PushLogger.write("mi onReceivePassThroughMessage:" + message.toString());
        if (callback != null) {
            final PushMessage pushMessage = buildMessage(message);
            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onPassThroughMessage(context, pushMessage);
                    }
                }
            });
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        PushLogger.write("mi onReceiveRegisterResult command:" + message.getCommand());
        // Only logs and defers to the base class; the registration outcome reaches the callback
        // through onCommandResult.
        super.onReceiveRegisterResult(context, message);
    }

    /**
     * The callback is cleared on the main thread after onUnregister, while unregisterPush runs
     * right away regardless.
     */
    public static void unregister(final Context context) {
        if (callback != null) {
            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A second unregister, posted before this one ran, finds it cleared.
                    if (callback != null) {
                        callback.onUnregister(context);
                        callback = null;
                    }
                }
            });
        }
        MiPushClient.unregisterPush(context);
    }

    private PushMessage buildMessage(MiPushMessage message) {
        PushMessage pushMessage = new PushMessage();
        pushMessage.setMessageId(message.getMessageId());
        pushMessage.setNotifyId(message.getNotifyType());
        // The SDK title is set first and is replaced by the content's JSON title field when the
        // content parses as a JSON object. JSON content without a title field therefore ends with
        // an empty title, while non-JSON content keeps the SDK title.
        pushMessage.setTitle(message.getTitle());
        pushMessage.setContent(message.getContent());
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            pushMessage.setTitle(jsonObject.optString("title"));
        } catch (Exception e) {
        }
        // 1 表示小米通道
        pushMessage.setRomType(1);
        return pushMessage;
    }
}
