package com.dalrotor.removal.for_.android.locker;

import android.animation.Animator;

/**
 * An Animator listener that only needs onAnimationEnd.
 */
public abstract class AnimatorEndListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
