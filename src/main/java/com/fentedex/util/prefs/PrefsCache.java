package com.fentedex.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values in the "prefs_cache" preferences. The type of a value is that of the default
 * (Integer, Long, Float, Boolean or String); getByTransfer also reads a value stored under
 * another type and converts it.
 */
public class PrefsCache {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("prefs_cache", Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object def) {
        return read(prefs(context), key, def);
    }

    public static void put(Context context, String key, Object value) {
        write(prefs(context), key, value);
    }

    public static Object getByTransfer(Context context, String key, Object def) {
        return transfer(prefs(context), key, def);
    }

    /** Replaces the value whatever type it had. */
    public static void putToNew(Context context, String key, Object value) {
        write(prefs(context), key, value);
    }

    static Object read(SharedPreferences prefs, String key, Object def) {
        if (def instanceof Integer) return prefs.getInt(key, (Integer) def);
        if (def instanceof Long) return prefs.getLong(key, (Long) def);
        if (def instanceof Float) return prefs.getFloat(key, (Float) def);
        if (def instanceof Boolean) return prefs.getBoolean(key, (Boolean) def);
        return prefs.getString(key, (String) def);
    }

    static void write(SharedPreferences prefs, String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, value == null ? null : String.valueOf(value));
        editor.apply();
    }

    static Object transfer(SharedPreferences prefs, String key, Object def) {
        Object value = prefs.getAll().get(key);
        if (value == null || def == null || def.getClass().isInstance(value)) {
            return value == null ? def : value;
        }
        String text = String.valueOf(value);
        try {
            if (def instanceof Integer) return Integer.valueOf(text);
            if (def instanceof Long) return Long.valueOf(text);
            if (def instanceof Float) return Float.valueOf(text);
            if (def instanceof Boolean) return Boolean.valueOf(text);
            return text;
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
