/*
 * FrameLayout that caps its own height at maxHeight. The cap starts at a 468dp default, may be
 * replaced by an XML dimension, and is then limited to heightRatio of the screen height. onMeasure
 * rewrites the incoming height spec so the layout is never measured taller than the cap.
 */
package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fentedex.util.DensityUtil;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;

public class MaxHeightBedsideView extends FrameLayout {
    /**
     * Computed once, when the class loads, from the application instance's resources.
     */
    private static final float DEFAULT_MAX_HEIGHT = DensityUtil.dpToPx(468f, ApplicationEx.getInstance()
                .getResources());
    /**
     * Fraction of the screen height allowed; XML may override the 0.6 default.
     */
    private float heightRatio = 0.6f;
    private float maxHeight;

    public MaxHeightBedsideView(Context context) {
        super(context);
        maxHeight = DEFAULT_MAX_HEIGHT;
        clampHeight();
    }

    public MaxHeightBedsideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxHeight = DEFAULT_MAX_HEIGHT;
        // Attributes are read before clamping, so XML values are also limited by the screen.
        readAttributes(context, attrs);
        clampHeight();
    }

    public MaxHeightBedsideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxHeight = DEFAULT_MAX_HEIGHT;
        readAttributes(context, attrs);
        clampHeight();
    }

    /**
     * Pixel height of the default display.
     */
    private int getScreenHeight(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * Example: a 2000 px screen with ratio 0.6 allows 1200; a 468dp default at density 3 (1404 px)
     * drops to 1200. A non-positive maxHeight falls back to the ratio alone.
     */
    private void clampHeight() {
        if (maxHeight <= 0) {
            maxHeight = heightRatio * getScreenHeight(getContext());
        } else {
            maxHeight = Math.min(maxHeight, heightRatio * getScreenHeight(getContext()));
        }
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.MaxHeightView);
        // Only attributes actually present are visited: index 0 sets the ratio and index 1 the
        // maximum, and missing ones keep their earlier values.
        final int indexCount = array.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = array.getIndex(i);
            if (attr == 0) {
                heightRatio = array.getFloat(attr, 0.6f);
            } else if (attr == 1) {
                maxHeight = array.getDimension(attr, DEFAULT_MAX_HEIGHT);
            }
        }
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int specMode = MeasureSpec.getMode(heightMeasureSpec);
        final int specSize = MeasureSpec.getSize(heightMeasureSpec);

        int size = specSize;
        int mode = specMode;

        // In every mode a size above maxHeight is cut down to it. An unspecified spec becomes
        // AT_MOST maxHeight; other modes are kept and smaller sizes pass through unchanged.
        if (specMode == MeasureSpec.EXACTLY && !(size <= maxHeight))
            size = (int) maxHeight;

        // Without a bound from the parent, the cap itself becomes the AT_MOST limit.
        if (specMode == MeasureSpec.UNSPECIFIED) {
            size = (int) maxHeight;
            mode = MeasureSpec.AT_MOST;
        }

        if (specMode == MeasureSpec.AT_MOST && !(size <= maxHeight))
            size = (int) maxHeight;

        // Example with a 1200 px cap: AT_MOST 1500 becomes AT_MOST 1200, while EXACTLY 800 passes
        // through as EXACTLY 800.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
