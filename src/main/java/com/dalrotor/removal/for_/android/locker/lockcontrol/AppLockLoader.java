package com.dalrotor.removal.for_.android.locker.lockcontrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dalrotor.removal.for_.android.locker.adapter.AppLockInfo;
import com.dalrotor.removal.for_.android.locker.data.AppLockHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the launchable apps that can be locked, with the apps worth locking checked and listed
 * first. The load blocks, so callers run it off the main thread.
 */
public class AppLockLoader {

    /** Packages of the system apps seen by the last load. */
    private static final Set<String> systemApps = Collections.synchronizedSet(new HashSet<String>());

    private final Context context;

    public AppLockLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Set<String> getSystemApps() {
        return systemApps;
    }

    public void getApplockAppList(LoadCallback callback) {
        PackageManager pm = context.getPackageManager();
        Set<String> recommended = new HashSet<String>();
        for (AppLockInfo info : new AppLockHelper(context).getImportanceApp()) {
            recommended.add(info.packageName);
        }

        List<AppLockInfo> apps = new ArrayList<AppLockInfo>();
        Set<String> seen = new HashSet<String>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(launcher, 0)) {
            ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
            String pkg = appInfo.packageName;
            if (pkg.equals(context.getPackageName()) || !seen.add(pkg)) {
                continue;
            }
            boolean system = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (system) {
                systemApps.add(pkg);
            }
            AppLockInfo info = new AppLockInfo(pkg, appInfo.loadLabel(pm).toString(), system);
            info.checked = recommended.contains(pkg);
            apps.add(info);
        }
        Collections.sort(apps, new Comparator<AppLockInfo>() {
            @Override
            public int compare(AppLockInfo a, AppLockInfo b) {
                if (a.checked != b.checked) {
                    return a.checked ? -1 : 1;
                }
                return a.label.compareToIgnoreCase(b.label);
            }
        });
        callback.onLoadFinish(apps);
    }

    public interface LoadCallback {
        void onLoadFinish(List<AppLockInfo> appList);
    }
}
