package com.dalrotor.removal.for_.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.SizeItem;
import com.fentedex.util.ShellUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The tools the device page opens: the storage speed test and the battery page. */
@RunWith(RobolectricTestRunner.class)
public class DeviceToolsTest {

    private Context app;
    private File storage;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Shared storage mounted, no SD card.
        storage = app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Idles the main looper until done holds; the test's background work takes real time. */
    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 120000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The speed test as the Status tab's storage bar starts it. */
    private SDOptimizeActivity startSpeedTest() {
        Intent intro = new Intent(app, SDBenchActivity.class)
                .putExtra("sdType", app.getString(R.string.internal_storage)).putExtra("has_external_storage", false);
        SDBenchActivity bench = Robolectric.buildActivity(SDBenchActivity.class, intro).setup().get();
        bench.findViewById(R.id.optimize_button).performClick();
        Intent test = shadowOf(bench).getNextStartedActivity();
        assertEquals(SDOptimizeActivity.class.getName(), test.getComponent().getClassName());
        return Robolectric.buildActivity(SDOptimizeActivity.class, test).setup().get();
    }

    @Test
    public void storageSpeedTestWritesReadsAndShowsTheSpeed() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        final SDOptimizeActivity test = startSpeedTest();
        final TextView status = (TextView) test.findViewById(R.id.disp_status);
        idleUntil(() -> status.getText().toString().equals(app.getString(R.string.disp_feedback_sd_optimized)));
        assertEquals(app.getString(R.string.disp_feedback_sd_optimized), status.getText().toString());

        SharedPreferences saved = app.getSharedPreferences("powerclean_sdcard_presets", Context.MODE_PRIVATE);
        String read = saved.getString("sd_read_speed_internal", null);
        assertTrue(Integer.parseInt(read) >= 0 && Integer.parseInt(saved.getString("sd_write_speed_internal", null)) >= 0);
        assertEquals(String.format(app.getString(R.string.disp_feedback_sd_status_before), read),
                ((TextView) test.findViewById(R.id.disp_value)).getText().toString());
        assertEquals(View.VISIBLE, test.findViewById(R.id.btn_sd_action).getVisibility());
        // The test files are gone.
        assertFalse(new File(storage, "sdSpeedTest").exists());
    }

    @Test
    public void speedTestNeedsRoomForItsFiles() {
        // 100 MB of test files do not fit into 80 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 20000, 20000);
        SDOptimizeActivity test = startSpeedTest();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.notenough_sdcard), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(new File(storage, "sdSpeedTest").exists());
    }

    @Test
    public void shellCommandThatWritesMuchToItsErrorStreamEnds() throws Exception {
        // The optimizer's shell reads: 200 kB of errors before the output overfill one pipe.
        FutureTask<ShellUtils.CommandResult> run = new FutureTask<>(() ->
                ShellUtils.execCommand("head -c 200000 /dev/zero | tr '\\0' x >&2; echo 512", false));
        new Thread(run).start();
        ShellUtils.CommandResult result = run.get(60, TimeUnit.SECONDS);
        assertEquals(0, result.exitCode);
        assertEquals("512", result.output);
        assertEquals(200000, result.errorOutput.length());
    }

    /** The memory each process uses, which the host has no figures for: pid x 10 kB. */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = pids[i] * 10;
            }
            return infos;
        }
    }

    @Test
    @Config(shadows = ProcessMemoryShadow.class)
    public void batteryPageShowsTheChargeAndTheAppsUsingMemory() {
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (int i = 1; i <= 4; i++) {
            PackageInfo pkg = new PackageInfo();
            pkg.packageName = "com.example.app" + i;
            pkg.applicationInfo = new ApplicationInfo();
            pkg.applicationInfo.packageName = pkg.packageName;
            shadowOf(app.getPackageManager()).installPackage(pkg);
            running.add(new ActivityManager.RunningAppProcessInfo(pkg.packageName, 1000 + i, null));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(running);

        // The overview's battery card opens the page.
        ActivityController<BatteryLPPageActivity> page = Robolectric.buildActivity(BatteryLPPageActivity.class,
                new Intent(app, BatteryLPPageActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
        final BatteryLPPageActivity battery = page.get();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> battery.findViewById(R.id.tab_panel).getVisibility() == View.VISIBLE);
        assertEquals("80", ((TextView) battery.findViewById(R.id.txtTipHintNumber)).getText().toString());
        assertEquals(app.getString(R.string.txt_tip_hint_happy, "16%"),
                ((TextView) battery.findViewById(R.id.txtTipHint)).getText().toString());
        assertEquals(app.getString(R.string.txt_running_process_scan_result2, "4"),
                ((TextView) battery.findViewById(R.id.txtCount)).getText().toString());
        // The three that use the most memory.
        ListView list = (ListView) battery.findViewById(R.id.listProcesses);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("com.example.app4", ((SizeItem) list.getAdapter().getItem(0)).name);

        // Optimizing leads to the battery saver app, here to its store page.
        battery.findViewById(R.id.btnOptimize).performClick();
        Intent saver = shadowOf(battery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, saver.getAction());
        assertTrue(saver.getDataString().contains("id=com.fentedex.battery"));
        page.pause().stop().destroy();
    }
}
