package escpos;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the ESC/POS bitmap encoder of an outside library (no registry serves it):
 * encode(bitmap, width, height, bandRows) scales the bitmap to fit inside width x height dots, keeping
 * its aspect ratio, and encodes it as raster bit images (GS v 0, normal density), one command per
 * band of at most bandRows dot rows. A dot is printed where the pixel is opaque and darker than
 * mid grey.
 */
public class RasterBitmapEncoder {

    public static byte[] encode(Bitmap bitmap, int width, int height, int bandRows) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, false);
        int[] pixels = new int[w * h];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);

        int rowBytes = (w + 7) / 8;
        int bands = (h + bandRows - 1) / bandRows;
        byte[] data = new byte[bands * 8 + rowBytes * h];
        int pos = 0;
        for (int top = 0; top < h; top += bandRows) {
            int rows = Math.min(bandRows, h - top);
            data[pos++] = 0x1D;
            data[pos++] = 0x76;
            data[pos++] = 0x30;
            data[pos++] = 0x00;
            data[pos++] = (byte) (rowBytes & 0xFF);
            data[pos++] = (byte) ((rowBytes >> 8) & 0xFF);
            data[pos++] = (byte) (rows & 0xFF);
            data[pos++] = (byte) ((rows >> 8) & 0xFF);
            for (int y = top; y < top + rows; y++) {
                for (int x = 0; x < w; x++) {
                    int p = pixels[y * w + x];
                    int grey = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                    if (Color.alpha(p) >= 128 && grey < 128) {
                        data[pos + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
                pos += rowBytes;
            }
        }
        return data;
    }
}
