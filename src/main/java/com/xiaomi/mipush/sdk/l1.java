package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

/**
* 启动给定服务的任务，失败时记录日志
*/
final class l1 implements Runnable {
    final Context a;
    final Intent b;

    l1(Context context, Intent intent) {
        this.a = context;
        this.b = intent;
    }

    @Override
    public void run() {
        // startService can throw when background starts are not allowed, and the exception never
        // escapes run.
        try {
            this.a.startService(this.b);
        } catch (Exception e) {
            c.l.a.a.a.c_2.a_7(e.getMessage());
        }
    }
}
