/*
 * Tests BitmapPrinter's two steps: thresholdBitmap turns a colour bitmap into black and white, and
 * printBitmap sends a bitmap to the connected printer, with the exact byte stream checked through
 * TestPrinter.
 */
package com.wellavan.dhcloud.common.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.wellavan.dhcloud.app.DHApplication;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapPrinterTest {

    @Test
    public void thresholdKeepsWhiteOnlyWhereEveryChannelIsAboveItAndThePixelIsOpaque() {
        int[] in = {0xFF565656, 0xFF555555, 0xFFFFFF55, 0x00FFFFFF, 0xFFFFFFFF, 0xFF202020};
        Bitmap bitmap = Bitmap.createBitmap(in.length, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(in, 0, in.length, 0, 0, in.length, 1);

        // At threshold 85, 0xFF565656 has every channel at 86 and turns white. 0xFF555555 sits at
        // 85 and 0xFFFFFF55 has one channel at 85, so both turn black, as does the transparent
        // 0x00FFFFFF.
        Bitmap out = BitmapPrinter.thresholdBitmap(bitmap, 85);

        int[] expected = {Color.WHITE, Color.BLACK, Color.BLACK, Color.BLACK, Color.WHITE, Color.BLACK};
        int[] got = new int[in.length];
        out.getPixels(got, 0, in.length, 0, 0, in.length, 1);
        assertArrayEquals(expected, got);
    }

    @Test
    public void bitmapGoesOutAsRasterFor390DotsCentredAfterInitAndFollowedByLeftJustify() throws Exception {
        BluetoothDevice device = TestPrinter.device("00:11:22:33:44:55", "PT-210", BluetoothDevice.BOND_BONDED);
        TestPrinter printer = new TestPrinter(true, device);
        // TestPrinter cleared DHApplication.printer, so a new BluetoothPrinter is placed there for
        // printBitmap to use; its getState() must reach 3 before the bitmap is sent.
        DHApplication.printer = new BluetoothPrinter(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        DHApplication.printer.connect(device);
        assertTrue(TestPrinter.await(() -> DHApplication.printer.getState() == 3));
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);

        BitmapPrinter.printBitmap(bitmap);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(new byte[] {0x0A, 0x1B, 0x40, 0x1B, 0x61, 0x31});
        expected.write(escpos.RasterBitmapEncoder.encode(bitmap, 390, 390, 20));
        expected.write(new byte[] {0x1B, 0x61, 0x30});
        // The whole received stream is compared, so any extra or missing byte around the encoded
        // raster fails the test.
        assertArrayEquals(expected.toByteArray(), printer.received());
    }
}
