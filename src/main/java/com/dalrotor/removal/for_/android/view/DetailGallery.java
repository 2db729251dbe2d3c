/*
 * Turns each fling into one directional key press, so a swipe moves the gallery by exactly one
 * item instead of scrolling with momentum.
 */
package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that moves by a single item per fling.
 */

public class DetailGallery extends Gallery {

    public DetailGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DetailGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when the second event lies further right than the first, meaning the finger moved
     * rightward.
     */
    private boolean isSwipeRight(MotionEvent event1, MotionEvent event2) {
        return event2.getX() > event1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // A rightward swipe sends DPAD_LEFT to step back one item. Any other swipe, including one
        // with no horizontal movement, sends DPAD_RIGHT. Returning true marks the fling as
        // handled.
        onKeyDown(isSwipeRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }

}
