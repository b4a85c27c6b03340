/*
 * Shows a floating-heart like effect. Each addHeart call adds an ImageView at the bottom centre,
 * tinted with one of six colours. A three-second ValueAnimator then lifts it by the layout's
 * height, swings it sideways on a sine arc, fades and grows it, and removes it when it ends.
 * Hearts are independent of each other: each one keeps its own animator and its own swing.
 */
package com.wellavan.dhcloud.common.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellavan.dhcloudksffbm.R;

import java.util.Random;

/**
 * 点赞飘心控件：每次 addHeart 在底部中间加一颗随机颜色的心，沿随机的曲线向上飘并渐隐，结束后移除。
 */
public class TCHeartLayout extends RelativeLayout {
    private static final int[] HEART_COLORS = {
            Color.rgb(0xEB, 0x46, 0x4A), Color.rgb(0xFF, 0x98, 0x00), Color.rgb(0xE9, 0x1E, 0x63),
            Color.rgb(0x9C, 0x27, 0xB0), Color.rgb(0x21, 0x96, 0xF3), Color.rgb(0x4C, 0xAF, 0x50)};
    private static final long DURATION = 3000;

    private final Random random = new Random();

    public TCHeartLayout(Context context) {
        super(context);
    }

    public TCHeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.tc_heart);
        // SRC_IN keeps the drawable's shape and replaces its colours with the chosen tint.
        heart.setColorFilter(HEART_COLORS[random.nextInt(HEART_COLORS.length)], PorterDuff.Mode.SRC_IN);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(heart, params);

        // 横向摆动幅度和方向随机，纵向从底部飘到顶部
        final float swing = (random.nextFloat() - 0.5f) * getWidth();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // Rises from 0 to getHeight() minus the heart's height, so at fraction 1 the
                // heart's top meets the layout's top. Both heights are read on every frame.
                heart.setTranslationY(-fraction * (getHeight() - heart.getHeight()));
                // sin(fraction·π) is 0 at both ends and peaks at fraction 0.5, so the heart starts
                // and ends on the centre line. For example, a swing of 120 px gives a 120 px
                // offset halfway.
                heart.setTranslationX(swing * (float) Math.sin(fraction * Math.PI));
                heart.setAlpha(1f - fraction);
                // Scale grows from 0.4 to 1 over the first fifth: at fraction 0.1 it is 0.4 + 0.3
                // = 0.7, and from 0.2 on it stays at 1.
                float scale = Math.min(1f, 0.4f + fraction * 3);
                heart.setScaleX(scale);
                heart.setScaleY(scale);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the heart on end keeps finished hearts from piling up as children of
                // the layout.
                removeView(heart);
            }
        });
        animator.start();
    }
}
