package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalrotor.removal.for_.android.R;

/**
 * Ring showing progress out of max: a background ring with the progress arc drawn clockwise from
 * the top.
 */
public class CircleProgressBar extends View {
    private int max = 100;
    private int progress;
    private int circlePaintColor = 0xFF3C82DC;
    private int circleProgressBgColor = 0x1F000000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        max = a.getInt(R.styleable.CircleProgressBar_max, 100);
        progress = a.getInt(R.styleable.CircleProgressBar_progress, 0);
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getCirclePaintColor() {
        return circlePaintColor;
    }

    public void setCirclePaintColor(int color) {
        circlePaintColor = color;
        invalidate();
    }

    public int getCircleProgressBgColor() {
        return circleProgressBgColor;
    }

    public void setCircleProgressBgColor(int color) {
        circleProgressBgColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float inset = stroke / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        paint.setStrokeWidth(stroke);
        paint.setColor(circleProgressBgColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(circlePaintColor);
        float ratio = max > 0 ? Math.max(0, Math.min(progress, max)) / (float) max : 0;
        canvas.drawArc(oval, -90, 360 * ratio, false, paint);
    }
}
