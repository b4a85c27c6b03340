/*
 * Covers the camera screen that chooseImage opens with sourceType camera, reading CameraX preview
 * frames as bitmaps through Robolectric. The first test walks through the permission, zoom,
 * tap-to-focus, flash, lens switch, capture up to count, and the preview round trip. It then
 * checks the saved files, their thumbnails and upload records, and finally that back deletes the
 * new photos and replies cancel. The second test shows that a tap before the camera exists, and a
 * capture after the camera is unbound, both leave the shutter usable. MediaPage.Opened gives each
 * test a fresh page.
 */
package com.wellavan.dhcloud.module.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.common.view.FocusImageView;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.store.keyvalue.KeyValueStore;
import app.store.upload.UploadItem;
import app.store.upload.UploadStore;

/**
 * The camera screen from chooseImage: permission, zoom, focus, flash, lens, photos up to count,
 * each saved with its thumbnail and upload record; back deletes them and answers cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraShootActivityTest extends MediaPage.Opened {
    /**
     * Samples the pixel a quarter of the short side right of the frame's centre. Zooming rescales
     * the frame around its centre, so this pixel changes. For example, a 640x480 frame gives
     * shortSide 480 and the pixel at (440, 240).
     */
    private static int previewPixelRightOfCentre(PreviewView preview) {
        Bitmap frame = ((BitmapDrawable) ((ImageView) preview.getChildAt(0)).getDrawable()).getBitmap();
        int shortSide = Math.min(frame.getWidth(), frame.getHeight());
        return frame.getPixel(frame.getWidth() / 2 + shortSide / 4, frame.getHeight() / 2);
    }

    @Test
    public void shootsUpToCountThenBackDeletesThePhotosAndAnswersCancel() throws Exception {
        File dir = new File(AppDirs.cameraDir + "/0/files/");
        List<File> earlier = dir.exists() ? Arrays.asList(dir.listFiles()) : Collections.emptyList();
        String callbackId = page.send("chooseImage", "{\"sourceType\":\"camera\",\"count\":2}");
        CameraShootActivity camera = page.started(CameraShootActivity.class);
        // The screen asks for CAMERA on start. The test grants it and delivers the result itself
        // with request code 1, then idles 200 ms so the camera binds and the preview has a frame
        // to sample.
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(page.app).grantPermissions(Manifest.permission.CAMERA);
        camera.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        PreviewView preview = camera.findViewById(R.id.cameraPreviewView);
        int before = previewPixelRightOfCentre(preview);
        camera.findViewById(R.id.photo_seekBar_add).performClick();
        // One tap on the zoom-in button must already change the sampled pixel.
        assertNotEquals(before, previewPixelRightOfCentre(preview));

        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 120, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 120, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ImageView focus = camera.findViewById(R.id.video_focusImageView);
        assertEquals(View.VISIBLE, focus.getVisibility());
        // A tap (down then up at the same point) shows the focus ring using its default drawable.
        assertEquals(R.drawable.focus_ring_default, shadowOf(focus.getDrawable()).getCreatedFromResId());

        camera.findViewById(R.id.flashswitch).performClick();
        // One tap on the flash switch stores flash type 1 under take_photo_flashtype.
        assertEquals(1L, KeyValueStore.getLong("take_photo_flashtype", 0L));

        // shoot waits until the counter reads "1/2" and the shutter is enabled again before the
        // lens switch.
        MediaPage.shoot(camera, 1, 2);
        camera.findViewById(R.id.cameraswitch).performClick();
        // After switching lens the flash switch is hidden.
        assertEquals(View.GONE, camera.findViewById(R.id.flashswitch).getVisibility());
        MediaPage.shoot(camera, 2, 2);
        camera.findViewById(R.id.takePhoto).performClick();
        // With 2 of 2 taken, another shutter tap only shows the limit toast.
        assertEquals("最多只能拍摄2张照片", ShadowToast.getTextOfLatestToast());
        // the photos' preview opens for a result, whose return turns the orientation listener back on
        camera.findViewById(R.id.current_picture).performClick();
        IntentForResult previewOpened = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(ImagePreviewActivity.class.getName(), previewOpened.intent.getComponent().getClassName());
        // A request code other than -1 shows the preview was started for a result, so the
        // RESULT_CANCELED handed back next goes through the activity's result path.
        assertNotEquals(-1, previewOpened.requestCode);
        shadowOf(camera).receiveResult(previewOpened.intent, android.app.Activity.RESULT_CANCELED, null);

        File[] photos = dir.listFiles((d, name) -> name.endsWith(".jpg") && !earlier.contains(new File(d, name)));
        assertEquals(2, photos.length);
        for (File photo : photos) {
            String name = photo.getName().replace(".jpg", "");
            // Names are 17 digits, "_CAMERA_2", one digit 1 or 2, then nine digits. The chosen
            // digit sits at index 26.
            assertTrue(name.matches("\\d{17}_CAMERA_2[12]\\d{9}"));
            // Thumbnails are written after the photo, so the loop polls until each one under
            // thumb/ is non-empty.
            MediaPage.waitUntil(() -> new File(dir, "thumb/" + name + "_thumb.jpg").length() > 0);
            UploadItem record = UploadStore.findByPhotoId(name);
            assertEquals(photo.getPath(), record.readUploadUrl());
            assertEquals(photo.getName(), record.readFilePath());
        }
        // Index 26 is the digit matched by [12]. The two photos, shot before and after the lens
        // switch, must differ there.
        assertNotEquals(photos[0].getName().charAt(26), photos[1].getName().charAt(26));

        camera.onBackPressed();
        // Back answers the pending chooseImage with cancel, and the photos it took are gone
        // afterwards.
        assertEquals("chooseImage:cancel", page.reply(callbackId).getString("errMsg"));
        for (File photo : photos) {
            assertFalse(photo.exists());
        }
    }

    @Test
    public void aTapBeforeTheCameraStartsAndAFailedCaptureLeaveTheScreenWorking() throws Exception {
        page.send("chooseImage", "{\"sourceType\":\"camera\",\"count\":1}");
        CameraShootActivity camera = page.started(CameraShootActivity.class);
        // no camera yet (the permission is unanswered): a tap on the preview focuses nothing
        PreviewView preview = camera.findViewById(R.id.cameraPreviewView);
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 120, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 120, 0));
        assertEquals(View.GONE, camera.findViewById(R.id.video_focusImageView).getVisibility());
        // a focus view made in code, without icons, shows none
        FocusImageView plain = new FocusImageView(camera);
        ((RelativeLayout) preview.getRootView().findViewById(R.id.video_focusImageView).getParent())
                .addView(plain, new RelativeLayout.LayoutParams(60, 60));
        // With no icons set, neither showAt nor showError gives the view a drawable.
        plain.showAt(new Point(100, 120));
        plain.showError();
        assertNull(plain.getDrawable());

        shadowOf(page.app).grantPermissions(Manifest.permission.CAMERA);
        camera.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // the camera is lost: the capture fails, and the shutter can be tapped again
        ProcessCameraProvider.getInstance(camera).get().unbindAll();
        camera.findViewById(R.id.takePhoto).performClick();
        // Polls for up to 10 s until the shutter is enabled again after the failed capture.
        MediaPage.waitUntil(() -> camera.findViewById(R.id.takePhoto).isEnabled());
    }
}
