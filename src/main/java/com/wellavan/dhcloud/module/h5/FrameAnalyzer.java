/*
 * Takes camera analysis frames and, when the shared CameraShootActivity state allows, turns a
 * YUV_420_888 frame into NV21 bytes, compresses them to JPEG and passes them to
 * activity.detectFlip. The activity fields processing, lastAiTime and shotIndex throttle and count
 * these checks across frames. previewPending makes the handler message go out only once. Frames in
 * any other format are closed and dropped. Every YUV frame ends by checking pendingBack and
 * pendingResult and posting back navigation or finish to the UI thread.
 */
package com.wellavan.dhcloud.module.h5;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import app.format.FileNameBuilder;
import app.support.util.FileLogger;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

class FrameAnalyzer implements ImageAnalysis.Analyzer {
    /**
     * Holds all the state this analyzer reads and writes; the analyzer keeps none of its own
     * between frames.
     */
    final CameraShootActivity activity;

    FrameAnalyzer(CameraShootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void analyze(ImageProxy image) {
        // Frames in other formats are closed so the pipeline can deliver the next frame, and they
        // return before the pending back or finish check.
        if (ImageFormat.YUV_420_888 != image.getFormat()) {
            image.close();
            return;
        }
        try {
            if (activity.previewStartTime == 0) {
                activity.previewStartTime = System.currentTimeMillis();
                FileLogger.logTf("相机预览初始化成功");
            }
            // Every condition must hold. For example, with lastAiTime at 1000, a frame at 1400
            // fails the 500 ms gap and is skipped, while a frame at 1501 passes it.
            if (activity.cameraFacing == CameraSelector.LENS_FACING_BACK
                    && !activity.processing
                    && activity.flipCount < 4
                    && activity.shotIndex < 1000
                    && System.currentTimeMillis() - activity.lastAiTime > 500
                    && activity.tfParam.enabled
                    && FileNameBuilder.getInstance().isAvailable()
                    && Build.VERSION.SDK_INT > 22
                    && !activity.paused
                    && (!activity.pendingBack || !activity.pendingResult)
                ) {
                // Sends message 123456 at most once, while previewPending stays true and no
                // lastPictureDataBytes is held; this method never clears previewPending.
                if (!activity.previewPending && activity.lastPictureDataBytes == null) {
                    activity.previewPending = true;
                    activity.handler.sendEmptyMessage(123456);
                }
                // Set before the work so that later frames fail the !processing test until it is
                // cleared at the end or in the outer catch.
                activity.processing = true;
                final ImageProxy.PlaneProxy[] planes = image.getPlanes();
                final ByteBuffer yBuffer = planes[0].getBuffer();
                final ByteBuffer uBuffer = planes[1].getBuffer();
                final ByteBuffer vBuffer = planes[2].getBuffer();

                int ySize = yBuffer.remaining();
                int uSize = uBuffer.remaining();
                int vSize = vBuffer.remaining();

                // Sized to the sum of the three planes and filled Y, then V, then U: with planes
                // of 100, 50 and 50 bytes the array is 200 bytes, V starts at offset 100 and U at
                // 150.
                byte[] nv21 = new byte[ySize + uSize + vSize];
                //U and V are swapped
                yBuffer.get(nv21, 0, ySize);
                vBuffer.get(nv21, ySize, vSize);
                uBuffer.get(nv21, ySize + vSize, uSize);

                long time1 = System.currentTimeMillis();
                YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, image.getWidth(), image.getHeight(), null);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                yuvImage.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, out);
                byte[] byteArray = out.toByteArray();
                time1 = System.currentTimeMillis();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postRotate(90);
                // On OutOfMemoryError retry with a smaller sample size (2, then 4)
                try {
                    activity.detectFlip(byteArray, options, matrix);
                    System.out.println("==================" + activity.flipDetected);
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    System.out.println("==================" + ex);
                    // Each retry reuses the same bytes, options and 90-degree matrix, and only the
                    // sample size grows. At 2, a 640x480 JPEG decodes at 320x240; at 4 it decodes
                    // at 160x120.
                    options.inSampleSize = 2;
                    try {
                        activity.detectFlip(byteArray, options, matrix);
                        System.out.println("==================" + activity.flipDetected);
                    } catch (OutOfMemoryError ex2) {
                        ex2.printStackTrace();
                        System.out.println("==================" + ex2);
                        options.inSampleSize = 4;
                        try {
                            activity.detectFlip(byteArray, options, matrix);
                            System.out.println("==================" + activity.flipDetected);
                        } catch (OutOfMemoryError ex4) {
                            ex4.printStackTrace();
                            System.out.println("==================" + ex4);
                        }catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("==================" + e);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("==================" + e);
                        FileLogger.logTf("预览检测ee=" + e.toString());
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("==================" + e);
                    FileLogger.logTf("预览检测e=" + e.toString());
                }

                System.out.println("==================" + activity.shotIndex);
                // Advances even when every attempt failed, so each gated frame counts toward the
                // 1000 limit and restarts the 500 ms wait.
                activity.shotIndex++;
                activity.lastAiTime = System.currentTimeMillis();
                activity.processing = false;
            }
            image.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            activity.processing = false;
        }
        // Back wins over finish when both are pending. runOnUiThread runs the call directly on the
        // UI thread and posts it from any other thread.
        if (activity.pendingBack) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            });
        } else if (activity.pendingResult) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }
}
