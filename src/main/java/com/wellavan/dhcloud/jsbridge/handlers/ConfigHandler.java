/*
 * Registers the "config" bridge handler, which decides which JS-SDK APIs the page may call and
 * keeps the outcome in the static JsAuth.enabled and JsAuth.authList fields that other handlers
 * check. A page from the app's own server that passes auth "false" skips verification and is
 * granted its jsApiList at once. For any other page, its appId, timestamp, nonceStr, signature and
 * current URL are posted to the server's signature check on a worker thread. The reply comes back
 * through a Handler, and only a reply whose code is "1" grants the list. A non-null callback gets
 * an errMsg of config:ok, or config:fail with a reason when one is known.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallbackFunction;
import com.wellavan.dhcloud.jsbridge.MessageHandler;

import app.net.task.HttpRequests;
import app.support.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置JS-SDK使用权限
 */
public class ConfigHandler {

    /**
     * Hooks the handler into webView. The activity is used only to show and hide the loading
     * indicator around the server check.
     */
    public static void register(final BaseActivity activity, final BridgeWebView webView) {
        webView.registerHandler("config", new MessageHandler() {

            @Override
            public void handle(final String data, final CallbackFunction callback) {
                try {
                    // A data string that is not valid JSON throws here and goes to the outer
                    // catch. optString returns "" for a missing key, so absent fields are passed
                    // on as empty strings.
                    JSONObject jsonObj = new JSONObject(data);

                    String appId = jsonObj.optString("appId");
                    String timestamp = jsonObj.optString("timestamp");
                    String nonceStr = jsonObj.optString("nonceStr");
                    String signature = jsonObj.optString("signature");
                    final String jsApiList = jsonObj.optString("jsApiList");

                    // 清空授权列表
                    JsAuth.authList = "";

                    // 仅本应用服务器的页面可免验签，其他页面须验签
                    String pageUrl = webView.getUrl();
                    if ("false".equals(jsonObj.optString("auth"))
                            && pageUrl != null && pageUrl.startsWith(CommonUtil.getServerUrl() + "/")) {
                        // enabled is cleared on this exempt path and set to true on the verified
                        // path below, so it shows which path the last config call took.
                        JsAuth.enabled = false;
                        if (callback != null) {
                            JSONObject json = new JSONObject();
                            try {
                                // 授权API列表
                                JsAuth.authList = jsApiList;
                                json.put("errMsg", "config:ok");
                            } catch (JSONException e) {
                            }
                            // On this path the callback is answered right away. The verified path
                            // answers later, from the Handler.
                            callback.onResult(json.toString());
                        }

                        // Returning here stops the verified path from running and from setting
                        // enabled back to true.
                        return;
                    }

                    // authList stays at the empty string set above until the server reply is
                    // handled. Until then nothing is granted by this call.
                    JsAuth.enabled = true;

                    // The server's form field names differ from the page's keys (app_id,
                    // noncestr). url is read again from the web view, so the signature is checked
                    // against the page that is calling config.
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("app_id", appId);
                    params.put("timestamp", timestamp);
                    params.put("noncestr", nonceStr);
                    params.put("signature", signature);
                    params.put("url", webView.getUrl());

                    // A Handler built without a Looper uses the looper of the thread running
                    // handle. handleMessage, the JsAuth update and the callback therefore run on
                    // that thread, not on the worker.
                    final Handler handler = new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            // Only messages tagged 222 by the worker below are handled. The two
                            // values must stay the same.
                            if (msg.what == 222) {
                                if (callback != null) {
                                    JSONObject json;
                                    // The worker always stores a String here, and it is empty when
                                    // the post threw. An empty or non-JSON reply fails to parse,
                                    // code stays "", and the call ends as config:fail.
                                    String result = String.valueOf(msg.obj);
                                    String code = "";
                                    String message = "";
                                    try {
                                        JSONObject jsonSubObj = new JSONObject(result);
                                        code = jsonSubObj.optString("code");
                                        message = jsonSubObj.optString("message");
                                    } catch (JSONException e) {
                                    }

                                    try {
                                        json = new JSONObject();
                                        // For example, the reply {"code":"1"} grants jsApiList and
                                        // answers config:ok. {"code":"0","message":"bad sign"}
                                        // answers "config:fail,bad sign", and the same reply
                                        // without a message answers plain "config:fail".
                                        if ("1".equals(code)) {// 验签成功
                                            // 授权API列表
                                            JsAuth.authList = jsApiList;
                                            json.put("errMsg", "config:ok");
                                        } else {// 验签失败
                                            json.put("errMsg", TextUtils.isEmpty(message) ? "config:fail" : "config:fail," + message);
                                        }

                                        callback.onResult(json.toString());
                                    } catch (JSONException e) {
                                    }
                                }

                                // hideLoading runs even when callback is null, to pair with the
                                // showLoading that the worker always posts.
                                activity.hideLoading();
                            }

                            // Returning false only passes the message on to the Handler's own
                            // handleMessage, which this plain Handler does not override.
                            return false;
                        }

                    });

                    // The network post runs on its own thread so the thread that called handle is
                    // not blocked while it waits.
                    new Thread() {

                        @Override
                        public void run() {
                            Looper.prepare();
                            // The loading indicator is a UI change, so it is posted to the main
                            // thread rather than shown from the worker.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    activity.showLoading("");
                                }

                            });

                            Message msg = new Message();
                            msg.what = 222;
                            String result = "";
                            try {
                                // Any exception leaves result as "", which the Handler reports as
                                // config:fail.
                                result = HttpRequests.postForm(CommonUtil.getServerUrl() + "/oauth2/checkJSSignature.action", null, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            msg.obj = result;

                            // sendMessage hands the reply to the Handler's thread, where the grant
                            // is decided.
                            handler.sendMessage(msg);
                        }

                    }.start();
                } catch (JSONException e1) {
                    // The parse fails before authList is cleared. A malformed call therefore
                    // leaves the earlier grant and the enabled flag as they were.
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "config:fail," + e1.getMessage());
                        } catch (JSONException e2) {
                        }
                        callback.onResult(json.toString());
                    }
                }
            }

        });

    }

}
