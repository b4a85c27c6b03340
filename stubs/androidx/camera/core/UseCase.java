// Stand-in for CameraX (camera-core, not served): what Preview, ImageCapture and ImageAnalysis
// share: the camera and lifecycle they are bound to (both null while unbound), and the size of
// their pictures from the target aspect ratio and rotation.
package androidx.camera.core;

import android.view.Surface;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public abstract class UseCase {
    volatile Camera camera;
    volatile LifecycleOwner owner;

    /** Called by ProcessCameraProvider. */
    public void bindTo(Camera camera, LifecycleOwner owner) {
        this.camera = camera;
        this.owner = owner;
        onBound();
    }

    /** Called by ProcessCameraProvider. */
    public void unbindFromCamera() {
        if (camera != null) {
            onUnbound();
        }
        camera = null;
        owner = null;
    }

    /** Bound, and the lifecycle it is bound to is started, as CameraX runs a camera only then. */
    boolean isActive() {
        LifecycleOwner lifecycleOwner = owner;
        return camera != null && lifecycleOwner != null
                && lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    void onBound() {
    }

    void onUnbound() {
    }

    /**
     * {width, height} with the given long side: 4:3 unless the ratio is 16:9, upright for a
     * target rotation of 0 or 180 degrees (Surface.ROTATION_0 / ROTATION_180), else lying.
     */
    static int[] pictureSize(int aspectRatio, int rotation, int longSide) {
        int shortSide = aspectRatio == AspectRatio.RATIO_4_3 ? longSide * 3 / 4 : longSide * 9 / 16;
        boolean upright = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        return upright ? new int[]{shortSide, longSide} : new int[]{longSide, shortSide};
    }
}
