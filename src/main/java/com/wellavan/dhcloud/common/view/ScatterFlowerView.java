/*
 * Plays a one-shot flower burst. A bitmap decoded from the given drawable id is shown as an
 * ImageView at a random x at the top, and a leonids ParticleSystem emits copies of it from there.
 * The image is hidden again after 100 ms. The context must be an Activity, because the constructor
 * and the particle system cast it. The constructor adds the image, so startAnimation may be called
 * once construction is done.
 */
package com.wellavan.dhcloud.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.Display;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.plattysoft.leonids.ParticleSystem;

import java.util.Random;

public class ScatterFlowerView extends RelativeLayout {
    private ParticleSystem particleSystem;
    private Context context;
    private Bitmap bitmap;
    private Random random = new Random();

    public ScatterFlowerView(Context context, int redFlower) {
        super(context);

        this.context = context;

        // A context that is not an Activity makes this cast throw ClassCastException. The display
        // width bounds the random emitter position.
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        bitmap = BitmapFactory.decodeResource(getResources(), redFlower);
        screenWidth = display.getWidth();
        display.getHeight();

        addFlowerImage(context);
    }

    public void startAnimation() {
        flowerImage.setVisibility(VISIBLE);
        // nextInt gives 0 to screenWidth-1 pixels, so the emitter can land anywhere across the
        // width.
        layoutParams.leftMargin = random.nextInt(screenWidth);
        flowerImage.setLayoutParams(layoutParams);

        // A new system is built on each call, with up to 1000 particles that each live 3000 ms.
        initAnimator();
        // Emits 300 particles per second for 1000 ms from the top center of the flower image.
        particleSystem.emit(flowerImage, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 300, 1000);

        // A background thread waits 100 ms and then posts back to the UI thread, where views must
        // be changed, to hide the source image. Particles already emitted keep animating.
        new Thread() {
            @Override
            public void run() {
                SystemClock.sleep(100L);
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        flowerImage.setVisibility(GONE);
                    }
                });
            }
        }.start();
    }

    private RelativeLayout.LayoutParams layoutParams;
    private int screenWidth;
    public ImageView flowerImage;

    public void addFlowerImage(Context context) {
        flowerImage = new ImageView(context);
        flowerImage.setImageBitmap(bitmap);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flowerImage.setLayoutParams(layoutParams);
        this.addView(flowerImage);
    }

    public void initAnimator() {
        particleSystem = new ParticleSystem((Activity) context, 1000, bitmap, 3000L);
        particleSystem.setScaleRange(0.5f, 1.0f);
        particleSystem.setSpeedRange(0.06f, 0.5f);
        particleSystem.setRotationSpeedRange(90f, 180f);
        // Each particle fades out over its last 200 ms.
        particleSystem.setFadeOut(200L, new AccelerateInterpolator());
    }
}
