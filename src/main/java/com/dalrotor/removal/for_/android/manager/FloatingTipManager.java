/*
 * Shows one floating, non-touchable text tip over other windows while a system settings screen is
 * in front, then takes it down again. A FlagSetting event arrives on an EventBus background thread
 * and waits until isSettingsForeground reports true. It then maps its flag (1 to 10) to a message
 * code and posts that code to the handler. The handler removes any current tip, builds the
 * matching TextView and window params, adds the view, and starts polling with message 400. Polling
 * removes the tip when the settings check fails, when 15 re-checks have passed, or when an
 * EmptyModelN event has set isWaiting. tipView, isShowing, retryCount and isWaiting are read and
 * written in handleMessage; windowManager and layoutParams are static and are reused by every show
 * method.
 */
package com.dalrotor.removal.for_.android.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentedex.util.ChargingUtil;
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.event.EmptyModelN;
import com.dalrotor.removal.for_.android.model.event.FlagSetting;
import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton: the only constructor is private, and initInstance hands out the single instance that
 * EventBus delivers events to.
 */
public class FloatingTipManager {
    private Context context;
    /**
     * True from a successful addView until a 400 message removes the view; it guards every
     * removeViewImmediate call.
     */
    private boolean isShowing = false;

    /**
     * Static, fetched lazily from the application context by whichever show method runs first,
     * then reused.
     */
    private static WindowManager windowManager;
    private TextView tipView;
    private static WindowManager.LayoutParams layoutParams; //窗口的布局样式


    /**
     * Number of 300 ms re-checks in the current polling run; reset to 0 each time a new tip is
     * shown, and polling stops once it reaches 15.
     */
    private int retryCount = 0;
    /**
     * Set by message 500 so the next 400 removes the tip at once; cleared each time a new tip is
     * shown.
     */
    private boolean isWaiting = false;
    /**
     * Bumped by every FlagSetting event, so a waiting loop that sees a different value knows a
     * newer event has replaced it.
     */
    private final AtomicInteger flagGeneration = new AtomicInteger();

    /**
     * Compared with the class of the top activity, but only on API 19 and below.
     */
    private String settingsClassName = "com.android.settings.applications.InstalledAppDetails";

    private static FloatingTipManager instance = null;

