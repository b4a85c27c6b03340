// Stand-in for CameraX (camera-core, not served): what a camera tells about itself. Only the zoom
// state is asked for; it is the one stored zoom value of the stand-in camera.
package androidx.camera.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class CameraInfo {
    private final MutableLiveData<ZoomState> zoomState;

    CameraInfo(float maxZoomRatio) {
        zoomState = new MutableLiveData<>(new ZoomState(1f, 1f, maxZoomRatio));
    }

    public LiveData<ZoomState> getZoomState() {
        return zoomState;
    }

    void setZoomRatio(float ratio) {
        ZoomState current = zoomState.getValue();
        zoomState.setValue(new ZoomState(ratio, current.getMinZoomRatio(), current.getMaxZoomRatio()));
    }
}
