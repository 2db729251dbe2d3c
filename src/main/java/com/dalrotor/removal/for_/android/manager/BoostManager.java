package com.dalrotor.removal.for_.android.manager;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.bean.ProcessInfo;
import com.dalrotor.removal.for_.android.model.event.ContentHolder;
import com.dalrotor.removal.for_.android.model.event.EmptyModelM;
import com.dalrotor.removal.for_.android.model.event.FlagHolder;
import com.dalrotor.removal.for_.android.model.event.IntHolder;
import com.dalrotor.removal.for_.android.model.event.IntPair;
import com.dalrotor.removal.for_.android.model.event.LoadDataEvent;
import com.dalrotor.removal.for_.android.model.event.MemoryScanRequest;
import com.dalrotor.removal.for_.android.model.event.MessageHolder2;
import com.dalrotor.removal.for_.android.model.event.PackageNameHolder;
import com.dalrotor.removal.for_.android.model.event.ScanRequestEvent;
import com.dalrotor.removal.for_.android.model.event.ScanStartedEvent;
import com.dalrotor.removal.for_.android.model.event.TaskInfo;
import com.dalrotor.removal.for_.android.model.event.TaskReturnEvent;
import com.dalrotor.removal.for_.android.service.fentedexService;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * Engine of the memory boost and the CPU cooler. It lists the running apps (running processes, on
 * newer systems the running services, then the apps used in the last hour), with their memory and
 * CPU use, and stops the ones the screens ask for with killBackgroundProcesses.
 */
public class BoostManager {
    private static final long COOLED_PERIOD = 5 * 60 * 1000L;
    private static BoostManager instance;
    private final fentedexService service;
    private final ActivityManager activityManager;
    // pid -> package of the rows of the last memory scan, so that TaskInfo(pid, 0) can be served
    private final Map<Integer, String> scannedPids = new HashMap<Integer, String>();
    // packages stopped by the CPU cooler, and when
    private final Map<String, Long> cooledPackages = new HashMap<String, Long>();
    private boolean coolRequested;

    private BoostManager(fentedexService service) {
        this.service = service;
        activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        EventBus.getDefault().register(this);
    }

    public static synchronized BoostManager initInstance(fentedexService service) {
        if (instance == null) {
            instance = new BoostManager(service);
        }
        return instance;
    }

