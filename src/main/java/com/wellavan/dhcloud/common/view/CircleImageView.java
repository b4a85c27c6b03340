/*
 * Supplies MaskedImageView with an oval mask, so the image is drawn only inside the ellipse that
 * fills the view's bounds; the three constructors just pass through to the parent.
 */
package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircleImageView extends MaskedImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Builds a view-sized ARGB bitmap holding an opaque white oval; only its alpha matters under
     * the parent's DST_IN paint. The shape is a true circle only when width equals height, e.g. a
     * 100x60 view gives a flat ellipse.
     */
    @Override
    public Bitmap createMask() {
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        float w = getWidth();
        float h = getHeight();
        RectF rect = new RectF(0, 0, w, h);
        canvas.drawOval(rect, paint);


        return mask;
    }

}
