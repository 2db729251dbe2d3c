/*
 * Shows a full-screen charging screen over the lock screen, with a clock, the battery level and
 * its circular progress bar, an estimate of time to full or time left, RAM, temperature and
 * download-speed readings, shortcut buttons and a card that sums up pending notifications.
 * onCreate registers one broadcast receiver on the host activity, and that receiver drives most
 * updates. Battery changes recompute the percent, charging state and plug type and then pick an
 * estimate mode, each minute tick redraws the clock, and two custom actions close the screen or
 * reload notifications. The receiver and onResume use view fields that onCreateView binds through
 * initViews. Notification data is read from a static list in NotificationMonitorService, compared
 * with a cached copy and drawn as up to three app icons. Most shortcut clicks start another
 * activity with a "needKey" extra, reset the last unlock time to 0 and finish the host.
 */
package com.dalrotor.removal.for_.android.card;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.DateUtils;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.ImageLoader;
import com.fentedex.util.NetworkTrafficMonitor;
import com.fentedex.util.SizeFormatter;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.CPUBoostActivity;
import com.dalrotor.removal.for_.android.activity.DefaultOpenNotificationActivity;
import com.dalrotor.removal.for_.android.activity.DismissKeyguardActivity;
import com.dalrotor.removal.for_.android.activity.GetPermissionBackActivity;
import com.dalrotor.removal.for_.android.activity.NetSpeedActivity;
import com.dalrotor.removal.for_.android.activity.NewQuickChargingNotificationActivity;
import com.dalrotor.removal.for_.android.activity.QuickChargingActivity;
import com.dalrotor.removal.for_.android.activity.TaskActivity;
import com.dalrotor.removal.for_.android.activity.TorchActivity;
import com.dalrotor.removal.for_.android.manager.EmptyHolder;
import com.dalrotor.removal.for_.android.manager.ToolsbarManager;
import com.dalrotor.removal.for_.android.manager.WarningMsgManager;
import com.dalrotor.removal.for_.android.model.bean.NotificationItem;
import com.dalrotor.removal.for_.android.model.event.PairHolder;
import com.dalrotor.removal.for_.android.model.event.StatusRefreshEvent;
import com.dalrotor.removal.for_.android.service.NotificationMonitorService;
import com.dalrotor.removal.for_.android.service.accessibility.PowerAccessibilityService;
import com.dalrotor.removal.for_.android.view.BatteryChargeProgressBar;
import com.dalrotor.removal.for_.android.view.dialog.SmartLockDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import com.fentedex.util.AdUtils;

