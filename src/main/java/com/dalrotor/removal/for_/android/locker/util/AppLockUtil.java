package com.dalrotor.removal.for_.android.locker.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.locker.LockConfig;
import com.dalrotor.removal.for_.android.locker.data.LockPreferences;

/**
 * Permission and state checks for app lock.
 */
public class AppLockUtil {

    /** True once the user finished setting app lock up. */
    public static boolean isApplockOpen() {
        return LockPreferences.isAppLockOpen(ApplicationEx.getInstance());
    }

    /** True when a PIN or a pattern is stored. */
    public static boolean isApplockHasPassword() {
        LockConfig config = new LockConfig(ApplicationEx.getInstance());
        return config.lockQuestion != null || config.safeEmail != null;
    }

    /** Usage access: not needed below API 21, otherwise granted through app ops. */
    public static boolean isUsageStatsPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** True while usage access is needed and missing. */
    public static boolean UsagetatsPermissionIsBlocking(Context context) {
        return !isUsageStatsPermissionGranted(context);
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
