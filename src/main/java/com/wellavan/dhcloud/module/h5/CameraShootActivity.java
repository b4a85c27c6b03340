package com.wellavan.dhcloud.module.h5;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;

import app.bridge.result.ChooseImageResult;
import app.bridge.result.OcrResult;
import app.format.FileNameBuilder;
import app.location.tracking.CoordinateUtils;
import app.location.tracking.LocationInfo;
import app.location.tracking.LocationTracker;
import app.location.tracking.MockLocationChecker;
import app.model.Result;
import app.model2.Record;
import app.store.keyvalue.KeyValueStore;
import app.store.upload.UploadItem;
import app.store.upload.UploadStore;
import app.support.util.AppUtils;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;
import app.support.util.FileUtils;
import app.support.util.LocationUtil;
import app.vision.ImageClassifier;
import app.vision.tflite.Classifier;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.common.util.concurrent.ListenableFuture;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.common.view.FocusImageView;
import com.wellavan.dhcloud.module.h5.photo.SelectedPhotos;
import com.wellavan.dhcloudksffbm.R;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Handles its own clicks, receives EasyPermissions callbacks and, as a LifecycleOwner, is what
 * startCamera passes to bindToLifecycle, so the bound camera follows this activity's lifecycle.
 */
public class CameraShootActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, LifecycleOwner {

    /**
     * Small copy of the last shot, decoded at width 640 in processPictureData; checkAiResult
     * resizes it to the classifier input size, so it must be decoded before any scene check runs.
     */
    private Bitmap previewBitmap;

    /**
     * Camera controls row; hidden while a shot is shown for review and shown again by retake or
     * use.
     */
    RelativeLayout cameraWidget;

    RelativeLayout zoomLayout;

    TextView usePhotoView;

    /**
     * Zoom control with progress 0 to 100; its listener maps progress linearly onto the camera's
     * zoom range, and the plus and minus buttons and the pinch gesture all move this bar rather
     * than the camera directly.
     */
    SeekBar zoomSeekBar;

    /**
     * Full-size view of a shot under review; while it is visible the AI tip layers stay hidden.
     */
    private PhotoView singlePhotoView;

    private PreviewView previewView;

    /**
     * These three use cases are rebuilt and bound together in startCamera each time the camera
     * starts or the lens is switched.
     */
    private Preview preview;
    private ImageCapture imageCapture;
    private ImageAnalysis imageAnalysis;


    /**
     * Bound camera, null until the first bindToLifecycle succeeds; tap-to-focus and the zoom
     * listener check for null before using it.
     */
    private Camera camera;

    ImageView cameraSwitchView;

    /**
     * tempBitmap is scratch space reused for rotated icons and the 100x100 thumbnail. photoBitmap
     * is the decoded, rotated and watermarked current shot; the capture callback writes it, and
     * the location callback, the save threads and the review view read whatever the field holds
     * when they run.
     */
    private Bitmap tempBitmap, photoBitmap;
    /**
     * releaseResources sets this to null, which is why every use is guarded by a null check.
     */
    private OrientationListener myOrientationListener;

    /**
     * saveDir ends as cameraDir/viewId/files/ after readIntentData. currentPhotoPath holds a
     * series shot that waits for a retake or use decision and is empty when none is pending.
     */
    private String saveDir, currentPhotoPath;
    /**
     * thumbPath and locationDir are derived from the latest file name in saveImage; tempDir is
     * saveDir/fanpaiTemp/, where flagged images wait until saveImage copies them into locationDir.
     */
    public String thumbPath, tempDir, locationDir;

    ImageView takePhotoView, currentPictureView, flashView;
    /**
     * Paths accepted in series mode; its size against maxCount decides whether the shutter may
     * fire and is shown as the count text, and onBackPressed deletes every file in it.
     */
    private ArrayList<String> photoList;
    /**
     * Width passed to the full-size decode; the pwidth extra defaults to 1080, and any value of
     * zero or less is replaced by 1080.
     */
    private int previewWidth;