public class QuickChargeFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    /**
     * Set by the battery receiver from EXTRA_STATUS, where FULL also counts as charging, and
     * forced false when the plug extra is missing. refreshClock and onResume read it to choose an
     * estimate mode.
     */
    private boolean       charging           = false;
    /**
     * 0 for AC, 1 for USB or wireless. An unplugged reading leaves the previous value, and
     * updateChargeMode uses it to pick which per-percent charging time to apply.
     */
    private int           pluggedType        = 0;
    /**
     * Integer percent worked out as level * 100 / scale. It stays 0 until the first battery
     * broadcast arrives.
     */
    private int           batteryPercent     = 0;

    private TextView      chargeStatusText;
    private TextView      hoursText;
    private TextView      minutesText;
    private TextView      batteryPercentText = null;

    private TextView      clockText          = null;
    private TextView      weekText           = null;
    private TextView      dateText           = null;
    private TextView amPmText;

    private BatteryChargeProgressBar chargeProgressBar  = null;

    /**
     * Set again on every onResume from the notification-listener check. It decides whether a tap
     * on the notification card opens the list or asks for access.
     */
    private boolean       hasNotificationPermission = false;

    /**
     * Items built during the last rebuild. loadNotifications compares the service's current list
     * against it to decide whether to rebuild.
     */
    private List<NotificationItem> cachedNotifications;
    /**
     * Previous reading of the download byte counter. 0 means no reading has been taken yet, so the
     * first sample gives a speed of 0.
     */
    private long lastDownloadBytes;

    private TextView notificationCountText;
    /**
     * Items shown on the notification card, with the quiet smart-lock entry kept first. It is only
     * created on API levels above 18.
     */
    private List<NotificationItem> notifications;

    private View notificationCard;
    private View notificationContainer;
    private ImageView notificationIcon1;
    private ImageView notificationIcon2;
    private ImageView   notificationIcon3;
    private TextView smartLockTitle;
    private TextView smartLockDescription;
    private View warningMessageView;
    ImageView flashlightButton;

    private TextView ramPercentText;
    private TextView temperatureText;
    private TextView netSpeedText;
    private TextView temperatureLabel;

    private TextView shortcutText1;
    private TextView shortcutText2;
    private TextView shortcutText3;
    /**
     * Created in initFlashlightButton. openTorch uses it to launch the external flashlight app
     * when that app is installed.
     */
    private AppUtils2 appLauncher;

    /**
     * Copies title, text, package, clearable flag, content PendingIntent, the source notification
     * and its id into a new item. Text that is missing becomes "", so the content is never null.
     */
    @SuppressLint("NewApi")
    private NotificationItem toNotificationItem(final StatusBarNotification notification) {
        NotificationItem item = new NotificationItem();

        item.setNotificationTitle(notification.getNotification().extras.getString(Notification.EXTRA_TITLE));
        item.setNotificationContent(notification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) == null ? "" : notification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        item.setPackageName(notification.getPackageName());
        item.setIsClearable(notification.isClearable());
        item.setPendingIntent(notification.getNotification().contentIntent);
        item.setNotification(notification);
        item.setId(notification.getId());

        return item;
    }

    /**
     * Needs rootView to be inflated already. It binds every view, fills in the clock and date,
     * wires the click listeners, binds the notification card only on newer API levels, then sets
     * up the flashlight button and takes the first status reading.
     */
    private void initViews() {
        clockText = (TextView) rootView.findViewById(R.id.clock);
        // Default 24-hour text. Both branches below overwrite it according to the app's clock
        // setting.
        clockText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));

        amPmText = (TextView) rootView.findViewById(R.id.clock_period);
        if (((ApplicationEx)getActivity().getApplication()).is12HourClock()) {
            // Hour 0–11 from "HH" shows AM, anything else shows PM. For example, 13 gives PM and
            // the "hh:mm" text reads 01:xx.
            int hour = Integer.valueOf(new SimpleDateFormat("HH", Locale.getDefault()).format(new Date()));
            if (hour <= 11)
                amPmText.setText("AM");
            else
                amPmText.setText("PM");

            amPmText.setVisibility(View.VISIBLE);
            clockText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else {
            amPmText.setVisibility(View.GONE);
            clockText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }

        rootView.findViewById(R.id.quick_task).setOnClickListener(this);
        rootView.findViewById(R.id.quick_cpucooler).setOnClickListener(this);
        rootView.findViewById(R.id.quick_netspeed).setOnClickListener(this);

        weekText = (TextView) rootView.findViewById(R.id.week_day);
        weekText.setText(DateUtils.getWeekString(System.currentTimeMillis(), "EEE", ((ApplicationEx)getActivity().getApplication())));

        dateText = (TextView) rootView.findViewById(R.id.date_day);
        dateText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));

        chargeProgressBar = (BatteryChargeProgressBar) rootView.findViewById(R.id.progress_circular_charge);
        // The charging animation starts before any battery data arrives. updateChargeMode stops it
        // when the device is discharging.
        chargeProgressBar.startCharging();

        batteryPercentText = (TextView) rootView.findViewById(R.id.quickcharge_battery_percent);
        // Placeholder text that stays until the first ACTION_BATTERY_CHANGED broadcast replaces
        // it.
        batteryPercentText.setText(getString(R.string.battery)+": N/A");

        hoursText = (TextView) rootView.findViewById(R.id.hour);
        minutesText = (TextView) rootView.findViewById(R.id.minute);
        chargeStatusText = (TextView) rootView.findViewById(R.id.charging_text);

        ramPercentText = (TextView) rootView.findViewById(R.id.ram_precent);
        temperatureText = (TextView) rootView.findViewById(R.id.temperature_precent);
        temperatureLabel = (TextView) rootView.findViewById(R.id.temperature);
        netSpeedText = (TextView) rootView.findViewById(R.id.net_speed);
        topNetAppText = (TextView) rootView.findViewById(R.id.net_max);
        netSpeedIcon = (ImageView) rootView.findViewById(R.id.quick_netspeed_img);

        warningMessageView = rootView.findViewById(R.id.warning_message);
        shortcutText1 = (TextView) rootView.findViewById(R.id.text1);
        shortcutText2 = (TextView) rootView.findViewById(R.id.text2);
        shortcutText3 = (TextView) rootView.findViewById(R.id.text3);

        warningMessageView.setOnClickListener(this);

        // On API 18 and below the notification card fields stay null. onResume applies the same
        // version check before it touches them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            notificationCountText = (TextView) rootView.findViewById(R.id.action_text);

            notificationCard = rootView.findViewById(R.id.layout_notification);
            notificationCard.setVisibility(View.VISIBLE);

            notificationContainer = rootView.findViewById(R.id.layout_notification_icon);
            notificationIcon1 = (ImageView) rootView.findViewById(R.id.icon_1);
            notificationIcon2 = (ImageView) rootView.findViewById(R.id.icon_2);
            notificationIcon3 = (ImageView) rootView.findViewById(R.id.icon_3);

            smartLockTitle = (TextView) rootView.findViewById(R.id.title);
            smartLockDescription = (TextView) rootView.findViewById(R.id.description);

            notificationCard.setVisibility(View.VISIBLE);
            notificationCard.setOnClickListener(this);

            // Filled by loadNotifications and read by updateNotificationViews and by the card
            // click.
            notifications = new ArrayList<NotificationItem>();
        }

        // Also creates appLauncher, which openTorch needs. refreshStatus then fills the RAM,
        // temperature and speed readings once.
        initFlashlightButton();
        refreshStatus();
    }


    /**
     * Mode 0 shows the estimated time to full and keeps the progress animation running. Mode -1
     * shows the remaining time on battery and stops the animation. Any other value does nothing,
     * and exceptions are printed and reported instead of being thrown.
     */
    private void updateChargeMode(int mode) {
        try {
            switch (mode) {
                case 0:
                    chargeStatusText.setText(R.string.power_optimizer_type_text);

                    long costTime;
                    // AC (pluggedType 0) passes true to the per-percent charging time, USB or
                    // wireless passes false. The result is multiplied by the missing percent, so
                    // at 80% it is 20 times the per-percent time.
                    if (pluggedType == 0) {
                        costTime = BatteryUtil.getChargingTimeForOnePercent(true) * ((100 - batteryPercent));
                    } else {
                        costTime = BatteryUtil.getChargingTimeForOnePercent(false) * ((100 - batteryPercent));
                    }

                    // Returns hours at index 0 and minutes at index 1. Each is zero-padded to two
                    // digits, so 5 shows "05" and 12 shows "12".
                    long[] hourMinute = DateUtils.getHMStringByTime(costTime);
                    if (hourMinute[0] < 10) {
                        hoursText.setText("0" + hourMinute[0]);
                    } else {
                        hoursText.setText("" + hourMinute[0]);
                    }
                    if (hourMinute[1] < 10) {
                        minutesText.setText("0" + hourMinute[1]);
                    } else {
                        minutesText.setText("" + hourMinute[1]);
                    }

                    if (chargeProgressBar != null && !chargeProgressBar.isStarted()) {
                        chargeProgressBar.startCharging();
                    }
                    break;
                case -1:
                    chargeStatusText.setText(R.string.minute_remaining);

                    // Remaining time grows with the current percent. At 40% it is 40 times the
                    // per-percent discharge time for this device.
                    long costTime2 = BatteryUtil.getDisChargingTimeForOnePercent(getActivity()) * (batteryPercent);

                    long[] hourMinute2 = DateUtils.getHMStringByTime(costTime2);
                    if (hourMinute2[0] < 10) {
                        hoursText.setText("0" + hourMinute2[0]);
                    } else {
                        hoursText.setText("" + hourMinute2[0]);
                    }
                    if (hourMinute2[1] < 10) {
                        minutesText.setText("0" + hourMinute2[1]);
                    } else {
                        minutesText.setText("" + hourMinute2[1]);
                    }

                    // The animation is stopped only if it is running, which mirrors the start
                    // guard in the charging branch.
                    if (chargeProgressBar != null && chargeProgressBar.isStarted()) {
                        chargeProgressBar.stopCharging();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventLogger2.onError("QuickCharge", "startChargeMode", e);
        }
    }

    /**
     * One receiver handles the four actions registered in onCreate. It does nothing once the host
     * activity is gone or finishing.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null || getActivity().isFinishing())
                return;
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                // Integer division. For example, level 45 on scale 50 gives 90.
                batteryPercent = level * 100 / scale;
                batteryPercentText.setText(String.format(getString(R.string.battery_remaining_percent), String.valueOf(batteryPercent)));
                chargeProgressBar.setProgress(batteryPercent);

                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                    case BatteryManager.BATTERY_STATUS_FULL:
                        charging = true;
                        break;
                    default:
                        charging = false;
                        break;
                }

                // -1 means the extra was missing and forces a non-charging state. 0 (unplugged)
                // falls to the default case and keeps the old pluggedType.
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                switch (plugged) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        pluggedType = 0;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        pluggedType = 1;
                        break;
                    case -1:
                        charging = false;
                        break;
                    default:
                        break;
                }

                // Charging below 100% shows the time to full. A full battery and any non-charging
                // state both show the remaining time.
                if (charging) {
                    if (batteryPercent < 100) {
                        updateChargeMode(0);
                    } else {
                        updateChargeMode(-1);
                    }
                } else {
                    updateChargeMode(-1);
                }

            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                // Clock errors are printed and dropped so that a failed minute tick does not crash
                // the receiver.
                try {
                    refreshClock();
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else if ("com.dalrotor.removal.for.android.ACTION_SCREEN_BOOST".equals(intent.getAction())) {
                // The custom boost action closes the host activity.
                getActivity().finish();
            } else if ("com.dalrotor.removal.for.android.ACTION_GET_NOTIFICATION_COMPLETE".equals(intent.getAction())) {
                // Rebuilds the card from the service's static list once the completion action
                // arrives, as long as the host is still alive.
                if (getActivity() != null && !getActivity().isFinishing())
                    loadNotifications();
            }
        }
    };

    /**
     * If the external flashlight package is installed, opens it. Otherwise it stores a flag in the
     * global preferences and starts TorchActivity in a new task with referrer 1. With
     * isNeedGoToUnlock set, it also resets the last unlock time to 0, adds "needKey" and finishes
     * the host. Any exception is ignored.
     */
    private void openTorch(boolean isNeedGoToUnlock) {
        try{
            Intent openAppIntent = null;
            if (AppUtils2.isAppInstalled(ApplicationEx.getInstance().getApplicationContext(), "com.fentedex.flashlight")){
                appLauncher.openApp("com.fentedex.flashlight");
            }else {
                ApplicationEx.getInstance().getGlobalSettingPreference()
                        .edit().putBoolean("is_torch_by_toolbar", true).apply();
                openAppIntent = new Intent();
                openAppIntent.setClass(getContext(), TorchActivity.class);
                openAppIntent.putExtra("referrer", 1);
                openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (isNeedGoToUnlock) {
                    ApplicationEx.getInstance().updateLastUnlockTime(0);
                    openAppIntent.putExtra("needKey", true);
                    startActivity(openAppIntent);
                    if (getActivity() != null && !getActivity().isFinishing())
                        getActivity().finish();
                }else {
                    startActivity(openAppIntent);
                }
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // Task, cooler and speed shortcuts follow one pattern: start the target with "needKey",
        // finish the host and reset the last unlock time to 0.
        switch (v.getId()) {
            case R.id.quick_task:
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                intent = new Intent(getContext(), TaskActivity.class);
                intent.putExtra("needKey", true);
                intent.putExtra("isFromSmartLock", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                getActivity().finish();
                ApplicationEx.getInstance().updateLastUnlockTime(0);
                break;

            case R.id.quick_cpucooler:
                intent = new Intent(getActivity(), CPUBoostActivity.class);
                // Uses the CPU temperature when it is above 0, otherwise the battery temperature.
                // "from" is 1 at or above the threshold stored under "temp_value" (a string,
                // defaulting to ApplicationEx.tempThreshold) and 2 below it. For example, a
                // threshold of 45 and a CPU reading of 50 send from=1, click=1, side=true.
                boolean isCpu = ApplicationEx.globalCpuTemp > 0;
                int temp = isCpu ? ApplicationEx.globalCpuTemp : ApplicationEx.globalBatteryTemp;

                int fromValue = temp >= Integer.valueOf(ApplicationEx.getInstance().getGlobalSettingPreference().getString("temp_value", String.valueOf(ApplicationEx.tempThreshold))) ? 1 : 2;

                intent.putExtra("from", fromValue);
                intent.putExtra("click", isCpu ? 1 : 2);
                intent.putExtra("side", isCpu);
                intent.putExtra("isFromSmartLock", true);
                intent.putExtra("needKey", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                getActivity().finish();
                ApplicationEx.getInstance().updateLastUnlockTime(0);
                break;

            case R.id.quick_netspeed:

                if (getActivity() == null || getActivity().isFinishing())
                    return;

                // The flag is set before the activity starts and records that the jump came from
                // this screen.
                ApplicationEx.isJumpFromSmartLock = true;
                intent = new Intent();
                intent.setClass(getContext(), NetSpeedActivity.class);
                intent.putExtra("bar_to_speed", true);
                intent.putExtra("needKey", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                getActivity().finish();
                ApplicationEx.getInstance().updateLastUnlockTime(0);

                break;
            case R.id.layout_notification:
                // Without listener access: if the accessibility service is enabled and the
                // language is not Japanese, it shows DefaultOpenNotificationActivity plus
                // DismissKeyguardActivity. In all other cases, including any exception, it opens
                // the system listener settings through opensystemsting.
                if (!hasNotificationPermission) {
                    try {
                        final String language = Locale.getDefault().getLanguage();
                        if (PowerAccessibilityService.isEnabled(getContext()) && !language.equals("ja")) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                Intent dialogIntent = new Intent(getContext(), DefaultOpenNotificationActivity.class);
                                getActivity().startActivity(dialogIntent);
                            }
                            DismissKeyguardActivity.startItself(getActivity());
                            ApplicationEx.isJumpFromSmartLock =true;
                        } else {
                            ApplicationEx.isJumpFromSmartLock =true;
                            opensystemsting();
                        }
                    } catch (Exception e) {
                        ApplicationEx.isJumpFromSmartLock =true;
                        opensystemsting();
                    }
                    ApplicationEx.getInstance().updateLastUnlockTime(0);
                }else {
                    if (getActivity() == null || getActivity().isFinishing())
                        return;
                    // With access, opens the notification list and tells it whether the current
                    // list has any items.
                    Intent notificationIntent = new Intent(getContext(), NewQuickChargingNotificationActivity.class);
                    if (notifications != null && notifications.size() > 0)
                        notificationIntent.putExtra("is_have_notifications", true);
                    else
                        notificationIntent.putExtra("is_have_notifications", false);
                    notificationIntent.putExtra("from", NewQuickChargingNotificationActivity.FROM_CHARGING);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(notificationIntent);
                    ApplicationEx.getInstance().updateLastUnlockTime(0);
                }
                break;
            case R.id.quick_flashlight:
                // Passes true, so when the built-in torch is used the host closes and the torch
                // asks for unlock.
                openTorch(true);
                ApplicationEx.isJumpFromSmartLock = true;
                break;
            case R.id.warning_message:
                if (getActivity() == null || getActivity().isFinishing())
                    return;

                // WarningMsgManager handles the tap on the warning banner.
                WarningMsgManager.clickMsgAction(getActivity(), true);
                ApplicationEx.isJumpFromSmartLock = true;
                break;
        }
    }

    /**
     * Shows a drop-down below the menu button, offset (-10, 10). Its label says "reset" when smart
     * lock is on and "turn on" when it is off. The label opens SmartLockDialog, whose onOk turns
     * smart lock on only if it was off and whose onDisable turns it off only if it was on.
     */
    private void showSmartLockMenu(View view) {
        try {
            View popupView = LayoutInflater.from(getActivity()
                    .getApplicationContext()).inflate(R.layout.power_optimizer_smart_lock_popup, null);

            final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setFocusable(true);
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);
            // Returning false lets every touch reach the popup's normal handling.
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            final TextView smartLockText = (TextView) popupView.findViewById(R.id.smart_lock_setting);
            // Read once when the menu opens. The dialog callbacks compare against this value
            // rather than reading the status again.
            final boolean smartLockOn = BatteryUtil.getSmartLockStatusValue();
            if (smartLockOn) {
                smartLockText.setText(getResources().getString(R.string.reset));
            } else {
                smartLockText.setText(getResources().getString(R.string.turn_on));
            }

            smartLockText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() == null || getActivity().isFinishing())
                        return;

                    SmartLockDialog dialog = new SmartLockDialog(getActivity());
                    SmartLockDialog.SmartLockListener listener = new SmartLockDialog.SmartLockListener() {

                        @Override
                        public void onOk() {
                            if (!smartLockOn) {
                                BatteryUtil.setSmartLockStatusValue(true);
                                AdUtils.setClickSmartLockSettings(ApplicationEx.getInstance(), true);
                            }
                        }

                        @Override
                        public void onDisable() {
                            if (smartLockOn) {
                                BatteryUtil.setSmartLockStatusValue(false);
                                AdUtils.setClickSmartLockSettings(ApplicationEx.getInstance(), true);
                                try {
                                    EventLogger2.closeSmartLockEvent(getActivity(), 1);
                                } catch (Exception e) {

                                }
                            }
                        }
                    };
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setListener(listener);
                    dialog.show();
                    // The popup closes right after the dialog appears, so the dialog is the only
                    // menu left on screen.
                    popup.dismiss();
                }
            });

            // A non-null background lets outside touches dismiss the popup on older platform
            // versions.
            popup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

            popup.showAsDropDown(view, -10, 10);

        } catch (Exception e) {

        }
    }


    /**
     * True only when the host is QuickChargingActivity showing page index 1. Any other host causes
     * a cast failure, and a null host also returns false.
     */
    private boolean isOnChargingTab() {
        try {
            return ((QuickChargingActivity) getActivity()).getCurrentIndex() == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Finds the clock, weekday and date views again and redraws them with the same 12/24-hour rule
     * as initViews.
     */
    private void refreshClock() {
        clockText = (TextView) rootView.findViewById(R.id.clock);
        clockText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));

        if (((ApplicationEx)getActivity().getApplication()).is12HourClock()) {
            int hour = Integer.valueOf(new SimpleDateFormat("HH", Locale.getDefault()).format(new Date()));
            if (hour <= 11)
                amPmText.setText("AM");
            else
                amPmText.setText("PM");

            amPmText.setVisibility(View.VISIBLE);
            clockText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else {
            amPmText.setVisibility(View.GONE);
            clockText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }

        weekText = (TextView) rootView.findViewById(R.id.week_day);
        weekText.setText(DateUtils.getWeekString(System.currentTimeMillis(), "EEE", (ApplicationEx)getActivity().getApplication()));

        dateText = (TextView) rootView.findViewById(R.id.date_day);
        dateText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));

        // Only the charging estimate is refreshed here. Battery broadcasts and onResume handle the
        // discharge mode.
        if (charging) {
            if (batteryPercent < 100) {
                updateChargeMode( 0);
            } else {
                updateChargeMode( -1);
            }
        }
    }

    private void setupMenuButton() {
        ImageView imageSettings = (ImageView) rootView.findViewById(R.id.iv_more);
        imageSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSmartLockMenu(v);
            }
        });
    }

    /**
     * Reads NotificationMonitorService.filteredNotifications, rebuilds the shown and cached lists
     * when they have changed, and redraws the card. Errors are swallowed, leaving the previous
     * card as it was.
     */
    private void loadNotifications() {
        try{
            // Rebuild only when the monitored notifications differ from the cached ones
            boolean isRefresh = false;
            // Non-empty cache: different sizes force a rebuild, and equal sizes rebuild when any
            // cached item is not in the service list. Empty cache: rebuild only if the service has
            // entries, so both empty leaves the card untouched.
            if ((cachedNotifications != null && cachedNotifications.size() > 0)) {
                if (NotificationMonitorService.filteredNotifications.size() == cachedNotifications.size()){
                    for (int i = 0; i < cachedNotifications.size(); i++){
                        if (!NotificationMonitorService.filteredNotifications.contains(cachedNotifications.get(i))) {
                            isRefresh = true;
                            break;
                        }
                    }
                }else {
                    isRefresh = true;
                }
            } else {
                if (NotificationMonitorService.filteredNotifications.size() > 0)
                    isRefresh = true;
            }

            if (isRefresh) {
                cachedNotifications = new ArrayList<NotificationItem>();
                notifications.clear();
                for (int i = 0; i < NotificationMonitorService.filteredNotifications.size(); i++) {
                    if (NotificationMonitorService.filteredNotifications.get(i) == null)
                        continue;
                    NotificationItem item = toNotificationItem(NotificationMonitorService.filteredNotifications.get(i));
                    if (item == null)
                        continue;
                    if (item.getPackageName() == null)
                        continue;
                    // This app's own smart-lock notification is marked quiet and put first. Its
                    // other non-clearable notifications are skipped completely. Its clearable ones
                    // are cached but not shown.
                    if (item.getPackageName().equals("com.dalrotor.removal.for.android")) {
                        if (getString(R.string.power_optimizer_smart_lock_title).equals(item.getNotificationTitle())) {
                            item.setIsQuietnotification(true);
                            notifications.add(0, item);
                        } else if (!item.isClearable()) {
                            continue;
                        }
                    } else {
                        notifications.add(item);
                    }
                    cachedNotifications.add(item);
                }
                updateNotificationViews();
            }
        }catch (Exception e){
        }
    }

    /**
     * An empty list hides the icon row and shows the "always open" text. Otherwise it shows the
     * unread count and icons for up to three distinct packages, taken in list order.
     */
    private void updateNotificationViews() {
        if (notifications.size() == 0) {
            notificationContainer.setVisibility(View.GONE);
            notificationCountText.setText(getString(R.string.always_open));
        } else {
            notificationContainer.setVisibility(View.VISIBLE);
            notificationCountText.setText(Html.fromHtml(getResources().getString(R.string.type_unread_messages, notifications.size())));

            List<String> packageList = new ArrayList<String>();
            for (NotificationItem item : notifications) {
                // Duplicate packages are skipped. The loop stops after a fourth distinct package,
                // but only the first three are drawn. For example, packages A, A, B give [A, B],
                // so icons 1 and 2 show and icon 3 is hidden.
                if (packageList.contains(item.getPackageName())) {
                    continue;
                }
                packageList.add(item.getPackageName());
                if (packageList.size() > 3) {
                    break;
                }
            }
            // A quiet first item shows a fixed drawable instead of its app icon.
            if (notifications.get(0).isQuietnotification()) {
                notificationIcon1.setImageResource(R.drawable.notification_deleted);
            } else {
                ImageLoader.getInstance().loadAppIcon(packageList.get(0),
                        (int) getActivity().getResources().getDimension(R.dimen.board_icon_size),
                        android.R.drawable.sym_def_app_icon, notificationIcon1);
            }
            notificationIcon1.setVisibility(View.VISIBLE);
            notificationIcon2.setVisibility(View.GONE);
            notificationIcon3.setVisibility(View.GONE);
            if (packageList.size() >= 2) {
                ImageLoader.getInstance().loadAppIcon(packageList.get(1),
                        (int) getActivity().getResources().getDimension(R.dimen.board_icon_size),
                        android.R.drawable.sym_def_app_icon, notificationIcon2);
                notificationIcon2.setVisibility(View.VISIBLE);
            }

            if (packageList.size() >= 3) {
                ImageLoader.getInstance().loadAppIcon(packageList.get(2),
                        (int) getActivity().getResources().getDimension(R.dimen.board_icon_size),
                        android.R.drawable.sym_def_app_icon, notificationIcon3);
                notificationIcon3.setVisibility(View.VISIBLE);
            }
        }
    }

    private TextView topNetAppText;
    private ImageView netSpeedIcon;

    /**
     * Updates the RAM, temperature, download speed and top network app readings. Exceptions are
     * printed so that one failed sample does not crash the screen.
     */
    private void refreshStatus(){
        try {
            // Percent of memory in use, rounded. For example, 4 GB total with 1 GB available gives
            // 75.
            int mem = (int) Math.round(((float)(AdUtils.getTotalMemory(ApplicationEx.getInstance()) - AdUtils.getAvailMemory(getContext()))/AdUtils.getTotalMemory(ApplicationEx.getInstance()))*1.0*100);

            ramPercentText.setText(String.format(getContext().getResources().getString(R.string.battery_remaining_percent), String.valueOf(mem)));
            int ramColor = ToolsbarManager.getRamColorByPercent(mem, getContext());

            ramPercentText.setTextColor(ramColor);

            int t =0;
            if (ApplicationEx.globalCpuTemp > 0) {
                t = ApplicationEx.globalCpuTemp;
                temperatureLabel.setText(getContext().getResources().getString(R.string.temperature_cpu));
            } else {
                t = ApplicationEx.globalBatteryTemp;
                temperatureLabel.setText(getContext().getResources().getString(R.string.power_opt_title));
            }

            String tempString = "";
            // A temperature of 0 is treated as no reading and shows "N/A" in gray. Otherwise it
            // shows Fahrenheit when the app is not set to Celsius, and Celsius when it is.
            if (t==0) {
                tempString = "N/A";
            } else if (!ApplicationEx.getInstance().isCelsius()) {
                tempString =  BatteryUtil.temperatureConvert2Fahrenheit(t)+"\u2109";
            }else {
                tempString = t+"\u2103";
            }
            temperatureText.setText(tempString);

            if (t==0) {
                temperatureText.setTextColor(getContext().getResources().getColor(R.color.text_color_gray));
            } else {
                int tempColor = ToolsbarManager.getTemperatureColorBySize(t, getContext());
                temperatureText.setTextColor(tempColor);
            }


            Long downloadBytes = AdUtils.getDownloadNetSpeed();
            long speed = 0;

            // A negative counter value is skipped and gives speed 0. The difference from the last
            // reading is halved and shown per second. For example, 1,000,000 then 1,409,600 gives
            // 204,800, which is above 100 KB, so the speed-up color is used. A negative difference
            // is clamped to 0.
            if (downloadBytes >= 0){
                if (lastDownloadBytes == 0)
                    lastDownloadBytes = downloadBytes;
                long result = downloadBytes - lastDownloadBytes;
                speed = result / 2;
                lastDownloadBytes = downloadBytes;
            }
            speed = speed > 0 ? speed : 0;
            if (speed > 100 * 1024) {
                netSpeedText.setTextColor(getResources().getColor(R.color.type_speed_up));
                netSpeedIcon.setImageResource(R.drawable.ic_toolbar_speed_up);
            } else {
                netSpeedText.setTextColor(getResources().getColor(R.color.type_speed_down));
                netSpeedIcon.setImageResource(R.drawable.ic_toolbar_speed_down);
            }
            netSpeedText.setText(SizeFormatter.valueToDiskSize(Long.valueOf(speed))+"/s");

            // Asks the traffic monitor to refresh before showing its top network app.
            NetworkTrafficMonitor.getInstance(getContext()).setRefresh(true);
            topNetAppText.setText(NetworkTrafficMonitor.getInstance(getContext()).getMaxNetApp());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initFlashlightButton(){
        appLauncher = new AppUtils2(getActivity());
        flashlightButton = (ImageView)rootView.findViewById(R.id.quick_flashlight);
        flashlightButton.setOnClickListener(this);
    }

    /**
     * Splits the secure setting of enabled notification listeners on ':' and returns true if any
     * entry that parses as a component belongs to this app's package. An empty or unset value
     * returns false.
     */
    public static boolean isEnabled(Context context) {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unregisters the receiver and nulls the field, so onDestroy does not unregister it a second
     * time. Failures are printed.
     */
    public void cancelBroadcastReceiver() {
        if(getActivity() != null) {
            try {
                if (batteryReceiver != null) {
                    getActivity().unregisterReceiver(batteryReceiver);
                    batteryReceiver = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private boolean warningShown = false;

    /**
     * Hides the warning banner. onResume calls it when WarningMsgManager reports no message to
     * show.
     */
    public void cancelWarningMsg() {
        warningShown = false;
        warningMessageView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Registers the receiver with the host activity for battery, minute-tick and two custom
     * actions, and subscribes to EventBus once. Both are undone in onDestroy.
     */
    @SuppressLint("CutPasteId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        screenFilter.addAction(Intent.ACTION_TIME_TICK);
        screenFilter.addAction("com.dalrotor.removal.for.android.ACTION_SCREEN_BOOST");
        screenFilter.addAction("com.dalrotor.removal.for.android.ACTION_GET_NOTIFICATION_COMPLETE");
        // ACTION_BATTERY_CHANGED is sticky, so registering also delivers the current battery
        // state.
        getActivity().registerReceiver(batteryReceiver, screenFilter);

        // The guard prevents registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Inflates the layout, sets window flags so the screen appears over the lock screen, dismisses
     * the keyguard and goes fullscreen, and hands the host to the application as its screen-saver
     * activity. Then it binds the views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quick_charge_screen_saver_layout, null);

        eventLogger = AppEventsLogger.newLogger(getActivity().getApplicationContext());

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ((ApplicationEx)getActivity().getApplication()).setScreenSaverActivity(getActivity());
        initViews();

        // Shows a charging estimate before any battery data has arrived. With the defaults (AC,
        // 0%) this is 100 times the AC per-percent time, until the sticky broadcast corrects it.
        updateChargeMode(0);

        setupMenuButton();

        return rootView;
    }

    private AppEventsLogger eventLogger;

    /**
     * Unregisters the receiver unless cancelBroadcastReceiver already did, clears the
     * application's screen-saver reference and leaves EventBus, all before calling super.
     */
    @Override
    public void onDestroy() {
        if(getActivity() != null) {
            if(batteryReceiver != null) {
                getActivity().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }

            ((ApplicationEx)getActivity().getApplication()).setScreenSaverActivity(null);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * Ends the timed page event only under the same tab check that onResume uses to start it, so
     * starts and ends stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isOnChargingTab())
            EventLogger2.endTimedEvent("QuichChargePage");
    }

    /**
     * Redraws the clock, shows the remaining time when not charging and hides a stale warning
     * banner. It also checks listener access again, so returning from settings updates the card on
     * the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isOnChargingTab()) {
            EventLogger2.logEvent("QuichChargePage", true);
        }
        refreshClock();
        if (!charging)
            updateChargeMode(-1);

        if(!WarningMsgManager.isShowWaringMsg()) {
            cancelWarningMsg();
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && QuickChargeFragment.isEnabled(getActivity())) {
            smartLockDescription.setText(getString(R.string.power_optimizer_smart_lock_button));
            smartLockTitle.setText(getString(R.string.power_optimizer_or_view));
            // Draws the list that is already loaded, then asks for a fresh one with the broadcast
            // below. The receiver reloads the card when the completion action arrives.
            updateNotificationViews();
            hasNotificationPermission = true;
            EventLogger2.logEvent("充电消息通知-已打开授权展示", "SmartLock - Notification Page shown with permission");
            getActivity().sendBroadcast(new Intent("com.dalrotor.removal.for.android.ACTION_LIST_NOTIFICATION"));
        } else {
            hasNotificationPermission = false;
            EventLogger2.logEvent("充电消息通知-未打开授权展示", "SmartLock - Notification Page shown without permission");
        }
    }

    /**
     * The watcher started by opensystemsting. It is kept only so that a second call does not start
     * another watcher while the first is alive.
     */
    private Thread permissionWatchThread;

    /**
     * Opens the listener-access settings with request code 1026, starts one watcher, brings up
     * DismissKeyguardActivity and posts PairHolder(2, 7) on EventBus.
     */
    public void opensystemsting() {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        getActivity().startActivityForResult(intent, 1026);
        if (permissionWatchThread == null || !permissionWatchThread.isAlive()) {
            GetPermissionBackActivity.homePressed = true;
            // Polls until notification access is granted, then closes the settings screen
            permissionWatchThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop runs every 50 ms while the shared homePressed flag stays true. It
                    // stops when access is found, or as soon as other code clears that flag.
                    while (GetPermissionBackActivity.homePressed) {
                        if (getActivity() != null && NotificationAccessChecker.isEnabled(getActivity())) {
                            GetPermissionBackActivity.homePressed = false;
                            // Closes the settings screen by the request code it was started with.
                            getActivity().finishActivity(1026);
                        }
                        SystemClock.sleep(50);
                    }
                }
            });
            permissionWatchThread.start();
        }
        // Checked after starting settings, so the keyguard step and the event only run while the
        // host is still alive.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        DismissKeyguardActivity.startItself(getActivity());
        EventBus.getDefault().post(new PairHolder(2, 7));
    }

    /**
     * EventBus delivers this on the main thread. Each event takes one status sample, and the speed
     * figure is the change between consecutive samples.
     */
    public void onEventMainThread(StatusRefreshEvent event) {
        refreshStatus();
    }

    public void onEventMainThread(EmptyHolder refresh) {
    }

}
