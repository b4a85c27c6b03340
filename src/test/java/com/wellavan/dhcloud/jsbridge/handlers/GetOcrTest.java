/*
 * The same OCR key pair is set both in CommonUtil and through OCR.acceptKeys, and the recognised
 * text is queued before getOCR is sent. The test then drives CameraShootActivity: take the photo,
 * wait for the use button, and wait for the cropped ocr.jpg to be written. It then uses the photo
 * and confirms the dialog that follows. The reply carries the text, and its localId names the
 * whole picture saved in imageDir. The crop's width is checked against the whole picture scaled by
 * the 240dp box over the preview's width.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.baidu.ocr.sdk.OCR;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.h5.CameraShootActivity;
import com.wellavan.dhcloud.module.h5.MediaPage;
import com.wellavan.dhcloudksffbm.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.support.util.CommonUtil;

/** getOCR in price-tag mode: the camera in OCR mode, the cropped shot recognised, confirmed, answered. */
@RunWith(RobolectricTestRunner.class)
public class GetOcrTest extends MediaPage.Opened {
    @Test
    public void priceTagTextIsConfirmedAndReturnedWithTheWholePicture() throws Exception {
        CommonUtil.setBaiduOcrApiKey("ocr-api-key");
        CommonUtil.setBaiduOcrSecretKey("ocr-secret-key");
        // The keys given to CommonUtil and to OCR must match; the text passed to deliverText is
        // what OCR_RESULT must carry at the end.
        OCR.acceptKeys("ocr-api-key", "ocr-secret-key");
        OCR.deliverText("可口可乐 500ml\n¥3.50");
        // Width and height arrive as strings; 240 is the box width that the final width check
        // relies on.
        String callbackId = page.send("getOCR", "{\"type\":\"pricetag\",\"width\":\"240\",\"height\":\"120\"}");
        CameraShootActivity camera = page.camera();
        camera.findViewById(R.id.takePhoto).performClick();
        // Taking the photo completes asynchronously, so the test polls until the use button
        // appears rather than clicking at once.
        MediaPage.waitUntil(() -> camera.findViewById(R.id.usePhoto).getVisibility() == View.VISIBLE);

        File cropped = new File(AppDirs.cameraDir + "/ocr_pic/files/ocr.jpg");
        // The crop is written in the background; a non-zero length shows it exists before the
        // photo is used.
        MediaPage.waitUntil(() -> cropped.length() > 0);
        // The preview width is read while the camera screen is still up, because the check at the
        // end scales by it.
        int previewWidth = camera.findViewById(R.id.cameraPreviewView).getWidth();

        camera.findViewById(R.id.usePhoto).performClick();
        MediaPage.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        // button1 is the retake choice, so button2 is the one that confirms and lets the reply go
        // out.
        assertTrue(((TextView) confirm.findViewById(R.id.button1)).getText().toString().equals("重拍"));
        confirm.findViewById(R.id.button2).performClick();

        JSONObject reply = page.reply(callbackId);
        assertEquals("getOCR:ok", reply.getString("errMsg"));
        assertEquals("可口可乐 500ml\n¥3.50", reply.getString("OCR_RESULT"));
        String localId = reply.getJSONArray("localIds").getString(0);
        // The localId is 17 digits, then _CAMERA_21, then 9 digits and .jpg.
        assertTrue(localId.matches("\\d{17}_CAMERA_21\\d{9}\\.jpg"));
        // the recognised crop is the 240dp box's part of the whole picture that is returned
        assertEquals(width(AppDirs.imageDir + localId) * 240 / previewWidth, width(cropped.getPath()));
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills only the size fields and allocates no pixels.
     */
    private static int width(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return bounds.outWidth;
    }
}
