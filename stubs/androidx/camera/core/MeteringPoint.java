// Stand-in for CameraX (camera-core, not served): a point on the preview surface, normalised to
// 0..1 in both directions.
package androidx.camera.core;

/**
 * Points carry no size here, unlike CameraX's, which also have one.
 */
public class MeteringPoint {
    final float x;
    final float y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
