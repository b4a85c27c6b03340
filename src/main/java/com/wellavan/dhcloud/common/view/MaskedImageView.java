/*
 * Base for image views clipped by a shape: onDraw paints the drawable into an offscreen layer,
 * then paints the subclass's createMask bitmap over it with DST_IN, so only pixels under the
 * mask's opaque areas survive. The mask and its paint are built lazily on first draw and then
 * reused.
 */
package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public abstract class MaskedImageView extends AppCompatImageView {


    public abstract Bitmap createMask();

    public MaskedImageView(Context context) {
        super(context);
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Bitmap maskBitmap;

    private Paint maskPaint;

    private static final Xfermode xfermode =
            new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Paint layerPaint = new Paint();

    @Override protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        try {

            if (maskPaint == null) {
                maskPaint = new Paint();
                maskPaint.setFilterBitmap(false);
                maskPaint.setXfermode(xfermode);
            }

            // The offscreen layer confines DST_IN to the image, so the background beneath is not
            // cut away.
            int sc =
                    canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint, Canvas.ALL_SAVE_FLAG);
            // The drawable is stretched to the full view bounds and super.onDraw is never called,
            // so the scale type does not apply.
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);

            // Built at draw time, when the view size is known.
            if (maskBitmap == null || maskBitmap.isRecycled()) {
                maskBitmap = createMask();
            }

            canvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);

            canvas.restoreToCount(sc);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
