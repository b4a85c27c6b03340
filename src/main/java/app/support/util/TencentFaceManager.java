/*
 * Connects the face-verification page's video file input to the camera. init prepares the WebView.
 * handleFileChooser starts a front-camera recording for video requests and keeps the page's
 * callback. handleActivityResult later hands back the recorded Uri, or an empty array. The single
 * shared instance holds that pending callback between the two calls, so the host activity must
 * route both its file-chooser events and its activity results here.
 */
package app.support.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.wellavan.dhcloud.jsbridge.BridgeWebView;

/**
 * 腾讯云 H5 人脸核身：核身网页用 &lt;input type=file accept=video/*&gt; 要求录一段自拍视频，
 * 这里调起前置摄像头录像，录好的视频交回网页。
 */
public class TencentFaceManager {

    /** 录像的请求码（与网页选图的 RESULT_FIRST_USER 区分） */
    private static final int VIDEO_REQUEST = 0x11;

    private static TencentFaceManager instance;

    /**
     * The page's pending callback, set when recording starts and cleared after the reply, so one
     * request is never answered twice.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public static synchronized TencentFaceManager getInstance() {
        if (instance == null) {
            instance = new TencentFaceManager();
        }
        return instance;
    }

    /**
     * 核身网页需要的 WebView 设置：脚本、本地存储、无需点击即可播放媒体
     */
    public void init(BridgeWebView webView, Activity activity) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * 网页要视频时用前置摄像头录像，返回 true；其他文件选择不处理，返回 false
     */
    public boolean handleFileChooser(WebView webView, ValueCallback<Uri[]> callback, Activity activity,
                                     WebChromeClient.FileChooserParams params) {
        boolean video = false;
        if (params != null && params.getAcceptTypes() != null) {
            for (String type : params.getAcceptTypes()) {
                if (type != null && type.startsWith("video")) {
                    video = true;
                }
            }
        }
        // Returning before the callback is stored leaves non-video choosers entirely to the
        // caller.
        if (!video) {
            return false;
        }
        filePathCallback = callback;
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1); // 前置摄像头
        // In MediaStore, quality 1 asks the camera for high quality and 0 for low.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        activity.startActivityForResult(intent, VIDEO_REQUEST);
        return true;
    }

    /**
     * 录像结果交回网页（取消时交空数组），是录像的结果返回 true
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST) {
            return false;
        }
        if (filePathCallback != null) {
            // A cancelled or failed recording, or a missing intent, gives null. That becomes an
            // empty array, so the page still receives a reply.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            filePathCallback.onReceiveValue(result != null ? new Uri[]{result} : new Uri[]{});
            filePathCallback = null;
        }
        // True for this request code even when no callback was pending, so the caller treats the
        // result as consumed.
        return true;
    }
}
