/*
 * The test writes a JPEG served by the media page's backend into imageDir under a plain file name.
 * It then calls getLocalImgData with that name as the localId. Finally it strips the data-URL
 * prefix, decodes the base64 payload into a Bitmap, and checks the thumbnail's size.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.h5.MediaPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** getLocalImgData: a local image's 50dp thumbnail as a data URL. */
@RunWith(RobolectricTestRunner.class)
public class GetLocalImgDataTest extends MediaPage.Opened {
    @Test
    public void localImageComesBackAsAThumbnailDataUrl() throws Exception {
        new File(AppDirs.imageDir).mkdirs();
        // The localId is just the file name within imageDir. The bytes are the picture the backend
        // serves at that path, so the source size is whatever that picture has.
        Files.write(new File(AppDirs.imageDir + "shelf_01.jpg").toPath(), page.picture("/upload/media/cache/shelf_front.jpg"));
        JSONObject reply = page.call("getLocalImgData", "{\"localId\":\"shelf_01.jpg\"}");
        assertEquals("getLocalImgData:ok", reply.getString("errMsg"));
        String data = reply.getString("localData");
        assertTrue(data.startsWith("data:image/png;base64,"));
        // Only the part after the prefix is base64, so the prefix's length is cut off before
        // decoding.
        byte[] jpeg = Base64.decode(data.substring("data:image/png;base64,".length()), Base64.DEFAULT);
        Bitmap thumbnail = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // 640x480 sampled down by 8, the largest power of two keeping both sides at 50dp or more
        assertEquals(80, thumbnail.getWidth());
        assertEquals(60, thumbnail.getHeight());
    }
}
