// Stand-in for CameraX (camera-core, not served): the ImageProxy of the stand-in camera, over
// byte buffers it generated. Closing it once tells the camera that it may deliver the next image.
package androidx.camera.core;

import java.nio.ByteBuffer;

class GeneratedImage implements ImageProxy {
    private final int format;
    private final int width;
    private final int height;
    private final PlaneProxy[] planes;
    private Runnable onClose;

    GeneratedImage(int format, int width, int height, ByteBuffer[] buffers, Runnable onClose) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.planes = new PlaneProxy[buffers.length];
        for (int i = 0; i < buffers.length; i++) {
            final ByteBuffer buffer = buffers[i];
            planes[i] = new PlaneProxy() {
                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }
        this.onClose = onClose;
    }

    @Override
    public int getFormat() {
        return format;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public PlaneProxy[] getPlanes() {
        return planes;
    }

    @Override
    public synchronized void close() {
        if (onClose != null) {
            onClose.run();
            onClose = null;
        }
    }
}
