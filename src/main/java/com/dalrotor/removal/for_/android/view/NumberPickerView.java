package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Wheel picker of whole numbers from min to max (wrapping round): the chosen value sits between
 * two dividers with its neighbours above and below; dragging up or down turns the wheel.
 */
public class NumberPickerView extends View {
    private static final int ROWS = 3;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private int min;
    private int max;
    private int current;
    private int selectedTextColor = 0xFF3C82DC;
    private int normalTextColor = 0xFF9E9E9E;
    private float lastY;
    private float offset;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        dividerPaint.setColor(selectedTextColor);
    }

    public void setData(int min, int max, int current) {
        this.min = min;
        this.max = max;
        this.current = Math.max(min, Math.min(current, max));
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    /** The chosen value as shown, two digits wide. */
    public String getContentByCurrValue() {
        return format(current);
    }

    private String format(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    private int wrap(int value) {
        int count = max - min + 1;
        return min + ((value - min) % count + count) % count;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rowHeight = getHeight() / (float) ROWS;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                while (offset > rowHeight / 2) {
                    offset -= rowHeight;
                    current = wrap(current - 1);
                }
                while (offset < -rowHeight / 2) {
                    offset += rowHeight;
                    current = wrap(current + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = getHeight() / (float) ROWS;
        float cx = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, dividerPaint);
        canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, dividerPaint);
        if (max < min) {
            return;
        }
        for (int i = -ROWS / 2 - 1; i <= ROWS / 2 + 1; i++) {
            float y = centerY + i * rowHeight + offset;
            boolean selected = i == 0;
            textPaint.setColor(selected ? selectedTextColor : normalTextColor);
            textPaint.setTextSize(rowHeight * (selected ? 0.55f : 0.42f));
            float baseline = y - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(format(wrap(current + i)), cx, baseline, textPaint);
        }
    }
}
