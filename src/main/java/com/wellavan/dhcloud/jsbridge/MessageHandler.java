package com.wellavan.dhcloud.jsbridge;

/**
 * 处理网页端发送的消息；通过 BridgeWebView 的
 * {@link BridgeWebView#registerHandler(String, MessageHandler)} 方法注册。
 */
public interface MessageHandler {
    /**
     * 处理消息
     * 
     * @param data
     *            将要处理的数据
     * @param function
     *            当处理完数据后的回调接口
     */
    void handle(String data, CallbackFunction function);
}
