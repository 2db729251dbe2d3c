package com.dalrotor.removal.for_.android.locker.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrotor.removal.for_.android.R;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * App lock settings. Most keys are string resources; values written through put* are stored by
 * apply(). The locked packages live in their own file, each mapped to true.
 */
public class LockPreferences {

    private static final String PREFS_NAME = "applock_preferences";
    private static final String APPS_PREFS_NAME = "applock_locked_apps";
    private static final String KEY_DRAW_PATH = "applock_draw_path";
    private static final String KEY_UNLOCK_TIMES = "applock_unlock_time_json";
    private static final String KEY_APPLOCK_OPEN = "applock_open";
    private static final String KEY_REPEAT_PERMISSION_DIALOG = "applock_repeat_permission_dialog";

    private final Context context;
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public LockPreferences(Context context) {
        this.context = context;
        this.prefs = prefs(context);
        this.editor = prefs.edit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences appsPrefs(Context context) {
        return context.getSharedPreferences(APPS_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Set<String> getLockedApps(Context context) {
        Set<String> apps = new HashSet<String>();
        for (Map.Entry<String, ?> entry : appsPrefs(context).getAll().entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                apps.add(entry.getKey());
            }
        }
        return apps;
    }

    public static void setAppLockOpen(Context context) {
        prefs(context).edit().putBoolean(KEY_APPLOCK_OPEN, true).apply();
    }

    public static boolean isAppLockOpen(Context context) {
        return prefs(context).getBoolean(KEY_APPLOCK_OPEN, false);
    }

    /** The repeat permission dialog is offered once. */
    public static boolean isShowRepeatPermissonDialog(Context context) {
        return prefs(context).getBoolean(KEY_REPEAT_PERMISSION_DIALOG, true);
    }

    public static void setShowRepeatPermissonDialog(Context context) {
        prefs(context).edit().putBoolean(KEY_REPEAT_PERMISSION_DIALOG, false).apply();
    }

    /** 1 for a PIN, 2 for a pattern (also when no lock type was chosen yet). */
    public int getCurrentLockTypeInt() {
        return context.getString(R.string.lock_type_password).equals(getString(R.string.key_what_type)) ? 1 : 2;
    }

    public String getString(int keyId) {
        return prefs.getString(context.getString(keyId), null);
    }

    public String getString(int keyId, int defValueId) {
        return prefs.getString(context.getString(keyId), context.getString(defValueId));
    }

    public int parseInt(int keyId, int defValueId) {
        return Integer.parseInt(getString(keyId, defValueId));
    }

    public boolean getBoolean(int keyId, int defValueId) {
        return prefs.getBoolean(context.getString(keyId), context.getResources().getBoolean(defValueId));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void put(int keyId, long value) {
        editor.putLong(context.getString(keyId), value);
    }

    public void put(int keyId, String value) {
        editor.putString(context.getString(keyId), value);
    }

    public void putString(int keyId, int valueId) {
        editor.putString(context.getString(keyId), context.getString(valueId));
    }

    public void putString(int keyId, String value) {
        editor.putString(context.getString(keyId), value);
    }

    public void putBoolean(int keyId, int valueId) {
        editor.putBoolean(context.getString(keyId), context.getResources().getBoolean(valueId));
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void apply() {
        editor.apply();
    }

    public boolean getDrawPathBoo() {
        return prefs.getBoolean(KEY_DRAW_PATH, context.getResources().getBoolean(R.bool.lock_draw_path_default));
    }

    public void setDrawPathBoo(int valueId) {
        editor.putBoolean(KEY_DRAW_PATH, context.getResources().getBoolean(valueId));
    }

    /** Whether an unlocked app stays unlocked for three minutes. */
    public boolean getDefaultDelayLockStatus() {
        return getBoolean(R.string.key_lock_default_8, R.bool.lock_default_8_default);
    }

    /** JSON {package: unlock time in ms}. */
    public String getUnlockTimeJsonInfo() {
        return prefs.getString(KEY_UNLOCK_TIMES, null);
    }

    public void putUnlockTimeJsonInfo(String json) {
        editor.putString(KEY_UNLOCK_TIMES, json);
    }
}
