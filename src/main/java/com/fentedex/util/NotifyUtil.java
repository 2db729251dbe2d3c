package com.fentedex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalrotor.removal.for_.android.model.bean.AppDetail;

import java.util.HashSet;
import java.util.Set;

/**
 * Notification statistics and ad-install records, kept in the "notify_stats" preferences.
 */
public class NotifyUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("notify_stats", Context.MODE_PRIVATE);
    }

    public static int pkgVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Counts a click on a warning notification of the given type. */
    public static void postClickNotify(Context context, int type) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt("click_" + type, prefs.getInt("click_" + type, 0) + 1).apply();
    }

    /** Counts a shown warning notification. */
    public static void postNofityTask(Context context, AppDetail detail) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt("shown", prefs.getInt("shown", 0) + 1).putLong("last_shown_time", System.currentTimeMillis()).apply();
        Log.d("NotifyUtil", "notification shown: " + detail);
    }

    /** Remembers a package installed from an ad of the given network. */
    public static void postBlockPackageName(String packageName, Context context, String network) {
        SharedPreferences prefs = prefs(context);
        Set<String> packages = new HashSet<String>(prefs.getStringSet("ad_installed_" + network, new HashSet<String>()));
        packages.add(packageName);
        prefs.edit().putStringSet("ad_installed_" + network, packages).apply();
    }
}
