package com.dalrotor.removal.for_.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.LaunchTest;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.CustomFolderStore;
import com.dalrotor.removal.for_.android.manager.WhiteListManager;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.bean.ScanConfig;
import com.dalrotor.removal.for_.android.model.event.ItemListWrapper;
import com.dalrotor.removal.for_.android.model.event.SizeHolder;
import com.dalrotor.removal.for_.android.service.BackgroundStartTest;
import com.dalrotor.removal.for_.android.service.accessibility.PowerAccessibilityService;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.CachePaths;
import com.fentedex.util.SizeFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Junk scan and clean, its whitelist, custom folders, leftovers after uninstall and the system cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JunkCleanTest {

    private final ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    @After
    public void tearDown() {
        BackgroundStartTest.stopService();
    }

    private File write(String path, int bytes) throws Exception {
        return write(root, path, bytes);
    }

    private static File write(File root, String path, int bytes) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
        return f;
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The junk screen as the home screen opens it, once its scan has ended. */
    private JunkClearActivity scan() {
        JunkClearActivity junk = Robolectric.buildActivity(JunkClearActivity.class, new Intent(app, JunkClearActivity.class)).setup().get();
        final ListView list = (ListView) junk.findViewById(R.id.junk_list);
        LaunchTest.idleUntil(() -> list.getVisibility() == View.VISIBLE || junk.isFinishing());
        return junk;
    }

    /** The row of the junk list whose title reads title, or null. */
    private static View row(JunkClearActivity junk, String title) {
        ListView list = (ListView) junk.findViewById(R.id.junk_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView t = (TextView) row.findViewById(R.id.status_title);
            if (t != null && title.equals(t.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void scanFindsJunkAndCleanRemovesTheCheckedItems() throws Exception {
        // two storage roots; the first one's Android/data is empty
        List<String> roots = new AppUtils2(app).getSearchPathList();
        assertEquals(root.getPath(), roots.get(0));
        new File(root, "Android/data").mkdirs();
        File card = new File(roots.get(1));
        install("com.tencent.mm", "WeChat");
        File cache = write(card, "Android/data/com.tencent.mm/cache/img.bin", 3000);
        write(card, "Android/data/com.tencent.mm/cache/photo.jpg", 600 * 1024);
        File removedApp = write(card, "Android/data/com.gone.app/cache/x.bin", 1000);
        File leftover = write("viber/media/old.bin", 5000);
        File apk = write("Download/game.apk", 7000);
        File empty = new File(root, "EmptyDir");
        empty.mkdirs();
        File log = write("some/app.log", 200);
        File tmp = write("some/x.tmp", 300);
        app.getGlobalSettingPreference().edit().putBoolean("recycle_bin", true).commit();
        BackgroundStartTest.startService();

        JunkClearActivity junk = scan();
        long found = 3000 + 600 * 1024 + 1000 + 5000 + 7000 + 200 + 300;
        assertEquals(SizeFormatter.valueToDiskSize(found), ((TextView) junk.findViewById(R.id.junk_size)).getText().toString());
        for (String title : new String[] {"game.apk", "Viber", "Leftover data of removed apps", "Empty folders", "Temporary files"}) {
            assertNotNull(title, row(junk, title));
        }
        // the user keeps the log files
        ((CheckBox) row(junk, "Log files").findViewById(R.id.check_box)).performClick();
        junk.findViewById(R.id.junk_clean_button).performClick();
        LaunchTest.idleUntil(() -> shadowOf(junk).peekNextStartedActivity() != null
                && !cache.exists() && !removedApp.exists() && !leftover.exists() && !apk.exists() && !empty.exists() && !tmp.exists());
        assertFalse(cache.exists() || removedApp.exists() || leftover.exists() || apk.exists() || empty.exists() || tmp.exists());
        assertTrue(log.exists());
        // the large picture went to the recycle bin first
        boolean recycled = false;
        for (File day : new File(CachePaths.ROOT_DIR + "Recycle").listFiles()) {
            for (String name : day.list()) {
                recycled |= name.startsWith("photo.jpg_");
            }
        }
        assertTrue(recycled);

        Intent result = shadowOf(junk).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(0, result.getIntExtra("result_mode", -1));
        assertEquals(found - 200, result.getLongExtra("results", 0));
        Activity page = Robolectric.buildActivity(CleanResultActivity.class, result).setup().get();
        LaunchTest.idleUntil(() -> SizeFormatter.valueToDiskSize(found - 200).equals(((TextView) page.findViewById(2131558515)).getText().toString()));
        assertEquals(SizeFormatter.valueToDiskSize(found - 200), ((TextView) page.findViewById(2131558515)).getText().toString());
        // each card opens its tool
        ListView cards = (ListView) page.findViewById(2131558557);
        LaunchTest.idleUntil(() -> cards.getAdapter().getCount() > 0);
        assertTrue(cards.getAdapter().getCount() > 0);
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            cards.performItemClick(cards.getAdapter().getView(i, null, cards), i, i);
            assertNotNull(shadowOf(page).getNextStartedActivity());
        }
    }

    @Test
    public void keptItemsStayOutOfTheScanUntilRemovedFromTheWhitelist() throws Exception {
        write("viber/media/old.bin", 5000);
        write("Download/game.apk", 7000);
        BackgroundStartTest.startService();
        JunkClearActivity junk = scan();
        // the residual folder is kept, the APK's folder is ignored
        row(junk, "Viber").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_to_whitelist).performClick();
        row(junk, "game.apk").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_igoner_path).performClick();
        assertNull(row(junk, "Viber"));
        junk.finish();
        WhiteListManager whitelist = WhiteListManager.getInstance(app);
        LaunchTest.idleUntil(() -> whitelist.getJunkResidualWhiteList().size() + whitelist.getJunkApkWhiteList().size() == 2);

        junk = scan();
        assertNull(row(junk, "Viber"));
        assertFalse(((CheckBox) row(junk, "game.apk").findViewById(R.id.check_box)).isChecked());
        junk.finish();

        // settings, junk whitelist: the user removes both entries
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        Intent open = settings.findPreference("junk_whitelist").getIntent();
        JunksWhiteListActivity screen = Robolectric.buildActivity(JunksWhiteListActivity.class, open).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list);
        assertEquals(new File(root, "Download").getPath(), text(list.getAdapter().getView(1, null, list), R.id.packageName));
        assertEquals("Viber", text(list.getAdapter().getView(3, null, list), R.id.packageName));
        list.getAdapter().getView(3, null, list).findViewById(R.id.btn_handle).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_handle).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detail_empty_view).getVisibility());

        junk = scan();
        assertNotNull(row(junk, "Viber"));
        assertTrue(((CheckBox) row(junk, "game.apk").findViewById(R.id.check_box)).isChecked());
    }

    @Test
    public void customFoldersAreAddedEditedRemovedAndScanned() throws Exception {
        File data = write("MyStuff/a.dat", 100);
        File note = write("MyStuff/b.txt", 150);
        File subData = write("MyStuff/sub/c.dat", 50);
        File single = write("Single/one.bin", 70);
        BackgroundStartTest.startService();
        // settings, custom scan folders: add MyStuff with its .dat files, files and subfolders
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        CustomListViewActivity list = start(settings.findPreference("custom_folder").getIntent(), CustomListViewActivity.class);
        list.findViewById(R.id.addcustomlist).performClick();
        CustomListAddActivity browse = start(shadowOf(list).getNextStartedActivity(), CustomListAddActivity.class);
        folderRow(browse, "MyStuff").findViewById(R.id.iconRight).performClick();
        CustomListAddTypesActivity types = start(shadowOf(browse).getNextStartedActivity(), CustomListAddTypesActivity.class);
        types.findViewById(R.id.customtypes).performClick();
        ((EditText) types.findViewById(R.id.typetext)).setText("dat;");
        types.findViewById(R.id.filesAndSubs).performClick();
        types.findViewById(R.id.add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        List<ScanConfig> stored = CustomFolderStore.getAllCustomList(types);
        assertEquals(1, stored.size());
        assertEquals(new File(root, "MyStuff").getPath(), stored.get(0).name);
        assertFalse(stored.get(0).enableApk);
        assertEquals(Arrays.asList("dat"), stored.get(0).excludedPaths);
        // back to the browser for a single file; the folder already added is no longer offered
        browse = start(shadowOf(types).getNextStartedActivity(), CustomListAddActivity.class);
        assertNull(folderRow(browse, "MyStuff"));
        folderRow(browse, "Single").findViewById(R.id.name).performClick();
        folderRow(browse, "one.bin").findViewById(R.id.iconRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        stored = CustomFolderStore.getAllCustomList(browse);
        assertEquals(single.getPath(), stored.get(1).name);

        // the scan covers them: cleaning removes the folder's .dat files and the file, and keeps the rest
        JunkClearActivity junk = scan();
        junk.findViewById(R.id.junk_clean_button).performClick();
        LaunchTest.idleUntil(() -> !data.exists() && !subData.exists() && !single.exists());
        assertFalse(data.exists() || subData.exists() || single.exists());
        assertTrue(note.exists());

        // edit: all file types; the editor opens on the stored choice
        list = start(new Intent(app, CustomListViewActivity.class), CustomListViewActivity.class);
        ListView entries = (ListView) list.findViewById(R.id.listview);
        assertEquals("MyStuff", text(entries.getAdapter().getView(0, null, entries), R.id.titleview));
        entries.getAdapter().getView(0, null, entries).findViewById(R.id.row).performClick();
        types = start(shadowOf(list).getNextStartedActivity(), CustomListAddTypesActivity.class);
        assertTrue(((CheckedTextView) types.findViewById(R.id.customtypes)).isChecked());
        assertTrue(((CheckedTextView) types.findViewById(R.id.filesAndSubs)).isChecked());
        types.findViewById(R.id.allfiletypes).performClick();
        types.findViewById(R.id.add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        stored = CustomFolderStore.getAllCustomList(types);
        assertTrue(stored.get(0).enableApk);
        assertNull(stored.get(0).excludedPaths);

        // remove
        list = start(new Intent(app, CustomListViewActivity.class), CustomListViewActivity.class);
        entries = (ListView) list.findViewById(R.id.listview);
        entries.getAdapter().getView(0, null, entries).findViewById(R.id.remove).performClick();
        assertEquals(1, CustomFolderStore.getAllCustomList(list).size());
    }

    @Test
    public void leftoversOfARemovedAppAndTheApkOfAnInstalledOneAreOffered() throws Exception {
        install("com.viber.voip", "Viber");
        write("viber/media/old.bin", 5000);
        write("viber/keep.bin", 1000);
        File leftover = new File(root, "viber");
        BackgroundStartTest.startService();
        LaunchTest.idleUntil(() -> app.getInstallAppMap() != null && app.getInstallAppMap().containsKey("com.viber.voip"));

        // the user removes Viber in the system settings
        shadowOf(app.getPackageManager()).removePackage("com.viber.voip");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.viber.voip")));
        LaunchTest.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        ResidualCleanActivity offer = start(shadowOf(app).getNextStartedActivity(), ResidualCleanActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        ListView paths = (ListView) offer.findViewById(R.id.listViewData);
        assertEquals(1, paths.getAdapter().getCount());
        assertEquals(leftover.getPath(), text(paths.getAdapter().getView(0, null, paths), R.id.txtTitle));
        offer.findViewById(R.id.btnStopProcess).performClick();
        Intent result = shadowOf(offer).getNextStartedActivity();
        assertEquals(10, result.getIntExtra("result_mode", 0));
        LaunchTest.idleUntil(() -> !leftover.exists());
        assertFalse(leftover.exists());
        Activity page = start(result, FullScreenResultActivity.class);
        assertEquals(SizeFormatter.valueToDiskSize(6000), text(page.getWindow().getDecorView(), R.id.clean_result_text));

        // an app is installed from an APK in Download: the APK is offered for deletion
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "chat.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        PackageInfo archived = new PackageInfo();
        archived.packageName = "com.example.chat";
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archived);
        install("com.example.chat", "Chat");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat")));
        LaunchTest.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity dialog = start(shadowOf(app).getNextStartedActivity(), ResidualCleanDialogActivity.class);
        assertEquals(apk.getPath(), dialog.getIntent().getStringExtra("apkPath"));
        dialog.findViewById(R.id.touxin_release_apk_sure_button).performClick();
        LaunchTest.idleUntil(() -> !apk.exists());
        assertFalse(apk.exists());
    }

    @Test
    @Config(shadows = BoostTest.ScreenNodes.class)
    public void systemCacheIsListedAndClearedThroughTheAccessibilityService() throws Exception {
        cache("com.example.maps", "Maps", 3 << 20);
        cache("com.example.chat", "Chat", 1 << 20);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + PowerAccessibilityService.class.getName());
        PowerAccessibilityService service = Robolectric.setupService(PowerAccessibilityService.class);
        // the tools page's system cache entry
        CleanSysCacheActivity screen = start(new Intent(app, CleanSysCacheActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), CleanSysCacheActivity.class);
        LaunchTest.idleUntil(() -> screen.findViewById(R.id.btn_clean).getVisibility() == View.VISIBLE);
        ListView apps = (ListView) screen.findViewById(R.id.app_lists);
        assertEquals(2, apps.getAdapter().getCount());
        assertEquals(SizeFormatter.valueToDiskSize(3 << 20), text(apps.getAdapter().getView(0, null, apps), 2131558478));
        assertEquals("4", text(screen.getWindow().getDecorView(), R.id.cache_size));

        screen.findViewById(R.id.btn_clean).performClick();
        Intent hi = shadowOf(screen).getNextStartedActivity();
        assertEquals(FinishSettingHelperActivity.class.getName(), hi.getComponent().getClassName());
        FinishSettingHelperActivity helper = Robolectric.buildActivity(FinishSettingHelperActivity.class, hi).create().get();
        assertEquals("android.settings.INTERNAL_STORAGE_SETTINGS", shadowOf(helper).getNextStartedActivity().getAction());
        // the storage screen: the service taps "Cached data", then OK
        final boolean[] tapped = new boolean[2];
        shadowOf(service).setRootInActiveWindow(button("Cached data", "storage", () -> {
            tapped[0] = true;
            shadowOf(service).setRootInActiveWindow(button("OK", "android:id/button1", () -> tapped[1] = true));
        }));
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        assertTrue(tapped[0] && tapped[1]);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(FullScreenResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(7, result.getIntExtra("result_mode", 0));
        Activity page = start(result, FullScreenResultActivity.class);
        assertEquals(SizeFormatter.valueToDiskSize(4 << 20), text(page.getWindow().getDecorView(), R.id.clean_result_text));
    }

    /** A settings screen holding one button that runs onClick when pressed. */
    private static AccessibilityNodeInfo button(String text, String viewId, Runnable onClick) {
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

    private void cache(String pkg, String label, long bytes) {
        install(pkg, label);
        StorageStats stats = new StorageStats();
        stats.cacheBytes = bytes;
        StorageStatsManager manager = (StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE);
        shadowOf(manager).addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), stats);
    }

    /** Sizes that fentedexService.scanCache reports, one an app. */
    public static class Sizes {
        final List<Long> sizes = java.util.Collections.synchronizedList(new java.util.ArrayList<Long>());

        public void onEvent(SizeHolder holder) {
            sizes.add(holder.getSize());
        }
    }

    @Test
    public void uninstallFromTheAppManagerRemovesTheLeftoversOfEachApp() throws Exception {
        write("tencent/MicroMsg/0123456789abcdef0123456789abcdef/sns/a.jpg", 1000);
        File weChat = new File(root, "tencent/MicroMsg");
        BackgroundStartTest.startService();
        Sizes reported = new Sizes();
        EventBus.getDefault().register(reported);
        // UninstallDialog, once Viber (nothing left behind) and WeChat are removed
        AppInfo2 viber = new AppInfo2();
        viber.packageName = "com.viber.voip";
        AppInfo2 wechat = new AppInfo2();
        wechat.packageName = "com.tencent.mm";
        EventBus.getDefault().post(new ItemListWrapper(Arrays.asList(viber, wechat)));
        LaunchTest.idleUntil(() -> reported.sizes.size() == 2 && !weChat.exists());
        EventBus.getDefault().unregister(reported);
        assertFalse(weChat.exists());
        assertEquals(0L, (long) reported.sizes.get(0));
        // WeChat's folder, plus its Moments cache that the regex rule finds inside it
        assertTrue(reported.sizes.get(1) > 1000);
    }

    /** The row of the folder browser whose name reads name, or null. */
    private static View folderRow(CustomListAddActivity browse, String name) {
        ListView folders = (ListView) browse.findViewById(R.id.listView);
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            View r = folders.getAdapter().getView(i, null, folders);
            if (name.equals(text(r, R.id.name))) {
                return r;
            }
        }
        return null;
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
