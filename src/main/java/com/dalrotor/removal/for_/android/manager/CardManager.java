/*
 * Decides which promotional card, if any, the main pager shows, keeping show-once flags, the last
 * card time and launch counts in the global settings preferences. getFragment picks a
 * quiet-notifications card, then an app lock card, then a power boost card, in that priority.
 * getGuideAdvanceFragment offers only the first two, and only while allowGuide is still true. Both
 * are gated by shouldShowResult and record the show time, so cards come at least two hours apart.
 * It also reads, once, a stored list of power boost package names and logs an event for each card
 * produced.
 */
package com.dalrotor.removal.for_.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.fentedex.util.EventLogger2;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.activity.PowerBoostActivity;
import com.dalrotor.removal.for_.android.card.AppLockCardFragment;
import com.dalrotor.removal.for_.android.card.MainPagerFragment;
import com.dalrotor.removal.for_.android.card.PowerBoostCardFragment;
import com.dalrotor.removal.for_.android.card.QuietNotificationsCardFragment;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.quietnotifications.QuietPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardManager {

    /**
     * Cleared whenever a card is shown and by resetJudge; it is read only by
     * isNeedToJudgeAgainPowerBoost.
     */
    public static boolean needJudge = false;
    private static volatile CardManager instance;
    /**
     * Holds the same global settings preferences that the static methods fetch again through
     * ApplicationEx.
     */
    private SharedPreferences prefs;
    private Context context;
    /**
     * Set false once the quiet-notifications or app lock card has been shown by either method.
     * Because the instance is a singleton, this stops further guide cards for the rest of the
     * process.
     */
    private boolean allowGuide = true;

    private CardManager(Context context) {
        this.context = context;
        prefs = ApplicationEx.getInstance().getGlobalSettingPreference();
    }

    /**
     * The context from the first call is kept and is used for the quiet preferences and event
     * logging.
     */
    public static CardManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CardManager.class) {
                if (instance == null) {
                    instance = new CardManager(context);
                }
            }
        }
        return instance;
    }

    public static int getPowerBoostAppSize() {
        return ApplicationEx.getInstance().getGlobalSettingPreference().getInt("main_pager_power_boost_app_size", 0);
    }

    /**
     * Reads the stored JSON, then removes it at once, so a second call returns null until it is
     * stored again. The string "null" stands for no value. A parse failure or a missing
     * packageName also yields null.
     */
    public static List<String> getAddPowerBoostPackageName() {
        String appName = ApplicationEx.getInstance().getGlobalSettingPreference().getString("main_pager_add_power_boost_packagename", "null");
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().remove("main_pager_add_power_boost_packagename").apply();
        if (!appName.equals("null")) {
            try {
                List<String> array = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(appName);
                JSONObject jsonObject;
                // At most three entries are read. For example, an array of five objects gives the
                // package names of the first three.
                for (int i = 0; i < jsonArray.length() && i < 3; i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    array.add(jsonObject.getString(("packageName")));
                }
                return array;
            } catch (Exception e) {
                return null;
            }

        }
        return null;
    }

    /**
     * Only 1 produces a card, which is also logged as a power boost prompt. Any other value
     * returns null.
     */
    public Fragment getFragment(int i) {
        PowerBoostCardFragment fragment = null;
        switch (i) {
            case 1:
                countPrompt(1);
                fragment = new PowerBoostCardFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    public static void resetJudge() {
        needJudge = false;
    }

    public boolean isNeedToJudgeAgainPowerBoost() {
        long launchCount = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("launch_number", 0);
        // True only when the flag is still set, there have been at least five launches, and the
        // stored power boost app size is positive.
        return needJudge && launchCount >= 5 && getPowerBoostAppSize() > 0;
    }

    public Fragment getFragment() {
        MainPagerFragment fragment = null;
        if (shouldShowResult()) {
            // The quiet-notifications card needs API 18 or higher, is_show_tab unset, its guide
            // not yet shown, and a quiet switch that was never saved. Setting is_show_tab makes it
            // a show-once card.
            if (Build.VERSION.SDK_INT >= 18 && !prefs.getBoolean("is_show_tab", false) && !prefs.getBoolean("is_show_notification_guide_advance", false) && !QuietPreferences.getPreference(context).contains("quiet_notifications_switch")) {
                prefs.edit().putBoolean("is_show_tab", true).apply();
                fragment = new QuietNotificationsCardFragment();
                allowGuide = false;
                setAddCardFlag(true);
                countPrompt(0);
            } else if (!prefs.getBoolean("is_show_tab", false) && !prefs.getBoolean("is_show_tab_app_lock", false) && !prefs.getBoolean("is_show_applock_guide_advance", false) && !AppLockUtil.isApplockOpen()) {
                prefs.edit().putBoolean("is_show_tab_app_lock", true).apply();
                fragment = new AppLockCardFragment();
                allowGuide = false;
                setAddCardFlag(true);
                countPrompt(2);
            } else if (shouldShowPowerBoost() && getPowerBoostAppSize() > 0) {
                fragment = new PowerBoostCardFragment();
                setAddCardFlag(true);
                countPrompt(1);
                needJudge = false;
            }
        }
        // With no card, the add-card flag and the cardShowing flag are cleared. Otherwise the
        // current time restarts the two-hour window in shouldShowResult.
        if (fragment == null) {
            setAddCardFlag(false);
            ApplicationEx.cardShowing = false;
        } else {
            saveAddCardTime();
            needJudge = false;
            ApplicationEx.cardShowing = true;
        }
        return fragment;
    }

    /**
     * Same first two choices and side effects as getFragment, minus the power boost card. A
     * success also sets allowGuide false, so this returns a card at most once per instance.
     */
    public Fragment getGuideAdvanceFragment() {
        MainPagerFragment fragment = null;
        if (shouldShowResult() && allowGuide) {
            if (Build.VERSION.SDK_INT >= 18 && !prefs.getBoolean("is_show_tab", false) && !prefs.getBoolean("is_show_notification_guide_advance", false) && !QuietPreferences.getPreference(context).contains("quiet_notifications_switch")) {
                prefs.edit().putBoolean("is_show_tab", true).apply();
                fragment = new QuietNotificationsCardFragment();
                setAddCardFlag(true);
                countPrompt(0);
            } else if (!prefs.getBoolean("is_show_tab", false) && !prefs.getBoolean("is_show_tab_app_lock", false) && !prefs.getBoolean("is_show_applock_guide_advance", false) && !AppLockUtil.isApplockOpen()) {
                prefs.edit().putBoolean("is_show_tab_app_lock", true).apply();
                fragment = new AppLockCardFragment();
                setAddCardFlag(true);
                countPrompt(2);
            }
        }
        if (fragment == null) {
            setAddCardFlag(false);
            ApplicationEx.cardShowing = false;
        } else {
            saveAddCardTime();
            needJudge = false;
            allowGuide = false;
            ApplicationEx.cardShowing = true;
        }
        return fragment;
    }

    private boolean shouldShowResult() {
        long addTime = getAddCardTime();
        // For example, with a card added at time T, this stays false until more than 7,200,000 ms
        // have passed. With no recorded time (0), only the open_result_page setting matters.
        if (ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_result_page", false) && System.currentTimeMillis() - addTime > 2 * 60 * 60 * 1000L) {
            return true;
        }
        return false;
    }

    /**
     * True only when no power boost time is recorded, there have been at least five launches, the
     * show flag is still set, and PowerBoostActivity supports the device. A true result clears the
     * flag, so it can succeed only once.
     */
    private boolean shouldShowPowerBoost() {
        boolean shouldShow = true;
        long lastPowerBoostTime = prefs.getLong("lastpowerboosttime", 0);
        boolean isShowMainPageBoost = prefs.getBoolean("is_show_main_pager_power_boost", true);
        long launchCount = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("launch_number", 0);
        if (lastPowerBoostTime == 0 && launchCount >= 5 && isShowMainPageBoost && PowerBoostActivity.isSupport()) {
            prefs.edit().putBoolean("is_show_main_pager_power_boost", false).apply();
        } else {
            shouldShow = false;
        }
        return shouldShow;
    }

    private void setAddCardFlag(boolean flag) {
        prefs.edit().putBoolean("main_pager_add_card", flag).apply();
    }

    private long getAddCardTime() {
        return prefs.getLong("main_pager_add_card_time", 0);
    }

    private void saveAddCardTime() {
        prefs.edit().putLong("main_pager_add_card_time", System.currentTimeMillis()).apply();
    }

    /**
     * Maps 0, 1 and 2 to their event labels; any other index logs nothing.
     */
    private void countPrompt(int index) {
        switch (index) {
            case 0:
                EventLogger2.countMainPagePromptFlurry(context, 0, "Notification Cleaner");
                break;
            case 1:
                EventLogger2.countMainPagePromptFlurry(context, 0, "PowerBoost Cleaner");
                break;
            case 2:
                EventLogger2.countMainPagePromptFlurry(context, 0, "AppLock");
                break;
            default:
                break;
        }
    }
}
