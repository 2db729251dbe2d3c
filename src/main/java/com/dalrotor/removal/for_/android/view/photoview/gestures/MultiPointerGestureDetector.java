/*
 * Extends the drag and fling logic to multi-touch by following one active pointer. onTouchEvent
 * updates the active pointer id from the masked action and converts it to an index for this event.
 * It then hands the event to BaseGestureDetector, whose getEventX/getEventY calls read that index
 * through the overrides here.
 */
package com.dalrotor.removal.for_.android.view.photoview.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

@TargetApi(5)
public class MultiPointerGestureDetector extends BaseGestureDetector {
    /**
     * -1 means no pointer is tracked, which holds between an up or cancel and the next down.
     */
    private int activePointerId = -1;
    private int activePointerIndex = 0;

    public MultiPointerGestureDetector(Context context) {
        super(context);
    }

    @Override
    float getEventX(MotionEvent event) {
        // If the stored index is not valid for this event, e.g. -1 from findPointerIndex, the
        // exception is caught and the first pointer's position is used instead.
        try {
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    @Override
    float getEventY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index bits so that secondary pointer actions can be matched.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = com.dalrotor.removal.for_.android.view.photoview.PointerCompat.getPointerIndex(event.getAction());
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // When the tracked pointer lifts, another takes over: lifting index 0 promotes
                    // index 1, and lifting any other promotes index 0. lastX/lastY jump to the new
                    // pointer so the next move does not report the gap as a drag.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
        }
        // Recomputed on every event because a pointer's index can differ between events while its
        // id stays fixed; with no active pointer, id 0 is looked up.
        activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
        // Runs after the id and index update, so the parent class reads positions from the right
        // pointer.
        return super.onTouchEvent(event);
    }
}