    public void unregister() {
        instance = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventAsync(ScanRequestEvent event) {
        EventBus.getDefault().post(new ScanStartedEvent());
    }

    public void onEventAsync(LoadDataEvent event) {
        postMemoryScan(false);
    }

    /** For the screens that stop every app they get: the whitelisted and system apps are left out. */
    public void onEventAsync(MemoryScanRequest event) {
        postMemoryScan(true);
    }

    /** type 0: the process of a row; 1: the checked rows (AppInfo2); 3: a list of packages. */
    public void onEventAsync(TaskInfo info) {
        if (info.getType() == 0) {
            String pkg;
            synchronized (scannedPids) {
                pkg = scannedPids.get(info.getpid());
            }
            kill(pkg);
        } else if (info.getType() == 1 && info.getTasklist() != null) {
            for (AppInfo2 app : info.getTasklist()) {
                kill(app.packageName);
            }
        } else if (info.getType() == 3 && info.getsTasklist() != null) {
            for (String pkg : info.getsTasklist()) {
                kill(pkg);
            }
        }
    }

    public void onEventAsync(TaskReturnEvent event) {
        synchronized (scannedPids) {
            scannedPids.clear();
        }
    }

    /** The CPU cooler: the running apps, busiest first. */
    public void onEventAsync(FlagHolder flag) {
        List<ProcessInfo> list = new ArrayList<ProcessInfo>();
        long now = System.currentTimeMillis();
        for (ProcessInfo info : readRunningApps(true)) {
            Long cooled;
            synchronized (cooledPackages) {
                cooled = cooledPackages.get(info.getProcess_PackgeName());
            }
            if (!info.getIsSystemProcess() && !info.getIsWhiteProcess()
                    && (cooled == null || now - cooled > COOLED_PERIOD)) {
                list.add(info);
            }
        }
        Collections.sort(list, new Comparator<ProcessInfo>() {
            @Override
            public int compare(ProcessInfo a, ProcessInfo b) {
                return Float.compare(b.getProcess_Cpu(), a.getProcess_Cpu());
            }
        });
        EventBus.getDefault().post(new ContentHolder(list));
    }

    /** Marks the PackageNameHolder that follows as a cool-down. */
    public void onEventAsync(EmptyModelM event) {
        synchronized (cooledPackages) {
            coolRequested = true;
        }
    }

    public void onEventAsync(PackageNameHolder holder) {
        synchronized (cooledPackages) {
            if (coolRequested) {
                cooledPackages.put(holder.getPkgName(), System.currentTimeMillis());
                coolRequested = false;
            }
        }
        kill(holder.getPkgName());
    }

    private void postMemoryScan(boolean stoppableOnly) {
        List<ProcessInfo> list = readRunningApps(false);
        if (stoppableOnly) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getIsWhiteProcess() || list.get(i).getIsSystemProcess()) {
                    list.remove(i);
                }
            }
        }
        synchronized (scannedPids) {
            scannedPids.clear();
            for (ProcessInfo info : list) {
                scannedPids.put(info.getProcess_id(), info.getProcess_PackgeName());
            }
        }
        EventBus.getDefault().post(new IntHolder(1));
        for (int i = 0; i < list.size(); i++) {
            EventBus.getDefault().post(new MessageHolder2(list.get(i)));
            EventBus.getDefault().post(new IntPair(i + 1, list.size()));
        }
        EventBus.getDefault().post(new IntHolder(2));
    }

    private void kill(String pkg) {
        if (pkg != null && !pkg.equals(service.getPackageName())) {
            activityManager.killBackgroundProcesses(pkg);
        }
    }

    /**
     * pid -> {process, package} of the running processes and services; on newer systems, which
     * show only this app's, the apps used in the last hour (with made-up negative pids).
     */
    static Map<Integer, String[]> readProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Map<Integer, String[]> procs = new LinkedHashMap<Integer, String[]>();
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        if (running != null) {
            for (ActivityManager.RunningAppProcessInfo p : running) {
                if (p.pkgList != null && p.pkgList.length > 0) {
                    procs.put(p.pid, new String[]{p.processName, p.pkgList[0]});
                }
            }
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(200);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo s : services) {
                if (!procs.containsKey(s.pid)) {
                    procs.put(s.pid, new String[]{s.process, s.service.getPackageName()});
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 22 && onlyApp(procs, context.getPackageName())) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            List<UsageStats> stats = usm == null ? null
                    : usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 60 * 60 * 1000L, now);
            if (stats != null) {
                int fakePid = -1;
                for (UsageStats u : stats) {
                    if (u.getLastTimeUsed() > now - 60 * 60 * 1000L) {
                        procs.put(fakePid--, new String[]{u.getPackageName(), u.getPackageName()});
                    }
                }
            }
        }
        return procs;
    }

    /** The packages of readProcesses. */
    public static Set<String> getRunningPackages(Context context) {
        Set<String> set = new HashSet<String>();
        for (String[] p : readProcesses(context).values()) {
            set.add(p[1]);
        }
        return set;
    }

    /** One row per running process of an installed app other than this one. */
    private List<ProcessInfo> readRunningApps(boolean withCpu) {
        Map<Integer, String[]> procs = readProcesses(service);

        PackageManager pm = service.getPackageManager();
        Set<String> whiteList = ClearListManager.getMemoryBoostWhiteList(service);
        Set<String> noShow = ClearListManager.getNoShowList(service);
        long totalJiffies = withCpu ? readTotalJiffies() : 0;
        Map<Integer, Long> startJiffies = new HashMap<Integer, Long>();
        if (withCpu) {
            for (Integer pid : procs.keySet()) {
                startJiffies.put(pid, readProcessJiffies(pid));
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            totalJiffies = readTotalJiffies() - totalJiffies;
        }

        List<ProcessInfo> result = new ArrayList<ProcessInfo>();
        for (Map.Entry<Integer, String[]> e : procs.entrySet()) {
            String pkg = e.getValue()[1];
            if (noShow.contains(pkg)) {
                continue;
            }
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException ex) {
                continue;
            }
            int pid = e.getKey();
            ProcessInfo info = new ProcessInfo();
            info.setProcess_id(pid);
            info.setProcess_Name(e.getValue()[0]);
            info.setProcess_PackgeName(pkg);
            info.setIsSystemProcess((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            info.setIsWhiteProcess(whiteList.contains(pkg));
            if (pid > 0) {
                android.os.Debug.MemoryInfo[] mem = activityManager.getProcessMemoryInfo(new int[]{pid});
                if (mem != null && mem.length > 0) {
                    info.setProcess_Mem(mem[0].getTotalPss() * 1024L);
                }
                if (withCpu && totalJiffies > 0) {
                    long used = readProcessJiffies(pid) - startJiffies.get(pid);
                    info.setProcess_Cpu(used * 100f / totalJiffies);
                }
            }
            result.add(info);
        }
        return result;
    }

    private static boolean onlyApp(Map<Integer, String[]> procs, String pkg) {
        for (String[] p : procs.values()) {
            if (!pkg.equals(p[1])) {
                return false;
            }
        }
        return true;
    }

    // sum of the cpu line of /proc/stat, 0 where it can't be read
    private static long readTotalJiffies() {
        try {
            RandomAccessFile file = new RandomAccessFile("/proc/stat", "r");
            String[] parts = file.readLine().trim().split("\\s+");
            file.close();
            long sum = 0;
            for (int i = 1; i < parts.length; i++) {
                sum += Long.parseLong(parts[i]);
            }
            return sum;
        } catch (Exception e) {
            return 0;
        }
    }

    // utime + stime of /proc/<pid>/stat, 0 where it can't be read
    private static long readProcessJiffies(int pid) {
        if (pid <= 0) {
            return 0;
        }
        try {
            RandomAccessFile file = new RandomAccessFile("/proc/" + pid + "/stat", "r");
            String line = file.readLine();
            file.close();
            String[] parts = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
            return Long.parseLong(parts[11]) + Long.parseLong(parts[12]);
        } catch (Exception e) {
            return 0;
        }
    }
}
