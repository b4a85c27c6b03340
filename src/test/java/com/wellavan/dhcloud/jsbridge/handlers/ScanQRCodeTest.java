/*
 * The test grabs the scanner's private camera by reflection and fixes its preview size. It then
 * feeds preview frames through the shadow camera's callback: first an all-zero frame, then a
 * generated NV21 frame holding a QR code. The page's reply must carry the decoded text. A second
 * scan closed with back must answer cancel.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellavan.dhcloud.module.h5.MediaPage;
import com.wellavan.dhcloud.module.thirdpart.zbar.CaptureActivity;
import com.wellavan.dhcloudksffbm.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

/** scanQRCode: the scanner decodes a preview frame and answers its text; back answers cancel. */
@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeTest extends MediaPage.Opened {
    /**
     * The preview size set on the camera must match the buffer frame() builds, or the frame would
     * be read with the wrong stride.
     */
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    @Before
    public void setUp() throws Exception {
        // The camera permission is granted up front so the scanner opens its camera without
        // asking.
        shadowOf(page.app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** An NV21 preview frame with the QR code of the text in its middle on white. */
    private static byte[] frame(String text) throws Exception {
        // NV21 is a full Y plane plus a half-size interleaved chroma plane: 320*240*3/2 = 115200
        // bytes.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // Y set to 0xFF is white, and chroma 128 is neutral, so the background carries no colour.
        Arrays.fill(nv21, (byte) 0xFF);
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (code.get(x, y)) {
                    // The 200x200 code is placed at x 60 and y 20, centring it: 60+200+60 = 320
                    // and 20+200+20 = 240.
                    nv21[(y + 20) * WIDTH + x + 60] = 0;
                }
            }
        }
        return nv21;
    }

    @Test
    public void scannedTextGoesToThePageAndBackCancels() throws Exception {
        String callbackId = page.send("scanQRCode", "{\"desc\":\"扫描送货单二维码\"}");
        CaptureActivity scanner = page.started(CaptureActivity.class);
        assertEquals("扫描送货单二维码", ((TextView) scanner.findViewById(R.id.capture_tv_title)).getText().toString());
        // camera is a private field of CaptureActivity, so reflection is the only way to reach it
        // and set its preview size.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);

        // A black frame with nothing to decode comes first; the reply still carries the code's
        // text, so the scanner keeps going past frames it cannot decode.
        shadowOf(camera).invokePreviewCallback(new byte[WIDTH * HEIGHT * 3 / 2]);
        shadowOf(camera).invokePreviewCallback(frame("https://example.com/order/SO20240301007"));
        JSONObject reply = page.reply(callbackId);
        assertEquals("scanQRCode:ok", reply.getString("errMsg"));
        assertEquals("https://example.com/order/SO20240301007", reply.getString("resultStr"));

        // No desc is given this time. Pressing back on the newly started scanner answers
        // scanQRCode:cancel.
        callbackId = page.send("scanQRCode", "{}");
        page.started(CaptureActivity.class).onBackPressed();
        assertEquals("scanQRCode:cancel", page.reply(callbackId).getString("errMsg"));
    }
}