    /**
     * Used to timestamp log lines to the millisecond.
     */
    private SimpleDateFormat millisFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);

    /**
     * Only its waterMarkEnabled flag is read here, as the starting value of needLocation.
     */
    private Record waterParam;

    /**
     * Watermark inputs: submitName, photoType, customerName and cmLocation come from intent
     * extras; locationText and timeText are filled from location results or the phone clock;
     * distanceText is the raw distance in metres that saveImage writes into picture info when
     * writePicinfo is "1".
     */
    private String submitName, locationText, timeText,
            photoType, writeLatlon, writePicinfo, customerName, cmLocation, distanceText;

    TextView cancelView, picSizeText, retakeView;
    /**
     * singleMode picks the review flow of processSingleMode over the series flow; hasPhoto and
     * takingPhoto decide whether rotateIcons redraws the thumbnail.
     */
    private boolean singleMode, needLocation = false, hasPhoto = false, takingPhoto = false;

    /**
     * Fallback timer that calls takePicture again 5 seconds after a tap; both capture callbacks
     * cancel and clear it.
     */
    private Timer retryTimer;

    int cameraFacing = CameraSelector.LENS_FACING_BACK;
    private FocusImageView focusImageView;

    private LocationTracker locationClient;
    //百度ocr识别相关：
    private boolean isOcrMode = false;//是否是ocr识别模式，默认为否
    private boolean isPriceTag = false;//是否是价格标签识别，默认为否
    /**
     * Key pair passed to the OCR SDK's token request in initOcr.
     */
    private String ocrAk, ocrSk;//ak,sk
    /**
     * Recognition options from the tfParam extra; readIntentData creates an empty one when it is
     * missing, stores the menuId extra in message, and sets selected to false and enabled to true.
     */
    Result tfParam;
    private String singlePhotoPath = "";//单拍图片路径

    private ConfirmDialog dialog;
    /**
     * True until the first photo is processed or a location result or timeout arrives;
     * processWithLocation starts a location request for a shot only while it is true.
     */
    private boolean firstLocate = true;
    /**
     * Latest location result, copied from the tracker, or null after a failed request; the
     * watermark distance, the latitude/longitude EXIF and the finish intent read it.
     */
    private LocationInfo location;
    private SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * locationTime marks when photoTime was last brought up to date; processWithLocation advances
     * photoTime by the seconds since then, so the watermark time follows the location result's
     * clock rather than the phone clock.
     */
    private Date locationTime, photoTime;
    /**
     * Tilt angles in degrees from the accelerometer; the tilt rule and the pitch code in file
     * names use them.
     */
    private double pitchDegrees, rollDegrees;
    /**
     * Pitch truncated to int at the moment of the tap, so the file name records the angle at
     * shutter time, not at save time.
     */
    private int pitchInt;
    /**
     * startTime is reset after each successful save; saveImage encodes shotTime minus startTime,
     * in seconds, into the file name.
     */
    private long startTime, shotTime;
    private SensorManager sensorManager;
    /**
     * displayRotation is the device orientation rounded to 0, 90, 180 or 270; lastOrientation
     * keeps the previous rounded value and is what buildRotationMatrix uses.
     */
    private int displayRotation = 0, lastOrientation = 0;

    /**
     * ImageCapture flash mode, cycled by toggleFlash and stored under take_photo_flashtype.
     */
    private int flashMode;

    /**
     * Ready-made watermark lines from the waterparams extra; when present they are drawn as they
     * are and needLocation is turned off.
     */
    private ArrayList<String> waterParams;
    /**
     * Running sequence printed as three digits in each file name; readIntentData resumes it from
     * the highest number already in saveDir.
     */
    private int photoSeq;
    private View ocrCropArea;
    private String ocrError;
    private ConfirmDialog priceDialog;
    /**
     * Set only by a successful OCR token request; while it is false in OCR mode, the shutter shows
     * an error dialog instead of shooting.
     */
    private boolean ocrTokenReady = false;
    /**
     * Lets initOcr retry once for the error code it checks.
     */
    private boolean ocrFirstTry = true;
    /**
     * Blocks a second capture while one is in flight; set false by each tap and by the timer
     * retry, and true again by either capture callback.
     */
    private boolean captureReady = true;

    private boolean isAiIv = false;//是否是ai智能相机
    private String aiIvType;
    private String ocrOriPath = "";//识别原图路径
    /**
     * Copy of flipDetected taken by updatePreviewFake right after a save; the checks that follow
     * the save read this copy.
     */
    private boolean previewFake = false;
    /**
     * When either flag is true, the post-save classifier check is skipped and the review dialog of
     * type "1" (A) or "2" (B) is shown.
     */
    private boolean previewHitA = false;
    private boolean previewHitB = false;
    /**
     * Set when the verDetect extra is "1"; together with AI mode it turns on the tilt rule for the
     * shutter and the tilt tip layer.
     */
    private boolean verDetect = false;
    /**
     * aiIvType is compared against these four values to choose the classifier rule, the tilt
     * message and the tip image.
     */
    public static String AI_TYPE_HUOJIA = "huojia";
    public static String AI_TYPE_BINGXIANG = "bingxiang";
    public static String AI_TYPE_DIDUI = "didui";
    public static String AI_TYPE_GEXIANG = "gexiang";
    /**
     * Each successful save appends the image name to takenPaths and the full path to resultPaths;
     * resultPaths feeds the preview screen, and both lists go out in ChooseImageResult.
     */
    private ArrayList<String> takenPaths = new ArrayList<>(), resultPaths = new ArrayList<>();
    /**
     * Folder key from the viewId extra, "0" when missing; it names the subfolder under the camera
     * directory and is written to the usepath file.
     */
    private String viewId;
    /**
     * Shot limit from the count extra; with the default of 0 the remaining count is never
     * positive, so every tap only shows the limit toast.
     */
    private int maxCount;
    private int photoCounter;

    {
        new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_camerashoot;
    }

    /**
     * 必须的activity结果回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-enabled for any returning result, whatever the request code.
        if (myOrientationListener != null) {
            myOrientationListener.enable();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 必须的数据结果回传
     */
    @Override
    public void onBackPressed() {

        if (processing) {//如果摁返回前还有图片需要处理则阻塞解析后再finish
            pendingBack = true;
            return;
        }

        // Files are deleted before the cancel event: in single mode only singlePhotoPath,
        // otherwise every path in photoList.
        deleteTempFiles();

        releaseResources();

        //如果是ocr模式，发送取消事件
        if (isOcrMode) {
            EventBus.getDefault().post(new OcrResult(true));
        } else {
            EventBus.getDefault().post(new ChooseImageResult(true));
        }

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                // Hides the mismatch layer that handleMessage shows for message 0x10004, where it
                // also wires this button to this listener.
                findViewById(R.id.inconformityLay).setVisibility(View.GONE);
                break;
            case R.id.cameraswitch://切换前后摄像头
                if (!switchEnabled) {
                    return;
                }

                // The switch button stays disabled for one second, so taps within that second are
                // ignored.
                cameraSwitchView.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cameraSwitchView.setEnabled(true);
                    }
                }, 1000);

                // startCamera unbinds everything and binds the other lens; the switch takes effect
                // when the provider callback runs.
                cameraFacing = cameraFacing == CameraSelector.LENS_FACING_FRONT ?
                        CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT;
                startCamera();

                if (cameraFacing == CameraSelector.LENS_FACING_FRONT) {//如果是前置摄像头，闪光灯不可操作
                    flashView.setVisibility(View.GONE);
                } else {
                    flashView.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.flashswitch://切换闪光灯
                toggleFlash();
                break;
            case R.id.current_picture:
                //预览已拍照片
                if (resultPaths.size() > 0) {
                    // The orientation listener is paused while the preview screen is open.
                    // onActivityResult enables it again, so the preview is opened for a result.
                    if (myOrientationListener != null) {
                        myOrientationListener.disable();
                    }
                    // Count 0 and an empty note are passed; the preview screen receives every path
                    // saved in this session.
                    SelectedPhotos data = new SelectedPhotos();
                    data.setPaths(resultPaths);
                    data.setNote("");
                    data.setCount(0);
                    Intent intent = new Intent(this, ImagePreviewActivity.class);
                    intent.putExtra("preview_data", data);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.takePhoto://拍照
                //判断ocr是否初始化成功
                if (isOcrMode && !ocrTokenReady) {
                    dialog = new ConfirmDialog(this, getString(R.string.ZKGJ002419), String.format(getString(R.string.ocr_notoken), ocrError), ConfirmDialog.TYPE_ONE_BUTTON, new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onClick(View w) {
                            if (w.getId() == R.id.button3) {//确定
                                dialog.dismiss();
                            }
                        }
                    });

                    dialog.show();
                    return;
                }

                // Tap time and pitch are captured now so that saveImage, which runs later, encodes
                // the values from the moment of the tap.
                shotTime = System.currentTimeMillis();
                // The cast truncates toward zero, e.g. -12.7 becomes -12.
                pitchInt = (int) pitchDegrees;

                // Tilt rule, shared with updateTipLayer: a shot is refused when the pitch is
                // beyond 30 degrees either way, or when the roll lies strictly between 25 and 65
                // degrees either way. For example, pitch 10 with roll 40 is refused, while roll 90
                // (upright portrait) or roll 70 passes.
                if (verDetect && isAiIv) {
                    if (Math.abs(pitchDegrees) > 30 || (Math.abs(rollDegrees) > 25 && Math.abs(rollDegrees) < 65)) {
                        if (AI_TYPE_BINGXIANG.equals(aiIvType)) {
                            Toast.makeText(context, getString(R.string.ZKGJ001694), Toast.LENGTH_SHORT).show();
                        } else if (AI_TYPE_DIDUI.equals(aiIvType)) {
                            Toast.makeText(context, getString(R.string.ZKGJ005056), Toast.LENGTH_SHORT).show();
                        } else if (AI_TYPE_GEXIANG.equals(aiIvType)) {
                            Toast.makeText(context, getString(R.string.ZKGJ005057), Toast.LENGTH_SHORT).show();
                        } else if (AI_TYPE_HUOJIA.equals(aiIvType)) {
                            Toast.makeText(context, getString(R.string.ZKGJ005055), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, getString(R.string.ZKGJ019247), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                }


                // A pre-shot is still in flight, so the tap is queued; processPictureData replays
                // it with performClick once the pre-shot bytes arrive.
                if (previewPending) {//如果预拍没完成，进入等待
                    pendingCapture = true;
                    FileLogger.logTf("点击拍照，预拍未完成，进入等待");
                    return;
                }


                // In single mode photoList stays empty, so there only a maxCount of 0 blocks
                // shooting; in series mode, maxCount 5 with 5 accepted photos gives 0 and the
                // toast.
                int remaining = maxCount - photoList.size();
                if (remaining > 0) {
                    // If no ImageCapture has been built yet or a capture is pending, the tap does
                    // nothing.
                    if (imageCapture != null && captureReady) {
                        captureReady = false;

                        FileLogger.logError("**************第" + (++photoCounter) + "张****************");
                        takePhotoView.setEnabled(false);
                        showLoading(getString(R.string.ZKGJ000143));
                        takingPhoto = true;
                        // Pausing orientation updates keeps lastOrientation, which
                        // buildRotationMatrix uses, fixed between tap and processing; the error,
                        // out-of-memory, accept, retake and use paths enable it again.
                        if (myOrientationListener != null) {
                            myOrientationListener.disable();
                        }

                        takePicture();

                        try {
                            // Runs on the Timer's own thread after 5 seconds, unless a capture
                            // callback cancels it first, and shoots again.
                            retryTimer = new Timer();
                            retryTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    FileLogger.logError("onPictureTaken fail retry");
                                    captureReady = false;
                                    takePicture();
                                }
                            }, 5 * 1000);
                        } catch (Exception e) {
                            FileLogger.logError("onPictureTaken fail retry exception" + e.getMessage());
                        }
                    }
                } else {//限制拍照次数
                    Toast.makeText(context,
                            String.format(
                                    getString(R.string.ZKGJ003703),
                                    "" + maxCount),
                            Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.retake:
                // A pending series shot is discarded: its file is deleted, and the thumbnail strip
                // or the cancel button returns depending on whether any photo was already
                // accepted.
                if (!TextUtils.isEmpty(currentPhotoPath)) {
                    new File(currentPhotoPath).delete();
                    currentPhotoPath = "";
                    if (photoList.size() > 0) {
                        cancelView.setVisibility(View.GONE);
                        currentPictureView.setVisibility(View.VISIBLE);
                        picSizeText.setVisibility(View.VISIBLE);
                        usePhotoView.setVisibility(View.VISIBLE);
                    } else {
                        cancelView.setVisibility(View.VISIBLE);
                        currentPictureView.setVisibility(View.GONE);
                        picSizeText.setVisibility(View.GONE);
                        usePhotoView.setVisibility(View.GONE);
                    }
                    FileLogger.logError("处理照片完成(不使用低质量图片):" + millisFormat.format(Calendar.getInstance().getTime()));
                } else {
                    // Single mode: the saved single photo is deleted instead.
                    if (singlePhotoPath != null && singlePhotoPath.length() > 0) {
                        new File(singlePhotoPath).delete();
                    }
                    usePhotoView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.VISIBLE);
                }

                // The price-tag original that saveImage kept is removed on every retake.
                if (new File(ocrOriPath).exists()) {
                    new File(ocrOriPath).delete();
                }
                ocrOriPath = "";


                // Flip-detection state is reset so the next shot starts without a leftover result.
                flipDetected = false;
                shotIndex = 0;
                flipCount = 0;
                zoomLayout.setVisibility(View.VISIBLE);
                cameraWidget.setVisibility(View.VISIBLE);
                retakeView.setVisibility(View.GONE);
                takePhotoView.setVisibility(View.VISIBLE);
                takePhotoView.setEnabled(true);
                singlePhotoView.setImageBitmap(null);
                singlePhotoView.setVisibility(View.GONE);
                if (myOrientationListener != null && myOrientationListener.canDetectOrientation()) {
                    myOrientationListener.enable();
                }
                updateTipVisibility();
                updateTipLayer();
                break;
            case R.id.usePhoto:
                // Series mode after a review dialog: the pending photo is accepted into photoList
                // and the screen returns to shooting, matching the automatic accept in
                // processPhotoAsync.
                if (!TextUtils.isEmpty(currentPhotoPath)) {
                    photoList.add(currentPhotoPath);
                    currentPhotoPath = "";
                    tempBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, 100, 100);
                    // The thumbnail is turned by minus the current device rotation, e.g. -90 when
                    // the device is held at 90, so it stays upright on the portrait-locked screen.
                    Matrix rotationMatrix = new Matrix();
                    rotationMatrix.postRotate(-displayRotation);
                    int rotateWidth = tempBitmap.getWidth();
                    int rotateHeight = tempBitmap.getHeight();
                    tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, rotateWidth, rotateHeight, rotationMatrix, true);
                    cancelView.setVisibility(View.GONE);
                    retakeView.setVisibility(View.GONE);
                    flipDetected = false;
                    flipCount = 0;
                    shotIndex = 0;
                    zoomLayout.setVisibility(View.VISIBLE);
                    cameraWidget.setVisibility(View.VISIBLE);
                    usePhotoView.setVisibility(View.VISIBLE);
                    currentPictureView.setVisibility(View.VISIBLE);
                    currentPictureView.setImageBitmap(tempBitmap);
                    // Count text such as 3/5 for three accepted photos out of a limit of five.
                    picSizeText.setText(photoList.size() + "/" + maxCount);
                    picSizeText.setVisibility(View.VISIBLE);
                    currentPictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    currentPictureView.setPadding(8, 8, 8, 8);
                    hasPhoto = true;
                    takePhotoView.setVisibility(View.VISIBLE);
                    takePhotoView.setEnabled(true);
                    singlePhotoView.setImageBitmap(null);
                    singlePhotoView.setVisibility(View.GONE);
                    if (myOrientationListener != null && myOrientationListener.canDetectOrientation()) {
                        myOrientationListener.enable();
                    }
                    updateTipVisibility();
                    updateTipLayer();
                    FileLogger.logError("处理照片完成(使用低质量图片):" + millisFormat.format(Calendar.getInstance().getTime()));

                } else {
                    // Single-mode use: in OCR mode the saved crop is recognised and its text
                    // returned; otherwise the session ends with the saved paths.
                    if (isOcrMode) {
                        if (isPriceTag) {
                            showLoading(getString(R.string.ocr_pricehint));
                        } else {
                            showLoading(getString(R.string.ocr_hint));
                        }


                        // 设置可选参数
                        final GeneralParams params = new GeneralParams();
                        params.setDetectDirection(true);
                        params.setVertexesLocation(true);
                        params.setRecognizeGranularity("small");

                        // 设置在线识别相关的参数
                        params.setImageFile(new File(singlePhotoPath));

                        // Recognition runs asynchronously; on success the recognised words are
                        // joined with newlines, so two words A and B give "A\nB".
                        OCR.getInstance(this).recognizeAccurateBasic(params, new OnResultListener<GeneralResult>() {
                            @Override
                            public void onResult(GeneralResult result) {
                                hideLoading();
                                final StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < result.getWordList().size(); i++) {
                                    WordSimple wordsResult = result.getWordList().get(i);
                                    String text = wordsResult.getWords();
                                    System.out.println("ocr result:" + text);

                                    sb.append(text);
                                    if (i != result.getWordList().size() - 1) {
                                        sb.append("\n");
                                    }
                                }

                                // Price-tag mode asks first: button1 retakes through the retake
                                // branch, and button2 returns the text together with the original
                                // image path.
                                if (isPriceTag) {//价格标签模式，显示对话框
                                    priceDialog = new ConfirmDialog(CameraShootActivity.this, getString(R.string.ZKGJ002419), String.format(getString(R.string.scan_ocr_pricetagresult), sb.toString()), ConfirmDialog.TYPE_TWO_BUTTONS, new ConfirmDialog.ButtonClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.button1://重拍
                                                    priceDialog.dismiss();
                                                    retakeView.performClick();
                                                    break;
                                                case R.id.button2://返回
                                                    priceDialog.dismiss();

                                                    Intent intent = new Intent();
                                                    intent.putExtra("result", sb.toString());
                                                    intent.putExtra("ocrOripath", ocrOriPath);
                                                    // finishActivity posts the OcrResult with both
                                                    // extras and finishes the screen; resources are
                                                    // released after that.
                                                    finishActivity(intent);
                                                    releaseResources();
                                                    break;
                                                default:
                                                    break;
                                            }

                                        }
                                    });

                                    priceDialog.setButtonText(getString(R.string.ZKGJ003313), R.id.button1);
                                    priceDialog.setButtonText(getString(R.string.ZKGJ001106), R.id.button2);
                                    priceDialog.show();

                                } else {
                                    // Plain OCR returns only the text, with no original image
                                    // path.
                                    Intent intent = new Intent();
                                    intent.putExtra("result", sb.toString());
                                    finishActivity(intent);
                                    releaseResources();
                                }
                            }

                            @Override
                            public void onError(OCRError error) {
                                hideLoading();

                                // A recognition failure keeps the camera screen open and shows the
                                // SDK's error message in a one-button dialog.
                                dialog = new ConfirmDialog(CameraShootActivity.this, getString(R.string.ZKGJ002419), "", ConfirmDialog.TYPE_ONE_BUTTON, new ConfirmDialog.ButtonClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (v.getId() == R.id.button3) {//确定
                                            dialog.dismiss();
                                        }
                                    }
                                });

                                if (isPriceTag) {
                                    dialog.setMessage(String.format(getString(R.string.ocr_pricefailhint), error.getMessage()));
                                } else {
                                    dialog.setMessage(String.format(getString(R.string.ocr_failhint), error.getMessage()));
                                }

                                dialog.show();


                            }
                        });

                    } else {
                        // Non-OCR single mode returns the saved paths and the location through
                        // finishWithResult.
                        finishWithResult();
                        releaseResources();
                    }
                }
                break;
            case R.id.photo_seekBar_add:
                // Steps the zoom by 10 and clamps it into 0..100, e.g. 95 becomes 100; setProgress
                // fires the seek bar listener, which applies the zoom.
                int temp = zoomSeekBar.getProgress() + 10 >= 0 ? zoomSeekBar.getProgress() + 10 : 0;
                int progress = temp <= 100 ? temp : 100;
                zoomSeekBar.setProgress(progress);
                break;
            case R.id.photo_seekBar_sub:
                // Same step downwards, e.g. 5 becomes 0.
                temp = zoomSeekBar.getProgress() - 10 >= 0 ? zoomSeekBar.getProgress() - 10 : 0;
                progress = temp <= 100 ? temp : 100;
                zoomSeekBar.setProgress(progress);
                break;
            case R.id.cancle:
                // Cancel shares the back-button cleanup.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initLayout uses the views found in initViews, so those must already be set at this
        // point.
        initLayout();

        // force vertical to prevent rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Also starts orientation and accelerometer listening, sets the startTime baseline and,
        // when location is wanted and allowed, an early location request.
        initGestures();

        // The camera starts only once camera permission is held.
        permissionJudge();

    }

    /**
     * 检查权限
     */
    @AfterPermissionGranted(1)
    private void permissionJudge() {
        // Without permission the request goes out through EasyPermissions;
        // @AfterPermissionGranted(1) makes the library call this method again after request 1 is
        // granted, and that call takes the else branch.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            PermissionRequest.Builder builder = new PermissionRequest.Builder(this, 1, Manifest.permission.CAMERA);
            builder.setRationale(R.string.camera_permission_hint);
            builder.setTheme(R.style.PermissionAlertDialog);
            EasyPermissions.requestPermissions(builder.build());
        } else {
            // startCamera runs 100 ms later through a main-thread Handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCamera();
                }
            }, 100);
        }
    }


    /**
     * 释放无用资源
     */
    @Override
    protected void onDestroy() {
        // The classifier, the location tracker and the bitmaps are released in that order; an
        // exception at any step ends the sequence and is ignored.
        try {
            super.onDestroy();
            ImageClassifier.getInstance(this).release();
            if (locationClient != null) {
                locationClient.destroy();
            }
            releaseResources();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onPause() {
        // Accelerometer updates stop while paused and start again in onResume.
        unregisterSensor();
        paused = true;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The return value records whether an accelerometer exists; saveImage writes 000 as the
        // pitch code when it does not.
        sensorAvailable = registerSensor();
    }

    /**
     * 场景ai识别，返回是否通过
     */
    private boolean checkAiResult() {
        // Runs on the save thread of processPhotoAsync or processSingleMode. Only three pairings
        // are checked: bingxiang with isLoggedIn, huojia with isVipUser, and gexiang with
        // isBlocked; any other case passes. An empty result list or any exception also passes, so
        // a classifier failure does not block a shot.
        boolean isBingxiang = AI_TYPE_BINGXIANG.equals(aiIvType);
        boolean passed = true;
        if (isBingxiang && FileNameBuilder.getInstance().isLoggedIn()
                || AI_TYPE_HUOJIA.equals(aiIvType) && FileNameBuilder.getInstance().isVipUser()
                || AI_TYPE_GEXIANG.equals(aiIvType) && FileNameBuilder.getInstance().isBlocked()) {
            try {
                Bitmap bitmap = CommonUtil.resizeBitmap(previewBitmap, null, ImageClassifier.getInstance(context).getInputSize());
                final List<Classifier.Recognition> results = ImageClassifier.getInstance(context).recognizeIceImage(bitmap);
                if (results != null && results.size() > 0) {
                    boolean matched = false;
                    if (AI_TYPE_BINGXIANG.equals(aiIvType) && FileNameBuilder.getInstance().isLoggedIn()) {
                        double otherThredhold = 0;
                        for (Classifier.Recognition recognition : results) {
                            // Wrapping the id in commas matches whole ids only: id 1 becomes ,1,
                            // and matches, while id 12 becomes ,12, and does not.
                            if (",0,1,2,5,".contains("," + recognition.getId() + ",")) {
                                otherThredhold += recognition.getConfidence();
                            }
                        }

                        // Passes when the top id is in the list with confidence of at least 0.6,
                        // or when the top id is not contained in "9" and the summed confidence of
                        // listed ids reaches getScaleFactor. Example: top id 1 at 0.45 plus id 5
                        // at 0.3 sums to 0.75; that fails the first test but passes the second
                        // with a scale factor of 0.7.
                        if (",0,1,2,5,".contains("," + results.get(0).getId() + ",") && results.get(0).getConfidence() >= 0.6
                                || !"9".contains(results.get(0).getId())
                                && otherThredhold >= FileNameBuilder.getInstance().getScaleFactor()) {
                            matched = true;
                        }
                        FileLogger.logTf("ai场景识别结果：" + matched);
                        FileLogger.logTf("ai场景识别结果详情:" + results);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                double otherScore = 0;
                                for (Classifier.Recognition recognition : results) {
                                    if (",0,1,2,5,".contains("," + recognition.getId() + ",")) {
                                        otherScore += recognition.getConfidence();
                                    }
                                }
                                boolean needAi = ",0,1,2,5,".contains("," + results.get(0).getId() + ",") && results.get(0).getConfidence() >= 0.6
                                        || !"9".contains(results.get(0).getId())
                                        && otherScore >= FileNameBuilder.getInstance().getScaleFactor();
                                new ConfirmDialog(context, "", "结果 " + needAi + otherScore + "\n\n" + String.valueOf(results), ConfirmDialog.TYPE_ONE_BUTTON, null);
                            }
                        });
                        // For bingxiang the result is exactly the match decision computed above.
                        passed = matched;
                    } else {
                        if (AI_TYPE_HUOJIA.equals(aiIvType) && FileNameBuilder.getInstance().isVipUser()) {
                            // Huojia passes only when the top id string is contained in "4", and
                            // gexiang likewise with "10".
                            return "4".contains(results.get(0).getId());
                        }
                        if (AI_TYPE_GEXIANG.equals(aiIvType) && FileNameBuilder.getInstance().isBlocked()) {
                            return "10".contains(results.get(0).getId());
                        }
                    }
                } else {
                    // No results: passed stays true.
                    FileLogger.logTf("ai场景识别失败");
                }
                return passed;
            } catch (Exception e) {
                e.printStackTrace();
                FileLogger.logTf("ai场景识别e=" + e.toString());
                // Classification errors let the shot through.
                return true;
            }
        }
        return true;
    }

    private void startCamera() {

        // The provider is fetched asynchronously; the listener runs on the main executor.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            try {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // The rotation is shared by all three use cases, and the screen's aspect ratio by
                // preview and capture.
                int screenAspectRatio = CommonUtil.aspectRatio(metrics.widthPixels, metrics.heightPixels);
                int rotation = previewView.getDisplay().getRotation();

                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                preview = new Preview.Builder().setTargetAspectRatio(screenAspectRatio).setTargetRotation(rotation).build();

                // While fastCapture is true, which lasts until the first pre-shot bytes are
                // stored, the capture is built with the flash off, and processPictureData then
                // applies flashMode. Later binds use flashMode directly, and API 22 and below
                // always use it.
                if (tfParam.enabled && FileNameBuilder.getInstance().isAvailable() && (Build.VERSION.SDK_INT > 22) && fastCapture) {
                    imageCapture = new ImageCapture.Builder()
                            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                            .setTargetAspectRatio(screenAspectRatio)
                            .setTargetRotation(rotation)
                            .setFlashMode(ImageCapture.FLASH_MODE_OFF)
                            .build();
                } else {
                    imageCapture = new ImageCapture.Builder()
                            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                            .setTargetAspectRatio(screenAspectRatio)
                            .setTargetRotation(rotation)
                            .setFlashMode(flashMode)
                            .build();
                }


                // Analysis keeps only the newest frame with a queue of one, so frames that arrive
                // while FrameAnalyzer is busy are dropped; each startCamera call gives it a new
                // single-thread executor.
                imageAnalysis = new ImageAnalysis.Builder()
                        .setTargetRotation(rotation)
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .setImageQueueDepth(1)
                        .build();
                imageAnalysis.setAnalyzer(Executors.newSingleThreadExecutor(), new FrameAnalyzer(this));

                CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(cameraFacing).build();

                // Unbinding first removes the previous lens's use cases before the new ones are
                // bound.
                cameraProvider.unbindAll();

                camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalysis);
                preview.setSurfaceProvider(previewView.getSurfaceProvider());

            } catch (Exception e) {
                // Failures are only logged; camera then keeps whatever it held before.
                e.printStackTrace();
                Log.e("ee", e.getMessage());
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * 返回结果
     */
    private void finishWithResult() {
        // The launching intent gets dir and RESULT_OK. The second intent carries dir and, with a
        // location, "lat,lon" and the address; in non-OCR mode finishActivity only checks it for
        // null and posts the saved path lists.
        Intent intent = getIntent();
        intent.putExtra("dir", saveDir);
        setResult(RESULT_OK, intent);

        Intent intent2 = new Intent();
        intent2.putExtra("dir", saveDir);
        if (location != null) {
            intent2.putExtra("location_c", String.format("%s,%s", location.getLatitude(), location.getLongitude()));
            intent2.putExtra("location_a", location.getAddress());
        }

        finishActivity(intent2);
    }


    private void updateTipVisibility() {
        // The grid overlay shows only in AI mode while no shot is under review, and the extra tip
        // only for bingxiang.
        if (isAiIv && singlePhotoView.getVisibility() != View.VISIBLE) {
            findViewById(R.id.ivJiugong).setVisibility(View.VISIBLE);
            if (AI_TYPE_BINGXIANG.equals(aiIvType)) {
                findViewById(R.id.tvFTip).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tvFTip).setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.ivJiugong).setVisibility(View.GONE);
            findViewById(R.id.tvFTip).setVisibility(View.GONE);
        }
    }

    private void updateTipLayer() {
        // Same tilt rule as the shutter check, evaluated on every accelerometer update. Only didui
        // changes the tip image and text: with maxCount 1, or after the first accepted photo, it
        // shows the _ce hint, and for the first of several photos the _zheng hint.
        if (verDetect && isAiIv && singlePhotoView.getVisibility() != View.VISIBLE && (Math.abs(pitchDegrees) > 30 || (Math.abs(rollDegrees) > 25) && Math.abs(rollDegrees) < 65)) {
            findViewById(R.id.layTips).setVisibility(View.VISIBLE);
            if (AI_TYPE_DIDUI.equals(aiIvType)) {
                if (maxCount == 1) {
                    ((ImageView) findViewById(R.id.ivTips)).setImageResource(R.drawable.aicamera_orientation_hint_ce);
                    ((TextView) findViewById(R.id.tvTips)).setText(R.string.ZKGJ019249);
                } else {
                    if (photoList.size() == 0) {
                        ((ImageView) findViewById(R.id.ivTips)).setImageResource(R.drawable.aicamera_orientation_hint_zheng);
                        ((TextView) findViewById(R.id.tvTips)).setText(R.string.ZKGJ019248);
                    } else {
                        ((ImageView) findViewById(R.id.ivTips)).setImageResource(R.drawable.aicamera_orientation_hint_ce);
                        ((TextView) findViewById(R.id.tvTips)).setText(R.string.ZKGJ019249);
                    }
                }
            }
        } else {
            findViewById(R.id.layTips).setVisibility(View.GONE);
        }
    }


    /**
     * 释放资源
     */
    private void releaseResources() {


        // May run more than once (after OCR, on back and in onDestroy); the null and isRecycled
        // checks let repeat calls pass over what is already released.
        if (myOrientationListener != null) {
            myOrientationListener.disable();
        }
        myOrientationListener = null;

        // currentPictureView and flashView drop their bitmaps before the shared tempBitmap and
        // photoBitmap are recycled.
        flashView.setImageBitmap(null);
        currentPictureView.setImageBitmap(null);

        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            tempBitmap.recycle();
        }

        tempBitmap = null;
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
        }

        photoBitmap = null;

    }

    /**
     * 拍照时静音
     */
    private void muteShutterSound() {
        // Mutes the system stream for one second around the shutter; the unmute is posted to the
        // main looper, so it runs there even when takePicture is called from the Timer or the
        // HandlerThread.
        try {
            AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mgr.setStreamMute(AudioManager.STREAM_SYSTEM, true);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        mgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理拍摄的图片，包括位置、时间、tag等
     */
    private void processWithLocation() {
        // 获取照片上的时间
        if (needLocation && LocationUtil.isLocationEnabled(this) && firstLocate && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // First shot, with location wanted, enabled and permitted: a location request starts
            // and the method returns without saving; LocationCallback later draws the watermark
            // and calls processPhoto. If a request is already running, the shot simply waits for
            // it.
            if (locationClient == null)
                startLocation();
        } else {
            // No synced location time yet, or the last text came from the phone clock: the current
            // time is used with the phone-time marker, and the location line is blank.
            if (timeText == null || timeText.contains(getString(R.string.camera_phonetime))) {
                Date curDate = new Date();
                timeText = minuteFormat.format(curDate) + String.format(" ( %s ) ", getString(R.string.camera_phonetime));
                locationText = "";
            } else {
                Date curDate = new Date();
                // Seconds since the last sync. Example: a location time of 10:00:00 and a shot at
                // 10:03:30 give 210, so photoTime advances by 210 s and the watermark shows 10:03.
                int between = (int) ((curDate.getTime() - locationTime.getTime()) / 1000);// 除以1000是为了转换成秒

                // After more than 600 seconds a new location is requested and this shot waits for
                // it; if a tracker is still running, the shot goes on with the advanced old time.
                if (between > 600 && needLocation && LocationUtil.isLocationEnabled(this) && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    if (locationClient == null) {
                        FileLogger.logError("水印图片重新定位");
                        startLocation();
                        return;
                    }
                } else {
                    FileLogger.logError("between=" + between);
                }

                // A difference of zero or less leaves photoTime unchanged.
                if (between > 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(photoTime);
                    cal.add(Calendar.SECOND, between);
                    photoTime = cal.getTime();
                }
                timeText = minuteFormat.format(photoTime);
                // Reset so the next shot adds only the seconds since this one.
                locationTime = new Date();

            }
            // The watermark lines are drawn onto the bitmap before saving; AI mode passes false as
            // the last flag.
            photoBitmap = CommonUtil.addWatermark(photoBitmap, buildWatermarkLines(), !isAiIv);
            processPhoto();
        }
    }


    /**
     * 删除临时照片
     */
    private void deleteTempFiles() {
        // Null or empty paths are skipped, and files already gone are skipped by the exists check.
        if (singleMode) {
            if (singlePhotoPath != null && singlePhotoPath.length() > 0) {
                new File(singlePhotoPath).delete();
            }
        } else {
            for (int i = 0; i < photoList.size(); i++) {
                String filePath = photoList.get(i);
                if (filePath != null && filePath.length() > 0) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Builds the watermark rows from the current text fields. AI mode packs them into two rows
     * (type, name, time and customer; then location and device). Otherwise the rows are type,
     * customer, name/time/device, location, and the distance offset, each added only when
     * non-empty except the location row.
     */
    private List<String> buildWatermarkLines() {
        List<String> lines = new ArrayList<>();

        String deviceCompany = CommonUtil.getDeviceName();

        String offsetText;
        distanceText = "";

        // cmLocation is expected as "lat,lon", and the distance runs from it to the current
        // location; a parse failure or a null location throws, is caught, and leaves no offset
        // row.
        if (!TextUtils.isEmpty(cmLocation) && cmLocation.contains(",")) {
            try {
                String[] split = cmLocation.split(",");
                double lat1 = Double.parseDouble(split[0]);
                double lon1 = Double.parseDouble(split[1]);
                double distance = CoordinateUtils.distance(lat1, lon1, location.getLatitude(), location.getLongitude());
                // distanceText keeps the unrounded value for the picture info written in
                // saveImage.
                distanceText = String.valueOf(distance);
                DecimalFormat df = new DecimalFormat("0.00");
                // Distances of 1000 m and over are shown in km with two decimals, e.g. 1534.2 m
                // gives 1.53; shorter ones are shown in metres, e.g. 87.456 gives 87.46.
                if (distance >= 1000) {
                    offsetText = String.format(getString(R.string.camera_offset_km), df.format(distance / 1000));
                } else {
                    offsetText = String.format(getString(R.string.camera_offset_m), df.format(distance));
                }
            } catch (Exception e) {
                offsetText = "";
            }
        } else {
            offsetText = "";
        }


        if (isAiIv) {//如果是ai智能相机

            StringBuilder info = new StringBuilder();
            if (!TextUtils.isEmpty(photoType)) {
                info.append(photoType);
                info.append(" ");
            }
            if (!TextUtils.isEmpty(submitName)) {
                info.append(submitName);
                info.append(" ");
            }
            if (!TextUtils.isEmpty(timeText)) {
                info.append(timeText);
                info.append(" ");
            }
            if (!TextUtils.isEmpty(customerName)) {
                info.append(customerName);
            }

            if (info.length() > 0) {
                lines.add(info.toString());
            }

            // 位置和设备 一行
            info = new StringBuilder();

            if (!TextUtils.isEmpty(locationText)) {
                info.append(locationText);
                info.append(" ");
            }
            if (!TextUtils.isEmpty(deviceCompany)) {
                info.append(deviceCompany);
            }

            if (info.length() > 0) {
                lines.add(info.toString());
            }

            return lines;
        }

        if (!TextUtils.isEmpty(photoType)) {
            lines.add(photoType);
        }

        if (!TextUtils.isEmpty(customerName)) {
            lines.add(customerName);
        }

        // 拍照人、时间和设备 一行
        StringBuilder info = new StringBuilder();
        if (!TextUtils.isEmpty(submitName)) {
            info.append(submitName);
            info.append(" ");
        }
        if (!TextUtils.isEmpty(timeText)) {
            info.append(timeText);
            info.append(" ");
        }
        if (!TextUtils.isEmpty(deviceCompany)) {
            info.append(deviceCompany);
            info.append(" ");
        }

        if (info.toString().length() > 0) {
            lines.add(info.toString());
        }

        // 位置 一行
        if (locationText != null) {
            // The location row is added even when locationText is null, as an empty row.
            lines.add(locationText);
        } else {
            lines.add("");
        }

        // 距离偏移 一行
        if (!TextUtils.isEmpty(offsetText)) {
            lines.add(offsetText);
        }

        return lines;
    }

    /**
     * 初始化ocr识别
     */
    private void initOcr() {
        // Requests an access token asynchronously; success clears ocrError and allows shooting,
        // while failure stores the message shown by the shutter's dialog.
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                // 调用成功，返回AccessToken对象
                ocrError = "";
                ocrTokenReady = true;
            }

            @Override
            public void onError(OCRError error) {
                // 调用失败，返回OCRError对象

                if (ocrFirstTry && (error.getMessage() != null && error.getMessage().contains("[283504]"))) {
                    // The first failure carrying this code triggers one more request; clearing
                    // ocrFirstTry stops further repeats.
                    ocrFirstTry = false;
                    initOcr();
                } else {
                    ocrError = error.getMessage();
                    ocrTokenReady = false;
                }

            }
        }, getApplicationContext(), ocrAk, ocrSk);
    }

    /**
     * 处理手势
     */
    private void initGestures() {
        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getApplicationContext(),
                new ScaleListener());

        final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(),
                new GestureListener());

        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(event);
                }
                if (scaleGestureDetector != null) {
                    scaleGestureDetector.onTouchEvent(event);
                }

                // Returning true claims the touch stream, so both detectors receive the move and
                // up events that follow the down.
                return true;


            }
        });

        // 获取方向并监听方向变化
        myOrientationListener = new OrientationListener(this,
                SensorManager.SENSOR_DELAY_NORMAL);
        // Orientation updates start only on devices that can report them; the same check guards
        // each later re-enable.
        if (myOrientationListener.canDetectOrientation()) {
            myOrientationListener.enable();
        }

        // Baseline for the elapsed-seconds field of the first file name.
        startTime = System.currentTimeMillis();

        sensorAvailable = registerSensor();

        // Locating starts when the screen opens. If the result arrives before the first shot,
        // onLocationResult clears firstLocate, and that shot uses the stored time and address
        // directly.
        if (needLocation && LocationUtil.isLocationEnabled(this) && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }
    }


    /**
     * Turns accelerometer readings into pitch and roll in degrees and refreshes the tip layer on
     * each event.
     */
    SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float xval = event.values[0];
                float yval = event.values[1];
                float zval = event.values[2];

                // Pitch is the angle of the z axis against the x-y plane: lying flat face up (z
                // about 9.8, x and y about 0) gives 90, and held upright gives 0. Roll does the
                // same for y, so upright portrait gives roll 90 and passes the tilt rule. Leaning
                // back 45 degrees (y and z both about 6.9) gives pitch 45, which triggers it.
                pitchDegrees = Math.atan2(zval, Math.sqrt(yval * yval + xval * xval)) / Math.PI * 180;
                rollDegrees = Math.atan2(yval, Math.sqrt(xval * xval + zval * zval)) / Math.PI * 180;
                updateTipLayer();

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    long lastAiTime = 0;
    long previewStartTime = 0;

    /**
     * Rotation read from the capture's EXIF orientation; reset to 0 for every capture and left at
     * 0 when the tag is absent or unreadable.
     */
    private int exifRotation;
    /**
     * pendingBack and pendingResult record a back press or a result that finishActivity or
     * onBackPressed deferred because processing was set.
     */
    boolean paused = false, pendingBack = false, pendingResult = false;
    long lastTapTime = 0;
    int shotIndex = 0;
    /**
     * flipDetected and flipCount hold the flip-detection outcome and hit count, and shotIndex
     * labels the detection log lines; retake, use and the series accept reset all three.
     */
    boolean flipDetected = false, processing = false;
    int flipCount = 0;
    /**
     * Bytes of the first pre-shot, kept for comparison with every later capture; once it is
     * non-null, the log label switches from pre-shot to normal shot.
     */
    byte[] lastPictureDataBytes = null;
    private long lastPictureTimeMillis = 0;
    private boolean sensorAvailable;
    /**
     * While set, the next capture is treated as a pre-shot: its bytes may be stored, and it is
     * neither decoded nor saved.
     */
    boolean previewPending = false;
    private boolean switchEnabled = true;
    private boolean pendingCapture = false;
    /**
     * True until the first pre-shot bytes are stored; startCamera checks it to decide whether to
     * build the capture with the flash off.
     */
    boolean fastCapture = true;

    /**
     * Back lens: rotate by device orientation plus EXIF rotation, e.g. 0 + 90 = 90. Front lens:
     * rotate by EXIF rotation minus device orientation, then mirror horizontally; e.g. EXIF 270
     * with the device at 90 gives 180 and a flip.
     */
    private Matrix buildRotationMatrix() {
        Matrix rotationMatrix = new Matrix();

        rotationMatrix.reset();
        if (cameraFacing == CameraSelector.LENS_FACING_FRONT) {//如果是前置摄像头，需要镜像
            rotationMatrix.postRotate(-lastOrientation + exifRotation);

            rotationMatrix.postScale(-1, 1);
        } else {
            rotationMatrix.postRotate((lastOrientation) + exifRotation);
        }
        return rotationMatrix;
    }


    /**
     * 保存图片到sd卡
     */
    private String saveImage() {
        // Writes the current photoBitmap and its side files, then returns the saved path, or null
        // when storage is not mounted, the save fails or an exception is logged. The name is a
        // timestamp, then _CAMERA, then an 11-character code: _2, a lens digit (1 back, 2 front),
        // a 3-digit sequence, 3-digit seconds since the last save clamped to 0..999, and a 3-digit
        // pitch code. Example: back lens, sequence 7, 42 s and pitch -20 give _21007042170.
        try {
            // Check if SD card is mounted first
            String dirName = "";
            String imageName = "";
            String fileName = "";

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                dirName = saveDir;

                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyyMMddHHmmssSSS", Locale.getDefault());

                StringBuffer suffix = new StringBuffer("_2");
                if (cameraFacing == CameraSelector.LENS_FACING_FRONT) {
                    suffix.append("2");
                } else {
                    suffix.append("1");
                }

                suffix.append(String.format("%03d", ++photoSeq));


                long diff = (shotTime - startTime) / 1000;
                diff = diff > 999 ? 999 : diff;
                diff = diff < 0 ? 0 : diff;
                suffix.append(String.format("%03d", diff));

                // Pitch code: 000 without an accelerometer. A negative pitch gives 1 followed by
                // pitch+90, e.g. -20 gives 170; otherwise it is 2 followed by 90-pitch, e.g. 30
                // gives 260 and 0 gives 290. pitchInt itself is overwritten here.
                if (sensorAvailable == false) {
                    suffix.append("000");
                } else if (pitchInt < 0) {
                    pitchInt += 90;
                    suffix.append(String.format("%d%02d", 1, pitchInt));
                } else {
                    pitchInt = 90 - pitchInt;
                    suffix.append(String.format("%d%02d", 2, pitchInt));
                }

                fileName = sdf.format(Calendar.getInstance().getTime()) + "_CAMERA"
                        + suffix.toString();

                dirName += fileName;
                thumbPath = saveDir + "thumb/" + fileName + "_thumb.jpg";
                // locationDir is the file's path with _CAMERA removed, used as a folder for the
                // location marker and the copied temp images.
                locationDir = dirName.replace("_CAMERA", "") + "/";

                dirName += ".jpg";

                imageName = CommonUtil.getImageName(fileName, ".jpg");
                // create thumbnail in background
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Both photoBitmap and thumbPath are read when this thread runs, in
                        // parallel with the main save below.
                        Bitmap thumbnail = CommonUtil.createThumbnail(photoBitmap);
                        String tPath = new String(thumbPath);
                        long start = new Date().getTime();
                        if (thumbnail != null) {
                            CommonUtil.saveBitmap(thumbnail, 100, tPath);
                        }
                        Log.e("CommonUtil", "缓存文件保存时间" + (new Date().getTime() - start));
                    }
                }.start();

                long start = new Date().getTime();
                boolean isSavePic = false;
                // OCR mode: a price tag also keeps the full photo at quality 85 as ocrOriPath. The
                // crop is then saved from photoBitmap using the preview size and ocrCropArea to
                // saveDir/ocr.jpg, which is the path this method returns.
                if (isOcrMode) {//ocr模式

                    if (isPriceTag) {
                        ocrOriPath = dirName;
                        CommonUtil.saveBitmap(photoBitmap, 85, dirName);
                    }

                    dirName = saveDir + "ocr.jpg";//要传给ocr识别的原图是裁切后的图片


                    isSavePic = CommonUtil.saveCroppedBitmap(photoBitmap, previewView.getWidth(), previewView.getHeight(), ocrCropArea, dirName);
                } else if (isAiIv) {//如果是ai相机
                    isSavePic = CommonUtil.saveAiBitmap(photoBitmap, 100, 90, 300, dirName);
                } else {
                    isSavePic = CommonUtil.saveBitmap(photoBitmap, 85, dirName);
                }

                //保存缓存数据到外部存储
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Background work after the save: create locationDir, add an empty marker
                        // file named location_ plus the address (or nothing without a location),
                        // copy everything in tempDir into locationDir, then empty tempDir.
                        File file = new File(locationDir);
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        try {
                            new File(locationDir + "location_" + (location != null ? location.getAddress() : "")).createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                            FileLogger.logError("创建定位临时文件ex=" + e.toString());
                        }

                        FileUtils.copyRecursively(tempDir, locationDir, context);
                        //删除外部存储缓存文件
                        FileUtils.deleteFileTree(new File(tempDir), false);
                    }
                }.start();


                File imageFile = new File(dirName);
                boolean emptyFile;
                try {
                    emptyFile = isSavePic && imageFile.exists() && imageFile.length() == 0;
                } catch (Exception e) {
                    emptyFile = false;
                }
                if (emptyFile) {//压缩的时候也会失败，返回true，但实际大小为0
                    isSavePic = false;
                    try {
                        String errStr = "compress压缩大小为0，删除" + dirName;
                        boolean delResult = imageFile.delete();
                        errStr += "&&deleteResult:" + delResult;
                        FileLogger.logError(errStr);
                    } catch (Exception e) {
                    }
                }

                Log.e("CommonUtil", "文件保存时间" + (new Date().getTime() - start));

                if (isSavePic) {
                    // startTime restarts here, so the elapsed field in the next name counts from
                    // this save.
                    startTime = System.currentTimeMillis();

                    // Latitude/longitude and picture info are written only when their extras are
                    // "1"; OCR saves skip the upload record.
                    if ("1".equals(writeLatlon)) {//经纬
                        if (location != null) {
                            CommonUtil.writeLatLon(dirName, location.getLatitude(), location.getLongitude());
                        }
                    }

                    if ("1".equals(writePicinfo)) {//exif
                        CommonUtil.writePicInfo(this, imageFile, distanceText);
                    }

                    if (!isOcrMode) {
                        saveRecord(fileName, imageName, dirName);
                    }

                    takenPaths.add(imageName);
                    resultPaths.add(dirName);

                    return dirName;

                } else {
                    showToast(getString(R.string.ZKGJ002516));
                }
            }
        } catch (Exception e) {
            FileLogger.logError("保存图片ex=" + e.toString());
        }
        return null;
    }

    /**
     * Routes the shot to the review flow or the series flow, then clears firstLocate so later
     * shots no longer start a first location request.
     */
    private void processPhoto() {

        if (singleMode) {
            processSingleMode();
        } else {
            processPhotoAsync();
        }
        firstLocate = false;

    }

    private void processPhotoAsync() {

        // Saving and classifying run on a new thread, and each view change is posted back with
        // runOnUiThread. A photo is accepted automatically unless a pre-shot hit, a selected flip
        // result or a failed classifier check sends it to review. There, the dialog of type 0, 2,
        // 1 or 3, checked in that order, lets the user retake or use it.
        if (photoBitmap != null) {
            Runnable run = new Runnable() {
                @Override
                public void run() {

                    // path is null when saving failed; the flip result for this shot is latched
                    // right after.
                    String path = saveImage();

                    updatePreviewFake(path);

                    //是否需要后置的ai识别
                    boolean needAiCheck = !previewHitB && !previewHitA && !(tfParam.selected && FileNameBuilder.getInstance().isAvailable() && previewFake);

                    boolean recognized = true;

                    if (needAiCheck) {
                        recognized = checkAiResult();

                    }

                    // Review when the check was skipped because of a hit, or when it failed:
                    // currentPhotoPath holds the file until retake or use, and the shutter stays
                    // hidden until then.
                    if (!needAiCheck || !recognized) {
                        currentPhotoPath = path;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("=====================3333");
                                singlePhotoView.setImageBitmap(photoBitmap);
                                cameraWidget.setVisibility(View.GONE);
                                zoomLayout.setVisibility(View.GONE);
                                takePhotoView.setVisibility(View.GONE);
                                cancelView.setVisibility(View.GONE);
                                currentPictureView.setVisibility(View.GONE);
                                picSizeText.setVisibility(View.GONE);
                                retakeView.setVisibility(View.VISIBLE);
                                usePhotoView.setVisibility(View.VISIBLE);
                                singlePhotoView.setVisibility(View.VISIBLE);
                                hideLoading();

                            }
                        });


                        if (tfParam.selected && FileNameBuilder.getInstance().isAvailable() && previewFake) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResultDialog("0");
                                }
                            });


                        } else if (previewHitB) {


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResultDialog("2");
                                }
                            });

                            System.out.println("=====================1111");

                        } else if (previewHitA) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResultDialog("1");
                                }
                            });

                            System.out.println("=====================1111");

                        } else if (!recognized) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResultDialog("3");
                                }
                            });

                            System.out.println("=====================1111");

                        }


                    } else {
                        System.out.println("=====================2222");

                        // Save succeeded: the path is accepted, and a rotated 100x100 thumbnail
                        // and the count are shown.
                        if (!TextUtils.isEmpty(path)) {
                            photoList.add(path);
                            tempBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, 100, 100);
                            Matrix rotationMatrix = new Matrix();
                            rotationMatrix.postRotate(-displayRotation);
                            int rotateWidth = tempBitmap.getWidth();
                            int rotateHeight = tempBitmap.getHeight();
                            tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, rotateWidth, rotateHeight, rotationMatrix, true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cancelView.setVisibility(View.GONE);
                                    usePhotoView.setVisibility(View.VISIBLE);
                                    currentPictureView.setVisibility(View.VISIBLE);
                                    currentPictureView.setImageBitmap(tempBitmap);
                                    picSizeText.setText(photoList.size() + "/" + maxCount);
                                    picSizeText.setVisibility(View.VISIBLE);
                                    currentPictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    currentPictureView.setPadding(8, 8, 8, 8);

                                    hasPhoto = true;
                                }
                            });


                        } else {
                            // Save failed: only the strip or the cancel button is restored, and
                            // nothing is added.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (photoList.size() > 0) {
                                        cancelView.setVisibility(View.GONE);
                                        currentPictureView.setVisibility(View.VISIBLE);
                                        picSizeText.setVisibility(View.VISIBLE);
                                        usePhotoView.setVisibility(View.VISIBLE);
                                    } else {
                                        cancelView.setVisibility(View.VISIBLE);
                                        currentPictureView.setVisibility(View.GONE);
                                        picSizeText.setVisibility(View.GONE);
                                        usePhotoView.setVisibility(View.GONE);
                                    }
                                }
                            });

                        }

                        // Shared end of the accept path: the shutter and orientation updates come
                        // back and the flip state is reset.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                takePhotoView.setEnabled(true);

                                flipDetected = false;
                                shotIndex = 0;
                                flipCount = 0;

                                if (myOrientationListener != null && myOrientationListener.canDetectOrientation()) {
                                    myOrientationListener.enable();
                                }

                                hideLoading();
                                FileLogger.logError("处理照片完成:" + millisFormat.format(Calendar.getInstance().getTime()));
                            }
                        });


                    }
                }
            };

            new Thread(run).start();
        }
    }

    /**
     * 单拍模式
     */
    private void processSingleMode() {
        // Shows the shot and saves it on the calling thread, then checks it on a new thread. When
        // FileNameBuilder.isAvailable() is true, only the selected flip result stops here, with
        // dialog 0; when it is false, pre-shot hits show dialog 2 or 1. If the check does not
        // stop, checkAiResult runs unless a hit was found, and a failure shows dialog 3.
        if (photoBitmap != null) {
            singlePhotoView.setImageBitmap(photoBitmap);
            cameraWidget.setVisibility(View.GONE);
            zoomLayout.setVisibility(View.GONE);
            takePhotoView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            retakeView.setVisibility(View.VISIBLE);
            usePhotoView.setVisibility(View.VISIBLE);
            // singlePhotoPath is null when saving fails; retake and back test for that before
            // deleting.
            singlePhotoPath = saveImage();
            singlePhotoView.setVisibility(View.VISIBLE);
            updateTipVisibility();

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    updatePreviewFake(singlePhotoPath);

                    if (FileNameBuilder.getInstance().isAvailable()) {
                        if (previewFake && tfParam.selected && FileNameBuilder.getInstance().isAvailable()) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResultDialog("0");
                                    hideLoading();
                                }
                            });


                            return;
                        }
                    } else {
                        if (previewHitB) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResultDialog("2");
                                }
                            });
                        } else if (previewHitA) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResultDialog("1");
                                }
                            });
                        }
                    }


                    boolean recognized = previewHitA || previewHitB || checkAiResult();

                    if (!recognized) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResultDialog("3");
                            }
                        });
                    }

                    FileLogger.logError("处理照片完成:" + millisFormat.format(Calendar.getInstance().getTime()));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
            };

            new Thread(run).start();
        } else {
            // No bitmap, because decoding failed: only the loading indicator is cleared.
            hideLoading();
            FileLogger.logError("处理照片完成:" + millisFormat.format(Calendar.getInstance().getTime()));
        }
    }


    /**
     * 切换闪光灯
     */
    private void toggleFlash() {
        // Cycles AUTO, ON, OFF and back to AUTO, and any other stored value goes to AUTO. The new
        // icon is turned by minus displayRotation like the other controls; the mode applies to the
        // bound capture at once and is stored for the next launch.
        Resources r = getResources();
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(-displayRotation);

        if (flashMode == ImageCapture.FLASH_MODE_AUTO) {
            flashMode = ImageCapture.FLASH_MODE_ON;
            tempBitmap = BitmapFactory.decodeResource(r,
                    R.drawable.photo_flash_switch_on);
        } else if (flashMode == ImageCapture.FLASH_MODE_ON) {
            flashMode = ImageCapture.FLASH_MODE_OFF;
            tempBitmap = BitmapFactory.decodeResource(r,
                    R.drawable.photo_flash_switch_off);
        } else if (flashMode == ImageCapture.FLASH_MODE_OFF) {
            flashMode = ImageCapture.FLASH_MODE_AUTO;
            tempBitmap = BitmapFactory.decodeResource(r,
                    R.drawable.photo_flash_switch_auto);
        } else {
            flashMode = ImageCapture.FLASH_MODE_AUTO;
            tempBitmap = BitmapFactory.decodeResource(r,
                    R.drawable.photo_flash_switch_auto);
        }
        int rotateWidth = tempBitmap.getWidth();
        int rotateHeight = tempBitmap.getHeight();
        tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, rotateWidth,
                rotateHeight, rotationMatrix, true);
        flashView.setImageBitmap(tempBitmap);

        if (imageCapture != null) {
            imageCapture.setFlashMode(flashMode);
        }

        KeyValueStore.putLong("take_photo_flashtype", flashMode);
    }

    private void startLocation() {
        // Reuses the callback and the tracker when they already exist; the tracker's timeout is
        // set to 10 000 ms.
        if (locationCallback == null) {
            locationCallback = new LocationCallback();
        }

        if (locationClient == null) {
            locationClient = new LocationTracker(locationCallback);
        }

        locationClient.setTimeout(1 * 10 * 1000);

        locationClient.setContext(this);

        locationClient.startLocating();

    }

    private LocationCallback locationCallback;

    /**
     * Both outcomes release the tracker first, so the null check in processWithLocation can start
     * a new request later. They then set the watermark text and, if a shot is waiting in
     * photoBitmap, watermark and process it on the UI thread.
     */
    class LocationCallback implements app.location.tracking.LocationCallback {
        @Override
        public void onLocationResult(LocationInfo info) {
            releaseLocationClient();

            firstLocate = false;
            locationTime = new Date();
            // 获取经纬度

            if (info != null)
                location = new LocationInfo(info);
            else
                location = null;

            // The address gets a marker suffix when mock locations are enabled or the device is
            // rooted.
            if (location != null) {
                if (MockLocationChecker.isMockLocationEnabled(CameraShootActivity.this)) {
                    locationText = location.getAddress() + getString(R.string.camera_mockloc);
                } else if (AppUtils.isRooted()) {
                    locationText = location.getAddress() + getString(R.string.camera_rootloc);
                } else {
                    locationText = location.getAddress();
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    // The watermark time comes from the location result's own time string; if
                    // parsing fails, photoTime and timeText keep their earlier values.
                    photoTime = dateFormat.parse(info.getTime());

                    timeText = minuteFormat.format(photoTime);
                } catch (ParseException e) {
                    e.printStackTrace();

                }
            } else {
                locationText = "";
                Date cur = new Date();
                timeText = minuteFormat.format(cur) + String.format(" ( %s ) ", getString(R.string.camera_phonetime));
            }

            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // A result that arrives before any shot finds photoBitmap null and
                            // only stores the text for the first shot.
                            if (photoBitmap != null) {
                                photoBitmap = CommonUtil.addWatermark(photoBitmap, buildWatermarkLines(), !isAiIv);
                                processPhoto();
                            }
                        }
                    }
            );
        }

        @Override
        public void onTimeOut() {
            releaseLocationClient();

            firstLocate = false;

            // A timeout falls back to the phone clock with the phone-time marker and no address.
            locationText = "";
            Date cur = new Date();
            timeText = minuteFormat.format(cur) + String.format(" ( %s ) ", getString(R.string.camera_phonetime));

            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (photoBitmap != null) {
                                photoBitmap = CommonUtil.addWatermark(photoBitmap, buildWatermarkLines(), !isAiIv);
                                processPhoto();
                            }
                        }
                    }
            );
        }
    }

    private void releaseLocationClient() {
        // Stops and drops the tracker; the null makes startLocation create a new one next time.
        if (locationClient != null) {
            locationClient.stopLocating();
            locationClient = null;
        }


    }

    /**
     * 自定义手势处理
     */

    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zooming in adds (int)(factor*2), e.g. 1.05 gives 2; zooming out subtracts
            // (int)(factor*3), e.g. 0.95 gives 2. The result is clamped to 0..100, and the seek
            // bar listener applies it.
            float scaleFactor = detector.getScaleFactor();

            int temp;
            if (scaleFactor > 1.0f) {
                temp = zoomSeekBar.getProgress() + (int) (scaleFactor * 2);
            } else {
                temp = zoomSeekBar.getProgress() - (int) (scaleFactor * 3);
            }

            temp = temp >= 0 ? temp : 0;
            int progress = temp <= 100 ? temp : 100;
            zoomSeekBar.setProgress(progress);
            // Returning false tells ScaleGestureDetector the event was not consumed, so within one
            // pinch the factor keeps being measured from the start and the step grows, e.g. 1.5
            // adds 3 on each move.
            return false;
        }
    }

    /**
     * Only single taps are used, for tap-to-focus; the other callbacks return false or do nothing.
     */
    public class GestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {

            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // No camera is bound yet, or its bind failed: there is nothing to focus.
            if (camera == null) {
                return false;
            }
            // Points are normalised against the preview view's size, using autofocus only with
            // auto-cancel after 3 seconds.
            MeteringPointFactory factory = new SurfaceOrientedMeteringPointFactory(previewView.getWidth(), previewView.getHeight());
            //创建一个点
            MeteringPoint point = factory.createPoint(e.getX(), e.getY());
            //创建一个对焦和测光动作
            FocusMeteringAction.Builder builder = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF);
            //设置聚焦动作自动取消的时间
            builder.setAutoCancelDuration(3, TimeUnit.SECONDS);
            FocusMeteringAction action = builder.build();
            // 进行聚焦和测光计量
            CameraControl cameraControl = camera.getCameraControl();
            // The focus ring appears at the tap at once, then switches to its default or error
            // look when the focus result arrives on the main executor.
            focusImageView.showAt(new Point((int) e.getX(), (int) e.getY()));

            ListenableFuture<FocusMeteringResult> future = cameraControl.startFocusAndMetering(action);
            future.addListener(() -> {

                try {
                    FocusMeteringResult result = future.get();

                    if (result.isFocusSuccessful()) {
                        focusImageView.showDefault();
                    } else {
                        focusImageView.showError();
                        FileLogger.logError("camerax focus fail");
                    }
                } catch (Exception e1) {
                    FileLogger.logError("camerax focus fail:" + e1.getMessage());
                }
            }, ContextCompat.getMainExecutor(context));


            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }
    }

    /**
     * Tracks how the portrait-locked device is really held and keeps the switch and flash icons
     * upright.
     */
    private class OrientationListener extends OrientationEventListener {

        private OrientationListener(Context context, int rate) {
            super(context, rate);

        }

        @Override
        public void onOrientationChanged(int orientation) {
            // -1 means the device is too flat to tell, so the last rotation is kept.
            if (-1 == orientation) {
                return;
            }
            // Quarter bands centred on each right angle: e.g. 44 and 320 give 0, 100 gives 90, 200
            // gives 180, and 300 gives 270.
            if (orientation < 45 || orientation >= 315) {
                displayRotation = 0;
            } else {
                if (orientation >= 45 && orientation < 135) {
                    displayRotation = 90;
                } else if (orientation >= 135 && orientation < 225) {
                    displayRotation = 180;
                } else if (orientation >= 225 && orientation < 315) {
                    displayRotation = 270;
                }
            }

            // Icons are redrawn only when the band changes, before lastOrientation takes the new
            // value.
            if (lastOrientation != displayRotation) {
                rotateIcons();
                lastOrientation = displayRotation;
            }
        }

        private void rotateIcons() {
            try {
                Resources r = getResources();
                Matrix rotationMatrix = new Matrix();
                // Icons rotate by minus the device angle, which cancels the physical turn.
                rotationMatrix.postRotate(-displayRotation);
                tempBitmap = BitmapFactory.decodeResource(r,
                        R.drawable.photo_camera_switch);
                int rotateWidth = tempBitmap.getWidth();
                int rotateHeight = tempBitmap.getHeight();
                tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, rotateWidth,
                        rotateHeight, rotationMatrix, true);
                cameraSwitchView.setImageBitmap(tempBitmap);
                if (flashMode == ImageCapture.FLASH_MODE_ON) {
                    tempBitmap = BitmapFactory.decodeResource(r,
                            R.drawable.photo_flash_switch_on);
                } else if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                    tempBitmap = BitmapFactory.decodeResource(r,
                            R.drawable.photo_flash_switch_off);
                } else {
                    tempBitmap = BitmapFactory.decodeResource(r,
                            R.drawable.photo_flash_switch_auto);
                }
                rotateWidth = tempBitmap.getWidth();
                rotateHeight = tempBitmap.getHeight();
                tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, rotateWidth,
                        rotateHeight, rotationMatrix, true);
                flashView.setImageBitmap(tempBitmap);
                // Before any accepted photo the strip stays hidden; the thumbnail is redrawn only
                // while takingPhoto is also true. Any error here is ignored.
                if (!hasPhoto) {
                    currentPictureView.setVisibility(View.GONE);
                    picSizeText.setVisibility(View.GONE);
                } else if (takingPhoto) {
                    currentPictureView.setVisibility(View.VISIBLE);
                    picSizeText.setText(photoList.size() + "/" + maxCount);
                    picSizeText.setVisibility(View.VISIBLE);
                    tempBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, 100, 100);
                    rotateWidth = tempBitmap.getWidth();
                    rotateHeight = tempBitmap.getHeight();
                    tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, rotateWidth, rotateHeight, rotationMatrix, true);
                    currentPictureView.setImageBitmap(tempBitmap);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Registers the accelerometer at normal rate and returns whether one exists.
     */
    public boolean registerSensor() {
        if (this.sensorManager == null) {
            this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        }

        if (sensorManager != null) {
            Sensor sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor == null) {
                return false;
            }

            this.sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            return true;
        } else {

            return false;
        }
    }

    public void unregisterSensor() {
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(sensorListener);
        }
    }


    /**
     * Finds views and wires listeners; in AI mode the lens switch is hidden. In OCR mode the width
     * and height extras, in dp, size the masks beside the crop area: each side is (screen width -
     * width in px)/2, never negative, e.g. a 1080 px screen and 300 dp at density 3 give 90 px.
     */
    @Override
    public void initViews() {
        singlePhotoView = findViewById(R.id.ivSingle);
        previewView = findViewById(R.id.cameraPreviewView);
        focusImageView = findViewById(R.id.video_focusImageView);
        cameraSwitchView = findViewById(R.id.cameraswitch);
        cameraSwitchView.setOnClickListener(this);
        if (isAiIv) {
            cameraSwitchView.setVisibility(View.GONE);
            updateTipVisibility();
        }
        flashView = findViewById(R.id.flashswitch);
        flashView.setOnClickListener(this);
        // The flash icon follows the stored mode; any value other than ON or OFF shows the auto
        // icon.
        if (flashMode == ImageCapture.FLASH_MODE_ON) {
            flashView.setImageResource(R.drawable.photo_flash_switch_on);
        } else if (flashMode == ImageCapture.FLASH_MODE_OFF) {
            flashView.setImageResource(R.drawable.photo_flash_switch_off);
        } else {
            flashView.setImageResource(R.drawable.photo_flash_switch_auto);
        }
        takePhotoView = findViewById(R.id.takePhoto);
        takePhotoView.setOnClickListener(this);
        usePhotoView = findViewById(R.id.usePhoto);
        usePhotoView.setOnClickListener(this);
        cancelView = findViewById(R.id.cancle);
        cancelView.setOnClickListener(this);
        retakeView = findViewById(R.id.retake);
        retakeView.setOnClickListener(this);
        currentPictureView = findViewById(R.id.current_picture);
        currentPictureView.setOnClickListener(this);
        picSizeText = findViewById(R.id.pic_size);
        ocrCropArea = findViewById(R.id.ocrCropArea);
        if (isOcrMode) {
            int width = getIntent().getIntExtra("width", 0);
            int height = getIntent().getIntExtra("height", 0);
            if (width > 0) {
                int off = (CommonUtil.getScreenWidth() - CommonUtil.dip2px(this, width)) / 2;
                if (off < 0) {
                    off = 0;
                }

                findViewById(R.id.ocr_leftview).getLayoutParams().width = off;
                findViewById(R.id.ocr_rightview).getLayoutParams().width = off;
            }
            if (height > 0) {
                findViewById(R.id.ocr_leftview).getLayoutParams().height = CommonUtil.dip2px(this, height);
            }

            findViewById(R.id.ocrLightArea).setVisibility(View.VISIBLE);
        }

        ((ImageButton) findViewById(R.id.photo_seekBar_sub)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.photo_seekBar_add)).setOnClickListener(this);

        zoomSeekBar = findViewById(R.id.photo_seekBar);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                try {
                    if (camera != null) {
                        LiveData<ZoomState> zoomState = camera.getCameraInfo().getZoomState();
                        float maxRatio = zoomState.getValue().getMaxZoomRatio();
                        float minRatio = zoomState.getValue().getMinZoomRatio();
                        // Progress maps linearly into the zoom range: with ratios 1 to 8, progress
                        // 50 gives 0.5 × 7 + 1 = 4.5. Any failure, such as a missing zoom state,
                        // is logged and leaves the zoom as it was.
                        float seekValue = progress * 0.01f * (maxRatio - minRatio) + minRatio;
                        FileLogger.logError("seekvalue:" + seekValue + " maxZoomRatio:" + maxRatio + "  minZoomRatio:" + minRatio);
                        camera.getCameraControl().setZoomRatio(seekValue);
                    }
                } catch (Exception e) {
                    FileLogger.logError("camerax setZoomRatio fail:" + e.getMessage());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        cameraWidget = findViewById(R.id.camera_widget);
        zoomLayout = findViewById(R.id.photo_seekBar_rl);
    }

    /**
     * 拍照前的界面：取景、拍照和取消可见；单张预览、重拍、使用、缩略图和张数隐藏（与没有已拍照片时重拍后的界面相同）
     */
    private void initLayout() {
        singlePhotoView.setVisibility(View.GONE);
        retakeView.setVisibility(View.GONE);
        usePhotoView.setVisibility(View.GONE);
        currentPictureView.setVisibility(View.GONE);
        picSizeText.setVisibility(View.GONE);
        cancelView.setVisibility(View.VISIBLE);
        takePhotoView.setVisibility(View.VISIBLE);
        cameraWidget.setVisibility(View.VISIBLE);
        zoomLayout.setVisibility(View.VISIBLE);
        updateTipVisibility();
        updateTipLayer();
    }

    @Override
    public void readIntentData() {
        // Reads all launch options and prepares the save folder; in OCR mode the token request
        // starts here.
        isOcrMode = getIntent().getBooleanExtra("isocr", false);
        isPriceTag = getIntent().getBooleanExtra("pricetag", false);

        ocrAk = getIntent().getStringExtra("AK");
        ocrSk = getIntent().getStringExtra("SK");

        if (isOcrMode) {
            initOcr();
        }


        // The stored flash mode defaults to 0, the value of ImageCapture.FLASH_MODE_AUTO.
        flashMode = (int) KeyValueStore.getLongFromActivity(this, "take_photo_flashtype", 0L);
        if (getIntent().hasExtra("waterParam")) {
            waterParam = (Record) getIntent().getSerializableExtra("waterParam");
        }

        if (waterParam == null) {
            waterParam = new Record();
        }

        // Location is wanted when the watermark record enables it, but not when fixed watermark
        // lines were passed.
        needLocation = waterParam.waterMarkEnabled;

        waterParams = getIntent().getStringArrayListExtra("waterparams");

        if (waterParams != null) {
            needLocation = false;
        }

        isAiIv = getIntent().getBooleanExtra("isAiIV", false);
        aiIvType = getIntent().getStringExtra("aiIvType");
        verDetect = "1".equals(getIntent().getStringExtra("verDetect"));
        tfParam = (Result) getIntent().getSerializableExtra("tfParam");

        if (tfParam == null) {//防止未开启机器识别
            tfParam = new Result();
        }
        // These assignments replace what the passed tfParam held: selected becomes false and
        // enabled becomes true.
        tfParam.message = getIntent().getStringExtra("menuId");
        tfParam.selected = false;//默认不开启
        tfParam.enabled = true;//开启机器识别

        previewWidth = getIntent().getIntExtra("pwidth", 1080);
        previewWidth = previewWidth > 0 ? previewWidth : 1080;
        photoList = new ArrayList<String>();
        hasPhoto = false;
        saveDir = AppDirs.cameraDir + "/";

        viewId = getIntent().getStringExtra("viewId");

        if (viewId == null) {
            viewId = "0";
        }

        singleMode = getIntent().getBooleanExtra("singleMode", false);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("submitName"))) {
            submitName = getIntent().getStringExtra("submitName");
        } else {
            submitName = "";
        }

        photoType = getIntent().getStringExtra("photoType");
        writeLatlon = getIntent().getStringExtra("writeLatlon");
        writePicinfo = getIntent().getStringExtra("writePicinfo");
        customerName = getIntent().getStringExtra("customerName");
        cmLocation = getIntent().getStringExtra("cmLocation");
        // 处理拍照次数
        maxCount = getIntent().getIntExtra("count", 0);

        //创建usepath
        String fileName = saveDir + "usepath";
        // cameraDir/usepath holds the current viewId as text and is rewritten on each launch.
        File fileUsepath = new File(fileName);
        if (!fileUsepath.exists()) {
            try {
                fileUsepath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileUtils.writeText(fileName, viewId);

        // From here on saveDir is the per-view files folder.
        saveDir = saveDir + viewId + "/files/";

        tempDir = saveDir + "fanpaiTemp/";

        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        } else if ("jsbridge".equals(viewId)) {
            FileUtils.deleteRecursively(dir);
        }

        photoSeq = 0;

        if (dir.length() > 0) {
            // 读取已经存在的最大顺序数
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.contains("_CAMERA_"))
                        return true;
                    return false;
                }
            });
            // Resumes the sequence. For names containing _CAMERA_, the part between the last _ and
            // the dot is read; when it has 11 characters, characters 2 to 4 give the sequence.
            // E.g. _CAMERA_21007042170.jpg gives 007, so the next photo gets 008.
            for (File f : files) {
                // 获取不带.jpg及下划线部分的名字
                String cv = f.getName().substring(
                        f.getName().lastIndexOf('_') + 1,
                        f.getName().lastIndexOf('.'));
                if (cv.length() == 11) {
                    int ordinal = CommonUtil.parseInt(cv.substring(2, 5), 0);
                    if (photoSeq < ordinal)
                        photoSeq = ordinal;
                }
            }
        }
    }

    /**
     * 统一回调方法
     */
    private void finishActivity(Intent finishFlag) {
        // While processing is set, a back request (null) sets pendingBack, a result sets
        // pendingResult, and the activity stays open. Otherwise OCR mode posts the text and
        // original path from the intent, other modes post the saved path lists, and the activity
        // finishes.
        if (finishFlag == null) {
            if (processing) {//解析中，暂不销毁Activity
                pendingBack = true;
                return;
            }
        } else {//有结果返回
            if (processing) {//解析中，标记结果数据，暂不销毁Activity
                pendingResult = true;
                return;
            }
        }
        if (isOcrMode) {
            OcrResult ocrResult = new OcrResult(
                    finishFlag.getStringExtra("result"), finishFlag.getStringExtra("ocrOripath"));
            EventBus.getDefault().post(ocrResult);
        } else {
            ChooseImageResult chooseResult = new ChooseImageResult(takenPaths, resultPaths, 0);
            EventBus.getDefault().post(chooseResult);
        }
        finish();
    }

    private void takePicture() {
        // Mutes the shutter, then captures to memory; the callbacks run on the main executor even
        // when this is called from the Timer or the HandlerThread.
        muteShutterSound();
        FileLogger.logError("onPictureTaken0");
        imageCapture.takePicture(ContextCompat.getMainExecutor(this), new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(ImageProxy image) {
                FileLogger.logError("onPictureTaken1");
                ImageProxy.PlaneProxy planes[] = image.getPlanes();
                FileLogger.logError("onPictureTaken2");
                // For an in-memory JPEG capture, plane 0 holds the whole encoded file; it is
                // rewound and copied in full, so a 2 MB buffer gives a 2 MB array.
                ByteBuffer buf = planes[0].getBuffer();
                FileLogger.logError("onPictureTaken3");
                ((Buffer) buf).rewind();
                FileLogger.logError("onPictureTaken4");
                byte[] picData = new byte[buf.capacity()];
                FileLogger.logError("onPictureTaken5");
                buf.get(picData);
                FileLogger.logError("onPictureTaken6");
                // Closing the ImageProxy right after copying frees it for the next capture.
                image.close();
                FileLogger.logError("onPictureTaken" + buf.capacity());

                // A capture arrived, so a new tap may shoot again and the 5-second retry is
                // cancelled. onError sets captureReady back to true as well.
                captureReady = true;

                if (retryTimer != null) {
                    retryTimer.cancel();
                    retryTimer = null;
                }

                processPictureData(picData);

            }

            @Override
            public void onError(ImageCaptureException exception) {
                // The shutter works again, as after a capture; the 5-second retry is cancelled.
                captureReady = true;
                if (retryTimer != null) {
                    retryTimer.cancel();
                    retryTimer = null;
                }
                // The error path restores the shutter, orientation updates and loading state so
                // the user can try again.
                takePhotoView.setEnabled(true);
                if (myOrientationListener != null && myOrientationListener.canDetectOrientation()) {
                    myOrientationListener.enable();
                }
                hideLoading();
                FileLogger.logError("onPictureTaken==error=" + exception.toString());
                Toast.makeText(context, getString(R.string.ZKGJ002419), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void processPictureData(byte[] data) {
        // Handles every capture, pre-shot or real, on the main thread: read the EXIF rotation,
        // build the rotation matrix, and compare with the pre-shot bytes. A pre-shot stops there;
        // otherwise it decodes a 640-wide copy and a previewWidth-wide photo, adds fixed watermark
        // lines and passes the result on.
        if (data != null) {
            FileLogger.logError((lastPictureDataBytes == null ? "预拍" : "点击拍照") + "，数据长度：" + data.length);
            FileLogger.logTf((lastPictureDataBytes != null ? "点击拍照" : "预拍") + "，数据长度：" + data.length);

            //exif分区方向
            ExifInterface exif = null;

            exifRotation = 0;

            long start = System.currentTimeMillis();
            try {


                // The InputStream constructor of android.media.ExifInterface exists from API 24,
                // so older versions write the bytes to a temp file and read that instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                    exif = new ExifInterface(new ByteArrayInputStream(data));

                } else {
                    String prefilepath = String.format("%s%s", AppDirs.tmpDir,
                            "orientation.jpg");
                    FileUtils.writeBytes(prefilepath, data);

                    exif = new ExifInterface(prefilepath);
                }

                // Only 90, 180 and 270 change exifRotation; mirrored and other values leave it at
                // 0.
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        exifRotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        exifRotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        exifRotation = 270;
                        break;
                }

            } catch (Exception e) {
                FileLogger.logError("rotationDegrees exception" + e.getMessage());
            }

            FileLogger.logError("rotationDegrees&&time:" + exifRotation + "&&" + (System.currentTimeMillis() - start));

            BitmapFactory.Options opts = new BitmapFactory.Options();
            Matrix rotationMatrix = buildRotationMatrix();

            try {
                //破解检测：与预拍返回的数据比较
                if (lastPictureDataBytes != null && lastPictureDataBytes.length == data.length) {

                    // Comparison with the stored pre-shot bytes. The same array object is not
                    // flagged. Equal content more than one second after the pre-shot is logged,
                    // and a decoded copy is saved to tempDir with a _pojie suffix. Equal content
                    // within one second, or different content, counts as normal.
                    if (data == lastPictureDataBytes) {
                        FileLogger.logTf("两次返回对象相同，自动过滤，认为是非破解");
                    } else {

                        if (Arrays.equals(data, lastPictureDataBytes)) {

                            if (System.currentTimeMillis() - lastPictureTimeMillis > 1000) {
                                FileLogger.logTf("此次拍照为破解拍照，数据长度：" + lastPictureDataBytes.length);
                                Bitmap tempBitmap = CommonUtil.decodeBitmap(opts, data, rotationMatrix, 1080);
                                CommonUtil.saveBitmap(tempBitmap, 100, tempDir + FileNameBuilder.getInstance().buildFileName(cameraFacing, ImageClassifier.modelVersion) + "_pojie" + ".jpg");
                            } else {

                                FileLogger.logTf("破解拍照，数据长度：" + lastPictureDataBytes.length + " 因为检测时间过短，考虑可能由手机操作系统bug造成，认为此次拍照正常");
                            }

                        } else {
                            FileLogger.logTf("两次返回字节不完全相同，自动过滤，认为是非破解");
                        }
                    }


                }

                // Pre-shot: only the first one's bytes are kept, fastCapture ends, the chosen
                // flash mode is restored, the lens switch is enabled again, and a tap queued
                // meanwhile is replayed; nothing is decoded or saved.
                if (previewPending) {//预拍标志为true，则赋值一次照片字节数组

                    System.out.println("==========================================2");

                    if (lastPictureDataBytes == null) {
                        lastPictureDataBytes = data;
                        lastPictureTimeMillis = System.currentTimeMillis();
                        fastCapture = false;
                    }

                    previewPending = false;

                    if (imageCapture != null) {
                        imageCapture.setFlashMode(flashMode);
                    }

                    switchEnabled = true;


                    if (pendingCapture) {//用户在预拍期间手动点击了拍照
                        pendingCapture = false;
                        FileLogger.logTf("排队等待的拍照请求开始");
                        takePhotoView.performClick();
                    }

                    return;


                }

                // Two decodes of the same bytes: the 640-wide copy for the scene classifier and
                // the full photo at previewWidth.
                previewBitmap = CommonUtil.decodeBitmap(opts, data, rotationMatrix, 640);
                photoBitmap = CommonUtil.decodeBitmap(opts, data, rotationMatrix, previewWidth);
                if (waterParams != null && waterParams.size() > 0) {//多参水印
                    photoBitmap = CommonUtil.addWatermark(photoBitmap, waterParams, !isAiIv);
                }
                // A null photo still goes through processPhoto, whose branches skip saving when
                // photoBitmap is null.
                if (photoBitmap != null) {
                    if (needLocation) {
                        processWithLocation();
                    } else {
                        processPhoto();
                    }
                } else {
                    processPhoto();
                }

            } catch (OutOfMemoryError e) {
                OutOfMemoryError lastError;
                try {
                    try {
                        // Out of memory: up to two retries, each raising opts.inSampleSize by 2
                        // (0, then 2, then 4), and previewBitmap is decoded again only if it is
                        // still null. After the second failure the shutter and orientation updates
                        // come back and a save-failure toast is shown.
                        opts.inSampleSize += 2;
                        if (previewBitmap == null) {
                            previewBitmap = CommonUtil.decodeBitmap(opts, data, rotationMatrix, 640);
                        }
                        photoBitmap = CommonUtil.decodeBitmap(opts, data, rotationMatrix, previewWidth);
                        if (waterParams != null && waterParams.size() > 0) {//多参水印
                            photoBitmap = CommonUtil.addWatermark(photoBitmap, waterParams, !isAiIv);
                        }
                        if (photoBitmap != null) {
                            if (needLocation) {
                                processWithLocation();
                            } else {
                                processPhoto();
                            }
                        } else {
                            processPhoto();
                        }
                        return;
                    } catch (OutOfMemoryError e2) {
                        try {
                            opts.inSampleSize += 2;
                            if (previewBitmap == null) {
                                previewBitmap = CommonUtil.decodeBitmap(opts, data, rotationMatrix, 640);
                            }
                            photoBitmap = CommonUtil.decodeBitmap(opts, data, rotationMatrix, previewWidth);
                            if (waterParams != null && waterParams.size() > 0) {//多参水印
                                photoBitmap = CommonUtil.addWatermark(photoBitmap, waterParams, !isAiIv);
                            }
                            if (photoBitmap != null) {
                                if (needLocation) {
                                    processWithLocation();
                                } else {
                                    processPhoto();
                                }
                            } else {
                                processPhoto();
                            }
                            return;
                        } catch (OutOfMemoryError e22) {
                            lastError = e22;
                        }
                    }
                } catch (Exception e2) {
                    return;
                }
                takePhotoView.setEnabled(true);
                if (myOrientationListener != null && myOrientationListener.canDetectOrientation()) {
                    myOrientationListener.enable();
                }
                hideLoading();
                showToast(getString(R.string.ZKGJ002516));
                FileLogger.logError("处理照片OutOfMemoryError" + millisFormat.format(Calendar.getInstance().getTime()) + "---" + lastError.getMessage());
            } catch (Exception e) {
                // Other failures reset the screen through the retake branch and show the same
                // toast.
                e.printStackTrace();
                FileLogger.logError("处理照片Exception" + millisFormat.format(Calendar.getInstance().getTime()) + "---" + e.getMessage());
                hideLoading();
                retakeView.performClick();
                showToast(getString(R.string.ZKGJ002516));
            }


        }
    }

    /**
     * Queues an upload entry: the photo id is the file name without extension, the file path is
     * the image name, the upload URL is the full path, and the file name is the day as yyyyMMdd.
     */
    private void saveRecord(String fileName, String imageName, String path) {
        UploadItem item = new UploadItem();
        item.updatePhotoId(fileName);
        item.updateFilePath(imageName);
        item.updateUploadUrl(path);
        item.updateFileName(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis())));
        UploadStore.saveItem(item);
    }

    private void updatePreviewFake(String path) {

        // Latches the passive flip result for the checks that follow a save.
        previewFake = flipDetected;

        FileLogger.logTf("被动翻拍检测结果为" + flipDetected);
        System.out.println("=============previewCheckFake=" + flipDetected);

    }

    private void showResultDialog(String dialogType) {

        // Types: 0 flip result, 1 hit A, 2 hit B, 3 failed scene check. Types 0 to 2 show a single
        // button when their FileNameBuilder mode check is true, and retake and use buttons
        // otherwise; type 3 always has one button.
        int type = ConfirmDialog.TYPE_ONE_BUTTON;

        String content = "2";
        if ("0".equals(dialogType)) {

            content = getString(R.string.ZKGJ001532);

            type = FileNameBuilder.getInstance().isTrialMode() ? ConfirmDialog.TYPE_ONE_BUTTON : ConfirmDialog.TYPE_TWO_BUTTONS;

        } else if ("1".equals(dialogType)) {
            content = getString(R.string.ZKGJ001531);

            type = FileNameBuilder.getInstance().isStrictMode() ? ConfirmDialog.TYPE_ONE_BUTTON : ConfirmDialog.TYPE_TWO_BUTTONS;
        } else if ("2".equals(dialogType)) {
            content = getString(R.string.ZKGJ001530);

            type = FileNameBuilder.getInstance().isDebugMode() ? ConfirmDialog.TYPE_ONE_BUTTON : ConfirmDialog.TYPE_TWO_BUTTONS;
        } else if ("3".equals(dialogType)) {
            if (AI_TYPE_BINGXIANG.equals(aiIvType) && FileNameBuilder.getInstance().isLoggedIn()) {

                content = getString(R.string.ZKGJ020343);

            } else if (AI_TYPE_HUOJIA.equals(aiIvType) && FileNameBuilder.getInstance().isVipUser()) {

                content = getString(R.string.ZKGJ020344);

            } else if (AI_TYPE_GEXIANG.equals(aiIvType) && FileNameBuilder.getInstance().isBlocked()) {

                content = getString(R.string.ZKGJ020345);

            }

        }

        // button1 and button3 retake through the retake branch and button2 accepts through the use
        // branch, so the dialog's outcome follows the same paths as the on-screen buttons.
        ConfirmDialog scrDialog = new ConfirmDialog(context, "", content, type, new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.button1://重拍
                    case R.id.button3://取消
                        retakeView.performClick();
                        break;
                    case R.id.button2://上传
                        usePhotoView.performClick();
                        break;
                    default:
                        break;
                }
            }
        });

        scrDialog.setButtonText(getString(R.string.ZKGJ001106), R.id.button2);
        scrDialog.setButtonText(getString(R.string.ZKGJ003313), R.id.button1);
        scrDialog.setButtonText(getString(R.string.ZKGJ003313), R.id.button3);

        scrDialog.show();
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {

        // Permanently denied: a toast and the normal cancel path; otherwise the request is shown
        // again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            Toast.makeText(this, getString(R.string.ZKGJ001537), Toast.LENGTH_LONG).show();
            onBackPressed();
        } else {
            permissionJudge();
        }

    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {

    }

    @Override
    public void onRationaleAccepted(int i) {

    }

    @Override
    public void onRationaleDenied(int i) {
        // Refusing the rationale also cancels the screen.
        Toast.makeText(this, getString(R.string.ZKGJ001537), Toast.LENGTH_LONG).show();
        onBackPressed();
    }

    /**
     * Classifies capture bytes for flip detection. The raw bytes go to tfDir/o.jpg, and a copy
     * scaled to the classifier input size goes to tfDir/tf.jpg. A hit is a top result with id 258
     * above FileNameBuilder's flip threshold, or id 259 above mediumModelThreshold. A hit saves a
     * display-sized copy into tempDir, which saveImage later copies into locationDir, sets
     * flipDetected and increments flipCount.
     */
    void detectFlip(byte[] data, BitmapFactory.Options opts, Matrix rotationMatrix) throws Exception {

        System.out.println("==================start=");
        FileLogger.logTf("开始翻拍检测_" + shotIndex);

        FileUtils.writeBytes(AppDirs.tfDir + "/o.jpg", data);

        Bitmap bp = CommonUtil.decodeScaledBitmap(data, rotationMatrix, ImageClassifier.getInstance(context).getInputSize(), opts.inSampleSize);
        CommonUtil.saveBitmap(bp, 100, AppDirs.tfDir + "/tf.jpg");
        System.out.println("==================end=");
        List<Classifier.Recognition> results = ImageClassifier.getInstance(context).recognizeImage(bp);
        System.out.println("==================分类=" + results);
        FileLogger.logTf("翻拍检测结果_" + shotIndex + "_" + results);
        if (results != null && results.size() > 0
                && ("258".equals(results.get(0).getId()) && results.get(0).getConfidence() > FileNameBuilder.getInstance().getFlipThreshold()
                || "259".equals(results.get(0).getId()) && results.get(0).getConfidence() > ImageClassifier.mediumModelThreshold
        )) {
            Bitmap displayBitmap = CommonUtil.decodeDisplayBitmap(data, rotationMatrix, ImageClassifier.getInstance(context).getInputSize(), opts.inSampleSize);
            CommonUtil.saveBitmap(displayBitmap, 100,
                    tempDir + FileNameBuilder.getInstance().buildFileName(cameraFacing, ImageClassifier.modelVersion) + ".jpg");
            flipDetected = true;
            flipCount++;
            FileLogger.logTf("照片检测为翻拍_" + shotIndex);

        }
    }

    @Override
    public void handleMessage(final Message msg) {
        // Message codes map to screen actions: three codes open the matching result dialog,
        // 0x10004 shows the angle-mismatch layer, and 123456 starts a pre-shot.
        switch (msg.what) {
            case 0x10001:
                showResultDialog("2");
                break;
            case 0x10002:
                showResultDialog("1");
                break;
            case 0x10003:
                showResultDialog("0");
                break;
            case 0x10004://角度不符提示
                updateTipVisibility();
                updateTipLayer();
                findViewById(R.id.inconformityLay).setVisibility(View.VISIBLE);
                findViewById(R.id.button1).setOnClickListener(this);
                break;
            case 123456://预拍
                // Each pre-shot gets a new HandlerThread, and takePicture is called from it with
                // the lens switch disabled until the pre-shot branch of processPictureData enables
                // it again.
                HandlerThread preShotThread = new HandlerThread("mmTakePhotoThread");
                preShotThread.start();
                Handler preShotHandler = new Handler(preShotThread.getLooper()) {
                    @Override
                    public void handleMessage(final Message msg) {
                        try {
                            FileLogger.logTf("开始预拍检测");
                            switchEnabled = false;
                            takePicture();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                };
                preShotHandler.sendEmptyMessage(1);
                break;
            default:

        }
    }
}
