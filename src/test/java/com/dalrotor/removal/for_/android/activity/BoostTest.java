package com.dalrotor.removal.for_.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.GameManager;
import com.dalrotor.removal.for_.android.manager.MemoryBoostManager;
import com.dalrotor.removal.for_.android.manager.ScreenStateMonitor;
import com.dalrotor.removal.for_.android.manager.WarningMsgManager;
import com.dalrotor.removal.for_.android.manager.WhiteListManager;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.DatabaseManager;
import com.fentedex.util.ShortcutUtil;
import com.dalrotor.removal.for_.android.service.BackgroundStartTest;
import com.dalrotor.removal.for_.android.widget.BoostWidgetManager;
import com.dalrotor.removal.for_.android.widget.OneBoostWidgetProvider;
import com.dalrotor.removal.for_.android.widget.OpenBoostWidgetDialogActivity;
import com.dalrotor.removal.for_.android.widget.SpeedyWidgetProvider;
import com.dalrotor.removal.for_.android.widget.WidgetBoostResultActivity;
import com.dalrotor.removal.for_.android.service.accessibility.PowerAccessibilityService;
import com.dalrotor.removal.for_.android.view.dialog.GuideDialog;
import com.dalrotor.removal.for_.android.view.dialog.PowerBoostPermissionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/** Memory boost, CPU cooler, power boost, one-tap boosts, widgets and the boost whitelist. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BoostTest.RunningApps.class, BoostTest.ScreenNodes.class})
public class BoostTest {

    /** The system's running processes: their memory, and killBackgroundProcesses ends them. */
    @Implements(ActivityManager.class)
    public static class RunningApps extends ShadowActivityManager {
        static final List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        static final Map<Integer, Integer> pssKb = new java.util.concurrent.ConcurrentHashMap<>();
        static final List<String> stopped = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
            synchronized (running) {
                return new ArrayList<>(running);
            }
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer kb = pssKb.get(pids[i]);
                infos[i].dalvikPss = kb == null ? 0 : kb;
            }
            return infos;
        }

        @Implementation
        protected void killBackgroundProcesses(String pkg) {
            stopped.add(pkg);
            synchronized (running) {
                running.removeIf(p -> p.pkgList[0].equals(pkg));
            }
        }
    }

    /** Finds nodes of a screen built in the test by their text or view id, as the system does. */
    @Implements(AccessibilityNodeInfo.class)
    public static class ScreenNodes extends ShadowAccessibilityNodeInfo {
        @RealObject
        AccessibilityNodeInfo node;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            collect(node, text, false, found);
            return found;
        }

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String id) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            collect(node, id, true, found);
            return found;
        }

        private static void collect(AccessibilityNodeInfo n, String key, boolean byId, List<AccessibilityNodeInfo> found) {
            if (byId ? key.equals(n.getViewIdResourceName()) : n.getText() != null && n.getText().toString().contains(key)) {
                found.add(n);
            }
            for (int i = 0; i < n.getChildCount(); i++) {
                collect(n.getChild(i), key, byId, found);
            }
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RunningApps.running.clear();
        RunningApps.pssKb.clear();
        RunningApps.stopped.clear();
        resetProcessState();
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.totalMem = 4L << 30;
        mem.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
        BackgroundStartTest.startService();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the screen; it is closed after the test, so that it hears no later test's events. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            // a screen that finished at once was never resumed: only destroying it is left
            for (Runnable step : new Runnable[]{controller::pause, controller::stop, controller::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException e) {
                    // not in that state
                }
            }
        }
        opened.clear();
    }

    /**
     * The process outlives a test, and with it the whitelist database, the last boost times, the
     * temperature and the managers that keep the first context they got: each test starts and
     * leaves afresh.
     */
    static void resetProcessState() {
        for (Class<?> type : new Class<?>[]{GameManager.class, BoostWidgetManager.class}) {
            Object manager = ReflectionHelpers.getStaticField(type, "instance");
            if (manager != null && EventBus.getDefault().isRegistered(manager)) {
                EventBus.getDefault().unregister(manager);
            }
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getdb("lionigoredb").delete("userigorelist", null, null);
        WhiteListManager.getInstance(RuntimeEnvironment.getApplication()).unRegister();
        ReflectionHelpers.setStaticField(MemoryBoostManager.class, "lastKillTime", 0L);
        ReflectionHelpers.setStaticField(AnimationActivity.class, "lastBoostTime", 0L);
        ApplicationEx.globalCpuTemp = 0;
        ScreenStateMonitor.lastScreenOffTime = 0;
    }

    @After
    public void tearDown() {
        closeAll();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        BackgroundStartTest.stopService();
        resetProcessState();
    }

    /** Installs a user app that runs as one process using pss KB. */
    private void run(String pkg, String label, int pss) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        startProcess(pkg, pss);
    }

    /** The app's process starts, using pss KB. */
    static void startProcess(String pkg, int pss) {
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(pkg, 2000 + RunningApps.pssKb.size(), new String[]{pkg});
        RunningApps.pssKb.put(proc.pid, pss);
        synchronized (RunningApps.running) {
            RunningApps.running.add(proc);
        }
    }

    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static Intent next(final Activity activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertStopped(String... pkgs) {
        assertEquals(new TreeSet<>(Arrays.asList(pkgs)), new TreeSet<>(RunningApps.stopped));
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** The row of the list showing the app's label: its name and memory texts. */
    private static android.view.View row(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (label.equals(String.valueOf(((TextView) row.findViewById(R.id.member_name)).getText()))) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void memoryBoostStopsTheCheckedAppsAndShowsWhatWasFreed() throws Exception {
        run("com.example.maps", "Maps", 30 * 1024);
        run("com.example.chat", "Chat", 20 * 1024);
        run("com.example.notes", "Notes", 10 * 1024);
        WhiteListManager.getInstance(app).IgnoreUserPkgAdd("com.example.notes");
        // a device below Android 8, where the memory boost lists the running apps
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        final TaskActivity task = open(TaskActivity.class, new Intent(app, TaskActivity.class));
        final ListView list = (ListView) task.findViewById(R.id.homelist);
        idleUntil(() -> task.findViewById(R.id.btn_clean).isEnabled());
        assertEquals("3GB / 4GB", text(task, R.id.mem_usage));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("30.0MB", ((TextView) row(list, "Maps").findViewById(R.id.item_memory)).getText().toString());
        // the whitelisted app starts unchecked; the user unchecks Chat
        row(list, "Chat").findViewById(R.id.mainlayout).performClick();
        assertEquals("30MB", text(task, R.id.memory_value) + text(task, R.id.memory_unit));
        task.findViewById(R.id.btn_clean).performClick();
        Intent result = next(task);
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("result_mode", 0));
        assertEquals(30L << 20, result.getLongExtra("boostResult", 0));
        idleUntil(() -> !RunningApps.stopped.isEmpty());
        assertStopped("com.example.maps");
        final Activity page = open(CleanResultActivity.class, result);
        idleUntil(() -> "30MB".equals(text(page, 2131558515)));
    }

    @Test
    public void cpuCoolerStopsEveryBusyAppAndShowsTheDrop() throws Exception {
        run("com.example.maps", "Maps", 30 * 1024);
        run("com.example.chat", "Chat", 20 * 1024);
        run("com.example.notes", "Notes", 10 * 1024);
        WhiteListManager.getInstance(app).IgnoreUserPkgAdd("com.example.notes");
        ApplicationEx.globalCpuTemp = 52;
        // the device page's CPU button when the CPU is hot
        Intent intent = new Intent(app, CPUBoostActivity.class).putExtra("from", 1).putExtra("click", 1);
        final CPUBoostActivity cooler = open(CPUBoostActivity.class, intent);
        idleUntil(() -> cooler.findViewById(R.id.btn_action).getVisibility() == android.view.View.VISIBLE
                && "2".equals(text(cooler, R.id.tv_process_count)));
        assertEquals("52\u2103", text(cooler, R.id.tv_temperature));
        cooler.findViewById(R.id.btn_action).performClick();
        Intent result = next(cooler);
        assertEquals(2, result.getIntExtra("result_mode", 0));
        assertEquals(1, result.getIntExtra("boost", 0));
        idleUntil(() -> RunningApps.stopped.size() == 2);
        assertStopped("com.example.maps", "com.example.chat");
        final Activity page = open(CleanResultActivity.class, result);
        idleUntil(() -> text(page, 2131558515).endsWith("\u2103"));
        assertTrue(Integer.parseInt(text(page, 2131558515).replace("\u2103", "")) >= 3);
    }

    /** The system opens the app's details screen; the service presses Force stop, then OK, which stops the app. */
    static void forceStopOnDetailsScreen(Activity boost, PowerAccessibilityService service) {
        Intent details = next(boost);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        final String pkg = details.getData().getSchemeSpecificPart();
        shadowOf(service).setRootInActiveWindow(screen("Force stop", null, () -> { }));
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        shadowOf(service).setRootInActiveWindow(screen("OK", "android:id/button1", () -> ((ActivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(pkg)));
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
    }

    /** Turns the app's accessibility service on. */
    static PowerAccessibilityService enableAccessibilityService() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + PowerAccessibilityService.class.getName());
        return Robolectric.setupService(PowerAccessibilityService.class);
    }

    /** A settings screen with one clickable button. */
    private static AccessibilityNodeInfo screen(String text, String viewId, Runnable onClick) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setText(text);
        button.setViewIdResourceName(viewId);
        button.setClickable(true);
        button.setEnabled(true);
        shadowOf(button).setOnPerformActionListener((action, args) -> {
            onClick.run();
            return true;
        });
        shadowOf(root).addChild(button);
        return root;
    }

    @Test
    public void powerBoostClosesTheAppsThroughTheAccessibilityService() throws Exception {
        run("com.example.maps", "Maps", 30 * 1024);
        run("com.example.chat", "Chat", 20 * 1024);
        run("com.example.notes", "Notes", 10 * 1024);
        WhiteListManager.getInstance(app).IgnoreUserPkgAdd("com.example.notes");
        PowerAccessibilityService service = enableAccessibilityService();
        // the home screen's power boost card
        final PowerBoostActivity boost = open(PowerBoostActivity.class, PowerBoostActivity.createStartIntent(app, false, false, (String[]) null));
        assertEquals("Close 2 apps", text(boost, R.id.power_boost_button));
        boost.findViewById(R.id.power_boost_button).performClick();
        forceStopOnDetailsScreen(boost, service);
        forceStopOnDetailsScreen(boost, service);
        Intent result = next(boost);
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2L, result.getLongExtra("boostResult", 0));
        assertStopped("com.example.maps", "com.example.chat");
        Activity page = open(CleanResultActivity.class, result);
        assertEquals("2 App(s)", text(page, 2131558515));
    }

    @Test
    public void widgetTapBoostsAndShowsTheResultPanel() throws Exception {
        run("com.example.maps", "Maps", 30 * 1024);
        run("com.example.chat", "Chat", 20 * 1024);
        run("com.example.notes", "Notes", 10 * 1024);
        WhiteListManager.getInstance(app).IgnoreUserPkgAdd("com.example.notes");
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(OneBoostWidgetProvider.class, R.layout.widget_one_boost_holo);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_icon).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent panel = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetBoostResultActivity.class.getName(), panel.getComponent().getClassName());
        assertStopped("com.example.maps", "com.example.chat");
        Activity shown = open(WidgetBoostResultActivity.class, panel);
        assertEquals(app.getString(R.string.kill_process_count_and_size, 2, 50), text(shown, R.id.dialog_description));

        // the 4x1 widget's RAM label opens the device panel, whose RAM card opens the memory boost
        int speedy = shadowOf(widgets).createWidget(SpeedyWidgetProvider.class, R.layout.widget_4x1);
        shadowOf(widgets).getViewFor(speedy).findViewById(R.id.widget_4x1_ram).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity device = open(OpenBoostWidgetDialogActivity.class, shadowOf(app).getNextStartedActivity());
        device.findViewById(R.id.widget_ramInfo).performClick();
        assertEquals(TaskActivity.class.getName(), shadowOf(device).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appsLeftRunningAfterAWidgetBoostAreOfferedOnTheHomePowerBoostCard() throws Exception {
        for (String name : new String[]{"Maps", "Chat", "Notes"}) {
            String pkg = "com.example." + name.toLowerCase();
            run(pkg, name, 10 * 1024);
            // each starts by itself at boot
            ComponentName boot = new ComponentName(pkg, pkg + ".Boot");
            shadowOf(app.getPackageManager()).addReceiverIfNotPresent(boot);
            shadowOf(app.getPackageManager()).addIntentFilterForReceiver(boot, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        }
        // only their service processes run, which a memory boost leaves alone and power boost would close
        for (ActivityManager.RunningAppProcessInfo process : RunningApps.running) {
            process.processName += ":push";
        }
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(OneBoostWidgetProvider.class, R.layout.widget_one_boost_holo);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_icon).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        // the sixth launch, the other two cards already shown
        ((ApplicationEx) app).getGlobalSettingPreference().edit().putLong("launch_number", 6)
                .putBoolean("is_show_tab", true).putBoolean("is_show_tab_app_lock", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        opened.add(controller);
        MainActivity home = controller.get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        idleUntil(() -> pager.getAdapter().getCount() == 2);
        for (int icon : new int[]{R.id.antivirus_view1, R.id.antivirus_view2, R.id.antivirus_view3}) {
            assertEquals(android.view.View.VISIBLE, home.findViewById(icon).getVisibility());
        }
        home.findViewById(R.id.card_power_boost).performClick();
        Intent boost = next(home);
        assertEquals(PowerBoostActivity.class.getName(), boost.getComponent().getClassName());
        open(PowerBoostActivity.class, boost).findViewById(R.id.power_boost_button).performClick();
        controller.pause().resume();
        idleUntil(() -> pager.getAdapter().getCount() == 1);
    }

    @Test
    public void toolbarAndUnlockBoostsStopTheBackgroundApps() throws Exception {
        run("com.example.maps", "Maps", 30 * 1024);
        run("com.example.notes", "Notes", 10 * 1024);
        WhiteListManager.getInstance(app).IgnoreUserPkgAdd("com.example.notes");
        // the toolbar notification's boost button
        Intent toolbar = new Intent(app, ToolBarBoostActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final Activity boost = open(ToolBarBoostActivity.class, toolbar);
        idleUntil(boost::isFinishing);
        assertEquals(app.getString(R.string.kill_process_count_and_size, 1, 30), ShadowToast.getTextOfLatestToast());
        assertStopped("com.example.maps");

        // a minute later, unlocking after the screen was off long enough
        run("com.example.chat", "Chat", 20 * 1024);
        ReflectionHelpers.setStaticField(MemoryBoostManager.class, "lastKillTime", 0L);
        BatteryUtil.setAutoCleanStatusValue(true);
        ApplicationEx.skipChargeMonitorOnce = true;
        ScreenStateMonitor.lastScreenOffTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(UnLockBoostActivity.class.getName(), unlock.getComponent().getClassName());
        final Activity auto = open(UnLockBoostActivity.class, unlock);
        idleUntil(auto::isFinishing);
        assertEquals(app.getString(R.string.kill_process_count_and_size, 1, 20), ShadowToast.getTextOfLatestToast());
        assertStopped("com.example.maps", "com.example.chat");
        assertEquals(1, ApplicationEx.getInstance().getGlobalSettingPreference().getInt("auto_clean_times", 0));
    }

    @Test
    public void launcherShortcutBoostsOverItsIcon() throws Exception {
        // 3 GB, more than an int holds in bytes
        run("com.example.maps", "Maps", 3 * 1024 * 1024);
        run("com.example.notes", "Notes", 10 * 1024);
        WhiteListManager.getInstance(app).IgnoreUserPkgAdd("com.example.notes");
        Intent shortcut = ShortcutUtil.getShortCutIntent(app, CleanShortcutActivity.class.getName());
        shortcut.setSourceBounds(new Rect(100, 300, 196, 396));
        Intent over = next(open(CleanShortcutActivity.class, shortcut));
        assertEquals(AnimationActivity.class.getName(), over.getComponent().getClassName());
        final Activity icon = open(AnimationActivity.class, over);
        assertStopped("com.example.maps");
        idleUntil(icon::isFinishing);
        assertEquals(app.getString(2131230816, 1, 3072), ShadowToast.getTextOfLatestToast());
    }

    /** The rows of the whitelist screen: label -> its action button. */
    private static Map<String, android.view.View> whiteListRows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.white_list_list);
        Map<String, android.view.View> rows = new java.util.TreeMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.put(String.valueOf(((TextView) row.findViewById(R.id.white_list_item_name)).getText()),
                    row.findViewById(R.id.white_list_item_action));
        }
        return rows;
    }

    @Test
    public void whitelistedAppIsNeverStopped() throws Exception {
        run("com.example.maps", "Maps", 30 * 1024);
        run("com.example.chat", "Chat", 20 * 1024);
        // the memory boost menu's whitelist: the user adds Chat and Maps, then removes Maps
        final Activity screen = open(WhiteListViewActivity.class, new Intent(app, WhiteListViewActivity.class));
        idleUntil(() -> screen.findViewById(R.id.white_list_empty).getVisibility() == android.view.View.VISIBLE);
        screen.findViewById(R.id.white_list_mode).performClick();
        assertEquals(Arrays.asList("Chat", "Maps"), new ArrayList<>(whiteListRows(screen).keySet()));
        whiteListRows(screen).get("Chat").performClick();
        whiteListRows(screen).get("Maps").performClick();
        screen.findViewById(R.id.white_list_mode).performClick();
        whiteListRows(screen).get("Maps").performClick();
        assertEquals(Arrays.asList("Chat"), new ArrayList<>(whiteListRows(screen).keySet()));
        idleUntil(() -> WhiteListManager.getInstance(app).getCurwhiteList().contains("com.example.chat")
                && !WhiteListManager.getInstance(app).getCurwhiteList().contains("com.example.maps"));
        // every boost leaves Chat running
        final Activity boost = open(ToolBarBoostActivity.class, new Intent(app, ToolBarBoostActivity.class));
        idleUntil(boost::isFinishing);
        assertStopped("com.example.maps");
        Intent power = PowerBoostActivity.createStartIntent(app, false, false, (String[]) null);
        startProcess("com.example.maps", 30 * 1024);
        assertEquals("Close 1 apps", text(open(PowerBoostActivity.class, power), R.id.power_boost_button));
    }

    @Test
    public void lockScreenBoostStopsTheAppsAndShowsTheFreedMemory() throws Exception {
        run("com.example.maps", "Maps", 30 * 1024);
        run("com.example.chat", "Chat", 20 * 1024);
        run("com.example.notes", "Notes", 10 * 1024);
        WhiteListManager.getInstance(app).IgnoreUserPkgAdd("com.example.notes");
        // the charging lock screen shows the high-memory warning; the user taps it
        WarningMsgManager.setNotificationInfo(1, "85");
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("show_warning_msg", true).commit();
        Activity charging = open(NewQuickChargingActivity.class, new Intent(app, NewQuickChargingActivity.class));
        charging.findViewById(R.id.warning_message).performClick();
        Intent result = shadowOf(charging).getNextStartedActivity();
        assertEquals(SmartLockCleanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(90, result.getIntExtra("result_mode", 0));
        final Activity page = open(SmartLockCleanResultActivity.class, result);
        idleUntil(() -> "50MB".equals(text(page, R.id.freed_value)));
        assertStopped("com.example.maps", "com.example.chat");

        // later the CPU is hot: the warning opens the cooler, which stops the busy apps again
        RunningApps.stopped.clear();
        startProcess("com.example.maps", 30 * 1024);
        ApplicationEx.globalCpuTemp = 70;
        WarningMsgManager.setNotificationInfo(2, "70");
        charging = open(NewQuickChargingActivity.class, new Intent(app, NewQuickChargingActivity.class));
        charging.findViewById(R.id.warning_message).performClick();
        result = shadowOf(charging).getNextStartedActivity();
        assertEquals(91, result.getIntExtra("result_mode", 0));
        final Activity cooled = open(SmartLockCleanResultActivity.class, result);
        idleUntil(() -> text(cooled, R.id.freed_value).endsWith("\u2103"));
        assertStopped("com.example.maps");
    }

    @Test
    public void memoryBoostSkipsTheScanOnAndroid8AndWithinFiveMinutes() throws Exception {
        run("com.example.maps", "Maps", 30 * 1024);
        // Android 8 and later list no other apps: straight to the result, nothing stopped
        TaskActivity task = open(TaskActivity.class, new Intent(app, TaskActivity.class));
        Intent result = next(task);
        assertEquals(1, result.getIntExtra("result_mode", 0));
        assertEquals(0L, result.getLongExtra("boostResult", -1));
        // below Android 8, a boost less than five minutes ago is not repeated: the screen
        // finishes in onCreate, so the system never starts it
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        ActivityController<TaskActivity> again = Robolectric.buildActivity(TaskActivity.class, new Intent(app, TaskActivity.class)).create();
        opened.add(again);
        assertTrue(again.get().isFinishing());
        result = next(again.get());
        assertEquals(0L, result.getLongExtra("boostResult", -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(RunningApps.stopped.isEmpty());
    }

    @Test
    public void powerBoostWithoutTheServiceStopsTheAppsBehindItsAnimation() throws Exception {
        run("com.example.maps", "Maps", 30 * 1024);
        run("com.example.chat", "Chat", 20 * 1024);
        PowerBoostActivity boost = open(PowerBoostActivity.class, PowerBoostActivity.createStartIntent(app, false, false, (String[]) null));
        boost.findViewById(R.id.power_boost_button).performClick();
        Intent animation = next(boost);
        assertEquals(PowerBoostAnimationActivity.class.getName(), animation.getComponent().getClassName());
        Activity shown = open(PowerBoostAnimationActivity.class, animation);
        idleUntil(() -> RunningApps.stopped.size() == 2);
        assertStopped("com.example.maps", "com.example.chat");
        Intent result = next(shown);
        assertEquals(2L, result.getLongExtra("boostResult", 0));
        assertTrue(result.getBooleanExtra("isAutostart", false));
    }

    @Test
    public void guideAndPermissionDialogsLeadToPowerBoost() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        GuideDialog guide = new GuideDialog(home, 0, 3, null);
        guide.show();
        assertEquals(app.getString(2131230804, "3"), ((TextView) guide.findViewById(R.id.dialog_content_tv)).getText().toString());
        guide.findViewById(R.id.btn2).performClick();
        assertEquals(PowerBoostActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(guide.isShowing());

        final List<String> opened = new ArrayList<>();
        PowerBoostPermissionDialog ask = new PowerBoostPermissionDialog(home, "Allow usage access", () -> opened.add("settings"));
        ask.show();
        assertEquals("Allow usage access", ((TextView) ask.findViewById(R.id.dialog_description)).getText().toString());
        ask.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Arrays.asList("settings"), opened);
        assertFalse(ask.isShowing());
    }

    @Test
    public void cpuCoolerWithNothingToCoolGoesStraightToTheResult() throws Exception {
        run("com.example.notes", "Notes", 10 * 1024);
        WhiteListManager.getInstance(app).IgnoreUserPkgAdd("com.example.notes");
        Intent intent = new Intent(app, CPUBoostActivity.class).putExtra("from", 1).putExtra("click", 1);
        Intent result = next(open(CPUBoostActivity.class, intent));
        assertEquals(2, result.getIntExtra("result_mode", 0));
        assertEquals(0, result.getIntExtra("boost", 0));
        assertTrue(RunningApps.stopped.isEmpty());
    }
}
