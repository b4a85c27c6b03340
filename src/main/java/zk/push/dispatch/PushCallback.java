package zk.push.dispatch;

import android.content.Context;

/**
 * Receives events from whichever PushChannel PushManager selected for this device.
 */
public interface PushCallback {
    void onStart(Context context);

    void onError(Context context, int errCode, String msg);

    void onReceive(Context context, PushMessage message);

    void onClick(Context context, PushMessage message);

    void onDismiss(Context context, PushMessage message);
}
