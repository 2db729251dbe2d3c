package com.fentedex.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.dalrotor.removal.for_.android.ApplicationEx;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    public static String getTimeString(long time, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    /** Formatted in the language the app's resources use. */
    public static String getWeekString(long time, String format, Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return new SimpleDateFormat(format, locale).format(new Date(time));
    }

    public static String getDateStringFromLong(long time, Context context) {
        return DateFormat.getDateFormat(context).format(new Date(time));
    }

    /** Hours and minutes of a duration in milliseconds. */
    public static long[] getHMStringByTime(long time) {
        long minutes = time / 60000;
        return new long[]{minutes / 60, minutes % 60};
    }

    /** The name of a recycle-bin day folder (yyyy-MM-dd) as a date, null when it is not one. */
    public static Date getDateFromFormatString(String name) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            return format.parse(name);
        } catch (Exception e) {
            return null;
        }
    }

    public static long stringTimeToLong(String time, String format) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getHourFromString(String time, String format) {
        return field(time, format, Calendar.HOUR_OF_DAY);
    }

    public static int getMinuteFromString(String time, String format) {
        return field(time, format, Calendar.MINUTE);
    }

    private static int field(String time, String format, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(stringTimeToLong(time, format));
        return calendar.get(field);
    }

    public static int getDayInYear(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static int getTodayDayInYear() {
        return getDayInYear(System.currentTimeMillis());
    }

    public static boolean isToday(long time) {
        return isSameDay(time, System.currentTimeMillis());
    }

    public static boolean isYesterday(long time) {
        return isSameDay(time, System.currentTimeMillis() - DAY_MS);
    }

    private static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /** True when at least the given number of days lie between the two times. */
    public static boolean isIntervalDay(long from, long to, int days) {
        return to - from >= days * DAY_MS;
    }

    /** True while the hour of day is in [fromHour, toHour). */
    public static boolean isStopBatteryStat(int fromHour, int toHour) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= fromHour && hour < toHour;
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static void setMainPageADTime() {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("main_page_ad_time", System.currentTimeMillis()).apply();
    }

    public static void setMemoryBoostTime() {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("memory_boost_time", System.currentTimeMillis()).apply();
    }

    public static long getMemoryBoostTime() {
        return ApplicationEx.getInstance().getGlobalSettingPreference().getLong("memory_boost_time", 0);
    }
}
