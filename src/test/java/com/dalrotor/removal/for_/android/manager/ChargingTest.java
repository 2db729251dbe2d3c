package com.dalrotor.removal.for_.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.CPUBoostActivity;
import com.dalrotor.removal.for_.android.activity.ChargeMonitorSettingActivity;
import com.dalrotor.removal.for_.android.activity.ChooseTonesActivity;
import com.dalrotor.removal.for_.android.activity.DismissKeyguardActivity;
import com.dalrotor.removal.for_.android.activity.NewQuickChargingActivity;
import com.dalrotor.removal.for_.android.activity.NewQuickChargingNotificationActivity;
import com.dalrotor.removal.for_.android.activity.QuickChargingActivity;
import com.dalrotor.removal.for_.android.activity.TaskActivity;
import com.dalrotor.removal.for_.android.card.BatteryFragment;
import com.dalrotor.removal.for_.android.service.NotificationMonitorService;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.dalrotor.removal.for_.android.smartlock.GetPermissionActivity;
import com.dalrotor.removal.for_.android.smartlock.SmartLockManager;
import com.dalrotor.removal.for_.android.smartlock.SmartLockPanel;
import com.dalrotor.removal.for_.android.smartlock.SmartLockSettingOpenActivity;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.config.ServerConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Charging, battery and smart lock jobs, fed with battery broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ChargingTest {
    private static final String TONE = "/system/media/audio/notifications/Tick.ogg";

    /** The media store's notification sounds: one tone. */
    public static class Tones extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {1, TONE, "Tick"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Application app;
    private ServiceController<fentedexService> service;
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the panel and its host live for the process; each test is a new process
        ReflectionHelpers.setStaticField(SmartLockManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SmartLockPanel.class, "sInstance", null);
        SmartLockManager.isViewShown = false;
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TONE), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the service as SplashActivity does and waits for its charge monitor to listen. */
    private void startService() throws Exception {
        service = Robolectric.buildService(fentedexService.class, new Intent(app, fentedexService.class)).create();
        for (int i = 0; i < 500; i++) {
            for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                if (w.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)
                        && w.broadcastReceiver.getClass().getName().startsWith(ChargeMonitorManager.class.getName())) {
                    return;
                }
            }
            idle(10);
            Thread.sleep(10);
        }
        throw new AssertionError("charge monitor not registered");
    }

    private void battery(int level, int plugged, int status) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        idle(2000);
    }

    /** The classes of the activities started since the last call. */
    private List<String> startedActivities() {
        List<String> started = new ArrayList<String>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    /** "H:mm" of now plus the given hours. */
    private static String hoursFromNow(int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, hours);
        return c.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", c.get(Calendar.MINUTE));
    }

    private boolean tonePlayed() {
        for (ShadowMediaPlayer p : players) {
            if (p.getDataSource() != null && p.getDataSource().equals(DataSource.toDataSource(TONE))
                    && (p.getState() == ShadowMediaPlayer.State.STARTED
                    || p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void chargeMonitorRingsWhenFullAndReportsTheChargeOnUnlock() throws Exception {
        Robolectric.buildContentProvider(Tones.class).create(MediaStore.AUTHORITY);
        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                .putString("charge_monitor_dnd_start_time", hoursFromNow(2))
                .putString("charge_monitor_dnd_end_time", hoursFromNow(3)).commit();

        // the user turns the monitor on and picks a tone
        ChargeMonitorSettingActivity settings = Robolectric.buildActivity(ChargeMonitorSettingActivity.class,
                new Intent(app, ChargeMonitorSettingActivity.class)).setup().get();
        settings.findViewById(R.id.monitor_layout).performClick();
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_switch)).isChecked());
        settings.findViewById(R.id.tone_layout).performClick();
        ChooseTonesActivity tones = Robolectric.buildActivity(ChooseTonesActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf((ListView) tones.findViewById(R.id.tone_list)).performItemClick(1);
        players.clear();

        startService();
        battery(40, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(40, ApplicationEx.getInstance().getMonitorPreference().getInt("start_battery_size", 0));
        assertTrue(!tonePlayed());
        battery(100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL);
        assertTrue(tonePlayed());

        // the charge took 40 minutes; the phone is unplugged and then unlocked
        ApplicationEx.getInstance().getMonitorPreference().edit()
                .putLong("start_charge_time", System.currentTimeMillis() - 40 * 60 * 1000).commit();
        battery(100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(2000);
        Notification report = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(210);
        assertNotNull(report);
        assertEquals("Charged from 40% to 100% in 0 h 40 min.", report.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pluggingInOpensTheChargingScreenWithLevelTimeToFullAndShortcuts() throws Exception {
        // a ROM that blocks pop-ups over other apps gets the charging screen instead of the panel
        ShadowBuild.setManufacturer("Xiaomi");
        BatteryUtil.setSmartLockStatusValue(true);
        startService();
        battery(50, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NewQuickChargingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(4, opened.getIntExtra("chargereason", 0));

        NewQuickChargingActivity screen = Robolectric.buildActivity(NewQuickChargingActivity.class, opened).setup().get();
        battery(50, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("50%", ((TextView) screen.findViewById(R.id.quickcharge_battery_percent)).getText().toString());
        // the missing 50 % of the 1000 mAh battery (this framework's power profile) at 1500 mA: 20 min
        assertEquals("00", ((TextView) screen.findViewById(R.id.hour)).getText().toString());
        assertEquals("20", ((TextView) screen.findViewById(R.id.minute)).getText().toString());

        screen.findViewById(R.id.quick_task).performClick();
        Intent boost = shadowOf(screen).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), boost.getComponent().getClassName());
        assertTrue(boost.getBooleanExtra("needKey", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lockScreenNotificationsListTheListenersNotificationsAndOpenPastTheLock() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        NotificationMonitorService listener = Robolectric.buildService(NotificationMonitorService.class).create().get();
        Intent chat = new Intent().setClassName("com.chat", "com.chat.Conversation");
        Notification message = new Notification.Builder(app, "default").setContentTitle("Ann").setContentText("Lunch?")
                .setContentIntent(PendingIntent.getActivity(app, 0, chat, PendingIntent.FLAG_IMMUTABLE)).build();
        shadowOf(listener).addActiveNotification("com.chat", 7, message);
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);

        // the charging screen's notification card shows the count and opens the list
        NewQuickChargingActivity screen = Robolectric.buildActivity(NewQuickChargingActivity.class,
                new Intent(app, NewQuickChargingActivity.class)).setup().get();
        idle(500);
        screen.findViewById(R.id.layout_notification).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewQuickChargingNotificationActivity.FROM_CHARGING, open.getIntExtra("from", -1));
        assertTrue(open.getBooleanExtra("is_have_notifications", false));

        NewQuickChargingNotificationActivity list = Robolectric.buildActivity(NewQuickChargingNotificationActivity.class, open)
                .setup().get();
        idle(500);
        ListView rows = list.findViewById(R.id.notification_view);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.textView_notification_item_title)).getText().toString());

        // a tap opens the message's screen and asks for the unlock
        startedActivities();
        row.findViewById(R.id.notificationItemView).performClick();
        assertEquals(new HashSet<String>(Arrays.asList("com.chat.Conversation", DismissKeyguardActivity.class.getName())),
                new HashSet<String>(startedActivities()));
    }

    /** The views the app shows over other apps. */
    private List<View> overlays() {
        List<View> overlays = new ArrayList<View>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(v);
            }
        }
        return overlays;
    }

    @Test
    public void smartLockPanelShowsOverOtherAppsWhileChargingWithBoostCleanAndSettings() throws Exception {
        BatteryUtil.setSmartLockStatusValue(true);
        startService();
        battery(60, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(1, overlays().size());
        battery(61, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        View panel = overlays().get(0);
        assertEquals("Battery: 61%", ((TextView) panel.findViewById(R.id.batteryPct_text)).getText().toString());

        // boost: the memory boost opens behind the unlock and the panel goes away
        startedActivities();
        panel.findViewById(R.id.btn_task_manager).performClick();
        assertEquals(new HashSet<String>(Arrays.asList(TaskActivity.class.getName(), DismissKeyguardActivity.class.getName())),
                new HashSet<String>(startedActivities()));
        assertEquals(0, overlays().size());

        // clean: the next charge brings the panel back; its CPU cooler opens
        battery(61, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(61, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        overlays().get(0).findViewById(R.id.btn_cpu).performClick();
        assertTrue(startedActivities().contains(CPUBoostActivity.class.getName()));

        // settings: the user turns smart lock off, and the next charge shows nothing
        battery(61, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(61, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        overlays().get(0).findViewById(R.id.detail).performClick();
        Intent settingsIntent = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(SmartLockSettingOpenActivity.class.getName())) {
                settingsIntent = i;
            }
        }
        SmartLockSettingOpenActivity settings = Robolectric.buildActivity(SmartLockSettingOpenActivity.class, settingsIntent)
                .setup().get();
        settings.findViewById(R.id.sl_settings_open_row).performClick();
        assertTrue(!((CheckBox) settings.findViewById(R.id.sl_settings_open_checkbox)).isChecked());
        battery(61, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(61, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(0, overlays().size());
    }

    @Test
    public void chargeMonitorKeepsQuietHoursReportsLongChargesOnceAndOffersItselfTwiceWhileOff() {
        SharedPreferences.Editor settings = ApplicationEx.getInstance().getGlobalSettingPreference().edit();
        SharedPreferences monitor = ApplicationEx.getInstance().getMonitorPreference();
        ChargeMonitorHelper helper = ChargeMonitorHelper.getInstance();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        settings.putBoolean("open_charge_monitor", true).putString("charge_monitor_dnd_start_time", hoursFromNow(1))
                .putString("charge_monitor_dnd_end_time", hoursFromNow(2)).commit();
        assertTrue(helper.playChargeOfFullSound(app));
        // quiet from two hours on round the clock to one hour from now (over midnight)
        settings.putString("charge_monitor_dnd_start_time", hoursFromNow(2))
                .putString("charge_monitor_dnd_end_time", hoursFromNow(1)).commit();
        assertTrue(!helper.playChargeOfFullSound(app));
        assertTrue(!helper.isShowChargeMonitor());

        // reports come for charges of at least the chosen 30 minutes, once each
        settings.putString("charge_monitor_dnd_start_time", hoursFromNow(1)).putInt("charge_monitor_time", 2).commit();
        long now = System.currentTimeMillis();
        monitor.edit().putLong("start_charge_time", now - 20 * 60 * 1000).putLong("end_charge_time", now).commit();
        assertTrue(!helper.isShowChargeMonitor());
        monitor.edit().putLong("start_charge_time", now - 31 * 60 * 1000).commit();
        assertTrue(helper.isShowChargeMonitor());
        helper.startChargeMonitor(app);
        assertTrue(!helper.isShowChargeMonitor());

        // with the monitor off, the first two charges offer to turn it on
        settings.putBoolean("open_charge_monitor", false).commit();
        assertTrue(!helper.playChargeOfFullSound(app));
        assertTrue(helper.isShowChargeMonitorOfAuthorization(app));
        assertTrue(helper.isShowChargeMonitorOfAuthorization(app));
        assertTrue(!helper.isShowChargeMonitorOfAuthorization(app));
        Notification offer = shadowOf(notifications).getNotification(210);
        assertEquals(app.getString(R.string.cleaner_charge_report_enable), offer.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(offer.contentIntent).getSavedIntent();
        assertEquals(ChargeMonitorSettingActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("enable", false));
    }

    @Test
    public void chargingScreenFollowsTheServerChoiceThePlugAndTheFinishBroadcasts() {
        ServerConfig.getInstance().smartLockOverlayPage.set(false);
        try {
            Intent intent = ScreenStateMonitor.getQuickChargActivityIntent(app, new Intent());
            assertEquals(QuickChargingActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<QuickChargingActivity> controller = Robolectric.buildActivity(QuickChargingActivity.class, intent).setup();
            QuickChargingActivity screen = controller.get();
            View page = null;
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof BatteryFragment) {
                    page = f.getView();
                }
            }
            // USB charges at 500 mA: the missing half of 1000 mAh takes an hour
            battery(50, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
            assertEquals("50%", ((TextView) page.findViewById(R.id.quickcharge_battery_percent)).getText().toString());
            assertEquals("01:00", ((TextView) page.findViewById(R.id.hour)).getText() + ":"
                    + ((TextView) page.findViewById(R.id.minute)).getText());
            // full but still plugged: the time the battery lasts (200 mA when the draw is unknown)
            battery(100, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_FULL);
            assertEquals(app.getString(R.string.minute_remaining), ((TextView) page.findViewById(R.id.charging_text)).getText());
            assertEquals("05:00", ((TextView) page.findViewById(R.id.hour)).getText() + ":"
                    + ((TextView) page.findViewById(R.id.minute)).getText());

            // closing asks for the unlock, unless the broadcast says not to
            startedActivities();
            app.sendBroadcast(new Intent("com.dalrotor.removal.for.android.action_finish_quick_charging_not_unlock"));
            idle(100);
            assertTrue(screen.isFinishing());
            controller.destroy();
            assertTrue(startedActivities().isEmpty());
            controller = Robolectric.buildActivity(QuickChargingActivity.class, intent).setup();
            app.sendBroadcast(new Intent("com.dalrotor.removal.for.android.action_finish_quick_charging"));
            idle(100);
            controller.destroy();
            assertEquals(Arrays.asList(DismissKeyguardActivity.class.getName()), startedActivities());
        } finally {
            ServerConfig.getInstance().smartLockOverlayPage.set(true);
        }
    }

    @Test
    public void smartLockWaitsOutCallsAndComesWithTheScreenWhileCharging() throws Exception {
        BatteryUtil.setSmartLockStatusValue(true);
        startService();
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        battery(30, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(0, overlays().size());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(2000);
        assertEquals(1, overlays().size());
    }

    @Test
    public void smartLockPanelGetsNotificationAccessAndComesBack() throws Exception {
        SmartLockManager.getInstance(app).displayView(1);
        idle(100);
        startedActivities();
        overlays().get(0).findViewById(R.id.layout_app_item_0).performClick();
        assertEquals(0, overlays().size());
        Intent ask = shadowOf(app).getNextStartedActivity();
        while (!ask.getComponent().getClassName().equals(GetPermissionActivity.class.getName())) {
            ask = shadowOf(app).getNextStartedActivity();
        }
        GetPermissionActivity permission = Robolectric.buildActivity(GetPermissionActivity.class, ask).setup().get();
        ShadowActivity.IntentForResult settings = shadowOf(permission).getNextStartedActivityForResult();
        while (!Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(settings.intent.getAction())) {
            settings = shadowOf(permission).getNextStartedActivityForResult();
        }

        // the user grants access in the settings; the watcher closes them and the panel returns
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        for (int i = 0; i < 200 && GetPermissionActivity.waitingForPermission; i++) {
            Thread.sleep(10);
        }
        assertTrue(!GetPermissionActivity.waitingForPermission);
        shadowOf(permission).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, overlays().size());
        assertTrue(permission.isFinishing());
    }
}
