package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout drawn as a white speech bubble whose pointer sits on the given edge, at the given
 * distance in px from the left.
 */
public class BubbleRelativeLayout extends RelativeLayout {

    public enum BubbleDirection {
        BOTTOM
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final float arrowSize;
    private final float radius;
    private BubbleDirection direction;
    private int arrowOffset;

    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arrowSize = 8 * density;
        radius = 6 * density;
        paint.setColor(0xFFFFFFFF);
        setWillNotDraw(false);
    }

    public void setBubbleParams(BubbleDirection direction, int arrowOffset) {
        if (this.direction == null) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) arrowSize);
        }
        this.direction = direction;
        this.arrowOffset = arrowOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bottom = direction == BubbleDirection.BOTTOM ? getHeight() - arrowSize : getHeight();
        rect.set(0, 0, getWidth(), bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (direction == BubbleDirection.BOTTOM) {
            path.reset();
            path.moveTo(arrowOffset - arrowSize, bottom);
            path.lineTo(arrowOffset, bottom + arrowSize);
            path.lineTo(arrowOffset + arrowSize, bottom);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
