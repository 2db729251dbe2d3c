package com.dalrotor.removal.for_.android.manager;

import android.app.NotificationManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.fentedex.util.AdUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.activity.PowerBoostActivity;
import com.dalrotor.removal.for_.android.model.bean.AppDetail;
import com.dalrotor.removal.for_.android.model.event.AppInfo;
import com.dalrotor.removal.for_.android.notification.WarningNotifier;
import com.dalrotor.removal.for_.android.notification.WarningNotifier2;
import com.dalrotor.removal.for_.android.service.fentedexService;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

/**
 * Once an hour checks how the phone is used and raises at most one warning notification:
 * memory use (type 1), apps not used for a month (3), junk not cleaned for 3 days (4), apps that
 * restart by themselves (7). Also turns a high-traffic app found by TrafficMonitor into the
 * network-analysis notification.
 */
public class UsageScheduler {
    private static final long CHECK_INTERVAL = 60 * 60 * 1000L;
    private static final long DAY = 24 * 60 * 60 * 1000L;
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

            long total = AdUtils.getTotalMemory(service);
            int memPercent = total <= 0 ? 0 : (int) ((total - AdUtils.getAvailMemory(service)) * 100 / total);
            if (prefs.getBoolean("task_reminder", true) && memPercent >= 85
                    && show(notifier, nm, 1, memPercent, 0, null, null)) {
                return;
            }

            int unused = countUnusedApps(now);
            if (unused > 0 && show(notifier, nm, 3, unused, 0, null, null)) {
                return;
            }

            long lastClean = Long.parseLong(prefs.getString("last_junkclean_date",
                    String.valueOf(prefs.getLong("first_launch_time", now))));
            long days = (now - lastClean) / DAY;
            if (days >= 3 && show(notifier, nm, 4, 0, days, null, null)) {
                return;
            }

            if (PowerBoostActivity.isSupport()) {
                List<PowerBoostActivity.BoostAppInfo> autostart = PowerBoostActivity.willAutostartAppInfosOfCheck(service, 0);
                if (autostart.size() > 0) {
                    show(notifier, nm, 7, autostart.size(), 0, autostart.get(0).packageName, autostart.get(0).label);
                }
            }
        } catch (Exception e) {
        }
    }

    /** TrafficMonitor's app using much traffic while off Wi-Fi. */
    public void onEventAsync(AppInfo appInfo) {
        AppDetail detail = new AppDetail();
        detail.versionCode = 12;
        detail.packageName = appInfo.getPkgName();
        detail.versionName = appInfo.getAppName();
        new WarningNotifier(service, ApplicationEx.getInstance(), service).showSuccessedNotification(detail,
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private boolean show(WarningNotifier2 notifier, NotificationManager nm, int type, int value, long installTime,
                         String pkg, String label) {
        if (!notifier.isShowWarningNotification(type)) {
            return false;
        }
        AppDetail detail = new AppDetail();
        detail.versionCode = type;
        detail.targetSdk = value;
        detail.installTime = installTime;
        detail.packageName = pkg;
        detail.versionName = label;
        return notifier.showSuccessedNotification(detail, nm);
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
