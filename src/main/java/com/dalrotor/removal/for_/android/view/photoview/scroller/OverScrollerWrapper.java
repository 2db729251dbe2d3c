/*
 * Adapts android OverScroller to the ScrollerCompat interface, forwarding each call. The one
 * change is that the first computeScrollOffset after a fling advances the scroller twice and
 * returns the second result. ModernScroller overrides that step away.
 */
package com.dalrotor.removal.for_.android.view.photoview.scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(9)
public class OverScrollerWrapper extends ScrollerCompat {
    /**
     * Set by fling and cleared by the next computeScrollOffset.
     */
    private boolean flingPending = false;
    protected final OverScroller scroller;

    public OverScrollerWrapper(Context context) {
        this.scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        if (flingPending) {
            // The result of this extra call is dropped; only the second call's result is returned.
            scroller.computeScrollOffset();
            flingPending = false;
        }
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        flingPending = true;
        // overX/overY are passed on, so a fling may travel that far beyond the min/max bounds.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }
}
