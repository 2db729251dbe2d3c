package com.fentedex.util;

import android.animation.Animator;
import android.view.animation.Animation;

/**
 * Listeners with empty methods, so a caller overrides only the ones it needs.
 */
public class AnimatorUtil {

    public static class AnimationListener implements Animator.AnimatorListener {
        public void onAnimationStart(Animator animation) {
        }

        public void onAnimationEnd(Animator animation) {
        }

        public void onAnimationCancel(Animator animation) {
        }

        public void onAnimationRepeat(Animator animation) {
        }
    }

    public static abstract class AnimationEndListener implements Animation.AnimationListener {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }
}
