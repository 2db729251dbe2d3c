/*
 * Records the row under each press and measures as a fully expanded list. A release or cancel over
 * a different row, or over empty space, clears the pressed state and consumes the event, so
 * ListView never sees it. A release over the same row is passed on normally.
 */
package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that drops the pressed state when a touch ends on another item
 * and swallows move events.
 */
public class MyListView extends ListView {

    /**
     * Row under the last press, or -1 when the press landed outside every row.
     */
    private int pressedPosition;

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            int act = event.getActionMasked() & MotionEvent.ACTION_MASK;
            if (act == MotionEvent.ACTION_DOWN) {
                pressedPosition = pointToPosition((int) event.getX(), (int) event.getY());
                return super.dispatchTouchEvent(event);
            } else if (act == MotionEvent.ACTION_MOVE) {
                // Move events never reach ListView, so dragging neither scrolls the list nor
                // cancels the press.
                return true;
            } else if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
                int pos = pointToPosition((int) event.getX(), (int) event.getY());
                // Example: a press on row 2 and a release on row 4 clear the pressed state, and no
                // click happens on either row.
                if (pos != pressedPosition) {
                    setPressed(false);
                    invalidate();
                    return true;
                } else {
                    return super.dispatchTouchEvent(event);
                }
            }
        } catch (Exception e) {

        }
        // Reached for other actions, such as extra pointers, and after any exception in the
        // handling above.
        return super.dispatchTouchEvent(event);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The large AT_MOST bound makes the list measure the full height of its rows.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE / 4, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
