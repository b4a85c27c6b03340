// Stand-in for CameraX (camera-core, not served): the live preview. While bound, the stand-in
// camera's scene is drawn into a Bitmap and handed to the surface provider (PreviewView shows
// it); it is drawn again whenever the zoom changes, and cleared on unbind. Runs on the main thread,
// where the code binds and sets the provider.
package androidx.camera.core;

import android.graphics.Bitmap;

import androidx.lifecycle.Observer;

public class Preview extends UseCase {
    private final int aspectRatio;
    private final int rotation;
    private SurfaceProvider surfaceProvider;
    private final Observer<ZoomState> zoomObserver = new Observer<ZoomState>() {
        @Override
        public void onChanged(ZoomState zoomState) {
            draw();
        }
    };

    Preview(int aspectRatio, int rotation) {
        this.aspectRatio = aspectRatio;
        this.rotation = rotation;
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        draw();
    }

    @Override
    void onBound() {
        camera.getCameraInfo().getZoomState().observeForever(zoomObserver);
    }

    @Override
    void onUnbound() {
        camera.getCameraInfo().getZoomState().removeObserver(zoomObserver);
        if (surfaceProvider != null) {
            surfaceProvider.showFrame(null);
        }
    }

    private void draw() {
        Camera boundCamera = camera;
        if (boundCamera == null || surfaceProvider == null) {
            return;
        }
        // Frames here are always 640 pixels on the long side, while CameraX picks a resolution the
        // camera supports.
        int[] size = pictureSize(aspectRatio, rotation, 640);
        int[] pixels = boundCamera.shoot(size[0], size[1], false);
        surfaceProvider.showFrame(Bitmap.createBitmap(pixels, size[0], size[1], Bitmap.Config.ARGB_8888));
    }

    /** Where preview frames go; null clears the last one. */
    public interface SurfaceProvider {
        /**
         * CameraX's SurfaceProvider instead gets a SurfaceRequest to answer with a Surface; here a
         * whole Bitmap, or null, is handed over.
         */
        void showFrame(Bitmap frame);
    }

    public static final class Builder {
        private int aspectRatio = AspectRatio.RATIO_4_3;
        private int rotation;

        public Builder setTargetAspectRatio(int aspectRatio) {
            this.aspectRatio = aspectRatio;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Preview build() {
            return new Preview(aspectRatio, rotation);
        }
    }
}
