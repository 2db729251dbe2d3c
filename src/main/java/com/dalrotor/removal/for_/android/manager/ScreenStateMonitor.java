/*
 * Watches screen on, screen off, unlock, flip-cover broadcasts and call state for a long-running
 * service. It reacts by showing a charging or lock overlay, opening an auto clean screen after
 * unlock, and logging how long the screen stayed off. The constructor, reached once through
 * initInstance, registers the receiver at top priority and the call listener; unregister removes
 * both and clears the instance. The receiver writes timestamps into static fields read elsewhere,
 * and the coverOpen flag and call state it keeps gate the overlay paths. Overlays are posted with
 * a Handler delay and dropped when the last unlock is too recent.
 */
package com.dalrotor.removal.for_.android.manager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fentedex.util.AdRecordUtil;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.ChargingUtil;
import com.fentedex.util.DateUtils;
import com.fentedex.util.EventLogger;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.prefs.PrefsCache;
import com.fentedex.util.task.TaskRunner;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.activity.NewQuickChargingActivity;
import com.dalrotor.removal.for_.android.activity.QuickChargingActivity;
import com.dalrotor.removal.for_.android.activity.UnLockBoostActivity;
import com.dalrotor.removal.for_.android.model.event.BooleanHolder;
import com.dalrotor.removal.for_.android.model.event.ScreenOffEvent;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.dalrotor.removal.for_.android.smartlock.SmartLockManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ScreenStateMonitor {
    /**
     * volatile so the double-checked lock in initInstance hands a fully built monitor to other
     * threads.
     */
    private static volatile ScreenStateMonitor instance = null;
    /**
     * Set by phoneStateListener: true while ringing or off-hook, false when idle. It is read
     * together with isCalling before an overlay is scheduled.
     */
    public static boolean callActive = false;
    public static boolean screenOn = false;
    /**
     * Long.MAX_VALUE means the screen is on. It is set to the off time on SCREEN_OFF and reset on
     * SCREEN_ON, so now minus this value is negative while the screen is on.
     */
    public static long screenOffStartTime = Long.MAX_VALUE;
    /**
     * Set on USER_PRESENT and reset to Long.MAX_VALUE on SCREEN_OFF, so it holds a real time only
     * between an unlock and the next screen-off.
     */
    public static long lastUnlockTime = Long.MAX_VALUE;
    private fentedexService service;
    /**
     * Updated by cover broadcasts; it starts true so a device that sends no cover broadcast is
     * treated as uncovered.
     */
    private boolean coverOpen = true;
    /**
     * True from SCREEN_OFF until USER_PRESENT; it lets lastScreenOffTime keep the first off time
     * of a locked stretch.
     */
    private boolean screenLocked = false;
    /** 锁屏时的时间 */
    private long screenOffTimestamp;
    private TelephonyManager telephonyManager;
    private ChargeMonitorHelper chargeMonitor;
    /**
     * First SCREEN_OFF time since the last unlock; later screen-offs while still locked don't move
     * it. startAutoCleanIfNeeded measures the off period from this value.
     */
    public static long lastScreenOffTime;

    /**
     * Registered in the constructor for LISTEN_CALL_STATE and removed again in unregister.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    callActive = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    callActive = true;
                    // A ringing call also broadcasts action_finish_quick_charging, the same intent
                    // sent when a cover closes.
                    service.sendBroadcast(new Intent("com.dalrotor.removal.for.android.action_finish_quick_charging"));
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callActive = true;
                    break;
            }
        }
    };

    /**
     * Resets coverOpen and callActive, registers screenReceiver for the screen, unlock and cover
     * actions, and then starts listening to call state. If listen throws, the error is printed and
     * callActive stays false, while the receiver remains registered.
     */
    private ScreenStateMonitor(fentedexService nmService) {
        service = nmService;
        coverOpen = true;
        callActive = false;
        chargeMonitor = ChargeMonitorHelper.getInstance();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction("com.samsung.cover.OPEN");
        intentFilter.addAction("com.samsung.ssrm.COVER_OPEN");
        intentFilter.addAction("com.huawei.android.cover.STATE");
        intentFilter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");

        // Integer.MAX_VALUE asks for the earliest place among the receivers of ordered broadcasts
        // for these actions.
        intentFilter.setPriority(Integer.MAX_VALUE);
        service.registerReceiver(screenReceiver, intentFilter);

        telephonyManager = (TelephonyManager) service
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Double-checked locking: only the first call's service is used. Later calls return the
     * existing monitor and ignore their argument until unregister clears it.
     */
    public static ScreenStateMonitor initInstance(fentedexService nmService) {
        if (instance == null)
            synchronized (ScreenStateMonitor.class) {
                if (instance == null)
                    instance = new ScreenStateMonitor(nmService);
            }
        return instance;
    }

    /**
     * Runs on the main thread, since it is registered without a Handler. It dispatches on the
     * action; any action that matches no branch is ignored.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // The cast requires the service's application to be an ApplicationEx; its global
            // settings and screen saver activity are used in the branches below.
            ApplicationEx application = (ApplicationEx) service.getApplication();
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;
                EventBus.getDefault().post(new BooleanHolder(false));
                // Setting this back to MAX_VALUE marks the screen as on for readers of
                // screenOffStartTime.
                screenOffStartTime = Long.MAX_VALUE;

                // An overlay on screen-on needs charging and no call, as seen both by the
                // foreground check and by the call listener.
                if (service.isCharging() && !isCalling(service) && !callActive) {
                    // When isPBRunning is true and the service has started, an ACTION_SCREEN_BOOST
                    // broadcast is sent instead of any overlay.
                    if (ViewUtils.isPBRunning(service) && service.started) {
                        service.sendBroadcast(new Intent("com.dalrotor.removal.for.android.ACTION_SCREEN_BOOST"));
                    } else {
                        boolean canSHowSL = false;
                        // When the global settings hold a boost_charging key, BatteryUtil's smart
                        // lock value decides. Without the key, ChargingUtil's quick-charge check
                        // decides.
                        if (application.getGlobalSettingPreference().contains("boost_charging")) {
                            canSHowSL = BatteryUtil.getSmartLockStatusValue();
                        } else {
                            canSHowSL = ChargingUtil.isSupportQuickCharge();
                        }
                        if (canSHowSL && coverOpen) {
                            try {
                                // new Handler() binds to the looper of the main thread here, so
                                // the runnable runs on that thread 1500 ms later.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Elapsed ms since the last unlock recorded in
                                        // ApplicationEx. Unlock type 0 needs more than 2500 ms and
                                        // any other type more than 10000 ms. For example, with
                                        // type 0 and an unlock 2000 ms ago, nothing is shown.
                                        long unlockTime = System.currentTimeMillis() - ApplicationEx.getInstance().getLastUnlockTime();
                                        if (ApplicationEx.getInstance().getLastUnlockType() == 0) {
                                            if (unlockTime > 2500) {
                                                // The floating view is used unless a ROM check in
                                                // isShowFloatSL denies it, in which case the
                                                // activity path is taken; source 2 is passed on.
                                                if (isShowFloatSL()) {
                                                    showSmartLock(2);
                                                } else {
                                                    launchQuickCharging(context, 2);
                                                }
                                            }
                                        } else {
                                            if (unlockTime > 10 * 1000) {
                                                if (isShowFloatSL()) {
                                                    showSmartLock(2);
                                                } else {
                                                    launchQuickCharging(context, 2);
                                                }
                                            }
                                        }
                                    }
                                }, 1500);

                                try {
                                    // Sent right after scheduling rather than when the delayed
                                    // runnable runs, and its failures are ignored.
                                    BroadcastManager.sendBroadCasttoNM(context, 1);
                                } catch (Exception e) {
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Runs on each SCREEN_ON, whatever the charging branch did.
                ServerConfig.getInstance().tryRefreshServerConfig();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                lastUnlockTime = System.currentTimeMillis();
                // When skipChargeMonitorOnce is set or the charge monitor shouldn't show, the flag
                // is cleared and auto clean is tried instead. Each unlock therefore takes exactly
                // one of the two paths.
                if (!ApplicationEx.skipChargeMonitorOnce && chargeMonitor.isShowChargeMonitor()) {
                    if (chargeMonitor.isOpenChargeMonitor()) {
                        chargeMonitor.startChargeMonitor(context);
                    } else {
                        chargeMonitor.isShowChargeMonitorOfAuthorization(context);
                    }
                } else {
                    ApplicationEx.skipChargeMonitorOnce = false;
                    startAutoCleanIfNeeded(context);
                }
                {
                    // Buckets the time since the last SCREEN_OFF into logged ranges. Example: 25
                    // minutes fails the 5, 10 and 20 minute tests and logs "in 30min". If no
                    // SCREEN_OFF has been seen, screenOffTimestamp is 0 and ds is the full epoch
                    // time, which is logged as over 240min.
                    long ds = System.currentTimeMillis() - screenOffTimestamp;
                    if (ds < 5 * 60 * 1000) {
                        EventLogger.getInstance().logEvent("USER_PRESENT in 5min");
                    } else if (ds < 10 * 60 * 1000) {
                        EventLogger.getInstance().logEvent("USER_PRESENT in 10min");
                    } else if (ds < 20 * 60 * 1000) {
                        EventLogger.getInstance().logEvent("USER_PRESENT in 20min");
                    } else if (ds < 30 * 60 * 1000) {
                        EventLogger.getInstance().logEvent("USER_PRESENT in 30min");
                    } else if (ds < 40 * 60 * 1000) {
                        EventLogger.getInstance().logEvent("USER_PRESENT in 40min");
                    } else if (ds < 50 * 60 * 1000) {
                        EventLogger.getInstance().logEvent("USER_PRESENT in 50min");
                    } else if (ds < 60 * 60 * 1000) {
                        EventLogger.getInstance().logEvent("USER_PRESENT in 60min");
                    } else if (ds < 90 * 60 * 1000) {
                        EventLogger.getInstance().logEvent("USER_PRESENT in 90min");
                    } else if (ds < 120 * 60 * 1000) {
                        EventLogger.getInstance().logEvent("USER_PRESENT in 120min");
                    } else if (ds < 180 * 60 * 1000) {
                        EventLogger.getInstance().logEvent("USER_PRESENT in 180min");
                    } else if (ds < 240 * 60 * 1000) {
                        EventLogger.getInstance().logEvent("USER_PRESENT in 240min");
                    } else {
                        EventLogger.getInstance().logEvent("USER_PRESENT over 240min");
                    }
                }
                screenLocked = false;
                screenOn = true;
                // The pending intent is cleared only after startActivity succeeds, so a failed
                // start keeps it for the next unlock.
                if (ApplicationEx.getInstance().pendingUnlockIntent !=null){
                    try {
                        context.startActivity(ApplicationEx.getInstance().pendingUnlockIntent);
                        ApplicationEx.getInstance().pendingUnlockIntent = null;
                        AdRecordUtil.recordUnlockCheckAd(context);
                    } catch (Exception e) {
                    }
                }

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Order matters: lastScreenOffTime is taken only while screenLocked is still
                // false, and screenLocked is set after that test.
                screenOffTimestamp = System.currentTimeMillis();
                lastUnlockTime = Long.MAX_VALUE;
                screenOffStartTime = screenOffTimestamp;
                if (!screenLocked) {
                    lastScreenOffTime = screenOffTimestamp;
                }
                screenLocked = true;
                screenOn = false;
                // BooleanHolder(true) here and BooleanHolder(false) on SCREEN_ON tell subscribers
                // the screen state.
                EventBus.getDefault().post(new BooleanHolder(true));
                EventBus.getDefault().post(new ScreenOffEvent());
                // May schedule a delayed overlay even when not charging, depending on the server
                // flag checked inside.
                handleChargingBoost(service);
                checkPowerSecurityAlive(service);
            } else if (action.equals("com.samsung.cover.OPEN")) {
                // A missing extra reads as false, so the cover counts as closed.
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen)
                    service.sendBroadcast(new Intent("com.dalrotor.removal.for.android.action_finish_quick_charging"));
            } else if (action.equals("com.samsung.ssrm.COVER_OPEN")) {
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen)
                    service.sendBroadcast(new Intent("com.dalrotor.removal.for.android.action_finish_quick_charging"));
            } else if (action.equals("com.huawei.android.cover.STATE")) {
                // For this cover action, a closed cover finishes the screen saver activity
                // directly instead of broadcasting.
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen) {
                    if (application.getScreenSaverActivity() != null) {
                        application.getScreenSaverActivity().finish();
                    }
                }
            } else if (action.equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")) {
                int state = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
                // State 0 counts as open; any other value, including a missing extra read as 0...
                // only 0 is open, and every non-zero state is closed.
                coverOpen = state == 0 ? true : false;
                if (!coverOpen)
                    service.sendBroadcast(new Intent("com.dalrotor.removal.for.android.action_finish_quick_charging"));
            }
        }

    };

    /**
     * Skips when SmartLockManager reports its view already shown, so repeated triggers add no
     * second view.
     */
    private void showSmartLock(int src) {
        if (!SmartLockManager.isViewShown) {
            SmartLockManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).displayView(src);
        }
    }

    /**
     * Opens the auto clean screen after unlock when auto clean is enabled, the screen was off
     * long enough, the last auto clean is old enough and today's limit is not reached.
     */
    private void startAutoCleanIfNeeded(final Context context) {
        long currentTime = System.currentTimeMillis();
        long targetPeriod = ServerConfig.getInstance().getScreenOffPeriod();
        long target = ServerConfig.getInstance().getLastOpenAutoCleanInterval();
        int lock_times = ServerConfig.getInstance().getAutoCleanOpenTime();
        int time = 0;
        // A day-of-year change stores the new day and leaves time at 0. Only on a later unlock of
        // the same day is the stored auto_clean_times count read.
        int day = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("day", -1);
        int today = DateUtils.getTodayDayInYear();
        if (today != day) {
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("day", today)
                    .commit();
        } else {
            time = ApplicationEx.getInstance().getGlobalSettingPreference()
                    .getInt("auto_clean_times", 0);
        }

        boolean canBoost = BatteryUtil.getAutoCleanStatusValue();

        // All four must hold: the auto clean switch is on, the off period since lastScreenOffTime
        // reaches the server period, the last auto clean is at least the server interval old (a
        // missing key reads 0 and passes), and fewer than the server's daily count have opened.
        // Example: screen off for 20 minutes against a 30 minute period fails.
        if (canBoost && (currentTime - lastScreenOffTime >= targetPeriod)
                && (currentTime - ApplicationEx.getInstance().getGlobalSettingPreference().getLong("auto_clean_last_time", 0)) >= target
                && time < lock_times) {

            // Opens UnLockBoostActivity after 1000 ms; NEW_TASK is required because the context is
            // not an activity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intentAutoClean = new Intent(context,
                            UnLockBoostActivity.class);
                    intentAutoClean.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentAutoClean.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intentAutoClean);
                }
            }, 1000);
        }

    }

    /**
     * Opens the quick charging screen unless it should be skipped for this reason.
     *
     * @param sp   charge reason passed as the "chargereason" extra
     * @param ctx  context
     */
    private void launchQuickCharging(Context ctx, int sp){
        // Skips only for reason 2, when ChargingUtil.isS5Model is true and a screen saver activity
        // exists.
        if (shouldSkipQuickCharge(sp)) {
            return;
        }
        Intent intent = new Intent();
        // NEW_TASK lets a non-activity context start it; SINGLE_TOP reuses an instance already on
        // top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // getQuickChargActivityIntent sets the class on this same intent and returns it.
        Intent target = getQuickChargActivityIntent(ctx, intent);
        target.putExtra("chargereason", sp);
        ctx.startActivity(target);
    }

    /**
     * PS 激活支持
     */
    private void checkPowerSecurityAlive(Context context) {
        // Starts the other app's ALIVE2 action only when that package is installed, the server
        // flag is on and more than 2 hours have passed since the stored time. Any exception is
        // swallowed.
        try {
            new AppUtils2(context);
            if (AppUtils2.isAppInstalled(service, "com.lm.powersecurity")
                    && ServerConfig.getInstance().alarmPsAlive.get()
                    && System.currentTimeMillis() - (Long) PrefsCache.get(context, "last_alarm_ps_time", new Long(0)) > 2 * 60 * 60 * 1000) {
                Intent intent = new Intent("com.lm.powersecurity.action.ALIVE2");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);
            }
        } catch (Exception e) {
        }
        // The timestamp is written on each call, even when nothing was started, so the 2 hour
        // window counts from the last screen-off.
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(),
                        "last_alarm_ps_time", System.currentTimeMillis());
            }
        });
    }

    private boolean shouldSkipQuickCharge(int reason) {
        return reason == 2
                && ChargingUtil.isS5Model()
                && ApplicationEx.getInstance().getScreenSaverActivity() != null;
    }

    /**
     * Called on SCREEN_OFF. With the server flag defaultSlAllStageOpen on, it acts whether or not
     * the device is charging; with the flag off, it acts only while charging. The rest mirrors the
     * screen-on path, but uses a 5000 ms delay, source 3 and a 4800 ms threshold for unlock type
     * 0.
     */
    private void handleChargingBoost(final Context context) {
        ApplicationEx application = (ApplicationEx) service.getApplication();
        if (ServerConfig.getInstance().defaultSlAllStageOpen.get()) {
            if (!isCalling(service) && !callActive) {
                if (ViewUtils.isPBRunning(service) && service.started) {
                    service.sendBroadcast(new Intent("com.dalrotor.removal.for.android.ACTION_SCREEN_BOOST"));
                } else {
                    boolean canSHowSL = false;
                    if (application.getGlobalSettingPreference().contains("boost_charging")) {
                        canSHowSL = BatteryUtil.getSmartLockStatusValue();
                    } else {
                        canSHowSL = ChargingUtil.isSupportQuickCharge();
                    }
                    if (canSHowSL && coverOpen) {
                        try {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    long unlockTime = System.currentTimeMillis() - ApplicationEx.getInstance().getLastUnlockTime();
                                    if (ApplicationEx.getInstance().getLastUnlockType() == 0) {
                                        // 3200 + 1600 = 4800 ms since the last unlock is needed
                                        // for unlock type 0.
                                        if (unlockTime > 3200 + 1600) {
                                            if (isShowFloatSL()) {
                                                showSmartLock(3);
                                            } else {
                                                launchQuickCharging(context, 3);
                                            }
                                        }
                                    } else {
                                        if (unlockTime > 10 * 1000) {
                                            if (isShowFloatSL()) {
                                                showSmartLock(3);
                                            } else {
                                                launchQuickCharging(context, 3);
                                            }
                                        }
                                    }
                                }
                            }, 5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If posting throws, the broadcast below is skipped.
                            return;
                        }

                        try {
                            BroadcastManager.sendBroadCasttoNM(context, 1);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } else {
            // When not charging, the method does nothing whether or not a call is active.
            if (!service.isCharging()) {
                if (!isCalling(service) && !callActive) {
                    return;
                }
            } else {
                if (!isCalling(service) && !callActive) {
                    if (ViewUtils.isPBRunning(service) && service.started) {
                        service.sendBroadcast(new Intent("com.dalrotor.removal.for.android.ACTION_SCREEN_BOOST"));
                    } else {
                        boolean canSHowSL = false;
                        if (application.getGlobalSettingPreference().contains("boost_charging")) {
                            canSHowSL = BatteryUtil.getSmartLockStatusValue();
                        } else {
                            canSHowSL = ChargingUtil.isSupportQuickCharge();
                        }
                        if (canSHowSL && coverOpen) {
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        long unlockTime = System.currentTimeMillis() - ApplicationEx.getInstance().getLastUnlockTime();
                                        if (ApplicationEx.getInstance().getLastUnlockType() == 0) {
                                            if (unlockTime > 3200 + 1600) {
                                                if (isShowFloatSL()) {
                                                    showSmartLock(3);
                                                } else {
                                                    launchQuickCharging(context, 3);
                                                }
                                            }
                                        } else {
                                            if (unlockTime > 10 * 1000) {
                                                if (isShowFloatSL()) {
                                                    showSmartLock(3);
                                                } else {
                                                    launchQuickCharging(context, 3);
                                                }
                                            }
                                        }
                                    }
                                }, 5000);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }

                            try {
                                BroadcastManager.sendBroadCasttoNM(context, 1);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses QuickChargingActivity when SmartLockManager.isShowAd is true and
     * NewQuickChargingActivity otherwise. It changes the given intent and returns that same
     * object.
     */
    public static Intent getQuickChargActivityIntent(Context ctx, Intent target) {
        if (SmartLockManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).isShowAd()) {
            target.setClass(ctx, QuickChargingActivity.class);
        } else {
            target.setClass(ctx, NewQuickChargingActivity.class);
        }
        return target;
    }

    /**
     * Counts a call as active when the foreground process belongs to a package that handles the
     * CALL intent. API 21 and up reads the first running process entry, which is only ever this
     * app's own, so there a call state other than idle also counts. Older versions read the top
     * task. Any exception gives false.
     */
    public static boolean isCalling(Context context) {
        boolean ret = false;

        try {
            Intent intent = new Intent("android.intent.action.CALL");
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(
                    intent, PackageManager.GET_ACTIVITIES);

            if (context != null && resolveInfos != null) {
                List<String> callerPackages = new ArrayList<String>();
                for (ResolveInfo info : resolveInfos) {
                    callerPackages.add(info.activityInfo.packageName);
                }

                if (Build.VERSION.SDK_INT > 20) {
                    ActivityManager manager = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> appInfoList = manager.getRunningAppProcesses();

                    if ((appInfoList != null) && (appInfoList.size() != 0)) {
                        String activityName = appInfoList.get(0).processName;
                        if (callerPackages.contains(activityName)) {
                            ret = true;
                        }
                    }
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                        ret = true;
                    }
                } else {
                    ActivityManager manager = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> appInfoList = manager.getRunningTasks(1);

                    if ((appInfoList != null) && (appInfoList.size() != 0)) {
                        String activityName = appInfoList.get(0).topActivity.getPackageName();
                        if (callerPackages.contains(activityName)) {
                            ret = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Returns false only when a ROM check finds floating windows not permitted. Any other result,
     * including an exception in the checks, gives true.
     */
    public static boolean isShowFloatSL() {
        try {
            if (ChargingUtil.isMiui() && !ChargingUtil.isMiuiPopupAllowed(ApplicationEx.getInstance().getApplicationContext()))
                return false;
            if (ChargingUtil.checkIsHuaweiRom() && !ChargingUtil.checkHuaWeiFloatWindowPermission(ApplicationEx.getInstance().getApplicationContext()))
                return false;
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    public boolean isCoverOpen() {
        return coverOpen;
    }

    public boolean isScreenLocked() {
        return screenLocked;
    }

    /**
     * Clears instance first so the next initInstance builds a fresh monitor. Each removal is
     * wrapped because unregistering a receiver that isn't registered throws.
     */
    public void unregister() {
        instance = null;
        try {
            service.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
        try {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
        }
    }
}
