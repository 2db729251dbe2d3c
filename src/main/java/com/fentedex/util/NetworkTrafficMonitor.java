/*
 * Samples network byte counters on a background thread every four seconds and posts a ranked
 * per-app traffic list, plus device-wide totals, as an AppTrafficResult over EventBus.
 * setRefresh(true) starts the loop. Each tick, readRxDelta and readTxDelta give the device totals
 * since the last tick. computeTraffic then diffs each tracked uid's cumulative counters against
 * the previous sample and rebuilds the app list through loadRunningApps and scanInstalledApps. The
 * bean lists and uid maps are shared state that the monitor thread mutates on every tick. Off
 * Wi-Fi the loop may trigger an app scan, and it periodically expires a stored network
 * notification flag.
 */
package com.fentedex.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.manager.ClearListManager;
import com.dalrotor.removal.for_.android.manager.TrafficMonitor;
import com.dalrotor.removal.for_.android.model.bean.TrafficInfo;
import com.dalrotor.removal.for_.android.model.event.AppTrafficResult;
import com.dalrotor.removal.for_.android.smartlock.AdUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkTrafficMonitor {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile NetworkTrafficMonitor instance;
    /**
     * Static name of the top-ranked app, written by computeTraffic; null until a tick produces a
     * non-empty list.
     */
    private static String maxNetApp;
    /**
     * 刷新间隔
     */
    private long refreshInterval = 4 * 1000;
    private Context context;
    /**
     * Device-wide cumulative counters from the previous sample, used as the baseline by
     * readRxDelta and readTxDelta.
     */
    private long lastRxBytes;
    private long lastTxBytes;

    /**
     * Combined count of running services and processes at the last full rebuild on pre-26 devices;
     * an unchanged count selects the cheap regrouping path.
     */
    private int lastProcessCount = 0;
    private Thread monitorThread;
    /**
     * Probed only on SDK above 22; otherwise false is passed to every per-uid counter read.
     */
    private boolean trafficStatsSupported = false;
    /**
     * One entry per package, reordered by computeTraffic; this is the list that gets reported.
     */
    private List<TrafficInfo> appBeans = new ArrayList<>();
    /**
     * A single reused list handed to every posted result, cleared and refilled each tick, so a
     * subscriber that keeps it sees it change.
     */
    private List<TrafficInfo> reportedBeans = new ArrayList<>();
    /**
     * Key presence marks a uid as eligible for an entry in the current rebuild; the value turns
     * true once an entry has been created.
     */
    private HashMap<Integer, Boolean> uidReported = new HashMap<>();
    /**
     * Per-uid deltas from the latest computeTraffic pass; scanInstalledApps uses them so freshly
     * created entries keep the last traffic figures.
     */
    private Map<Integer, Long> uidDownLoads = new HashMap<>();
    private Map<Integer, Long> uidUpLoads = new HashMap<>();
    /**
     * Volatile because setRefresh writes it from the caller's thread while the monitor loop reads
     * it.
     */
    private volatile boolean running = true;
    private boolean firstRun = true;
    private long totalDown = 0;
    private long totalUp = 0;
    /**
     * Maps a package name to its latest entry in the current rebuild.
     */
    private HashMap<String, TrafficInfo> packageBeans = new HashMap<>();
    /**
     * One entry per eligible uid/package found by the scan; holds the cumulative rx/tx that the
     * next tick diffs against.
     */
    private ArrayList<TrafficInfo> allBeans = new ArrayList<>();
    /**
     * Scratch lists used only inside computeTraffic to split and sort entries; they are emptied
     * again before it returns.
     */
    private List<TrafficInfo> activeBeans = new ArrayList<>();
    private List<TrafficInfo> idleBeans = new ArrayList<>();
    /**
     * Counts ticks up to 1800; at four seconds per tick that is about two hours, longer if ticks
     * overrun.
     */
    private long tickCount;
    /**
     * Counts consecutive non-Wi-Fi ticks; a scan is considered on every second one.
     */
    private int notWifiCycles;
    private boolean notifying;
    /**
     * Zero means the stored start time has not been loaded yet.
     */
    private long notificationStartTime = 0;
    /**
     * Packages whose user-app entries are created disabled.
     */
    private Set<String> noShowList;

    /**
     * The first caller's context is kept for the singleton's whole lifetime.
     */
    private NetworkTrafficMonitor(Context context) {
        this.context = context;
        this.noShowList = ClearListManager.getPowerBoostNoShowList(this.context);
        if (android.os.Build.VERSION.SDK_INT > 22) {
            trafficStatsSupported = TrafficMonitor.isSupportTrafficStats(context);
        }
    }

    /**
     * Prepares a full rebuild; clearing uidReported makes every uid need re-marking before it can
     * get an entry, while the uid delta maps are kept for seeding.
     */
    private void clearCaches() {
        if (appBeans.size() > 0) {
            appBeans.clear();
        }
        if (allBeans.size() > 0) {
            allBeans.clear();
        }
        packageBeans.clear();
        uidReported.clear();
    }

    /**
     * totalRx and totalTx are device-wide byte deltas since the previous tick.
     */
    private void computeTraffic(long totalRx, long totalTx, final Context context) {
        uidDownLoads.clear();
        uidUpLoads.clear();
        for (int i = 0; i < allBeans.size(); i++) {
            int uid = allBeans.get(i).getUid();
            long rx = TrafficMonitor.getRxBytesManual(uid, trafficStatsSupported);
            long tx = TrafficMonitor.getTxBytesManual(uid, trafficStatsSupported);

            long deltaRx = rx - allBeans.get(i).getRx();
            long abTx = tx - allBeans.get(i).getTx();
            // A negative counter or one that went backwards zeroes both deltas; e.g. previous rx
            // 5000 and current 3000 gives -2000, so download and upload are both set to 0.
            if (rx < 0 || tx < 0 || deltaRx < 0 || abTx < 0) {
                deltaRx = 0;
                abTx = 0;
            }

            allBeans.get(i).setDownLoad(deltaRx);
            allBeans.get(i).setUpLoad(abTx);

            uidDownLoads.put(allBeans.get(i).getUid(), deltaRx);
            uidUpLoads.put(allBeans.get(i).getUid(), abTx);

            // The current cumulative values become the baseline for the next tick.
            allBeans.get(i).setRx(rx);
            allBeans.get(i).setTx(tx);
            allBeans.get(i).setAll(allBeans.get(i).getDownLoad() + allBeans.get(i).getUpLoad());
        }
        // Must run after the delta loop so any newly created entries can pick up this tick's uid
        // deltas.
        loadRunningApps(context);

        for (TrafficInfo info : appBeans) {
            if (info.getAll() != 0) {
                activeBeans.add(info);
            } else {
                idleBeans.add(info);
            }
        }

        // Apps with traffic, in descending order of total bytes.
        Collections.sort(activeBeans, new Comparator<TrafficInfo>() {
            @Override
            public int compare(TrafficInfo lhs, TrafficInfo rhs) {
                return lhs.getAll() > rhs.getAll() ? -1 : (lhs.getAll() == rhs.getAll() ? 0 : 1);

            }
        });
        // Idle apps, in descending appType, so user apps (1) come before system apps (0).
        Collections.sort(idleBeans, new Comparator<TrafficInfo>() {
            @Override
            public int compare(TrafficInfo lhs, TrafficInfo rhs) {
                return lhs.getAppType() > rhs.getAppType() ? -1 : (lhs.getAppType() == rhs.getAppType() ? 0 : 1);

            }
        });
        appBeans.clear();
        appBeans.addAll(activeBeans);
        appBeans.addAll(idleBeans);
        activeBeans.clear();
        idleBeans.clear();
        if (appBeans != null && appBeans.size() > 0) {
            // traffic not attributed to the top 8 apps is added to the first one
            for (int i = 0; i < 8; i++) {
                if (i < appBeans.size()){
                    totalRx -= appBeans.get(i).getDownLoad();
                    totalTx -= appBeans.get(i).getUpLoad();
                }
            }

            // Example: the device received 10,000 bytes and the first eight entries account for
            // 7,000, so 3,000 is added to the top entry's download; a zero or negative remainder
            // adds nothing.
            if (totalTx > 0) {
                appBeans.get(0).setUpLoad(appBeans.get(0).getUpLoad() + totalTx);
            }

            if (totalRx > 0) {
                appBeans.get(0).setDownLoad(appBeans.get(0).getDownLoad() + totalRx);
            }

            maxNetApp = appBeans.get(0).getName();

            // Off Wi-Fi, a scan is considered on every second tick, roughly every eight seconds.
            if (!isWifi(this.context)) {
                notWifiCycles++;
                if (notWifiCycles % 2 == 0) {
                    if (!notifying) {
                        notifying = true;
                        long notificationTime = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("take_up_net_notification", 0);
                        int notificationTimes = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("take_up_net_notification_times", 0);
                        long currentTime = System.currentTimeMillis();
                        // Requires more than 60 s since the stored notification time; once the
                        // stored count exceeds one, it also requires that time not to be today.
                        if (currentTime - notificationTime > 60 * 1000) {
                            if (notificationTimes > 1) {
                                if (!DateUtils.isToday(notificationTime)) {
                                    TrafficMonitor.getInstance(this.context).ScanNetApp(appBeans);
                                }
                            } else {
                                TrafficMonitor.getInstance(this.context).ScanNetApp(appBeans);
                            }
                        }

                        // The flag is set and cleared within this same call.
                        notifying = false;
                        notWifiCycles = 0;
                    }
                }
            }
        }
        tickCount++;
        if (tickCount >= 30 * 60) {
            // Every 1800 ticks, checks whether a network notification has been shown longer than
            // four hours.
            boolean isNetWorkNotificationShow = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("isShowNetWorkNotification", false);
            tickCount = 0;
            if (isNetWorkNotificationShow) {
                if (notificationStartTime == 0) {
                    // The first check only loads the stored start time, defaulting to now; expiry
                    // is tested on the next 1800-tick pass.
                    notificationStartTime = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("ShowNetWorkNotificationTime", System.currentTimeMillis());
                } else {
                    if (System.currentTimeMillis() - notificationStartTime > 4 * 60 * 60 * 1000) {
                        NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Cancels that notification id and clears the stored flag so this check
                        // stops running.
                        manager.cancel(206);
                        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("isShowNetWorkNotification", false).apply();
                        notificationStartTime = 0;
                    }
                }
            }
        }
    }

    /**
     * Starts a thread only if none exists or the previous one has ended; the loop runs while
     * running stays true.
     */
    private void startMonitorThread(final Context context) {
        if (monitorThread == null || !monitorThread.isAlive()) {
            monitorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Fresh baselines ensure the first delta covers only the first interval.
                        lastRxBytes = TrafficStats.getTotalRxBytes();
                        lastTxBytes = TrafficStats.getTotalTxBytes();
                        // The first start posts an initial list flagged true, without totals;
                        // firstRun is never reset, so later restarts skip this step.
                        if (firstRun) {
                            firstRun = false;
                            loadRunningApps(context);
                            if (appBeans != null && appBeans.size() > 0) {
                                AppTrafficResult result = new AppTrafficResult(true);
                                reportedBeans.clear();
                                reportedBeans.addAll(appBeans);
                                result.setAppBeans(reportedBeans);
                                EventBus.getDefault().post(result);
                            }
                        }
                        // Stopping is noticed once per tick, so after setRefresh(false) the thread
                        // can run up to one more interval.
                        while (running) {
                            long startTime = System.currentTimeMillis();
                            try {
                                totalDown = readRxDelta();
                                totalUp = readTxDelta();
                                computeTraffic(totalDown, totalUp, context);
                                AppTrafficResult result = new AppTrafficResult(false);
                                reportedBeans.clear();
                                reportedBeans.addAll(appBeans);
                                result.setTotalDown(totalDown);
                                result.setTotalUp(totalUp);
                                result.setAppBeans(reportedBeans);
                                EventBus.getDefault().post(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            long endTime = System.currentTimeMillis();
                            // Keeps a steady period; e.g. work taking 1500 ms leaves a 2500 ms
                            // sleep, and work over 4000 ms skips sleeping.
                            long sleepTime = refreshInterval - (endTime - startTime);
                            if (sleepTime > 0) {
                                try {
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            monitorThread.start();
        }

    }

    /**
     * If this rebuild already has an entry for the package, adds that entry's cumulative rx/tx
     * into the new one before it replaces it. The value is read from the packageBeans field, which
     * is the map the caller passes. Download and upload are not merged.
     */
    private void mergePackageBean(HashMap<String, TrafficInfo> tPackageBeans, String packageName, TrafficInfo trafficInfo) {
        if (tPackageBeans.keySet().contains(packageName)) {
            TrafficInfo value = packageBeans.get(packageName);
            trafficInfo.setRx(trafficInfo.getRx() + value.getRx());
            long tx = trafficInfo.getTx();
            trafficInfo.setTx(value.getTx() + tx);
        }
    }

    /**
     * Order follows HashMap iteration and is unsorted; computeTraffic sorts afterwards.
     */
    private void collectMapValues(HashMap<String, TrafficInfo> tPackageBeans, List<TrafficInfo> appBeans) {
        appBeans.clear();
        for (String item : tPackageBeans.keySet()) {
            appBeans.add(tPackageBeans.get(item));
        }
    }

    /**
     * Bytes received since the previous call; also moves the baseline forward, so each call
     * consumes its interval.
     */
    private long readRxDelta() {
        long total = TrafficStats.getTotalRxBytes();
        long result = total - lastRxBytes;
        lastRxBytes = total;
        return result / 1;
    }

    /**
     * On API 26 and later this always does a full rebuild. Below 26, an unchanged
     * process-plus-service count with a non-empty list only regroups allBeans by package;
     * otherwise it re-marks running uids and rescans. Exceptions are swallowed, leaving the lists
     * as they were when the throw occurred.
     */
    private void loadRunningApps(Context context) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                clearCaches();
                scanInstalledApps(context);
            } else {
                ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> infoList = mActivityManager.getRunningServices(Integer.MAX_VALUE);
                List<ActivityManager.RunningAppProcessInfo> processList = mActivityManager.getRunningAppProcesses();
                // The count stands in for change: a different set of processes of the same size
                // still takes this path.
                if (infoList.size() + processList.size() == lastProcessCount && appBeans.size() != 0) {
                    HashMap<String, TrafficInfo> tPackageBeans = new HashMap<>();
                    // Sums into the first allBeans entry of each package, which mutates that
                    // entry; computeTraffic overwrites its download, upload and total on the next
                    // tick.
                    for (TrafficInfo trafficInfo : allBeans) {
                        if (tPackageBeans.keySet().contains(trafficInfo.getPackageName())) {
                            TrafficInfo value = tPackageBeans.get(trafficInfo.getPackageName());
                            value.setDownLoad(value.getDownLoad() + trafficInfo.getDownLoad());
                            value.setUpLoad(value.getUpLoad() + trafficInfo.getUpLoad());
                            value.setAll(value.getAll() + trafficInfo.getAll());
                            tPackageBeans.put(trafficInfo.getPackageName(), value);
                        } else {
                            tPackageBeans.put(trafficInfo.getPackageName(), trafficInfo);
                        }
                    }
                    collectMapValues(tPackageBeans, appBeans);
                } else {
                    clearCaches();
                    lastProcessCount = infoList.size() + processList.size();
                    // Only uids of running processes and services become keys, so only they can
                    // get entries in the scan.
                    for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
                        if (!uidReported.containsKey(processInfo.uid)) {
                            uidReported.put(processInfo.uid, false);
                        }
                    }
                    for (ActivityManager.RunningServiceInfo serviceInfo : infoList) {
                        if (!uidReported.containsKey(serviceInfo.uid)) {
                            uidReported.put(serviceInfo.uid, false);
                        }
                    }
                    scanInstalledApps(context);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Same as readRxDelta but for transmitted bytes.
     */
    private long readTxDelta() {
        long total = TrafficStats.getTotalTxBytes();
        long result = total - lastTxBytes;
        lastTxBytes = total;
        return result / 1;
    }

    /**
     * Considers packages that request INTERNET and whose uid is marked eligible and not yet
     * reported. Marking the uid true means other packages sharing it get no entry in this pass,
     * unless the API 26 running check re-marks it.
     */
    private void scanInstalledApps(final Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installPackages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : installPackages) {
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null && permissions.length > 0) {
                for (String permission : permissions) {
                    if ("android.permission.INTERNET".equals(permission)) {
                        int uid = packageInfo.applicationInfo.uid;
                        long rx = TrafficMonitor.getRxBytesManual(uid, trafficStatsSupported);
                        long tx = TrafficMonitor.getTxBytesManual(uid, trafficStatsSupported);

                        // A negative counter is treated as zero for both directions.
                        if (rx < 0 || tx < 0) {
                            rx = 0;
                            tx = 0;
                        }
                        // On 26 and later, eligibility comes from AdUtils.isAppRunning, since
                        // clearCaches has emptied uidReported.
                        if (android.os.Build.VERSION.SDK_INT >= 26 && AdUtils.isAppRunning(packageInfo.packageName)) {
                            uidReported.put(uid, false);
                        }
                        if (uidReported.containsKey(uid) && !uidReported.get(uid)) {
                            // Packages in ApplicationEx.ignoredPackages are skipped; the lookup
                            // uses the name returned for the uid.
                            if (!ApplicationEx.ignoredPackages.contains(packageManager.getNameForUid(uid))) {
                                uidReported.put(uid, true);

                                String packageName = packageInfo.packageName;
                                TrafficInfo trafficInfo = new TrafficInfo();
                                trafficInfo.setUid(uid);
                                trafficInfo.setPackageName(packageName);
                                trafficInfo.setName(packageInfo.applicationInfo.loadLabel(packageManager).toString());

                                // A uid with no delta from the last tick starts at 0.
                                long downLoad = 0;
                                if (uidDownLoads.get(uid) != null) {
                                    downLoad = uidDownLoads.get(uid);
                                }
                                long upLoad = 0;
                                if (uidUpLoads.get(uid) != null) {
                                    upLoad = uidUpLoads.get(uid);
                                }
                                trafficInfo.setDownLoad(downLoad);
                                trafficInfo.setUpLoad(upLoad);

                                trafficInfo.setRx(rx);
                                trafficInfo.setTx(tx);
                                trafficInfo.setAll(downLoad + upLoad);

                                // Apps that are neither system nor updated-system get appType 1
                                // and are enabled unless listed in noShowList; all others get
                                // appType 0 and are disabled.
                                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                                    trafficInfo.setAppType(1);
                                    trafficInfo.setEnable(!noShowList.contains(trafficInfo.getPackageName()));
                                } else {
                                    trafficInfo.setAppType(0);
                                    trafficInfo.setEnable(false);
                                }

                                allBeans.add(trafficInfo);
                                mergePackageBean(packageBeans, packageName, trafficInfo);
                                packageBeans.put(packageName, trafficInfo);
                            }
                        }
                    }
                }
            }
        }
        collectMapValues(packageBeans, appBeans);
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static NetworkTrafficMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkTrafficMonitor.class) {
                if (instance == null) {
                    instance = new NetworkTrafficMonitor(context);
                }
            }
        }
        return instance;
    }

    /**
     * True only when an active network exists and reports itself available.
     */
    public static boolean isNetWork(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()) {
            result = true;
        }
        return result;
    }

    /**
     * Any other active network type, or no active network, gives false.
     */
    public static boolean isWifi(Context context) {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Null until the monitor has produced a non-empty list.
     */
    public CharSequence getMaxNetApp() {
        return maxNetApp;
    }

    /**
     * False only asks the loop to stop. Passing true before a stopping thread has exited leaves
     * that thread running, and no second thread is started.
     */
    public void setRefresh(boolean refreshStatus) {
        this.running = refreshStatus;
        if (running) {
            startMonitorThread(context);
        }
    }
}
