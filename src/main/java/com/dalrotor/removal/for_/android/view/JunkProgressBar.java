/*
 * Fills the whole view with a background colour, then draws a bar whose width is
 * progress/maxProgress of the view. The bar is shaded from transparent to opaque in one RGB
 * colour. Maximum and starting progress come from XML attributes; setProgress and setProgressColor
 * trigger a redraw.
 */
package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.dalrotor.removal.for_.android.R;

/**
 * 流动渐变条
 */
public class JunkProgressBar extends View {

    private int maxProgress = 100;
    private int progress = 0;
    /**
     * Red, green and blue components in the range 0–255. onDraw reads the first three entries, and
     * setProgressColor stores the caller's array as given.
     */
    private int[] progressColors = {60, 130, 230};
    private int totalProgress = 0;
    private int defaultColor1 = 0x3C82DC;
    private int defaultColor2 = 0xFF3C82DC;
    private int defaultColor3 = 0x0F9B5A;
    private int defaultColor4 = 0xFF0F9B5A;
    private int defaultColor5 = 0xFA913C;
    private int defaultColor6 = 0xFFFA913C;
    private int defaultColor7 = 0xD23C46;
    private int defaultColor8 = 0xFFD23C46;
    private boolean reset = false;
    private int gradientStartColor = 0;
    private int gradientEndColor = 0;

    public JunkProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset = false;

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable
                .CircleProgressBar);
        // Attributes are read by index: index 0 is the maximum (default 100) and index 1 the
        // starting progress (default 0).
        maxProgress = typedArray.getInt(0, 100);
        progress = typedArray.getInt(1, 0);
        typedArray.recycle();


    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public int[] getProgressColor() {
        return progressColors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();

        RectF rect = new RectF(0, 0, w, h);

        Paint pain = new Paint();
        pain.setColor(getResources().getColor(2131427402));
        canvas.drawRect(rect, pain);
        // The start and end colours share the same RGB and differ only in alpha, 0 versus 255.
        gradientStartColor = Color.argb(0, progressColors[0], progressColors[1], progressColors[2]);

        gradientEndColor = Color.argb(255, progressColors[0], progressColors[1], progressColors[2]);

        // The gradient spans exactly the filled width, so the bar always fades from transparent at
        // x=0 to opaque at its right edge. Example: a 400 px view at 30/100 fills 120 px.
        LinearGradient mLinearGradient = new LinearGradient(0, 0, progress * w / maxProgress, h, gradientStartColor, gradientEndColor, Shader.TileMode.MIRROR);
        Paint mPhantomPaint = new Paint();
        mPhantomPaint.setShader(mLinearGradient);
        canvas.drawRect(new RectF(0, 0, progress * w / maxProgress, h), mPhantomPaint);


    }

    /**
     * Does not redraw and does not re-check the current progress against the new maximum.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * A value above maxProgress is dropped without a redraw; there is no lower bound.
     */
    public void setProgress(int progress) {
        reset = false;
        if (progress <= this.maxProgress) {
            this.progress = progress;
        } else {
            return;
        }
        invalidate();
    }


    public void setProgressColor(int[] progressColor) {
        this.progressColors = progressColor;
        invalidate();
    }

    public void setTotalProgress(int progress) {
        this.totalProgress = progress;
    }

}
