package com.dalrotor.removal.for_.android.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.antivirus.dialog.SingleChoiceDialog;
import com.dalrotor.removal.for_.android.antivirus.dialog.UpdateReminderDialog;
import com.dalrotor.removal.for_.android.antivirus.model.AppScanResult;
import com.dalrotor.removal.for_.android.antivirus.model.ScanResultModel;
import com.dalrotor.removal.for_.android.data.AesCrypto;
import com.dalrotor.removal.for_.android.quietnotifications.storage.AntivirusDao;
import com.dalrotor.removal.for_.android.quietnotifications.storage.DaoFactory;
import com.fentedex.util.prefs.PrefsCache;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * The antivirus scan against the cloud lookup stand-in (VirusCloudServer on 127.0.0.1): apps
 * installed through the package manager, each with its own package file whose MD5 the cloud
 * knows or not.
 */
@RunWith(RobolectricTestRunner.class)
public class AntivirusTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Application app;
    private VirusCloudServer cloud;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = new VirusCloudServer();
        cloud.start(0);
        // The database helper outlives a test: drop the verdicts an earlier test kept.
        AntivirusDao dao = (AntivirusDao) DaoFactory.getInstance().createItemDao(4);
        for (AppScanResult kept : dao.findAllItems()) {
            dao.deleteItem(kept);
        }
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Installs an app whose package file holds content; returns the file's MD5. */
    private String install(String pkg, String label, String content, long lastUpdateTime) throws Exception {
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(content.getBytes("UTF-8"));
        out.close();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.lastUpdateTime = lastUpdateTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"))) {
            md5.append(String.format("%02x", b & 0xff));
        }
        return md5.toString();
    }

    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits until the activity starts its next screen and returns that intent. */
    private static Intent next(final Activity activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the scan as the home screen does and returns the screen it leads to. */
    private Intent scan() {
        return next(Robolectric.buildActivity(AntivirusActivity.class,
                new Intent(app, AntivirusActivity.class).putExtra("from", 6)).setup().get());
    }

    /** The reported apps by section: "Viruses (n)" / "Risky apps (n)" -> package names. */
    private static List<String> reported() {
        List<String> found = new ArrayList<String>();
        for (ScanResultModel section : ApplicationEx.getInstance().getAntivirusSectionItemNodes()) {
            for (int i = 0; i < section.items.size(); i++) {
                AppScanResult item = section.items.get(i).getContent();
                found.add(section.getContent().text + ":" + item.getPkgName());
            }
        }
        return found;
    }

    private static String resultText(Intent intent) {
        Activity result = Robolectric.buildActivity(AntivirusResultActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) result.findViewById(R.id.id_7f0d008f)).getText().toString();
    }

    @Test
    public void scanReportsVirusesAndWarningsFromTheCloud() throws Exception {
        cloud.put(install("com.example.trojan", "Flash Light", "trojan apk", 1), 9, "Android.Trojan");
        cloud.put(install("com.example.adware", "Free Wallpapers", "adware apk", 1), 7, "Android.Adware");
        cloud.put(install("com.example.clean", "Notes", "clean apk", 1), 6, "Android.Riskware");
        install("com.example.unknown", "Camera", "unknown apk", 1);

        Intent list = scan();

        assertEquals(AntivirusListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(Arrays.asList("Viruses (1):com.example.trojan", "Risky apps (1):com.example.adware"), reported());
        assertEquals(4, cloud.asked.size());
        // Every verdict is kept, also the low ones; the list screen shows the found apps.
        assertEquals(3, ((AntivirusDao) DaoFactory.getInstance().createItemDao(4)).findAllItems().size());
        Activity screen = Robolectric.buildActivity(AntivirusListActivity.class, list).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = screen.findViewById(R.id.listView);
        assertEquals(4, rows.getAdapter().getCount());
        assertTrue(((TextView) screen.findViewById(R.id.removeButton)).getText().toString().endsWith("(1)"));
    }

    @Test
    public void removeUninstallsCheckedAppsOneByOneAndCountsRemovedAndIgnored() throws Exception {
        cloud.put(install("com.example.trojan", "Flash Light", "trojan apk", 1), 9, "Android.Trojan");
        cloud.put(install("com.example.worm", "Battery Saver", "worm apk", 1), 10, "Android.Worm");
        cloud.put(install("com.example.adware", "Free Wallpapers", "adware apk", 1), 7, "Android.Adware");
        Activity screen = Robolectric.buildActivity(AntivirusListActivity.class, scan()).setup().get();

        // Viruses start checked, the risky app does not: Remove uninstalls the two viruses in turn.
        // The user cancels the first uninstall, so the list stays; a second Remove finishes it.
        screen.findViewById(R.id.removeButton).performClick();
        assertEquals("com.example.trojan", uninstall(screen, false));
        assertEquals("com.example.worm", uninstall(screen, true));
        assertEquals(null, nextScreen(screen));
        screen.findViewById(R.id.removeButton).performClick();
        assertEquals("com.example.trojan", uninstall(screen, true));

        Intent result = nextScreen(screen);
        assertEquals(11, result.getIntExtra("result_mode", 0));
        assertEquals(2, result.getIntExtra("virusSize", -1));
        assertEquals(1, result.getIntExtra("ignoreSize", -1));
        assertEquals("Threats ignored: 1", resultText(result));
    }

    /** The next screen of the app the activity started, past the system dialogs. */
    private static Intent nextScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** Answers the system uninstall dialog the list screen opened; returns the package. */
    private String uninstall(Activity screen, boolean confirm) {
        Intent delete = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        String pkg = delete.getData().getSchemeSpecificPart();
        if (confirm) {
            shadowOf(app.getPackageManager()).deletePackage(pkg);
        }
        shadowOf(screen).receiveResult(delete, confirm ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        return pkg;
    }

    @Test
    public void ignoredAppIsLeftOutOfTheNextScan() throws Exception {
        cloud.put(install("com.example.adware", "Free Wallpapers", "adware apk", 1), 7, "Android.Adware");
        Activity screen = Robolectric.buildActivity(AntivirusListActivity.class, scan()).setup().get();
        // Nothing checked: the risky app is ignored.
        screen.findViewById(R.id.removeButton).performClick();
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("ignoreSize", -1));

        Intent again = scan();

        assertEquals(AntivirusResultActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(0, again.getIntExtra("virusSize", -1));
        assertEquals(1, cloud.asked.size());

        // Updated since, the app is asked about again; the cloud's verdict is not reported either.
        cloud.put(install("com.example.adware", "Free Wallpapers", "adware apk 2", 2), 7, "Android.Adware");
        again = scan();
        assertEquals(2, cloud.asked.size());
        assertEquals(AntivirusResultActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void updateReminderRefreshesTheVerdictsAndShowsTheDatabaseResult() throws Exception {
        cloud.put(install("com.example.trojan", "Flash Light", "trojan apk", 1), 9, "Android.Trojan");
        scan();
        assertEquals(1, cloud.asked.size());
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // The last update was four days ago; the reminder comes every three days by default.
        PrefsCache.put(app, "old_virus_code", day.format(System.currentTimeMillis() - 4 * DAY));

        Activity scanner = Robolectric.buildActivity(AntivirusActivity.class,
                new Intent(app, AntivirusActivity.class).putExtra("from", 6)).setup().get();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder instanceof UpdateReminderDialog);
        reminder.findViewById(R.id.id_7f0d0185).performClick();

        Intent result = next(scanner);
        assertEquals(12, result.getIntExtra("result_mode", 0));
        // The kept verdict was dropped, so the cloud was asked again.
        assertEquals(2, cloud.asked.size());
        assertEquals(day.format(System.currentTimeMillis()), PrefsCache.get(app, "old_virus_code", ""));

        // "Later" scans with the kept verdicts and offers the reminder frequency; "Never" stops it.
        PrefsCache.put(app, "old_virus_code", day.format(System.currentTimeMillis() - 4 * DAY));
        Robolectric.buildActivity(AntivirusActivity.class, new Intent(app, AntivirusActivity.class)).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_7f0d0184).performClick();
        Dialog frequency = ShadowDialog.getLatestDialog();
        assertTrue(frequency instanceof SingleChoiceDialog);
        ListView choices = frequency.findViewById(R.id.id_7f0d0325);
        choices.performItemClick(null, 3, 3);
        frequency.findViewById(R.id.id_7f0d0185).performClick();
        ShadowDialog.reset();
        Activity quiet = Robolectric.buildActivity(AntivirusActivity.class, new Intent(app, AntivirusActivity.class)).setup().get();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertNotNull(next(quiet));
    }

    @Test
    public void offlineOrFailedLookupShowsOnlyKeptVerdicts() throws Exception {
        cloud.put(install("com.example.trojan", "Flash Light", "trojan apk", 1), 9, "Android.Trojan");
        scan();
        cloud.put(install("com.example.worm", "Battery Saver", "worm apk", 1), 10, "Android.Worm");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        scan();

        assertEquals(Arrays.asList("Viruses (1):com.example.trojan"), reported());
        assertEquals(1, cloud.asked.size());

        // Online, but the lookup fails (nothing listens at the address): the same.
        shadowOf(cm).setActiveNetworkInfo(online);
        cloud.stop();
        System.setProperty("antivirus.url", "http://127.0.0.1:9/entry.php");
        scan();
        assertEquals(Arrays.asList("Viruses (1):com.example.trojan"), reported());
        cloud.start(0);
    }

    @Test
    public void keptVerdictsExpireAfterThreeDaysOrWhenTheAppIsUpdated() throws Exception {
        AntivirusDao dao = (AntivirusDao) DaoFactory.getInstance().createItemDao(4);
        long now = System.currentTimeMillis();
        String[][] apps = {
                {"com.example.fresh", "2", "5"},   // kept two days ago, same app
                {"com.example.stale", "4", "5"},   // kept four days ago
                {"com.example.updated", "1", "6"}, // kept a day ago, app updated since
        };
        List<String> md5s = new ArrayList<String>();
        for (String[] a : apps) {
            String md5 = install(a[0], a[0], a[0], Long.parseLong(a[2]));
            md5s.add(md5);
            AppScanResult kept = new AppScanResult();
            kept.setMd5(md5);
            kept.setPkgName(a[0]);
            kept.setScore(8);
            kept.setVirus_name("Android.Old");
            kept.setTime(now - Long.parseLong(a[1]) * DAY);
            kept.setLastUpDataTime(5);
            dao.saveItem(kept);
        }

        scan();

        assertEquals(md5s.subList(1, 3), cloud.asked);
        // The cloud no longer knows the two re-checked apps: only the fresh kept verdict is left.
        assertEquals(Arrays.asList("Viruses (1):com.example.fresh"), reported());
    }

    @Test
    public void replyWithAHashThatWasNotAskedIsSkipped() throws Exception {
        final String asked = install("com.example.trojan", "Flash Light", "trojan apk", 1);
        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", exchange -> {
            try {
                JSONArray list = new JSONArray()
                        .put(new JSONObject().put("hash", "0123456789abcdef0123456789abcdef").put("score", 9).put("virus_name", "X"))
                        .put(new JSONObject().put("hash", asked).put("score", 9).put("virus_name", "Android.Trojan"));
                byte[] reply = new JSONObject().put("data", AesCrypto.encrypt(new JSONObject().put("list", list).toString()))
                        .toString().getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        odd.start();
        System.setProperty("antivirus.url", "http://127.0.0.1:" + odd.getAddress().getPort() + "/");
        try {
            scan();
        } finally {
            odd.stop(0);
        }
        assertEquals(Arrays.asList("Viruses (1):com.example.trojan"), reported());
        assertFalse(reported().toString().contains("null"));
    }
}
