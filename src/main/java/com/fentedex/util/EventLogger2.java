package com.fentedex.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import com.dalrotor.removal.for_.android.ApplicationEx;

/**
 * Usage events. No analytics service is available, so events go to the log; timed events log
 * their duration when they end.
 */
public class EventLogger2 {

    private static final String TAG = "EventLogger2";
    private static boolean enabled = true;
    private static final Map<String, Long> timedEvents = new HashMap<String, Long>();

    private static void log(String event, Object... params) {
        if (enabled) {
            Log.d(TAG, event + (params.length > 0 ? " " + Arrays.toString(params) : ""));
        }
    }

    private static void logTimed(String event, boolean timed, Object... params) {
        if (timed) {
            synchronized (timedEvents) {
                timedEvents.put(event, SystemClock.elapsedRealtime());
            }
        }
        log(event, params);
    }

    public static void setLogEnabled(boolean enable) {
        enabled = enable;
    }

    public static void setLogEvents(boolean enable) {
        enabled = enable;
    }

    /** Levels of android.util.Log; below DEBUG nothing changes, above it events are dropped. */
    public static void setLogLevel(int level) {
        enabled = level <= Log.DEBUG;
    }

    public static void logEvent(String event) {
        log(event);
    }

    public static void logEvent(String event, String value) {
        log(event, value);
    }

    public static void logEvent(String event, Map<String, String> params) {
        log(event, params);
    }

    public static void logEvent(String event, boolean timed) {
        logTimed(event, timed);
    }

    public static void logEvent(String event, String value, boolean timed) {
        logTimed(event, timed, value);
    }

    public static void logEvent(String event, Map params, boolean timed) {
        logTimed(event, timed, params);
    }

    public static void logEvent(String event, String value, String key, String keyValue) {
        log(event, value, key + "=" + keyValue);
    }

    public static void logEvent(boolean enable, String event) {
        if (enable) {
            log(event);
        }
    }

    public static void endTimedEvent(String event) {
        Long start;
        synchronized (timedEvents) {
            start = timedEvents.remove(event);
        }
        if (start != null) {
            log(event, "duration_ms=" + (SystemClock.elapsedRealtime() - start));
        }
    }

    public static void onEvent(String event) {
        log(event);
    }

    public static void onError(String id, String message, Exception e) {
        if (enabled) {
            Log.d(TAG, id + ": " + message, e);
        }
    }

    public static void onPageView() {
        log("page_view");
    }

    public static void onStartSession(Context context) {
        log("session_start", context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        log("session_end", context.getClass().getSimpleName());
    }

    public static void setAdmobInterstitial(String placement) {
        log("admob_interstitial", placement);
    }

    public static void usageStatsFlurry(Context context, String event, String value) {
        log("usage_stats", event, value);
    }

    public static void notifitionSettingFlurry(Context context, String event, String value) {
        log("notification_setting", event, value);
    }

    public static void accessibilityFlurry(Context context, String event, String value) {
        log("accessibility", event, value);
    }

    public static void countMainPagePromptFlurry(Context context, int type, String value) {
        log("main_page_prompt", type, value);
    }

    public static void countRateFlurry(Context context, int type, String value) {
        log("rate", type, value);
    }

    public static void mainPageNewGuide(String event, String value) {
        log("main_page_guide", event, value);
    }

    public static void ResultPageNewGuide(String event, String value) {
        log("result_page_guide", event, value);
    }

    public static void widgetClick(Context context, String event, String value) {
        log("widget_click", event, value);
    }

    public static void setAutoCleanOnOffEvent(String event, String from) {
        log(event, from);
    }

    public static void countUpdateVersion(int step) {
        log("update_version", step);
    }

    public static void virusDatabaseUpdateReminder(String event) {
        log("virus_db_reminder", event);
    }

    public static void virusDatabaseUpdateReminderFrequency(int frequency) {
        log("virus_db_reminder_frequency", frequency);
    }

    public static void countSplashAdLoadTime(int type, long time) {
        log("splash_ad_load_time", type, time);
    }

    public static void isGetShuortCut(Context context, int type, boolean exists) {
        log("shortcut", type, exists);
    }

    public static void resultPageBackClick(String page) {
        log("result_page_back", page);
    }

    public static void chargeMonitorDialog(String event) {
        log("charge_monitor_dialog", event);
    }

    public static void recordLionFamily(Context context, int position) {
        log("lion_family", position);
    }

    public static void clickResultCard(String card, String page) {
        log("result_card_click", card, page);
    }

    public static void doJunckClean(Map<String, String> params) {
        log("junk_clean", params);
    }

    public static void openSmartLockEvent(Context context, int from) {
        log("smart_lock_open", from);
    }

    public static void closeSmartLockEvent(Context context, int from) {
        log("smart_lock_close", from);
    }

    public static void openSmartLockTimeandType(Context context, int type) {
        log("smart_lock_open_type", type);
    }

    public static void isClickHomeKey(Context context, int type) {
        log("home_key", type);
    }

    public static void photoClearEvent(Context context, boolean all, String event, String value) {
        log("photo_clear", all, event, value);
    }

    public static void setChargeMonitorSettingEvent(Map<String, String> params) {
        log("charge_monitor_setting", params);
    }

    public static void WhatsAppFloatingLayer(Context context, int step) {
        log("whatsapp_floating_layer", step);
    }

    public static void clickWhatsAppCleanList(Context context, int type) {
        log("whatsapp_clean_list", type);
    }

    public static void openAppLockGuid(Context context) {
        log("app_lock_guide");
    }

    public static void openAppLockType(Context context, int count) {
        log("app_lock_type", count);
    }

    public static void sendAPPLanguage() {
        log("app_language", AdUtils.getCurrentLanguage(ApplicationEx.getInstance()));
    }
}
