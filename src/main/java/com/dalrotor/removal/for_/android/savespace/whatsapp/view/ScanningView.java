/*
 * Draws a pie-shaped sweep-gradient wedge that rotates as a scanning animation. startScan
 * schedules a TimerTask that adds 5 degrees to angle and calls postInvalidate, because it runs off
 * the UI thread. onDraw then rotates the canvas by angle about the centre and draws the wedge.
 * stopScan cancels and clears the timer and task, which makes isStartScan false.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class ScanningView extends View {
    private int width, height;
    private Paint paint;
    private RectF bounds;


    private Shader shader;

    private int angle = 30;
    private int sweepAngle = -120;

    private Timer scanTimer;
    private TimerTask scanTask;

    public ScanningView(Context context) {
        this(context, null);
    }

    public ScanningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();

    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public boolean isStartScan() {
        return scanTimer != null && scanTask != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The size is read on the first draw where either value is still zero, which is after
        // layout has given the view real dimensions, and is then kept.
        if (width == 0 || height == 0) {
            width = getWidth();
            height = getHeight();
            bounds = new RectF(0, 0, width, height);
        }

        if (shader == null) {
            // The shader is built once and centred on the view; null positions spread the colours
            // evenly around the circle.
            shader = new SweepGradient(width / 2,
                    height / 2,
                    new int[]{0xFFFFFF, 0xFFFFFF, 0xC858, 0x8E00C858},
                    null);
            paint.setShader(shader);
        }


        canvas.rotate(angle, width / 2, height / 2);
        // A start of 0 with a sweep of -120 draws 120 degrees counter-clockwise, and useCenter
        // true closes the arc into a slice through the centre.
        canvas.drawArc(bounds, 0, sweepAngle, true, paint);
    }

    public void startScan() {
        scanTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs after a 200 ms delay and then every 20 ms, so 5 degrees per tick
                // gives 250 degrees per second, or one turn in about 1.44 s.
                angle += 5;
                postInvalidate();
            }
        };

        scanTimer = new Timer();
        scanTimer.schedule(scanTask, 200, 20);
    }

    public void stopScan() {
        if (scanTask != null && scanTimer != null) {
            scanTimer.cancel();
            scanTask.cancel();

            scanTimer = null;
            scanTask = null;
        }
    }
}
