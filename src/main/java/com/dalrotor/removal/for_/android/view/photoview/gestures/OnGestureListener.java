package com.dalrotor.removal.for_.android.view.photoview.gestures;

/**
 * Receives results from a GestureDetector. In the detectors here, fling velocities are in pixels
 * per second and negated from the finger's motion.
 */
public interface OnGestureListener {

    /**
     * Callback for when the user drags or scrolls
     *
     * @param dx
     * @param dy
     */
    public void onDrag(float dx, float dy);

    /**
     * Callback for when the user flings after a drag.
     *
     * @param startX
     * @param startY
     * @param velocityX
     * @param velocityY
     */
    public void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * Callback for scaling and resizing
     *
     * @param scaleFactor
     * @param focusX
     * @param focusY
     */
    public void onScale(float scaleFactor, float focusX, float focusY);

}
