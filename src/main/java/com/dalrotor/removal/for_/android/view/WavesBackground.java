package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A disc in the given color inside two fainter rings of the same color, drawn behind an icon.
 */
public class WavesBackground extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0xFF3C82DC;

    public WavesBackground(Context context) {
        super(context);
    }

    public WavesBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        int[] alphas = {0x30, 0x60, 0xFF};
        float[] radii = {r, r * 0.85f, r * 0.7f};
        for (int i = 0; i < 3; i++) {
            paint.setColor(color);
            paint.setAlpha(alphas[i] * Color.alpha(color) / 0xFF);
            canvas.drawCircle(cx, cy, radii[i], paint);
        }
    }
}
