/*
 * Receives push lifecycle events: register and unregister results, pass-through messages, and
 * notification arrival and click, each with the calling Context.
 */
package zk.push.dispatch;

import android.content.Context;

public interface PushCallback {
    void onUnregister(Context context);

    void onRegister(Context context, int resultCode, String token);

    void onPassThroughMessage(Context context, PushMessage message);

    void onNotificationArrived(Context context, PushMessage message);

    void onNotificationClicked(Context context, PushMessage message);
}
