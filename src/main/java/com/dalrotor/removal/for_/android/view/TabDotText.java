package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A row of dots, one per page, with the current page's dot in full color and the others faded.
 */
public class TabDotText extends TextView {
    private int dotLength;

    public TabDotText(Context context) {
        super(context);
    }

    public TabDotText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotLength(int length) {
        dotLength = length;
    }

    public void setNumber(int number) {
        SpannableStringBuilder dots = new SpannableStringBuilder();
        int faded = (getCurrentTextColor() & 0x00FFFFFF) | 0x4D000000;
        for (int i = 0; i < dotLength; i++) {
            int start = dots.length();
            dots.append(i == 0 ? "\u25CF" : " \u25CF");
            if (i != number) {
                dots.setSpan(new ForegroundColorSpan(faded), start, dots.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(dots);
    }
}
