package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A view shown in its own window above other apps, hidden again after duration ms (0 keeps it).
 */
public class BaseFloatWindow {
    protected View contentView;
    protected long duration;
    protected int gravity = Gravity.CENTER;
    protected WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private boolean showing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public BaseFloatWindow(Context context) {
        init(context);
    }

    protected void init(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
    }

    public void show() {
        if (showing || contentView == null) {
            return;
        }
        layoutParams.gravity = gravity;
        windowManager.addView(contentView, layoutParams);
        showing = true;
        if (duration > 0) {
            handler.postDelayed(hideRunnable, duration);
        }
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        if (showing) {
            showing = false;
            windowManager.removeView(contentView);
        }
    }
}
