// Stand-in for CameraX (camera-core, not served): the zoom ratio of a camera and its range.
package androidx.camera.core;

/**
 * This stub has no getLinearZoom, unlike CameraX's ZoomState interface.
 */
public class ZoomState {
    private final float zoomRatio;
    private final float minZoomRatio;
    private final float maxZoomRatio;

    ZoomState(float zoomRatio, float minZoomRatio, float maxZoomRatio) {
        this.zoomRatio = zoomRatio;
        this.minZoomRatio = minZoomRatio;
        this.maxZoomRatio = maxZoomRatio;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    public float getMinZoomRatio() {
        return minZoomRatio;
    }

    public float getMaxZoomRatio() {
        return maxZoomRatio;
    }
}
