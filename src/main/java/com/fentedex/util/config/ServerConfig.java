/*
 * Holds one process-wide set of remote ad and feature settings, read from a JSON payload that is
 * cached in SharedPreferences and fetched again from a server once it is old enough. getInstance
 * creates the single object, and its constructor either parses the cached string or starts a
 * fetch. parseConfig reads a status timestamp and a data object, which is decrypted when flagged.
 * It copies each known key into a field, falling back to that field's default, and keeps the data
 * object for keyed lookups. It then calls updateParam, which records install and server timestamps
 * and may switch on features. A successful fetch stores the raw string and the fetch time, then
 * notifies AdPriorityManager. Several lookup methods run an expiry check on every call, so reading
 * settings can itself start a fetch.
 */
package com.fentedex.util.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentedex.util.AdUtils;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.task.TaskRunner;
import com.fentedex.util.prefs.InstallPrefsCache;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.data.AesCrypto;
import com.fentedex.adpriority.AdPriorityManager;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Callers read many of the public fields directly. A parse running on another thread sets the
 * atomic fields one at a time, so a reader can briefly see some new values mixed with old ones.
 */
public class ServerConfig {
    /**
     * The field is volatile so the double-checked locking in getInstance never hands out a
     * reference to an object that is not yet fully built.
     */
    private static volatile ServerConfig instance = null;

    /**
     * These keys are kept in static fields and passed to JsonReader in parseConfig. Each string
     * must match the payload key exactly, or the setting silently stays at its default.
     */
    private static String stayDistanceKey = "unlock_auto_clean_stay_distance";
    private static String skipDistanceKey = "unlock_auto_clean_skip_distance";
    private static String homekeyMonitorDateKey = "auto_optimize_homekey_monitor_date";
    private static String chargeMonitorIntervalKey = "charge_monitor_open_interval";
    private static String showFloatTimeKey = "show_float_time";
    private static String applockAdCacheIntervalKey = "applock_ad_cache_interval";
    private static String keepLivePriorityListKey = "keep_live_priority_list";
    private static String defaultSplashSkipTimeKey = "default_splash_ad_skip_time";
    private static String preferSplashSkipTimeKey = "prefer_splash_ad_skip_time";
    private static String serverTimeCheckIntervalKey = "check_server_time_interval";



    /**
     * Holds the whole data object from the last parse that got that far. getADID,
     * getAdIDByPostion, getRandomIdsObject, getRefreshInterval, getResultPageAdType and
     * getFloatShowTimeByAdType read it directly. It is null until the first parse assigns it.
     */
    private volatile JSONObject configJson;

    private AtomicInteger smartLockNoAdShow = new AtomicInteger(0);

    private AtomicInteger smartLockFunctionCardFill = new AtomicInteger(0);

    /**
     * Holds the status millisecond value from the last parsed payload. It is passed to
     * AdPriorityManager after a network fetch.
     */
    public AtomicLong serverTime = new AtomicLong(0);

    /**
     * Four hours in milliseconds: 4 * 60 * 60 * 1000 = 14,400,000.
     */
    private long defaultUpdateInterval = 4 * 60 * 60 * 1000;

    /**
     * These are fallbacks for getRefreshInterval, which multiplies the chosen value by 1000. A
     * fallback of 600 therefore returns 600,000 and 90 returns 90,000.
     */
    private long facebookRefreshInterval = 10*60, admobRefreshInterval = 2*60, facebookResultRefreshInterval = 90, mopubNativeRefreshInterval=10*60, mopubRefreshInterval = 30, baiduRefreshInterval=2*60;

    /**
     * For this field and several others, parseConfig repeats the initial value as a literal
     * fallback instead of a named default. Changing one of the two without the other makes a fresh
     * install and a parsed payload disagree.
     */
    private AtomicBoolean splashAdShow = new AtomicBoolean(true);
    private AtomicInteger splashAdShowInterval = new AtomicInteger(1);

    private Boolean defaultMainPageAdShow = true;
    private AtomicBoolean mainPageAdShow = new AtomicBoolean(defaultMainPageAdShow);
    private AtomicInteger mainPageAdShowInterval = new AtomicInteger(1);

    /**
     * This default, 4500, matches the literal fallback used in parseConfig.
     */
    private AtomicLong splashPageLoadAdMaxTime = new AtomicLong(4500);

    /**
     * parseConfig replaces this only when update_interval is positive, so a zero or negative value
     * keeps the previous interval. requestUpdateIfExpired compares against it.
     */
    private volatile long updateInterval = defaultUpdateInterval;

    public AtomicInteger splashSkipCountDown = new AtomicInteger(3);

    public AtomicLong splashSkipCountDownInterval = new AtomicLong(1300);

    public AtomicLong splashSkipShowTime = new AtomicLong(2000);

    public AtomicBoolean smartLockOverlayPage = new AtomicBoolean(true);

    public String bedsideClockIdConfig = "";

    public AtomicLong fullscreenAdLoadTime = new AtomicLong(3000);

    /**
     * getResultPageAdType returns this for the four named boost and clean result placements when
     * the payload has neither a placement key nor a default key.
     */
    private long defaultResultAdTypeBoost = 0;
    /**
     * getResultPageAdType returns this for every other placement when the payload has no value for
     * it.
     */
    private long defaultResultAdType = 3000;

    /**
     * Each paired Default field serves two roles: it seeds the atomic value and it is the fallback
     * in parseConfig. A key missing from a newer payload therefore resets the value to this
     * default rather than keeping the value from the previous payload.
     */
    private int distanceFromInstallDaysDefault = 1;
    public AtomicInteger distanceFromInstallDays = new AtomicInteger(distanceFromInstallDaysDefault);

    /**
     * 60 * 1000 = 60,000 ms.
     */
    private long lastScreenOffPeriodDefault = 60*1000;
    private AtomicLong screenOffPeriod = new AtomicLong(lastScreenOffPeriodDefault);

    /**
     * 60 * 60 * 2 * 1000 = 7,200,000 ms, computed in long arithmetic because of the L suffix.
     */
    private long lastOpenAutoCleanIntervalDefault = 60*60*2*1000L;
    private AtomicLong lastOpenAutoCleanInterval = new AtomicLong(lastOpenAutoCleanIntervalDefault);

    private int autoCleanOpenTimeDefault = 4;
    private AtomicInteger autoCleanOpenTime = new AtomicInteger(autoCleanOpenTimeDefault);

