/*
 * Registers the bridge calls that control pages: opening a new H5 page, closing the current one,
 * capturing the back action, editing the title bar and handing a URL to the system browser.
 * Handlers that answer JS send {"errMsg": "<call>:ok"} or "<call>:fail,<reason>", mostly through
 * replyMessage. Several act only when the host activity is an H5ContentActivity and otherwise stay
 * silent.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallbackFunction;
import com.wellavan.dhcloud.jsbridge.MessageHandler;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import app.support.util.CommonUtil;
import com.wellavan.dhcloudksffbm.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * windows 相关的 JS Bridge接口
 */
public class WindowHandlers {

    /**
     * 注册 和 Window 窗口操作相关的 JS Bridge接口
     */
    public static void registerWindowHandlers(final BaseActivity activity, final BridgeWebView webView) {

        /** 打开新的页面  */
        webView.registerHandler("openWindow", new MessageHandler() {
            @Override
            public void handle(String string, CallbackFunction function) {
                // Fields are read in order, so a missing title stops parsing right after url. E.g.
                // {"url":"a.html"} keeps url "a.html" with title and referrer empty, while a
                // missing url leaves all three empty and fails below.
                String url = "", title = "", referrer = "";
                try {
                    JSONObject json = new JSONObject(string);
                    url = json.getString("url");
                    title = json.getString("title");
                    referrer = json.optString("referrer");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(url)) {
                    replyMessage(function, "openWindow:fail,url is empty");
                    return;
                }
                
                Intent intent = new Intent(activity, H5ContentActivity.class);
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = CommonUtil.getServerUrl() + url;
                }
                
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                intent.putExtra("referrer", referrer);

                // When opened from an H5 page, the current intent's tencenth5face extra is copied
                // onward, so a chain of windows carries the same value.
                if (activity instanceof H5ContentActivity) {
                    intent.putExtra("tencenth5face", activity.getIntent().getStringExtra("tencenth5face"));
                }

                // Success sends no reply to JS; only the empty-url case answers.
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        /** 关闭当前页面 */
        webView.registerHandler("closeWindow", new MessageHandler() {
            @Override
            public void handle(String string, CallbackFunction function) {
                // Finishes the host activity without replying; the data and callback are ignored.
                activity.finish();
            }
        });

        /** 点击Activity的返回按钮的回调 */
        webView.registerHandler("onHistoryBack", new MessageHandler() {
            @Override
            public void handle(String string, CallbackFunction function) {
                if (!JsAuth.checkAuth("onHistoryBack", function)) return;

                // The callback is kept only on an H5ContentActivity, replacing any earlier one,
                // and nothing is replied now. On other activities the call is dropped silently.
                if (activity instanceof H5ContentActivity) {
                    activity.historyBackCallback = function;
                }
            }
        });


        /** 设置标题栏 */
        webView.registerHandler("setTitle", new MessageHandler() {
            @Override
            public void handle(String string, CallbackFunction function) {
                // On any other activity the call does nothing and the JS callback is never
                // answered.
                if (activity instanceof H5ContentActivity) {
                    JSONObject reply = new JSONObject();
                    try {
                        final JSONObject json = new JSONObject(string);
                        String title = json.optString("title", "");
                        ((H5ContentActivity) activity).titleView.setText(title);


                        // left.show is compared as a string: only "false" hides the back image,
                        // and any other value, including "0", shows it. If left is not an object,
                        // the fail reply is sent even though the title was already set.
                        if (json.has("left")) {
                            JSONObject left = json.getJSONObject("left");
                            if (left.has("show")) {
                                String isShow = left.getString("show");
                                if ("false".equals(isShow)) {
                                    ((H5ContentActivity) activity).backImage.setVisibility(View.GONE);
                                } else {
                                    ((H5ContentActivity) activity).backImage.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // The key is read as visiable: "1" shows the title bar, "0" hides it, and
                        // any other value leaves it unchanged.
                        String visible = json.optString("visiable", "");
                        if ("1".equals(visible)) {
                            ((H5ContentActivity) activity).titleRelay.setVisibility(View.VISIBLE);
                        } else if ("0".equals(visible)) {
                            ((H5ContentActivity) activity).titleRelay.setVisibility(View.GONE);
                        }

                        try {
                            reply.put("errMsg", "setTitle:ok");
                        } catch (JSONException e) {
                            //ignore
                        }
                    } catch (JSONException e) {
                        try {
                            reply.put("errMsg", "setTitle:fail," + e.getMessage());
                        } catch (JSONException de) {
                            //ignore
                        }
                    }
                    function.onResult(reply.toString());
                }
            }
        });


        /** 跳转到外部默认浏览器 */
        webView.registerHandler("openDefaultBrowser", new MessageHandler() {
            @Override
            public void handle(String url, CallbackFunction function) {
                if (!JsAuth.checkAuth("openDefaultBrowser", function)) return;

                String value = "";
                try {
                    JSONObject json = new JSONObject(url);
                    value = json.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(value)) {
                    replyMessage(function, "openDefaultBrowser:fail,url is empty");
                    return;
                }

                // NEW_TASK lets the browser open in its own task; the ok reply only means the
                // intent was started.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(value));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                replyMessage(function, "openDefaultBrowser:ok");
            }
        });

    }

    /**
     * Sends {"errMsg": message} to JS and skips a null callback, so handlers can call it whether
     * or not JS passed one.
     */
    public static void replyMessage(CallbackFunction function, String message) {
        if (function != null) {
            JSONObject reply = new JSONObject();
            try {
                reply.put("errMsg", message);
            } catch (JSONException e) {
            }
            function.onResult(reply.toString());
        }
    }

}
