package com.dalrotor.removal.for_.android.activity;

import android.content.SharedPreferences;

import com.fentedex.util.DateUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;

/**
 * The auto clean after an unlock or the Home key: a one-tap boost that is counted in
 * "auto_clean_times" (per day) and "auto_clean_last_time", the limits ScreenStateMonitor and the
 * service check before starting it.
 */
public class UnLockBoostActivity extends ToolBarBoostActivity {

    @Override
    protected void onBoosted() {
        SharedPreferences prefs = ApplicationEx.getInstance().getGlobalSettingPreference();
        int times = prefs.getInt("day", -1) == DateUtils.getTodayDayInYear() ? prefs.getInt("auto_clean_times", 0) : 0;
        prefs.edit().putInt("day", DateUtils.getTodayDayInYear()).putInt("auto_clean_times", times + 1)
                .putLong("auto_clean_last_time", System.currentTimeMillis()).apply();
    }
}
