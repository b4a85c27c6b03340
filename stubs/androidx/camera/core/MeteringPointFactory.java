// Stand-in for CameraX (camera-core, not served): turns a position into a normalised MeteringPoint.
package androidx.camera.core;

public abstract class MeteringPointFactory {
    public abstract MeteringPoint createPoint(float x, float y);
}
