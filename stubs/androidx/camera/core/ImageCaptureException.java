// Stand-in for CameraX (camera-core, not served): why a capture failed.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    /**
     * CameraX's constructor also takes an error code, given back by getImageCaptureError; this
     * stub has neither.
     */
    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
