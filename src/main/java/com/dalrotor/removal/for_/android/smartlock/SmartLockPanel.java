/*
 * Builds and drives a lock-screen panel that shows the clock, a battery charge or discharge
 * estimate, RAM use, temperature, download speed and a notification summary, with shortcut buttons
 * that open other screens. The private constructor inflates the layout, wires every click handler,
 * registers a broadcast receiver for battery changes, minute ticks and two app-defined actions,
 * and subscribes to EventBus. Battery broadcasts set batteryLevel, isCharging and plugType, which
 * showChargeState turns into an hours and minutes estimate, while minute ticks refresh the clock.
 * Notification data is read from NotificationMonitorService.filteredNotifications when a
 * completion broadcast arrives, then cached, filtered and shown as a count plus up to three app
 * icons. update() refreshes the panel and asks for a fresh notification list when listener access
 * is granted, and clear() undoes the registrations and drops the singleton.
 */
package com.dalrotor.removal.for_.android.smartlock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.AdUtils;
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
import com.dalrotor.removal.for_.android.activity.DismissKeyguardActivity;
import com.dalrotor.removal.for_.android.activity.NetSpeedActivity;
import com.dalrotor.removal.for_.android.activity.NewQuickChargingNotificationActivity;
import com.dalrotor.removal.for_.android.activity.TaskActivity;
import com.dalrotor.removal.for_.android.activity.TorchActivity;
import com.dalrotor.removal.for_.android.manager.EmptyHolder;
import com.dalrotor.removal.for_.android.manager.ToolsbarManager;
import com.dalrotor.removal.for_.android.manager.WarningMsgManager;
import com.dalrotor.removal.for_.android.model.bean.NotificationItem;
import com.dalrotor.removal.for_.android.model.event.UnusedModelDt;
import com.dalrotor.removal.for_.android.service.NotificationMonitorService;
import com.dalrotor.removal.for_.android.view.BatteryChargeProgressBar;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A single panel exists per process through getInstance. The Context given on the first call is
 * kept and used for receiver registration, layout inflation and starting activities, and the panel
 * itself is the click listener for its shortcut buttons.
 */
public class SmartLockPanel implements View.OnClickListener {
    /**
     * Hosting manager for the panel: dismiss() is called on it after most launches, and
     * getCurrentIndex() tells whether the battery page is showing.
     */
    private final SmartLockManager popupHost;
    /**
     * Set by update() from isEnabled(); a tap on the notification card opens the permission screen
     * while this is false and the notification list once it is true.
     */
    private boolean hasNotificationAccess;
    private ImageView torchButton;
    private Context context;
    private View rootView;
    private AppUtils2 appLauncher;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * panel whose construction has not finished.
     */
    private static volatile SmartLockPanel sInstance;
    /**
     * Created only on API levels above 18. It holds the entries actually displayed, with the
     * boost-finished entry from this app placed first.
     */
    private List<NotificationItem> notifications;
    /**
     * Every item added during the last rebuild, compared against the service list to decide
     * whether to rebuild. Null or empty means the next completion broadcast rebuilds as soon as
     * the service has any items.
     */
    private List<NotificationItem> cachedNotifications;
    private ImageView firstAppIcon, secondAppIcon, thirdAppIcon, netSpeedIcon;

    private TextView noticeStatusText, noticeSummaryText, topNetAppText, netSpeedText;
    private TextView timeText, dateText, hourText, minuteText, chargeStateText, amPmText;
    private TextView batteryPercentText, weekText, temperatureText, temperatureTypeText;
    private TextView ramPercentText, notificationCountText;
    private TextView shortcutLabelOne, shortcutLabelTwo, shortcutLabelThree;
    private View notificationSection, notificationCard;
    /**
     * Previous reading of the download byte counter; zero means no reading has been taken yet, and
     * updateStats then seeds it instead of computing a speed.
     */
    private long lastDownloadBytes;
    private boolean isCharging = false;
    private boolean isWarningShown;
    private View warningView;
    /**
     * Battery percentage from 0 to 100, computed from the last BATTERY_CHANGED broadcast; it stays
     * 0 until the first one arrives.
     */
    private int batteryLevel = 0;
    private BatteryChargeProgressBar chargeProgressBar = null;
    /**
     * 0 for AC and 1 for USB or wireless; it selects which per-percent charging rate
     * showChargeState uses.
     */
    private int plugType = 0;

