// Stand-in for CameraX (camera-core, not served): still capture. takePicture shoots the stand-in
// camera's generated scene (lighter with the flash on), encodes it as a real JPEG and hands it over
// in memory: an ImageProxy of format JPEG whose plane 0 holds the JPEG bytes, as CameraX does.
// The JPEG is encoded with the JDK's javax.imageio, since this stand-in runs on the host JVM only.
// The stand-in camera has one quality, so the capture mode asks for nothing more.
package androidx.camera.core;

import android.graphics.ImageFormat;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

public class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    private final int aspectRatio;
    private final int rotation;
    private volatile int flashMode;

    ImageCapture(int aspectRatio, int rotation, int flashMode) {
        this.aspectRatio = aspectRatio;
        this.rotation = rotation;
        this.flashMode = flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public void takePicture(final Executor executor, final OnImageCapturedCallback callback) {
        final Camera boundCamera = camera;
        if (boundCamera == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new ImageCaptureException("Not bound to a valid Camera [" + ImageCapture.this + "]", null));
                }
            });
            return;
        }
        // Auto flash never fires here, only FLASH_MODE_ON lightens the picture; CameraX's auto
        // mode fires the flash when the scene is dark.
        final boolean flash = flashMode == FLASH_MODE_ON;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] size = pictureSize(aspectRatio, rotation, 1280);
                try {
                    byte[] jpeg = encodeJpeg(boundCamera.shoot(size[0], size[1], flash), size[0], size[1]);
                    final ImageProxy image = new GeneratedImage(ImageFormat.JPEG, size[0], size[1],
                            new ByteBuffer[]{ByteBuffer.wrap(jpeg)}, null);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCaptureSuccess(image);
                        }
                    });
                } catch (final IOException e) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new ImageCaptureException("Failed to encode the picture", e));
                        }
                    });
                }
            }
        }, "ImageCapture").start();
    }

    private static byte[] encodeJpeg(int[] pixels, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "jpg", out)) {
            throw new IOException("No JPEG writer");
        }
        return out.toByteArray();
    }

    public abstract static class OnImageCapturedCallback {
        public abstract void onCaptureSuccess(ImageProxy image);

        public abstract void onError(ImageCaptureException exception);
    }

    public static final class Builder {
        private int aspectRatio = AspectRatio.RATIO_4_3;
        private int rotation;
        private int flashMode = FLASH_MODE_OFF;

        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            this.aspectRatio = aspectRatio;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(aspectRatio, rotation, flashMode);
        }
    }
}
