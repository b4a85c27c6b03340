/*
 * Prints a bitmap on the shared ESC/POS printer and reduces bitmaps to pure black and white.
 * printBitmap encodes the image before writing anything, then sends a line feed, the init command,
 * center alignment, the image and a return to left alignment, in that order.
 */
package com.wellavan.dhcloud.common.print;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.print.escpos.PrintCommands;

import escpos.RasterBitmapEncoder;

public class BitmapPrinter {

	/**
	 * A null bitmap writes nothing to the printer.
	 */
	public static void printBitmap(Bitmap mBitmap) {
		if (mBitmap != null) {
			float paperWidth = 390f;
			int paperDots = (int) paperWidth;

			byte[] printContent = RasterBitmapEncoder.encode(mBitmap, paperDots, paperDots, 20);

			DHApplication.printer.write(PrintCommands.lineFeed);

			DHApplication.printer.write(PrintCommands.initCommand);
			// ESC a with n = 1 selects centered alignment for the image written next.
			byte[] center = { 0x1B, 0x61, 0x31 };
			DHApplication.printer.write(center);
			DHApplication.printer.write(printContent);

			// The same array is reused to send ESC a with n = 0, going back to left alignment so
			// later output is not centered.
			center[0] = 0x1B;
			center[1] = 0x61;
			center[2] = 0x30;
			DHApplication.printer.write(center);
		}
	}

	// Thresholds each color channel, then turns pure white pixels white and all others black.
	public static Bitmap thresholdBitmap(Bitmap bitmap, int threshold) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int index = y * width + x;
				int pixel = pixels[index];
				int red = (pixel & 0xFF0000) >> 16;
				int blue = (pixel & 0x0000FF);
				int green = (pixel & 0x00FF00) >> 8;
				red = red > threshold ? 255 : 0;
				blue = blue > threshold ? 255 : 0;
				green = green > threshold ? 255 : 0;
				// Alpha is kept, so only an opaque pixel whose three channels all exceed the
				// threshold equals -1 and turns white. With threshold 128, 0xFFC8C8C8 turns white,
				// while 0x80FFFFFF keeps alpha 0x80 and turns black.
				int alpha = pixel & 0xFF000000;
				pixels[index] = alpha | (red << 16) | (green << 8) | blue;
				if (pixels[index] == -1) {
					pixels[index] = 0xffffffff;
				} else {
					pixels[index] = 0xff000000;
				}
			}
		}
		Bitmap newBitmap = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		newBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return ThumbnailUtils.extractThumbnail(newBitmap, width,
				height);

	}

}
