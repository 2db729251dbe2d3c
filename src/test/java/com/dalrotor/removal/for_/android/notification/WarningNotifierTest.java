package com.dalrotor.removal.for_.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.CPUBoostActivity;
import com.dalrotor.removal.for_.android.activity.JunkClearActivity;
import com.dalrotor.removal.for_.android.activity.PowerBoostActivity;
import com.dalrotor.removal.for_.android.activity.SmartLockCleanResultActivity;
import com.dalrotor.removal.for_.android.activity.SplashActivity;
import com.dalrotor.removal.for_.android.manager.DataPoster;
import com.dalrotor.removal.for_.android.manager.WarningMsgManager;
import com.dalrotor.removal.for_.android.model.bean.AppDetail;
import com.dalrotor.removal.for_.android.service.BackgroundStartTest;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.prefs.PrefsCache;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Warning notifications: raised from the device's figures past their limits, each tap reaching its tool. */
@RunWith(RobolectricTestRunner.class)
public class WarningNotifierTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final TimeZone zone = TimeZone.getDefault();
    private ApplicationEx app;
    private SharedPreferences prefs;
    private NotificationManager nm;
    private fentedexService service;

    // a zone where it is now the given hour, as warnings keep to day hours
    private static void setLocalHour(int hour) {
        int offset = hour - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    private void battery(int celsius, int level, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, celsius * 10)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    private void memoryUsed(int percent) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 100L << 20;
        memory.availMem = (100 - percent) << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @Before
    public void setUp() throws Exception {
        BackgroundStartTest.freshProcess();
        setLocalHour(12);
        app = (ApplicationEx) RuntimeEnvironment.getApplication();
        prefs = app.getGlobalSettingPreference();
        // in use for two days, this version already started once (no start-up temperature checks)
        prefs.edit().putLong("first_launch_time", System.currentTimeMillis() - 2 * DAY).putLong("launch_number", 3)
                .putInt("powerclean_last_version", 266)
                .putString("last_junkclean_date", String.valueOf(System.currentTimeMillis())).commit();
        PrefsCache.put(app, "last_use_antivirus_time", System.currentTimeMillis());
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        battery(30, 80, BatteryManager.BATTERY_PLUGGED_USB);
        memoryUsed(50);
    }

    @After
    public void tearDown() {
        BackgroundStartTest.stopService();
        ApplicationEx.globalCpuTemp = 0;
        TimeZone.setDefault(zone);
    }

    private Notification warning() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(nm).getNotification(2);
    }

    // the next warning may come at once: no two-hour pause, no daily count
    private void clearLimits() {
        nm.cancelAll();
        SharedPreferences.Editor editor = prefs.edit().remove("last_time_showNotification");
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("day_") || key.startsWith("count_")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void batteryHeatRaisesTheTemperatureWarningWhichOpensTheCooler() throws Exception {
        prefs.edit().putString("temp_value", "45").putBoolean("cpu_reminder", false).commit();
        service = BackgroundStartTest.startService();
        assertNull(warning());

        battery(48, 80, BatteryManager.BATTERY_PLUGGED_USB);
        for (int i = 0; i < 200 && warning() == null; i++) {
            Thread.sleep(50);
        }
        Notification shown = warning();
        assertEquals(app.getString(R.string.notification_title_temperature), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(5, prefs.getInt("warning_msg_type", 0));

        Activity splash = Robolectric.buildActivity(SplashActivity.class, tap(shown)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Intent next = shadowOf(splash).getNextStartedActivity();
        while (next.getComponent() == null) {
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(CPUBoostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("click", 0));
    }

    @Test
    public void warningsKeepToDayHoursTheBackgroundAndTheirLimits() throws Exception {
        service = BackgroundStartTest.startService();
        WarningNotifier2 notifier = new WarningNotifier2(service, app, service);
        assertTrue(notifier.isShowWarningNotification(1));

        setLocalHour(3);
        assertFalse(notifier.isShowWarningNotification(1));
        setLocalHour(12);
        prefs.edit().putLong("first_launch_time", System.currentTimeMillis() - DAY / 2).commit();
        assertFalse(notifier.isShowWarningNotification(1));
        prefs.edit().putLong("first_launch_time", System.currentTimeMillis() - 2 * DAY).commit();
        ApplicationEx.isForeground = true;
        assertFalse(notifier.isShowWarningNotification(1));
        ApplicationEx.isForeground = false;

        AppDetail memory = new AppDetail();
        memory.warningType = 1;
        memory.value = 90;
        assertTrue(notifier.showSuccessedNotification(memory, nm));
        assertNotNull(warning());
        assertFalse(notifier.isShowWarningNotification(1));
        assertFalse(notifier.isShowWarningNotification(2));
        assertTrue(notifier.isShowWarningNotification(5));

        // two hours on, a second type may come; the server's daily limit (2) stops a third
        prefs.edit().putLong("last_time_showNotification", System.currentTimeMillis() - 3 * 60 * 60 * 1000L).commit();
        assertTrue(notifier.isShowWarningNotification(2));
        prefs.edit().putInt("count_today_notification", 2).commit();
        assertFalse(notifier.isShowWarningNotification(2));
        assertTrue(notifier.isShowWarningNotification(5));
    }

    @Test
    public void theHourlyCheckWarnsOfEachFigurePastItsLimit() throws Exception {
        service = BackgroundStartTest.startService();
        service.scheduledCheckAppUsage();
        assertNull(warning());

        battery(30, 15, 0);
        service.scheduledCheckAppUsage();
        assertEquals("15", prefs.getString("warning_msg_value", null));
        assertEquals(18, prefs.getInt("warning_msg_type", 0));
        assertEquals("PowerBoostActivity", tap(warning()).getComponent().getShortClassName().replaceAll(".*\\.", ""));

        clearLimits();
        battery(30, 15, BatteryManager.BATTERY_PLUGGED_AC);
        memoryUsed(90);
        service.scheduledCheckAppUsage();
        assertEquals(1, prefs.getInt("warning_msg_type", 0));
        assertEquals("90", prefs.getString("warning_msg_value", null));
        assertEquals(8, tap(warning()).getIntExtra("goto_activity", 0));

        clearLimits();
        memoryUsed(50);
        File junk = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/cache/big.tmp");
        junk.getParentFile().mkdirs();
        RandomAccessFile file = new RandomAccessFile(junk, "rw");
        file.setLength(100L << 20);
        file.close();
        service.scheduledCheckAppUsage();
        assertEquals(6, prefs.getInt("warning_msg_type", 0));
        assertEquals("100", prefs.getString("warning_msg_value", null));
        assertEquals(13, tap(warning()).getIntExtra("goto_activity", 0));

        clearLimits();
        junk.delete();
        prefs.edit().putString("last_junkclean_date", String.valueOf(System.currentTimeMillis() - 5 * DAY)).commit();
        service.scheduledCheckAppUsage();
        assertEquals(4, prefs.getInt("warning_msg_type", 0));
        assertEquals("5", prefs.getString("warning_msg_value", null));
        assertEquals(11, tap(warning()).getIntExtra("goto_activity", 0));

        clearLimits();
        prefs.edit().putString("last_junkclean_date", String.valueOf(System.currentTimeMillis())).commit();
        PrefsCache.put(app, "last_use_antivirus_time", System.currentTimeMillis() - 4 * DAY);
        service.scheduledCheckAppUsage();
        assertEquals(8, prefs.getInt("warning_msg_type", 0));
        assertEquals("4", prefs.getString("warning_msg_value", null));
        assertEquals(15, tap(warning()).getIntExtra("goto_activity", 0));
    }

    @Test
    public void temperatureWarningsCompareWithTheUsersLimit() throws Exception {
        service = BackgroundStartTest.startService();
        battery(47, 80, BatteryManager.BATTERY_PLUGGED_USB);
        int cpu = BatteryUtil.getTempBySys(app);
        DataPoster poster = DataPoster.initInstance(service);

        prefs.edit().putString("temp_value", String.valueOf(Math.max(cpu, 47) + 1)).commit();
        poster.scheduledCheckTemp();
        assertNull(warning());

        prefs.edit().putString("temp_value", String.valueOf(cpu)).commit();
        poster.scheduledCheckTemp();
        assertEquals(2, prefs.getInt("warning_msg_type", 0));
        assertEquals(String.valueOf(cpu), prefs.getString("warning_msg_value", null));
        assertEquals(9, tap(warning()).getIntExtra("goto_activity", 0));

        clearLimits();
        prefs.edit().putBoolean("cpu_reminder", false).putString("temp_value", "47").commit();
        poster.scheduledCheckTemp();
        assertEquals(5, prefs.getInt("warning_msg_type", 0));
        assertEquals(12, tap(warning()).getIntExtra("goto_activity", 0));

        clearLimits();
        prefs.edit().putBoolean("temp_reminder", false).commit();
        poster.scheduledCheckTemp();
        assertNull(warning());
    }

    // notifications other than the toolbar
    private int promotions() {
        shadowOf(Looper.getMainLooper()).idle();
        int count = 0;
        for (StatusBarNotification shown : shadowOf(nm).getActiveNotifications()) {
            count += shown.getId() == 1 ? 0 : 1;
        }
        return count;
    }

    @Test
    public void featurePromotionsComeOneAtATimeAndAtMostWeekly() throws Exception {
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "Chat";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MESSAGING), chat);
        PackageInfo chatPackage = new PackageInfo();
        chatPackage.packageName = "com.example.chat";
        shadowOf(app.getPackageManager()).installPackage(chatPackage);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        prefs.edit().putBoolean("boost_charging", true).commit();
        service = BackgroundStartTest.startService();
        PrefsCache.putToNew(app, "boost_games", "[{\"package\":\"com.example.race\",\"time\":" + System.currentTimeMillis() + "}]");

        service.scheduledCheckAppUsage();
        assertEquals(1, promotions());
        assertEquals(6, tap(shadowOf(nm).getNotification(204)).getIntExtra("goto_activity", 0));

        nm.cancelAll();
        service.scheduledCheckAppUsage();
        assertEquals(1, promotions());
        assertEquals(4, tap(shadowOf(nm).getNotification(202)).getIntExtra("goto_activity", 0));

        nm.cancelAll();
        service.scheduledCheckAppUsage();
        assertEquals(1, promotions());
        assertEquals("NetSpeedActivity", tap(shadowOf(nm).getNotification(203)).getComponent().getShortClassName().replaceAll(".*\\.", ""));

        nm.cancelAll();
        service.scheduledCheckAppUsage();
        assertEquals(0, promotions());
        prefs.edit().putLong("promotion_time_10", System.currentTimeMillis() - 8 * DAY).commit();
        service.scheduledCheckAppUsage();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(nm).getNotification(204));
    }

    @Test
    public void theLockScreenWarningMessageOpensItsTool() {
        Activity lockScreen = Robolectric.buildActivity(Activity.class).setup().get();
        WarningMsgManager.setNotificationInfo(1, "90");
        WarningMsgManager.clickMsgAction(lockScreen, true);
        Intent opened = shadowOf(lockScreen).getNextStartedActivity();
        assertEquals(SmartLockCleanResultActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(90, opened.getIntExtra("result_mode", 0));
        assertTrue(opened.getBooleanExtra("needKey", false));

        ApplicationEx.globalCpuTemp = 50;
        prefs.edit().putString("temp_value", "45").commit();
        WarningMsgManager.setNotificationInfo(5, "50");
        WarningMsgManager.clickMsgAction(lockScreen, false);
        opened = shadowOf(lockScreen).getNextStartedActivity();
        assertEquals(91, opened.getIntExtra("result_mode", 0));
        assertEquals(1, opened.getIntExtra("from", 0));

        WarningMsgManager.setNotificationInfo(7, "2", "Radio", "com.example.radio");
        WarningMsgManager.clickMsgAction(lockScreen, false);
        opened = shadowOf(lockScreen).getNextStartedActivity();
        assertEquals(PowerBoostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.example.radio", opened.getStringArrayExtra("packages")[0]);

        WarningMsgManager.setNotificationInfo(6, "300");
        WarningMsgManager.clickMsgAction(lockScreen, false);
        assertEquals(JunkClearActivity.class.getName(), shadowOf(lockScreen).getNextStartedActivity().getComponent().getClassName());
    }
}
