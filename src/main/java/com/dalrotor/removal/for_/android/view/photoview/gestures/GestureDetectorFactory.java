/*
 * Picks a GestureDetector implementation for the running API level and attaches the listener
 * before returning it.
 */
package com.dalrotor.removal.for_.android.view.photoview.gestures;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {

    public static GestureDetector newInstance(Context context, OnGestureListener listener) {
        final int SDK = Build.VERSION.SDK_INT;
        GestureDetector detector;
        // API levels below 5 lack pointer ids and levels below 8 lack ScaleGestureDetector, so
        // each branch takes the richest detector the platform supports; e.g. level 7 gets
        // MultiPointerGestureDetector.
        if (SDK < 5) {
            detector = new BaseGestureDetector(context);
        } else if (SDK < 8) {
            detector = new MultiPointerGestureDetector(context);
        } else {
            detector = new ScalingGestureDetector(context);
        }
        detector.setOnGestureListener(listener);
        return detector;
    }
}
