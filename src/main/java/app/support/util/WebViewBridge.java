/*
 * Connects a BridgeWebView to native features. setupWebView sets up download handling, zoom, text
 * encoding and the user agent. registerJsHandlers installs named handlers: the page calls each one
 * with a JSON string, and the handler answers through its CallbackFunction, usually with a small
 * JSON object holding code and message. Payment handlers hand work to SDK classes or background
 * threads and reply when those finish; for the UPPayAssistEx channel the callback is parked on the
 * activity and later answered by answerUnionPay. The file handlers gate paths through isInFileDir,
 * and the load helpers build WebResourceResponse objects from assets or uploaded local images.
 */
package app.support.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;

import com.alipay.sdk.app.PayTask;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.unionpay.UPPayAssistEx;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BluetoothPrintHandlers;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallbackFunction;
import com.wellavan.dhcloud.jsbridge.DefaultHandler;
import com.wellavan.dhcloud.jsbridge.MessageHandler;
import com.wellavan.dhcloud.jsbridge.handlers.ConfigHandler;
import com.wellavan.dhcloud.jsbridge.handlers.FileBridgeHandlers;
import com.wellavan.dhcloud.jsbridge.handlers.ImageBridge;
import com.wellavan.dhcloud.jsbridge.handlers.LocationHandlers;
import com.wellavan.dhcloud.jsbridge.handlers.ScanHandlers;
import com.wellavan.dhcloud.jsbridge.handlers.VoiceHandlers;
import com.wellavan.dhcloud.jsbridge.handlers.WindowHandlers;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import app.support.util.model.AlipayResult;
import app.net.task.HttpRequests;
import app.store.upload.UploadItem;
import app.store.upload.UploadStore;

import cn.com.velnotor.bsintegpay.ErrorInfo;
import cn.com.velnotor.bsintegpay.PayCallback;
import cn.com.velnotor.bsintegpay.PayLauncher;
import cn.com.velnotor.bsintegpay.PayResult;
import cn.com.velnotor.bsintegpay.QrCodeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js桥接业务绑定
 */
public class WebViewBridge {
    /**
     * webview设置参数
     */
    public static void setupWebView(final Activity activity, BridgeWebView webView) {
        // js桥默认处理器
        webView.setDefaultHandler(new DefaultHandler());

        // Any download the page starts is handed to the system as an ACTION_VIEW intent for its
        // URL rather than being fetched here. The user agent, disposition, MIME type and length
        // arguments are ignored.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });

        WebSettings webSettings = webView.getSettings();

        // 设置此属性，可任意比例缩放。
        webSettings.setSupportZoom(true);
        // 扩大比例的缩放
        webSettings.setUseWideViewPort(true);
        // Built-in zoom controls work together with the zoom support enabled above. Default text
        // encoding is fixed to UTF-8 for pages that declare none.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // The version token is appended only when the current agent lacks it, so calling
        // setupWebView again on the same WebView does not add it twice. The result is the original
        // agent, a space, the token, a slash and CommonUtil.getVersionName().
        String ua = webSettings.getUserAgentString();
        StringBuffer sb = new StringBuffer();
        // 是否Dinghuo APP版本
        if (!ua.contains("DinghuoAppVersion")) {
            sb.append(" DinghuoAppVersion" + "/" + CommonUtil.getVersionName());
        }
        if (sb.length() > 0) {
            webSettings.setUserAgentString(ua + sb.toString());
        }
    }

