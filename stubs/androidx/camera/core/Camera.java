// Stand-in for CameraX (camera-core, not served): the camera that use cases are bound to. The
// host has no camera, so this one films a plain generated scene: a solid background (blue for the
// back lens, green for the front), a disc in the middle whose size follows the zoom ratio, and a
// small white square that steps along the bottom with every picture, so that no two pictures are
// byte for byte the same (as with a real sensor). A picture taken with the flash on is lighter.
package androidx.camera.core;

/**
 * A class with a public constructor here; in CameraX, Camera is an interface obtained by binding
 * use cases to a lifecycle.
 */
public class Camera {
    final int lensFacing;
    private final CameraControl cameraControl;
    private final CameraInfo cameraInfo;
    private int pictureCount;

    public Camera(int lensFacing) {
        this.lensFacing = lensFacing;
        // Maximum zoom is fixed at 4 for the front lens and 8 for the back, unlike CameraX, where
        // the range comes from the device.
        this.cameraInfo = new CameraInfo(lensFacing == CameraSelector.LENS_FACING_FRONT ? 4f : 8f);
        this.cameraControl = new CameraControl(cameraInfo);
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /** The next picture of the scene, as ARGB pixels of the given size. */
    synchronized int[] shoot(int width, int height, boolean flash) {
        int background = lensFacing == CameraSelector.LENS_FACING_FRONT ? 0xFF3E9B4F : 0xFF3A6FB8;
        int disc = 0xFFF2A81D;
        if (flash) {
            background = lighten(background);
            disc = lighten(disc);
        }
        int shortSide = Math.min(width, height);
        float zoom = cameraInfo.getZoomState().getValue().getZoomRatio();
        int radius = Math.min(shortSide / 2, (int) (shortSide / 6f * zoom));
        int cx = width / 2;
        int cy = height / 2;
        int side = Math.max(4, shortSide / 20);
        int markX = (pictureCount++ % Math.max(1, width / side)) * side;
        int markY = height - 2 * side;

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int dx = x - cx;
                int dy = y - cy;
                int color = background;
                if (dx * dx + dy * dy <= radius * radius) {
                    color = disc;
                }
                if (x >= markX && x < markX + side && y >= markY && y < markY + side) {
                    color = 0xFFFFFFFF;
                }
                pixels[y * width + x] = color;
            }
        }
        return pixels;
    }

    private static int lighten(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return 0xFF000000 | ((r + 255) / 2 << 16) | ((g + 255) / 2 << 8) | ((b + 255) / 2);
    }
}