    private SmartLockPanel(SmartLockManager popupHost, Context context) {
        this.isWarningShown = false;
        this.hasNotificationAccess = false;
        this.batteryPercentText = null;
        this.timeText = null;
        this.chargeProgressBar = null;
        this.weekText = null;
        this.dateText = null;
        this.plugType = 0;
        this.context = context;
        this.popupHost = popupHost;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        intentFilter.addAction("android.intent.action.TIME_TICK");
        intentFilter.addAction("com.dalrotor.removal.for.android.ACTION_SCREEN_BOOST");
        intentFilter.addAction("com.dalrotor.removal.for.android.ACTION_GET_NOTIFICATION_COMPLETE");
        // BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery state
        // soon after registering rather than waiting for the next change.
        context.registerReceiver(this.statusReceiver, intentFilter);
        // EventBus refuses a second register() of the same subscriber, so the check keeps a
        // repeated construction path from failing here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflated with no parent, so the root takes no layout params from a container; the host
        // decides where it is placed.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.smartlock_layout, null);
        initViews();
        setupExpandToggle();
        // Before any battery broadcast, batteryLevel is 0 and isCharging is false. The update()
        // call right after therefore switches this to the discharging label with a rate times 0,
        // which shows 00:00 until real data arrives.
        showChargeState(0);
        update();
    }

    @SuppressLint("NewApi")
    private NotificationItem buildNotificationItem(StatusBarNotification statusBarNotification) {
        NotificationItem notificationItem = new NotificationItem();
        CharSequence notificationTitle = statusBarNotification.getNotification().extras.getCharSequence("android.title");
        notificationItem.setNotificationTitle(notificationTitle == null ? null : notificationTitle.toString());
        notificationItem.setNotificationContent(String.valueOf(statusBarNotification.getNotification().extras.getCharSequence("android.text")));
        notificationItem.setPackageName(statusBarNotification.getPackageName());
        notificationItem.setIsClearable(statusBarNotification.isClearable());
        notificationItem.setPendingIntent(statusBarNotification.getNotification().contentIntent);
        notificationItem.setNotification(statusBarNotification);
        notificationItem.setId(statusBarNotification.getId());
        return notificationItem;
    }

    /**
     * Double-checked locking: after the first call, the arguments are ignored until clear() resets
     * sInstance to null.
     */
    public static SmartLockPanel getInstance(SmartLockManager smartLockManager, Context context) {
        if (sInstance == null) {
            synchronized (SmartLockPanel.class) {
                if (sInstance == null) {
                    sInstance = new SmartLockPanel(smartLockManager, context);
                }
            }
        }

        return sInstance;
    }

