package com.wellavan.dhcloud.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.Display;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

public class ScatterFlowerView extends RelativeLayout {
    private c.h.a.c_2 animator;
    private Context context;
    private Bitmap bitmap;
    private Random random = new Random();

    public ScatterFlowerView(Context context, int redFlower) {
        super(context);

        this.context = context;

        // The context must be an Activity, or this cast throws. The Activity is also needed later
        // for the window manager and runOnUiThread.
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        bitmap = BitmapFactory.decodeResource(getResources(), redFlower);
        // This is the upper bound for the random left margin, and nextInt needs it to be positive.
        screenWidth = display.getWidth();
        display.getHeight();

        addFlowerImage(context);
    }

    public void startAnimation() {
        flowerImage.setVisibility(VISIBLE);
        // The left margin is random in the range 0 to screenWidth − 1, so each run starts at a new
        // horizontal position.
        layoutParams.leftMargin = random.nextInt(screenWidth);
        flowerImage.setLayoutParams(layoutParams);

        // A new animator is built on every call.
        initAnimator();
        animator.a(flowerImage, 49, 300, 1000);

        // The image is hidden again after 100 ms. Visibility must be changed on the UI thread, so
        // the change is posted through runOnUiThread.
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
        animator = new c.h.a.c_2((Activity) context, 1000, bitmap, 3000L);
        animator.b(0.5f, 1.0f);
        animator.c(0.06f, 0.5f);
        animator.a(90f, 180f);
        animator.a(200L, new AccelerateInterpolator());
    }
}
