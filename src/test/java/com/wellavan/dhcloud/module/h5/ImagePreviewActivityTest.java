/*
 * Calls previewImage with one local image from the image dir and one remote image from the
 * backend, with the remote one as current. It checks that the preview screen starts on that image,
 * that both images load, and that a tap closes the screen. MediaPage.Opened provides the signed-in
 * page.
 */
package com.wellavan.dhcloud.module.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.common.view.Banner;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** previewImage: a local and a remote image in the preview screen, opened at the current one. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest extends MediaPage.Opened {
    @Test
    public void showsLocalAndRemoteImagesFromTheCurrentOneAndATapCloses() throws Exception {
        new File(AppDirs.imageDir).mkdirs();
        Files.write(new File(AppDirs.imageDir + "visit_01.jpg").toPath(), page.picture("/upload/media/cache/price_tag.jpg"));
        String remote = page.server.url() + "/upload/media/cache/shelf_front.jpg";
        assertEquals("previewImage:ok", page.call("previewImage",
                "{\"urls\":[\"localResource://imageidvisit_01.jpg\",\"" + remote + "\"],\"current\":\"" + remote + "\"}")
                .getString("errMsg"));

        ImagePreviewActivity preview = page.started(ImagePreviewActivity.class);
        Banner banner = preview.findViewById(R.id.imagepreview_banner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // current is the second URL, so the pager starts at index 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getChildCount());
        // Both images load in the background, so the test polls until each page has a drawable.
        MediaPage.waitUntil(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        // one page shows the local portrait price tag, the other the remote landscape shelf
        Drawable first = ((ImageView) pager.getChildAt(0)).getDrawable();
        Drawable second = ((ImageView) pager.getChildAt(1)).getDrawable();
        // One image is portrait and the other landscape. Comparing the two orientation tests with
        // != passes whichever page holds which.
        assertTrue((first.getIntrinsicHeight() > first.getIntrinsicWidth()) != (second.getIntrinsicHeight() > second.getIntrinsicWidth()));

        // A tap on a page finishes the preview.
        pager.getChildAt(1).performClick();
        assertTrue(preview.isFinishing());
    }
}
