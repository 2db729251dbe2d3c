package com.fentedex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records an ad opened right after unlocking: its time and a running count in "ad_stats".
 */
public class AdRecordUtil {

    public static void recordUnlockCheckAd(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ad_stats", Context.MODE_PRIVATE);
        prefs.edit().putLong("unlock_ad_time", System.currentTimeMillis())
                .putInt("unlock_ad_count", prefs.getInt("unlock_ad_count", 0) + 1)
                .apply();
    }
}
