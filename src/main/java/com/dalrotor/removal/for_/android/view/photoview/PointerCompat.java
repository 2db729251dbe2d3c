package com.dalrotor.removal.for_.android.view.photoview;

import android.view.MotionEvent;

public final class PointerCompat {

    /** Index of the pointer that went up or down in a pointer action. */
    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