    public AtomicBoolean autoCleanDefaultOpen = new AtomicBoolean(false);
    
    private long stayDistanceDefault = 2000;
    public AtomicLong unlockAutoCleanStayDistance = new AtomicLong(stayDistanceDefault);

    private long skipDistanceDefault = 4000;
    public AtomicLong unlockAutoCleanSkipDistance = new AtomicLong(skipDistanceDefault);

    public boolean autoCleanShowCardDefault = true;
    public AtomicBoolean autoCleanShowCard = new AtomicBoolean(autoCleanShowCardDefault);


    private String homekeyMonitorDateDefault = "2055-01-01";
    public String homekeyMonitorDate = homekeyMonitorDateDefault;

    /**
     * The default -1 means enableAutoCleanIfDue never switches auto clean on, because its first
     * condition needs a value of at least zero.
     */
    private int autoOptOpenDaysDefault = -1;
    public AtomicInteger autoOptOpenDays = new AtomicInteger(autoOptOpenDaysDefault);

    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private long chargeMonitorIntervalDefault = 30*60*1000;
    public AtomicLong chargeMonitorInterval = new AtomicLong(chargeMonitorIntervalDefault);

    /**
     * The default -1 keeps enableChargeMonitorIfDue from acting until a payload supplies a value
     * of zero or more.
     */
    private int cmOpenDaysDefault = -1;
    public AtomicInteger cmOpenDays = new AtomicInteger(cmOpenDaysDefault);

    public AtomicBoolean resultPageFlashButton = new AtomicBoolean(false);
    public AtomicBoolean interstitialFrontResult = new AtomicBoolean(true);
    public AtomicBoolean interstitialBackResult = new AtomicBoolean(false);
    private int interstitialCountDefault = 99;
    public AtomicInteger interstitialCountForDay = new AtomicInteger(interstitialCountDefault);
    public boolean clickableBlankResultPageDefault = false;
    public AtomicBoolean clickableBlankResultPage = new AtomicBoolean(clickableBlankResultPageDefault);

    private int resultPageExitTypeDefault = 2;
    public AtomicInteger resultPageExitType = new AtomicInteger(resultPageExitTypeDefault);

    public AtomicBoolean launchSmartLockDesktop = new AtomicBoolean(false);
    public AtomicBoolean smartLockImageClickable = new AtomicBoolean(false);

    /**
     * 60 * 60 * 1000 = 3,600,000 ms.
     */
    private long applockAdCacheIntervalDefault = 60 * 60 * 1000;
    public AtomicLong applockAdCacheInterval = new AtomicLong(applockAdCacheIntervalDefault);

    private String keepLivePriorityListDefault = "com.fentedex.battery";
    public String keepLivePriorityList = keepLivePriorityListDefault;

    public boolean defaultSlAllStageOpenDefault = false;
    public AtomicBoolean defaultSlAllStageOpen = new AtomicBoolean(defaultSlAllStageOpenDefault);

    public AtomicBoolean showSmartLockDialog = new AtomicBoolean(false);

    private final boolean DISABLED = false;

    /**
     * The default -1 keeps the smart lock check in updateParam from passing until a payload
     * supplies a value of zero or more.
     */
    private int slOpenDaysDefault = -1;
    public AtomicInteger slOpenDays = new AtomicInteger(slOpenDaysDefault);

    public int splashAdCountEverydayDefault = 99;
    public AtomicInteger splashAdCountEveryday = new AtomicInteger(splashAdCountEverydayDefault);

    
    private int defaultSplashAdTypeFbDefault = 4;
    public AtomicInteger defaultSplashAdTypeFb = new AtomicInteger(defaultSplashAdTypeFbDefault);

    private long defaultSplashSkipTimeDefault = 5500;
    public AtomicLong defaultSplashSkipTime =  new AtomicLong(defaultSplashSkipTimeDefault);



    public int preferSplashAdCountDefault = 2;
    public AtomicInteger preferSplashAdCountEveryday = new AtomicInteger(preferSplashAdCountDefault);


    private int preferSplashAdTypeFbDefault = 4;
    public AtomicInteger preferSplashAdTypeFb = new AtomicInteger(preferSplashAdTypeFbDefault);

    private long preferSplashSkipTimeDefault = 0;
    public  AtomicLong preferSplashSkipTime = new AtomicLong(preferSplashSkipTimeDefault);

    /**
     * 48 * 60 * 1000 = 2,880,000 ms. The atomic below repeats the literal rather than using this
     * constant, so the two must be kept equal by hand.
     */
    private final long applockIntersitialRequestTimeDefault = 48 * 60 * 1000;
    public AtomicLong applockIntersitialRequestTime = new AtomicLong(48*60*1000);

    public boolean applockFbAdClickDefault = false;
    public AtomicBoolean applockFbAdClick = new AtomicBoolean(applockFbAdClickDefault);

    /**
     * Long.MAX_VALUE is the fallback both here and in parseConfig.
     */
    private  final long outAppOverFirstInstallTimeDefault = Long.MAX_VALUE;
    public AtomicLong outAppOverFirstInstallTime = new AtomicLong(Long.MAX_VALUE);

    /**
     * 10 * 60 * 1000 = 600,000 ms.
     */
    private final long inDesktopTimeDefault = 10 * 60 * 1000;
    public AtomicLong inDesktopTime = new AtomicLong(10 * 60 * 1000);

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. This fits in an int, so the int arithmetic does not
     * overflow.
     */
    private final long outAppAllowShowTimeDefault = 24 * 60 * 60 * 1000;
    public AtomicLong outAppAllowShowTime = new AtomicLong(24*60*60*1000);

    public AtomicBoolean admobInAdvance = new AtomicBoolean(false);

    public boolean openFbFilterDefault = true;
    public AtomicBoolean openFbFilter = new AtomicBoolean(openFbFilterDefault);

    public int warningMsgLimitCountDefault = 2;
    public AtomicInteger warningMsgLimitCount = new AtomicInteger(warningMsgLimitCountDefault);

    public boolean alarmPsAliveDefault = false;
    public AtomicBoolean alarmPsAlive = new AtomicBoolean(alarmPsAliveDefault);

    private int showFloatCountDefault = 0;
    public AtomicInteger showFloatCount = new AtomicInteger(showFloatCountDefault);

