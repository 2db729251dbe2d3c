package com.dalrotor.removal.for_.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.SplashActivity;
import com.dalrotor.removal.for_.android.activity.TorchActivity;
import com.dalrotor.removal.for_.android.model.event.SwitcherState;
import com.dalrotor.removal.for_.android.service.BackgroundStartTest;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.fentedex.util.SizeFormatter;

import java.time.Duration;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowTrafficStats;

/** The toolbar notification that fentedexService keeps up, its buttons and the torch. */
@RunWith(RobolectricTestRunner.class)
public class ToolsbarManagerTest {
    private ApplicationEx app;
    private fentedexService service;
    private Intent battery;

    @Before
    public void setUp() throws Exception {
        BackgroundStartTest.freshProcess();
        app = (ApplicationEx) RuntimeEnvironment.getApplication();
        app.getGlobalSettingPreference().edit().putLong("launch_number", 3).commit();
        battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 450)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @After
    public void tearDown() {
        BackgroundStartTest.stopService();
        ShadowTrafficStats.restoreDefaults();
    }

    private View toolbar() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View toolbar, int id) {
        return ((TextView) toolbar.findViewById(id)).getText().toString();
    }

    // waits for the toolbar's 4 s refresh to show the text
    private View awaitText(int id, String expected) throws Exception {
        View toolbar = toolbar();
        for (int i = 0; i < 300 && !expected.equals(text(toolbar, id)); i++) {
            Thread.sleep(50);
            toolbar = toolbar();
        }
        assertEquals(expected, text(toolbar, id));
        return toolbar;
    }

    // the screen a toolbar button leads to, through SplashActivity's route where it takes one
    private Intent open(View toolbar, int id) {
        toolbar.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (SplashActivity.class.getName().equals(intent.getComponent().getClassName())) {
            Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            do {
                intent = shadowOf(splash).getNextStartedActivity();
            } while (intent.getComponent() == null);
        }
        return intent;
    }

    private String screen(View toolbar, int id) {
        return open(toolbar, id).getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void toolbarShowsTemperatureAndSpeedAndItsButtonsReachTheirTools() throws Exception {
        ShadowTrafficStats.setTotalRxBytes(1000000);
        service = BackgroundStartTest.startService();
        app.sendStickyBroadcast(battery);

        View toolbar = awaitText(R.id.tvMemPercent, SizeFormatter.valueToDiskSize(0) + "/s");
        ShadowTrafficStats.setTotalRxBytes(1000000 + 409600);
        toolbar = awaitText(R.id.tvMemPercent, SizeFormatter.valueToDiskSize(102400) + "/s");
        assertEquals("45℃", text(toolbar, R.id.tvTemperatureValue));
        assertEquals(app.getString(R.string.currentbatterytemperature), text(toolbar, R.id.tvTemperature));
        assertNotNull(((ImageView) toolbar.findViewById(R.id.memoryper)).getDrawable());
        // the tapped button holds what the user sees, such as its label
        assertEquals(app.getString(R.string.merge_cleaner), text(toolbar.findViewById(R.id.btnJunk), R.id.tvJunk));

        assertEquals("JunkClearActivity", screen(toolbar, R.id.btnJunk));
        assertEquals("ToolBarBoostActivity", screen(toolbar, R.id.btn_mem_toolsbar));
        assertEquals("NetSpeedActivity", screen(toolbar, R.id.btn_netspeed_toolsbar));
        assertEquals("MainActivity", screen(toolbar, R.id.btnTemperature));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = wifi.isWifiEnabled();
        toolbar().findViewById(R.id.btnTorch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && wifi.isWifiEnabled() == wifiOn; i++) {
            Thread.sleep(50);
        }
        assertEquals(!wifiOn, wifi.isWifiEnabled());
    }

    @Test
    public void torchButtonSwitchesTheFlashlight() throws Exception {
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", flash);
        service = BackgroundStartTest.startService();

        Intent torch = open(toolbar(), R.id.btnDualMic);
        Robolectric.buildActivity(TorchActivity.class, torch).setup();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.btn_bar_mic_on, shadowOf(((ImageView) toolbar().findViewById(R.id.btnTorchIcon)).getDrawable()).getCreatedFromResId());

        Robolectric.buildActivity(TorchActivity.class, torch).setup();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.btn_bar_mic, shadowOf(((ImageView) toolbar().findViewById(R.id.btnTorchIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void toolbarFollowsTheNotificationAndTemperatureSettings() throws Exception {
        service = BackgroundStartTest.startService();
        // the battery's next broadcast reaches the service's temperature monitor
        app.sendStickyBroadcast(battery);
        // a refresh that shows it; the next is 4 s away
        awaitText(R.id.tvTemperature, app.getString(R.string.currentbatterytemperature));
        // as the settings switch does: the setting, then its event
        app.getGlobalSettingPreference().edit().putBoolean("notification", false).commit();
        SwitcherState off = new SwitcherState();
        off.setSwitcher(false);
        EventBus.getDefault().post(off);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isForegroundStopped());

        app.getGlobalSettingPreference().edit().putString("temp_type", "1").putBoolean("notification", true).commit();
        SwitcherState on = new SwitcherState();
        on.setSwitcher(true);
        EventBus.getDefault().post(on);
        assertEquals("113℉", text(toolbar(), R.id.tvTemperatureValue));
    }
}
