package com.dalrotor.removal.for_.android.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.LaunchTest;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.model.bean.FeatureItem;
import com.dalrotor.removal.for_.android.model.event.CpuTempHolder;
import com.dalrotor.removal.for_.android.model.event.GpuInfo;
import com.dalrotor.removal.for_.android.service.BackgroundStartTest;
import com.fentedex.util.AdUtils;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.DeviceInfo;
import com.fentedex.util.SizeFormatter;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTrafficStats;

/** The device page: its Overview (with the shared summary picture) and its Status tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceInfoTest {

    private ApplicationEx app;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = (ApplicationEx) RuntimeEnvironment.getApplication();
        app.getGlobalSettingPreference().edit().putString("temp_type", "0").commit();
        // The device: shared storage mounted (no SD card), a battery at 37 degrees on the AC charger,
        // one 12 MP back camera and an accelerometer.
        File storage = app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 370)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4000, 3000));
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Closes the screen, which stops the overview's polling thread. */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BackgroundStartTest.stopService();
    }

    /** The home screen, then a tap on its Device tab. */
    private MainActivity openDevicePage(int tab) {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity home = controller.get();
        home.findViewById(R.id.tab_device).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.getDeviceInfoFragment().changeViewPager(tab);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    private static Map<String, String> rows(Activity activity, int listId) {
        ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
        Map<String, String> rows = new HashMap<String, String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            FeatureItem item = (FeatureItem) adapter.getItem(i);
            rows.put(item.getName(), item.getDescription());
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String nextStarted(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void overviewShowsTheDeviceAndSharesItsSummary() throws Exception {
        final MainActivity home = openDevicePage(0);
        final String back = app.getString(R.string.overview_back_camera);
        LaunchTest.idleUntil(() -> rows(home, R.id.device_info_item).containsKey(back));
        Map<String, String> device = rows(home, R.id.device_info_item);
        // the CPU row of the list on screen reads as the header does, whichever list the worker filled
        LaunchTest.idleUntil(() -> text(home, R.id.tv_cpu).length() > 0);
        assertEquals(text(home, R.id.tv_cpu), rows(home, R.id.device_info_item).get(app.getString(R.string.overview_cpu)));
        assertEquals(DeviceInfo.getRAMSize(), device.get(app.getString(R.string.overview_ram)));
        assertEquals(new DeviceInfo(app).getScreenResolution(), device.get(app.getString(R.string.overview_resolution)));
        assertEquals(Build.VERSION.RELEASE, device.get(app.getString(R.string.overview_android)));
        assertEquals("12.0MP " + app.getString(R.string.overview_camera), device.get(back));
        assertTrue(device.get(app.getString(R.string.overview_storage)).contains(SizeFormatter.valueToDiskSize(1000 * 4096L)));

        Map<String, String> battery = rows(home, R.id.battery_listview);
        assertEquals(app.getString(R.string.overview_battery_health_good), battery.get(app.getString(R.string.statbatterytitle)));
        assertEquals("4.2V", battery.get(app.getString(R.string.voltage)));
        assertEquals("37\u2103", battery.get(app.getString(R.string.temperature)));
        assertEquals(app.getString(R.string.overview_battery_charging), battery.get(app.getString(R.string.statbatterystat)));
        assertEquals(app.getString(R.string.overview_battery_plug_ac), battery.get(app.getString(R.string.statbatterystatus)));

        // The GL view reports the GPU; the summary can be shared from then on.
        GpuInfo gpu = new GpuInfo();
        gpu.setVendor("Qualcomm");
        gpu.setRenderer("Adreno 640");
        EventBus.getDefault().post(gpu);
        LaunchTest.idleUntil(() -> home.findViewById(R.id.gpu_layout).getVisibility() == View.VISIBLE);
        assertEquals("Qualcomm", text(home, R.id.vendor_text));

        File picture = new File(Environment.getExternalStorageDirectory(), "powercleandeviceshare.jpg");
        home.findViewById(R.id.share_device_img).performClick();
        final Intent[] share = new Intent[1];
        LaunchTest.idleUntil(() -> (share[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, share[0].getAction());
        assertEquals(Uri.fromFile(picture), share[0].getParcelableExtra(Intent.EXTRA_STREAM));
        assertNotNull(BitmapFactory.decodeFile(picture.getPath()));

        // The battery card leads to the battery page.
        home.findViewById(R.id.card_layout_battery_swip_clean).performClick();
        assertEquals("BatteryLPPageActivity", nextStarted(home));
    }

    @Test
    public void statusShowsLiveFiguresAndEachBarOpensItsTool() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowTrafficStats.setTotalTxBytes(1000);
        ShadowTrafficStats.setTotalRxBytes(5000);
        // The service keeps the temperature readings.
        BackgroundStartTest.startService();
        final MainActivity home = openDevicePage(1);

        assertEquals(SizeFormatter.valueToDiskSize(3L << 30) + " / " + SizeFormatter.valueToDiskSize(4L << 30), text(home, R.id.RAM_info));
        final String storage = app.getString(R.string.ram_internal_storage) + ": " + SizeFormatter.valueToDiskSize(600 * 4096L)
                + " / " + SizeFormatter.valueToDiskSize(1000 * 4096L);
        final String battery = app.getString(R.string.battery_temprature) + ": 37\u2103";
        LaunchTest.idleUntil(() -> text(home, R.id.internal_storage_info).equals(storage) && text(home, R.id.battery_tv).equals(battery));
        assertEquals(storage, text(home, R.id.internal_storage_info));
        assertEquals(battery, text(home, R.id.battery_tv));

        // Each second's tick shows the bytes moved since the previous one. The ticks are posted here,
        // and the texts are read before the looper runs again.
        EventBus.getDefault().post(new CpuTempHolder(37));
        ShadowTrafficStats.setTotalTxBytes(1000 + 2048);
        ShadowTrafficStats.setTotalRxBytes(5000 + 4096);
        EventBus.getDefault().post(new CpuTempHolder(37));
        assertEquals(" " + SizeFormatter.valueToDiskSize(2048) + "/s ", text(home, R.id.upload_speed_tv));
        assertEquals(" " + SizeFormatter.valueToDiskSize(4096) + "/s ", text(home, R.id.download_speed_tv));

        String[][] taps = {{"RAM_boost_btn", "TaskActivity"}, {"storage_icon", "SDBenchActivity"},
                {"battery_boost_btn", "CPUBoostActivity"}, {"net_speed_layout", "NetSpeedActivity"},
                {"check_junk_btn", "JunkClearActivity"}};
        for (String[] tap : taps) {
            home.findViewById(R.id.class.getField(tap[0]).getInt(null)).performClick();
            assertEquals(tap[0], tap[1], nextStarted(home));
        }
    }
}
