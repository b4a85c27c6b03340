/*
 * One vendor push service that can register with a callback and unregister.
 */
package zk.push.dispatch;

import android.content.Context;

public interface PushChannel {
    void register(Context context, boolean debug, PushCallback callback);

    void unregister(Context context);
}
