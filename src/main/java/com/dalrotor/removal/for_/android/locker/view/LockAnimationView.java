/*
 * Draws a 3x3 grid of dots at 1/6, 1/2 and 5/6 of the view's width and height, and animates a line
 * down the left column and then along the bottom row. start runs a Timer task every 50 ms that
 * advances the line and redraws from the timer thread, then calls the listener and stops itself at
 * the end. onDraw stores the dot coordinates used by start, so start must follow setDuration and
 * the first draw.
 */
package com.dalrotor.removal.for_.android.locker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dalrotor.removal.for_.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class LockAnimationView extends View {

	private AnimationEndListener listener;
	private float animatedY;
	private float animatedX = 0;
	private float left;
	private float bottom = 0;
	private boolean animating;
	private boolean delayDone;
	private float centerX;
	private float centerY;
	private float right;
	private float top;
	private Paint paint;
    private Context context;
	private long duration;
	private Timer timer;
	private TimerTask timerTask;

	public LockAnimationView(Context context) {
		this(context, null);
	}

	public LockAnimationView(Context context, AttributeSet atts) {
		super(context, atts);

        this.context = context;
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.dot));
		paint.setAntiAlias(true);
		paint.setStrokeWidth(dpToPx(context,1));
		animating = false;
		delayDone = false;
	}

	/**
	 * Also records the grid coordinates; before the first draw they are all zero, so start has no
	 * distance to cover.
	 */
	private void drawDots(int width, int height, Canvas canvas) {
		left = width / 6f;
		top = height / 6f;
		centerX = width / 2f;
		centerY = height / 2f;
		right = width / 6f * 5f;
		bottom = height / 6f * 5f;
        int dotSize = dpToPx(context,2);
		canvas.drawCircle(left, top, dotSize, paint);
		canvas.drawCircle(centerX, top, dotSize, paint);
		canvas.drawCircle(right, top, dotSize, paint);
		canvas.drawCircle(left, centerY, dotSize, paint);
		canvas.drawCircle(centerX, centerY, dotSize, paint);
		canvas.drawCircle(right, centerY, dotSize, paint);
		canvas.drawCircle(left, bottom, dotSize, paint);
		canvas.drawCircle(centerX, bottom, dotSize, paint);
		canvas.drawCircle(right, bottom, dotSize, paint);
	}

    /**
     * Rounds to the nearest pixel; 2 dp at density 2.625 gives 5.25 + 0.5 = 5.75, truncated to 5.
     */
    public int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5f);
    }

	public void initialData() {
		animatedY = top;
		animatedX = left;

		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawDots(getWidth(), getHeight(), canvas);
		// While idle, both lines have zero length at the top-left dot.
		if (!animating) {
			animatedY = top;
			animatedX = left;
		}
		canvas.drawLine(left, top, left, animatedY, paint);
		canvas.drawLine(left, bottom, animatedX, bottom, paint);
		super.onDraw(canvas);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setListener(AnimationEndListener listener) {
		this.listener = listener;
	}

	public interface AnimationEndListener {
		void onAnimationEndListener();
	}

	/**
	 * Example: duration 2000 gives vCount 10; a 600 px height gives top 100 and bottom 500, so
	 * step = 400 / 10 / 2 = 20 px, and the vertical leg takes 20 ticks of 50 ms, about half the
	 * duration. Below 200 ms vCount is 0 and step is infinite, so each leg is clamped and finishes
	 * in one tick.
	 */
	public synchronized void start() {
		if (duration == 0) {
			return;
		}
		animating = true;
		animatedY = top;
		animatedX = left;

		final long perTime = 50;

		long vCount = duration / 2 / 100;

		final float step = (bottom - top) / vCount / 2;

		// Cancels any running animation so a restart never has two tasks moving the same fields.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		final Timer newTimer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				if (animatedY < bottom) {
					animatedY += step;
					if (animatedY > bottom) {
						animatedY = bottom;
					}
					postInvalidate();
				} else if (animatedX < right) {
					// delayDone is reset only in initPaint, so the 100 ms pause at the corner
					// happens only in the first animation of this view.
					if (!delayDone) {
						SystemClock.sleep(100);
						delayDone = true;
					}
					animatedX += step;
					if (animatedX > right) {
						animatedX = right;
					}
					postInvalidate();
				} else {
					// The listener runs on the timer thread, not the UI thread.
					if (listener != null) {
						listener.onAnimationEndListener();
					}
					newTimer.cancel();
					cancel();
					synchronized (LockAnimationView.this) {
						// Only the current timer clears shared state, so an older task finishing
						// late cannot reset a newer start.
						if (timer == newTimer) {
							timer = null;
							timerTask = null;
							animating = false;
						}
					}
				}

			}
		};

		timer = newTimer;
		newTimer.schedule(timerTask, 0, perTime);

	}
}
