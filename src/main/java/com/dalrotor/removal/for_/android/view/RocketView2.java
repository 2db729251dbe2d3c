package com.dalrotor.removal.for_.android.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * A rocket that flies in to the middle, hovers over streaks of air rushing past, and flies out at
 * the top, then tells its listener.
 */
public class RocketView2 extends View {

    public interface OnRocketAnimationListener {
        void AnimationEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private OnRocketAnimationListener listener;
    private ValueAnimator backgroundAnimator;
    private ValueAnimator rocketAnimator;
    /** Rocket centre as a fraction of the height: 1.2 below the view, 0.5 middle, -0.2 above it. */
    private float rocketY = 1.2f;
    private float streakPhase;

    public RocketView2(Context context) {
        super(context);
    }

    public RocketView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationListener(OnRocketAnimationListener listener) {
        this.listener = listener;
    }

    public void startBackgroundAnimation() {
        if (backgroundAnimator != null) {
            return;
        }
        backgroundAnimator = ValueAnimator.ofFloat(0f, 1f);
        backgroundAnimator.setDuration(600);
        backgroundAnimator.setRepeatCount(ValueAnimator.INFINITE);
        backgroundAnimator.setInterpolator(new LinearInterpolator());
        backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                streakPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        backgroundAnimator.start();
    }

    public void rocketIn() {
        moveRocket(0.5f, 800, new DecelerateInterpolator(), null);
    }

    public void rocketOut() {
        moveRocket(-0.2f, 700, new AccelerateInterpolator(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.AnimationEnd();
                }
            }
        });
    }

    public void stopAll() {
        if (backgroundAnimator != null) {
            backgroundAnimator.cancel();
            backgroundAnimator = null;
        }
        if (rocketAnimator != null) {
            rocketAnimator.removeAllListeners();
            rocketAnimator.cancel();
            rocketAnimator = null;
        }
    }

    public void finish() {
        listener = null;
    }

    private void moveRocket(float target, long duration, android.animation.TimeInterpolator interpolator,
                            Animator.AnimatorListener endListener) {
        if (rocketAnimator != null) {
            rocketAnimator.removeAllListeners();
            rocketAnimator.cancel();
        }
        rocketAnimator = ValueAnimator.ofFloat(rocketY, target);
        rocketAnimator.setDuration(duration);
        rocketAnimator.setInterpolator(interpolator);
        rocketAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rocketY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (endListener != null) {
            rocketAnimator.addListener(endListener);
        }
        rocketAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (backgroundAnimator != null) {
            paint.setColor(0x55FFFFFF);
            paint.setStrokeWidth(w / 120f + 1);
            for (int i = 0; i < 6; i++) {
                float x = w * (0.15f + 0.14f * i);
                float y = ((streakPhase + i * 0.37f) % 1f) * (h * 1.3f) - h * 0.3f;
                canvas.drawLine(x, y, x, y + h * 0.2f, paint);
            }
        }
        float size = Math.min(w, h) / 3f;
        RocketView.drawRocket(canvas, paint, path, w / 2f, h * rocketY, size, true);
    }
}
