/*
 * Hosts a BridgeWebView that loads the URL from the intent, with cookies synced first, and links
 * the page to native code through registered JS handlers. Back presses go first to a pending
 * history-back callback, then to the page's onBackPress handler, then to WebView history, and
 * finally to finish. JS alert and confirm dialogs are replaced with ConfirmDialog. File chooser
 * requests go through an image picker, and EventBus results for scan, OCR, location and image
 * choice each complete a pending one-shot callback. A token-change broadcast, registered from
 * onCreate to onDestroy, resyncs cookies.
 */
package com.wellavan.dhcloud.module.h5;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavan.dhcloud.common.base.BaseActivity;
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
import app.bridge.result.ScanResult;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;
import app.support.util.TencentFaceManager;
import app.support.util.WebViewBridge;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class H5ContentActivity extends BaseActivity {
    private String url;
    private String title;
    private String referrer;
    public ImageView backImage;
    public TextView titleView;
    private ConfirmDialog dialog;
    private boolean backEnabled = false;
    /**
     * Holds the chooser callback between onShowFileChooser and onActivityResult; it is cleared
     * once answered.
     */
    private ValueCallback<Uri[]> fileCallbackLollipop;
    private ValueCallback fileCallback;
    private ProgressBar progressBar;
    public RelativeLayout titleRelay;
    private BridgeWebView webView;
    private NoNetView noNetView;
    /**
     * Only the value "1" turns on the TencentFaceManager paths in initViews, onShowFileChooser and
     * onActivityResult.
     */
    private String tencentH5Face;

    /**
     * Handles back from both the hardware key and the title-bar arrow, so both follow the same
     * order of steps.
     */
    private void goBackOrFinish() {
        // A pending historyBackCallback takes the whole press: it is answered once with errMsg
        // onHistoryBack:ok, then set to null so the next press goes on to the later branches.
        if (historyBackCallback != null) {
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("errMsg", "onHistoryBack:ok");
            }catch (JSONException e){

            }
            historyBackCallback.onResult(jsonObject.toString());
            historyBackCallback = null;
            return;
        }
        // While the page has enabled back handling, the press only calls the page's onBackPress
        // handler with empty data and ignores its reply; no native navigation happens.
        if (backEnabled) {
            webView.callHandler("onBackPress", "", new CallbackFunction() {
                @Override
                public void onResult(String data) {

                }
            });
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_h5content;
    }

    @Override
    public void readIntentData() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        referrer = getIntent().getStringExtra("referrer");
        tencentH5Face = getIntent().getStringExtra("tencenth5face");
    }

    private void registerJsHandlers() {
        WebViewBridge.registerJsHandlers(this, webView);
        webView.registerHandler("goHome", new MessageHandler() {
            @Override
            public void handle(String data, CallbackFunction function) {
                CommonUtil.goHome();
            }
        });

        webView.registerHandler("logOut", new MessageHandler() {
            @Override
            public void handle(String data, CallbackFunction function) {
                CommonUtil.logout();
            }
        });
        // Only the exact string "true" enables page back handling; any other value, including
        // null, disables it.
        webView.registerHandler("setBackEnable", new MessageHandler() {
            @Override
            public void handle(String data, CallbackFunction function) {
                //data: true/false
                if ("true".equals(data)) {
                    backEnabled = true;
                } else {
                    backEnabled = false;
                }
            }
        });
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.h5_webView);
        WebViewBridge.setupWebView(this, webView);
        // Initialised before the chrome client is set, because the file chooser and activity
        // result paths below hand requests to TencentFaceManager.
        if ("1".equals(tencentH5Face)) {
            //初始化腾讯人脸部分
            TencentFaceManager.getInstance().init(webView, this);
        }

        titleRelay = findViewById(R.id.h5_titleRelay);
        backImage = findViewById(R.id.h5_img_back);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });

        titleView = findViewById(R.id.h5_tv_title);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        progressBar = findViewById(R.id.h5_progressBar);
        noNetView = (NoNetView) findViewById(R.id.h5_nnv);
        noNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
        webView.setWebViewClient(new ContentWebViewClient(webView));
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true suppresses the WebView's own dialog, so the page stays blocked
                // until result.confirm() runs; only button3 calls it. The dialog field is read
                // inside the listener, so it must hold this dialog when clicked.
                dialog = new ConfirmDialog(H5ContentActivity.this, "", message, ConfirmDialog.TYPE_ONE_BUTTON, new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.button3:
                                dialog.dismiss();
                                result.confirm();
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.show();
                return true;//关闭js原生弹窗
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // button1 confirms and button2 cancels, which resolves the page's confirm() call
                // to true or false; other clicks leave it pending.
                dialog = new ConfirmDialog(H5ContentActivity.this, "", message, ConfirmDialog.TYPE_TWO_BUTTONS, new ConfirmDialog.ButtonClickListener() {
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
                            default:
                                break;
                        }
                    }
                });
                dialog.setConfirmText(getString(R.string.ok));
                dialog.setCancelText(getString(R.string.cancel));
                dialog.show();
                return true;//关闭js原生弹窗
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // While loading, the title bar shows the progress and the page is hidden. At 100
                // the bar stays only when there is a title, with the progress bar hidden, and the
                // page is shown.
                if (newProgress != 100) {
                    titleRelay.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                    webView.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(title)) {
                        titleRelay.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        titleRelay.setVisibility(View.GONE);
                    }
                    webView.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // When face mode is on and TencentFaceManager takes the request, the generic image
                // picker is skipped.
                if ("1".equals(tencentH5Face) && TencentFaceManager.getInstance().handleFileChooser(H5ContentActivity.this.webView, filePathCallback, H5ContentActivity.this, fileChooserParams)) { //腾讯H5拍照
                    return true;
                }
                fileCallbackLollipop = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");//选择图片
                // RESULT_FIRST_USER is used as the request code; onActivityResult matches on it to
                // answer the saved callback.
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), H5ContentActivity.RESULT_FIRST_USER);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                return true;
            }
        });

        registerJsHandlers();

        // Cookies are synced before any load so that the first request carries them.
        CommonUtil.syncCookies(this, webView, url);
        // For this checkout prefix with a referrer present, the request must come from the
        // referrer. On KitKat a script redirect is loaded with the referrer as base URL; on other
        // versions a Referer header is sent.
        if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?") && !TextUtils.isEmpty(referrer)) {
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
                String data = "<script>window.location.href=\"" + url + "\";</script>";
                webView.loadDataWithBaseURL(referrer, data, "text/html", "utf-8", null);
            } else {
                Map<String, String> mapHeader = new HashMap<>();
                mapHeader.put("Referer", referrer);
                webView.loadUrl(url, mapHeader);
            }
        } else {
            webView.loadUrl(url);
        }
    }

    public void registerTokenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("dhcloud_token_modify");
        registerReceiver(tokenReceiver, filter);
    }

    /**
     * Any exception from unregistering, for example when the receiver is not registered, is
     * swallowed so onDestroy can always continue.
     */
    public void unregisterTokenReceiver() {
        try {
            unregisterReceiver(tokenReceiver);
        } catch (Exception e) {

        }

    }

    private BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-syncs cookies for the current URL when the token changes, so later page requests
            // use the new token.
            if (intent.getAction().equals("dhcloud_token_modify")) {
                FileLogger.logToken("token cockpit modify h5");
                CommonUtil.syncCookies(H5ContentActivity.this, webView, url);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        registerTokenReceiver();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterTokenReceiver();
        super.onDestroy();
    }

    /**
     * Each subscriber delivers its result as JSON to the pending callback, then clears it, so each
     * result is answered once. If no callback is pending, the event is dropped. All run on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScanResult scanResult) {
        if (scanCallback != null) {
            scanCallback.onResult(scanResult.toJson());
            scanCallback = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OcrResult ocrResult) {
        if (ocrCallback != null) {
            ocrCallback.onResult(ocrResult.toJson());
            ocrCallback = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationResult locationResult) {
        if (locationCallback != null) {
            locationCallback.onResult(locationResult.toJson());
            locationCallback = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChooseImageResult chooseImageResult) {
        System.out.println("================================1");
        if (chooseImageCallback != null) {
            chooseImageCallback.onResult(chooseImageResult.toJson());
            chooseImageCallback = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the page through setOnlineByApp on every resume while the device is online; the
        // reply is ignored.
        if (CommonUtil.isOnline(this)) {
            webView.callHandler("setOnlineByApp", "", new CallbackFunction() {
                @Override
                public void onResult(String s) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ("1".equals(tencentH5Face) && TencentFaceManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {//腾讯H5拍照
            return;
        }
        if (requestCode == H5ContentActivity.RESULT_FIRST_USER) {
            // The result is null when the picker was cancelled or returned no data. The array
            // callback then gets an empty array, not a one-element array, so the page's request
            // still completes.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (fileCallback != null) {
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
            if (fileCallbackLollipop != null) {
                fileCallbackLollipop.onReceiveValue(result != null ? new Uri[]{result} : new Uri[]{});
                fileCallbackLollipop = null;
            }
        }
    }

    private class ContentWebViewClient extends BridgeWebViewClient {

        public ContentWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        /**
         * Both overloads first ask WebViewBridge.loadAssetResponse for a local response and fall
         * back to the bridge client only when it returns null; the request-object overload serves
         * API 21 and up.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = WebViewBridge.loadAssetResponse(H5ContentActivity.this, url);
            if (response != null) return response;
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            WebResourceResponse response = WebViewBridge.loadAssetResponse(H5ContentActivity.this, url);
            if (response != null) return response;
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Host lookup and proxy authentication failures swap the page for NoNetView, whose
            // click handler shows the page again and reloads it; other errors keep the page
            // visible.
            if(WebViewClient.ERROR_HOST_LOOKUP == errorCode ||
                    WebViewClient.ERROR_PROXY_AUTHENTICATION == errorCode){
                noNetView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            } else {
                noNetView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
