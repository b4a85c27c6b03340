/*
 * Checks chooseImage when the page allows both camera and album. The call shows an action sheet in
 * a popup. Its first item starts the camera screen, where a shot photo becomes a local ID in the
 * reply. Its second item opens the album screen. Its cancel button replies chooseImage:cancel. The
 * page, its app and the helpers come from MediaPage.Opened.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.h5.CameraAlbumActivity;
import com.wellavan.dhcloud.module.h5.CameraShootActivity;
import com.wellavan.dhcloud.module.h5.MediaPage;
import com.wellavan.dhcloudksffbm.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** chooseImage with both sources: the action sheet's items open what they say; cancel answers cancel. */
@RunWith(RobolectricTestRunner.class)
public class ChooseImageTest extends MediaPage.Opened {
    /**
     * Asks for both sources, which makes the handler show the choice sheet instead of opening one
     * source at once.
     */
    private static final String BOTH = "{\"sourceType\":[\"album\",\"camera\"],\"count\":2}";

    private ViewGroup sheetItems() {
        // Reads the most recent popup, so each call must have shown its own sheet before this is
        // used.
        PopupWindow sheet = shadowOf(page.app).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        return sheet.getContentView().findViewById(R.id.action_sheet_items);
    }

    @Test
    public void takePhotoItemOpensCameraAndReplyListsTheLocalIds() throws Exception {
        String callbackId = page.send("chooseImage", BOTH);
        ViewGroup items = sheetItems();
        assertEquals("拍照", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();

        // The camera screen that the first item's click started.
        CameraShootActivity camera = page.camera();
        MediaPage.shoot(camera, 1, 2);
        camera.findViewById(R.id.usePhoto).performClick();

        // count allowed two images, but only one photo was shot and used, so one local ID comes
        // back.
        JSONObject reply = page.reply(callbackId);
        assertEquals("chooseImage:ok", reply.getString("errMsg"));
        JSONArray localIds = reply.getJSONArray("localIds");
        assertEquals(1, localIds.length());
        // The ID must be 17 digits, "_CAMERA_21", 9 digits, then ".jpg".
        assertTrue(localIds.getString(0).matches("\\d{17}_CAMERA_21\\d{9}\\.jpg"));
        // The ID is a file name under AppDirs.imageDir, and the file must have data in it.
        assertTrue(new File(AppDirs.imageDir + localIds.getString(0)).length() > 0);
    }

    @Test
    public void albumItemOpensAlbumAndClosingTheSheetAnswersCancel() throws Exception {
        page.send("chooseImage", BOTH);
        ViewGroup items = sheetItems();
        assertEquals("从相册选择", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(1).performClick();
        // The album screen must have been started; the test does not finish it, so the first call
        // gets no reply here.
        page.started(CameraAlbumActivity.class);

        String callbackId = page.send("chooseImage", BOTH);
        // The second call shows a new sheet, and its cancel button answers that call.
        shadowOf(page.app).getLatestPopupWindow().getContentView().findViewById(R.id.action_sheet_cancel).performClick();
        assertEquals("chooseImage:cancel", page.reply(callbackId).getString("errMsg"));
    }
}
