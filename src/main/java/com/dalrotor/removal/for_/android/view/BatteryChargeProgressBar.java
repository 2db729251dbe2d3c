package com.dalrotor.removal.for_.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing the battery level; while charging, a lighter arc keeps filling from the level
 * towards full.
 */
public class BatteryChargeProgressBar extends View {
    private int progress;
    private int batteryColor = 0xFF87C837;
    private float chargeFraction;
    private ValueAnimator chargeAnimator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public BatteryChargeProgressBar(Context context) {
        this(context, null);
    }

    public BatteryChargeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setBatteryColor(int color) {
        batteryColor = color;
        invalidate();
    }

    public void startCharging() {
        if (isStarted()) {
            return;
        }
        chargeAnimator = ValueAnimator.ofFloat(0f, 1f);
        chargeAnimator.setDuration(1500);
        chargeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        chargeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                chargeFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        chargeAnimator.start();
    }

    public void stopCharging() {
        if (chargeAnimator != null) {
            chargeAnimator.cancel();
            chargeAnimator = null;
        }
        chargeFraction = 0;
        invalidate();
    }

    public boolean isStarted() {
        return chargeAnimator != null && chargeAnimator.isStarted();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopCharging();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 14f;
        float left = (getWidth() - size) / 2 + stroke / 2, top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x33FFFFFF);
        canvas.drawArc(oval, 0, 360, false, paint);
        float level = 3.6f * Math.max(0, Math.min(progress, 100));
        paint.setColor(batteryColor);
        canvas.drawArc(oval, -90, level, false, paint);
        if (chargeFraction > 0) {
            paint.setAlpha(96);
            canvas.drawArc(oval, -90 + level, (360 - level) * chargeFraction, false, paint);
        }
    }
}
