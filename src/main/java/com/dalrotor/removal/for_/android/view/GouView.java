/*
 * Draws up to two white line segments forming a check mark. The first segment appears once
 * checkMidX is positive and runs from the left edge, two thirds of the way down, to (checkMidX,
 * checkMidY). The second appears once checkMidX passes a third of the width and ends at (thirdX,
 * thirdY). onMeasure resets thirdX to a third of the measured width.
 */
package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GouView extends View {

    private Paint paint;
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Applied to the paint on every draw, so a value from setPaintSize takes effect on the next
     * redraw.
     */
    private float strokeWidth = 10f;
    private int checkMidX;
    private float checkMidY;

    private int thirdX;
    private float thirdY;

    public boolean checked = false;


    public GouView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // The width is still 0 in the constructor, so thirdX stays 0 until onMeasure runs.
        thirdX = 1 * getWidth() / 3;
    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(strokeWidth);
        if (checkMidX > 0){
            canvas.drawLine(0, 2 * getHeight() / 3, checkMidX, checkMidY, paint);
        }

        // Integer division decides the threshold: with a width of 90, checkMidX must exceed 30.
        if (checkMidX > getWidth() / 3 ){
            canvas.drawLine(getWidth() / 3, getHeight(), thirdX, thirdY, paint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        thirdX = 1 * measuredWidth / 3;
    }

    /**
     * Does not invalidate, so the new size appears only on the next redraw.
     */
    public void setPaintSize(float size){
        this.strokeWidth = size;
    }
}
