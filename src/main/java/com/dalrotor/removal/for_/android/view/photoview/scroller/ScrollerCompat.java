/*
 * A common scrolling interface with a factory that picks an implementation by API level, so
 * callers use the same fling, offset and position calls on every level.
 */
package com.dalrotor.removal.for_.android.view.photoview.scroller;

import android.content.Context;
import android.os.Build;

public abstract class ScrollerCompat {
    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract int getCurrX();

    public abstract int getCurrY();

    public abstract boolean isFinished();

    public static ScrollerCompat getScroller(Context context) {
        // OverScroller exists only from API 9, so older levels use the plain Scroller wrapper.
        // From level 14, ModernScroller is used, which skips the pending-fling step.
        if (Build.VERSION.SDK_INT < 9)
            return new ScrollerWrapper(context);
        return Build.VERSION.SDK_INT < 14 ? new OverScrollerWrapper(context) : new ModernScroller(context);
    }

}
