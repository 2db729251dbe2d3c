package com.dalrotor.removal.for_.android.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.ApkManagerActivity;
import com.dalrotor.removal.for_.android.activity.FullScreenResultActivity;
import com.dalrotor.removal.for_.android.activity.MovedAppActivity;
import com.dalrotor.removal.for_.android.activity.PreinstallActivity;
import com.dalrotor.removal.for_.android.activity.PreinstallUnDisabledActivity;
import com.dalrotor.removal.for_.android.model.adapter.TitledAdapter;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.fentedex.util.SizeFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

/** The app manager: uninstall, APK files, move to SD, pre-installed apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp", shadows = {AppManagerTest.ApkStorageStats.class, AppManagerTest.ProcessMemory.class})
public class AppManagerTest {

    /** The system's storage stats of an app: here the length of its APK file. */
    @Implements(StorageStatsManager.class)
    public static class ApkStorageStats extends ShadowStorageStatsManager {
        @Implementation
        protected StorageStats queryStatsForUid(UUID uuid, int uid) {
            StorageStats stats = new StorageStats();
            for (ApplicationInfo info : RuntimeEnvironment.getApplication().getPackageManager().getInstalledApplications(0)) {
                if (info.uid == uid && info.sourceDir != null) {
                    stats.codeBytes = new File(info.sourceDir).length();
                }
            }
            return stats;
        }
    }

    /** The system's memory use of a process, by pid. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        static final Map<Integer, Integer> pssKb = new HashMap<Integer, Integer>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = pssKb.containsKey(pids[i]) ? pssKb.get(pids[i]) : 0;
            }
            return infos;
        }
    }

    private Application app;
    private ServiceController<fentedexService> service;
    private int nextUid = 10100;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ProcessMemory.pssKb.clear();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** The app's background service, as the splash screen starts it; its managers load the app list. */
    private void startAppService() throws Exception {
        service = Robolectric.buildService(fentedexService.class).create();
        ((Thread) ReflectionHelpers.getField(service.get(), "installThread")).join(20000);
        ((Thread) ReflectionHelpers.getField(service.get(), "managerInitThread")).join(20000);
    }

    private void grantUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
    }

    /** Installs a package whose APK is a file of the given length. */
    private PackageInfo install(String pkg, String label, int apkBytes, long updated, boolean system) throws Exception {
        File apk = new File(app.getFilesDir(), "apps/" + pkg + ".apk");
        apk.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[apkBytes]);
        out.close();
        return install(pkg, label, apk.getPath(), updated, system);
    }

    private PackageInfo install(String pkg, String label, String sourceDir, long updated, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1." + label.length();
        info.lastUpdateTime = updated;
        info.firstInstallTime = updated;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = sourceDir;
        info.applicationInfo.uid = nextUid++;
        info.applicationInfo.enabled = true;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
        return info;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Picks a sort in the uninstall page's menu. */
    private void pickSort(ApkManagerActivity screen, int position) {
        screen.findViewById(R.id.uninstall_sort_container).performClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        menu.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tab's title. */
    private static void openTab(ApkManagerActivity screen, int tab) {
        ((ViewGroup) screen.findViewById(R.id.indicator)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String names(ListAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof AppInfo2) {
                sb.append(((AppInfo2) item).getName()).append(',');
            }
        }
        return sb.toString();
    }

    @Test
    public void uninstallsCheckedAppsThroughSystemDialog() throws Exception {
        grantUsageAccess();
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        install("com.alpha.app", "Alpha", 3000, now - 3 * day, false);
        install("com.beta.app", "Beta", 1000, now - day, false);
        install("com.gamma.app", "Gamma", 2000, now - 2 * day, false);
        install("com.android.settings", "Settings", 500, now, true);
        startAppService();

        ActivityController<ApkManagerActivity> controller = Robolectric.buildActivity(ApkManagerActivity.class,
                new Intent(app, ApkManagerActivity.class)).setup();
        final ApkManagerActivity screen = controller.get();
        final ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(list.getAdapter()).split(",").length == 3 && sizeOf(list, 0) > 0;
            }
        });
        // by name first, then by update time and by size as the user picks them
        assertEquals("Alpha,Beta,Gamma,", names(list.getAdapter()));
        pickSort(screen, 2);
        assertEquals("Beta,Gamma,Alpha,", names(list.getAdapter()));
        pickSort(screen, 0);
        assertEquals("Alpha,Gamma,Beta,", names(list.getAdapter()));
        View alpha = list.getChildAt(0);
        assertEquals("Alpha", ((TextView) alpha.findViewById(R.id.name)).getText().toString());
        assertEquals(SizeFormatter.valueToDiskSize(3000), ((TextView) alpha.findViewById(R.id.size)).getText().toString());

        // check Gamma and Beta, uninstall them through the system dialog
        list.getChildAt(1).findViewById(R.id.checkbox).performClick();
        list.getChildAt(2).findViewById(R.id.checkbox).performClick();
        screen.findViewById(R.id.uninstall_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        Set<String> asked = new HashSet<String>();
        for (Intent delete; (delete = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_DELETE, delete.getAction());
            asked.add(delete.getData().getSchemeSpecificPart());
            // the user confirms: the system removes the package and says so
            shadowOf(app.getPackageManager()).removePackage(delete.getData().getSchemeSpecificPart());
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, delete.getData()));
        }
        assertEquals(new HashSet<String>(Arrays.asList("com.gamma.app", "com.beta.app")), asked);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(screen).peekNextStartedActivity();
                return next != null && FullScreenResultActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        assertEquals("Alpha,", names(list.getAdapter()));
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(6, result.getIntExtra("result_mode", 0));
        assertEquals(3000L, result.getLongExtra("results", 0));
        android.app.Activity page = Robolectric.buildActivity(FullScreenResultActivity.class, result).setup().get();
        assertEquals(SizeFormatter.valueToDiskSize(3000),
                ((TextView) page.findViewById(R.id.clean_result_text)).getText().toString());
    }

    /** An APK file in the Download folder; parsed is the package the archive holds. */
    private File apkFile(String name, int bytes, PackageInfo parsed) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), parsed);
        return file;
    }

    private static PackageInfo archive(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "2.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    /** The visible row whose R.id.name reads name. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The title of the section header above the named row. */
    private static String section(ListView list, String name) {
        String header = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.header_title);
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (title != null) {
                header = title.getText().toString();
            } else if (text != null && name.equals(text.getText().toString())) {
                return header;
            }
        }
        return null;
    }

    @Test
    public void apkFilesAreListedInstalledAndDeleted() throws Exception {
        install("com.chatty.app", "Chatty", 100, 0, false);
        final File chatty = apkFile("chatty.apk", 4000, archive("com.chatty.app", "Chatty"));
        final File game = apkFile("game.apk", 6000, archive("com.game.app", "Game"));
        startAppService();

        ActivityController<ApkManagerActivity> controller = Robolectric.buildActivity(ApkManagerActivity.class,
                new Intent(app, ApkManagerActivity.class)).setup();
        final ApkManagerActivity screen = controller.get();
        openTab(screen, 1);
        final ListView list = (ListView) screen.findViewById(R.id.apkshortcut);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(list, "Chatty") != null && row(list, "Game") != null;
            }
        });
        String installed = app.getString(R.string.install_app);
        String notInstalled = app.getString(R.string.uninstall_app);
        assertTrue(section(list, "Chatty").startsWith(installed));
        assertTrue(section(list, "Game").startsWith(notInstalled));

        // install "Game": its info dialog hands the file to the system installer
        list.performItemClick(row(list, "Game"), list.indexOfChild(row(list, "Game")), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.can_install).performClick();
        Intent installer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(game.getPath(), installer.getData().getPath());
        install("com.game.app", "Game", game.getPath(), 0, false);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.app")));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(list, "Game") != null && section(list, "Game").startsWith(app.getString(R.string.install_app));
            }
        });

        // delete the checked "Chatty" file
        row(list, "Chatty").findViewById(R.id.checkbox).performClick();
        screen.findViewById(R.id.clean_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        assertFalse(chatty.exists());
        assertTrue(game.exists());
        assertTrue(((TextView) screen.findViewById(R.id.text_memory_clean)).getText().toString()
                .contains(SizeFormatter.valueToDiskSize(4000)));
        assertEquals(4000, todayCleaned());
    }

    @Test
    public void movesAppsToSdThroughAppDetailsAndBack() throws Exception {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                .putBoolean("support_app2sd", true).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // only an app that declares an install location other than internal-only can move
        movable("/data/app/com.movable.app/base.apk");
        install("com.stuck.app", "Stuck", "/data/app/com.stuck.app/base.apk", 0, false);
        install("com.android.dialer", "Phone", "/system/app/Dialer/Dialer.apk", 0, true);
        startAppService();

        ActivityController<ApkManagerActivity> controller = Robolectric.buildActivity(ApkManagerActivity.class,
                new Intent(app, ApkManagerActivity.class)).setup();
        final ApkManagerActivity screen = controller.get();
        openTab(screen, 2);
        final ListView list = (ListView) screen.findViewById(R.id.appListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.app_list).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Movable,", names(list.getAdapter()));

        // the user picks it and moves it on the system's app details page
        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.movable.app", details.getDataString());
        movable("/mnt/expand/sd/app/com.movable.app/base.apk");
        controller.pause().resume();
        assertEquals("", names(list.getAdapter()));
        assertEquals(app.getString(R.string.move2sd_app_moved, 1),
                ((TextView) screen.findViewById(R.id.txt_desc)).getText().toString());

        // the moved apps page restores it the same way
        ((View) screen.findViewById(R.id.txt_desc).getParent()).performClick();
        Intent moved = shadowOf(screen).getNextStartedActivity();
        ActivityController<MovedAppActivity> movedController =
                Robolectric.buildActivity(MovedAppActivity.class, moved).setup();
        android.app.Activity movedPage = movedController.get();
        ListView movedList = (ListView) movedPage.findViewById(R.id.list_moved_apps);
        assertEquals("Movable", ((TextView) movedList.getChildAt(0).findViewById(R.id.tv_appname)).getText().toString());
        movedList.getChildAt(0).findViewById(R.id.tv_restore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("package:com.movable.app", shadowOf(movedPage).getNextStartedActivity().getDataString());
        movable("/data/app/com.movable.app/base.apk");
        movedController.pause().resume();
        assertEquals(0, movedList.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Movable,", names(list.getAdapter()));
    }

    @Test
    public void preinstalledAppsAreDisabledInAppInfo() throws Exception {
        install("com.android.browser", "Browser", "/system/app/Browser/Browser.apk", 0, true);
        install("com.vendor.weather", "Weather", "/system/app/Weather/Weather.apk", 0, true);
        PackageInfo news = install("com.vendor.news", "News", "/system/app/News/News.apk", 0, true);
        news.applicationInfo.enabled = false;
        shadowOf(app.getPackageManager()).installPackage(news);
        app.getPackageManager().setApplicationEnabledSetting("com.vendor.news",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        install("com.android.settings", "Settings", "/system/app/Settings/Settings.apk", 0, true);
        install("com.user.app", "User", 100, 0, false);
        // the browser runs a process of 8 MB
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "com.android.browser:web", 4242, new String[] {"com.android.browser"});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        ProcessMemory.pssKb.put(4242, 8192);
        startAppService();

        // the app manager's list hands over the system apps; its footer opens them
        ActivityController<ApkManagerActivity> controller = Robolectric.buildActivity(ApkManagerActivity.class,
                new Intent(app, ApkManagerActivity.class)).setup();
        final ApkManagerActivity screen = controller.get();
        final ListView apps = (ListView) screen.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(apps.getAdapter()).equals("User,") && screen.findViewById(R.id.pre_install_header) != null;
            }
        });
        screen.findViewById(R.id.pre_install_header).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        ActivityController<PreinstallActivity> preController = Robolectric.buildActivity(PreinstallActivity.class, open).setup();
        final PreinstallActivity page = preController.get();
        final ListView list = (ListView) page.findViewById(R.id.preinstall_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        });
        // running with memory first, stopped last; Settings can't be disabled
        assertEquals("Browser,Weather,News,", names(list.getAdapter()));
        assertEquals(app.getString(R.string.preinstall_app_top_suggest, SizeFormatter.valueToDiskSize(8192 * 1024L)),
                ((TextView) page.findViewById(R.id.pre_install_size_label)).getText().toString());

        // disabling the browser goes through its App info page
        list.getChildAt(1).findViewById(R.id.bt_preinstall_appDisable).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent details = shadowOf(page).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.android.browser", details.getDataString());
        PackageInfo browser = app.getPackageManager().getPackageInfo("com.android.browser", 0);
        browser.applicationInfo.enabled = false;
        shadowOf(app.getPackageManager()).installPackage(browser);
        preController.pause().resume();
        assertEquals("Weather,Browser,News,", names(list.getAdapter()));

        // the footer lists what stays enabled (and the disabled apps still shown there)
        ((View) page.findViewById(R.id.disable_no_display_num).getParent()).performClick();
        android.app.Activity rest = Robolectric.buildActivity(PreinstallUnDisabledActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("Browser,Settings,Weather,", names(((ListView) rest.findViewById(R.id.list_listview)).getAdapter()));
    }

    @Test
    public void recentUseSortGroupsAppsByLastUse() throws Exception {
        grantUsageAccess();
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                .putLong("usage_permission_first_settime", now - 4 * day).commit();
        String[][] apps = {{"com.daily.app", "Daily", "1"}, {"com.weekly.app", "Weekly", "5"},
                {"com.old.app", "Old", "20"}, {"com.never.app", "Never", ""}};
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        for (String[] a : apps) {
            install(a[0], a[1], 100, 0, false);
            // the system's daily usage records, which it also answers for the best interval
            for (int interval : new int[] {UsageStatsManager.INTERVAL_DAILY, UsageStatsManager.INTERVAL_BEST}) {
                if (!a[2].isEmpty()) {
                    shadowOf(usage).addUsageStats(interval, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                            .setPackageName(a[0]).setFirstTimeStamp(now - 25 * day).setLastTimeStamp(now)
                            .setLastTimeUsed(now - Long.parseLong(a[2]) * day).build());
                }
            }
        }
        startAppService();
        ActivityController<ApkManagerActivity> controller = Robolectric.buildActivity(ApkManagerActivity.class,
                new Intent(app, ApkManagerActivity.class)).setup();
        final ApkManagerActivity screen = controller.get();
        final ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(list.getAdapter()).split(",").length == 4;
            }
        });
        pickSort(screen, 1);
        StringBuilder groups = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            groups.append(item instanceof AppInfo2 ? ((AppInfo2) item).getName() + ","
                    : item instanceof TitledAdapter ? "|" + ((TitledAdapter) item).getTitle() + ":" : "");
        }
        assertEquals("|" + app.getString(R.string.uninstall_frequent_title) + ":Daily,"
                + "|" + app.getString(R.string.uninstall_occasional_title) + ":Weekly,"
                + "|" + app.getString(R.string.uninstall_rarely_title) + ":Never,Old,", groups.toString());

        // a menu position past the end is ignored
        UninstallFragment page = null;
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof UninstallFragment) {
                page = (UninstallFragment) f;
            }
        }
        String label = ((TextView) screen.findViewById(R.id.uninstall_sort_label)).getText().toString();
        page.onItemClick(4);
        assertEquals(label, ((TextView) screen.findViewById(R.id.uninstall_sort_label)).getText().toString());
    }

    private void movable(String sourceDir) {
        PackageInfo info = install("com.movable.app", "Movable", sourceDir, 0, false);
        info.installLocation = PackageInfo.INSTALL_LOCATION_AUTO;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private long todayCleaned() {
        return ApplicationEx.getInstance().getGlobalSettingPreference()
                .getLong("today_cleaned_size", 0);
    }

    private static long sizeOf(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        return item instanceof AppInfo2 ? ((AppInfo2) item).getSize() : 0;
    }
}
