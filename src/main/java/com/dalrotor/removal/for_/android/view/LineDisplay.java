/*
 * Fills its whole bounds with a rounded rectangle with 3dp corners in one colour. The colour
 * starts as a fixed opaque default and can be replaced through setViewColor.
 */
package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.util.DensityUtil;

public class LineDisplay extends View {
    private int viewWidth;
    private int viewHeight;
    private Paint paint;

    private int cornerRadius;

    public LineDisplay(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        cornerRadius = DensityUtil.dpToPx(3f, getResources());
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFA5AFBE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is read at draw time, so the shape follows any resize.
        viewWidth = getWidth();
        viewHeight = getHeight();
        canvas.drawRoundRect(new RectF(0, 0, viewWidth, viewHeight), cornerRadius, cornerRadius, paint);
    }

    /**
     * Changes only the paint colour and schedules a redraw.
     */
    public void setViewColor(int colorInt){
        paint.setColor(colorInt);
        invalidate();
    }
}
