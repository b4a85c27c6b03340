/*
 * Drives the album screen that chooseImage opens with sourceType album. It seeds the Gallery
 * provider with three copies of one backend picture and allows at most two picks. It then checks
 * the toast on a third pick, the order the preview shows, and that confirming writes copies
 * resized to maxCompressWidth under the image dir, each with an upload record. MediaPage.Opened
 * opens a signed-in page before the test and closes it after.
 */
package com.wellavan.dhcloud.module.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.h5.photo.SelectedPhotos;
import com.wellavan.dhcloudksffbm.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.store.upload.UploadStore;

/** The album screen from chooseImage: the device's photos, selection up to count, preview, confirm. */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumActivityTest extends MediaPage.Opened {
    /**
     * populateItems makes the grid build its child views so getChildAt(position) is not null.
     * Idling the main looper then runs the posted work, such as the count update and the toast,
     * before the caller asserts.
     */
    private static void tapCheck(GridView grid, int position) {
        shadowOf(grid).populateItems();
        grid.getChildAt(position).findViewById(R.id.grid_item_cameraAlbum_checkBox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksUpToCountPreviewsAndConfirmReturnsCompressedCopies() throws Exception {
        // Registers Gallery under the "media" authority, so MediaStore queries and inserts from
        // the app reach its in-memory SQLite table.
        Robolectric.setupContentProvider(MediaPage.Gallery.class, "media");
        File dcim = new File(page.app.getExternalFilesDir(null), "DCIM/Camera");
        dcim.mkdirs();
        byte[] jpeg = page.picture("/upload/media/cache/shelf_front.jpg");
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = new File(dcim, "IMG_0" + (i + 1) + ".jpg");
            Files.write(files[i].toPath(), jpeg);
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, files[i].getPath());
            row.put(MediaStore.Images.Media.DATE_MODIFIED, 1700000000L + i);
            page.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        // Storage permission is granted before chooseImage so the album opens without a permission
        // prompt.
        shadowOf(page.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String callbackId = page.send("chooseImage", "{\"sourceType\":\"album\",\"count\":2,\"maxCompressWidth\":\"320\"}");
        CameraAlbumActivity album = page.started(CameraAlbumActivity.class);

        GridView grid = album.findViewById(R.id.cameraAlbum_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        assertFalse(album.findViewById(R.id.cameraAlbum_ll_confirm).isEnabled());
        tapCheck(grid, 0);
        assertTrue(album.findViewById(R.id.cameraAlbum_ll_confirm).isEnabled());
        tapCheck(grid, 1);
        tapCheck(grid, 2);
        // The third tap goes past count 2, so it only raises the toast and the counter stays at 2.
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((TextView) album.findViewById(R.id.cameraAlbum_text_count)).getText().toString());

        album.findViewById(R.id.cameraAlbum_text_review).performClick();
        Intent preview = shadowOf(page.app).getNextStartedActivity();
        assertEquals(Arrays.asList(files[2].getPath(), files[1].getPath()),
                ((SelectedPhotos) preview.getSerializableExtra("preview_data")).getPaths());

        album.findViewById(R.id.cameraAlbum_ll_confirm).performClick();
        JSONArray localIds = page.reply(callbackId).getJSONArray("localIds");
        // Local ids follow the provider row ids. AUTOINCREMENT gave IMG_01..IMG_03 the ids 1..3,
        // so the two picks come back as 3.jpg then 2.jpg.
        assertEquals("[\"3.jpg\",\"2.jpg\"]", localIds.toString());
        for (int i = 0; i < 2; i++) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the image header is decoded, which is enough to read outWidth without loading
            // pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(AppDirs.imageDir + localIds.getString(i), bounds);
            assertEquals(320, bounds.outWidth);
        }
        // The record for id "3" keeps the source path as its upload URL and the local copy's name
        // as its file path.
        assertEquals(files[2].getPath(), UploadStore.findByPhotoId("3").readUploadUrl());
        assertEquals("3.jpg", UploadStore.findByPhotoId("3").readFilePath());
    }
}