    /**
     * Keeps the application context rather than the caller's, and registers with EventBus only if
     * not already registered.
     */
    private FloatingTipManager(Context context) {
        this.context = context.getApplicationContext();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The first caller's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static FloatingTipManager initInstance(Context context) {
        if (instance != null)
            return instance;

        instance = new FloatingTipManager(context);
        return instance;
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that first calls
     * initInstance; that thread must have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Every show case follows the same steps. It resets the retry count, removes the
                // current tip, cancels any pending 400 so an older poll cannot remove the new tip,
                // shows the new tip, clears isWaiting, and starts a fresh poll after 1 s.
                case 200: {
                    // Unboxes obj, so senders must put a Boolean there; a null obj would throw
                    // NullPointerException.
                    if ((boolean) msg.obj) {
                        retryCount = 0;
                        if (null != windowManager && isShowing) {
                            // isShowing is not cleared here because the show method below sets it
                            // to true again on success.
                            windowManager.removeViewImmediate(tipView);
                        }
                        handler.removeMessages(400);
                        showDefaultTip();
                        isWaiting = false;
                        // The first check comes 1 s after the tip appears; later checks come every
                        // 300 ms (see 400).
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                }
                // Flag 2: showTip(2).
                case 300: {
                    if ((boolean) msg.obj) {
                        retryCount = 0;
                        if (null != windowManager && isShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        handler.removeMessages(400);
                        showTip(2);
                        isWaiting = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                }
                // Flag 3: showTip(3).
                case 600: {
                    if ((boolean) msg.obj) {
                        retryCount = 0;
                        if (null != windowManager && isShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        handler.removeMessages(400);
                        showTip(3);
                        isWaiting = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                }
                // Flag 4: showTip(4).
                case 700: {
                    if ((boolean) msg.obj) {
                        retryCount = 0;
                        if (null != windowManager && isShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        handler.removeMessages(400);
                        showTip(4);
                        isWaiting = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                }
                // Flag 5: settings tip.
                case 800: {
                    if ((boolean) msg.obj) {
                        retryCount = 0;
                        if (null != windowManager && isShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        handler.removeMessages(400);
                        showSettingsTip();
                        isWaiting = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                }
                // Flags 6 and 7 both call showMiuiTip, with isDispute set to true for 900 and
                // false for 901.
                case 900: {
                    if ((boolean) msg.obj) {
                        retryCount = 0;
                        if (null != windowManager && isShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        handler.removeMessages(400);
                        showMiuiTip(true);
                        isWaiting = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                }
                case 901: {
                    if ((boolean) msg.obj) {
                        retryCount = 0;
                        if (null != windowManager && isShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        handler.removeMessages(400);
                        showMiuiTip(false);
                        isWaiting = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                }

                // Flag 8: guide tip.
                case 1000: {
                    if ((boolean) msg.obj) {
                        retryCount = 0;
                        if (null != windowManager && isShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        handler.removeMessages(400);
                        showGuideTip();
                        isWaiting = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                }

                // Flag 9: overlay tip. Unlike the others, it may leave isShowing false if adding
                // the view fails.
                case 1100: {
                    if ((boolean) msg.obj) {
                        retryCount = 0;
                        if (null != windowManager && isShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        handler.removeMessages(400);
                        showOverlayTip();
                        isWaiting = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                }

                // Flag 10: the later tip.
                case 1200: {
                    if ((boolean) msg.obj) {
                        retryCount = 0;
                        if (null != windowManager && isShowing) {
                            windowManager.removeViewImmediate(tipView);
                        }
                        handler.removeMessages(400);
                        showLaterTip();
                        isWaiting = false;
                        handler.sendEmptyMessageDelayed(400, 1000);
                    }
                    break;
                }

                // Re-polls while settings stays in front, fewer than 15 re-checks have run, and no
                // 500 has arrived. Above API 19 the settings check is always true, so a tip shown
                // at t=0 is rechecked at 1000 ms, 1300 ms and so on, and is removed at 1000 +
                // 15×300 = 5500 ms unless a 500 comes first.
                case 400:
                    if (isSettingsForeground() && retryCount < 15 && !isWaiting) {
                        retryCount++;
                        handler.sendEmptyMessageDelayed(400, 300);
                    } else {
                        // Removal path: settings left, retries used up, or isWaiting set. The
                        // isShowing check makes a duplicate 400 do nothing once the view is gone.
                        if (null != windowManager && isShowing) {
                            windowManager.removeViewImmediate(tipView);
                            isShowing = false;
                        }
                    }
                    break;
                // After isWaiting is set, an immediate 400 sees it and removes the tip. A 400
                // still pending from the poll then finds isShowing false and does nothing.
                case 500:
                    isWaiting = true;
                    if (isShowing)
                        handler.sendEmptyMessage(400);
                    break;
            }
        }
    };

    /**
     * Only forwards a 500 to the handler, so the tip state is changed by handleMessage and not by
     * this EventBus background thread.
     */
    public void onEventAsync(EmptyModelN emptyModelN) {
        Message message = Message.obtain();
        message.what = 500;
        handler.sendMessage(message);
    }

    /**
     * Blocks its EventBus background thread, waking once a second until Settings is on top. An
     * interrupt, or a newer flag event, ends the wait without showing a tip. Above API 19 this
     * returns after the first 1 s sleep.
     */
    public void onEventAsync(FlagSetting setting) {
        // Each event takes a new number; an older loop still sleeping exits at its next check
        // without posting.
        int generation = flagGeneration.incrementAndGet();
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }

            // The settings check is tested before the generation check, so a superseded event
            // whose wake-up finds settings in front still posts its tip.
            if (isSettingsForeground())
                break;

            if (generation != flagGeneration.get())
                return;

        }
        // A flag outside 1 to 10 leaves what at 0, which matches no handler case, so nothing is
        // shown.
        Message message = Message.obtain();
        message.obj = true;
        if (setting.getFlag() == 1) {
            message.what = 200;
        } else if (setting.getFlag() == 2) {
            message.what = 300;
        } else if (setting.getFlag() == 3) {
            message.what = 600;
        } else if (setting.getFlag() == 4) {
            message.what = 700;
        } else if (setting.getFlag() == 5) {
            message.what = 800;
        } else if (setting.getFlag() == 6) {
            message.what = 900;
        } else if (setting.getFlag() == 7) {
            message.what = 901;
        } else if (setting.getFlag() == 8) {
            message.what = 1000;
        } else if (setting.getFlag() == 9) {
            message.what = 1100;
        } else if (setting.getFlag() == 10) {
            message.what = 1200;
        }
        handler.sendMessage(message);
    }

    /**
     * Only types 2, 3 and 4 set text; any other type would add an empty green tip.
     */
    private void showTip(int type) {

        // A new TextView is created on every call; the previous one must already have been removed
        // by the caller.
        tipView = new TextView(context.getApplicationContext());
        if (type == 2) {
            tipView.setText(R.string.cal_app_perm_usage);
        } else if (type == 3) {
            tipView.setText(R.string.tip_one_app_new_setting);
        } else if (type == 4) {
            tipView.setText(R.string.tip_fix_vul_desc);
        }
        tipView.setBackgroundResource(R.drawable.toast_bg_green);
        tipView.setTextColor(context.getResources().getColor(R.color.mn_text_green_4));
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(14);

        tipView.setPadding(ViewUtils.dpToPx(context, 16), 0, ViewUtils.dpToPx(context, 16), 0);


        if (windowManager == null)
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // TYPE_PHONE is a system overlay window type and needs the overlay permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = 1;
        // Not focusable and not touchable, so key and touch input go to the settings screen
        // underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;

        // Unlike showOverlayTip, an exception from addView here is not caught and leaves
        // handleMessage.
        windowManager.addView(tipView, layoutParams);
        isShowing = true;
    }

    /**
     * On MIUI the MIUI text is always used and isDispute is ignored; elsewhere isDispute picks
     * between the two usage texts.
     */
    private void showMiuiTip(boolean isDispute) {
        tipView = new TextView(context.getApplicationContext());
        tipView.setTextColor(context.getResources().getColor(R.color.mn_text_green_4));
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(14);
        if (null == windowManager)
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = 1;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (ChargingUtil.isMiui()) {
            tipView.setText(R.string.tip_one_usage_miui);
        } else {
            if (isDispute) {
                tipView.setText(R.string.tip_one_usage_dispute);
            } else {
                tipView.setText(R.string.tip_one_usage);
            }
        }
        tipView.setBackgroundResource(R.drawable.toast_bg_green);
        tipView.setPadding(ViewUtils.dpToPx(context, 16), 0, ViewUtils.dpToPx(context, 16), 0);
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager.addView(tipView, layoutParams);
        isShowing = true;
    }

    private void showDefaultTip() {

        // context already holds the application context, so this matches the other show methods.
        tipView = new TextView(context);
        tipView.setText(R.string.tip_open_virus_monitor);
        tipView.setBackgroundResource(R.drawable.toast_bg_green);
        tipView.setTextColor(context.getResources().getColor(R.color.mn_text_green_4));
        tipView.setPadding(ViewUtils.dpToPx(context, 16), 0, ViewUtils.dpToPx(context, 16), 0);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(14);

        if (null == windowManager) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = 1;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager.addView(tipView, layoutParams);
        isShowing = true;
    }

    /**
     * Differs from the other show methods only in its text and in handling failure from addView.
     */
    private void showOverlayTip() {
        tipView = new TextView(context.getApplicationContext());
        tipView.setTextColor(context.getResources().getColor(R.color.mn_text_green_4));
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(14);
        if (null == windowManager)
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = 1;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tipView.setText(R.string.tip_std_two_layout_step2);
        tipView.setBackgroundResource(R.drawable.toast_bg_green);
        tipView.setPadding(ViewUtils.dpToPx(context, 16), 0, ViewUtils.dpToPx(context, 16), 0);
        layoutParams.x = 0;
        layoutParams.y = 0;

        // Cleared before adding, so if addView throws, a later 400 will not try to remove a view
        // that was never attached; the exception is swallowed.
        isShowing = false;
        try {
            windowManager.addView(tipView, layoutParams);
            isShowing = true;
        } catch (Exception e) {

        }
    }

    /**
     * Same window setup as the others; only the text resource differs.
     */
    private void showLaterTip() {

        tipView = new TextView(context.getApplicationContext());
        tipView.setTextColor(context.getResources().getColor(R.color.mn_text_green_4));
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(14);
        if (null == windowManager)
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = 1;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tipView.setText(R.string.tip_std_one_accept);
        tipView.setBackgroundResource(R.drawable.toast_bg_green);
        tipView.setPadding(ViewUtils.dpToPx(context, 16), 0, ViewUtils.dpToPx(context, 16), 0);
        layoutParams.x = 0;
        layoutParams.y = 0;

        windowManager.addView(tipView, layoutParams);
        isShowing = true;
    }

    /**
     * Same window setup as the others; only the text resource differs.
     */
    private void showSettingsTip() {
        tipView = new TextView(context.getApplicationContext());
        tipView.setText(R.string.tip_virus_setting);
        tipView.setBackgroundResource(R.drawable.toast_bg_green);
        tipView.setTextColor(context.getResources().getColor(R.color.mn_text_green_4));
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(14);
        tipView.setPadding(ViewUtils.dpToPx(context, 16), 0, ViewUtils.dpToPx(context, 16), 0);
        if (windowManager == null)
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = 1;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;

        windowManager.addView(tipView, layoutParams);
        isShowing = true;
    }

    /**
     * Same window setup as the others; only the text resource differs.
     */
    private void showGuideTip() {

        tipView = new TextView(context.getApplicationContext());
        tipView.setText(R.string.tap_open_standard_guard);
        tipView.setBackgroundResource(R.drawable.toast_bg_green);
        tipView.setTextColor(context.getResources().getColor(R.color.mn_text_green_4));
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(14);
        tipView.setPadding(ViewUtils.dpToPx(context, 16), 0, ViewUtils.dpToPx(context, 16), 0);

        if (windowManager == null)
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = 1;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;

        windowManager.addView(tipView, layoutParams);
        isShowing = true;
    }

    /**
     * Above API 19 this returns true without checking. In that case the FlagSetting loop breaks
     * after its first sleep, and polling runs until its 15 re-checks are used up.
     */
    private boolean isSettingsForeground() {

        boolean isSuccess = true;
        if (Build.VERSION.SDK_INT > 19)
            return isSuccess;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the single top task; get(0) below relies on at least one being returned.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        isSuccess = settingsClassName.equals(runningTaskInfos.get(0).topActivity.getClassName());
        return isSuccess;
    }
}
