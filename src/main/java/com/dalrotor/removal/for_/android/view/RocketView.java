package com.dalrotor.removal.for_.android.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * A rocket that launches from the bottom of the view and flies out at the top.
 */
public class RocketView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /** 0 = rocket resting at the bottom, 1 = rocket gone past the top. */
    private float flight;

    public RocketView(Context context) {
        super(context);
    }

    public RocketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRocketAnimal(Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1200);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                flight = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) / 3f;
        float bottom = getHeight() - (getHeight() + size * 1.5f) * flight;
        drawRocket(canvas, paint, path, getWidth() / 2f, bottom - size * 0.75f, size, true);
    }

    /** Draws a rocket of the given height centred on (cx, cy), with a flame below it when lit. */
    static void drawRocket(Canvas canvas, Paint paint, Path path, float cx, float cy, float size, boolean lit) {
        float w = size * 0.3f, top = cy - size / 2, bottom = cy + size / 2;
        paint.setStyle(Paint.Style.FILL);
        if (lit) {
            paint.setColor(0xFFFFA726);
            path.reset();
            path.moveTo(cx - w * 0.6f, bottom);
            path.lineTo(cx, bottom + size * 0.45f);
            path.lineTo(cx + w * 0.6f, bottom);
            path.close();
            canvas.drawPath(path, paint);
        }
        paint.setColor(0xFFE53935);
        path.reset();
        path.moveTo(cx - w, bottom);
        path.lineTo(cx - w * 2f, bottom + size * 0.15f);
        path.lineTo(cx - w, bottom - size * 0.3f);
        path.moveTo(cx + w, bottom);
        path.lineTo(cx + w * 2f, bottom + size * 0.15f);
        path.lineTo(cx + w, bottom - size * 0.3f);
        canvas.drawPath(path, paint);
        paint.setColor(0xFFFFFFFF);
        path.reset();
        path.moveTo(cx, top);
        path.quadTo(cx + w * 1.4f, top + size * 0.3f, cx + w, bottom);
        path.lineTo(cx - w, bottom);
        path.quadTo(cx - w * 1.4f, top + size * 0.3f, cx, top);
        path.close();
        canvas.drawPath(path, paint);
        paint.setColor(0xFF42A5F5);
        canvas.drawCircle(cx, top + size * 0.4f, w * 0.5f, paint);
    }
}