    private long showFloatTimeDefault = 2000;
    public AtomicLong showFloatTime = new AtomicLong(showFloatTimeDefault);

    public boolean clickableImageMainPageDefault = false;
    public AtomicBoolean clickableImageMainPage = new AtomicBoolean(clickableImageMainPageDefault);

    private boolean openMixAdDefault = false;
    public AtomicBoolean openMixAd = new AtomicBoolean(openMixAdDefault);

    /**
     * This is the shorter interval used by tryFetchServerConfig: 10 * 60 * 1000 = 600,000 ms.
     */
    private long serverTimeCheckIntervalDefault = 10 * 60 * 1000;
    public AtomicLong serverTimeCheckInterval = new AtomicLong(serverTimeCheckIntervalDefault);

    private int screenLockMixAdCheckDefault = 0;
    public AtomicInteger checkScreenLockMixAd = new AtomicInteger(screenLockMixAdCheckDefault);

    private long slScreenOffTimeDefault = 0;
    public AtomicLong slScreenOffTime = new AtomicLong(slScreenOffTimeDefault);

    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private long slLightIntervalTimeDefault = 30*60*1000;
    public AtomicLong slLightIntervalTime = new AtomicLong(slLightIntervalTimeDefault);

    private int slLightTimeDefault = 60 *1000;
    public AtomicInteger slLightTime = new AtomicInteger(slLightTimeDefault);

    private int slAdRefreshTimeDefault = 10 * 1000;
    public AtomicInteger slAdRefreshTime = new AtomicInteger(slAdRefreshTimeDefault);

    private long mopubBannerRefreshTimeDefault = 10 * 1000;
    public AtomicLong mopubBannerRefreshTime = new AtomicLong(mopubBannerRefreshTimeDefault);

    private int mopubBannerRefreshMaxTimesDefault = 0;
    public AtomicInteger mopubBannerRefreshMaxTimes = new AtomicInteger(mopubBannerRefreshMaxTimesDefault);

    private long mopubRefreshDelayDefault = 10*1000;
    public AtomicLong mopubRefreshDelay = new AtomicLong(mopubRefreshDelayDefault);

    /**
     * 5 * 60 * 1000 = 300,000 ms.
     */
    private long mopubRefreshScreenOffDefault = 5 * 60 * 1000;
    public AtomicLong mopubRefreshScreenOff = new AtomicLong(mopubRefreshScreenOffDefault);

    private int baiduLimitCountDefault = 3;
    public AtomicInteger baiduLimitCount = new AtomicInteger(baiduLimitCountDefault);

    private boolean limitBaiduDefault = true;
    public AtomicBoolean limitBaidu = new AtomicBoolean(limitBaiduDefault);

    private boolean mopubPriorityShowDefault = false;
    public AtomicBoolean mopubPriorityShow = new AtomicBoolean(mopubPriorityShowDefault);

    private int mopubIntervalCountDefault = 0;
    public AtomicInteger mopubIntervalCount = new AtomicInteger(mopubIntervalCountDefault);

    private long mopubShowTimeDefault = 5 * 1000;
    public AtomicLong mopubShowTime = new AtomicLong(mopubShowTimeDefault);

    private long aliveActivityMopubRefreshTimeDefault = 10 * 1000;
    public AtomicLong aliveActivityMopubRefreshTime = new AtomicLong(aliveActivityMopubRefreshTimeDefault);

    private int aliveActivityMopubRefreshMaxTimesDefault = 0;
    public AtomicInteger aliveActivityMopubRefreshMaxTimes = new AtomicInteger(aliveActivityMopubRefreshMaxTimesDefault);

    private long aliveActivityMopubRefreshDelayDefault = 10 * 1000;
    public AtomicLong aliveActivityMopubRefreshDelay = new AtomicLong(aliveActivityMopubRefreshDelayDefault);

    private int adRequestCountDefault = 1;
    public AtomicInteger adRequestCount = new AtomicInteger(adRequestCountDefault);

    private boolean applockMopubShowDefault = false;
    public AtomicBoolean applockMopubShow = new AtomicBoolean(applockMopubShowDefault);

    private int refreshFactorDefault = 200;
    public AtomicInteger refreshFactor = new AtomicInteger(refreshFactorDefault);

    private int notLimitNetworkCountDefault = 0;
    public AtomicInteger notLimitNetworkCount = new AtomicInteger(notLimitNetworkCountDefault);

    public boolean bannerAdClickDefault = false;
    public AtomicBoolean bannerAdClick = new AtomicBoolean(bannerAdClickDefault);

    public int clickableFbAdSplashTypeDefault = 1;
    public AtomicInteger clickableFbAdSplashType = new AtomicInteger(clickableFbAdSplashTypeDefault);

    public int clickableFbAdResultTypeDefault = 1;
    public AtomicInteger clickableFbAdResultType = new AtomicInteger(clickableFbAdResultTypeDefault);

    /**
     * Each splash and result pair below keeps its constant and its literal initializer at the same
     * value. parseConfig falls back to the constant.
     */
    private final long overFirstInstallTimeSplashDefault = 48 * 60 * 1000;
    public AtomicLong overFirstInstallTimeSplash = new AtomicLong(48*60*1000);

    private final long overFirstInstallTimeResultDefault = 48 * 60 * 1000;
    public AtomicLong overFirstInstallTimeResult = new AtomicLong(48*60*1000);

    public int allowShowAdFloatSplashDefault = 99;
    public AtomicInteger allowShowAdFloatSplash = new AtomicInteger(allowShowAdFloatSplashDefault);

    public int allowShowAdFloatResultDefault = 99;
    public AtomicInteger allowShowAdFloatResult = new AtomicInteger(allowShowAdFloatResultDefault);

    private final long showAdFloatMinTimeSplashDefault = 2000;
    public AtomicLong showAdFloatMinTimeSplash = new AtomicLong(2000);

    private final long showAdFloatMinTimeResultDefault = 2000;
    public AtomicLong showAdFloatMinTimeResult = new AtomicLong(2000);

    private final long showAdFloatMaxTimeSplashDefault = 4000;
    public AtomicLong showAdFloatMaxTimeSplash = new AtomicLong(4000);

    private final long showAdFloatMaxTimeResultDefault = 4000;
    public AtomicLong showAdFloatMaxTimeResult = new AtomicLong(4000);

