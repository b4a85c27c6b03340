// Stand-in for CameraX (camera-core, not served): an image from the camera, with its planes.
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    int getFormat();

    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    @Override
    void close();

    /**
     * CameraX's PlaneProxy also gives the row and pixel stride; this stub gives only the buffer.
     */
    interface PlaneProxy {
        ByteBuffer getBuffer();
    }
}
