/*
 * Runs on the main thread to report a fetched token as a successful registration, using the
 * fetching thread's callback and context.
 */
package com.zk.push.emui;

import zk.push.dispatch.PushConfig;

class TokenDeliveryTask implements Runnable {
    final TokenFetchThread fetchThread;
    final String token;

    TokenDeliveryTask(TokenFetchThread fetchThread, String token) {
        this.fetchThread = fetchThread;
        this.token = token;
    }

    @Override
    public void run() {
        this.fetchThread.callback.onRegister(fetchThread.context, PushConfig.successCode, this.token);
    }
}
