/*
 * takePhotos gives localIds of photos in imageDir, and uploads go to the backend's /fhUpload/
 * path. A single localId is posted at once and then served under /upload/<tenant>/<dir>/<name>.
 * The tenant and folder come from the top-level fields; the same fields given inside ext do not
 * change them. A batch only starts UploadService. The test runs that service twice from the same
 * intent: first with an unknown token, so every upload fails, then with a valid one, so every
 * upload succeeds.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.h5.MediaPage;
import com.wellavan.dhcloud.module.uploadfile.UploadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.store.upload.UploadItem;
import app.store.upload.UploadStore;
import app.support.util.CommonUtil;

/** uploadImage: one photo at once to the upload URL, or a batch through UploadService in the background. */
@RunWith(RobolectricTestRunner.class)
public class UploadImageTest extends MediaPage.Opened {
    private long uploads() {
        // Counts every request to /fhUpload/ made during the test, failed ones included.
        return page.server.calls.stream().filter(c -> c.path.equals("/fhUpload/")).count();
    }

    @Test
    public void singlePhotoIsPostedAndServedUnderTheTenantsFolder() throws Exception {
        String localId = page.takePhotos(1).getString(0);
        JSONObject reply = page.call("uploadImage", "{\"localId\":\"" + localId + "\",\"fileName\":\"door.jpg\","
                + "\"uploadDir\":\"visit/2024\",\"tenantId\":\"T1001\",\"isShowProgressTips\":\"1\"}");
        assertEquals("uploadImage:ok", reply.getString("errMsg"));
        // The serverId returned is the localId itself.
        assertEquals(localId, reply.getString("serverId"));
        assertEquals("door.jpg", reply.getString("fileName"));
        assertArrayEquals(Files.readAllBytes(new File(AppDirs.imageDir + localId).toPath()),
                page.picture("/upload/T1001/visit/2024/door.jpg"));
    }

    @Test
    public void extAddsFieldsButKeepsTheCheckedTenantAndFolder() throws Exception {
        String localId = page.takePhotos(1).getString(0);
        JSONObject reply = page.call("uploadImage", "{\"localId\":\"" + localId + "\",\"fileName\":\"door.jpg\","
                + "\"ext\":{\"tenantId\":\"T1001\",\"uploadDir\":\"visit\",\"remark\":\"门头\"}}");
        assertEquals("uploadImage:ok", reply.getString("errMsg"));
        // With tenant and folder only in ext, the server sees tenant "media" and the picture lands
        // in media/cache. remark from ext is still passed through.
        assertEquals("media", page.server.lastCall("/fhUpload/").param("tenantId"));
        assertEquals("门头", page.server.lastCall("/fhUpload/").param("remark"));
        assertTrue(page.picture("/upload/media/cache/door.jpg").length > 0);
    }

    @Test
    public void batchIsUploadedInTheBackgroundAndAFailedRunMovesOn() throws Exception {
        JSONArray localIds = page.takePhotos(2);
        // A token the server never issued, so every upload in the first run is refused.
        CommonUtil.setToken("token-never-issued");
        JSONObject reply = page.call("uploadImage", "{\"localIds\":" + localIds + ",\"uploadDir\":\"visit\",\"tenantId\":\"T1001\"}");
        assertEquals("uploadImage:ok", reply.getString("errMsg"));
        // The service is not run automatically; the test builds it from the started intent, so the
        // same intent can run twice.
        Intent run = shadowOf(page.app).getNextStartedService();

        UploadService failing = Robolectric.buildService(UploadService.class, run).create().get();
        MediaPage.waitUntil(() -> shadowOf(failing).isStoppedBySelf());
        // Two calls: each photo is tried once, and a failed photo does not stop the run from
        // moving on to the next.
        assertEquals(2, uploads());
        UploadItem[] records = new UploadItem[2];
        for (int i = 0; i < 2; i++) {
            // Records are looked up by the photo's local path. The file readUploadUrl names must
            // survive a failed run, because the next run needs it.
            records[i] = UploadStore.findByPhotoId(CommonUtil.toLocalPath(localIds.getString(i)));
            assertTrue(new File(records[i].readUploadUrl()).exists());
        }

        CommonUtil.setToken(page.server.issueSession("13900001111").token);
        UploadService service = Robolectric.buildService(UploadService.class, run).create().get();
        MediaPage.waitUntil(() -> shadowOf(service).isStoppedBySelf());
        // Four calls in all: the two failures from the first run plus one success per photo now.
        assertEquals(4, uploads());
        for (UploadItem record : records) {
            assertTrue(page.picture("/upload/T1001/visit/" + record.readFilePath()).length > 0);
            // A successful upload removes the file at readUploadUrl, and the picture is served
            // under the tenant's visit folder.
            assertFalse(new File(record.readUploadUrl()).exists());
        }
    }
}
