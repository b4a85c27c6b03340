// Stand-in for CameraX (camera-core, not served): zoom and tap-to-focus of the stand-in camera.
// A zoom ratio outside the camera's range is refused; the ratio set changes the generated scene.
// Focus succeeds when the metering point lies on the preview surface (normalised 0..1), and fails
// like CameraX when it does not.
package androidx.camera.core;

import androidx.camera.core.impl.ImmediateFuture;

import com.google.common.util.concurrent.ListenableFuture;

public class CameraControl {
    private final CameraInfo cameraInfo;

    CameraControl(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public ListenableFuture<Void> setZoomRatio(float ratio) {
        ZoomState state = cameraInfo.getZoomState().getValue();
        if (ratio < state.getMinZoomRatio() || ratio > state.getMaxZoomRatio()) {
            return ImmediateFuture.failed(new IllegalArgumentException("Requested zoomRatio " + ratio
                    + " is not within valid range [" + state.getMinZoomRatio() + " , " + state.getMaxZoomRatio() + "]"));
        }
        cameraInfo.setZoomRatio(ratio);
        return ImmediateFuture.of(null);
    }

    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        MeteringPoint point = action.point;
        if (point.x >= 0f && point.x <= 1f && point.y >= 0f && point.y <= 1f) {
            // Focus always reports success here, unlike CameraX, whose result tells whether
            // autofocus actually locked.
            return ImmediateFuture.of(new FocusMeteringResult(true));
        }
        return ImmediateFuture.failed(new IllegalArgumentException(
                "None of the specified AF/AE/AWB MeteringPoints is supported on this camera."));
    }
}
