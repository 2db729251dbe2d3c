package com.dalrotor.removal.for_.android.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Row whose content slides sideways under the finger over a background view. Released past a
 * third of its width it slides out and the row reports a delete; otherwise it slides back.
 */
public class SwipeLayout extends FrameLayout {

    public interface SlideListener {
        /** direction: -1 to the left, 1 to the right. */
        void onSlide(View view, int direction);

        void onDelete(View view);

        void onClick(View view);
    }

    private final int touchSlop;
    private View backgroundView;
    private SlideListener listener;
    private float downX, downY;
    private boolean sliding;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addBackgroundView(View view) {
        if (backgroundView != null) {
            removeView(backgroundView);
        }
        backgroundView = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    startSliding(dx);
                }
                break;
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!sliding && Math.abs(dx) > touchSlop) {
                    startSliding(dx);
                }
                if (sliding) {
                    setContentTranslation(dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    release(ev.getActionMasked() == MotionEvent.ACTION_UP ? dx : 0);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onClick(this);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startSliding(float dx) {
        sliding = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        if (listener != null) {
            listener.onSlide(this, dx < 0 ? -1 : 1);
        }
    }

    private void setContentTranslation(float dx) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != backgroundView) {
                child.setTranslationX(dx);
            }
        }
    }

    private void release(float dx) {
        final boolean delete = Math.abs(dx) > getWidth() / 3f;
        float target = delete ? Math.signum(dx) * getWidth() : 0;
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == backgroundView) {
                continue;
            }
            android.view.ViewPropertyAnimator animator = child.animate().translationX(target).setDuration(200);
            if (first && delete) {
                animator.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (listener != null) {
                            listener.onDelete(SwipeLayout.this);
                        }
                    }
                });
            } else {
                animator.setListener(null);
            }
            first = false;
        }
    }
}
