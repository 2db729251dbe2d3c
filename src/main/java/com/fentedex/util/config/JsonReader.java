package com.fentedex.util.config;

import org.json.JSONObject;

/**
 * Reads a key of a config object, giving the default when the object or the key is missing.
 */
public class JsonReader {

    public static int getInt(JSONObject json, String key, int def) {
        return json == null ? def : json.optInt(key, def);
    }

    public static long getLong(JSONObject json, String key, long def) {
        return json == null ? def : json.optLong(key, def);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        return json == null ? def : json.optBoolean(key, def);
    }

    public static String getString(JSONObject json, String key, String def) {
        return json == null || !json.has(key) ? def : json.optString(key, def);
    }

    public static JSONObject getJSONObject(JSONObject json, String key, JSONObject def) {
        JSONObject value = json == null ? null : json.optJSONObject(key);
        return value == null ? def : value;
    }
}
