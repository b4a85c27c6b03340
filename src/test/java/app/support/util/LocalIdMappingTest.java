/*
 * Writes a photo file for each of three ids and records it through UploadStore. It then checks
 * that CommonUtil.toLocalPath turns a page's local id into the photo id, and that WebViewBridge
 * serves the recorded file's exact bytes as JPEG for the matching local-resource URL.
 */
package app.support.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.store.upload.UploadItem;
import app.store.upload.UploadStore;

/**
 * A local id given to the page (a camera photo's file name, an album photo's id plus extension),
 * with or without the "localResource://imageid" prefix and URL-encoded, names the photo's upload
 * record, and through it the photo's file.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalIdMappingTest {

    /**
     * Writes a small file at path and saves an item pointing at it: the photo id, the bare file
     * name as file path and the full path as upload URL. The returned bytes are what the page must
     * later receive.
     */
    private static byte[] record(String photoId, String fileName, String path) throws Exception {
        byte[] bytes = ("jpeg of " + photoId).getBytes("UTF-8");
        File file = new File(path);
        // The camera and album directories do not yet exist under the app's files dir, so the
        // parents are created before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        UploadItem item = new UploadItem();
        item.updatePhotoId(photoId);
        item.updateFilePath(fileName);
        item.updateUploadUrl(path);
        UploadStore.saveItem(item);
        return bytes;
    }

    /**
     * The served URLs use a lower-case scheme, while toLocalPath is given the mixed-case prefix.
     */
    private static byte[] served(String url) throws Exception {
        WebResourceResponse response = WebViewBridge.loadLocalImageResponse(url);
        assertEquals("image/jpeg", response.getMimeType());
        return response.getData().readAllBytes();
    }

    @Test
    public void localIdNamesTheRecordAndItsFile() throws Exception {
        String root = RuntimeEnvironment.getApplication().getFilesDir() + "/";
        byte[] camera = record("20240301093000123_CAMERA_21001000160", "20240301093000123_CAMERA_21001000160.jpg",
                root + "data/camera/0/files/20240301093000123_CAMERA_21001000160.jpg");
        byte[] album = record("37", "37.jpg", root + "DCIM/Camera/IMG_0037.jpg");
        byte[] named = record("门店 照片", "门店 照片.jpg", root + "DCIM/Camera/IMG_0038.jpg");

        // A bare file name loses its extension, and the next line shows the prefix is stripped the
        // same way, leaving "37".
        assertEquals("20240301093000123_CAMERA_21001000160", CommonUtil.toLocalPath("20240301093000123_CAMERA_21001000160.jpg"));
        assertEquals("37", CommonUtil.toLocalPath("localResource://imageid37.jpg"));
        assertArrayEquals(camera, served("localresource://imageid20240301093000123_CAMERA_21001000160.jpg"));
        assertArrayEquals(album, served("localresource://imageid37.jpg"));
        // The third id holds non-ASCII characters and a space, so it arrives percent-encoded and
        // must be decoded before the record is looked up.
        assertArrayEquals(named, served("localresource://imageid%E9%97%A8%E5%BA%97%20%E7%85%A7%E7%89%87.jpg"));
    }
}
