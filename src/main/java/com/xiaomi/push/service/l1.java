package com.xiaomi.push.service;

import c.l.c.h8;
import c.l.c.x6;
import c.l.c.x7;

final class l1 implements Runnable {
    final x7 a;

    l1(x7 payload) {
        this.a = payload;
    }

    @Override
    public void run() {
        byte[] bs = h8.a(j.a(a.c(), a.b(), this.a, x6.Notification));
        // Only an XMPushService instance can send; otherwise the bytes are built but nothing is
        // sent.
        if (k1.c_4 instanceof XMPushService) {
            ((XMPushService)k1.c_4).a(a.c(), bs, true);
        } else {
            c.l.a.a.a.c_2.a_7("UNDatas UploadNotificationDatas failed because not xmsf");
        }
    }
}
