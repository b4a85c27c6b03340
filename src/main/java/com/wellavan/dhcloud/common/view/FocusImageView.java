/*
 * Camera-focus indicator: showAt centres the view on a touch point inside a RelativeLayout parent,
 * shows the focusing icon with an animation, and hides it after 3.5 seconds, while showError and
 * showDefault swap the icon and hide it after one second. All three share one Handler for the
 * delayed hides.
 */
package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.wellavan.dhcloudksffbm.R;

public class FocusImageView extends AppCompatImageView {
    private int focusResId = 0;
    private int errorResId = 0;
    private int defaultResId = 0;

    private Handler handler = null;

    /**
     * Starts hidden; the attribute constructor leaves visibility at its default.
     */
    public FocusImageView(Context context) {
        super(context);
        setVisibility(View.GONE);
        handler = new Handler();
    }

    /**
     * Loaded once per instance; field initialisers run after the super constructor, so
     * getContext() is already set here.
     */
    private Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.video_focusview_show);

    /**
     * 显示聚焦动画，并设置聚焦位置
     */
    public void showAt(Point point) {
        // The cast requires a RelativeLayout parent. The margins centre the view on the point: at
        // (200, 300) a 60x60 view gets left 170 and top 270.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.getLayoutParams();
        layoutParams.topMargin = point.y - getHeight() / 2;
        layoutParams.leftMargin = point.x - getWidth() / 2;
        this.setLayoutParams(layoutParams);
        setVisibility(View.VISIBLE);
        // In the one-argument constructor no resource ids are read, so each stays 0 (no image).
        setImageResource(focusResId);
        startAnimation(showAnimation);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }, 3500);
    }

    /**
     * 显示异常图标，随后隐藏
     */
    public void showError() {
        setImageResource(errorResId);
        // Clears every pending hide, including the 3.5-second one from showAt, so this one-second
        // hide is the only one left.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }, 1000);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FocusImageView);

        // Each icon is 0 (no image) if unset.
        focusResId = a.getResourceId(R.styleable.FocusImageView_focus_focusing, 0);
        errorResId = a.getResourceId(R.styleable.FocusImageView_focus_unfocused, 0);
        defaultResId = a.getResourceId(R.styleable.FocusImageView_focus_default, 0);
        a.recycle();
    }

    public void showDefault() {
        setImageResource(defaultResId);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }, 1000);
    }
}
