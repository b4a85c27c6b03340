/*
 * Registers the voice bridge handlers. startRecord and stopRecord drive the AudioRecorder
 * singleton; playVoice, pauseVoice and stopVoice drive the AudioPlayer singleton; uploadVoice and
 * downloadVoice move files between AppDirs.voiceDir and a server. Each handler first calls
 * JsAuth.checkAuth with its own name and goes no further when that returns false. Shared state
 * lives on the activity: wavVoiceStr names the latest recording, so stopRecord reports the file
 * that startRecord chose, and playingVoicePath tells playVoice whether to resume or load a new
 * file. The end of recording and of playback is pushed to the page as onVoiceRecordEnd and
 * onVoicePlayEnd. Network work runs on worker threads and replies through a Handler.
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

import app.audio.AudioFileUtil;
import app.audio.AudioPlayer;
import app.audio.AudioRecorder;
import app.audio.AudioSink;
import app.net.task.HttpRequests;
import app.support.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音/播放/上传/下载语音
 */
public class VoiceHandlers {

    /**
     * Every handler registered here shares the same activity, so its wavVoiceStr and
     * playingVoicePath fields link the calls together.
     */
    public static void register(final BaseActivity activity, final BridgeWebView webView) {

        webView.registerHandler("startRecord", new MessageHandler() {

            @Override
            public void handle(final String data, final CallbackFunction callback) {
                // When checkAuth returns false, this handler returns without sending a reply of
                // its own.
                if (!JsAuth.checkAuth("startRecord", callback)) return;

                // Permission is checked before data is parsed. Without it, nothing is prepared or
                // recorded and the page gets startRecord:fail,no permission.
                if (!AudioFileUtil.requestRecordPermission(activity)) {
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "startRecord:fail,no permission");
                        } catch (JSONException e) {
                        }
                        callback.onResult(json.toString());
                    }
                    return;
                }

                try {
                    JSONObject jsonObj = new JSONObject(data);
                    // 录制时长
                    String strDuration = jsonObj.optString("duration");
                    // optString yields "" when duration is absent, and that is what parseInt then
                    // receives, along with 60.
                    int duration = CommonUtil.parseInt(strDuration, 60);

                    // 录音释放
                    if (AudioRecorder.getInstance().getState() == AudioRecorder.RecordState.STATUS_START) {
                        // Only a recorder in STATUS_START is reset. In any other state the
                        // recorder goes straight to prepare.
                        AudioRecorder.getInstance().reset();
                    }

                    // 生成文件名
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
                    // The pattern gives 17 digits down to the millisecond, so the file name
                    // becomes those digits plus "_audio_2". Two starts in the same millisecond
                    // would share a name.
                    String curTime = df.format(Calendar.getInstance().getTime());
                    // The name is stored on the activity so that stopRecord and the finish
                    // callback report the same id. Each later startRecord overwrites it.
                    activity.wavVoiceStr = curTime + "_audio_2";

                    // 录音
                    AudioRecorder.getInstance().prepare(activity, activity.wavVoiceStr, duration);
                    // Only finish is used. write ignores the audio buffers, so the recorder writes
                    // the file itself under the prepared name.
                    AudioRecorder.getInstance().startRecording(new AudioSink() {

                        @Override
                        public void finish() {
                            // The event is sent through runOnUiThread, so the web view is only
                            // called from the main thread.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // 结束录音调用
                                    JSONObject json = new JSONObject();
                                    try {
                                        // 本地资源id，ok，注意这里的id包括.wav后缀
                                        json.put("localId", activity.wavVoiceStr + ".wav");
                                        json.put("errMsg", "onVoiceRecordEnd:ok");
                                    } catch (JSONException e) {
                                    }
                                    // The page's reply to the event is ignored.
                                    webView.callHandler("onVoiceRecordEnd", json.toString(), new CallbackFunction() {

                                        @Override
                                        public void onResult(String data) {
                                        }

                                    });
                                }

                            });
                        }

                        @Override
                        public void write(byte[] buffer, int offset, int len) {
                        }

                    });
                } catch (Exception e) {
                    // Any failure in parsing, prepare or startRecording is reported here with its
                    // message. wavVoiceStr may already hold the new name at that point.
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "startRecord:fail," + e.getMessage());
                        } catch (JSONException ex) {
                        }
                        callback.onResult(json.toString());
                    }
                }
            }

        });

        webView.registerHandler("stopRecord", new MessageHandler() {

            @Override
            public void handle(String data, CallbackFunction callback) {
                if (!JsAuth.checkAuth("stopRecord", callback)) return;

                try {
                    // 录音结束
                    AudioRecorder.getInstance().stopRecording();

                    // The reply is built after stopRecording returns, so an exception there skips
                    // it and goes to the catch below.
                    JSONObject json = new JSONObject();
                    // 本地资源id，ok，注意这里的id包括.wav后缀
                    try {
                        json.put("localId", activity.wavVoiceStr + ".wav");
                        json.put("errMsg", "stopRecord:ok");
                    } catch (JSONException e) {
                    }
                    // The id is whatever wavVoiceStr holds, which is the last name chosen by
                    // startRecord, with ".wav" added to match the recorded file.
                    callback.onResult(json.toString());
                } catch (Exception e) {
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "stopRecord:fail," + e.getMessage());
                        } catch (JSONException ex) {
                        }
                        callback.onResult(json.toString());
                    }
                }
            }

        });

        webView.registerHandler("playVoice", new MessageHandler() {

            @Override
            public void handle(String data, final CallbackFunction callback) {
                if (!JsAuth.checkAuth("playVoice", callback)) return;

                try {
                    JSONObject jsonObj = new JSONObject(data);
                    // 本地资源id，注意这里的id包括.wav后缀
                    final String localId = jsonObj.optString("localId");

                    // localId is appended directly to voiceDir, so it is the bare file name that
                    // the record and download handlers report.
                    String localFilePath = AppDirs.voiceDir + localId;
                    final File localFile = new File(localFilePath);
                    // A missing path or a directory both answer playVoice:fail,localfile is not
                    // exist.
                    if (localFile.exists() && localFile.isFile()) {
                        // 播放语音
                        if (localFilePath.equals(activity.playingVoicePath)) {
                            AudioPlayer.getInstance().play();
                        } else {
                            activity.playingVoicePath = localFilePath;
                            AudioPlayer.getInstance().load(activity, localFilePath, false);
                            AudioPlayer.getInstance().setListener(new AudioPlayer.PlayListener() {

                                @Override
                                public void onPlayStopped(int playedSize) {
                                    // Clearing the path when playback stops means the next
                                    // playVoice with this id loads the file again instead of
                                    // resuming.
                                    activity.playingVoicePath = "";
                                    // The end event is sent from the main thread, and the page's
                                    // reply to it is ignored.
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            JSONObject json = new JSONObject();
                                            try {
                                                // 本地资源id，ok，注意这里的id包括.wav后缀
                                                json.put("localId", localId);
                                                json.put("errMsg", "onVoicePlayEnd:ok");
                                            } catch (JSONException e) {
                                            }
                                            webView.callHandler("onVoicePlayEnd", json.toString(), new CallbackFunction() {

                                                @Override
                                                public void onResult(String data) {
                                                }

                                            });
                                        }

                                    });
                                }

                            });
                        }

                        // playVoice:ok is sent as soon as play or load returns, before the sound
                        // ends. The end is reported separately as onVoicePlayEnd.
                        if (callback != null) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("errMsg", "playVoice:ok");
                            } catch (Exception e) {
                            }
                            callback.onResult(json.toString());
                        }
                    } else {
                        if (callback != null) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("errMsg", "playVoice:fail,localfile is not exist");
                            } catch (JSONException e) {
                            }
                            callback.onResult(json.toString());
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "playVoice:fail," + e.getMessage());
                        } catch (JSONException ex) {
                        }
                        callback.onResult(json.toString());
                    }
                }
            }

        });

        webView.registerHandler("pauseVoice", new MessageHandler() {

            @Override
            public void handle(String data, CallbackFunction callback) {
                if (!JsAuth.checkAuth("pauseVoice", callback)) return;

                try {
                    // 暂停播放音频
                    AudioPlayer.getInstance().pause();

                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "pauseVoice:ok");
                        } catch (Exception e) {
                        }
                        callback.onResult(json.toString());
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "pauseVoice:fail," + e.getMessage());
                        } catch (JSONException ex) {
                        }
                        callback.onResult(json.toString());
                    }
                }
            }

        });

        webView.registerHandler("stopVoice", new MessageHandler() {

            @Override
            public void handle(String data, CallbackFunction callback) {
                if (!JsAuth.checkAuth("stopVoice", callback)) return;

                try {
                    // 停止播放
                    AudioPlayer.getInstance().releasePlayer();
                    // 当前播放的音频路径置空
                    activity.playingVoicePath = "";

                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "stopVoice:ok");
                        } catch (Exception e) {
                        }
                        callback.onResult(json.toString());
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "stopVoice:fail," + e.getMessage());
                        } catch (JSONException ex) {
                        }
                        callback.onResult(json.toString());
                    }
                }
            }

        });

        webView.registerHandler("uploadVoice", new MessageHandler() {

            @Override
            public void handle(final String data, final CallbackFunction callback) {
                if (!JsAuth.checkAuth("uploadVoice", callback)) return;

                try {
                    JSONObject jsonObj = new JSONObject(data);
                    // 服务器端地址
                    final String url = jsonObj.optString("url");
                    // 本地资源id，注意这里的id包括.wav后缀
                    final String localId = jsonObj.optString("localId");

                    // 上传文件携带的表单数据
                    final HashMap<String, String> formData = new HashMap<String, String>();
                    // 上传文件名
                    final String fileName = jsonObj.optString("name");
                    // Each value is turned into text with String.valueOf, so {"n":5} sends "5" and
                    // a nested object sends its JSON text. A formData that is not an object makes
                    // getJSONObject throw into the outer catch.
                    if (jsonObj.has("formData")) {
                        JSONObject formDataJsonObject = jsonObj.getJSONObject("formData");
                        Iterator<String> keys = formDataJsonObject.keys();
                        while (keys.hasNext()) {
                            String name = keys.next();
                            String value = String.valueOf(formDataJsonObject.get(name));
                            formData.put(name, value);
                        }
                    }

                    if (TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://"))
                            || TextUtils.isEmpty(localId)) {
                        if (callback != null) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("errMsg", "uploadVoice:fail,url or filePath is error");
                            } catch (JSONException e) {
                            }
                            callback.onResult(json.toString());
                        }

                        return;
                    }

                    final String filePath = AppDirs.voiceDir + localId;
                    final File file = new File(filePath);
                    // The file must exist and the path must also pass
                    // FileBridgeHandlers.isInsideDir against voiceDir. Otherwise the page gets
                    // "file is not exists".
                    if (!file.exists() || !FileBridgeHandlers.isInsideDir(AppDirs.voiceDir, filePath)) {
                        if (callback != null) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("errMsg", "uploadVoice:fail,file is not exists");
                            } catch (JSONException e) {
                            }
                            callback.onResult(json.toString());
                        }

                        return;
                    }

                    // As in config, the Handler is bound to the thread that ran handle, so the
                    // callback and hideLoading run there.
                    final Handler handler = new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            // The tag must match the 333 set by the worker below.
                            if (msg.what == 333) {
                                if (callback != null) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        String result = String.valueOf(msg.obj);
                                        // An empty result means uploadFile threw and the worker
                                        // kept "". A reply that is not JSON throws in the next
                                        // branch and is answered with the fixed fail string in the
                                        // catch.
                                        if (TextUtils.isEmpty(result)) {
                                            json.put("errMsg", "uploadVoice:fail");
                                        } else {
                                            JSONObject jsonSubObj = new JSONObject(result);
                                            String code = jsonSubObj.optString("code");
                                            // For example, {"code":"1","data":"abc"} answers
                                            // uploadVoice:ok with data "abc".
                                            // {"code":"0","message":"too big"} answers
                                            // "uploadVoice:fail,too big".
                                            if ("1".equals(code)) {
                                                json.put("errMsg", "uploadVoice:ok");
                                                // 上传文件后服务器的唯一id
                                                json.put("data", jsonSubObj.optString("data"));
                                            } else {
                                                String errorMsg = jsonSubObj.optString("message");
                                                if (TextUtils.isEmpty(errorMsg)) {
                                                    json.put("errMsg", "uploadVoice:fail");
                                                } else {
                                                    json.put("errMsg", "uploadVoice:fail," + errorMsg);
                                                }
                                            }
                                        }

                                        callback.onResult(json.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        callback.onResult("{\"errMsg\":\"uploadVoice:fail\"}");
                                    }
                                }

                                // hideLoading runs even when callback is null, pairing with the
                                // showLoading that the worker always posts.
                                activity.hideLoading();
                            }

                            return false;
                        }

                    });

                    // The upload runs off the calling thread, and its result returns through the
                    // Handler.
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
                                Map<String, String> headers = new HashMap<String, String>();
                                // Every upload carries the app's version name in the dh_client_ver
                                // header.
                                headers.put("dh_client_ver", CommonUtil.getVersionName());
                                // The file is sent in the form field "uploadfile". Its upload name
                                // is the page's name when given, otherwise the local file name,
                                // such as localId itself.
                                result = HttpRequests.uploadFile(url, headers, formData, "uploadfile", filePath,
                                        TextUtils.isEmpty(fileName) ? file.getName() : fileName);
                            } catch (Exception e) {
                            }

                            // result stays "" when the upload threw, and the Handler reports that
                            // as plain uploadVoice:fail.
                            Message msg = new Message();
                            msg.what = 333;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }

                    }).start();
                } catch (JSONException e) {
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "uploadVoice:fail," + e.getMessage());
                        } catch (JSONException ex) {
                        }
                        callback.onResult(json.toString());
                    }
                }
            }

        });

        webView.registerHandler("downloadVoice", new MessageHandler() {

            @Override
            public void handle(final String data, final CallbackFunction callback) {
                if (!JsAuth.checkAuth("downloadVoice", callback)) return;

                try {
                    JSONObject jsonObj = new JSONObject(data);
                    // 需要下载的音频的服务器端地址
                    final String serverId = jsonObj.getString("serverId");
                    // An empty serverId passes getString, so it is refused here.
                    if (TextUtils.isEmpty(serverId)) {
                        if (callback != null) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("errMsg", "downloadVoice:fail,serverId is empty");
                            } catch (JSONException e) {
                            }
                            callback.onResult(json.toString());
                        }

                        return;
                    }

                    // 是否显示提示
                    final String showProgress = jsonObj.getString("isShowProgressTips");

                    // The same serverId always maps to the same local name, so downloading it
                    // again replaces the earlier file.
                    final String filePath = AppDirs.voiceDir + CommonUtil.toFileName(serverId) + ".wav";
                    File file = new File(filePath);
                    // The old file is deleted first so that the success check in the Handler
                    // cannot pass on a leftover copy. mkdirs makes sure voiceDir exists before the
                    // worker writes into it.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.getParentFile().mkdirs();

                    final Handler handler = new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            // The tag must match the 444 set by the worker below.
                            if (msg.what == 444) {
                                if (callback != null) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        File f = new File(filePath);
                                        String result = String.valueOf(msg.obj);
                                        // Success needs both the file on disk and the exact "ok"
                                        // marker. An exception message, even "null" from a
                                        // message-less exception, means downloadVoice:fail.
                                        if (!f.exists() || !"ok".equals(result)) {
                                            json.put("errMsg", "downloadVoice:fail");
                                        } else {
                                            json.put("errMsg", "downloadVoice:ok");
                                            // 返回音频的本地ID
                                            json.put("localId", f.getName());
                                        }

                                        callback.onResult(json.toString());
                                    } catch (JSONException e) {
                                    }
                                }

                                // hideLoading runs even when the indicator was never shown because
                                // isShowProgressTips was not "1".
                                activity.hideLoading();
                            }

                            return false;
                        }

                    });

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Looper.prepare();
                            // Only the exact string "1" shows the indicator. "true" or 1 sent as a
                            // number does not.
                            if ("1".equals(showProgress)) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        activity.showLoading("");
                                    }

                                });
                            }

                            String result = "";
                            try {
                                // serverId is used as the address fetched, with no headers passed.
                                InputStream in = HttpRequests.getStream(serverId, null);
                                // Passing false truncates the file rather than appending to it.
                                FileOutputStream fos = new FileOutputStream(new File(filePath), false);
                                byte[] buffer = new byte[4096];
                                int count;
                                // Data is copied in 4096-byte chunks until read returns -1 at end
                                // of stream.
                                while ((count = in.read(buffer)) != -1) {
                                    fos.write(buffer, 0, count);
                                }
                                fos.close();
                                in.close();

                                // "ok" is set only after both streams have closed without error.
                                result = "ok";
                            } catch (Exception e) {
                                // A failure at any step replaces result with the exception
                                // message, which the Handler reports as a failure.
                                result = e.getMessage();
                            }

                            Message msg = new Message();
                            msg.what = 444;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }

                    }).start();
                } catch (JSONException e) {
                    // The page gets downloadVoice:fail with the parser message when data is not
                    // valid JSON or a required key is missing.
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "downloadVoice:fail," + e.getMessage());
                        } catch (JSONException ex) {
                        }
                        callback.onResult(json.toString());
                    }
                }
            }

        });
    }

}
