/*
 * Draws a diagonal shine across the whole view as a repeating gradient that is transparent except
 * for an opaque white peak in the middle. The paint and size fields come from BaseView.
 */
package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

public class FlashView extends BaseView {


    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // transparent white, opaque white in the middle, transparent white
        LinearGradient mLinearGradient = new LinearGradient(viewWidth / 2.0F - viewHeight / 2.0F, 0, viewWidth / 2.0F + viewHeight / 2.0F, viewHeight, new int[]{0x00FFFFFF, 0x00FFFFFF, 0xFFFFFFFF, 0x00FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.REPEAT);

        // The gradient runs from (w/2 - h/2, 0) to (w/2 + h/2, h), a 45° band centred across the
        // width. For w=300 and h=100 it spans (100,0) to (200,100); REPEAT tiles it beyond that
        // span.
        paint.setShader(mLinearGradient);

        canvas.drawRect(new RectF(0, 0, viewWidth, viewHeight), paint);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stroke width is one tenth of viewWidth, so a width of 300 gives 30.
        paint.setStrokeWidth(viewWidth / 10.0F);
    }
}
