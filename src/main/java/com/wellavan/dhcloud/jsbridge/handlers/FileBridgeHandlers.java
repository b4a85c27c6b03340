/*
 * Registers two JavaScript bridge handlers on a BridgeWebView that let the page preview or upload
 * files kept under AppDirs.fileDir. Each handler first passes JsAuth.checkAuth, parses the JSON
 * request, checks paths with isInsideDir, and then either replies at once or starts a worker
 * thread for the network step. The worker shows the loading indicator, does the transfer and posts
 * its outcome as a Message to a Handler made on the calling thread. That Handler builds the reply,
 * calls the callback and hides the indicator. Every reply is a JSON object whose errMsg is the
 * handler name followed by ok or fail.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallbackFunction;
import com.wellavan.dhcloud.jsbridge.MessageHandler;

import app.net.task.HttpRequests;
import app.support.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FileBridgeHandlers {

    /** 路径是否位于目录内（规范化后比较，"../" 等跳出目录的路径不算） */
    public static boolean isInsideDir(String baseDir, String path) {
        try {
            // Canonical paths resolve "." and ".." segments and symbolic links, so a path only
            // passes if its real location falls under the real base.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops sibling names from matching: with base "/d/files", the
            // target "/d/files2/a" does not start with "/d/files/" and is rejected.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // A target equal to the base itself also fails, because "/d/files" does not start with
            // "/d/files/"; only entries below the directory pass.
            return target.startsWith(prefix);
        } catch (IOException e) {
            // If either path cannot be resolved, the check denies the path instead of passing the
            // error on.
            return false;
        }
    }

    /**
     * The anonymous handlers, their Handlers and worker threads all keep a reference to activity,
     * which they use to open files and to show and hide the loading indicator.
     */
    public static void registerHandlers(final BaseActivity activity, BridgeWebView webView) {
        webView.registerHandler("previewFile", new MessageHandler() {
            @Override
            public void handle(String data, CallbackFunction callback) {
                // 校验 H5 调用权限
                if (!JsAuth.checkAuth("previewFile", callback)) return;
                try {
                    // Malformed request text throws JSONException here and ends in the outer
                    // catch, which replies with the parser's message.
                    JSONObject dataObj = new JSONObject(data);
                    final String url = dataObj.optString("url");
                    // optLong yields 0 when "size" is missing, so an existing empty file with no
                    // size given still counts as a match below.
                    final long size = dataObj.optLong("size");
                    String name = dataObj.optString("name");
                    if (TextUtils.isEmpty(name)) {
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            // The query string is cut off before the last '/' is searched for, so
                            // slashes inside the query cannot end up in the name.
                            if (url.contains("?")) {
                                String path = url.substring(0, url.indexOf('?'));
                                name = path.substring(path.lastIndexOf('/') + 1);
                            } else {
                                name = url.substring(url.lastIndexOf('/') + 1);
                            }
                        } else {
                            if (!url.contains("/")) { // 如果既不是网络文件，也不是带路径的本地文件，则判定为作为名称处理
                                name = url;
                            } else { // 否则以路径的最后一段为名称
                                name = url.substring(url.lastIndexOf('/') + 1);
                            }
                        }
                    }
                    // A url ending in '/' gives an empty last segment, and so does an empty url,
                    // so both end here.
                    if (TextUtils.isEmpty(name)) {
                        if (callback != null) {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("errMsg", "previewFile:fail,filename is empty");
                            } catch (JSONException e) {
                                // nothing
                            }
                            callback.onResult(result.toString());
                        }
                        return;
                    }
                    // The name is joined straight onto fileDir, so a name holding "../" segments
                    // could point outside it; the next check resolves and rejects such paths.
                    final String filePath = AppDirs.fileDir + name;
                    if (!isInsideDir(AppDirs.fileDir, filePath)) {
                        if (callback != null) {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("errMsg", "previewFile:fail,filename is error");
                            } catch (JSONException e) {
                                // nothing
                            }
                            callback.onResult(result.toString());
                        }
                        return;
                    }
                    File file = new File(filePath);
                    // A local copy is reused only when its byte length equals the size sent by the
                    // page; otherwise a web url is downloaded again.
                    if (file.exists() && file.length() == size) {
                        CommonUtil.openFile(activity, filePath);
                        if (callback != null) {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("errMsg", "previewFile:ok");
                            } catch (JSONException e) {
                                // nothing
                            }
                            callback.onResult(result.toString());
                        }
                    } else if (url.startsWith("http://") || url.startsWith("https://")) {
                        if (file.exists()) {
                            // A copy of the wrong length is removed first so that the open check
                            // after the download never finds a stale file.
                            file.delete();
                        }
                        // new Handler(Callback) binds to the Looper of the thread running handle,
                        // so the reply below runs on that thread and not on the download thread.
                        final Handler h = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                // Only the message tagged by the download worker below is handled;
                                // any other message falls through to return false.
                                if (msg.what == 111) {
                                    // Success needs both the "ok" marker and the file on disk; on
                                    // failure msg.obj holds the exception message, which may print
                                    // as "null".
                                    if (new File(filePath).exists() && "ok".equals(String.valueOf(msg.obj))) {
                                        CommonUtil.openFile(activity, filePath);
                                        if (callback != null) {
                                            JSONObject result = new JSONObject();
                                            try {
                                                result.put("errMsg", "previewFile:ok");
                                            } catch (JSONException e) {
                                                // nothing
                                            }
                                            callback.onResult(result.toString());
                                        }
                                    } else {
                                        if (callback != null) {
                                            JSONObject result = new JSONObject();
                                            try {
                                                result.put("errMsg", "previewFile:fail," + msg.obj);
                                            } catch (JSONException e) {
                                                // nothing
                                            }
                                            callback.onResult(result.toString());
                                        }
                                    }
                                    // This pairs with the showLoading call the worker posts, so
                                    // the indicator is hidden after success and after failure
                                    // alike.
                                    activity.hideLoading();
                                }
                                return false;
                            }
                        });
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                // showLoading is posted to the UI thread because this runs on the
                                // worker thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.showLoading("");
                                    }
                                });
                                String result = "";
                                try {
                                    InputStream is = HttpRequests.getStream(url, null);
                                    // Passing false truncates any existing file, so the download
                                    // always starts from an empty file.
                                    FileOutputStream fos = new FileOutputStream(new File(filePath), false);
                                    byte[] buffer = new byte[4096];
                                    int count;
                                    // The stream is copied in 4096-byte chunks until read returns
                                    // -1 at end of stream.
                                    while ((count = is.read(buffer)) != -1) {
                                        fos.write(buffer, 0, count);
                                    }
                                    fos.close();
                                    is.close();
                                    result = "ok";
                                } catch (Exception e) {
                                    // Any failure, such as a network error or a failed write,
                                    // leaves the exception text as the result, which the Handler
                                    // reports as the fail reason.
                                    result = e.getMessage();
                                }
                                Message msg = new Message();
                                msg.what = 111;
                                msg.obj = result;
                                h.sendMessage(msg);
                            }
                        }).start();
                    } else if (isInsideDir(AppDirs.fileDir, url)) {
                        CommonUtil.openFile(activity, url);
                    }
                } catch (JSONException e) {
                    // A callback may be null, so every reply is guarded and the page may simply
                    // get no answer.
                    if (callback != null) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("errMsg", "previewFile:fail," + e.getMessage());
                        } catch (JSONException e1) {
                            // nothing
                        }
                        callback.onResult(result.toString());
                    }
                }
            }
        });
        webView.registerHandler("uploadFile", new MessageHandler() {
            @Override
            public void handle(String data, CallbackFunction callback) {
                // 校验 H5 调用权限
                if (!JsAuth.checkAuth("uploadFile", callback)) return;
                try {
                    JSONObject dataObj = new JSONObject(data);
                    final String url = dataObj.optString("url");
                    final String filePath = dataObj.optString("filePath");
                    // Form fields are copied into a plain map before the worker starts, because
                    // the worker reads them on its own thread.
                    final HashMap<String, String> formData = new HashMap<String, String>();
                    final String fileName = dataObj.optString("name");
                    if (dataObj.has("formData")) {
                        JSONObject formObj = dataObj.getJSONObject("formData");
                        Iterator<String> keys = formObj.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Each value is turned into text: the number 5 becomes "5" and a
                            // nested object becomes its JSON text.
                            formData.put(key, String.valueOf(formObj.get(key)));
                        }
                    }
                    // The upload needs an http or https url and a non-empty filePath that resolves
                    // inside fileDir; failing any of these gives one shared error.
                    if (TextUtils.isEmpty(url) || !(
                            url.startsWith("http://") || url.startsWith("https://")) ||
                            TextUtils.isEmpty(filePath) || !isInsideDir(AppDirs.fileDir, filePath)) {
                        if (callback != null) {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("errMsg", "uploadFile:fail,url or filePath is error");
                            } catch (JSONException e) {
                                // nothing
                            }
                            callback.onResult(result.toString());
                        }
                        return;
                    }
                    final File uploadFile = new File(filePath);
                    // A path can pass the directory check without naming a real file, so its
                    // presence is checked before any thread is started.
                    if (!uploadFile.exists()) {
                        if (callback != null) {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("errMsg", "uploadFile:fail,file is not exists");
                            } catch (JSONException e) {
                                // nothing
                            }
                            callback.onResult(result.toString());
                        }
                        return;
                    }
                    // As in previewFile, this Handler runs on the thread that called handle and
                    // turns the raw server response into the bridge reply.
                    final Handler h = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.what == 222) {
                                if (callback != null) {
                                    try {
                                        JSONObject result = new JSONObject();
                                        String dataStr = String.valueOf(msg.obj);
                                        // An empty response means the upload threw, since the
                                        // worker leaves result empty on any exception, or the
                                        // server sent no body.
                                        if (TextUtils.isEmpty(dataStr)) {
                                            result.put("errMsg", "uploadFile:fail");
                                        } else {
                                            JSONObject resObj = new JSONObject(dataStr);
                                            // The server reply counts as success only when its
                                            // "code" reads "1", for example {"code":1,"data":"id"}
                                            // gives errMsg "uploadFile:ok" and data "id"; any
                                            // other code gives fail, with the server's message
                                            // when there is one.
                                            if ("1".equals(resObj.optString("code"))) {
                                                result.put("errMsg", "uploadFile:ok");
                                                result.put("data", resObj.optString("data"));
                                            } else {
                                                String message = resObj.optString("message");
                                                if (TextUtils.isEmpty(message)) {
                                                    result.put("errMsg", "uploadFile:fail");
                                                } else {
                                                    result.put("errMsg", "uploadFile:fail," + message);
                                                }
                                            }
                                        }


                                        callback.onResult(result.toString());
                                    } catch (JSONException e) {
                                        // A response that is not valid JSON lands here and gives a
                                        // plain fail with no reason.
                                        callback.onResult("{\"errMsg\":\"uploadFile:fail\"}");
                                    }
                                }
                                activity.hideLoading();
                            }
                            return false;
                        }
                    });
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showLoading("");
                                }
                            });
                            String result = "";
                            try {
                                HashMap<String, String> headerMap = new HashMap<String, String>();
                                // Every upload carries the app version name in the dh_client_ver
                                // header.
                                headerMap.put("dh_client_ver", CommonUtil.getVersionName());
                                // The file goes in the multipart part named "uploadfile"; its file
                                // name is the one the page gave, or else the local file's name.
                                result = HttpRequests.uploadFile(url, headerMap,
                                        formData,
                                        "uploadfile", filePath,
                                        TextUtils.isEmpty(fileName) ? uploadFile.getName() : fileName);
                            } catch (Exception e) {
                                // nothing
                            }
                            // The message is sent whether the upload worked or not, so the Handler
                            // always replies and hides the loading indicator.
                            Message msg = new Message();
                            msg.what = 222;
                            msg.obj = result;
                            h.sendMessage(msg);
                        }
                    }).start();
                } catch (JSONException e) {
                    if (callback != null) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("errMsg", "uploadFile:fail," + e.getMessage());
                        } catch (JSONException e1) {
                            // nothing
                        }
                        callback.onResult(result.toString());
                    }
                }
            }
        });
    }
}
