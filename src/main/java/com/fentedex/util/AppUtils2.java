package com.fentedex.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Installed apps, running processes, storage volumes and the app-level actions (open, uninstall,
 * force stop, auto-start switch) used across the screens.
 */
public class AppUtils2 {

    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    public long totalSize;
    public long usedSize;

    private final Context context;

    public interface CmdCallback {
        void onCmdFinished(String cmdString);
    }

    public AppUtils2(Context context) {
        this.context = context;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isThisASystemPackage(PackageManager pm, PackageInfo info) {
        return (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** The "channel" meta-data of the application, "default" when there is none. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("channel");
            return channel == null ? "default" : String.valueOf(channel);
        } catch (Exception e) {
            return "default";
        }
    }

    /** Facebook ads need the Facebook app. */
    public static boolean isShowFB(Context context) {
        return isAppInstalled(context, "com.facebook.katana");
    }

    public static int getUid(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).uid;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The app's label, or the package name when it is not installed. */
    public static String getNameByPackage(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            return packageName;
        }
    }

    public static Bitmap getAppIcon(Context context, String packageName) {
        Drawable icon = ChargingUtil.getPackageIcon(context, packageName);
        if (icon == null) {
            return null;
        }
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1), Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    public Drawable getAppIcon(String packageName) {
        return ChargingUtil.getPackageIcon(context, packageName);
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void openApp(String packageName) {
        openApp(context, packageName);
    }

    /** The app in front: the last one moved to the foreground in the usage events, else the top process. */
    public static String getCurrentPkg(Context context) {
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm != null) {
            UsageEvents events = usm.queryEvents(now - 60 * 1000, now);
            UsageEvents.Event event = new UsageEvents.Event();
            String top = null;
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    top = event.getPackageName();
                }
            }
            if (top != null) {
                return top;
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName;
                }
            }
        }
        return null;
    }

    public String getCurrentPkg() {
        return getCurrentPkg(context);
    }

    public String getHomeLauncherPkg() {
        ResolveInfo info = context.getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    /** Every installed package with its label. */
    public Map<String, String> getInstalledAppMap() {
        PackageManager pm = context.getPackageManager();
        Map<String, String> apps = new HashMap<String, String>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            apps.put(info.packageName, pm.getApplicationLabel(info).toString());
        }
        return apps;
    }

    /** Running processes with their memory in bytes. */
    public Map<String, Long> getRunningProcessSet() {
        Map<String, Long> processes = new HashMap<String, Long>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        if (running != null) {
            for (ActivityManager.RunningAppProcessInfo process : running) {
                processes.put(process.processName, AdUtils.getMemorySizebyPid(context, process.pid));
            }
        }
        return processes;
    }

    public boolean isInRunningProcessList(String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        if (running != null) {
            for (ActivityManager.RunningAppProcessInfo process : running) {
                if (process.processName.split(":")[0].equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInRunningService(String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /** Last use of the package ("package" or "package/activity") in the usage statistics, 0 when unknown. */
    public long getAppLastLaunchTime(String launchKey) {
        if (launchKey == null) {
            return 0;
        }
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageStats stats = usm == null ? null : usm.queryAndAggregateUsageStats(now - 30 * DAY_MS, now).get(launchKey.split("/")[0]);
        return stats == null ? 0 : stats.getLastTimeUsed();
    }

    /** Copies the APK to the lionbackup folder; the copy's path, or an error text ("not enough space"). */
    public String backupApp(String packageName) {
        try {
            File apk = new File(context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir);
            File dir = new File(Environment.getExternalStorageDirectory(), CachePaths.PRIMARY_BACKUP_DIR);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return "cannot create " + dir;
            }
            if (new StatFs(dir.getPath()).getAvailableBytes() < apk.length()) {
                return "not enough space";
            }
            File copy = new File(dir, packageName + ".apk");
            InputStream in = new FileInputStream(apk);
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return copy.getPath();
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** The system details page, where the user can force stop the app; a tip floats over it. */
    public void forceStopApp(String packageName) {
        ApplicationEx.showInstalledAppDetails(context, packageName, 1);
    }

    /** The system uninstall dialog; an activity gets the result in onActivityResult. */
    public void unInstallApp(String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 0);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void unInstallApp(Fragment fragment, String packageName) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)), 0);
    }

    /** Opens the power battery app, or its store page when it is not installed. */
    public void onPowerBattery(String from) {
        String pkg = "com.fentedex.battery";
        if (isAppInstalled(context, pkg)) {
            openApp(context, pkg);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg
                    + "&referrer=utm_source%3D" + from));
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Apps started at boot: type 0 the system apps, type 1 the others. Each entry maps its boot
     * receivers ("package/class") to the actions they take.
     */
    public List<AppInfo2> getAutoStartList(int type) {
        PackageManager pm = context.getPackageManager();
        Map<String, AppInfo2> apps = new HashMap<String, AppInfo2>();
        for (ResolveInfo receiver : pm.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), PackageManager.MATCH_DISABLED_COMPONENTS)) {
            ApplicationInfo appInfo = receiver.activityInfo.applicationInfo;
            boolean system = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (system != (type == 0)) {
                continue;
            }
            AppInfo2 app = apps.get(appInfo.packageName);
            if (app == null) {
                app = new AppInfo2();
                app.packageName = appInfo.packageName;
                app.name = pm.getApplicationLabel(appInfo).toString();
                app.componentMap = new HashMap<String, List<String>>();
                app.componentList = new ArrayList<String>();
                apps.put(app.packageName, app);
            }
            ComponentName component = new ComponentName(appInfo.packageName, receiver.activityInfo.name);
            String name = component.flattenToShortString();
            app.componentMap.put(name, Arrays.asList(Intent.ACTION_BOOT_COMPLETED));
            app.componentList.add(name);
            if (pm.getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                app.isAutoStart = true;
            }
        }
        return new ArrayList<AppInfo2>(apps.values());
    }

    /** Enables or disables one boot receiver through root; false when the command fails. */
    public boolean exeRootSetAppAutoStartforBoost(CmdCallback callback, List<String> actions, String component, boolean enable) {
        String cmd = "pm " + (enable ? "enable " : "disable ") + component;
        boolean ok = ShellUtils.execCommand(cmd, true).exitCode == 0;
        if (ok && callback != null) {
            callback.onCmdFinished(cmd);
        }
        return ok;
    }

    /** Storage roots: the shared storage and any removable volume, without a trailing separator. */
    public List<String> getSearchPathList() {
        List<String> roots = new ArrayList<String>();
        roots.add(Environment.getExternalStorageDirectory().getPath());
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) {
                continue;
            }
            String path = dir.getPath();
            int android = path.indexOf("/Android/data");
            String root = android > 0 ? path.substring(0, android) : path;
            if (!roots.contains(root)) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** The part of fullPath below the storage root it lies on, e.g. "/Android/data/x". */
    public String getAppRootDirFromFullPath(List<String> rootPaths, String fullPath) {
        for (String root : rootPaths) {
            if (fullPath.startsWith(root)) {
                return fullPath.substring(root.length());
            }
        }
        return fullPath;
    }

    public static long getStorageSize(String path) {
        return new StatFs(path).getTotalBytes();
    }

    private String removableRoot() {
        List<String> roots = getSearchPathList();
        return roots.size() > 1 ? roots.get(1) : null;
    }

    /** Internal plus removable storage. */
    public void setTotalAndUsedSize() {
        StatFs data = new StatFs(Environment.getDataDirectory().getPath());
        totalSize = data.getTotalBytes() + getExternalStorage();
        usedSize = data.getTotalBytes() - data.getAvailableBytes() + getExternalStorageUsedSize();
    }

    public long getExternalStorage() {
        String root = removableRoot();
        return root == null ? 0 : new StatFs(root).getTotalBytes();
    }

    public long getExternalStorageUsedSize() {
        String root = removableRoot();
        if (root == null) {
            return 0;
        }
        StatFs fs = new StatFs(root);
        return fs.getTotalBytes() - fs.getAvailableBytes();
    }

    /** The removable volume's size, "Unknown" without one. */
    public String getExternalStorageString() {
        return removableRoot() == null ? "Unknown" : SizeFormatter.valueToDiskSize(getExternalStorage());
    }

    public String getInternalStorageString() {
        return SizeFormatter.valueToDiskSize(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
    }

    public boolean cleanApk(String path) {
        return new File(path).delete();
    }

    /** Deletes a file through the media store, for files the app can't delete directly. */
    public static void deleteFileContentProvider(Context context, String path) {
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{path});
    }

    public void writeTodayCleannedSize(long size) {
        SharedPreferences prefs = ApplicationEx.getInstance().getGlobalSettingPreference();
        int today = DateUtils.getTodayDayInYear();
        long cleaned = prefs.getInt("today_cleaned_day", -1) == today ? prefs.getLong("today_cleaned_size", 0) : 0;
        prefs.edit().putInt("today_cleaned_day", today).putLong("today_cleaned_size", cleaned + size).apply();
    }

    public void addHistoryCleanSize(long size) {
        SharedPreferences prefs = ApplicationEx.getInstance().getGlobalSettingPreference();
        prefs.edit().putLong("history_clean_size", prefs.getLong("history_clean_size", 0) + size).apply();
    }

    public static boolean isOverThreeDaysFromLaunchday(long now, ApplicationEx app) {
        long first = app.getGlobalSettingPreference().getLong("first_launch_time", now);
        return now - first >= 3 * DAY_MS;
    }

    /** The usage statistics reach back at least three days. */
    public static boolean isOverThreeDaysforUsagePermissionSetting(long now, ApplicationEx app) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> stats = usm == null ? null : usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 30 * DAY_MS, now);
        if (stats == null) {
            return false;
        }
        for (UsageStats stat : stats) {
            if (now - stat.getFirstTimeStamp() >= 3 * DAY_MS) {
                return true;
            }
        }
        return false;
    }

    /** Before Android O: asks the package manager for the sizes; they arrive later on the bean. */
    public static void setPacakgeSize(String packageName, final AppInfo2 bean, PackageManager pm) {
        try {
            pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class)
                    .invoke(pm, packageName, new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                            if (succeeded) {
                                bean.cacheSize = stats.cacheSize;
                                bean.dataSize = stats.dataSize;
                                bean.codeSize = stats.codeSize;
                                bean.totalSize = stats.cacheSize + stats.dataSize + stats.codeSize;
                                bean.setSize(bean.totalSize);
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }
}
