/*
 * Hosts the shopping cart H5 page in a BridgeWebView and connects it to native code. initData
 * builds the cart url first. initViews then sets up the web view, its client and chrome client,
 * syncs cookies, loads that url and registers the JS handlers. The client serves matching requests
 * from local assets, cancels on SSL errors and shows a no-network view for disconnected errors. JS
 * alerts, confirms and the file chooser become native dialogs and a content picker, whose result
 * returns through onActivityResult. Image, location and OCR results arrive as EventBus events on
 * the main thread and go to state held on the host BaseActivity.
 */
package com.wellavan.dhcloud.module.main.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.base.BaseFragment;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.common.view.NoNetView;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.BridgeWebViewClient;
import com.wellavan.dhcloud.jsbridge.CallbackFunction;
import com.wellavan.dhcloud.jsbridge.MessageHandler;
import com.wellavan.dhcloudksffbm.R;
import app.bridge.result.ChooseImageResult;
import app.bridge.result.LocationResult;
import app.bridge.result.OcrResult;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;
import app.support.util.WebViewBridge;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartFragment extends BaseFragment {

    // 加载购物车web
    private BridgeWebView webView;
    // 断网提醒控件
    private NoNetView noNetView;
    // 自定义对话框
    private ConfirmDialog dialog;
    // 调用相册选择图片
    private ValueCallback fileUploadCallback;
    /**
     * The pending picker callback from onShowFileChooser; onActivityResult answers it once for
     * request code 1 and then clears it.
     */
    private ValueCallback<Uri[]> fileUploadCallbacks;

    /**
     * Set in initData; initViews loads it immediately, so it must be assigned first.
     */
    private String cartUrl;

    /**
     * Registers the shared handlers first and then goHome. The goHome reply is sent to the page
     * before CommonUtil.goHome runs. webView must already be bound, which is why this is the last
     * step of initViews.
     */
    private void registerGoHome() {
        WebViewBridge.registerJsHandlers((BaseActivity) getActivity(), webView);
        webView.registerHandler("goHome", new MessageHandler() {
            @Override
            public void handle(String data, CallbackFunction function) {
                // Fallback reply used only if building the JSON fails; otherwise the page receives
                // {"from":"cart"}.
                String result = "cart";
                try {
                    JSONObject json = new JSONObject();
                    json.put("from", "cart");
                    result = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onResult(result);
                CommonUtil.goHome();
            }
        });
    }

    /**
     * Adds a no-network view swap, SSL cancellation and asset interception on top of the bridge
     * client. The base calls are kept so the bridge's own handling still runs.
     */
    private class CartWebViewClient extends BridgeWebViewClient {
        public CartWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only a description containing INTERNET_DISCONNECTED shows the no-network view; any
            // other error keeps the web view visible and hides that view.
            if (description.contains("INTERNET_DISCONNECTED")) {
                noNetView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            } else {
                noNetView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load of any page whose certificate check failed instead of
            // proceeding.
            handler.cancel();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Both overloads first ask WebViewBridge for a local asset response for the url. A
            // null response means there is no asset, and the base client handles the request.
            // WebView calls the request overload from Lollipop on and the string overload on older
            // systems.
            String url = request.getUrl().toString();
            WebResourceResponse response = WebViewBridge.loadAssetResponse(getActivity(), url);
            if (response != null) {
                return response;
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = WebViewBridge.loadAssetResponse(getActivity(), url);
            if (response != null) {
                return response;
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        }
    }

    @Override
    public void initViews() {
        webView = (BridgeWebView) rootView.findViewById(R.id.fragment_shoppingCart_webView);
        WebViewBridge.setupWebView(getActivity(), webView);

        noNetView = (NoNetView) rootView.findViewById(R.id.fragment_shoppingCart_nnv);
        // The retry reloads whatever page the web view last had, which is not necessarily cartUrl.
        noNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
        webView.setWebViewClient(new CartWebViewClient(webView));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Each alert gets a one-button dialog, and the JS result is confirmed only on
                // button3. Returning true tells WebView the alert is handled natively, so the page
                // waits for confirm.
                dialog = new ConfirmDialog(
                        getActivity(),
                        "",
                        message,
                        ConfirmDialog.TYPE_ONE_BUTTON,
                        new ConfirmDialog.ButtonClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.button3:
                                        dialog.dismiss();
                                        result.confirm();
                                        break;
                                }
                            }
                        });
                dialog.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // button1 confirms and button2 cancels the JS result, each after dismissing. Every
                // alert or confirm overwrites the shared dialog field.
                dialog = new ConfirmDialog(
                        getActivity(),
                        "",
                        message,
                        ConfirmDialog.TYPE_TWO_BUTTONS,
                        new ConfirmDialog.ButtonClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.button1:
                                        dialog.dismiss();
                                        result.confirm();
                                        break;
                                    case R.id.button2:
                                        dialog.dismiss();
                                        result.cancel();
                                        break;
                                }
                            }
                        });
                dialog.setConfirmText(getString(R.string.ok));
                dialog.setCancelText(getString(R.string.cancel));
                dialog.show();
                return true;
            }

            //For Android 5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is stored for onActivityResult, and a chooser for openable image
                // content starts with request code 1, which must match the check there.
                // fileChooserParams are not read.
                fileUploadCallbacks = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                return true;
            }
        });
        // Cookies for cartUrl are synced before the first load; reloadWebView repeats the same
        // pair of steps.
        CommonUtil.syncCookies(getActivity(), webView, cartUrl);
        webView.loadUrl(cartUrl);

        registerGoHome();
    }

    /**
     * 重新加载购物车H5
     */
    public void reloadWebView() {
        CommonUtil.syncCookies(getActivity(), webView, cartUrl);
        webView.loadUrl(cartUrl);
    }

    /**
     * Only syncs cookies for cartUrl and logs the event. Unlike reloadWebView, it does not reload
     * the page.
     */
    public void refreshCartAfterChange() {
        FileLogger.logToken("token cockpit modify shopping");
        CommonUtil.syncCookies(getActivity(), webView, cartUrl);
    }

    /**
     * 获取购物车商品信息
     */
    public void fetchCartGoods() {
        // Calls the page's getCartGoodsByApp handler with empty data and ignores the reply.
        webView.callHandler("getCartGoodsByApp", "",
                new CallbackFunction() {
                    @Override
                    public void onResult(String data) {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick or missing intent gives null. The array callback then receives an empty
        // array rather than null, while a picked image gives a one-element array holding its Uri.
        // Each callback is cleared after use, so it is answered once.
        if (requestCode == 1) {
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (fileUploadCallback != null) {
                fileUploadCallback.onReceiveValue(result);
                fileUploadCallback = null;
            }
            if (fileUploadCallbacks != null) {
                fileUploadCallbacks.onReceiveValue(result == null ?
                        new Uri[]{} :
                        new Uri[]{result});
                fileUploadCallbacks = null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        CommonUtil.setStatusBarColor(getActivity(), view, 0xff000000);
        return view;
    }

    /**
     * Each pending callback (set on the host activity by the bridge handlers) is answered by the
     * first matching EventBus result and then cleared, so later events are not forwarded to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ChooseImageResult event) {
        System.out.println("================================" + "2");
        // The cast requires the host to be a BaseActivity, and getActivity() must be non-null when
        // the event arrives.
        BaseActivity host = (BaseActivity) getActivity();
        if (host.chooseImageCallback != null) {
            host.chooseImageCallback.onResult(event.toJson());
            host.chooseImageCallback = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final LocationResult event) {
        // Uses the same one-shot pattern as the image result, but for the host's location
        // callback.
        BaseActivity host = (BaseActivity) getActivity();
        if (host.locationCallback != null) {
            host.locationCallback.onResult(event.toJson());
            host.locationCallback = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setOnlineByApp is only called while the device is online, and its reply is ignored.
        if (CommonUtil.isOnline(getActivity())) {
            webView.callHandler("setOnlineByApp", "",
                    new CallbackFunction() {
                        @Override
                        public void onResult(String data) {
                        }
                    });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shoppingcart;
    }

    @Override
    protected void initData() {
        // reloadWebView, refreshCartAfterChange and initViews all reuse this one url, so changing
        // the route here changes all three.
        cartUrl = CommonUtil.getServerUrl() + "/h5fw/#/_react_/cart";
    }

    /**
     * OCR results go straight to the host's ocrHelper; no callback is cleared here, unlike the
     * image and location events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final OcrResult event) {
        ((BaseActivity) getActivity()).ocrHelper.handleOcrResult(event.toJson());
    }
}
