// Stand-in for CameraX (camera-core, not served): the outcome of a focus request.
package androidx.camera.core;

public class FocusMeteringResult {
    private final boolean focusSuccessful;

    FocusMeteringResult(boolean focusSuccessful) {
        this.focusSuccessful = focusSuccessful;
    }

    public boolean isFocusSuccessful() {
        return focusSuccessful;
    }
}