    /**
     * 注册java供js调用的动作处理器
     */
    public static void registerJsHandlers(final BaseActivity activity, BridgeWebView webView) {
        //注册配置相关handler
        ConfigHandler.register(activity,webView);
        //注册访问窗口相关handler
        WindowHandlers.registerWindowHandlers(activity,webView);
        //注册扫描界面相关handler
        ScanHandlers.registerScanHandlers(activity,webView);
        //注册定位、地址相关handler
        LocationHandlers.registerLocation(activity,webView);
        //注册图片相关handler
        ImageBridge.registerHandlers(activity,webView);
        //注册文件相关handler
        FileBridgeHandlers.registerHandlers(activity,webView);
        //注册蓝牙打印相关handler
        BluetoothPrintHandlers.registerPrintHandlers(activity,webView);
        //注册语音相关handler
        VoiceHandlers.register(activity,webView);

        // webView登陆参数获取
        webView.registerHandler("getLoginInfo", new MessageHandler() {
            // Replies with DHApplication.tokenCache exactly as stored, not wrapped in a JSON
            // object as most other handlers do.
            @Override
            public void handle(String data, CallbackFunction function) {
                function.onResult(DHApplication.tokenCache);
            }
        });

        //加载导航app是否是首页
        webView.registerHandler("isHomePage", new MessageHandler() {
            @Override
            public void handle(String data, CallbackFunction function) {
                // result is "0" when the hosting activity is an H5ContentActivity and "1" for any
                // other BaseActivity, e.g. {"result":"1"}. If building the JSON fails, the empty
                // string is still sent, so the page's callback always fires.
                String result = "";
                try {
                    JSONObject obj = new JSONObject();
                    if (activity instanceof H5ContentActivity) {
                        obj.put("result", "0");
                    } else {
                        obj.put("result", "1");
                    }
                    result = obj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onResult(result);
            }
        });


        webView.registerHandler("getNetworkType", new MessageHandler() {
            @Override
            public void handle(String data, CallbackFunction function) {
                // Passes CommonUtil.getNetworkType() through unchanged as the reply.
                function.onResult(CommonUtil.getNetworkType());
            }
        });

        webView.registerHandler("getIdentification", new MessageHandler() {
            @Override
            public void handle(String data, CallbackFunction function) {
                // The identifier is wrapped as {"result":...}. If JSON building fails, nothing is
                // sent for this call.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("result", CommonUtil.getIdentification());
                    function.onResult(obj.toString());
                } catch (JSONException e) {
                }
            }
        });

        // 获取系统参数
        webView.registerHandler("getSystemParameter", new MessageHandler() {
            @Override
            public void handle(String data, CallbackFunction function) {
                // Falls back to an empty string when userCache is null or empty, so the page
                // always gets a reply.
                if (!TextUtils.isEmpty(DHApplication.userCache)) {
                    function.onResult(DHApplication.userCache);
                } else {
                    function.onResult("");
                }
            }
        });


        // 渠道商支付
        webView.registerHandler("slopenpay", new MessageHandler() {
            @Override
            public void handle(String data, final CallbackFunction function) {
                try {
                    // A data string that is not valid JSON throws here, before PayLauncher is
                    // called. The catch at the end only prints the error, so no reply is sent in
                    // that case.
                    JSONObject jsonObject = new JSONObject(data);
                    // 缺少的参数为 null，由 PayLauncher 的校验回复网页端（E001-E003）
                    String appKey = jsonObject.isNull("appKey") ? null : jsonObject.getString("appKey");//appKey
                    String dealerCode = jsonObject.isNull("dealerCode") ? null : jsonObject.getString("dealerCode");//渠道商编码
                    String orderId = jsonObject.isNull("orderId") ? null : jsonObject.getString("orderId");// 订单号
                    // payAmount defaults to the empty string rather than null, so a missing value
                    // reaches parseFloat and fails into the catch below.
                    String payAmount = jsonObject.isNull("payAmount") ? "" : jsonObject.getString("payAmount");// 价格
                    float amount = 0; // 缺少或不是数字的金额按 0，由 PayLauncher 回复 E004
                    try {
                        amount = Float.parseFloat(payAmount);
                    } catch (NumberFormatException e) {
                    }

                    // Each PayCallback outcome runs asynchronously. onPayError and onPaySuccess
                    // each send one JSON reply with result, code and message. onQrCode only prints
                    // the text and sends nothing to the page.
                    PayLauncher.startPay(
                            activity,
                            appKey,
                            dealerCode,
                            orderId,
                            amount,
                            new PayCallback() {

                                @Override
                                public void onPayError(ErrorInfo errorInfo) {
                                    System.out.println("==========code"+errorInfo.code+"=="+errorInfo.message);
                                    try {
                                        JSONObject obj = new JSONObject();
                                        obj.put("result", "");
                                        // Errors reply with an empty result, plus the code and
                                        // message carried by the ErrorInfo.
                                        obj.put("code", errorInfo.code);
                                        obj.put("message", errorInfo.message);
                                        function.onResult(obj.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onQrCode(QrCodeInfo qrInfo) {
                                    System.out.println("==========code"+qrInfo.qrCodeText);
                                }

                                @Override
                                public void onPaySuccess(PayResult payResult) {
                                    System.out.println("==========code"+payResult.orderNumber+"=="+payResult.resultMessage);

                                    try {
                                        JSONObject obj = new JSONObject();
                                        // On success, the order number goes in result and the
                                        // SDK's resultMessage in code, with message left empty,
                                        // e.g.
                                        // {"result":"<orderNumber>","code":"<resultMessage>","message":""}.
                                        obj.put("result", payResult.orderNumber);
                                        obj.put("code", payResult.resultMessage);
                                        obj.put("message", "");
                                        function.onResult(obj.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }}
                    );


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // APP聚合支付接口
        webView.registerHandler("qmfpay", new MessageHandler() {
            @Override
            public void handle(String data, final CallbackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optString returns an empty string for a missing key, so an absent payChannel
                    // falls through to the channel-error reply below.
                    String payChannel = jsonObject.optString("payChannel");
                    String payData = jsonObject.optString("payData");
                    // Every path inside this branch returns, so the UnifyPayPlugin code further
                    // down runs only for the "WXPay" and "AliPay" channels.
                    if ("UPPay".equals(payChannel)) {//调用银联支付控件

                        // Requires the package com.unionpay to be installed. Otherwise the else
                        // branch replies at once with code -1, resultCode 1003 and a fixed
                        // resultInfo JSON string.
                        if (CommonUtil.isAppInstalled(activity, "com.unionpay")) {
                            String tn = "";
                            try {
                                // payData is itself a JSON string that must contain a non-empty
                                // "tn". A parse failure leaves tn empty, which produces the
                                // parameter-error reply and an early return.
                                JSONObject payDataJson = new JSONObject(payData);
                                tn = payDataJson.getString("tn");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (TextUtils.isEmpty(tn)) {
                                if (function != null) {
                                    try {
                                        JSONObject obj = new JSONObject();
                                        obj.put("code", "-1");
                                        obj.put("message", "云闪付参数传递有误");
                                        function.onResult(obj.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return;
                            }


                            /*************************************************
							 * 步骤2：通过银联工具类启动支付插件
							 ************************************************/
                            // 00 - 启动银联正式环境,可发布生产时调用；支付结果在 onActivityResult 中交给网页端
                            activity.unionPayCallback = function;
                            // The callback is stored on the activity before the plugin starts,
                            // because the result arrives outside this handler and answerUnionPay
                            // needs it. A second call made before the first finishes overwrites
                            // the stored callback.
                            UPPayAssistEx.startPay(activity, null, null, tn,"00");

                        } else {

                            if (function != null) {
                                try {
                                    JSONObject obj = new JSONObject();
                                    obj.put("code", "-1");
                                    obj.put("message", "云闪付客户端未安装");
                                    obj.put("resultCode", "1003");
                                    obj.put("resultInfo", "{\"resultMsg\":\"支付客户端未安装\"}");
                                    function.onResult(obj.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return;
                    }
                    // Maps the channel name to the UnifyPayRequest code: "WXPay" becomes "01" and
                    // "AliPay" becomes "02". Anything else, e.g. "UPPay " with a trailing space,
                    // gets the channel-error reply and returns.
                    String channel = "";
                    if ("WXPay".equals(payChannel)) {
                        channel = "01";
                    } else if ("AliPay".equals(payChannel)) {
                        channel = "02";
                    } else {
                        if (function != null) {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("code", "-1");
                                obj.put("message", "支付渠道设置错误");
                                function.onResult(obj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }


                    // The listener is attached before sendPayRequest, so the result of this
                    // request can reach this call's callback.
                    UnifyPayPlugin payPlugin = UnifyPayPlugin.getInstance(activity);
                    UnifyPayRequest payRequest = new UnifyPayRequest();
                    payRequest.payChannel = channel;
                    payRequest.payData = payData;
                    payPlugin.setListener(new UnifyPayListener() {
                        @Override
                        public void onResult(String resultCode, String resultInfo) {
                            if (function != null) {
                                try {
                                    JSONObject obj = new JSONObject();
                                    // Only resultCode "0000" counts as success (code "0"). Every
                                    // other code becomes code "-1" with resultInfo appended to the
                                    // message. Both raw values are passed along unchanged.
                                    if ("0000".equals(resultCode)) {
                                        obj.put("code", "0");
                                        obj.put("message", "支付成功");
                                    } else {
                                        obj.put("code", "-1");
                                        obj.put("message", "支付失败:" + resultInfo);
                                    }
                                    obj.put("resultCode", resultCode);
                                    obj.put("resultInfo", resultInfo);
                                    function.onResult(obj.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    payPlugin.sendPayRequest(payRequest);

                } catch (JSONException e) {
                    // Invalid JSON in data gets a parse-error reply. Any other exception in the
                    // handler is only printed, and the page gets no reply.
                    if (function != null) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("code", "-1");
                            obj.put("message", "数据解析异常");
                            function.onResult(obj.toString());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // 支付宝支付接口
        webView.registerHandler("alipay", new MessageHandler() {
            @Override
            public void handle(String data, final CallbackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    final String orderInfo = jsonObject.optString("orderInfo");
                    // This Handler is built without an explicit Looper, so it binds to the Looper
                    // of the thread running handle. The reply is therefore delivered there and not
                    // on the worker thread. Code 112 links the worker's message to this case.
                    android.os.Handler callbackHandler = new android.os.Handler(new android.os.Handler.Callback() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public boolean handleMessage(Message msg) {
                            switch (msg.what) {
                                case 112: {
                                    // msg.obj is the Map returned by payV2. Only resultStatus
                                    // decides the reply: "9000" gives code "0", and any other
                                    // status gives code "-1".
                                    AlipayResult payResult = new AlipayResult(
                                            (Map<String, String>) msg.obj);
                                    // 支付宝返回此次支付结果
                                    payResult.getResult();

                                    // 本此次操作返回的结果
                                    String resultStatus = payResult.getResultStatus();
                                    // 判断resultStatus 为“9000”则代表支付成功
                                    if (function != null) {
                                        try {
                                            JSONObject obj = new JSONObject();
                                            if (TextUtils.equals(resultStatus,
                                                    "9000")) {
                                                obj.put("code", "0");
                                                obj.put("message", "支付成功");
                                            } else {
                                                obj.put("code", "-1");
                                                obj.put("message", "支付失败");
                                            }
                                            function.onResult(obj.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                break;
                            }
                            return false;
                        }
                    });
                    // payV2 blocks until the payment flow finishes, so it runs on a new thread.
                    // Its result map is handed back through callbackHandler with the same code
                    // 112.
                    new Thread(new Runnable() {
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(activity);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(orderInfo,
                                    true);
                            Message msg = new Message();
                            msg.what = 112;
                            msg.obj = result;
                            callbackHandler.sendMessage(msg);
                        }
                    }).start();
                } catch (JSONException e) {
                    if (function != null) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("code", "-1");
                            obj.put("message", "数据解析异常");
                            function.onResult(obj.toString());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });

        webView.registerHandler("shareText", new MessageHandler() {
            @Override
            public void handle(String data, CallbackFunction function) {
                try {
                    // A missing "text" becomes an empty string. The chooser is shown and no reply
                    // is sent; invalid JSON is ignored, also without a reply.
                    String text = new JSONObject(data).optString("text");
                    Intent textIntent = new Intent();
                    textIntent.setAction(Intent.ACTION_SEND);
                    textIntent.putExtra(Intent.EXTRA_TEXT, text);
                    textIntent.setType("text/plain");
                    activity.startActivity(Intent.createChooser(textIntent, "分享到"));
                } catch (JSONException e) {
                }
            }
        });
        /** 查询文件是否存在
         {"isExists":"1","fileName":"3d36b6ad-6564-4763-afa4-bfe2dde206ad.amr","filePath":"sdcard/dinghuo/g/"}
         */
        webView.registerHandler("isExistsFile", new MessageHandler() {
            @Override
            public void handle(String data, final CallbackFunction function) {

                // fileName stays empty if parsing fails. It is joined to AppDirs.fileDir by plain
                // concatenation, so a name with path segments can resolve elsewhere. That is why
                // the existence flag also requires isInFileDir.
                String fileName = "";
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    fileName = jsonObj.getString("fileName");//文件名
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String filePath = AppDirs.fileDir + fileName;//分析到文件路径

                try {
                    JSONObject obj = new JSONObject();

                    File file = new File(filePath);//文件是否存在
                    // isExists is "1" only when the path lies inside fileDir and the file exists;
                    // otherwise it is "0". The reply echoes the built path and the name, in the
                    // shape shown by the sample above.
                    obj.put("isExists", isInFileDir(filePath) && file.exists() ? "1" : "0");

                    obj.put("filePath", filePath);
                    obj.put("fileName", fileName);
                    function.onResult(obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /** 下载文件
         {"fileName":"121212.mp3","size":10086,"downloadUrl":"..."}
         */
        webView.registerHandler("downloadFile", new MessageHandler() {
            @Override
            public void handle(String data, final CallbackFunction function) {

                // All three fields start empty. A missing key throws and stops parsing at that
                // point, so later keys stay empty too, e.g. a missing downloadUrl also leaves size
                // empty.
                String fileName = "", downloadUrl = "", size = "";
                try {
                    JSONObject obj = new JSONObject(data);

                    fileName = obj.getString("fileName");//文件名称
                    downloadUrl = obj.getString("downloadUrl");//下载url
                    size = obj.getString("size");//文件大小

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                File path = new File(AppDirs.fileDir);
                if (!path.exists()) {
                    path.mkdirs();
                }
                final String filePath = AppDirs.fileDir + fileName;//分析到文件路径
                // Names that resolve outside fileDir are refused with code "0" before any thread
                // or network request starts.
                if (!isInFileDir(filePath)) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("code", "0");
                        obj.put("filePath", filePath);
                        obj.put("message", "文件名称错误");
                        function.onResult(obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                final String mSize = size;
                // Bound to the Looper of the thread running handle, this Handler receives code 111
                // from the worker. It decides success by checking the file on disk, not by whether
                // the worker threw.
                final android.os.Handler callbackHandler = new android.os.Handler(new android.os.Handler.Callback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case 111: {
                                String message = (String) msg.obj;

                                String code = "0";
                                try {
                                    File file = new File(filePath);//文件是否存在
                                    // code "1" needs the file to exist and its length to equal
                                    // size as parsed by CommonUtil.parseLong, with -1 as the
                                    // fallback. E.g. size "10086" and a 10086-byte file give "1";
                                    // a missing or non-numeric size yields -1, so the reply is "0"
                                    // even after a full download.
                                    if (file.exists() && file.length() == CommonUtil.parseLong(mSize, -1)){
                                        code = "1";
                                    }

                                    JSONObject obj = new JSONObject();
                                    obj.put("code", code);
                                    obj.put("filePath", filePath);
                                    obj.put("message", message);
                                    function.onResult(obj.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            break;
                        }
                        return false;
                    }
                });

                final String mUrl = downloadUrl;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String message = "";
                        try {
                            // The worker streams the response into filePath in 4096-byte chunks,
                            // truncating any earlier copy since append is false. Any exception
                            // stores its message. The result message is posted to callbackHandler
                            // either way, so the page always gets a reply.
                            InputStream is = HttpRequests.getStream(mUrl, null);

                            File file = new File(filePath);
                            FileOutputStream fos = new FileOutputStream(file,
                                    false);

                            byte[] buffer = new byte[1024 * 4];
                            for (int len = is.read(buffer); len != -1;
                                 len = is.read(buffer)) {
                                fos.write(buffer, 0, len);
                            }
                            fos.close();
                            is.close();

                        } catch (Exception e) {
                            message = e.getMessage();
                        }

                        Message msg = new Message();
                        msg.what = 111;
                        msg.obj = message;
                        callbackHandler.sendMessage(msg);
                    }
                }).start();
            }
        });

        /** 打开文件
         {"filePath":"sdcard/dinghuo/g/3d36b6ad-6564-4763-afa4-bfe2dde206ad.amr"}
         */
        webView.registerHandler("openFile", new MessageHandler() {
            @Override
            public void handle(String data, final CallbackFunction function) {

                String filePath = "";
                try {
                    JSONObject jsonObj = new JSONObject(data);

                    // Unlike the other file handlers, filePath is a full path from the page and is
                    // not joined to fileDir. It stays empty if parsing fails.
                    filePath = jsonObj.getString("filePath");//文件全路径
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject obj = new JSONObject();

                    File file = new File(filePath);//文件是否存在
                    String code = "0";
                    // The checks short-circuit left to right, so CommonUtil.openFile is attempted
                    // only for an existing file inside fileDir. code becomes "1" only when
                    // openFile also reports success.
                    if (isInFileDir(filePath) && file.exists() && CommonUtil.openFile(activity, filePath)){
                        code = "1";
                    }
                    obj.put("code", code);
                    obj.put("message", "");
                    function.onResult(obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 银联支付控件返回的支付结果（pay_result：success / fail / cancel）回复网页端的 qmfpay 调用
     */
    public static void answerUnionPay(CallbackFunction function, String payResult) {
        // The result is matched case-insensitively: "success" gives code "0", "cancel" gives code
        // "-1" with a cancellation message, and any other value, including null, gives the general
        // failure. The raw value is put under resultCode.
        try {
            JSONObject obj = new JSONObject();
            if ("success".equalsIgnoreCase(payResult)) {
                obj.put("code", "0");
                obj.put("message", "支付成功");
            } else if ("cancel".equalsIgnoreCase(payResult)) {
                obj.put("code", "-1");
                obj.put("message", "用户取消了支付");
            } else {
                obj.put("code", "-1");
                obj.put("message", "支付失败");
            }
            obj.put("resultCode", payResult);
            function.onResult(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断路径是否位于文件目录内
     */
    private static boolean isInFileDir(String filePath) {
        // Delegates the containment test to FileBridgeHandlers.isInsideDir with AppDirs.fileDir as
        // the root. isExistsFile, downloadFile and openFile all gate on it.
        return FileBridgeHandlers.isInsideDir(AppDirs.fileDir, filePath);
    }

    /**
     * 加载asset css,js文件
     */
    public static WebResourceResponse loadAssetResponse(Activity activity, String url) {

        // The image prefix is matched case-insensitively anywhere in the URL, and such URLs go to
        // loadLocalImageResponse. Otherwise only URLs ending in .css, .js or .ttf are considered,
        // compared case-sensitively. So "app.CSS" or "app.js?v=1" fall through to null.
        String localImagePrefix = "localresource://imageid";
        if (url.toLowerCase().contains(localImagePrefix)) {
            return loadLocalImageResponse(url);
        }
        boolean isCss = url.endsWith(".css");
        boolean isJs = url.endsWith(".js");
        boolean isTtf = url.endsWith(".ttf");
        if (isCss || isJs || isTtf) {
            try {
                String[] files = activity.getAssets().list("h5resource");

                // Only the last path segment is compared with the names listed under the
                // h5resource asset folder, regardless of host or directory, e.g. ".../lib/app.js"
                // is served from h5resource/app.js. Any failure, or a name not listed, ends in
                // null.
                String fileName = url.substring(url.lastIndexOf('/') + 1);
                if (Arrays.asList(files).contains(fileName)) {
                    String targetPath = "h5resource/" + fileName;
                    WebResourceResponse res = CommonUtil.loadAssetResource(activity, targetPath);
                    if (res != null) {
                        return res;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 读取本地图片
     */
    public static WebResourceResponse loadLocalImageResponse(String url) {

        String localImagePrefix = "localresource://imageid";
        if (url.toLowerCase().contains(localImagePrefix)) {

            // Skips the first 23 characters, the length of the prefix string. The rest is
            // converted by CommonUtil.toLocalPath and used as the photo id; the matching
            // UploadItem's readUploadUrl gives the file to serve.
            String photoId = CommonUtil.toLocalPath(url.substring(23, url.length()));
            UploadItem item = UploadStore.findByPhotoId(photoId);
            String filePath = "";
            if (item != null && !TextUtils.isEmpty(item.readUploadUrl())) {
                filePath = item.readUploadUrl();
            }

            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);

                try {
                    int extIndex = file.getName().lastIndexOf(".");
                    if (extIndex != -1) {
                        String ext = file.getName().substring(extIndex + 1);

                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        String mimeType = myMime.getMimeTypeFromExtension(ext);
                        String mMime = (mimeType != null ? mimeType : "*/*");

                        FileInputStream inputStream;
                        if (file.exists()) {
                            inputStream = new FileInputStream(filePath);
                        } else {
                            return null;
                        }

                        // The open FileInputStream is passed into the WebResourceResponse. This
                        // method keeps no reference to it and never closes it.
                        return new WebResourceResponse(
                                mMime, "utf-8", inputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


}
