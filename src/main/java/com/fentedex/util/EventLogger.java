package com.fentedex.util;

import android.os.Bundle;
import android.util.Log;

import java.util.Map;

/**
 * Screen and unlock events. No analytics service is available, so events go to the log.
 */
public class EventLogger {

    private static final String TAG = "EventLogger";
    private static final EventLogger instance = new EventLogger();

    public static EventLogger getInstance() {
        return instance;
    }

    public static void logEvent(String event) {
        Log.d(TAG, event);
    }

    public static void logEvent(String event, Bundle params) {
        Log.d(TAG, event + " " + params);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.d(TAG, event + " " + params);
    }

    public static void logEvent(String event, String key, String value) {
        Log.d(TAG, event + " " + key + "=" + value);
    }
}
