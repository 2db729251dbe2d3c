package com.dalrotor.removal.for_.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.TrafficMonitor;
import com.dalrotor.removal.for_.android.model.bean.TrafficInfo;
import com.dalrotor.removal.for_.android.service.BackgroundStartTest;
import com.fentedex.util.SizeFormatter;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

/** Network analysis: the speed now and the apps on the network, and the heavy-traffic notice. */
@RunWith(RobolectricTestRunner.class)
public class NetSpeedActivityTest {

    @Before
    public void setUp() throws Exception {
        BackgroundStartTest.freshProcess();
    }

    @After
    public void tearDown() {
        BackgroundStartTest.stopService();
        ShadowTrafficStats.restoreDefaults();
    }

    private static void installNetApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = new String[] {"android.permission.INTERNET"};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = 10000 + pkg.length();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    // starts SplashActivity by the intent and returns the screen it opens
    private static Activity openThroughSplash(Intent intent) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Intent next;
        do {
            next = shadowOf(splash).getNextStartedActivity();
        } while (next.getComponent() == null);
        return Robolectric.buildActivity(NetSpeedActivity.class, next).setup().get();
    }

    private static String speed(Activity screen, long bytesPerSecond) {
        return screen.getString(R.string.cleaner_net_speed_value, SizeFormatter.valueToDiskSize(bytesPerSecond));
    }

    @Test
    public void toolbarRouteShowsTheSpeedAndTheAppsOnTheNetwork() throws Exception {
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        app.getGlobalSettingPreference().edit().putLong("launch_number", 3).commit();
        installNetApp("com.example.browser", "Browser");
        ShadowTrafficStats.setTotalRxBytes(5000000);
        ShadowTrafficStats.setTotalTxBytes(1000000);
        Activity screen = openThroughSplash(new Intent(app, SplashActivity.class).putExtra("goto_activity", 2)
                .putExtra("bar_to_speed", true).putExtra("from_toolsbar", true));

        ShadowTrafficStats.setTotalRxBytes(5000000 + 8192);
        ShadowTrafficStats.setTotalTxBytes(1000000 + 4096);
        TextView down = (TextView) screen.findViewById(R.id.net_speed_down);
        for (int i = 0; i < 300 && !speed(screen, 2048).equals(down.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(speed(screen, 2048), down.getText().toString());
        assertEquals(speed(screen, 1024), ((TextView) screen.findViewById(R.id.net_speed_up)).getText().toString());
        ListAdapter rows = ((ListView) screen.findViewById(R.id.net_speed_list)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((TrafficInfo) rows.getItem(i)).getName());
        }
        assertTrue(names.toString(), names.contains("Browser"));
    }

    private static TrafficInfo row(String pkg, long bytes) {
        TrafficInfo info = new TrafficInfo();
        info.setPackageName(pkg);
        info.setAll(bytes);
        return info;
    }

    @Test
    public void anAppLeadingHeavyTrafficRaisesTheNetworkAnalysisNotice() throws Exception {
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        // on Wi-Fi, so that the toolbar's own traffic sampling leaves the scans to this test
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        BackgroundStartTest.startService();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TrafficMonitor monitor = TrafficMonitor.getInstance(app);
        installNetApp("com.example.video", "Video");
        List<TrafficInfo> light = Collections.singletonList(row("com.example.video", 100 * 1024));
        List<TrafficInfo> heavy = Collections.singletonList(row("com.example.video", 300 * 1024));

        monitor.ScanNetApp(heavy);
        for (int i = 0; i < 4; i++) {
            monitor.ScanNetApp(heavy);
        }
        monitor.ScanNetApp(light);
        for (int i = 0; i < 4; i++) {
            monitor.ScanNetApp(heavy);
        }
        assertEquals(0, app.getGlobalSettingPreference().getLong("take_up_net_notification", 0));
        monitor.ScanNetApp(heavy);
        for (int i = 0; i < 200 && shadowOf(nm).getNotification(206) == null; i++) {
            Thread.sleep(50);
        }
        Intent tap = shadowOf(shadowOf(nm).getNotification(206).contentIntent).getSavedIntent();
        assertEquals("com.example.video", tap.getStringExtra("fromNotifyPkgName"));
        assertEquals("Video", tap.getStringExtra("fromNotifyAppName"));
        assertEquals(5, tap.getIntExtra("goto_activity", 0));

        // at most once in two hours
        long shown = app.getGlobalSettingPreference().getLong("take_up_net_notification", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(100));
        monitor.ScanNetApp(heavy);
        assertEquals(shown, app.getGlobalSettingPreference().getLong("take_up_net_notification", 0));
    }

    @Test
    public void qtaguidStatsSkipTheHeaderAndLocalInterfaces() throws Exception {
        File stats = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stats");
        FileWriter out = new FileWriter(stats);
        out.write("idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets rx_tcp_bytes"
                + " rx_tcp_packets rx_udp_bytes rx_udp_packets rx_other_bytes rx_other_packets tx_tcp_bytes"
                + " tx_tcp_packets tx_udp_bytes tx_udp_packets tx_other_bytes tx_other_packets\n");
        out.write("2 wlan0 0x0 10061 0 5000 10 700 7 5000 10 0 0 0 0 700 7 0 0 0 0\n");
        out.write("3 lo 0x0 0 0 100 1 100 1 100 1 0 0 0 0 100 1 0 0 0 0\n");
        out.write("4 tun0 0x0 10061 1 100 1 100 1 100 1 0 0 0 0 100 1 0 0 0 0\n");
        out.close();
        List<TrafficMonitor.TrafficStatsInfo> rows = TrafficMonitor.readAllTrafficStatsInfo(stats.getPath());
        assertEquals(1, rows.size());
        assertEquals(10061, rows.get(0).uid_tag_int);
        assertEquals(5000, rows.get(0).rx_bytes);
        assertEquals(700, rows.get(0).tx_bytes);
    }
}
