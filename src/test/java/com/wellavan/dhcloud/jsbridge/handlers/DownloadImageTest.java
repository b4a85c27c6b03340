/*
 * Checks downloadImage from end to end. The handler fetches an image from the test server, saves
 * it under a new local ID in AppDirs.imageDir, inserts a copy into the MediaStore gallery, and
 * broadcasts a media scan for the saved file. The test provides the gallery with MediaPage.Gallery
 * and then checks each of these results.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.h5.MediaPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** downloadImage saves a served image under a local id and puts it in the device's gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore.insertImage decodes with ImageDecoder
public class DownloadImageTest extends MediaPage.Opened {
    @Test
    public void servedImageIsSavedUnderALocalIdAndAddedToTheGallery() throws Exception {
        // Registers the test gallery under the "media" authority, so the MediaStore inserts and
        // the query below reach it.
        Robolectric.setupContentProvider(MediaPage.Gallery.class, "media");
        String url = page.server.url() + "/upload/media/cache/shelf_front.jpg";
        // isShowProgressTips asks for a progress indicator; the call returns the parsed reply.
        JSONObject reply = page.call("downloadImage", "{\"serverId\":\"" + url + "\",\"isShowProgressTips\":\"1\"}");
        assertEquals("downloadImage:ok", reply.getString("errMsg"));
        String localId = reply.getString("localId");
        // The local ID is 32 lowercase hex characters plus ".jpg".
        assertTrue(localId.matches("[0-9a-f]{32}\\.jpg"));
        File file = new File(AppDirs.imageDir + localId);
        // The saved file must hold exactly the bytes the server serves for that path.
        assertArrayEquals(page.picture("/upload/media/cache/shelf_front.jpg"), Files.readAllBytes(file.toPath()));
        // The gallery row is looked up by display name equal to the local ID, and it must no
        // longer be pending.
        try (Cursor gallery = page.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + "=? AND is_pending=0",
                new String[]{localId}, null)) {
            assertTrue(gallery.moveToFirst());
            Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getLong(0));
            byte[] stored = Files.readAllBytes(MediaPage.Gallery.file(page.app, row).toPath());
            // Decoding the stored copy proves the gallery holds a real image, 640 pixels wide.
            assertEquals(640, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
        }
        // A scan broadcast must name the saved file's path.
        assertTrue(shadowOf(page.app).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && file.getPath().equals(i.getData().getPath())));
    }
}
