/*
 * Creates a BaseFloatWindow whose content is an inflated layout and whose duration is set by
 * makeText. init then applies its own window animation and replaces the window flags.
 */
package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.fentedex.util.LogUtil;
import com.dalrotor.removal.for_.android.R;

public class FloatToast extends BaseFloatWindow {
    public FloatToast(final Context context) {
        super(context);
    }

    static public FloatToast makeText(Context context, CharSequence text, long duration) {
        FloatToast result = new FloatToast(context);
        // The layout's root view must be a ViewContainer, or this cast throws ClassCastException.
        ViewContainer v = (ViewContainer) LayoutInflater.from(context).inflate(R.layout.grid_item_cleared_app, null);
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    LogUtil.e("TransparentFloatView", "KEYCODE_BACK");
                }
                // Returning false leaves the key event unconsumed, so back handling continues
                // after the log line.
                return false;
            }
        });
        result.contentView = v;
        result.duration = duration;
        return result;
    }


    @Override
    protected void init(Context context) {
        super.init(context);
        layoutParams.windowAnimations = R.style.Animation_FloatWindow;
        // Setting flags to 0 replaces whatever flags super.init set.
        layoutParams.flags = 0;
    }
}