    private final long resultPageAdCoverTimeDefault = 1000;
    public AtomicLong resultPageAdCoverTime = new AtomicLong(1000);

    private final boolean emptyClickLimitedSplashDefault = true;
    public AtomicBoolean emptyClickLimitedSplash = new AtomicBoolean(true);

    private final boolean emptyClickLimitedResultDefault = true;
    public AtomicBoolean emptyClickLimitedResult = new AtomicBoolean(true);

    /**
     * Java runs every field initializer above before this body. All defaults are therefore in
     * place before the cached payload overwrites some of them.
     */
    private ServerConfig() {
        loadLocalConfig();
    }

    /**
     * When a cached string exists, this method does not check expiry; the next call to a getter
     * that runs requestUpdateIfExpired does that. If the cached string fails to parse, the
     * defaults stay and this path starts no fetch.
     */
    private void loadLocalConfig() {
        Context context = ApplicationEx.getInstance().getApplicationContext();
        String configStr = getServerConfigPreference(context).getString("server_config_string", null);
        if (configStr != null) {
            parseConfig(configStr);
        } else {
            requestUpdateIfExpired();
        }
    }

    /**
     * Switches on the charge monitor only if every condition holds. cmOpenDays must be zero or
     * more and the global "open_charge_monitor" flag must be false. The server time must be
     * positive and at least cmOpenDays days after first install. The last update time must be
     * positive and more than one day old. AdUtils must not report the monitor as opened. Example:
     * with cmOpenDays 3, install server time T and current time T plus 4 days, the install check
     * passes. The update-time check then decides.
     */
    private void enableChargeMonitorIfDue(Context context, long firstInstallTime, long lastUpdateTime, long curServiceTime) {
        int chargeMonitorOpenDays = cmOpenDays.get();

        if (chargeMonitorOpenDays >= 0 && !ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_charge_monitor", false) && //not open CM
                curServiceTime > 0 && (curServiceTime - firstInstallTime >= chargeMonitorOpenDays * 24L * 60 * 60 * 1000) &&//match the condition according to firstInstallTime
                (lastUpdateTime > 0 && curServiceTime - lastUpdateTime > 24*60*60*1000) && //match the condition according to last config update time
                !AdUtils.isOpenChargeMonitor())
        {
            BatteryUtil.setChargeMonitorValue(true);
            // Records in global settings that the server, not the user, turned the monitor on.
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("SERVER_CHARGE_MONITOR", true).apply();
        }
    }

