/*
 * Saves upload items keyed only by photo id, then checks two things: a remark update touches just
 * the saved ids it lists, and a delete by an id that has no item leaves the other items in place.
 */
package app.store.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.wellavan.dhcloud.module.uploadfile.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UploadStoreTest {

    /**
     * Each item carries only a photo id, so its other fields keep UploadItem's defaults; the check
     * on uptest_p2 relies on that default remark being empty.
     */
    private static void save(String photoId) {
        UploadItem item = new UploadItem();
        item.updatePhotoId(photoId);
        UploadStore.saveItem(item);
    }

    @Test
    public void remarkGoesOnlyToTheListedPhotos() {
        save("uptest_p1");
        save("uptest_p2");

        // The list mixes a saved id with one that has no item; the missing id must not stop
        // uptest_p1 from getting the remark.
        UploadStore.updateRemarkForPhotos(new ArrayList<>(Arrays.asList("uptest_p1", "uptest_missing")), "order/20240101");

        assertEquals("order/20240101", UploadStore.findByPhotoId("uptest_p1").readRemark());
        assertEquals("", UploadStore.findByPhotoId("uptest_p2").readRemark());
    }

    @Test
    public void aPhotoWithNoStoredItemIsFoundAsNullAndDeletesNothing() {
        save("uptest_kept");
        // deleteByPhotoId takes a service as its first argument, so a real UploadService is
        // created through Robolectric.
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        UploadStore.deleteByPhotoId(service, "uptest_none");

        assertNull(UploadStore.findByPhotoId("uptest_none"));
        assertEquals("uptest_kept", UploadStore.findByPhotoId("uptest_kept").readPhotoId());
    }
}
