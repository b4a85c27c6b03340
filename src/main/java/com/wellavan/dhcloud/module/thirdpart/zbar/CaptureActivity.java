/*
 * Runs the scan screen's camera lifecycle. Each onResume checks camera permission and then calls
 * startCamera, which opens the camera, attaches previewCallback and adds a CameraPreview to the
 * layout. Every preview frame goes through decode until one yields text. onScanned then posts that
 * text and finishes the screen. onPause releases the camera and cancels pending focus runs, so
 * every resume opens the camera again. autoFocusCallback and doAutoFocus pass control back and
 * forth through autoFocusHandler and form a repeating focus loop.
 */
package com.wellavan.dhcloud.module.thirdpart.zbar;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloudksffbm.R;

import org.greenrobot.eventbus.EventBus;

import app.bridge.result.ScanResult;
import app.bridge.result.StringResult;

/**
 * 扫码界面：相机预览帧用 ZXing 解码。
 * 网页调用（from=from_h5）的结果以 ScanResult 发出，返回即取消；首页扫码的结果以 StringResult 发出。
 */
public class CaptureActivity extends BaseActivity {

    /**
     * Request code that onRequestPermissionsResult matches to pick out this screen's own camera
     * request.
     */
    private static final int CAMERA_REQUEST = 1;

    private CharSequence title;
    private CharSequence tips;
    private String from;

    private FrameLayout previewLayout;
    private Camera camera;
    /**
     * One reader serves every frame; decode resets it after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * The handler is built with no looper argument, so it binds to the thread that constructs the
     * activity; it only delays the next autofocus call.
     */
    private final Handler autoFocusHandler = new Handler();
    /**
     * Set by onScanned and never cleared, so frames that arrive before finish takes effect post no
     * second result.
     */
    private boolean scanned = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    public void readIntentData() {
        title = getIntent().getCharSequenceExtra("title");
        tips = getIntent().getCharSequenceExtra("tips");
        from = getIntent().getStringExtra("from");
    }

    @Override
    public void initViews() {
        ImageView backImage = findViewById(R.id.capture_img_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.capture_tv_title)).setText(title);
        ((TextView) findViewById(R.id.capture_tv_tips)).setText(tips);
        previewLayout = findViewById(R.id.capture_preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume because onPause has released the camera; when permission is
        // missing, the outcome arrives later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_REQUEST) {
            return;
        }
        // An empty result array, as on a cancelled dialog, is treated the same as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            showToast(getString(R.string.camera_permission_hint));
            // Leaves through onBackPressed rather than finish, so an H5 caller still receives its
            // cancel event.
            onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Released before the superclass pause, so the camera and its preview callback are gone
        // while the screen is not in front.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if ("from_h5".equals(from)) {
            EventBus.getDefault().post(new ScanResult(true));
        }
        finish();
    }

    private void startCamera() {
        // Guards against a second open: a granted permission result and the following onResume can
        // both reach this method.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none; an exception, such as a camera already in use, is folded into
            // the same null path.
            camera = Camera.open();
        } catch (Exception e) {
            camera = null;
        }
        if (camera == null) {
            showToast(getString(R.string.camera_permission_hint));
            return;
        }
        camera.setPreviewCallback(previewCallback);
        // Clears any earlier preview view, so exactly one CameraPreview is attached to the layout.
        previewLayout.removeAllViews();
        previewLayout.addView(new CameraPreview(this, camera, previewCallback, autoFocusCallback));
    }

    private void releaseCamera() {
        // Pending focus runs are removed first, so doAutoFocus cannot call autoFocus on a camera
        // that is about to be released.
        autoFocusHandler.removeCallbacks(doAutoFocus);
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewLayout.removeAllViews();
    }

    /**
     * 解码一帧预览（NV21，前 width*height 字节是亮度），认不出时返回 null
     */
    private String decode(byte[] data, int width, int height) {
        try {
            // The crop is the whole frame (left 0, top 0, full width and height) and the image is
            // not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // decodeWithState reuses the reader's configured state across frames instead of
            // setting hints anew on every call.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reset sits in finally, so per-decode state is cleared whether or not a code was
            // found, and the next frame starts fresh.
            reader.reset();
        }
    }

    private void onScanned(String text) {
        scanned = true;
        if ("from_h5".equals(from)) {
            EventBus.getDefault().post(new ScanResult(text));
        } else {
            EventBus.getDefault().post(new StringResult(text));
        }
        finish();
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (scanned) {
                return;
            }
            // The preview size is read for each frame, so decode gets dimensions that match this
            // data buffer.
            Camera.Size size = camera.getParameters().getPreviewSize();
            String text = decode(data, size.width, size.height);
            if (text != null) {
                onScanned(text);
            }
        }
    };

    private final Runnable doAutoFocus = new Runnable() {
        @Override
        public void run() {
            if (camera != null) {
                camera.autoFocus(autoFocusCallback);
            }
        }
    };

    // 每次对焦完成 1 秒后再对焦一次
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Reposts whether or not focusing succeeded, so the loop keeps going until
            // releaseCamera removes the pending run.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };
}
