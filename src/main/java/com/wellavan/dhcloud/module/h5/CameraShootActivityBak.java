/*
 * Runs a full-screen, portrait-locked camera screen on the legacy android.hardware.Camera API that
 * takes up to a requested number of photos, optionally stamps each with a watermark, saves it as a
 * JPEG, records an upload entry and returns the saved names and paths over EventBus. A shutter
 * click leads to an optional autofocus, then takePicture and pictureCallback, then onPictureData,
 * which decodes, scales and rotates the image. Next comes either the custom watermark or
 * stampPhoto, which may wait for LocationCallback, and finally finishCapture and showThumbnail,
 * which save the file and restart the preview. photoBitmap, timeText, locationText, photoTime,
 * orientation and remaining are shared across these steps and callbacks. otherOperations reads
 * waterEnabled, which initData sets, so initData must have run before initViews for location to
 * start at launch.
 */
package com.wellavan.dhcloud.module.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import app.location.tracking.LocationInfo;
import app.location.tracking.LocationTracker;
import app.location.tracking.MockLocationChecker;
import app.location.tracking.CoordinateUtils;
import app.support.util.CommonUtil;
import app.support.util.LocationUtil;
import app.support.util.AppUtils;
import app.model2.Record;
import app.bridge.result.ChooseImageResult;
import app.store.upload.UploadItem;
import app.store.upload.UploadStore;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.h5.photo.SelectedPhotos;

import com.wellavan.dhcloud.common.base.BaseActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**********************
 * @Description 拍照界面，支持水印，水印地址，时间等，也可传递自定义水印
 **********************/
public class CameraShootActivityBak extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        SurfaceHolder.Callback {

    /**
     * Handles the single result or the timeout of the LocationTracker that startLocation creates.
     * Either way it stops tracking and fills locationText and timeText. Then, on the UI thread, it
     * watermarks the pending photoBitmap and finishes the capture, which completes the deferred
     * path that stampPhoto starts when it has to wait for a fix.
     */
    class LocationCallback implements app.location.tracking.LocationCallback {

