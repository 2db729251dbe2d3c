package com.dalrotor.removal.for_.android.manager;

import android.app.NotificationManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.fentedex.util.AdUtils;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.DB_PW_Assistant;
import com.fentedex.util.DateUtils;
import com.fentedex.util.NetworkTrafficMonitor;
import com.fentedex.util.prefs.PrefsCache;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.activity.PowerBoostActivity;
import com.dalrotor.removal.for_.android.locker.data.AppLockHelper;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.model.bean.AppDetail;
import com.dalrotor.removal.for_.android.model.event.AppInfo;
import com.dalrotor.removal.for_.android.notification.WarningNotifier;
import com.dalrotor.removal.for_.android.notification.WarningNotifier2;
import com.dalrotor.removal.for_.android.service.fentedexService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

/**
 * Once an hour checks how the phone is used and raises at most one warning notification: low
 * battery (type 18), memory use (1), junk size (6), junk not cleaned for 3 days (4), apps not used
 * for a month (3), apps that restart by themselves (7), no virus scan for 3 days (8); without a
 * warning, at most one feature promotion, each at most once a week. Also turns a high-traffic app
 * found by TrafficMonitor into the network-analysis notification.
 */
public class UsageScheduler {
    private static final long CHECK_INTERVAL = 60 * 60 * 1000L;
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final long JUNK_WARNING_SIZE = 100 * 1024 * 1024L;
    private static UsageScheduler instance;
    private final fentedexService service;
    private final Timer timer = new Timer();

