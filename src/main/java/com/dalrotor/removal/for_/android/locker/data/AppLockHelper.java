package com.dalrotor.removal.for_.android.locker.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.dalrotor.removal.for_.android.locker.adapter.AppLockInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds the installed apps worth locking: the messaging, gallery, contacts and e-mail apps, and on
 * API 26+ the apps that declare the social category.
 */
public class AppLockHelper {

    private static final String[] PRIVATE_CATEGORIES = {Intent.CATEGORY_APP_MESSAGING,
            Intent.CATEGORY_APP_GALLERY, Intent.CATEGORY_APP_CONTACTS, Intent.CATEGORY_APP_EMAIL};

    private final Context context;

    public AppLockHelper(Context context) {
        this.context = context;
    }

    public ArrayList<AppLockInfo> getImportanceApp() {
        PackageManager pm = context.getPackageManager();
        Set<String> packages = new LinkedHashSet<String>();
        for (String category : PRIVATE_CATEGORIES) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category);
            for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                packages.add(info.activityInfo.packageName);
            }
        }
        if (Build.VERSION.SDK_INT >= 26) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                if (info.activityInfo.applicationInfo.category == ApplicationInfo.CATEGORY_SOCIAL) {
                    packages.add(info.activityInfo.packageName);
                }
            }
        }
        packages.remove(context.getPackageName());

        ArrayList<AppLockInfo> apps = new ArrayList<AppLockInfo>();
        for (String pkg : packages) {
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
                AppLockInfo info = new AppLockInfo(pkg, pm.getApplicationLabel(appInfo).toString(),
                        (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                info.checked = true;
                apps.add(info);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return apps;
    }
}
