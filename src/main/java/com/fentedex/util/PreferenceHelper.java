package com.fentedex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in a named preferences file.
 */
public class PreferenceHelper {

    private final SharedPreferences prefs;

    public PreferenceHelper(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getPrefString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void setPrefString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
