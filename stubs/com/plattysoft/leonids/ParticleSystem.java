// Stand-in for Leonids (com.plattysoft.leonids, not served), its ParticleSystem: an emitter of
// particles that are copies of one bitmap.
// For the emitting time, particles leave the emitter view at the side its gravity names (the whole
// side when the gravity names none), at the given rate and at most maxParticles at once; each flies
// at a random angle and a speed from the range (dp per ms), turns at a speed from the range
// (degrees per second), has a scale from the range, lives timeToLive ms and fades out over its
// last fade-out ms. They are drawn on a view laid over the activity's window, removed at the end.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private final Activity activity;
    private final int maxParticles;
    private final Bitmap bitmap;
    private final long timeToLive;
    private final float density;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();

    private float minScale = 1f;
    private float maxScale = 1f;
    private float minSpeed;
    private float maxSpeed;
    private float minRotationSpeed;
    private float maxRotationSpeed;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();

    public ParticleSystem(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.bitmap = bitmap;
        this.timeToLive = timeToLive;
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    /** In dp per millisecond. */
    public ParticleSystem setSpeedRange(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed * density;
        this.maxSpeed = maxSpeed * density;
        return this;
    }

    /** In degrees per second. */
    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        this.minRotationSpeed = minRotationSpeed;
        this.maxRotationSpeed = maxRotationSpeed;
        return this;
    }

    public ParticleSystem setFadeOut(long fadeOutMillis, Interpolator interpolator) {
        this.fadeOutMillis = fadeOutMillis;
        this.fadeOutInterpolator = interpolator;
        return this;
    }

    public void emit(View emitter, int gravity, final int particlesPerSecond, final int emittingMillis) {
        final ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        int[] location = new int[2];
        emitter.getLocationInWindow(location);
        final float[] xRange = side(gravity & Gravity.HORIZONTAL_GRAVITY_MASK, Gravity.LEFT, Gravity.RIGHT,
                Gravity.CENTER_HORIZONTAL, location[0], emitter.getWidth());
        final float[] yRange = side(gravity & Gravity.VERTICAL_GRAVITY_MASK, Gravity.TOP, Gravity.BOTTOM,
                Gravity.CENTER_VERTICAL, location[1], emitter.getHeight());

        final ParticleField field = new ParticleField(activity);
        window.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ValueAnimator animator = ValueAnimator.ofInt(0, (int) (emittingMillis + timeToLive));
        animator.setDuration(emittingMillis + timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int emitted;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = (Integer) animation.getAnimatedValue();
                long due = Math.min(now, emittingMillis) * particlesPerSecond / 1000;
                while (emitted < due && particles.size() < maxParticles) {
                    particles.add(new Particle(now, range(xRange[0], xRange[1]), range(yRange[0], yRange[1])));
                    emitted++;
                }
                Iterator<Particle> it = particles.iterator();
                while (it.hasNext()) {
                    if (!it.next().moveTo(now)) {
                        it.remove();
                    }
                }
                field.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                particles.clear();
                window.removeView(field);
            }
        });
        animator.start();
    }

    /** The span of one side of the emitter, by gravity: start edge, end edge, middle, or all of it. */
    private static float[] side(int gravity, int startGravity, int endGravity, int centerGravity, int start, int length) {
        if (gravity == startGravity) {
            return new float[]{start, start};
        } else if (gravity == endGravity) {
            return new float[]{start + length, start + length};
        } else if (gravity == centerGravity) {
            return new float[]{start + length / 2f, start + length / 2f};
        }
        return new float[]{start, start + length};
    }

    private float range(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private class Particle {
        private final long startTime;
        private final float startX;
        private final float startY;
        private final float speedX;
        private final float speedY;
        private final float startRotation;
        private final float rotationSpeed;
        private final float scale;
        float x;
        float y;
        float rotation;
        int alpha = 255;

        Particle(long startTime, float startX, float startY) {
            this.startTime = startTime;
            this.startX = startX;
            this.startY = startY;
            double angle = random.nextFloat() * 2 * Math.PI;
            float speed = range(minSpeed, maxSpeed);
            this.speedX = (float) (speed * Math.cos(angle));
            this.speedY = (float) (speed * Math.sin(angle));
            // Every particle starts at a random turn between 0 and 360 degrees, whereas in Leonids
            // the starting rotation is 0 unless setInitialRotationRange gives a range.
            this.startRotation = random.nextFloat() * 360f;
            this.rotationSpeed = range(minRotationSpeed, maxRotationSpeed);
            this.scale = range(minScale, maxScale);
        }

        /** Places the particle at the given time; false once its life is over. */
        boolean moveTo(long now) {
            long age = now - startTime;
            if (age > timeToLive) {
                return false;
            }
            x = startX + speedX * age;
            y = startY + speedY * age;
            rotation = startRotation + rotationSpeed * age / 1000f;
            long fadeStart = timeToLive - fadeOutMillis;
            if (fadeOutMillis > 0 && age > fadeStart) {
                alpha = (int) (255 * (1f - fadeOutInterpolator.getInterpolation((age - fadeStart) / (float) fadeOutMillis)));
            }
            return true;
        }
    }

    private class ParticleField extends View {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        ParticleField(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Particle particle : particles) {
                canvas.save();
                canvas.translate(particle.x, particle.y);
                canvas.rotate(particle.rotation);
                canvas.scale(particle.scale, particle.scale);
                paint.setAlpha(particle.alpha);
                canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
                canvas.restore();
            }
        }
    }
}
