/*
 * Checks scanning from the home page end to end. Tapping scan starts CaptureActivity, which is
 * built, fed one synthetic camera frame carrying a QR code, and must then finish. A login code
 * leads to ScanLoginActivity, whose confirm the backend accepts only once: a second confirm with
 * the same intent fails. Other text goes to the goods search page under the backend's url.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.main.HomeTestSupport.nextStarted;
import static com.wellavan.dhcloud.module.main.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellavan.dhcloud.module.thirdpart.zbar.CaptureActivity;
import com.wellavan.dhcloudksffbm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import backend.HomeApi;

/**
 * Scan from the home page: the scanner reads a code off the camera; a PC login code opens the
 * login confirmation, whose confirm logs the PC in once; any other text searches the goods.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanFromHomeTest extends HomeTestSupport.LeasedHome {

    @Before
    public void setUp() throws Exception {
        // Camera permission is granted before each test so the scanner can open its camera without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void scannedCodeLogsInThePcOrSearchesGoods() throws Exception {
        MainActivity main = home.startMain().get();
        String pcCode = readableLoginCode();
        scan(main, pcCode);
        Intent confirm = nextStarted();
        assertEquals(ScanLoginActivity.class.getName(), confirm.getComponent().getClassName());
        // The extra carries the code without its "QRCODE_LOGIN:" prefix, so "QRCODE_LOGIN:abc"
        // would give "abc".
        assertEquals(pcCode.substring("QRCODE_LOGIN:".length()), confirm.getStringExtra("qrcode"));

        ScanLoginActivity login = Robolectric.buildActivity(ScanLoginActivity.class, confirm).setup().get();
        login.findViewById(R.id.scanlogin_btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // The backend records who confirmed the code; it must be the mobile the home's session
        // belongs to.
        assertEquals(HomeTestSupport.MOBILE, HomeApi.qrConfirmedBy(pcCode));

        // the same code a second time is no longer valid
        ScanLoginActivity again = Robolectric.buildActivity(ScanLoginActivity.class, confirm).setup().get();
        again.findViewById(R.id.scanlogin_btn_login).performClick();
        waitFor(again::isFinishing);
        assertEquals(login.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());

        scan(main, "6901234567892");
        assertEquals(home.server.url() + "/h5fw/#/_react_/goods/search/6901234567892?isFromApp=1",
                nextStarted().getStringExtra("url"));
    }

    /** Taps scan on the home page and shows the code to the scanner's camera. */
    private static void scan(MainActivity main, String text) throws Exception {
        main.findViewById(R.id.fragment_main_img_scan).performClick();
        Intent intent = nextStarted();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("from_main", intent.getStringExtra("from"));
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // The capture's private camera field is read by reflection to reach the camera it opened.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to the frame's 240 by 240 so the buffer and the reported size
        // agree.
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        // The frame goes in through the preview callback, and idling runs what the callback
        // posted; after that the capture must be finishing.
        shadowOf(camera).invokePreviewCallback(frame(text, 240, 240));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(capture.isFinishing());
    }

    /**
     * A PC login code that ZXing reads off a clean synthetic frame: for about one random code in 200 it
     * reads nothing from that frame, so the scan of such a code would fail for the test's picture alone.
     */
    private static String readableLoginCode() throws Exception {
        while (true) {
            String code = HomeApi.issueQrCode();
            try {
                // The frame the scan will later get is decoded here with ZXing first; a
                // ReaderException means this code is skipped.
                new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(frame(code, 240, 240), 240, 240, 0, 0, 240, 240, false))));
                return code;
            } catch (ReaderException unreadable) {
                // issue another one
            }
        }
    }

    /** A camera frame (NV21: luminance, then neutral colour) showing the text as a QR code. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 holds a full luminance plane and a chroma plane half its size: 240 by 240 gives
        // 57600 plus 28800, or 86400 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // 128 is the neutral chroma value, so only the luminance plane carries the picture.
        Arrays.fill(data, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A set module becomes black (0) and a clear one white (255); QRCodeWriter scales
                // the code and its margin to the full width and height.
                data[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return data;
    }
}
