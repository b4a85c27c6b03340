/*
 * Sends bridge URLs to the BridgeWebView instead of loading them: a RETURN_FETCH_QUEUE URL hands
 * its decoded payload to handleMessages, another SCHEME URL calls flushMessageQueue, and each
 * finished page calls onPageLoaded.
 */
package com.wellavan.dhcloud.jsbridge;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * BridgeWebView 的 WebViewClient：截获网页端脚本的 yy:// 通知，页面加载完成时注入脚本。
 * 子类覆盖其他回调时需调用 super。
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(BridgeWebView.RETURN_FETCH_QUEUE)) {
            // Only the text after the prefix is URL-decoded and passed on.
            webView.handleMessages(Uri.decode(url.substring(BridgeWebView.RETURN_FETCH_QUEUE.length())));
            // Returning true stops the WebView from navigating to the bridge URL.
            return true;
        }
        if (url.startsWith(BridgeWebView.SCHEME)) {
            webView.flushMessageQueue();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after super so that base handling finishes first.
        webView.onPageLoaded();
    }
}
