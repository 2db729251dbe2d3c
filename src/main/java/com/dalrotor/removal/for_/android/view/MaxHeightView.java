/*
 * FrameLayout that caps its height at maxHeight. The cap starts at a 200dp default, can be set by
 * the second XML attribute, and is then lowered to heightRatio of the screen height. onMeasure
 * replaces the height spec so the content cannot grow past the cap.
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

public class MaxHeightView extends FrameLayout {
    /**
     * Evaluated once at class load from the application instance's resources.
     */
    private static final float DEFAULT_MAX_HEIGHT = DensityUtil.dpToPx(200f, ApplicationEx.getInstance()
                .getResources());
    /**
     * Share of the screen height allowed, 0.6 unless XML sets attribute index 0.
     */
    private float heightRatio = 0.6f;
    private float maxHeight;

    public MaxHeightView(Context context) {
        super(context);
        maxHeight = DEFAULT_MAX_HEIGHT;
        clampHeight();
    }

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxHeight = DEFAULT_MAX_HEIGHT;
        // Reading attributes first means an XML maximum is still clamped by the screen ratio.
        readAttributes(context, attrs);
        clampHeight();
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxHeight = DEFAULT_MAX_HEIGHT;
        readAttributes(context, attrs);
        clampHeight();
    }

    private int getScreenHeight(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * Example: a 1600 px screen with ratio 0.6 allows 960, so 200dp at density 2 (400 px) stays
     * 400. A zero or negative maximum becomes 960.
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
        // Attributes absent from XML are not visited and keep their defaults.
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

        // Whatever the mode, the height spec is lowered to maxHeight when it exceeds it. An
        // unspecified spec becomes AT_MOST maxHeight; other modes are kept.
        if (specMode == MeasureSpec.EXACTLY && !(size <= maxHeight))
            size = (int) maxHeight;

        // An unbounded request becomes AT_MOST maxHeight, so the content can still be shorter than
        // the cap.
        if (specMode == MeasureSpec.UNSPECIFIED) {
            size = (int) maxHeight;
            mode = MeasureSpec.AT_MOST;
        }

        if (specMode == MeasureSpec.AT_MOST && !(size <= maxHeight))
            size = (int) maxHeight;

        // Example with a 400 px cap: EXACTLY 600 becomes EXACTLY 400, and AT_MOST 300 stays
        // unchanged.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