    private UsageScheduler(fentedexService service) {
        this.service = service;
        EventBus.getDefault().register(this);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                scheduledCheckAppUsage();
            }
        }, 10 * 60 * 1000L, CHECK_INTERVAL);
    }

    public static synchronized UsageScheduler initInstance(fentedexService service) {
        if (instance == null) {
            instance = new UsageScheduler(service);
        }
        return instance;
    }

    public void unregister() {
        instance = null;
        timer.cancel();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void scheduledCheckAppUsage() {
        try {
            ApplicationEx app = ApplicationEx.getInstance();
            SharedPreferences prefs = app.getGlobalSettingPreference();
            WarningNotifier2 notifier = new WarningNotifier2(service, app, service);
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            long now = System.currentTimeMillis();

            Intent battery = service.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0) {
                int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 100) * 100
                        / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                if (level <= 20 && show(notifier, nm, 18, level, 0, null, null)) {
                    return;
                }
            }

            long total = AdUtils.getTotalMemory(service);
            int memPercent = total <= 0 ? 0 : (int) ((total - AdUtils.getAvailMemory(service)) * 100 / total);
            if (prefs.getBoolean("task_reminder", true) && memPercent >= 85
                    && show(notifier, nm, 1, memPercent, 0, null, null)) {
                return;
            }

            long junk = junkSize();
            if (junk >= JUNK_WARNING_SIZE && show(notifier, nm, 6, (int) (junk >> 20), 0, null, null)) {
                return;
            }

            long lastClean = Long.parseLong(prefs.getString("last_junkclean_date",
                    String.valueOf(prefs.getLong("first_launch_time", now))));
            long days = (now - lastClean) / DAY;
            if (days >= 3 && show(notifier, nm, 4, 0, days, null, null)) {
                return;
            }

            int unused = countUnusedApps(now);
            if (unused > 0 && show(notifier, nm, 3, unused, 0, null, null)) {
                return;
            }

            if (PowerBoostActivity.isSupport()) {
                List<PowerBoostActivity.BoostAppInfo> autostart = PowerBoostActivity.willAutostartAppInfosOfCheck(service, 0);
                if (autostart.size() > 0 && show(notifier, nm, 7, autostart.size(), 0,
                        autostart.get(0).packageName, autostart.get(0).label)) {
                    return;
                }
            }

            long lastScan = (Long) PrefsCache.get(service, "last_use_antivirus_time", 0L);
            days = (now - (lastScan > 0 ? lastScan : prefs.getLong("first_launch_time", now))) / DAY;
            if (days >= 3 && show(notifier, nm, 8, 0, days, null, null)) {
                return;
            }

            checkPromotions(prefs, nm, now);
        } catch (Exception e) {
        }
    }

    /** TrafficMonitor's app using much traffic while off Wi-Fi. */
    public void onEventAsync(AppInfo appInfo) {
        AppDetail detail = new AppDetail();
        detail.warningType = 12;
        detail.packageName = appInfo.getPkgName();
        detail.appName = appInfo.getAppName();
        new WarningNotifier(service, ApplicationEx.getInstance(), service).showSuccessedNotification(detail,
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private boolean show(WarningNotifier2 notifier, NotificationManager nm, int type, int value, long secondValue,
                         String pkg, String label) {
        if (!notifier.isShowWarningNotification(type)) {
            return false;
        }
        AppDetail detail = new AppDetail();
        detail.warningType = type;
        detail.value = value;
        detail.secondValue = secondValue;
        detail.packageName = pkg;
        detail.appName = label;
        return notifier.showSuccessedNotification(detail, nm);
    }

    // the first whose condition holds: app lock (10 off, 13 without usage access), a game newly
    // added to game boost (8), smart lock while charging (11), network protection off Wi-Fi (9)
    private void checkPromotions(SharedPreferences prefs, NotificationManager nm, long now) throws Exception {
        if (ApplicationEx.isForeground || !DateUtils.isIntervalDay(prefs.getLong("first_launch_time", 0), now, 1)) {
            return;
        }
        AppDetail detail = new AppDetail();
        if (!AppLockUtil.isApplockOpen()) {
            detail.value = new AppLockHelper(service).getImportanceApp().size();
            if (detail.value > 0 && promote(prefs, nm, now, 10, detail)) {
                return;
            }
        } else if (!AppLockUtil.isUsageStatsPermissionGranted(service) && promote(prefs, nm, now, 13, detail)) {
            return;
        }
        JSONArray games = new JSONArray((String) PrefsCache.getByTransfer(service, "boost_games", "[]"));
        JSONObject game = games.length() == 0 ? null : games.getJSONObject(games.length() - 1);
        if (game != null && game.optLong("time") > prefs.getLong("promotion_time_8", 0)) {
            detail.packageName = game.getString("package");
            if (promote(prefs, nm, now, 8, detail)) {
                return;
            }
        }
        if (!BatteryUtil.getSmartLockStatusValue() && service.isCharging() && promote(prefs, nm, now, 11, detail)) {
            return;
        }
        if (NetworkTrafficMonitor.isNetWork(service) && !NetworkTrafficMonitor.isWifi(service)) {
            promote(prefs, nm, now, 9, detail);
        }
    }

    private boolean promote(SharedPreferences prefs, NotificationManager nm, long now, int id, AppDetail detail) {
        if (now - prefs.getLong("promotion_time_" + id, 0) < 7 * DAY) {
            return false;
        }
        detail.warningType = id;
        prefs.edit().putLong("promotion_time_" + id, now).apply();
        return new WarningNotifier(service, ApplicationEx.getInstance(), service).showSuccessedNotification(detail, nm);
    }

    // bytes in the external cache folders of the installed apps
    private long junkSize() {
        long size = 0;
        List<String> roots = new AppUtils2(service).getSearchPathList();
        for (PackageInfo info : service.getPackageManager().getInstalledPackages(0)) {
            for (String root : roots) {
                size += DB_PW_Assistant.getInstance().mgetpathsize(root + "/Android/data/" + info.packageName + "/cache");
            }
        }
        return size;
    }

    // user apps installed over a month ago and not used since; 0 without usage access
    private int countUnusedApps(long now) {
        if (Build.VERSION.SDK_INT < 22) {
            return 0;
        }
        UsageStatsManager usm = (UsageStatsManager) service.getSystemService(Context.USAGE_STATS_SERVICE);
        Map<String, UsageStats> stats = usm.queryAndAggregateUsageStats(now - 30 * DAY, now);
        if (stats == null || stats.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (PackageInfo info : service.getPackageManager().getInstalledPackages(0)) {
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || info.packageName.equals(service.getPackageName())
                    || now - info.firstInstallTime < 30 * DAY) {
                continue;
            }
            UsageStats u = stats.get(info.packageName);
            if (u == null || now - u.getLastTimeUsed() > 30 * DAY) {
                count++;
            }
        }
        return count;
    }
}
