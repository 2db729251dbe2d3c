package com.dalrotor.removal.for_.android.view.photoview.scroller;

import android.annotation.TargetApi;
import android.content.Context;

/**
 * Used from SDK 14 up, as chosen by ScrollerCompat.getScroller.
 */
@TargetApi(14)
public class ModernScroller extends OverScrollerWrapper {
    public ModernScroller(Context context) {
        super(context);
    }

    /**
     * Reads the offset directly, without the pending-fling step of the parent.
     */
    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }
}
