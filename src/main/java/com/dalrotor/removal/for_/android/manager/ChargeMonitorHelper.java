package com.dalrotor.removal.for_.android.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.ChargeMonitorSettingActivity;

import java.util.Calendar;

/**
 * The charge monitor: after a charge it reports how long it took and how much it gained, and it
 * rings when the battery is full. It follows the user's settings (on/off, shortest charge worth a
 * report, tone, do-not-disturb hours). While it is off, the first two charges get a report that
 * offers to turn it on.
 */
public class ChargeMonitorHelper {
    private static final int NOTIFICATION_ID = 210;
    private static final int[] MIN_CHARGE_MINUTES = {5, 15, 30, 60};
    private static ChargeMonitorHelper instance;

    public static synchronized ChargeMonitorHelper getInstance() {
        if (instance == null) {
            instance = new ChargeMonitorHelper();
        }
        return instance;
    }

    public boolean isOpenChargeMonitor() {
        return ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_charge_monitor", false);
    }

    /** A charge ended that was long enough and not reported yet, outside the quiet hours. */
    public boolean isShowChargeMonitor() {
        SharedPreferences monitor = ApplicationEx.getInstance().getMonitorPreference();
        long start = monitor.getLong("start_charge_time", 0);
        long end = monitor.getLong("end_charge_time", 0);
        int index = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("charge_monitor_time", 0);
        long minDuration = MIN_CHARGE_MINUTES[Math.max(0, Math.min(index, 3))] * 60 * 1000L;
        return start > 0 && end - start >= minDuration && end != monitor.getLong("reported_charge_end_time", 0)
                && !isDoNotDisturb();
    }

    public void startChargeMonitor(Context context) {
        showReport(context, false);
    }

    /** The monitor is off: reports this charge with an offer to turn it on, twice at most. */
    public boolean isShowChargeMonitorOfAuthorization(Context context) {
        SharedPreferences monitor = ApplicationEx.getInstance().getMonitorPreference();
        int shown = monitor.getInt("show_charge_monitor_frequency_a", 0);
        if (shown >= 2) {
            return false;
        }
        monitor.edit().putInt("show_charge_monitor_frequency_a", shown + 1).apply();
        showReport(context, true);
        return true;
    }

    /** Rings the chosen tone; false when the monitor is off or it is quiet time. */
    public boolean playChargeOfFullSound(Context context) {
        if (!isOpenChargeMonitor() || isDoNotDisturb()) {
            return false;
        }
        String tone = ApplicationEx.getInstance().getGlobalSettingPreference().getString("select_tone", "0");
        Uri uri = "0".equals(tone) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(tone);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            ringtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
            ringtone.play();
        }
        return true;
    }

    private void showReport(Context context, boolean offerToEnable) {
        SharedPreferences monitor = ApplicationEx.getInstance().getMonitorPreference();
        long start = monitor.getLong("start_charge_time", 0);
        long end = monitor.getLong("end_charge_time", 0);
        long minutes = Math.max(0, end - start) / 60000;
        long fullMinutes = monitor.getLong("exceed_full_time", 0) / 60000;
        String text = context.getString(R.string.cleaner_charge_report_text, monitor.getInt("start_battery_size", 0),
                monitor.getInt("end_battery_size", 0), minutes / 60, minutes % 60);
        if (fullMinutes > 0) {
            text += " " + context.getString(R.string.cleaner_charge_report_full, fullMinutes);
        }
        Intent intent = new Intent(context, ChargeMonitorSettingActivity.class);
        intent.putExtra("enable", offerToEnable);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon_warning)
                .setContentTitle(context.getString(offerToEnable ? R.string.cleaner_charge_report_enable
                        : R.string.cleaner_charge_report_title))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(pending);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
        monitor.edit().putLong("reported_charge_end_time", end).apply();
    }

    // inside the user's "H:mm" - "H:mm" quiet hours (default 23:00 - 7:00)
    private boolean isDoNotDisturb() {
        SharedPreferences prefs = ApplicationEx.getInstance().getGlobalSettingPreference();
        int from = toMinutes(prefs.getString("charge_monitor_dnd_start_time", "23:00"));
        int to = toMinutes(prefs.getString("charge_monitor_dnd_end_time", "7:00"));
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return from <= to ? current >= from && current < to : current >= from || current < to;
    }

    private static int toMinutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }
}
