/*
 * Contract for touch detectors: each MotionEvent goes to onTouchEvent, results arrive through the
 * listener given to setOnGestureListener, and isDragging/isScaling report the current state.
 */
package com.dalrotor.removal.for_.android.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean isDragging();

    public boolean isScaling();

    public boolean onTouchEvent(MotionEvent ev);

    public void setOnGestureListener(OnGestureListener listener);

}