    /**
     * Returns true only when the status, the data object and every key were read and updateParam
     * was reached. updateParam swallows its own errors, so they never turn the result false.
     */
    private boolean parseConfig(String configStr) {
        try {
            JSONObject jsonObject = new JSONObject(configStr);
            JSONObject statusObject = jsonObject.getJSONObject("status");
            // A missing status or millisecond value throws here and the method returns false
            // before anything else changes.
            long currentTime = statusObject.getLong("millisecond");

            // The server time is set before the data is read. A payload whose data is missing or
            // cannot be decrypted still updates serverTime, even though the method returns false.
            serverTime.set(currentTime);

            JSONObject dataObject = null;

            // the "data" payload is encrypted when the status carries an "encrypt" flag
            if (statusObject.has("encrypt")) {
                String encryData = jsonObject.getString("data");
                dataObject = new JSONObject(AesCrypto.decrypt(encryData));
            } else {
                dataObject = jsonObject.getJSONObject("data");
            }

            // configJson is replaced before the fields are copied. If a later step throws, the
            // lookups already use the new object while the remaining fields keep their old values.
            configJson = dataObject;

            smartLockNoAdShow.set(JsonReader.getInt(dataObject, "smartlock_no_ad_show", 0));
            smartLockFunctionCardFill.set(JsonReader.getInt(dataObject, "smartlock_function_card_fill", 0));

            // The payload gives hours, with 4 when the key is absent. A value of 6 becomes 6 *
            // 3,600,000 = 21,600,000 ms. The long multiplier keeps large hour counts from
            // overflowing int.
            int updateInterval = JsonReader.getInt(dataObject, "update_interval", 4);
            if (updateInterval > 0) {
                this.updateInterval = updateInterval * (60 * 60 * 1000L);
            }
            splashAdShow.set(JsonReader.getBoolean(dataObject, "splash_page_ad_show", true));
            splashAdShowInterval.set(JsonReader.getInt(dataObject, "splash_page_ad_show_interval", 1));

            mainPageAdShow.set(JsonReader.getBoolean(dataObject, "new_main_page_ad_show", defaultMainPageAdShow));

            mainPageAdShowInterval.set(JsonReader.getInt(dataObject, "main_page_ad_show_interval", 1));
            splashSkipCountDown.set(JsonReader.getInt(dataObject, "splash_skip_count_down", 3));
            splashSkipCountDownInterval.set(JsonReader.getLong(dataObject, "splash_skip_count_down_interval", 1300));
            splashSkipShowTime.set(JsonReader.getLong(dataObject, "splash_skip_show_time", 2000));
            splashPageLoadAdMaxTime.set(JsonReader.getLong(dataObject, "spalsh_page_load_ad_max_time", 4500));

            smartLockOverlayPage.set(JsonReader.getBoolean(dataObject, "smartlock_overlay_page", true));

            fullscreenAdLoadTime.set(JsonReader.getLong(dataObject, "fullscreen_ad_load_time", 3000));
            screenOffPeriod.set(JsonReader.getLong(dataObject, "last_screen_off_period", lastScreenOffPeriodDefault));
            lastOpenAutoCleanInterval.set(JsonReader.getLong(dataObject, "last_open_auto_clean_interval", lastOpenAutoCleanIntervalDefault));

            autoCleanOpenTime.set(JsonReader.getInt(dataObject, "auto_clean_open_time", autoCleanOpenTimeDefault));

            autoCleanDefaultOpen.set(JsonReader.getBoolean(dataObject, "auto_clean_default_open", false));

            // These keys come from the static key fields rather than inline literals.
            unlockAutoCleanStayDistance.set(JsonReader.getLong(dataObject, stayDistanceKey, stayDistanceDefault));
            unlockAutoCleanSkipDistance.set(JsonReader.getLong(dataObject, skipDistanceKey, skipDistanceDefault));
            chargeMonitorInterval.set(JsonReader.getLong(dataObject, chargeMonitorIntervalKey, chargeMonitorIntervalDefault));


            resultPageFlashButton.set(JsonReader.getBoolean(dataObject, "result_page_flash_button_switch", false));
            launchSmartLockDesktop.set(JsonReader.getBoolean(dataObject, "launch_smart_lock_desktop", false));
            smartLockImageClickable.set(JsonReader.getBoolean(dataObject, "smart_lock_image_clickable", false));
            distanceFromInstallDays.set(JsonReader.getInt(dataObject, "distance_from_install_days", distanceFromInstallDaysDefault));
            this.interstitialFrontResult.set(JsonReader.getBoolean(dataObject, "interstitial_front_result_switch", true));
            interstitialBackResult.set(JsonReader.getBoolean(dataObject, "interstitial_back_result_switch", false));
            interstitialCountForDay.set(JsonReader.getInt(dataObject, "interstitial_count_for_day", interstitialCountDefault));
            // The string fields are plain reference writes, not atomics, unlike the numeric
            // settings around them.
            homekeyMonitorDate = JsonReader.getString(dataObject, homekeyMonitorDateKey, homekeyMonitorDateDefault);
            applockAdCacheInterval.set(JsonReader.getLong(dataObject, applockAdCacheIntervalKey, applockAdCacheIntervalDefault));
            keepLivePriorityList = JsonReader.getString(dataObject, keepLivePriorityListKey, keepLivePriorityListDefault);
            admobInAdvance.set(JsonReader.getBoolean(dataObject,"is_admob_in_advance",false));
            clickableBlankResultPage.set(JsonReader.getBoolean(dataObject,"is_clickable_blank_result_page",clickableBlankResultPageDefault));
            openFbFilter.set(JsonReader.getBoolean(dataObject,"open_fb_filter",openFbFilterDefault));
            warningMsgLimitCount.set(JsonReader.getInt(dataObject,"warning_msg_limit_count", warningMsgLimitCountDefault));
            alarmPsAlive.set(JsonReader.getBoolean(dataObject,"alarm_ps_alive", alarmPsAliveDefault));
            showFloatCount.set(JsonReader.getInt(dataObject,"show_float_count", showFloatCountDefault));
            showFloatTime.set(JsonReader.getLong(dataObject,showFloatTimeKey, showFloatTimeDefault));

            defaultSplashAdTypeFb.set(JsonReader.getInt(dataObject,"default_splash_ad_type_fb", defaultSplashAdTypeFbDefault));
            splashAdCountEveryday.set(JsonReader.getInt(dataObject, "splash_ad_count_everyday", splashAdCountEverydayDefault));

            preferSplashAdTypeFb.set(JsonReader.getInt(dataObject,"prefer_splash_ad_type_fb", preferSplashAdTypeFbDefault));
            preferSplashAdCountEveryday.set(JsonReader.getInt(dataObject,"prefer_splash_ad_count_everyday", preferSplashAdCountDefault));

            defaultSlAllStageOpen.set(JsonReader.getBoolean(dataObject, "default_sl_all_stage_open", defaultSlAllStageOpenDefault));
            clickableImageMainPage.set(JsonReader.getBoolean(dataObject, "is_clickable_image_mainpage", clickableImageMainPageDefault));
            openMixAd.set(JsonReader.getBoolean(dataObject, "open_mix_ad", openMixAdDefault));
            serverTimeCheckInterval.set(JsonReader.getLong(dataObject,serverTimeCheckIntervalKey, serverTimeCheckIntervalDefault));
            checkScreenLockMixAd.set(JsonReader.getInt(dataObject, "check_screen_lock_mix_ad", screenLockMixAdCheckDefault));
            slScreenOffTime.set(JsonReader.getLong(dataObject, "sl_screen_off_time", slScreenOffTimeDefault));
            slLightIntervalTime.set(JsonReader.getLong(dataObject, "sl_light_interval_time", slLightIntervalTimeDefault));
            slLightTime.set(JsonReader.getInt(dataObject, "sl_light_time", slLightTimeDefault));
            slAdRefreshTime.set(JsonReader.getInt(dataObject, "sl_ad_refresh_time", slAdRefreshTimeDefault));
            mopubBannerRefreshTime.set(JsonReader.getLong(dataObject, "ad_mopub_banner_refresh_time", mopubBannerRefreshTimeDefault));
            mopubBannerRefreshMaxTimes.set(JsonReader.getInt(dataObject, "ad_mopub_banner_refresh_max_times", mopubBannerRefreshMaxTimesDefault));
            mopubRefreshDelay.set(JsonReader.getLong(dataObject, "mopub_refresh_delay", mopubRefreshDelayDefault));
            mopubRefreshScreenOff.set(JsonReader.getLong(dataObject, "mopub_refresh_screen_off", mopubRefreshScreenOffDefault));
            baiduLimitCount.set(JsonReader.getInt(dataObject, "baidu_limit_count", baiduLimitCountDefault));
            limitBaidu.set(JsonReader.getBoolean(dataObject, "limit_baidu", limitBaiduDefault));
            mopubPriorityShow.set(JsonReader.getBoolean(dataObject, "mopub_priority_show", mopubPriorityShowDefault));
            mopubIntervalCount.set(JsonReader.getInt(dataObject, "mopub_interval_count", mopubIntervalCountDefault));
            mopubShowTime.set(JsonReader.getLong(dataObject, "mopub_show_time", mopubShowTimeDefault));
            aliveActivityMopubRefreshTime.set(JsonReader.getLong(dataObject, "alive_activity_mopub_refresh_time", aliveActivityMopubRefreshTimeDefault));
            aliveActivityMopubRefreshMaxTimes.set(JsonReader.getInt(dataObject, "alive_activity_mopub_refresh_max_times", aliveActivityMopubRefreshMaxTimesDefault));
            aliveActivityMopubRefreshDelay.set(JsonReader.getLong(dataObject, "alive_activity_mopub_refresh_delay", aliveActivityMopubRefreshDelayDefault));
            slOpenDays.set(JsonReader.getInt(dataObject, "sl_open_days", slOpenDaysDefault));
            cmOpenDays.set(JsonReader.getInt(dataObject, "cm_open_days", cmOpenDaysDefault));
            autoOptOpenDays.set(JsonReader.getInt(dataObject, "auto_opt_open_days", autoOptOpenDaysDefault));
            adRequestCount.set(JsonReader.getInt(dataObject, "ad_request_count", adRequestCountDefault));
            applockMopubShow.set(JsonReader.getBoolean(dataObject, "applock_mopub_show", applockMopubShowDefault));
            refreshFactor.set(JsonReader.getInt(dataObject, "refresh_factor", refreshFactorDefault));
            resultPageExitType.set(JsonReader.getInt(dataObject, "result_page_exit_type", resultPageExitTypeDefault));
            showSmartLockDialog.set(JsonReader.getBoolean(dataObject, "show_smart_lock_dialog", false));
            notLimitNetworkCount.set(JsonReader.getInt(dataObject, "not_limit_network_count", notLimitNetworkCountDefault));
            bannerAdClick.set(JsonReader.getBoolean(dataObject, "is_banner_ad_click", bannerAdClickDefault));
            applockIntersitialRequestTime.set(JsonReader.getLong(dataObject, "key_applock_intersitial_request_time", applockIntersitialRequestTimeDefault));
            defaultSplashSkipTime.set(JsonReader.getLong(dataObject, defaultSplashSkipTimeKey, defaultSplashSkipTimeDefault));
            preferSplashSkipTime.set(JsonReader.getLong(dataObject, preferSplashSkipTimeKey, preferSplashSkipTimeDefault));
            applockFbAdClick.set(JsonReader.getBoolean(dataObject, "is_applock_fb_ad_click",applockFbAdClickDefault));

            clickableFbAdSplashType.set(JsonReader.getInt(dataObject,"key_clickable_fb_ad_splash_type", clickableFbAdSplashTypeDefault));
            clickableFbAdResultType.set(JsonReader.getInt(dataObject,"key_clickable_fb_ad_result_type", clickableFbAdResultTypeDefault));
            overFirstInstallTimeSplash.set(JsonReader.getLong(dataObject,"key_over_first_install_time_splash", overFirstInstallTimeSplashDefault));
            overFirstInstallTimeResult.set(JsonReader.getLong(dataObject,"key_over_first_install_time_result", overFirstInstallTimeResultDefault));
            allowShowAdFloatSplash.set(JsonReader.getInt(dataObject,"key_allow_show_ad_float_splash", allowShowAdFloatSplashDefault));
            allowShowAdFloatResult.set(JsonReader.getInt(dataObject,"key_allow_show_ad_float_result", allowShowAdFloatResultDefault));
            showAdFloatMinTimeSplash.set(JsonReader.getLong(dataObject,"key_show_ad_float_min_time_splash", showAdFloatMinTimeSplashDefault));
            showAdFloatMinTimeResult.set(JsonReader.getLong(dataObject,"key_show_ad_float_min_time_result", showAdFloatMinTimeResultDefault));
            showAdFloatMaxTimeSplash.set(JsonReader.getLong(dataObject,"key_show_ad_float_max_time_splash", showAdFloatMaxTimeSplashDefault));
            showAdFloatMaxTimeResult.set(JsonReader.getLong(dataObject,"key_show_ad_float_max_time_result", showAdFloatMaxTimeResultDefault));
            emptyClickLimitedSplash.set(JsonReader.getBoolean(dataObject,"key_empty_click_limited_splash", emptyClickLimitedSplashDefault));
            emptyClickLimitedResult.set(JsonReader.getBoolean(dataObject,"key_empty_click_limited_result", emptyClickLimitedResultDefault));
            resultPageAdCoverTime.set(JsonReader.getLong(dataObject,"key_result_page_ad_cover_time", resultPageAdCoverTimeDefault));
            autoCleanShowCard.set(JsonReader.getBoolean(dataObject,"key_autoclean_show_card",autoCleanShowCardDefault));
            outAppOverFirstInstallTime.set(JsonReader.getLong(dataObject,"key_out_app_over_first_install_time",outAppOverFirstInstallTimeDefault));
            inDesktopTime.set(JsonReader.getLong(dataObject,"key_in_desktop_time",inDesktopTimeDefault));
            outAppAllowShowTime.set(JsonReader.getLong(dataObject,"key_out_app_allow_show_time",outAppAllowShowTimeDefault));


            // An absent key resets this to the empty string on every parse.
            bedsideClockIdConfig = JsonReader.getString(dataObject,"key_bedside_clock_id_config","");

            // The payload's server time is passed on, so the install and force-open checks use
            // server time rather than the device clock. This holds even when the cached string is
            // re-parsed at startup.
            updateParam(currentTime);
            return true;

        } catch (Exception e) {
        }
        // Any JSON, decryption or parsing exception ends here with nothing logged. Fields set
        // before the failure keep their new values.
        return false;
    }

