package com.fentedex.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Install-time values (server times, version, theme colour) in the "install_prefs_cache"
 * preferences, typed as in PrefsCache.
 */
public class InstallPrefsCache {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("install_prefs_cache", Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object def) {
        return PrefsCache.read(prefs(context), key, def);
    }

    public static void put(Context context, String key, Object value) {
        PrefsCache.write(prefs(context), key, value);
    }

    public static Object getByTransfer(Context context, String key, Object def) {
        return PrefsCache.transfer(prefs(context), key, def);
    }
}
