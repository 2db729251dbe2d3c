package com.fentedex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.Uri;

import com.dalrotor.removal.for_.android.ApplicationEx;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

/**
 * Memory, traffic and user-state helpers. Sizes are in bytes.
 */
public class AdUtils {

    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /** MemTotal of /proc/meminfo; the ActivityManager figure when the file can't be read. */
    public static long getTotalMemory() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line = reader.readLine();
            return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
        } catch (Exception e) {
            return getTotalMemory(ApplicationEx.getInstance());
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
            }
        }
    }

    /** Proportional set size of the process. */
    public static long getMemorySizebyPid(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getProcessMemoryInfo(new int[]{pid})[0].getTotalPss() * 1024L;
    }

    /** Bytes received since boot, -1 when unsupported; callers sample it to get a speed. */
    public static long getDownloadNetSpeed() {
        return TrafficStats.getTotalRxBytes();
    }

    public static long getUploadNetSpeed() {
        return TrafficStats.getTotalTxBytes();
    }

    public static void clickShuffleAds(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /** "new" until the analysis server has acknowledged the main post, then "old". */
    public static String getCurrentUserType() {
        return ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("is_new_user", true) ? "new" : "old";
    }

    public static void setClickSmartLockSettings(Context context, boolean clicked) {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("click_smart_lock_settings", clicked).apply();
    }

    /** The language chosen in the app, or the device language when none is chosen. */
    public static String getCurrentLanguage(Context context) {
        String lang = ApplicationEx.getInstance().getGlobalSettingPreference().getString("lion_language", "DEFAULT");
        return "DEFAULT".equals(lang) ? Locale.getDefault().getLanguage() : lang;
    }

    /** True once the user has set the charge monitor switch either way. */
    public static boolean isOpenChargeMonitor() {
        return ApplicationEx.getInstance().getGlobalSettingPreference().contains("open_charge_monitor");
    }

    /** True once the auto clean switch has been set either way. */
    public static boolean isOpenedAutoClean() {
        return ApplicationEx.getInstance().getGlobalSettingPreference().contains("auto_clean");
    }
}
