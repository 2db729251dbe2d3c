package com.dalrotor.removal.for_.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.GameCheckServer;
import com.dalrotor.removal.for_.android.manager.GameManager;
import com.dalrotor.removal.for_.android.manager.WhiteListManager;
import com.dalrotor.removal.for_.android.service.BackgroundStartTest;
import com.dalrotor.removal.for_.android.service.accessibility.PowerAccessibilityService;
import com.fentedex.util.prefs.PrefsCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Game boost: the game list found through the game check server, boosting and launching, the shortcut. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BoostTest.RunningApps.class, BoostTest.ScreenNodes.class})
public class GameBoostTest {

    private Application app;
    private GameCheckServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BoostTest.RunningApps.running.clear();
        BoostTest.RunningApps.pssKb.clear();
        BoostTest.RunningApps.stopped.clear();
        BoostTest.resetProcessState();
        server = new GameCheckServer();
        server.start(0);
        server.addGame("com.example.racing");
        server.addGame("com.example.puzzle");
        server.addGame("com.example.chess");
    }

    @After
    public void tearDown() {
        BoostTest.closeAll();
        BackgroundStartTest.stopService();
        BoostTest.resetProcessState();
        server.stop();
    }

    /** Installs a user app with a launcher activity. */
    private void install(String pkg, String label) throws Exception {
        File apk = new File(app.getFilesDir(), pkg + ".apk");
        new FileOutputStream(apk).close();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The stored game list: its packages in order. */
    private List<String> savedGames() throws Exception {
        JSONArray games = new JSONArray((String) PrefsCache.getByTransfer(app, "boost_games", "[]"));
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < games.length(); i++) {
            list.add(games.getJSONObject(i).getString("package"));
        }
        return list;
    }

    /** The labels the game grid shows. */
    private static List<String> grid(Activity games) {
        GridView grid = (GridView) games.findViewById(R.id.grid);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            labels.add(String.valueOf(((TextView) cell.findViewById(R.id.title)).getText()));
        }
        return labels;
    }

    @Test
    public void firstRunFindsTheInstalledGamesAndTheUserEditsTheList() throws Exception {
        install("com.example.racing", "Racing");
        install("com.example.puzzle", "Puzzle");
        install("com.example.notes", "Notes");
        BackgroundStartTest.startService();
        // the service asks the game check server once about the installed apps
        idleUntil(() -> GameManager.isGame(app, "com.example.racing"));
        // the tools page's game boost entry
        Intent intent = new Intent(app, GameBoostActivity.class).putExtra("gameboost_manage_mode", true);
        final GameBoostActivity games = BoostTest.open(GameBoostActivity.class, intent);
        idleUntil(() -> "2".equals(String.valueOf(((TextView) games.findViewById(R.id.count_number)).getText())));
        assertEquals(Arrays.asList("Puzzle", "Racing"), grid(games));
        assertEquals(Arrays.asList("com.example.puzzle", "com.example.racing"), savedGames());

        // the user adds Notes from the app list
        games.findViewById(R.id.add_game).performClick();
        Intent pick = shadowOf(games).getNextStartedActivity();
        final GameBoostListActivity list = BoostTest.open(GameBoostListActivity.class, pick);
        final ListView others = (ListView) list.findViewById(R.id.other_list);
        idleUntil(() -> others.getAdapter().getCount() == 1);
        assertEquals(0, ((ListView) list.findViewById(R.id.game_list)).getAdapter().getCount());
        View notes = others.getAdapter().getView(0, null, others);
        assertEquals("Notes", String.valueOf(((TextView) notes.findViewById(R.id.app_name)).getText()));
        notes.findViewById(R.id.action_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, others.getAdapter().getCount());
        assertEquals(Arrays.asList("Notes", "Puzzle", "Racing"), grid(games));

        // and removes Racing in edit mode
        GridView cells = (GridView) games.findViewById(R.id.grid);
        cells.getAdapter().getView(0, null, cells).findViewById(R.id.icon).performLongClick();
        cells.getAdapter().getView(2, null, cells).findViewById(R.id.removeicon).performClick();
        assertEquals(Arrays.asList("Notes", "Puzzle"), grid(games));

        // the list is kept
        Activity again = BoostTest.open(GameBoostActivity.class, intent);
        assertEquals(Arrays.asList("Notes", "Puzzle"), grid(again));
    }

    /** The user's saved games, as the game list stores them. */
    private void saveGames(String... pkgs) throws Exception {
        JSONArray games = new JSONArray();
        for (String pkg : pkgs) {
            games.put(new JSONObject().put("package", pkg).put("time", System.currentTimeMillis()));
        }
        PrefsCache.putToNew(app, "boost_games", games.toString());
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("gameboost_firstrun", false).commit();
    }

    /** Taps the launch button of the game shown with that label. */
    private static void launch(Activity games, String label) {
        GridView grid = (GridView) games.findViewById(R.id.grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (label.equals(String.valueOf(((TextView) cell.findViewById(R.id.title)).getText()))) {
                cell.findViewById(R.id.action).performClick();
                return;
            }
        }
        throw new AssertionError("no game " + label);
    }

    @Test
    public void launchingAGameClosesTheBackgroundAppsFirst() throws Exception {
        install("com.example.racing", "Racing");
        install("com.example.maps", "Maps");
        install("com.example.notes", "Notes");
        BoostTest.startProcess("com.example.maps", 30 * 1024);
        BoostTest.startProcess("com.example.notes", 10 * 1024);
        WhiteListManager.getInstance(app).IgnoreUserPkgAdd("com.example.notes");
        saveGames("com.example.racing");
        PowerAccessibilityService service = BoostTest.enableAccessibilityService();
        Activity games = BoostTest.open(GameBoostActivity.class, new Intent(app, GameBoostActivity.class));
        launch(games, "Racing");
        Intent boostIntent = shadowOf(games).getNextStartedActivity();
        assertEquals(PowerBoostActivity.class.getName(), boostIntent.getComponent().getClassName());
        Activity boost = BoostTest.open(PowerBoostActivity.class, boostIntent);
        BoostTest.forceStopOnDetailsScreen(boost, service);
        Intent game = BoostTest.next(boost);
        assertEquals("com.example.racing", game.getComponent().getPackageName());
        BoostTest.assertStopped("com.example.maps");
    }

    @Test
    public void withoutTheAccessibilityServiceLaunchingAsksForIt() throws Exception {
        install("com.example.racing", "Racing");
        saveGames("com.example.racing");
        Activity games = BoostTest.open(GameBoostActivity.class, new Intent(app, GameBoostActivity.class));
        launch(games, "Racing");
        Intent asked = shadowOf(games).getNextStartedActivity();
        assertEquals(GetPermissionBackActivity.class.getName(), asked.getComponent().getClassName());
    }

    @Test
    public void gameBoostShortcutOpensTheGameList() throws Exception {
        install("com.example.racing", "Racing");
        saveGames("com.example.racing");
        // the first visit pins the shortcut
        BoostTest.open(GameBoostActivity.class, new Intent(app, GameBoostActivity.class).putExtra("gameboost_manage_mode", true));
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(app.getString(R.string.game_booster), String.valueOf(pinned.get(0).getShortLabel()));
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals(GameBoostShortcutActivity.class.getName(), shortcut.getComponent().getClassName());
        Activity fromShortcut = BoostTest.open(GameBoostShortcutActivity.class, shortcut);
        assertEquals(Arrays.asList("Racing"), grid(fromShortcut));
        // the game list's "add shortcut" keeps the one shortcut and shows its tips
        Intent pickIntent = new Intent(app, GameBoostListActivity.class).putExtra("gameboost_manage_mode", true);
        Activity pick = BoostTest.open(GameBoostListActivity.class, pickIntent);
        pick.findViewById(R.id.add_shortcut_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
    }

    @Test
    public void anAppInstalledLaterJoinsTheGamesWhenTheServerSaysSo() throws Exception {
        BackgroundStartTest.startService();
        idleUntil(() -> ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("gamemanager_get_server_data", false));
        install("com.example.notes", "Notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        idleUntil(() -> server.asked.contains("com.example.notes"));
        install("com.example.chess", "Chess");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chess")));
        idleUntil(() -> GameManager.isGame(app, "com.example.chess"));
        assertEquals(Arrays.asList("com.example.chess"), savedGames());
    }
}
