/*
 * Stub channel that reports outcomes only through its stored callback. Each report is posted to
 * the main thread through MainHandler, so the callback runs after register or unregister has
 * returned.
 */
package com.zk.push.oppo;

import android.content.Context;

import zk.push.dispatch.PushCallback;
import zk.push.dispatch.PushChannel;
import zk.push.dispatch.PushConfig;
import zk.push.util.MainHandler;
import zk.push.util.PushLogger;

/**
 * OPPO push channel. No OPPO push service is part of this build, so a registration gets no
 * token: it is reported as one without a token, PushConfig.invalidValue and null.
 */
public class OppoPushChannel implements PushChannel {
    /**
     * The last non-null callback passed to register. unregister clears it, so a later register
     * with a null callback reports nothing.
     */
    private PushCallback callback;

    @Override
    public void register(final Context context, boolean isDebug, PushCallback callback) {
        // A null callback keeps any previously set one.
        if (callback != null) {
            this.callback = callback;
        }
        PushLogger.write(name() + " register fail: no push service");
        // Copied into a final local, so the posted Runnable uses today's callback even if
        // unregister clears the field before the Runnable runs.
        final PushCallback target = this.callback;
        if (target != null) {
            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    target.onRegister(context, PushConfig.invalidValue, null);
                }
            });
        }
    }

    /**
     * Overridden by subclasses to label the log line.
     */
    protected String name() {
        return "oppo";
    }

    @Override
    public void unregister(final Context context) {
        final PushCallback target = callback;
        // Cleared before posting, so a second unregister posts no second onUnregister.
        callback = null;
        if (target != null) {
            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    target.onUnregister(context);
                }
            });
        }
    }
}
