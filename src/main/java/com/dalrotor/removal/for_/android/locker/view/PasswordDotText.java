/*
 * Shows password progress as a row of circles, filled for each character entered and outlined for
 * the rest, instead of drawing the text. The slot count comes from the length of
 * LockConfig.lockQuestion, or 6 if that is empty, and a length filter caps input at that count.
 * Each text change copies the text and redraws.
 */
package com.dalrotor.removal.for_.android.locker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.locker.LockConfig;

public class PasswordDotText extends TextView implements TextWatcher {
	String text = "";
	Paint paint;
	private final float density;
	private int passwordLength = 6;

	public PasswordDotText(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		density = outMetrics.density;

		paint = new Paint();
		paint.setStrokeWidth(0.8f * density);
		paint.setAntiAlias(true);
		paint.setColor(0xff999999);

		passwordLength = getPasswordLength(context);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(passwordLength) });

		addTextChangedListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}
	
	/**
	 * Example: lockQuestion "1234" gives 4 slots; a null or empty value gives 6.
	 */
	public int getPasswordLength(Context context) {
		LockConfig config = new LockConfig(context);
		int length = 6;
		if (config.lockQuestion != null && config.lockQuestion.length() > 0) {
			length = config.lockQuestion.length();
		}
		return length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// Example: width 300 with 6 slots gives gap 50, so circle centers fall at 25, 75, 125 and
		// so on.
		float gap = w / passwordLength;
		int currentLength = text.length();
		for (int i = 0; i < passwordLength; i++) {
			if (i >= currentLength) {
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(gap * i + gap / 2, h / 2, 3 * density, paint);
			} else {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(gap * i + gap / 2, h / 2, 4 * density, paint);
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		text = s + "";
		invalidate();
	}
	
	/**
	 * Replaces all input filters with a single length filter.
	 */
	public void setPasswordLength(int length) {
		passwordLength = length;
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		invalidate();
	}
}