    /**
     * After a network parse, AdPriorityManager gets the new server time and a version comparison.
     * When the request reports a local time change, it is only asked to handle that change.
     */
    private void notifyConfigUpdated(boolean isNet) {
        if (isNet) {
            AdPriorityManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).dealServerConfig(serverTime.get());
            AdPriorityManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).compareToVersion();
        } else {
            AdPriorityManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).isLocalTimeChanged(ApplicationEx.getInstance().getApplicationContext());
        }
    }

    /**
     * Math.abs also forces a fetch when the device clock moves backwards past the stored time.
     * With a stored time of 0 on a first run, the difference is the current epoch time, so a fetch
     * always starts.
     */
    private void requestUpdateIfExpired() {
        Context context = ApplicationEx.getInstance().getApplicationContext();
        long lastTime = getServerConfigPreference(context).getLong("config_update_last_time", 0);
        if (Math.abs(System.currentTimeMillis() - lastTime) >= updateInterval) {
            fetchServerConfig();
        }
    }

    /**
     * Uses the same rule as enableChargeMonitorIfDue, but counts days with autoOptOpenDays and
     * reads BatteryUtil and AdUtils for the auto clean state. Example: with autoOptOpenDays 0,
     * only the update-time and already-opened checks matter once the server time is positive.
     */
    private void enableAutoCleanIfDue(Context context, long firstInstallTime, long lastUpdateTime, long curServiceTime) {

        int autoCleanOpenDays = autoOptOpenDays.get();
        if(autoCleanOpenDays>=0 && !BatteryUtil.getAutoCleanStatusValue() &&
                (curServiceTime>0 && (curServiceTime - firstInstallTime >= autoCleanOpenDays * 24L * 60 * 60 * 1000)) && //match the condition according to firstInstallTime
                (lastUpdateTime>0 && curServiceTime - lastUpdateTime > 24*60*60*1000) && //match the condition according to last config update time
                !AdUtils.isOpenedAutoClean())
        {
            BatteryUtil.setAutoCleanStatusValue(true);
            // Records in global settings that the server, not the user, turned auto clean on.
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("SERVER_AUTO_CLEAN", true).apply();
        }

    }

    /**
     * Hands the request to TaskRunner. The callback parses, stores and notifies on whatever thread
     * ServerRequest uses to call back.
     */
    private void fetchServerConfig() {
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                ServerRequest.sendUpdateRequestPost(new ServerRequest.UpdateCallback() {
                    @Override
                    public void onDataUpdated(boolean isLocalTimeChanged,String configStr) {

                        // When a local time change is reported, configStr is neither parsed nor
                        // stored, so the cached payload and its timestamp stay as they were.
                        if (isLocalTimeChanged){
                            try {
                                notifyConfigUpdated(false);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else{
                            // parseConfig swallows its own errors. The timestamp and raw string
                            // below are stored only when the payload was read in full, so an
                            // unreadable payload is fetched again at the next expiry check.
                            Context context = ApplicationEx.getInstance().getApplicationContext();
                            if (parseConfig(configStr)) {
                                // commit writes synchronously. The timestamp and the string go in
                                // two separate edits, timestamp first.
                                getServerConfigPreference(context).edit().putLong("config_update_last_time", System.currentTimeMillis()).commit();
                                getServerConfigPreference(context).edit().putString("server_config_string", configStr).commit();
                            }
                            // The notification runs even when parsing failed, so AdPriorityManager
                            // still receives the serverTime from the last successful status read.
                            try {
                                notifyConfigUpdated(true);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * The first check avoids locking once the object exists. The second check inside the lock
     * stops two racing threads from both constructing it.
     */
    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    /**
     * All config data, the raw payload and its fetch time, lives in the private preferences file
     * "server_config_shared".
     */
    public static SharedPreferences getServerConfigPreference(Context context) {
        return context.getSharedPreferences("server_config_shared", Context.MODE_PRIVATE);
    }

    /**
     * The def argument becomes part of the key instead of serving as a fallback. For adType "x",
     * position "MAIN" and def "1", the key is "x_MAIN_ADID_1". The result is null when that key is
     * absent.
     */
    public String getADID(String adType, String position, String def) {
        return JsonReader.getString(configJson, adType + "_" + position + "_ADID_" + def, null);
    }

    /**
     * Picks an id by weighted chance: seed is 0 to 99 and the key whose range holds it wins. With
     * keys "0,30" and "30,100", seed 12 picks the first and seed 30 picks the second. If no range
     * holds the seed, or the group is absent, def comes back unchanged.
     */
    public String getAdIDByPostion(String adGroup, String def) {

        // A new Random is made on each call, so each call draws independently.
        Random random = new Random();
        int seed = random.nextInt(100);
        try {
            // keys have the form "start,end"; the id whose range holds the random seed is picked
            JSONObject obj = JsonReader.getJSONObject(configJson, adGroup + "_random_adid", null);
            // If the group object is absent, obj is null and the call throws. The catch below then
            // returns def.
            Iterator iterator = obj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                // A key without a comma or with non-numeric parts throws here. Since def is only
                // replaced just before the break, the caller still gets the original def.
                int start = Integer.parseInt(key.substring(0, key.indexOf(",")));
                int end = Integer.parseInt(key.substring(key.indexOf(",") + 1, key.length()));
                if (start <= seed && seed < end) {

                    def = obj.getString(key);
                    break;

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Returns the raw "<adGroup>_random_adid" object, or null when it is absent or the lookup
     * throws.
     */
    public JSONObject getRandomIdsObject(String adGroup) {
        JSONObject ret = null;
        try {
            ret = JsonReader.getJSONObject(configJson, adGroup + "_random_adid", null);
        } catch (Exception e) {

        }
        return ret;
    }


    /**
     * Lookup order is the placement key, then the "<adType>_ad_refresh_default" key, then a
     * built-in fallback by ad type. A value of 0 at any step counts as unset. An unknown ad type
     * with nothing configured returns 0.
     */
    public long getRefreshInterval(String adType, String placement) {

        long minutes = JsonReader.getLong(configJson, adType + "_ad_refresh_" + placement, 0);
        if (minutes == 0) {
            minutes = JsonReader.getLong(configJson, adType + "_ad_refresh_default", 0);
        }
        if (minutes == 0) {
            if ("facebook".equals(adType)) {
                minutes = facebookRefreshInterval;
                // Any placement ending in "RESULT" gets the shorter result fallback of 90 instead
                // of 600.
                if (placement != null) {
                    if (placement.endsWith("RESULT")) {
                        minutes = facebookResultRefreshInterval;
                    }
                }
            } else if ("admob".equals(adType)) {
                minutes = admobRefreshInterval;
            }else if("mopub_native".equals(adType)) {
                minutes = mopubNativeRefreshInterval;
            }
            else if("mopub".equals(adType)) {
                minutes = mopubRefreshInterval;
            }else if("baidu".equals(adType)) {
                minutes = baiduRefreshInterval;
            }
        }

        // Every refresh lookup also runs the expiry check, so this getter can start a background
        // fetch.
        requestUpdateIfExpired();

        // The chosen number is multiplied by 1000. The admob fallback of 120 returns 120,000.
        return minutes * 1000;
    }

    /**
     * -1 marks a missing value here. A configured 0 is kept, unlike getRefreshInterval where 0
     * falls through. For placement "CPU_BOOST_RESULT" with nothing configured, the result is 0.
     * For any other unlisted placement, the result is 3000.
     */
    public long getResultPageAdType(String placement) {
        long adType = JsonReader.getLong(configJson, "result_ad_type_" + placement, -1);
        if (adType == -1) {
            adType = JsonReader.getLong(configJson, "result_ad_type_default", -1);
        }
        if (adType == -1) {
            if ("JUNK_CLEAN_RESULT".equals(placement)) {
                adType = defaultResultAdTypeBoost;
            } else if ("MEMORY_BOOST_RESULT".equals(placement)) {
                adType = defaultResultAdTypeBoost;
            } else if ("POWER_BOOST_RESULT".equals(placement)) {
                adType = defaultResultAdTypeBoost;
            }else if ("CPU_BOOST_RESULT".equals(placement)) {
                adType = defaultResultAdTypeBoost;
            } else {
                adType = defaultResultAdType;
            }
        }

        // As in getRefreshInterval, reading this value can start a fetch once updateInterval has
        // passed.
        requestUpdateIfExpired();
        return adType;
    }

    /**
     * Returns 0 when "key_result_float_show_time_<adType>" is absent or the lookup throws.
     */
    public long getFloatShowTimeByAdType(String adType) {
        long showTime = 0;
        try {
            showTime = JsonReader.getLong(configJson, "key_result_float_show_time_" + adType, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showTime;
    }

    public long getScreenOffPeriod() {
        return screenOffPeriod.get();
    }

    public long getLastOpenAutoCleanInterval() {
        return lastOpenAutoCleanInterval.get();
    }

    public int getAutoCleanOpenTime() {
        return autoCleanOpenTime.get();
    }

    public boolean getSplashAdShow() {
        return splashAdShow.get();
    }

    public int getSplashAdShowInterval() {
        return splashAdShowInterval.get();
    }

    public long getSplashPageAdLoadMaxTime() {
        return splashPageLoadAdMaxTime.get();
    }


    /**
     * Uses serverTimeCheckInterval, 10 minutes by default, instead of updateInterval, which is 4
     * hours by default. A fetch done 15 minutes ago is therefore fetched again here but not by
     * tryRefreshServerConfig.
     */
    public void tryFetchServerConfig() {
        Context context = ApplicationEx.getInstance().getApplicationContext();
        long lastTime = getServerConfigPreference(context).getLong("config_update_last_time", 0);
        if (Math.abs(System.currentTimeMillis() - lastTime) >= serverTimeCheckInterval.get()) {
            fetchServerConfig();
        }
    }

    /**
     * Runs the same updateInterval check that the getters run.
     */
    public void tryRefreshServerConfig() {
        requestUpdateIfExpired();
    }

    /**
     * Runs after every successful field copy, from the cache or from the network. It records
     * timestamps in InstallPrefsCache and then runs the three force-open checks for smart lock,
     * charge monitor and auto clean.
     */
    public void updateParam(long currentTime ) {
        try{
            // These zero-valued boxes are the fallbacks passed to InstallPrefsCache.get. The casts
            // below need the stored value to be of the matching boxed type.
            Integer obj = new Integer(0);
            Long obj2 = new Long(0);
            Context context = ApplicationEx.getInstance().getApplicationContext();

            // The latest payload server time is stored on every parse.
            InstallPrefsCache.put(context, "LAST_SERVER_TIME", new Long(currentTime));

            // A stored 0 means nothing was recorded yet. The value becomes 266, so the comparison
            // below fails and LAST_UPDATE_SERVER_TIME is not written on that run.
            int mCurrentVersionCode = (int)InstallPrefsCache.get(context, "LAST_APP_VERSION", obj);
            if(mCurrentVersionCode == 0){
                InstallPrefsCache.put(context, "LAST_APP_VERSION", new Integer(266));
                mCurrentVersionCode = 266;
            }

            // Only a stored value below 266 sets LAST_UPDATE_SERVER_TIME to the current server
            // time and raises the stored value to 266. The write happens once, because the next
            // parse finds 266.
            if(266 > mCurrentVersionCode){
                InstallPrefsCache.put(context, "LAST_UPDATE_SERVER_TIME", new Long(currentTime));
                InstallPrefsCache.put(context, "LAST_APP_VERSION", new Integer(266));
            }

            // Within this class the value stays 0 unless the branch above ran. While it is 0, the
            // smart lock, charge monitor and auto clean checks all fail on their lastUpdateTime >
            // 0 condition.
            long lastUpdateServerTime = (long)InstallPrefsCache.get(context, "LAST_UPDATE_SERVER_TIME", obj2);

            // Both first-install times are written only once, from the first parse with a positive
            // server time. Later parses leave them alone.
            if(currentTime > 0) {
                long firstInstallServerTime = (long) InstallPrefsCache.get(context, "FIRST_INSTALL_SERVER_TIME", obj2);
                if (firstInstallServerTime == 0) {
                    InstallPrefsCache.put(context, "FIRST_INSTALL_SERVER_TIME", new Long(currentTime));
                }
            }
            if(currentTime > 0) {
                long fistInstall = (long) InstallPrefsCache.get(context, "FIRST_PRIORITY_INSTALL_TIME", obj2);
                if (fistInstall == 0) {
                    InstallPrefsCache.put(context, "FIRST_PRIORITY_INSTALL_TIME", new Long(currentTime));
                }
            }

            // The value is read again because it may have been written just above. Using the
            // earlier 0 would make every day check pass at once.
            long firstInstallServerTime = (long)InstallPrefsCache.get(context, "FIRST_INSTALL_SERVER_TIME", obj2);

            int slOpenDays = this.slOpenDays.get();
            // Smart lock is switched on once the configured days since first install have passed
            // and the recorded update time is more than a day old. It also requires that smart
            // lock is not already on and that it was not force-opened before. Example: with
            // slOpenDays 2, first install at T, update time at T and the current time T plus 3
            // days, every time condition passes.
            if(slOpenDays>=0 && !BatteryUtil.getSmartLockStatusValue() && //not open SL
                    (currentTime>0 &&(currentTime-firstInstallServerTime >= slOpenDays*24L*60*60*1000)) &&//match the condition according to firstInstallTime
                    (lastUpdateServerTime > 0 && currentTime - lastUpdateServerTime > 24*60*60*1000) && //match the condition according to last config update time
                    !(boolean) InstallPrefsCache.get(context, "IS_FORCE_OPEN_SL", new Boolean(false)))
            {
                BatteryUtil.setSmartLockStatusValue(true);
                // Setting IS_FORCE_OPEN_SL keeps this branch from running again on later parses,
                // even if smart lock is switched off afterwards.
                InstallPrefsCache.put(context, "IS_FORCE_OPEN_SL", new Boolean(true));
            }

            // These run after the smart lock check and use the same first-install time, update
            // time and server time. An exception in any earlier step skips them, because the whole
            // body shares one catch.
            enableChargeMonitorIfDue(context,firstInstallServerTime,lastUpdateServerTime,currentTime);
            enableAutoCleanIfDue(context,firstInstallServerTime,lastUpdateServerTime,currentTime);

        }catch (Exception e){

        }

    }

}
