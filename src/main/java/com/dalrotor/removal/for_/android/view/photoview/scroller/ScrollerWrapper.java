/*
 * Backs ScrollerCompat with the plain android Scroller for API levels below 9, forwarding each
 * call unchanged except fling.
 */
package com.dalrotor.removal.for_.android.view.photoview.scroller;

import android.content.Context;
import android.widget.Scroller;

public class ScrollerWrapper extends ScrollerCompat {
    private final Scroller scroller;

    public ScrollerWrapper(Context context) {
        this.scroller = new Scroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        // Returns true while the animation is still running, after updating the values read by
        // getCurrX/getCurrY.
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // Scroller.fling takes no overscroll range, so overX and overY are ignored and the fling
        // stays inside min/max.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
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