    private void initViews() {
        this.timeText = (TextView) this.rootView.findViewById(R.id.clock_time_text);
        // Set in 24-hour form first, then overwritten by one of the two branches below.
        this.timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        this.amPmText = (TextView) this.rootView.findViewById(R.id.tv_ampm);

        // The hour is read in 24-hour form, so 0 to 11 means AM. For example, at 13:05 the hour is
        // 13, which gives PM and a display of "01:05".
        if (ApplicationEx.getInstance().is12HourClock()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH", Locale.getDefault());
            Date date = new Date();
            Integer hour = Integer.valueOf(dateFormat.format(date));
            if (hour.intValue() <= 11) {
                this.amPmText.setText("AM");
            } else {
                this.amPmText.setText("PM");
            }
            this.amPmText.setVisibility(View.VISIBLE);
            this.timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else {
            this.amPmText.setVisibility(View.GONE);
            this.timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }

        View view = this.rootView;
        int i = R.id.btn_task_manager;
        //noinspection ConstantConditions
        view.findViewById(i).setOnClickListener(this);
        this.rootView.findViewById(R.id.btn_cpu).setOnClickListener(this);
        this.rootView.findViewById(R.id.btn_netspeed).setOnClickListener(this);
        this.weekText = (TextView) this.rootView.findViewById(R.id.clock_week_text);
        this.weekText.setText(DateUtils.getWeekString(System.currentTimeMillis(), "EEE", ApplicationEx.getInstance()));
        this.dateText = (TextView) this.rootView.findViewById(R.id.clock_date_text);
        this.dateText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
        this.chargeProgressBar = (BatteryChargeProgressBar) this.rootView.findViewById(R.id.batteryChargeBar);
        // The charge animation starts at creation; showChargeState later stops or restarts it
        // depending on the charging state.
        this.chargeProgressBar.startCharging();
        this.batteryPercentText = (TextView) this.rootView.findViewById(R.id.batteryPct_text);
        // Placeholder until the first BATTERY_CHANGED broadcast fills in the real percentage.
        batteryPercentText.setText(context.getString(R.string.battery) + ": " + "N/A");
        this.hourText = (TextView) this.rootView.findViewById(R.id.charger_hour_text);
        this.minuteText = (TextView) this.rootView.findViewById(R.id.charger_minute_text);
        this.chargeStateText = (TextView) this.rootView.findViewById(R.id.bar_charge_state);
        this.ramPercentText = (TextView) this.rootView.findViewById(R.id.ram_text);
        this.temperatureText = (TextView) this.rootView.findViewById(R.id.tempcell_1_text);
        this.temperatureTypeText = (TextView) this.rootView.findViewById(R.id.cpu_title);
        this.netSpeedText = (TextView) this.rootView.findViewById(R.id.netspeed_text);
        this.topNetAppText = (TextView) this.rootView.findViewById(R.id.netcell_1_text);
        this.netSpeedIcon = (ImageView) this.rootView.findViewById(R.id.netspeed_icon);
        // The warning area; cancelWarningMsg hides it, and a tap on it only sets
        // ApplicationEx.openedFromLockPanel.
        this.warningView = this.rootView.findViewById(R.id.section_content);
        this.shortcutLabelOne = (TextView) this.rootView.findViewById(R.id.shortcut_tv_one);
        this.shortcutLabelTwo = (TextView) this.rootView.findViewById(R.id.shortcut_tv_two);
        this.shortcutLabelThree = (TextView) this.rootView.findViewById(R.id.shortcut_tv_three);
        this.warningView.setOnClickListener(this);
        // Only on API levels above 18 are the notification views and the notifications list set
        // up; on older levels these fields stay null.
        if (Build.VERSION.SDK_INT > 18) {
            this.notificationCountText = (TextView) this.rootView.findViewById(R.id.tv_title);
            this.notificationCard = this.rootView.findViewById(R.id.layout_app_item_0);
            this.notificationCard.setVisibility(View.VISIBLE);
            this.notificationSection = this.rootView.findViewById(R.id.section_content_photo);
            this.firstAppIcon = (ImageView) this.rootView.findViewById(R.id.iconImageView);
            this.secondAppIcon = (ImageView) this.rootView.findViewById(R.id.iconImageView_0);
            this.thirdAppIcon = (ImageView) this.rootView.findViewById(R.id.iconImageView_1);
            this.noticeSummaryText = (TextView) this.rootView.findViewById(R.id.tv_permission_summary);
            this.noticeStatusText = (TextView) this.rootView.findViewById(R.id.tv_permission_status);
            this.notificationCard.setVisibility(View.VISIBLE);
            this.notificationCard.setOnClickListener(this);
            this.notifications = new ArrayList<>();
        }

        // Must run before any torch tap, because it creates appLauncher, which toggleTorch uses.
        initTorchButton();
        // First fill of RAM, temperature and speed; later fills come from UnusedModelDt events.
        updateStats();
    }

    // mode 0 shows the remaining charging time, -1 the remaining discharging time
    private void showChargeState(int mode) {
        try {
            long[] time;
            switch (mode) {
                case -1:
                    chargeStateText.setText(R.string.discharging_time);
                    // Discharging estimate uses the current level: at 40% it is 40 times the
                    // per-percent discharge time.
                    long disChargeTimePerPercent = BatteryUtil.getDisChargingTimeForOnePercent(context);
                    time = DateUtils.getHMStringByTime(disChargeTimePerPercent * batteryLevel);
                    if (time[0] < 10) {
                        hourText.setText("0" + time[0]);
                    } else {
                        hourText.setText(time[0] + "");
                    }

                    if (time[1] < 10) {
                        minuteText.setText("0" + time[1]);
                    } else {
                        minuteText.setText(time[1] + "");
                    }

                    // The isStarted checks keep the animation from being stopped or started twice
                    // in a row.
                    if (chargeProgressBar != null
                            && chargeProgressBar.isStarted())
                        chargeProgressBar.stopCharging();
                    break;

                case 0:
                    chargeStateText.setText(R.string.charging_time);
                    // AC (plugType 0) passes true and every other plug type passes false, so the
                    // two rates differ by power source.
                    long toChargingTimeForOnePercent = this.plugType == 0 ? BatteryUtil.getChargingTimeForOnePercent(true) : BatteryUtil.getChargingTimeForOnePercent(false);
                    // Charging estimate uses the percents still missing: at 75% it is 25 times the
                    // per-percent charge time.
                    time = DateUtils.getHMStringByTime(toChargingTimeForOnePercent * (100 - this.batteryLevel));
                    if (time[0] < 10)
                        hourText.setText("0"
                                + time[0]);
                    else
                        hourText.setText(time[0]
                                + "");
                    if (time[1] < 10)
                        minuteText.setText("0"
                                + time[1]);
                    else
                        minuteText.setText(time[1]
                                + "");

                    if (chargeProgressBar != null
                            && !chargeProgressBar.isStarted())
                        chargeProgressBar.startCharging();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventLogger2.onError("QuickCharge",
                    "startChargeMode", e);
        }

    }

    /**
     * Opens a separate flashlight package when it is installed, and otherwise opens TorchActivity.
     * Any exception is dropped silently, so a failed launch leaves the panel unchanged and not
     * dismissed.
     */
    private void toggleTorch(boolean typeType) {
        try {
            if (appLauncher.isAppInstalled(ApplicationEx.getInstance().getApplicationContext(), "com.fentedex.flashlight")) {
                appLauncher.openApp("com.fentedex.flashlight");
            } else {
                // The preference flag is written before TorchActivity starts, so it is already set
                // when that screen opens.
                ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                        .putBoolean("is_torch_by_toolbar", true).apply();
                Intent intent = new Intent();
                intent.setClass(context, TorchActivity.class);
                intent.putExtra("referrer", 1);
                // NEW_TASK is needed because context need not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ApplicationEx.getInstance().updateLastUnlockTime(0);
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The same AppUtils2 instance serves every later torch tap.
     */
    private void initTorchButton() {
        this.appLauncher = new AppUtils2(context);
        this.torchButton = (ImageView) this.rootView.findViewById(R.id.btn_flash);
        this.torchButton.setOnClickListener(this);
    }

    /**
     * Refreshes RAM, temperature and download speed in that order. One try block covers all three,
     * so an exception leaves any later views showing their previous values.
     */
    private void updateStats() {
        try {
            // Used memory as a rounded percentage of total, computed in floating point. For
            // example, total 4000 and available 1000 gives 3000 / 4000 = 0.75, shown as 75.
            int totalMemory = (int) Math.round((float) (AdUtils.getTotalMemory(ApplicationEx.getInstance()) - AdUtils.getAvailMemory(this.context)) / AdUtils.getTotalMemory(ApplicationEx.getInstance()) * 1.0D * 100.0D);
            this.ramPercentText.setText(String.format(this.context.getResources().getString(R.string.percent), totalMemory));
            this.ramPercentText.setTextColor(ToolsbarManager.getRamColorByPercent(totalMemory, this.context));

            // The CPU temperature is preferred whenever it is above 0, and the battery temperature
            // is used otherwise; the label below follows the same choice.
            int temperature = ApplicationEx.globalCpuTemp > 0 ? ApplicationEx.globalCpuTemp : ApplicationEx.globalBatteryTemp;
            String temperatureText;
            if (ApplicationEx.globalCpuTemp > 0) {
                temperatureText = context.getResources().getString(R.string.cpu);
                this.temperatureTypeText.setText(temperatureText);
            } else {
                temperatureText = context.getResources().getString(R.string.battery_temp);
                this.temperatureTypeText.setText(temperatureText);
            }

            // A value of 0 means neither source gave a reading, so "N/A" is shown in the cool
            // colour.
            if (temperature == 0) {
                temperatureText = "N/A";
            } else {
                // The Fahrenheit conversion is done by BatteryUtil; Celsius values are shown as
                // stored.
                if (!ApplicationEx.getInstance().isCelsius()) {
                    temperatureText = BatteryUtil.temperatureConvert2Fahrenheit(temperature) + "℉";
                } else {
                    temperatureText = temperature + "℃";
                }
            }
            this.temperatureText.setText(temperatureText);
            if (temperature == 0) {
                this.temperatureText.setTextColor(this.context.getResources().getColor(R.color.toolsbar_cpu_cool));
            } else {
                this.temperatureText.setTextColor(ToolsbarManager.getTemperatureColorBySize(temperature,
                        this.context));
            }

            Long currentDataBytes = AdUtils.getDownloadNetSpeed();
            long byteDifference;
            // A negative counter reading means no data, and the speed is shown as 0.
            if (currentDataBytes >= 0) {
                // The first reading seeds the stored value, so the first speed shown is 0 rather
                // than the whole counter.
                if (this.lastDownloadBytes == 0) {
                    this.lastDownloadBytes = currentDataBytes;
                }
                // For example, readings of 1,000,000 and then 1,300,000 give 300,000 / 2 =
                // 150,000, which is shown with "/s". The result depends on how far apart the
                // UnusedModelDt events that call this method are.
                byteDifference = (currentDataBytes - this.lastDownloadBytes) / 2;
                this.lastDownloadBytes = currentDataBytes;
            } else {
                byteDifference = 0;
            }

            // A counter that went down, such as after a reset, would give a negative speed, so it
            // is clamped to 0.
            if (byteDifference < 0) {
                byteDifference = 0;
            }
            // The threshold is 100 × 1024 = 102,400, so the 150,000 from the example above gets
            // the fast colour and icon.
            if (byteDifference > 1024 * 100) {
                this.netSpeedText.setTextColor(this.context.getResources().getColor(R.color.toolsbar_speed_text_col_fast));
                this.netSpeedIcon.setImageResource(R.drawable.toolsbar_inside_speed_bg_fast);
            } else {
                this.netSpeedText.setTextColor(this.context.getResources().getColor(R.color.toolsbar_speed_text_col_slow));
                this.netSpeedIcon.setImageResource(R.drawable.toolsbar_inside_speed_bg_slow);
            }
            this.netSpeedText.setText(SizeFormatter.valueToDiskSize(byteDifference) + "/s");
            // The monitor is flagged to refresh before its top app is read for display.
            NetworkTrafficMonitor.getInstance(context).setRefresh(true);
            topNetAppText.setText(NetworkTrafficMonitor.getInstance(context).getMaxNetApp());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the notification count and up to three distinct app icons, or hides the section when
     * the list is empty. It reads the list that loadNotifications last built.
     */
    private void updateNotificationList() {
        if (notifications.size() != 0) {
            this.notificationSection.setVisibility(View.VISIBLE);
            notificationCountText.setText(Html.fromHtml(context.getResources()
                    .getString(R.string.notification_count,
                            notifications.size())));
            // distinct package names of the shown notifications, own non-clearable ones left out
            ArrayList packageNames = new ArrayList();
            // Walks the entries in display order. Entries from this app count only when clearable,
            // and a package already seen is skipped.
            for (NotificationItem notificationItem: notifications) {
                if (notificationItem.getPackageName().equals("com.dalrotor.removal.for.android")) {
                    if (notificationItem.isClearable()) {
                        if (packageNames.contains(notificationItem.getPackageName()))
                            continue;
                        packageNames.add(notificationItem.getPackageName());
                        // Stops after the fourth distinct package; only the first three are ever
                        // shown.
                        if (packageNames.size() > 3)
                            break;
                    }
                } else {
                    if (packageNames.contains(notificationItem.getPackageName()))
                        continue;
                    packageNames.add(notificationItem.getPackageName());
                    if (packageNames.size() > 3)
                        break;
                }
            }

            // The first entry is marked quiet only when loadNotifications put the boost-finished
            // entry at index 0. In that case the first slot gets the fixed quiet icon and
            // packageNames[0] is not loaded.
            if (this.notifications.get(0).isQuietnotification()) {
                this.firstAppIcon.setImageResource(R.drawable.quietnotify);
            } else {
                ImageLoader.getInstance().loadAppIcon((String) packageNames.get(0),
                        (int) context.getResources().getDimension(R.dimen.notification_app_icon_size), android.R.drawable.sym_def_app_icon, this.firstAppIcon);
            }

            // The second and third slots are reset to GONE on every call, so icons left over from
            // a longer earlier list disappear.
            this.firstAppIcon.setVisibility(View.VISIBLE);
            this.secondAppIcon.setVisibility(View.GONE);
            this.thirdAppIcon.setVisibility(View.GONE);
            if ((packageNames.size() >= 2)) {
                ImageLoader.getInstance().loadAppIcon((String) packageNames.get(1),
                        (int) this.context.getResources().getDimension(R.dimen.notification_app_icon_size),
                        android.R.drawable.sym_def_app_icon, this.secondAppIcon);
                this.secondAppIcon.setVisibility(View.VISIBLE);
            }
            if ((packageNames.size() >= 3)) {
                ImageLoader.getInstance().loadAppIcon((String) packageNames.get(2),
                        (int) this.context.getResources().getDimension(R.dimen.notification_app_icon_size),
                        android.R.drawable.sym_def_app_icon, this.thirdAppIcon);
                this.thirdAppIcon.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            // An empty list hides the icon section and replaces the count with the
            // no-new-notifications text.
            this.notificationSection.setVisibility(View.GONE);
            this.notificationCountText.setText(this.context.getString(R.string.no_new_notify));
        }

    }

    /**
     * The arrow toggles the detail text, a tap on the detail text opens the smart-lock settings
     * screen, and a tap on the top layout hides the detail again.
     */
    private void setupExpandToggle() {
        final ImageView arrowView = (ImageView) this.rootView.findViewById(R.id.arrow_button);
        final TextView detailView = (TextView) this.rootView.findViewById(R.id.detail);
        //noinspection ConstantConditions
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailView.getVisibility() == View.VISIBLE) {
                    detailView.setVisibility(View.GONE);
                } else {
                    detailView.setVisibility(View.VISIBLE);
                }
            }
        });

        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is dismissed before the settings screen starts, and
                // DismissKeyguardActivity is started last so the new screen can be reached past
                // the lock screen.
                popupHost.dismiss();
                Intent intent = new Intent(context, SmartLockSettingOpenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                DismissKeyguardActivity.startItselfFromService(context);
            }
        });

        View topLayoutView = this.rootView.findViewById(R.id.top_layout_id);
        topLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailView != null) {
                    detailView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Repeats the clock logic from initViews on every minute tick and on each update(). While
     * charging, it also refreshes the estimate: the charge time below 100% and the discharge
     * estimate at 100%.
     */
    private void updateTime() {
        this.timeText = (TextView) this.rootView.findViewById(R.id.clock_time_text);
        this.timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));

        if (ApplicationEx.getInstance().is12HourClock()) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH", Locale.getDefault());
            Date date = new Date();
            Integer hour = Integer.valueOf(simpleDateFormat.format(date));
            if (hour.intValue() <= 11) {
                amPmText.setText("AM");
            } else {
                amPmText.setText("PM");
            }
            amPmText.setVisibility(View.VISIBLE);
            timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else {
            amPmText.setVisibility(View.GONE);
            timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }

        this.weekText = (TextView) this.rootView.findViewById(R.id.clock_week_text);
        this.weekText.setText(DateUtils.getWeekString(System.currentTimeMillis(), "EEE", ApplicationEx.getInstance()));
        this.dateText = (TextView) this.rootView.findViewById(R.id.clock_date_text);
        this.dateText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
        if (this.isCharging) {
            if (this.batteryLevel < 100) {
                showChargeState(0);
            } else {
                showChargeState(-1);
            }
        }
    }

    /**
     * Not final: cancelBroadcastReceiver and clear set it to null after unregistering, so a second
     * unregister is skipped.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
                int batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                // Integer percentage of level over scale. For example, level 57 with scale 100
                // gives 57, and level 120 with scale 200 gives 60.
                int batteryPercentage = batteryLevel * 100 / batteryScale;
                SmartLockPanel.this.batteryLevel = batteryPercentage;
                batteryPercentText.setText(context.getString(R.string.battery) + ": " + String.format(context.getString(R.string.percent), batteryPercentage + ""));
                chargeProgressBar.setProgress(batteryPercentage);

                int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // Both FULL and CHARGING count as charging; every other status counts as not
                // charging.
                switch (batteryStatus) {
                    case BatteryManager.BATTERY_STATUS_FULL:
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        isCharging = true;
                        break;
                    default:
                        isCharging = false;
                        break;
                }

                // A missing plug extra (-1) forces not charging. A value of 0, meaning unplugged,
                // falls to the default and leaves plugType at its previous value.
                int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                switch (plugType) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        SmartLockPanel.this.plugType = 0;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        SmartLockPanel.this.plugType = 1;
                        break;
                    case -1:
                        isCharging = false;
                        break;
                    default:
                        break;
                }

                // A full battery on charge and a battery not on charge both get the discharge
                // estimate.
                if (SmartLockPanel.this.isCharging) {
                    if (SmartLockPanel.this.batteryLevel < 100) {
                        showChargeState(0);
                    } else {
                        showChargeState(-1);
                    }
                } else {
                    showChargeState(-1);
                }
            } else if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
                try {
                    updateTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.dalrotor.removal.for.android.ACTION_SCREEN_BOOST".equals(intent.getAction())) {
                popupHost.dismiss();
            } else if ("com.dalrotor.removal.for.android.ACTION_GET_NOTIFICATION_COMPLETE".equals(intent.getAction())) {
                loadNotifications();
            }
        }
    };

    /**
     * Compares the service's current list with the cache and, only when they differ, rebuilds the
     * displayed list and the cache, then refreshes the views. When nothing differs, the views are
     * left untouched.
     */
    private void loadNotifications() {
        try {
            // rebuild only when the monitored notifications differ from the cached ones
            boolean isNeedRefresh = false;
            // With no cache, a rebuild is needed only if the service holds any notifications at
            // all.
            if ((this.cachedNotifications != null)
                    && (this.cachedNotifications.size() > 0)) {
                // With a cache, a size change or any cached item that the service list does not
                // contain triggers a rebuild.
                if (NotificationMonitorService.filteredNotifications.size() == this.cachedNotifications.size()) {
                    for (int i = 0; i < this.cachedNotifications.size(); i++) {
                        if (!NotificationMonitorService.filteredNotifications.contains(this.cachedNotifications.get(i))) {
                            isNeedRefresh = true;
                            break;
                        }
                    }
                } else {
                    isNeedRefresh = true;
                }
            } else if ((NotificationMonitorService.filteredNotifications.size() > 0)) {
                isNeedRefresh = true;
            }
            if (isNeedRefresh) {
                // An exception while building is logged and the cache is dropped, so the next
                // completion broadcast rebuilds the list.
                this.cachedNotifications = new ArrayList<>();
                this.notifications.clear();
                // Null service entries and items without a package name are skipped.
                for (int j = 0; j < NotificationMonitorService.filteredNotifications.size(); j++) {
                    if (NotificationMonitorService.filteredNotifications.get(j) != null) {
                        NotificationItem notificationItem = buildNotificationItem(NotificationMonitorService.filteredNotifications.get(j));
                        if ((notificationItem != null) && (notificationItem.getPackageName() != null)) {
                            // For this app's own entries, the boost-finished title is marked quiet
                            // and put first, and other non-clearable ones are skipped entirely.
                            // Clearable ones reach the cache but not the displayed list.
                            if (notificationItem.getPackageName().equals("com.dalrotor.removal.for.android")) {
                                if (this.context.getString(R.string.finish_boost).equals(notificationItem.getNotificationTitle())) {
                                    notificationItem.setIsQuietnotification(true);
                                    this.notifications.add(0, notificationItem);
                                } else if (!notificationItem.isClearable()) {
                                    continue;
                                }
                            } else {
                                // Entries from other apps are appended in the service's order.
                                this.notifications.add(notificationItem);
                            }
                            this.cachedNotifications.add(notificationItem);
                        }
                    }
                }
                // The views are refreshed only after a rebuild.
                updateNotificationList();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventLogger2.onError("SmartLock", "loadNotifications", e);
            this.cachedNotifications = null;
            return;
        }
    }

    /**
     * Reads the enabled_notification_listeners secure setting, a colon-separated list of flattened
     * component names. It returns true if any entry belongs to this app's package, so for
     * "a.b/.L:c.d/.M" it is true only for package a.b or c.d. A null or empty setting gives false.
     */
    public static boolean isEnabled(Context context) {
        String packageName = context.getPackageName();
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(listeners)) {
            String[] components = listeners.split(":");
            for (int i = 0; i < components.length; i++) {
                // Malformed entries unflatten to null and are skipped.
                ComponentName componentName = ComponentName.unflattenFromString(components[i]);
                if ((componentName != null) && (TextUtils.equals(packageName, componentName.getPackageName())))
                    return true;
            }
        }
        return false;
    }

    /**
     * Nulling the field makes a later clear() skip its own unregister; an exception from
     * unregistering is printed and ignored.
     */
    public void cancelBroadcastReceiver() {
        try {
            if (this.statusReceiver != null) {
                this.context.unregisterReceiver(this.statusReceiver);
                this.statusReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only hides the warning; nothing in this class shows it again.
     */
    public void cancelWarningMsg() {
        this.isWarningShown = false;
        this.warningView.setVisibility(View.GONE);
    }

    /**
     * Ends the analytics session, drops both subscriptions and resets the singleton. The next
     * getInstance then builds a new panel, which registers again with whatever Context it is
     * given.
     */
    public void clear() {
        onPause();
        if (this.statusReceiver != null) {
            this.context.unregisterReceiver(this.statusReceiver);
            this.statusReceiver = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        sInstance = null;
    }

    public View getView() {
        return this.rootView;
    }

    /**
     * Index 1 of the host is taken as the battery page, and any exception from the host counts as
     * false.
     */
    public boolean isOnBatteryPage() {
        try {
            if (this.popupHost.getCurrentIndex() == 1)
                return true;
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Each launch sets FLAG_ACTIVITY_NEW_TASK because it starts from a non-Activity context. Most
     * branches then dismiss the host and start DismissKeyguardActivity so the opened screen can be
     * reached past the lock screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_task_manager:
                Intent intent = new Intent(this.context, TaskActivity.class);
                intent.putExtra("needKey", true);
                intent.putExtra("isFromSmartLock", true);
                // NEW_TASK is needed because the start goes through the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ApplicationEx.getInstance().startActivity(intent);
                ApplicationEx.getInstance().updateLastUnlockTime(0);
                this.popupHost.dismiss();
                DismissKeyguardActivity.startItselfFromService(this.context);
                break;
            case R.id.btn_cpu:
                // Uses the same CPU-first temperature choice as updateStats, so the value passed
                // on matches the one shown on the panel.
                boolean tempState = ApplicationEx.globalCpuTemp > 0;
                int temperature = tempState ? ApplicationEx.globalCpuTemp : ApplicationEx.globalBatteryTemp;
                Intent intentStart = new Intent(this.context, CPUBoostActivity.class);
                // "from" is 1 when the shown temperature reaches the stored threshold and 2
                // otherwise. The threshold is kept as a string preference, defaulting to
                // tempThreshold.
                intentStart.putExtra("from", temperature >= Integer.valueOf(ApplicationEx.getInstance()
                        .getGlobalSettingPreference().getString("temp_value", String.valueOf(ApplicationEx.tempThreshold))) ? 1 : 2);
                // Both "click" and "side" report which source was used: 1 and true for CPU, 2 and
                // false for battery.
                intentStart.putExtra("click", tempState ? 1 : 2);
                intentStart.putExtra("side", tempState);
                intentStart.putExtra("isFromSmartLock", true);
                intentStart.putExtra("needKey", true);
                intentStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ApplicationEx.getInstance().startActivity(intentStart);
                ApplicationEx.getInstance().updateLastUnlockTime(0);
                this.popupHost.dismiss();
                DismissKeyguardActivity.startItselfFromService(this.context);
                break;
            case R.id.btn_netspeed:
                ApplicationEx.openedFromLockPanel = true;
                Intent netTaskIntent = new Intent();
                netTaskIntent.setClass(this.context, NetSpeedActivity.class);
                netTaskIntent.putExtra("bar_to_speed", true);
                netTaskIntent.putExtra("needKey", true);
                netTaskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ApplicationEx.getInstance().startActivity(netTaskIntent);
                ApplicationEx.getInstance().updateLastUnlockTime(0);
                this.popupHost.dismiss();
                DismissKeyguardActivity.startItselfFromService(this.context);
                break;
            // The torch path does not dismiss the host, so the panel stays up unless toggleTorch
            // launches something over it.
            case R.id.btn_flash:
                toggleTorch(true);
                ApplicationEx.openedFromLockPanel = true;
                break;
            case R.id.layout_app_item_0:
                // Without listener access, the tap opens the permission screen instead. If that
                // throws, the same call is tried once more inside the catch.
                if (!this.hasNotificationAccess) {
                    try {
                        ApplicationEx.openedFromLockPanel = true;
                        opensystemsting();
                    } catch (Exception e) {
                        ApplicationEx.openedFromLockPanel = true;
                        opensystemsting();
                    }
                    ApplicationEx.getInstance().updateLastUnlockTime(0);
                    return;
                }
                Intent notificationIntent = new Intent(this.context, NewQuickChargingNotificationActivity.class);
                // A null or empty list is reported as having no notifications.
                if ((this.notifications != null) && (this.notifications.size() > 0)) {
                    notificationIntent.putExtra("is_have_notifications", true);
                } else {
                    notificationIntent.putExtra("is_have_notifications", false);
                }
                notificationIntent.putExtra("from", NewQuickChargingNotificationActivity.FROM_LOCK_SCREEN);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.context.startActivity(notificationIntent);
                this.popupHost.dismiss();
                ApplicationEx.getInstance().updateLastUnlockTime(0);
                break;
            case R.id.section_content:
                ApplicationEx.openedFromLockPanel = true;
                break;
        }
    }

    /**
     * Receives EmptyHolder events on the main thread, as EventBus does for onEventMainThread
     * methods, and does nothing with them.
     */
    public void onEventMainThread(EmptyHolder emptyHolder) {

    }

    /**
     * Each UnusedModelDt event refreshes the stats, and the time between these events is what the
     * download-speed difference spans.
     */
    public void onEventMainThread(UnusedModelDt unusedModelDt) {
        updateStats();
    }

    /**
     * Ends the analytics session that update() starts.
     */
    public void onPause() {
        EventLogger2.onEndSession(ApplicationEx.getInstance().getApplicationContext());
    }

    /**
     * Opens GetPermissionActivity in a new task, dismisses the host, and then lets the screen be
     * reached past the lock screen.
     */
    public void opensystemsting() {
        Intent intent = new Intent(this.context,
                GetPermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("needKey", true);
        ApplicationEx.getInstance().startActivity(intent);
        this.popupHost.dismiss();
        DismissKeyguardActivity.startItselfFromService(this.context);
    }

    /**
     * Starts an analytics session, refreshes the clock, shows the discharge estimate when not
     * charging, and hides the warning when WarningMsgManager says not to show it. It then sets the
     * notification state from the current listener access.
     */
    public void update() {
        EventLogger2.onStartSession(ApplicationEx.getInstance()
                .getApplicationContext());
        if (isOnBatteryPage()) {
            EventLogger2.logEvent("QuichChargePage", true);
        }
        updateTime();
        if (!this.isCharging) {
            showChargeState(-1);
        }
        if (!WarningMsgManager.isShowWaringMsg()) {
            cancelWarningMsg();
        }
        // The list last built is shown immediately; the broadcast asks for a fresh one, which
        // comes back as ACTION_GET_NOTIFICATION_COMPLETE and runs loadNotifications.
        if (isEnabled(this.context)) {
            this.noticeStatusText.setText(this.context.getString(R.string.general_enable));
            this.noticeSummaryText.setText(this.context.getString(R.string.hiding_added));
            updateNotificationList();
            this.hasNotificationAccess = true;
            EventLogger2.logEvent("充电消息通知-已打开授权展示", "SmartLock - Notification Page shown with permission");
            Intent intent = new Intent(
                    "com.dalrotor.removal.for.android.ACTION_LIST_NOTIFICATION");
            this.context.sendBroadcast(intent);
        } else {
            this.hasNotificationAccess = false;
            EventLogger2
                    .logEvent("充电消息通知-未打开授权展示", "SmartLock - Notification Page shown without permission");
        }
    }

}
