/*
 * Bridges a WebView page and native code through JSON messages. Handlers registered here answer
 * calls from the page, and callHandler sends calls to the page while keeping its callback until
 * the matching reply comes back. BridgeWebViewClient turns the page's URL notifications into
 * flushMessageQueue and handleMessages, and page completion into onPageLoaded, which injects the
 * page script. Outgoing messages wait in startupMessages until the first page load, then go
 * straight to _handleMessageFromNative. All script evaluation is run on the main thread.
 */
package com.wellavan.dhcloud.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * 带 JS 桥的 WebView：网页端脚本（assets/WebViewJavascriptBridge.js）把消息排入队列并以
 * yy://__QUEUE_MESSAGE__/ 通知本地，本地取回队列（yy://return/_fetchQueue/ 加编码后的 JSON 数组）
 * 后按 handlerName 分发；发往网页端的消息经 evaluateJavascript 交给 _handleMessageFromNative。
 */
public class BridgeWebView extends WebView {
    /** 网页端脚本的资源名 */
    static final String BRIDGE_JS = "WebViewJavascriptBridge.js";
    /** 网页端通知本地的协议头 */
    static final String SCHEME = "yy://";
    /** 网页端返回消息队列的地址前缀 */
    static final String RETURN_FETCH_QUEUE = SCHEME + "return/_fetchQueue/";

    /**
     * Page-callable handlers by name; registering the same name again replaces the earlier
     * handler.
     */
    private final Map<String, MessageHandler> messageHandlers = new HashMap<>();
    /**
     * Pending native-to-page calls keyed by callbackId; each entry is removed when its reply
     * arrives, so a callback runs at most once.
     */
    private final Map<String, CallbackFunction> responseCallbacks = new HashMap<>();
    private MessageHandler defaultHandler = new DefaultHandler();
    /** 页面首次加载完成前发出的消息，在 onPageFinished 时发送 */
    private List<BridgeMessage> startupMessages = new ArrayList<>();
    /**
     * Counter for callback ids; together with the current time it keeps ids distinct, e.g. the
     * first call gets "JAVA_CB_1_" followed by the millisecond clock.
     */
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The injected bridge script cannot run without JavaScript.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** 注册网页端可调用的处理器 */
    public void registerHandler(String handlerName, MessageHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    /** 处理没有名称或名称未注册的消息 */
    public void setDefaultHandler(MessageHandler handler) {
        defaultHandler = handler;
    }

    /** 调用网页端注册的处理器，网页端的回复交给 callback */
    public void callHandler(String handlerName, String data, CallbackFunction callback) {
        BridgeMessage message = new BridgeMessage();
        message.setHandlerName(handlerName);
        message.setData(data);
        // Without a callback the message carries no callbackId and nothing is stored.
        if (callback != null) {
            String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
            responseCallbacks.put(callbackId, callback);
            message.setCallbackId(callbackId);
        }
        queueMessage(message);
    }

    /**
     * 处理网页端取回的消息队列（JSON 数组）：带 responseId 的是网页端对 callHandler 的回复，
     * 其余按 handlerName 交给处理器，处理器的回复以 callbackId 作为 responseId 发回网页端。
     */
    public void handleMessages(String messageListJson) {
        for (BridgeMessage message : BridgeMessage.parseList(messageListJson)) {
            String responseId = message.getResponseId();
            // A responseId marks a reply to callHandler; a reply whose id is unknown or already
            // used is dropped.
            if (!TextUtils.isEmpty(responseId)) {
                CallbackFunction function = responseCallbacks.remove(responseId);
                if (function != null) {
                    function.onResult(message.getResponseData());
                }
                continue;
            }
            final String callbackId = message.getCallbackId();
            // A reply goes back only when the page supplied a callbackId; otherwise the handler's
            // result is discarded.
            CallbackFunction responseFunction = data -> {
                if (!TextUtils.isEmpty(callbackId)) {
                    BridgeMessage response = new BridgeMessage();
                    response.setResponseId(callbackId);
                    response.setResponseData(data);
                    queueMessage(response);
                }
            };
            // A missing name or an unregistered one falls back to defaultHandler.
            MessageHandler handler = message.getHandlerName() != null
                    ? messageHandlers.get(message.getHandlerName()) : null;
            (handler != null ? handler : defaultHandler).handle(message.getData(), responseFunction);
        }
    }

    /** 网页端通知有消息：请网页端返回其消息队列 */
    void flushMessageQueue() {
        runOnUiThread("WebViewJavascriptBridge._fetchQueue();");
    }

    /** 页面加载完成：注入网页端脚本，发出启动前积累的消息 */
    void onPageLoaded() {
        try (InputStream in = getContext().getAssets().open(BRIDGE_JS)) {
            // The "\\A" delimiter makes Scanner return the whole asset as one token, so the full
            // script is evaluated at once; if the asset cannot be opened, the error is printed and
            // queued messages are still sent.
            runOnUiThread(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // startupMessages is null after the first load, so later page loads only re-inject the
        // script.
        if (startupMessages != null) {
            List<BridgeMessage> messages = startupMessages;
            // Cleared before dispatching so any message queued from here on goes straight to the
            // page instead of into the list.
            startupMessages = null;
            for (BridgeMessage message : messages) {
                dispatchMessage(message);
            }
        }
    }

    private void queueMessage(BridgeMessage message) {
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(BridgeMessage message) {
        // The JSON text is a JS object literal, so it goes in without quoting.
        runOnUiThread("WebViewJavascriptBridge._handleMessageFromNative(" + message.toJson() + ");");
    }

    private void runOnUiThread(final String script) {
        // WebView calls belong on the main thread; from any other thread the script is posted
        // there and runs after earlier posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> evaluateJavascript(script, null));
        }
    }
}
