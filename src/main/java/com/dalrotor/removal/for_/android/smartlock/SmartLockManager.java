package com.dalrotor.removal.for_.android.smartlock;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fentedex.util.config.ServerConfig;

/**
 * Shows the charging panel over other apps and the lock screen. The window holds a two-page pager:
 * page 0 is empty and swiping to it dismisses, page 1 is the SmartLockPanel.
 */
public class SmartLockManager {

    /** True while the panel window is attached. */
    public static boolean isViewShown = false;

    private static SmartLockManager instance;

    private final Context context;
    private final WindowManager windowManager;
    private ViewPager pager;
    private SmartLockPanel panel;

    private SmartLockManager(Context context) {
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized SmartLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new SmartLockManager(context);
        }
        return instance;
    }

    /**
     * src is where the panel was opened from (0 permission screen, 1 charger at home, 4 charger
     * elsewhere, 5 back from the notification list); all open it the same way.
     */
    public void displayView(int src) {
        if (isViewShown) {
            return;
        }
        panel = SmartLockPanel.getInstance(this, context);
        final View panelView = panel.getView();
        if (panelView.getParent() != null) {
            ((ViewGroup) panelView.getParent()).removeView(panelView);
        }
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = position == 1 ? panelView : new View(context);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(1);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    dismiss();
                }
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        try {
            windowManager.addView(pager, params);
            isViewShown = true;
        } catch (Exception e) {
            // No overlay permission: nothing is shown.
            panel.clear();
            panel = null;
            pager = null;
        }
    }

    public void dismiss() {
        if (pager != null) {
            try {
                windowManager.removeView(pager);
            } catch (Exception e) {
            }
            pager = null;
        }
        if (panel != null) {
            panel.clear();
            panel = null;
        }
        isViewShown = false;
    }

    /** The pager page in front, 1 being the panel; -1 when nothing is shown. */
    public int getCurrentIndex() {
        return pager != null ? pager.getCurrentItem() : -1;
    }

    /**
     * True when the server turns the overlay page off, so charging opens the activity that carries
     * ads instead of this panel.
     */
    public boolean isShowAd() {
        return !ServerConfig.getInstance().smartLockOverlayPage.get();
    }
}
