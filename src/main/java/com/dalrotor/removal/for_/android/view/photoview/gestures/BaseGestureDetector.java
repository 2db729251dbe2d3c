/*
 * Turns a stream of single-pointer touch events into drag and fling callbacks on an
 * OnGestureListener. On down, onTouchEvent starts a VelocityTracker. Once the finger has travelled
 * past the touch slop, it reports movement as onDrag deltas, and on up it computes the velocity
 * and may report onFling. lastX and lastY hold the last reported position, and getEventX/getEventY
 * are hooks that a subclass overrides to read a chosen pointer. setOnGestureListener must be
 * called before any move passes the slop, because listener is used without a null check.
 */
package com.dalrotor.removal.for_.android.view.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class BaseGestureDetector implements GestureDetector {
    private boolean dragging;
    /**
     * Both thresholds come from ViewConfiguration, already scaled for the screen density, and are
     * fixed at construction.
     */
    final float minFlingVelocity;
    final float touchSlop;
    protected OnGestureListener listener;
    /**
     * Package-private so MultiPointerGestureDetector can move the reference point when the tracked
     * pointer changes.
     */
    float lastX;
    float lastY;
    private VelocityTracker velocityTracker;

    public BaseGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Overridable read of the event position; this version reads the first pointer.
     */
    float getEventX(MotionEvent event) {
        return event.getX();
    }

    float getEventY(MotionEvent event) {
        return event.getY();
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action is compared, so actions that carry a pointer index, such as a secondary
        // pointer going up, match no case and change nothing here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                }
                lastX = getEventX(event);
                lastY = getEventY(event);
                // Each gesture starts undecided; dragging becomes true only after the slop check
                // below.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final float x = getEventX(event), y = getEventY(event);
                final float dx = x - lastX, dy = y - lastY;

                // lastX/lastY stay at the down point until dragging starts, so the distance
                // accumulates. With a slop of 8, a move of dx=6, dy=8 gives 10 and starts
                // dragging, and that first onDrag carries the whole (6, 8).
                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (dragging) {
                    listener.onDrag(dx, dy);
                    // The reference point advances only while dragging, so each later onDrag
                    // reports the step since the previous move.
                    lastX = x;
                    lastY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (null != velocityTracker) {
                        lastX = getEventX(event);
                        lastY = getEventY(event);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(event);
                        // A unit of 1000 ms makes getXVelocity/getYVelocity pixels per second,
                        // which is comparable with minFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

                        // If the velocity reaches minVelocity, perform
                        // a fling
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // A fling fires when either axis alone reaches the minimum, e.g.
                            // vX=-50, vY=900 with a minimum of 100. The velocities are passed
                            // negated, with the up position as the start.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    // Recycled on every up, whether or not a drag happened, and set to null so
                    // later events skip it until the next down.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        // Every event is reported as consumed, whatever its action.
        return true;
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

}
