// Stand-in for the Xiaomi MiPush SDK (not served): the base of the app's push receiver. The push
// service delivers by broadcast (action RECEIVE_MESSAGE, sent by MiPushClient's test hooks);
// onReceive passes a command result to onCommandResult (a "register" result to
// onReceiveRegisterResult first) and a message to the method of its event: arrived, clicked or
// pass-through.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_PAYLOAD = "mipush_payload";
    static final String EXTRA_EVENT = "mipush_event";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        if (payload instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) payload;
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        } else if (payload instanceof MiPushMessage) {
            MiPushMessage message = (MiPushMessage) payload;
            switch (intent.getIntExtra(EXTRA_EVENT, -1)) {
                case MiPushClient.EVENT_ARRIVED:
                    onNotificationMessageArrived(context, message);
                    break;
                case MiPushClient.EVENT_CLICKED:
                    onNotificationMessageClicked(context, message);
                    break;
                case MiPushClient.EVENT_PASS_THROUGH:
                    onReceivePassThroughMessage(context, message);
                    break;
                default:
                    break;
            }
        }
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
