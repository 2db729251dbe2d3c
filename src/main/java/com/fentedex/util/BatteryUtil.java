package com.fentedex.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.fentedex.util.config.ServerConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Battery and temperature readings (degrees Celsius) and the smart lock / auto clean / charge
 * monitor switches in the global preferences.
 */
public class BatteryUtil {

    private static final int TYPICAL_CAPACITY_MAH = 3000;

    private static SharedPreferences prefs() {
        return ApplicationEx.getInstance().getGlobalSettingPreference();
    }

    /** "boost_charging"; until the user sets it, on where quick charge is supported. */
    public static boolean getSmartLockStatusValue() {
        return prefs().getBoolean("boost_charging", ChargingUtil.isSupportQuickCharge());
    }

    public static void setSmartLockStatusValue(boolean open) {
        prefs().edit().putBoolean("boost_charging", open).apply();
    }

    public static boolean getAutoCleanStatusValue() {
        return prefs().getBoolean("auto_clean", ServerConfig.getInstance().autoCleanDefaultOpen.get());
    }

    public static void setAutoCleanStatusValue(boolean open) {
        prefs().edit().putBoolean("auto_clean", open).apply();
    }

    public static void setChargeMonitorValue(boolean open) {
        prefs().edit().putBoolean("open_charge_monitor", open).apply();
    }

    /** The home key auto clean starts on the server's date (yyyy-MM-dd). */
    public static boolean isOpenHomeKeyMonitor() {
        try {
            Date start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(ServerConfig.getInstance().homekeyMonitorDate);
            return System.currentTimeMillis() >= start.getTime();
        } catch (Exception e) {
            return false;
        }
    }

    public static List<String> getHomes(Context context) {
        List<String> homes = new ArrayList<String>();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            homes.add(info.activityInfo.packageName);
        }
        return homes;
    }

    public static boolean isHome(Context context, List<String> homes) {
        String top = AppUtils2.getCurrentPkg(context);
        return top != null && homes != null && homes.contains(top);
    }

    /** The CPU thermal zone, or the battery when no zone can be read; 0 without a reading. */
    public static int getTempBySys(Context context) {
        for (Map.Entry<String, Integer> zone : DeviceInfo.getThermal().entrySet()) {
            if (zone.getKey().toLowerCase(Locale.US).contains("cpu")) {
                return zone.getValue();
            }
        }
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
    }

    /** The battery's own sensor, 0 when it can't be read. */
    public static int getTemperatureSensor() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/class/power_supply/battery/temp"));
            return Integer.parseInt(reader.readLine().trim()) / 10;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
            }
        }
    }

    public static int temperatureConvert2Fahrenheit(int celsius) {
        return Math.round(celsius * 9 / 5f + 32);
    }

    /** Design capacity in mAh from the framework's power profile. */
    public static double getBatteryCapacity(Context context) {
        try {
            Class<?> profile = Class.forName("com.android.internal.os.PowerProfile");
            Object instance = profile.getConstructor(Context.class).newInstance(context);
            double capacity = (Double) profile.getMethod("getBatteryCapacity").invoke(instance);
            if (capacity > 0) {
                return capacity;
            }
        } catch (Throwable e) {
        }
        return TYPICAL_CAPACITY_MAH;
    }

    /** Milliseconds to charge one percent: 1% of the capacity at 1500 mA (AC) or 500 mA (USB). */
    public static long getChargingTimeForOnePercent(boolean ac) {
        double capacity = getBatteryCapacity(ApplicationEx.getInstance());
        return (long) (capacity / 100 / (ac ? 1500 : 500) * 60 * 60 * 1000);
    }

    /** Milliseconds one percent lasts at the measured average draw, 200 mA when it is unknown. */
    public static long getDisChargingTimeForOnePercent(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int microAmps = bm == null ? 0 : Math.abs(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE));
        double milliAmps = microAmps > 1000 ? microAmps / 1000.0 : 200;
        return (long) (getBatteryCapacity(context) / 100 / milliAmps * 60 * 60 * 1000);
    }
}
