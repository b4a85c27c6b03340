// Stand-in for CameraX (camera-core, not served): frames for analysis. While bound to a started
// lifecycle and given an analyzer, the stand-in camera's scene is delivered about ten times a
// second as YUV_420_888 frames of 640x480 in sensor orientation (lying, as a back camera's sensor
// is), on the analyzer's executor. The planes are laid out as a device lays them out: Y, then U and
// V as views into one interleaved VU plane (so Y followed by the V plane is NV21). Only the newest
// frame is kept: the next one comes after the analyzer closed the last.
package androidx.camera.core;

import android.graphics.ImageFormat;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

public class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 480;

    private volatile Executor executor;
    private volatile Analyzer analyzer;
    private Thread feeder;

    ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    synchronized void onBound() {
        feeder = new Thread(new Runnable() {
            @Override
            public void run() {
                feed();
            }
        }, "ImageAnalysis");
        feeder.setDaemon(true);
        feeder.start();
    }

    @Override
    synchronized void onUnbound() {
        feeder.interrupt();
        feeder = null;
    }

    private void feed() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                final Analyzer frameAnalyzer = analyzer;
                Camera boundCamera = camera;
                if (frameAnalyzer != null && boundCamera != null && isActive()) {
                    final Semaphore closed = new Semaphore(0);
                    final ImageProxy frame = frame(boundCamera, new Runnable() {
                        @Override
                        public void run() {
                            closed.release();
                        }
                    });
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            frameAnalyzer.analyze(frame);
                        }
                    });
                    closed.acquire();
                }
                // The next frame is made only 100 ms after the last was closed, so a slow analyzer
                // lowers the rate below ten a second. CameraX instead hands over the latest frame
                // as soon as the previous one is closed.
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            // unbound
        }
    }

    private static ImageProxy frame(Camera camera, Runnable onClose) {
        int width = FRAME_WIDTH;
        int height = FRAME_HEIGHT;
        int[] pixels = camera.shoot(width, height, false);
        int ySize = width * height;
        byte[] nv21 = new byte[ySize + ySize / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = pixels[y * width + x];
                int r = (color >> 16) & 0xFF;
                int g = (color >> 8) & 0xFF;
                int b = color & 0xFF;
                nv21[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int vu = ySize + (y / 2) * width + x;
                    nv21[vu] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[vu + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        ByteBuffer yPlane = ByteBuffer.wrap(nv21, 0, ySize).slice();
        ByteBuffer uPlane = ByteBuffer.wrap(nv21, ySize + 1, ySize / 2 - 1).slice();
        ByteBuffer vPlane = ByteBuffer.wrap(nv21, ySize, ySize / 2 - 1).slice();
        return new GeneratedImage(ImageFormat.YUV_420_888, width, height,
                new ByteBuffer[]{yPlane, uPlane, vPlane}, onClose);
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    /**
     * The stand-in delivers frames in sensor orientation, one at a time, so target rotation,
     * strategy (only keep-only-latest exists) and queue depth ask for nothing more.
     */
    public static final class Builder {
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setImageQueueDepth(int depth) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
