/*
 * Answers any message with the fixed text "DefaultHandler response data", and sends nothing when
 * no callback is given.
 */
package com.wellavan.dhcloud.jsbridge;

/**
 * 默认处理器。
 */
public class DefaultHandler implements MessageHandler {
    @Override
    public void handle(String data, CallbackFunction function) {
        if (function != null) {
            function.onResult("DefaultHandler response data");
        }
    }
}
