// Stand-in for CameraX (camera-view, not served): the view that shows the camera preview. Its
// surface provider puts each preview frame of the stand-in camera into an ImageView that fills it.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    private final ImageView frameView;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        // A new provider is made on every call here, while CameraX returns the same one each time.
        return new Preview.SurfaceProvider() {
            @Override
            public void showFrame(Bitmap frame) {
                frameView.setImageBitmap(frame);
            }
        };
    }
}
