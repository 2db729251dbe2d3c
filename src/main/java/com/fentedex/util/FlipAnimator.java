package com.fentedex.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ViewFlipper;

public class FlipAnimator {

    public enum FlipDirection {
        LEFT_RIGHT
    }

    // Turns the current child away about its vertical axis, then turns the next one in.
    public static void flipTransition(final ViewFlipper flipper, FlipDirection direction, final long duration) {
        final View current = flipper.getCurrentView();
        ObjectAnimator out = ObjectAnimator.ofFloat(current, "rotationY", 0, 90).setDuration(duration / 2);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                current.setRotationY(0);
                flipper.showNext();
                ObjectAnimator.ofFloat(flipper.getCurrentView(), "rotationY", -90, 0).setDuration(duration / 2).start();
            }
        });
        out.start();
    }
}
