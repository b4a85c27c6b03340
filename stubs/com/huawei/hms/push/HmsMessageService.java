// Stand-in for Huawei HMS Push Kit (not served): the base of the app's push service. The HMS push
// service is not rebuilt; a test delivers what it would deliver the way HMS Core does it, by
// starting the app's service (action MESSAGING_EVENT) with newTokenIntent(context, token), a new
// push token (HmsInstanceId.getToken then answers it), or messageIntent(context, data), a data
// message. onStartCommand passes them on to onNewToken and onMessageReceived. The app sends no
// upstream messages, so onMessageSent and onSendError are never called here.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.hms.aaid.HmsInstanceId;

public class HmsMessageService extends Service {
    public static final String MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";
    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_DATA = "data";

    /** Test hook: the intent with which HMS hands the app a new push token. */
    public static Intent newTokenIntent(Context context, String token) {
        return new Intent(MESSAGING_EVENT).setPackage(context.getPackageName()).putExtra(EXTRA_TOKEN, token);
    }

    /** Test hook: the intent with which HMS hands the app a data message. */
    public static Intent messageIntent(Context context, String data) {
        return new Intent(MESSAGING_EVENT).setPackage(context.getPackageName()).putExtra(EXTRA_DATA, data);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_TOKEN)) {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            HmsInstanceId.issueToken(token);
            onNewToken(token);
        } else if (intent != null && intent.hasExtra(EXTRA_DATA)) {
            onMessageReceived(new RemoteMessage(intent.getStringExtra(EXTRA_DATA)));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onNewToken(String token) {
    }

    public void onSendError(String msgId, Exception exception) {
    }
}
