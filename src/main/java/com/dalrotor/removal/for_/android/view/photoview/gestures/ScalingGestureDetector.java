/*
 * Adds pinch scaling on top of the multi-pointer drag handling. Every event goes first to an
 * android ScaleGestureDetector, whose listener forwards each finite scale factor and focus point
 * to the shared OnGestureListener. The event then goes to the drag and fling logic of the parent
 * classes, so one event can produce both a scale and a drag callback.
 */
package com.dalrotor.removal.for_.android.view.photoview.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(8)
public class ScalingGestureDetector extends MultiPointerGestureDetector {

    protected final ScaleGestureDetector scaleDetector;

    /**
     * Instantiates a new ScalingGestureDetector
     *
     * @param context
     */
    public ScalingGestureDetector(Context context) {
        super(context);
        ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                float scaleFactor = detector.getScaleFactor();

                // A NaN or infinite factor is not forwarded. Returning false tells
                // ScaleGestureDetector the event was not handled, so it keeps accumulating
                // movement.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;
                listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets every scale gesture begin, with no condition.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        scaleDetector = new ScaleGestureDetector(context, mScaleListener);
    }

    @Override
    public boolean isScaling() {
        // Reports whether ScaleGestureDetector is currently inside a scale gesture.
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

}
