package com.dalrotor.removal.for_.android.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.LaunchTest;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.locker.data.LockPreferences;
import com.dalrotor.removal.for_.android.manager.CardManager;
import com.dalrotor.removal.for_.android.quietnotifications.QuietPreferences;
import com.dalrotor.removal.for_.android.service.BackgroundStartTest;
import com.dalrotor.removal.for_.android.view.CircleProgressBar;
import com.fentedex.util.BatteryUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs of the home screen (dashboard, shortcuts, promo cards) and of the tools page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenTest {

    private ApplicationEx app;
    private SharedPreferences prefs;
    private final List<ActivityController<MainActivity>> started = new ArrayList<ActivityController<MainActivity>>();

    @Before
    public void setUp() throws Exception {
        app = (ApplicationEx) RuntimeEnvironment.getApplication();
        prefs = app.getGlobalSettingPreference();
        // The card manager is a process singleton; each test has a fresh application.
        Field instance = CardManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ApplicationEx.globalCpuTemp = 0;
        ApplicationEx.globalBatteryTemp = 0;
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 370)
                .putExtra("level", 80).putExtra("scale", 100));
    }

    /** Closes the screens, which stops the device page's polling thread. */
    @After
    public void tearDown() {
        BackgroundStartTest.stopService();
        for (ActivityController<MainActivity> controller : started) {
            close(controller);
        }
    }

    private static void close(ActivityController<MainActivity> controller) {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** MainActivity as SplashActivity starts it. */
    private ActivityController<MainActivity> startHome(Intent extras) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("fromDesktop", true)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtras(extras);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller;
    }

    private static String clickAndGetStarted(Activity activity, View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void shortcutsAndCirclesOpenTheirTools() throws Exception {
        MainActivity home = startHome(new Intent()).get();
        String[][] expected = {
                {"ll_main_first_junk", "JunkClearActivity"}, {"ll_main_third_junk", "JunkClearActivity"},
                {"ll_main_first_mem", "TaskActivity"}, {"ll_main_first_power", "PowerBoostActivity"},
                {"ll_main_first_antivirus", "AntivirusActivity"}, {"mainfunc_lay", "ApplockStep1Activity"},
                {"clean_storage_progressbar", "JunkClearActivity"}, {"ram_optimization_progressbar", "TaskActivity"}};
        for (String[] pair : expected) {
            View view = home.findViewById(R.id.class.getField(pair[0]).getInt(null));
            assertEquals(pair[0], pair[1], clickAndGetStarted(home, view));
        }
        // The temperature circle leads to the device page, Status tab.
        home.findViewById(R.id.cooler_progressbar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, home.getIndex());
        assertEquals(1, home.getDeviceInfoFragment().getViewPagerItem());
    }

    @Test
    public void temperatureFollowsThresholdAndUnitSettings() throws Exception {
        // The service keeps the readings; the device reports a CPU thermal zone, else the battery.
        BackgroundStartTest.startService();
        int degrees = BatteryUtil.getTempBySys(app);
        prefs.edit().putString("temp_value", String.valueOf(degrees)).putString("temp_type", "0").commit();
        ActivityController<MainActivity> first = startHome(new Intent());
        MainActivity hot = first.get();
        LaunchTest.idleUntil(() -> text(hot, R.id.temperature_degree).equals(degrees + "\u2103"));
        assertEquals(degrees + "\u2103", text(hot, R.id.temperature_degree));
        assertEquals(app.getString(R.string.cooler_highterp), text(hot, R.id.temperature_text_2));
        assertEquals(app.getResources().getColor(R.color.circlebar_warning),
                ((CircleProgressBar) hot.findViewById(R.id.cooler_progressbar)).getCirclePaintColor());
        close(first);

        prefs.edit().putString("temp_value", String.valueOf(degrees + 1)).putString("temp_type", "1").commit();
        String fahrenheit = BatteryUtil.temperatureConvert2Fahrenheit(degrees) + "\u2109";
        MainActivity cool = startHome(new Intent()).get();
        LaunchTest.idleUntil(() -> text(cool, R.id.temperature_degree).equals(fahrenheit));
        assertEquals(fahrenheit, text(cool, R.id.temperature_degree));
        assertEquals(app.getString(R.string.cooler_optimal), text(cool, R.id.temperature_text_2));
        assertEquals(app.getResources().getColor(R.color.circlebar),
                ((CircleProgressBar) cool.findViewById(R.id.cooler_progressbar)).getCirclePaintColor());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationCleanerCardOpensItsToolAndLeaves() {
        // A card is offered from the fourth launch, once a result page has been opened.
        prefs.edit().putBoolean("open_result_page", true).putLong("launch_number", 4).commit();
        MainActivity home = startHome(new Intent()).get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("QuietNotificationsIntroActivity", clickAndGetStarted(home, home.findViewById(R.id.ll_card_check)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void appLockCardLeavesOnceAppLockIsOn() {
        // With the notification cleaner already on, the app lock card is the one offered.
        prefs.edit().putBoolean("open_result_page", true).putLong("launch_number", 4).commit();
        QuietPreferences.getPreference(app).edit().putBoolean("quiet_notifications_switch", true).commit();
        ActivityController<MainActivity> home = startHome(new Intent());
        ViewPager pager = (ViewPager) home.get().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(home.get().findViewById(R.id.tv_card_description));
        LockPreferences.setAppLockOpen(app);
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void toolsPageEntriesOpenTheirTools() throws Exception {
        ActivityController<MainActivity> first = startHome(new Intent().putExtra("mainpageTab", 1));
        List<String> opened = openEveryTool(first.get());
        close(first);
        assertEquals(9, opened.size());
        assertFalse(opened.contains("SpecialCleanActivity"));

        // WhatsApp clean is offered only where WhatsApp is installed.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        MainActivity home = startHome(new Intent().putExtra("mainpageTab", 1)).get();
        opened = openEveryTool(home);
        List<String> expected = new ArrayList<String>();
        for (String name : new String[] {"ApplockStep1Activity", "QuietNotificationsIntroActivity", "ApkManagerActivity",
                "CPUBoostActivity", "GameBoostActivity", "NetSpeedActivity", "PicSimilarActivity", "SpecialCleanActivity",
                "DownloadManagerActivity", "FileRecycleNewActivity"}) {
            expected.add(name);
        }
        assertEquals(expected, opened);
    }

    /** Taps each tool of the tools page in order and names the screens they start. */
    private static List<String> openEveryTool(MainActivity home) {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1184, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1184);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            for (int id : new int[] {R.id.first_item, R.id.second_item, R.id.third_item, R.id.action_layout}) {
                View tool = id == R.id.action_layout && row.getId() == id ? row : row.findViewById(id);
                if (tool != null) {
                    opened.add(clickAndGetStarted(home, tool));
                }
            }
        }
        return opened;
    }
}
