// Stand-in for the Xiaomi MiPush SDK (not served), its MiPushClient. The push service is not
// rebuilt; a test plays it with the deliver* hooks, which answer by broadcast to the app's
// PushMessageReceiver as the service does: deliverRegisterResult answers a registration the app
// asked for with registerPush (result code 0 and the registration id, or an error code), and
// deliverMessage hands a registered app a message. unregisterPush gives the registration up.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final int EVENT_ARRIVED = 1;
    public static final int EVENT_CLICKED = 2;
    public static final int EVENT_PASS_THROUGH = 3;

    private static String appId;
    private static String regId;

    /**
     * The context and appKey are ignored here and no request is sent anywhere, whereas the SDK's
     * client registers with the push service using the app id and key; here only a later
     * deliverRegisterResult answers.
     */
    public static synchronized void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
    }

    public static synchronized void unregisterPush(Context context) {
        appId = null;
        regId = null;
    }

    /**
     * Test hook: the push service answers the registration; code 0 registers the app under regId.
     * False (nothing sent) when the app has not asked to register.
     */
    public static boolean deliverRegisterResult(Context context, long resultCode, String regId) {
        synchronized (MiPushClient.class) {
            if (appId == null) {
                return false;
            }
            MiPushClient.regId = resultCode == 0 ? regId : null;
        }
        MiPushCommandMessage result = new MiPushCommandMessage(COMMAND_REGISTER,
                resultCode == 0 ? Collections.singletonList(regId) : Collections.<String>emptyList(), resultCode);
        send(context, new Intent(PushMessageReceiver.RECEIVE_MESSAGE).putExtra(PushMessageReceiver.EXTRA_PAYLOAD, result));
        return true;
    }

    /**
     * Test hook: the push service hands the registered app a message, as arrived, clicked or
     * pass-through (EVENT_*). False (nothing sent) when the app is not registered.
     */
    public static boolean deliverMessage(Context context, MiPushMessage message, int event) {
        synchronized (MiPushClient.class) {
            if (regId == null) {
                return false;
            }
        }
        send(context, new Intent(PushMessageReceiver.RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, message)
                .putExtra(PushMessageReceiver.EXTRA_EVENT, event));
        return true;
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
