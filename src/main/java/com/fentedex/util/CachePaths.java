package com.fentedex.util;

import android.os.Environment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Folders the app keeps its own files in, and the fixed package lists the screens check.
 */
public class CachePaths {

    private static final String SD = Environment.getExternalStorageDirectory().getAbsolutePath();

    // Hidden, so the media scanner leaves recycled pictures out of the gallery. "Recycle" lies under it.
    public static final String ROOT_DIR = SD + "/.lion/";
    // Files stored by the WhatsApp cleaner, in dated sub-folders like the recycle bin.
    public static final String STORE_DIR = ROOT_DIR + "Store/";

    // Cached app icons, relative to the files dir: <files>/ICON_DIR/<package>.png
    public static final String ICON_DIR = "icon/";
    public static final String BASE_PATH = Environment.getDataDirectory() + "/data/com.dalrotor.removal.for.android/files/";
    public static final String CACHE_DIR_NAME = ICON_DIR;

    public static final String BACKUP_PATH = SD + "/lionbackup/";
    public static final String PRIMARY_BACKUP_DIR = "/lionbackup";
    public static final String SECONDARY_BACKUP_DIR = "/backups/apps";
    public static final String EXTRA_BACKUP_DIR = "/App_Backup_Restore";

    // Never offered for disabling, killing or uninstalling.
    public static final Set<String> EXCLUDED_PACKAGES = new HashSet<String>(Arrays.asList(
            "android", "com.android.systemui", "com.android.phone", "com.android.settings",
            "com.android.providers.settings", "com.android.providers.telephony", "com.android.providers.contacts",
            "com.android.providers.media", "com.android.server.telecom", "com.android.packageinstaller",
            "com.google.android.packageinstaller", "com.google.android.gms", "com.google.android.gsf",
            "com.android.vending", "com.android.bluetooth", "com.android.nfc", "com.android.keychain",
            "com.dalrotor.removal.for.android"));

    // Disabled apps that the re-enable list still shows.
    public static final Set<String> undisabledPackages = new HashSet<String>(Arrays.asList(
            "com.android.browser", "com.android.email", "com.google.android.music", "com.google.android.videos",
            "com.google.android.apps.books", "com.google.android.apps.magazines", "com.google.android.play.games",
            "com.google.android.talk"));

    // Keyboards that do not always show up in InputMethodManager's list.
    public static final List<String> extraInputMethods = Arrays.asList(
            "com.android.inputmethod.latin", "com.google.android.inputmethod.latin", "com.touchtype.swiftkey",
            "com.sohu.inputmethod.sogou", "com.baidu.input", "com.iflytek.inputmethod", "com.samsung.android.honeyboard",
            "com.sec.android.inputmethod");

    // 121 colours for 0..120: blue up to 60, then to orange at 90 and red at 120.
    public static final int[][] gradientColors = new int[121][];

    static {
        int[] blue = {60, 130, 220}, orange = {250, 150, 40}, red = {235, 60, 50};
        for (int i = 0; i <= 120; i++) {
            int[] a = i <= 90 ? blue : orange, b = i <= 90 ? orange : red;
            float f = i <= 60 ? 0 : i <= 90 ? (i - 60) / 30f : (i - 90) / 30f;
            gradientColors[i] = new int[]{(int) (a[0] + (b[0] - a[0]) * f), (int) (a[1] + (b[1] - a[1]) * f),
                    (int) (a[2] + (b[2] - a[2]) * f)};
        }
    }

    // System apps listed in the quiet-notification settings, allowed by default.
    public static List<String> getQuietWhiteList() {
        return Arrays.asList("com.android.mms", "com.google.android.apps.messaging", "com.android.dialer",
                "com.google.android.dialer", "com.android.contacts", "com.android.email", "com.google.android.gm",
                "com.android.calendar", "com.google.android.calendar", "com.android.deskclock",
                "com.google.android.deskclock");
    }

    // Never listed there: their notifications can't be silenced.
    public static List<String> getIgnoreNotificationList() {
        return Arrays.asList("android", "com.android.systemui", "com.android.phone", "com.android.server.telecom",
                "com.android.providers.downloads", "com.dalrotor.removal.for.android");
    }
}