        @Override
        public void onLocationResult(LocationInfo locationInfo) {
            // Nulling the tracker lets stampPhoto and startLocation create a fresh one later.
            // needLocation=false sends the next stampPhoto through its cached-text branch instead
            // of waiting for location again.
            stopLocation();
            needLocation = false;
            // lastTime is the reference for stampPhoto's age check; once more than 600 seconds
            // pass before the next shot, a new fix is requested.
            lastTime = new Date();
            if (locationInfo != null) {
                // The field holds its own LocationInfo built from the callback's argument;
                // buildWatermarkLines later reads its latitude and longitude for the distance
                // line.
                CameraShootActivityBak.this.locationInfo = new LocationInfo(locationInfo);
            } else {
                CameraShootActivityBak.this.locationInfo = null;
            }
            if (CameraShootActivityBak.this.locationInfo != null) {
                // Marks the address with a suffix when mock locations are enabled or, failing
                // that, when the device reports root; the mock check comes first, so at most one
                // marker is appended.
                if (MockLocationChecker.isMockLocationEnabled(context)) {
                    locationText = CameraShootActivityBak.this.locationInfo.getAddress() + getString(com.wellavan.dhcloudksffbm.R.string.camera_mockloc);
                } else {
                    if (AppUtils.isRooted()) {
                        locationText = CameraShootActivityBak.this.locationInfo.getAddress() + getString(com.wellavan.dhcloudksffbm.R.string.camera_rootloc);
                    } else {
                        locationText = CameraShootActivityBak.this.locationInfo.getAddress();
                    }
                }
                // The stamped time comes from the fix's own time string, parsed with seconds, and
                // is reformatted with minute precision by dateFormat. photoTime keeps the full
                // Date so stampPhoto can advance it; if parsing fails, timeText and photoTime keep
                // their previous values.
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    photoTime = formatter.parse(locationInfo.getTime());
                    timeText = dateFormat.format(photoTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // Without a fix, the address line is blank and the phone clock is used, tagged
                // with the phone-time marker; stampPhoto treats that marker as meaning no fix has
                // been obtained.
                locationText = "";
                Date photoDate = new Date();
                timeText = dateFormat.format(photoDate) + String.format(" ( %s ) ", getString(com.wellavan.dhcloudksffbm.R.string.camera_phonetime));
            }
            // Bitmap and view work is posted to the UI thread, since drawing the watermark ends in
            // showThumbnail, which updates views.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // photoBitmap is null when no capture is waiting, for example when the fix
                    // comes from the launch-time request in otherOperations; then only the text is
                    // cached for the next shot.
                    if (photoBitmap != null) {
                        // When mirrored is set, buildRotationMatrix, which uses lastOrientation
                        // and facing, is applied before the watermark so the text is drawn on the
                        // upright image rather than rotated with it.
                        if (mirrored) { //需要旋转后再绘制水印
                            Matrix matrix = buildRotationMatrix();
                            //处理照片
                            photoBitmap = drawWatermark(Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(),
                                    photoBitmap.getHeight(), matrix, true), buildWatermarkLines());
                        } else {
                            //处理照片
                            photoBitmap = drawWatermark(photoBitmap, buildWatermarkLines());
                        }
                        finishCapture();
                    }
                }
            });

        }

        /**
         * Called when the tracker gives no fix within the 10-second timeout set by startLocation.
         * The photo is stamped with phone time and an empty address; because timeText then carries
         * the phone-time marker, later shots in stampPhoto also use the phone clock and do not
         * request location again.
         */
        @Override
        public void onTimeOut() {
            stopLocation();
            needLocation = false;
            locationText = "";
            Date photoDate = new Date();
            timeText = dateFormat.format(photoDate) + String.format(" ( %s ) ", getString(com.wellavan.dhcloudksffbm.R.string.camera_phonetime));
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (photoBitmap != null) {
                        if (mirrored) { //需要旋转后再绘制水印
                            Matrix matrix = buildRotationMatrix();
                            //处理照片
                            photoBitmap = drawWatermark(Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(),
                                    photoBitmap.getHeight(), matrix, true), buildWatermarkLines());
                        } else {
                            //处理照片
                            photoBitmap = drawWatermark(photoBitmap, buildWatermarkLines());
                        }
                        finishCapture();
                    }
                }
            });
        }
    }

    // 水印信息
    private Record waterInfo;
    // 二开支持传入水印数据
    private ArrayList<String> waterParams;

    // For 水印等视图
    private SurfaceView surfaceView;
    private ImageView cameraSwitchView;
    private ImageView flashView;
    private ImageButton seekBarSubButton, seekBarAddButton;
    private SeekBar zoomSeekBar;
    private TextView usePhotoText;
    private TextView cancelText;
    private TextView picSizeText;
    private ImageView takePhotoView;// 照相按钮
    private ImageView currentPictureView;
    // 是否需要加水印
    private boolean waterEnabled = false;

    /**
     * Non-null only while a location request is running; stampPhoto and stopLocation use null to
     * mean that no request is running.
     */
    private LocationTracker locator;
    private LocationCallback locationCallback;
    private LocationInfo locationInfo; // 坐标信息
    private String timeText; // 时间信息
    private String locationText; // 地址信息
    /**
     * Updated on every fix and on every stamped shot, so stampPhoto's 600-second rule measures the
     * gap since the last stamped shot.
     */
    private Date lastTime; // 最后一次获取到时间记录
    /**
     * Time base for the watermark: set from the fix, then moved forward by the seconds elapsed at
     * each later shot.
     */
    private Date photoTime;
    /**
     * When true, the location callbacks and stampPhoto rotate photoBitmap again before drawing the
     * watermark; onPictureData clears it because it has already rotated the image.
     */
    private boolean mirrored = false;// 是否需要照片转正
    /**
     * Starts true; selects stampPhoto's wait-for-location branch until a fix, a timeout or a
     * finished capture clears it.
     */
    private boolean needLocation = true; // 是否需要打开定位
    /**
     * Minute precision for the stamped time; the location callbacks parse with a separate seconds
     * formatter.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());


    // For Gesture
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    // For Camera
    private OrientationHelper orientationHelper;
    private Camera camera;
    /**
     * The holder received in surfaceCreated, which openCamera passes to setPreviewDisplay;
     * previewHolder is the one registered for the callbacks.
     */
    private SurfaceHolder surfaceHolder;
    private SurfaceHolder previewHolder;

    //拍照时保存相片的目录
    private String saveDir;
    /**
     * Requested total from the "count" extra; together with remaining it produces the
     * "taken/total" label.
     */
    private int photoCount;//总拍摄数
    /**
     * Highest three-digit index parsed from existing file names in otherOperations.
     */
    private int maxIndex;

    // For Bitmap
    private Bitmap tempBitmap;
    /**
     * The current capture as it moves through decoding, scaling, rotation, watermarking and
     * saving; each shot replaces it.
     */
    private Bitmap photoBitmap;

    /**
     * Set once the first thumbnail is shown; until then OrientationHelper keeps the thumbnail and
     * counter hidden.
     */
    private boolean hasThumbnail;

    /**
     * Seeded in otherOperations with the long and short screen sides as the target for
     * chooseOptimalSize, then overwritten with the preview size that was chosen.
     */
    private int previewWidth = 0;    // 预览宽度
    private int previewHeight = 0;  // 预览高度

    /**
     * With 720, openCamera picks the narrowest picture size at least 720 wide and onPictureData
     * scales the decoded width down to 720; 0 switches both to their unlimited branches.
     */
    private int maxPictureWidth = 720;    // 限制照片最大宽度, 0为不限制//防止拍出来的照片太大消耗过多资源
    /**
     * Lets openCamera skip applying auto flash on the first open for one manufacturer; it is false
     * after any open that selects AUTO.
     */
    private boolean autoFlashPending = true;

    /**
     * Camera indices; -1 means none has been found or chosen, and openCamera then falls back to
     * Camera.open().
     */
    private int cameraId = -1;
    private int frontCameraId = -1;
    private int backCameraId = -1;
    private boolean frontFirst = false;//默认是否优先使用前置摄像头
    /**
     * The screen's own flash state, which toggleFlash cycles AUTO, ON, OFF, AUTO; openCamera maps
     * it to the Camera constants only when the device supports that mode.
     */
    private String flashMode = "AUTO";
    private String facing = "BACK";

    /**
     * Shots still allowed; it is decremented just before each takePicture, and the shutter shows a
     * limit toast at zero.
     */
    private int remaining = 0;    // 拍照数量剩余
    /**
     * Device tilt quantized by OrientationHelper to 0, 90, 180 or 270 (360 on SDK 11 to 13);
     * lastOrientation is the value last applied and is what buildRotationMatrix uses.
     */
    private int orientation = 0;
    private int lastOrientation = 0;
    /**
     * Set on the first shutter press and never cleared here; once true, OrientationHelper also
     * redraws the thumbnail on each rotation.
     */
    private boolean photoTaking = false;

    /**
     * Kept as parallel lists: savePhotoFile appends to both only after confirming a non-empty
     * file, and the use-photo action sends both.
     */
    private ArrayList<String> savedNames = new ArrayList<>();
    private ArrayList<String> savedPaths = new ArrayList<>();//保存的本地图片地址

    @Override
    public int getLayoutId() {
        return com.wellavan.dhcloudksffbm.R.layout.activity_camerashoot_bak;
    }

    /**
     * Fullscreen and keep-screen-on are set right after super.onCreate so the screen stays lit
     * while the preview runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the camera, the orientation listener and both bitmaps are
        // released even when the surface callbacks never ran.
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 释放相机、方向监听和位图
    private void releaseCamera() {

        // Exceptions from stopping or releasing are swallowed so that the listener and bitmap
        // cleanup below still run.
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
            }
        }

        camera = null;
        if (orientationHelper != null) {
            orientationHelper.disable();
        }
        orientationHelper = null;
        // The views are cleared before their bitmaps are recycled so they do not go on drawing
        // recycled bitmaps.
        flashView.setImageBitmap(null);
        currentPictureView.setImageBitmap(null);
        if (tempBitmap != null)
            tempBitmap.recycle();
        tempBitmap = null;
        if (photoBitmap != null)
            photoBitmap.recycle();
        photoBitmap = null;
    }


    // 添加地址水印,时间水印
    private void stampPhoto() { // 生成一张带时间和地址的图片

        // There are three outcomes: start location and return, so LocationCallback finishes the
        // shot; start a new fix after a gap of more than 600 seconds; or draw now with cached
        // text. If a request is already running, nothing is drawn here and the callback stamps the
        // current photoBitmap when it arrives.
        if (waterEnabled && LocationUtil.isLocationEnabled(this) && needLocation) {
            // 需要定位
            if (locator == null) {
                startLocation();
            }
        } else { // 判断时间戳有没有超过10分钟，超过时重新定位
            // A null timeText or the phone-time marker means no fix was ever obtained, so the
            // phone clock is used again with a blank address.
            if (timeText == null || timeText.contains(getString(com.wellavan.dhcloudksffbm.R.string.camera_phonetime))) { // 未执行过定位
                Date photoDate = new Date();
                timeText = dateFormat.format(photoDate) + String.format(" ( %s ) ", getString(com.wellavan.dhcloudksffbm.R.string.camera_phonetime));
                locationText = "";
            } else {
                // Example: last stamped shot at 10:00:00 and photoTime 10:00:00. A shot at
                // 10:04:30 gives second=270, so photoTime becomes 10:04:30 and the stamp ends in
                // 10:04. A shot at 10:15:01 gives second=631, which is more than 600, so a new fix
                // is started instead.
                int second = (int) ((new Date().getTime() - lastTime.getTime()) / 1000);
                if (second > 600 && waterEnabled && LocationUtil.isLocationEnabled(this) && locator == null) { // 大于10分钟重新定位
                    startLocation();
                    // Returning here leaves the photo unstamped for now; LocationCallback
                    // watermarks photoBitmap and calls finishCapture once the fix or the timeout
                    // arrives.
                    return;
                } else {
                    // The stored time is advanced by the elapsed seconds rather than read from the
                    // phone clock, so the watermark stays on the fix's time base.
                    if (second > 0) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(photoTime);
                        c.add(Calendar.SECOND, second);
                        photoTime = c.getTime();
                    }
                    timeText = dateFormat.format(photoTime);
                    lastTime = new Date();
                }
            }
            if (mirrored) { //照片需要手动旋转转正
                // Pass0: Rotate
                Matrix matrix = buildRotationMatrix();
                //处理照片
                photoBitmap = drawWatermark(Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(),
                        photoBitmap.getHeight(), matrix, true), buildWatermarkLines());
            } else {
                //处理照片
                photoBitmap = drawWatermark(photoBitmap, buildWatermarkLines());
            }
            // Reached only when the photo was stamped synchronously; the deferred branches call
            // finishCapture from LocationCallback instead.
            finishCapture();
        }
    }

    /**
     * Uses reflection to read the camera count and each camera's facing, recording the indices of
     * the front and back cameras. If several cameras share a facing, the highest index wins
     * because later matches overwrite earlier ones.
     */
    @SuppressLint("NewApi")
    private void findCameraIds() {
        Object cameraInfo = null;
        Object cameraNums = 0;//利用反射获取摄像机数目
        try {
            for (Method method : Camera.class.getMethods()) {
                if (method.getName().equals("getNumberOfCameras")) {
                    try {
                        // getNumberOfCameras is static, so the receiver argument passed to invoke
                        // is ignored.
                        cameraNums = method.invoke(method);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (SecurityException e3) {
            e3.printStackTrace();
        }
        // If reflection failed, the count stays 0, the loop below never runs and both ids stay -1.
        int number = CommonUtil.parseInt(cameraNums, 0);//摄像机数目

        try {
            Class cameraClass = Class.forName("android.hardware.Camera");
            for (int i = 0; i < number; i++) {
                // For each index, every public Camera method is scanned to find getCameraInfo,
                // which fills a fresh CameraInfo through reflection.
                for (Method method : Camera.class.getMethods()) {
                    if (method.getName().equals("getCameraInfo")) {
                        cameraInfo = Class.forName("android.hardware.Camera$CameraInfo").getConstructor().newInstance();
                        method.invoke(cameraClass, new Object[]{i, cameraInfo});
                        Field facing = cameraInfo.getClass().getField("facing");
                        int frontId = Class.forName("android.hardware.Camera$CameraInfo").getField("CAMERA_FACING_FRONT").getInt(null);
                        int faceNum = facing.getInt(cameraInfo);
                        if (faceNum == frontId) {
                            frontCameraId = i;
                        }
                        int backId = (Integer) Class.forName("android.hardware.Camera$CameraInfo").getField("CAMERA_FACING_BACK").get(null);
                        if (faceNum == backId) {
                            backCameraId = i;
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the watermark lines in a fixed order: order number, customer name, company and time,
     * address, then an optional distance line. Empty order number or customer name lines are
     * dropped.
     */
    private List<String> buildWatermarkLines() {
        final List<String> waterLines = new ArrayList<String>();

        //如果有水印名称
        if (!TextUtils.isEmpty(waterInfo.orderNo)) {
            waterLines.add(waterInfo.orderNo);
        }

        //如果有水印描述
        if (!TextUtils.isEmpty(waterInfo.customerName)) {
            waterLines.add(waterInfo.customerName);
        }

        //时间不为空
        if (!TextUtils.isEmpty(waterInfo.companyName + timeText)) {
            // Company name and time share one line, separated by two spaces.
            waterLines.add(waterInfo.companyName + "  " + timeText);
        }

        //如果有地址
        if (locationText != null) {
            waterLines.add(locationText);
        } else {
            waterLines.add("");
        }


        // 如果有配置限定距离 再计算距离
        if (!TextUtils.isEmpty(waterInfo.cmLocation)
                && waterInfo.cmLocation.contains(",")) {
            try {
                String[] target = waterInfo.cmLocation.split(",");
                // 计算目标点的距离//距离
                double distance = CoordinateUtils.convertedDistance(Double.parseDouble(target[0]),
                        Double.parseDouble(target[1]), 1, locationInfo.getLatitude(),
                        locationInfo.getLongitude(), 1);
                DecimalFormat df = new DecimalFormat("0.00");
                String distanceStr;
                // Example: a distance of 1534.2 prints as "1.53" with the kilometre template, and
                // 812.456 prints as "812.46" with the metre template.
                if (distance >= 1000) {
                    distanceStr = String.format(getString(com.wellavan.dhcloudksffbm.R.string.camera_offset_km),
                            df.format(distance / 1000));
                } else {
                    distanceStr = String.format(getString(com.wellavan.dhcloudksffbm.R.string.camera_offset_m), df.format(distance));
                }
                waterLines.add(distanceStr);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return waterLines;
    }

    /**
     * Sets the unrotated flash icon for the current mode at startup; any unknown mode shows the
     * auto icon.
     */
    private void updateFlashIcon() {
        Drawable iconD = null;
        if (flashMode.equals("AUTO")) {
            iconD = ContextCompat.getDrawable(this, com.wellavan.dhcloudksffbm.R.drawable.photo_flash_switch_auto);
        } else if (flashMode.equals("ON")) {
            iconD = ContextCompat.getDrawable(this, com.wellavan.dhcloudksffbm.R.drawable.photo_flash_switch_on);
        } else if (flashMode.equals("OFF")) {
            iconD = ContextCompat.getDrawable(this, com.wellavan.dhcloudksffbm.R.drawable.photo_flash_switch_off);
        } else {
            iconD = ContextCompat.getDrawable(this, com.wellavan.dhcloudksffbm.R.drawable.photo_flash_switch_auto);
        }
        flashView.setImageDrawable(iconD);
    }

    /**
     * Example: with the back camera and lastOrientation 90 the rotation is 180; with the front
     * camera and lastOrientation 0 it is 270, followed by a horizontal flip, because postScale(-1,
     * 1) is applied after the rotation.
     */
    private Matrix buildRotationMatrix() {
        Matrix matrix = new Matrix();
        matrix.reset();
        if (facing.equals("FRONT")) {
            matrix.postRotate(270 + (-lastOrientation)); // 前置摄像头旋转后再水平镜像
            matrix.postScale(-1, 1);
        } else {
            matrix.postRotate(90 + lastOrientation);
        }
        return matrix;
    }

    /**
     * Returns the saved path, or null. It stops if the camera's picture format is not JPEG and
     * writes only when external storage is mounted. The name comes from the current millis and
     * CommonUtil.getImageName. The upload record and both result lists are updated only after a
     * non-empty file is confirmed on disk; otherwise a save-failed toast is shown. Any exception,
     * including a null camera, returns null silently.
     */
    @SuppressLint("SimpleDateFormat")
    @SuppressWarnings("deprecation")
    private String savePhotoFile() {
        try {
            Parameters parameters = camera.getParameters();
            int pixelFormat = parameters.getPictureFormat();
            if (pixelFormat != ImageFormat.JPEG) {
                return null;
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 检查SDCard是否存在
                String photoName = String.valueOf(System.currentTimeMillis());
                String photoAlias = CommonUtil.getImageName(photoName, ".jpg");
                String photoPath = saveDir + photoAlias;

                if (CommonUtil.saveBitmap(photoBitmap, 100, photoPath)) {
                    //保存图片成功
                    File photoFile = new File(photoPath);
                    if (photoFile.exists() && photoFile.length() > 0) {
                        //保存记录
                        insertPhotoRecord(photoName, photoAlias, photoPath);
                        savedNames.add(photoAlias);
                        savedPaths.add(photoPath);
                        return photoPath;
                    }
                }
                Toast.makeText(this, getString(com.wellavan.dhcloudksffbm.R.string.camera_save_fail), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Clearing needLocation after every shot means later shots take stampPhoto's cached-text
     * branch.
     */
    private void finishCapture() {
        //更新缩略图并重启预览
        showThumbnail();
        needLocation = false;
    }

    /**
     * Shows a 100x100 thumbnail counter-rotated by the current orientation, saves the photo, then
     * restarts the preview that takePicture stopped. Example: photoCount 5 and remaining 3 give
     * the label "2/5".
     */
    private void showThumbnail() {

        if (photoBitmap != null) {

            //设置图标，显示预览
            tempBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, 100, 100);
            Matrix matrix = new Matrix();
            matrix.postRotate(-orientation);
            tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix,
                    true);
            cancelText.setVisibility(View.GONE);
            usePhotoText.setVisibility(View.VISIBLE);
            currentPictureView.setVisibility(View.VISIBLE);
            currentPictureView.setImageBitmap(tempBitmap);
            picSizeText.setText(photoCount - remaining + "/" + photoCount);
            picSizeText.setVisibility(View.VISIBLE);
            currentPictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            currentPictureView.setPadding(8, 8, 8, 8);
            hasThumbnail = true;

            //保存照片
            savePhotoFile();
        }

        //重新打开预览
        if (camera != null) {
            try {
                camera.startPreview();
                autoFocus();
                hideLoading();
            } catch (Exception e) {
                ;
            }
            takePhotoView.setEnabled(true);
            if (orientationHelper != null && orientationHelper.canDetectOrientation()) {
                orientationHelper.enable();    // 重新打开监听
            }
            hideLoading();
            camera.cancelAutoFocus();
        }
    }

    /**
     * Requests a single focus pass with no callback, only when the camera lists FOCUS_MODE_AUTO.
     */
    private void autoFocus() {
        Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
            try {
                camera.autoFocus(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cycles the screen's flash mode and shows its icon rotated by the current orientation. It
     * does not touch the camera; the click handler reopens the parameters afterwards. An unknown
     * mode resets to AUTO.
     */
    private void toggleFlash() {

        Resources res = getResources();

        Matrix matrix = new Matrix();
        matrix.postRotate(-orientation);
        if (flashMode.equals("AUTO")) {
            flashMode = "ON";
            tempBitmap = BitmapFactory.decodeResource(res, com.wellavan.dhcloudksffbm.R.drawable.photo_flash_switch_on);
            int width = tempBitmap.getWidth();
            int height = tempBitmap.getHeight();
            tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, width, height, matrix, true);
            flashView.setImageBitmap(tempBitmap);
        } else if (flashMode.equals("ON")) {
            flashMode = "OFF";
            tempBitmap = BitmapFactory.decodeResource(res, com.wellavan.dhcloudksffbm.R.drawable.photo_flash_switch_off);
            int width = tempBitmap.getWidth();
            int height = tempBitmap.getHeight();
            tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, width, height, matrix, true);
            flashView.setImageBitmap(tempBitmap);
        } else if (flashMode.equals("OFF")) {
            flashMode = "AUTO";
            tempBitmap = BitmapFactory.decodeResource(res, com.wellavan.dhcloudksffbm.R.drawable.photo_flash_switch_auto);
            int width = tempBitmap.getWidth();
            int height = tempBitmap.getHeight();
            tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, width, height, matrix, true);
            flashView.setImageBitmap(tempBitmap);
        } else {
            flashMode = "AUTO";
            tempBitmap = BitmapFactory.decodeResource(res, com.wellavan.dhcloudksffbm.R.drawable.photo_flash_switch_auto);
            int width = tempBitmap.getWidth();
            int height = tempBitmap.getHeight();
            tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, width, height, matrix, true);
            flashView.setImageBitmap(tempBitmap);
        }
    }

    /**
     * Reuses the existing callback and tracker if present; the 10 000 ms timeout is what makes
     * onTimeOut fire when no fix arrives.
     */
    private void startLocation() {
        if (locationCallback == null) {
            locationCallback = new LocationCallback();
        }
        if (locator == null) {
            locator = new LocationTracker(locationCallback);
        }
        locator.setTimeout(10 * 1000);
        locator.setContext(this);
        locator.startLocating();
    }

    /**
     * Nulling the tracker matters: stampPhoto and startLocation read a null locator as meaning no
     * request is running.
     */
    private void stopLocation() {
        if (locator != null) {
            locator.stopLocating();
            locator = null;
        }
    }

    // 拍照
    public void takePicture() {

        // Disables the shutter and pauses orientation updates so lastOrientation stays fixed until
        // showThumbnail restores both. The third takePicture argument is the JPEG callback that
        // receives the compressed bytes.
        if (this.camera != null) {
            try {
                takePhotoView.setEnabled(false);
                if (orientationHelper != null) {
                    orientationHelper.disable();    // 拍照期间停止方向监听
                }
                camera.takePicture(null, null, pictureCallback);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.wellavan.dhcloudksffbm.R.id.cameraShoot_img_takePhoto:
                // The remaining count is checked before the camera; at zero, a toast quoting
                // photoCount is shown instead.
                if (remaining > 0) {
                    if (camera != null) {
                        try {

                            Parameters params = camera.getParameters();
                            String mode = params.getFlashMode();
                            photoTaking = true;
                            showLoading(getString(com.wellavan.dhcloudksffbm.R.string.camera_save));
                            // With the camera's flash mode set to on, focus runs first and
                            // autoFocusCallback decrements remaining and shoots. Otherwise the
                            // shot is immediate. The focusing flag ignores repeated taps while a
                            // focus pass is pending.
                            if ("on".equals(params.getFlashMode())) {
                                if (!focusing) {
                                    focusing = true;
                                    camera.autoFocus(autoFocusCallback);
                                }
                            } else {
                                remaining--;
                                takePicture();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(this, String.format(getString(com.wellavan.dhcloudksffbm.R.string.camera_size), photoCount), Toast.LENGTH_SHORT).show();
                }
                break;
            // Reapplies flash by stopping the preview, toggling the mode and calling openCamera,
            // which keeps the existing camera and only reapplies its parameters, then restarts the
            // preview.
            case com.wellavan.dhcloudksffbm.R.id.cameraShoot_img_flashSwitch:
                try {
                    if (camera != null) {
                        camera.stopPreview();
                    }
                    toggleFlash();

                    openCamera(cameraId, flashMode);
                    if (camera != null) {
                        camera.startPreview();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Switches facing, hides the flash control for the front camera, releases the current
            // camera and opens the other one. The orientation setup from surfaceChanged is
            // repeated here because the surface does not change.
            case com.wellavan.dhcloudksffbm.R.id.cameraShoot_img_camerasSwitch:
                if (facing.equals("BACK")) {
                    cameraId = frontCameraId;
                    facing = "FRONT";
                    flashView.setVisibility(View.GONE);
                } else {
                    cameraId = backCameraId;
                    facing = "BACK";
                    flashView.setVisibility(View.VISIBLE);
                }
                if (camera != null) {
                    try {
                        camera.stopPreview();
                        camera.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    camera = null;
                }
                openCamera(cameraId, flashMode);
                if (camera != null) {
                    try {
                        // The default 90 suits the portrait lock. On one device model with SDK 23
                        // or later, a rear camera gets 270 for the display and a JPEG rotation of
                        // 180.
                        int rotation = 90;
                        String model = Build.MODEL;
                        int sdkInt = Build.VERSION.SDK_INT;
                        if ("Nexus 5X".equals(model)
                                && sdkInt >= 23) {
                            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                            Camera.getCameraInfo(cameraId, cameraInfo);
                            if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                rotation = 270;
                                Camera.Parameters parameter = camera.getParameters();
                                parameter.set("rotation", 180);
                                camera.setParameters(parameter);
                            }
                        }
                        camera.setDisplayOrientation(rotation);
                        camera.startPreview();
                        autoFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case com.wellavan.dhcloudksffbm.R.id.cameraShoot_img_currentPicture:
                //点击缩略图预览已保存的照片
                if (savedPaths.size() > 0) {
                    if (orientationHelper != null) {
                        orientationHelper.disable();
                    }
                    SelectedPhotos data = new SelectedPhotos();
                    data.setPaths(savedPaths);
                    data.setNote("");
                    data.setCount(0);
                    Intent intent = new Intent(this, ImagePreviewActivity.class);
                    intent.putExtra("preview_data", data);
                    startActivity(intent);
                    overridePendingTransition(com.wellavan.dhcloudksffbm.R.anim.slide_right_in, com.wellavan.dhcloudksffbm.R.anim.slide_left_out);
                }
                break;
            case com.wellavan.dhcloudksffbm.R.id.cameraShoot_text_usePhoto:
                // 完成拍照，返回拍照图片信息
                // 回传给H5拍照信息

                ChooseImageResult chooseImageResult = new ChooseImageResult(savedNames, savedPaths, 0);
                // The result carries both parallel lists, with 0 as the third argument; listeners
                // subscribed to ChooseImageResult receive it before this screen finishes.
                EventBus.getDefault().post(chooseImageResult);
                finish();
                break;
            case com.wellavan.dhcloudksffbm.R.id.cameraShoot_text_cancel:
                // 返回上一页
                ChooseImageResult cancelImageResult = new ChooseImageResult(true);
                EventBus.getDefault().post(cancelImageResult);
                finish();
                break;
            case com.wellavan.dhcloudksffbm.R.id.cameraShoot_imgButton_seekBarAdd://放大倍数增大键
            {
                // The button steps zoom by 10 and clamps it to 0 to 100, so 95 becomes 100.
                // setProgress triggers onProgressChanged, which applies the zoom to the camera.
                int seekBarProgress = zoomSeekBar.getProgress();
                seekBarProgress = seekBarProgress + 10;
                if (seekBarProgress < 0) {
                    seekBarProgress = 0;
                }
                if (seekBarProgress > 100) {
                    seekBarProgress = 100;
                }
                zoomSeekBar.setProgress(seekBarProgress);
            }
            break;
            case com.wellavan.dhcloudksffbm.R.id.cameraShoot_imgButton_seekBarSub://放大倍数减小键
            {
                int seekBarProgress = zoomSeekBar.getProgress();
                seekBarProgress = seekBarProgress - 10;
                if (seekBarProgress < 0) {
                    seekBarProgress = 0;
                }
                if (seekBarProgress > 100) {
                    seekBarProgress = 100;
                }
                zoomSeekBar.setProgress(seekBarProgress);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Both detectors see every event; returning true consumes the touch so later events of the
     * same gesture keep arriving.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        return true;
    }

    /**
     * The width and height arguments are ignored; this only reapplies display orientation and
     * starts the preview on the camera that surfaceCreated opened.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            try {
                int rotation = 90;
                String model = Build.MODEL;
                int sdkInt = Build.VERSION.SDK_INT;
                if ("Nexus 5X".equals(model)
                        && sdkInt >= 23) {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(cameraId, cameraInfo);
                    if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        rotation = 270;
                        Camera.Parameters parameter = camera.getParameters();
                        parameter.set("rotation", 180);
                        camera.setParameters(parameter);
                    }
                }
                camera.setDisplayOrientation(rotation);
                camera.startPreview();
                autoFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder must be stored before openCamera, which passes it to setPreviewDisplay.
        surfaceHolder = holder;
        openCamera(cameraId, flashMode);
    }

    /**
     * Releases the camera whenever the surface goes away; the next surfaceCreated reopens it with
     * the current cameraId and flashMode.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        camera = null;
    }


    /**
     * Finds and wires every control, then calls otherOperations, which starts location, gestures,
     * directories, orientation tracking and camera selection.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void initViews() {
        surfaceView = findViewById(com.wellavan.dhcloudksffbm.R.id.cameraShoot_surface);
        surfaceView.setBackgroundColor(0);
        surfaceView.setOnTouchListener(this);
        previewHolder = surfaceView.getHolder();
        previewHolder.addCallback(this);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewHolder.setKeepScreenOn(true);

        //前置摄像头
        cameraSwitchView = findViewById(com.wellavan.dhcloudksffbm.R.id.cameraShoot_img_camerasSwitch);
        cameraSwitchView.setOnClickListener(this);
        //闪关灯模式
        flashView = findViewById(com.wellavan.dhcloudksffbm.R.id.cameraShoot_img_flashSwitch);
        flashView.setOnClickListener(this);

        seekBarSubButton = findViewById(com.wellavan.dhcloudksffbm.R.id.cameraShoot_imgButton_seekBarSub);
        seekBarSubButton.setOnClickListener(this);

        seekBarAddButton = findViewById(com.wellavan.dhcloudksffbm.R.id.cameraShoot_imgButton_seekBarAdd);
        seekBarAddButton.setOnClickListener(this);
        //焦距滑动条
        zoomSeekBar = findViewById(com.wellavan.dhcloudksffbm.R.id.cameraShoot_seekBar);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                try {
                    if (camera != null && camera.getParameters() != null) {

                        // Maps progress to a zoom index. Example: with getMaxZoom 30 and progress
                        // 49 the result is 30 × 0.5 = 15. Progress 100 gives 30.3, truncated to
                        // 30, and progress 0 gives 0.3, truncated to 0. Any exception is ignored.
                        double maxZoom = camera.getParameters().getMaxZoom() * ((progress + 1) / 100.0);

                        Camera.Parameters params = camera.getParameters();
                        params.setZoom((int) maxZoom);
                        camera.setParameters(params);
                    }
                } catch (Exception ex) {
                }
            }
        });
        //使用拍摄照片
        usePhotoText = findViewById(com.wellavan.dhcloudksffbm.R.id.cameraShoot_text_usePhoto);
        usePhotoText.setOnClickListener(this);
        //取消拍摄
        cancelText = findViewById(com.wellavan.dhcloudksffbm.R.id.cameraShoot_text_cancel);
        cancelText.setOnClickListener(this);
        //已拍摄数量
        picSizeText = findViewById(com.wellavan.dhcloudksffbm.R.id.camerashoot_text_picSize);
        //拍照按钮
        takePhotoView = findViewById(com.wellavan.dhcloudksffbm.R.id.cameraShoot_img_takePhoto);
        takePhotoView.setOnClickListener(this);
        //展示最近一次的照片
        currentPictureView = findViewById(com.wellavan.dhcloudksffbm.R.id.cameraShoot_img_currentPicture);
        currentPictureView.setOnClickListener(this);
        updateFlashIcon();
        otherOperations();
    }

    /**
     * Reads the watermark Record from "waterParam", falling back to an empty Record so later field
     * reads do not fail. A "waterparams" list turns off the location watermark, and "count" sets
     * both the total and remaining.
     */
    @Override
    public void initData() {
        // 接收拍照参数
        if (getIntent().hasExtra("waterParam")) {
            waterInfo = (Record) getIntent().getSerializableExtra("waterParam");
        }
        if (waterInfo == null) { //防止水印为空
            waterInfo = new Record();
        }
        //是否需要水印
        waterEnabled = waterInfo.waterMarkEnabled;
        waterParams = getIntent().getStringArrayListExtra("waterparams");
        if (waterParams != null) { //传入自定义水印时不再绘制定位水印
            waterEnabled = false;
        }
        photoCount = getIntent().getIntExtra("count", 0);
        remaining = photoCount;

    }

    private void otherOperations() {
        // Starting location at launch lets a fix arrive before the first shot; the callback then
        // only caches the text, because photoBitmap is still null.
        if (waterEnabled && LocationUtil.isLocationEnabled(this)) {
            startLocation();
        }
        // Detect gestures
        scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleHandler());
        gestureDetector = new GestureDetector(getApplicationContext(), new GestureHandler());

        // The target preview size is landscape-oriented, long side by short side, to match camera
        // size lists.
        previewWidth = Math.max(CommonUtil.getScreenWidth(), CommonUtil.getScreenHeight());
        previewHeight = Math.min(CommonUtil.getScreenWidth(), CommonUtil.getScreenHeight());

        // 计算拍照保存目录及序号
        saveDir = AppDirs.appDir + "/cameraShoot" + "/files/";

        //判断是否存在文件夹
        File f = new File(saveDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        maxIndex = 0;
        // Scans names containing "_CAMERA_" and takes the text between the last underscore and the
        // last dot. When that text is 11 characters long, characters 2 to 4 are parsed. Example:
        // "IMG_CAMERA_24001000000.jpg" gives "24001000000", then "001", so the index is 1.
        if (f.length() > 0) {
            File[] images = f.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.contains("_CAMERA_");//_CAMERA_
                }
            });

            for (int i = 0; i < images.length; i++) {
                String fileName = images[i].getName();
                String index = fileName.substring(fileName.lastIndexOf('_') + 1, fileName.lastIndexOf('.'));

                if (index.length() == 11) {
                    index = index.substring(2, 5);
                    int idx = CommonUtil.parseInt(index, 0);
                    if (maxIndex < idx) {
                        maxIndex = idx;
                    }
                }
            }
        }


        // The activity is locked to portrait, so device tilt comes only from the sensor listener
        // created next, which rotates icons and drives buildRotationMatrix.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        orientationHelper = new OrientationHelper(this, SensorManager.SENSOR_DELAY_NORMAL);
        if (orientationHelper.canDetectOrientation()) {
            orientationHelper.enable();
        }

        findCameraIds();
        // With no front camera, the switch button is hidden and the back camera is used. If no
        // back camera was found either, cameraId stays -1 and openCamera uses Camera.open().
        if (frontCameraId < 0) {
            frontFirst = false;
            cameraSwitchView.setVisibility(View.GONE);
        }
        cameraId = frontFirst ? frontCameraId : backCameraId;
        if (frontFirst) {
            facing = "FRONT";
        }
    }

    // Try to choose optimal camera resolution
    private Camera.Size chooseOptimalSize(final List<Camera.Size> sizes, int aWidth, int aHeight) {
        // Picks the size whose ratio is within 0.05 of the target and whose height is closest.
        // Example: for 1920x1080 (ratio 1.778), 1440x1080 (1.333) is skipped, and 1920x1080 beats
        // 1280x720 with a height gap of 0 against 360. If no ratio matches, the closest height
        // wins. A null list returns null.
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double) aWidth / aHeight;
        if (sizes == null) {
            return null;
        }

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = aHeight;
        // Try to find the size which matches aspect ratio and has the same size.
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio. This should not happen.
        // Ignore the requirement.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }

    /**
     * Set when a flash shot starts focusing and cleared by autoFocusCallback, so only one focus
     * request is pending at a time.
     */
    boolean focusing = false;

    //autoFocusCallback回调函数
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        // Success and failure both end in a shot: remaining is decremented and takePicture is
        // called, with the retry count reset to 0.
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            focusing = false;
            if (success) {
                focusRetries = 0;
                remaining--;
                takePicture();
            } else {
                focusRetries++;
                if (focusRetries < 1) {

                    camera.autoFocus(autoFocusCallback);

                } else {
                    focusRetries = 0;
                    remaining--;
                    takePicture();
                }
            }
        }
    };

    private int focusRetries = 0;

    /**
     * Opens the camera only when none is open: by reflection on a declared "open" method with
     * parameters for a valid id, or Camera.open() for a negative id. It then configures
     * orientation, sizes, JPEG output and flash. An IOException from setPreviewDisplay releases
     * the camera; any other failure shows the permission hint and returns before configuring.
     */
    void openCamera(int id, String flashMode) {
        try {
            if (camera == null) {
                if (id >= 0) {
                    Class c = Class.forName("android.hardware.Camera");
                    Method[] methods = c.getDeclaredMethods();
                    for (Method method : methods) {
                        String name = method.getName(); // 获得方法的名字
                        Class[] params = method.getParameterTypes(); // 获得方法的参数类型
                        if (name.equals("open") && params.length > 0) {
                            camera = (Camera) method.invoke(c, id);
                            break;
                        }
                    }
                } else {
                    camera = Camera.open();
                }
            }
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            camera.release();
            camera = null;
            return;
        } catch (Exception e) {
            Toast.makeText(this, getString(com.wellavan.dhcloudksffbm.R.string.camera_permission_hint), Toast.LENGTH_SHORT).show();
            return;
        }

        Parameters parameters = camera.getParameters();

        int rotation = 90;
        String model = Build.MODEL;
        int sdkInt = Build.VERSION.SDK_INT;
        // Nexus 5X 后置摄像头需特殊处理预览方向
        if ("Nexus 5X".equals(model)
                && sdkInt >= 23) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(id, cameraInfo);
            if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = 270;
                Camera.Parameters parameter = camera.getParameters();
                parameter.set("rotation", 180);
                camera.setParameters(parameter);
            }
        }
        camera.setDisplayOrientation(rotation);

        // The chosen preview size is stored in previewWidth and previewHeight and is used only as
        // a fallback below.
        final Camera.Size size = chooseOptimalSize(parameters.getSupportedPreviewSizes(), previewWidth,
                previewHeight);
        if (size != null) {
            previewWidth = size.width;
            previewHeight = size.height;
        }

        List<Size> sizes = parameters.getSupportedPictureSizes();
        if (sizes != null) {
            int size_len = sizes.size();
            if (size_len > 0) {
                //升序排序
                // 对解析出来的size进行排序，便于后面根据屏幕宽度选择合适的分辨率
                Collections.sort(sizes, new Comparator<Camera.Size>() {
                    @Override
                    public int compare(Size size, Size t1) {
                        // Sorts ascending by width, then by height; pairs that compare equal still
                        // return -1.
                        return size.width > t1.width ? 1 : ((size.width == t1.width) ? ((size.height > t1.height) ? 1 : -1) : -1);
                    }
                });
                if (maxPictureWidth != 0) {
                    for (int index = 0; index < size_len; index++) {

                        // Example: sorted sizes 640x480, 1280x720 and 1280x960 give 1280x720, the
                        // first with width at least 720, used for both picture and preview. If no
                        // size reaches 720, neither size is set here.
                        if (sizes.get(index).width >= maxPictureWidth) {
                            int picWidth = sizes.get(index).width;
                            int picHeight = sizes.get(index).height;
                            parameters.setPictureSize(picWidth, picHeight);
                            parameters.setPreviewSize(picWidth, picHeight);
                            break;
                        }
                    }
                } else {
                    // Example: with 5 sizes the index is 5 / 2 + 1 = 3; with 1 size it is clamped
                    // to 0.
                    int index = size_len / 2 + 1; // 需要的尺寸排在中间
                    index = (index >= size_len) ? size_len - 1 : index;
                    int picWidth = sizes.get(index).width;
                    int picHeight = sizes.get(index).height;
                    parameters.setPictureSize(picWidth, picHeight);
                    parameters.setPreviewSize(picWidth, picHeight);
                }
            } else {
                parameters.setPictureSize(previewWidth, previewHeight);
                parameters.setPreviewSize(previewWidth, previewHeight);
            }
        } else {
            parameters.setPictureSize(previewWidth, previewHeight);
            parameters.setPreviewSize(previewWidth, previewHeight);
        }
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.set("jpeg-quality", 90);

        List<String> flashModes = parameters.getSupportedFlashModes();// 获取闪光模式
        if (flashModes != null && flashModes.contains(Parameters.FLASH_MODE_AUTO) && flashMode.equals("AUTO")) {
            // On the first open with AUTO on one manufacturer's devices, auto flash is left unset
            // once; every later AUTO open sets it.
            if (autoFlashPending && Build.MANUFACTURER.equals("HUAWEI")) {
                autoFlashPending = false;
            } else {
                autoFlashPending = false;
                parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
            }
        } else if (flashModes != null && flashModes.contains(Parameters.FLASH_MODE_ON) && flashMode.equals("ON")) {
            parameters.setFlashMode(Parameters.FLASH_MODE_ON);
        } else if (flashModes != null && flashModes.contains(Parameters.FLASH_MODE_OFF) && flashMode.equals("OFF")) {
            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
        }

        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            // If the combined parameters are rejected, the preview size falls back to the one from
            // chooseOptimalSize and the call is retried without a further catch.
            parameters.setPreviewSize(previewWidth, previewHeight);
            camera.setParameters(parameters);
        }

    }

    /**
     * Returns a mutable ARGB_8888 copy with the lines drawn bottom-left over a translucent black
     * band; the input bitmap is not drawn on. Example: on 720x960, textSize is 24, the margin is
     * 16 and lines wrap at 720 − 48 = 672 px. Four lines give a band of 6 × 24 + 3 × 16 = 192 px,
     * from y 768 to 960, with baselines from 816 to 936 at x 24. A null bitmap returns null.
     */
    public static Bitmap drawWatermark(Bitmap bitmap, List<String> watermarkLines) {

        if (bitmap == null) {
            return null;
        }
        final Bitmap copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        final Canvas canvas = new Canvas(copyBitmap);

        final float textSize = Math.min(canvas.getWidth(), canvas.getHeight()) / 30f;
        final float textMargin = Math.min(canvas.getWidth(), canvas.getHeight()) / 45f;
        final TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        final List<String> watermarks = new ArrayList<String>();

        for (int i = 0; watermarkLines != null && i < watermarkLines.size(); i++) {
            watermarks.addAll(splitText(watermarkLines.get(i), textPaint, canvas.getWidth() - 2 * textSize));
        }

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha(80);
        // The band is sized from the line count after wrapping, with room for two extra text
        // heights.
        canvas.drawRect(0, canvas.getHeight() - (watermarks.size() + 2) * textSize - (watermarks.size() - 1) * textMargin, canvas.getWidth(), canvas.getHeight(), mPaint);

        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(textSize);
        mPaint.setAlpha(255);
        for (int i = 0; i < watermarks.size(); i++) {
            canvas.drawText(watermarks.get(i), 0, watermarks.get(i).length(),
                    textSize, canvas.getHeight() - (watermarks.size() - i) * textSize - (watermarks.size() - i - 1) * textMargin, mPaint);
        }
        return copyBitmap;
    }

    /**
     * Splits a line into at most two pieces. A line that fits, or a null string, returns one piece
     * or none. Otherwise it finds the first prefix that is too wide and cuts one character before
     * the last one that fit. Example: if 10 characters fit and the line has 15, the first 9
     * characters form line one and the other 6 form line two, which is not measured again.
     */
    private static List<String> splitText(final String str, final TextPaint paint, float textWidth) {
        final List<String> strSplitText = new ArrayList<String>();
        if (str != null && paint.measureText(str) <= textWidth) {
            strSplitText.add(str);
            return strSplitText;
        }
        int len = 0;
        while (str != null && len < str.length()) {
            if (paint.measureText(str.substring(0, len + 1)) > textWidth) {
                strSplitText.add(str.substring(0, len - 1));
                strSplitText.add(str.substring(len - 1));
                break;
            }
            len++;
        }
        return strSplitText;
    }

    /**
     * Decodes the JPEG bytes and scales the width down to maxPictureWidth. Example: 1280x720
     * becomes 720 × 720 × 720/1280 = 720x405. It then rotates by buildRotationMatrix and draws any
     * custom watermark, then either stamps the photo or finishes the capture. A null decode still
     * calls finishCapture so the preview resumes.
     */
    private void onPictureData(byte[] data) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if (data != null) {
            Matrix matrix = buildRotationMatrix();
            try {

                //对原图片进行按比例缩放，防止OutOfMemoryError 根据原本手机设置的大小分辨率进行比例处理
                if (maxPictureWidth != 0) {
                    options.inJustDecodeBounds = true;
                    // The sample size is clamped to at least 1 below, since BitmapFactory treats
                    // values under 1 as 1.
                    options.inSampleSize = Math.min(options.outWidth, options.outHeight) / maxPictureWidth;
                    //在手机端自动缩放比例
                    if (options.inSampleSize <= 1) {
                        options.inSampleSize = 1;
                    }
                    options.inJustDecodeBounds = false;
                }

                photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (photoBitmap != null) {

                    int width = photoBitmap.getWidth();
                    int height = photoBitmap.getHeight();
                    if (width > maxPictureWidth && maxPictureWidth > 0) {
                        int maxHeight = height * maxPictureWidth / width; // 缩放后的图片长度
                        photoBitmap = Bitmap.createScaledBitmap(photoBitmap, maxPictureWidth, maxHeight, false);
                    }
                    photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(),
                            photoBitmap.getHeight(), matrix, true); // 根据matrix旋转照片的方向
                    //绘制自定义水印
                    if (waterParams != null && waterParams.size() > 0) {
                        photoBitmap = drawWatermark(photoBitmap, waterParams);
                    }

                    //缩放以后再绘图
                    if (photoBitmap != null) {
                        if (waterEnabled) {
                            // mirrored is cleared because the image was rotated just above;
                            // otherwise stampPhoto would rotate it a second time.
                            mirrored = false;
                            stampPhoto();
                        } else {
                            finishCapture();
                        }
                    } else {
                        finishCapture();
                    }

                } else {
                    finishCapture();
                }
            } catch (OutOfMemoryError oom) {
                try {
                    try {
                        options.inSampleSize = options.inSampleSize + 2;
                        photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        if (photoBitmap != null) {
                            if (null == Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(),
                                    photoBitmap.getHeight(), matrix, true)) {
                                matrix.postScale(0.5f, 0.5f);
                            }
                            photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(),
                                    photoBitmap.getHeight(), matrix, true); // 根据matrix旋转照片的方向
                            //绘制自定义水印
                            if (waterParams != null && waterParams.size() > 0) {
                                photoBitmap = drawWatermark(photoBitmap, waterParams);
                            }

                            //缩放以后再绘图
                            if (photoBitmap != null) {
                                if (waterEnabled) {
                                    mirrored = false;
                                    stampPhoto();
                                } else {
                                    finishCapture();
                                }
                            } else {
                                finishCapture();
                            }

                        } else {
                            finishCapture();
                        }
                    } catch (OutOfMemoryError e) {
                        try {
                            options.inSampleSize = options.inSampleSize + 2;
                            photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                            if (photoBitmap != null) {
                                if (null == Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(),
                                        photoBitmap.getHeight(), matrix, true)) {
                                    matrix.postScale(0.5f, 0.5f);
                                }
                                photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(),
                                        photoBitmap.getHeight(), matrix, true); // 根据matrix旋转照片的方向
                                //绘制自定义水印
                                if (waterParams != null && waterParams.size() > 0) {
                                    photoBitmap = drawWatermark(photoBitmap, waterParams);
                                }

                                //缩放以后再绘图
                                if (photoBitmap != null) {
                                    if (waterEnabled) {
                                        mirrored = false;
                                        stampPhoto();
                                    } else {
                                        finishCapture();
                                    }
                                } else {
                                    finishCapture();
                                }

                            } else {
                                finishCapture();
                            }
                        } catch (OutOfMemoryError ex) {
                        }
                    }
                } catch (Exception ex) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Maps the millis name to the photo id, the alias to the file path, the full path to the
     * upload URL and today's yyyyMMdd date to the file name, then hands the record to UploadStore.
     */
    @SuppressLint("SimpleDateFormat")
    private void insertPhotoRecord(String photoName, String photoAlias, String photoPath) {
        UploadItem record = new UploadItem();
        record.updatePhotoId(photoName);
        record.updateFilePath(photoAlias);
        record.updateUploadUrl(photoPath);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String dirName = sdf.format(new Date(System.currentTimeMillis()));
        record.updateFileName(dirName);
        UploadStore.saveItem(record);
    }

    /**
     * Passed as the JPEG callback in takePicture; it receives the compressed bytes and hands them
     * to onPictureData on the callback's thread.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            //进行对IMAGE文件的操作
            onPictureData(data);
        }
    };

    /**
     * @Description : 实时检测角度变化，旋转界面图标和缩略图
     **********************/
    private class OrientationHelper extends OrientationEventListener {

        /**
         * Built in otherOperations with SENSOR_DELAY_NORMAL and enabled only when orientation can
         * be detected; takePicture and the preview action disable it, and showThumbnail re-enables
         * it.
         */
        public OrientationHelper(Context context, int rate) {
            super(context, rate);
        }

        /**
         * Redraws the camera-switch and flash icons rotated by −orientation so they stay upright
         * while the layout stays portrait. After the first shot it also redraws the thumbnail and
         * counter. Any exception, for example from a null bitmap, is ignored.
         */
        private void updateOverlays() {
            try {
                Resources res = getResources();

                Matrix matrix = new Matrix();
                matrix.postRotate(-orientation);
                //更改切换摄像头状态
                tempBitmap = BitmapFactory.decodeResource(res, com.wellavan.dhcloudksffbm.R.drawable.photo_camera_switch);
                int width = tempBitmap.getWidth();
                int height = tempBitmap.getHeight();
                tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, width, height, matrix, true);
                cameraSwitchView.setImageBitmap(tempBitmap);
                //更改闪关灯状态
                if (flashMode.equals("AUTO")) {
                    tempBitmap = BitmapFactory.decodeResource(res, com.wellavan.dhcloudksffbm.R.drawable.photo_flash_switch_auto);
                } else if (flashMode.equals("ON")) {
                    tempBitmap = BitmapFactory.decodeResource(res, com.wellavan.dhcloudksffbm.R.drawable.photo_flash_switch_on);
                } else if (flashMode.equals("OFF")) {
                    tempBitmap = BitmapFactory.decodeResource(res, com.wellavan.dhcloudksffbm.R.drawable.photo_flash_switch_off);
                } else {
                    tempBitmap = BitmapFactory.decodeResource(res, com.wellavan.dhcloudksffbm.R.drawable.photo_flash_switch_auto);
                }
                width = tempBitmap.getWidth();
                height = tempBitmap.getHeight();
                tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, width, height, matrix, true);
                flashView.setImageBitmap(tempBitmap);

                if (!hasThumbnail) {
                    currentPictureView.setVisibility(View.GONE);
                    picSizeText.setVisibility(View.GONE);
                } else {
                    if (photoTaking) {

                        currentPictureView.setVisibility(View.VISIBLE);
                        picSizeText.setText(photoCount - remaining + "/" + photoCount);
                        picSizeText.setVisibility(View.VISIBLE);

                        tempBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, 100, 100);
                        width = tempBitmap.getWidth();
                        height = tempBitmap.getHeight();
                        //防动态切换屏幕旋转90导致缓存图片无法正常显示
                        tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, width, height, matrix, true);
                        currentPictureView.setImageBitmap(tempBitmap);
                    }
                }

            } catch (Exception ex) {

            }
        }

        @Override
        public void onOrientationChanged(int orient) {

            // Buckets the raw angle to the nearest right angle. Examples: 44 and 350 give 0, 45
            // gives 90, 200 gives 180 and 300 gives 270. Unknown readings are skipped.
            if (ORIENTATION_UNKNOWN != orient) {    // 此为屏幕方向
                if (orient >= 315 || orient < 45) {
                    orientation = 0;
                } else if (orient >= 45 && orient < 135) {
                    orientation = 90;
                } else if (orient >= 135 && orient < 225) {
                    orientation = 180;
                } else if (orient >= 225 && orient < 315) {
                    orientation = 270;
                }

                int sdk = Build.VERSION.SDK_INT;
                if (sdk > 10 && sdk < 14) {
                    //屏幕方向错位(屏幕00度和360度)
                    if (orientation == 0) {
                        orientation = 360;
                    }
                }
                // Overlays are redrawn only when the bucket changes. lastOrientation is updated
                // afterwards, and buildRotationMatrix uses it for the next capture.
                if (lastOrientation != orientation) {
                    // 此处不会处理水印，水印延迟绘制
                    updateOverlays();    // 可以更新显示了
                    lastOrientation = orientation;
                }
            }
        }
    }

    /**
     * A single tap on the preview triggers an autofocus pass. Every callback returns false, so
     * taps are not reported as consumed.
     */
    public class GestureHandler implements GestureDetector.OnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (camera != null) {
                try {
                    autoFocus();
                } catch (Exception ex) {
                }
            }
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
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }
    }

    /**
     * Converts each pinch step into a small change of the zoom bar, which applies the zoom through
     * onProgressChanged.
     */
    public class ScaleHandler implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float scale = detector.getScaleFactor();
            int zoomProgress = 0;
            int seekValue = zoomSeekBar.getProgress();
            // Example: a factor of 1.2 adds 2 (int of 2.4), while 0.9 subtracts 2 (int of 2.7). A
            // factor of exactly 1.0 falls into the else branch and subtracts 3. The result is
            // clamped to 0 to 100.
            if (scale > 1.0f) {
                zoomProgress = seekValue + ((int) (scale * 2));
            } else {
                zoomProgress = seekValue - ((int) (scale * 3));
            }
            if (zoomProgress < 0) {
                zoomProgress = 0;
            }
            if (zoomProgress > 100) {
                zoomProgress = 100;
            }

            zoomSeekBar.setProgress(zoomProgress);
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector keep sending onScale for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

}
