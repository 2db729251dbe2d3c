package com.fentedex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrotor.removal.for_.android.ApplicationEx;

/**
 * Counts ad impressions and clicks, in total and for the current day, in the "ad_stats" preferences.
 */
public class AdStatsCollector {

    private static final AdStatsCollector instance = new AdStatsCollector();

    public static AdStatsCollector getInstance() {
        return instance;
    }

    public void collectionAdShow() {
        count("show");
    }

    public void collectionAdClick() {
        count("click");
    }

    private synchronized void count(String kind) {
        SharedPreferences prefs = ApplicationEx.getInstance().getSharedPreferences("ad_stats", Context.MODE_PRIVATE);
        int today = DateUtils.getTodayDayInYear();
        int todayCount = prefs.getInt(kind + "_day", -1) == today ? prefs.getInt(kind + "_today", 0) : 0;
        prefs.edit().putInt(kind + "_total", prefs.getInt(kind + "_total", 0) + 1)
                .putInt(kind + "_day", today)
                .putInt(kind + "_today", todayCount + 1)
                .apply();
    }
}
