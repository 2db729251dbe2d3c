package com.dalrotor.removal.for_.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.broadcast.BootServiceReceiver;
import com.dalrotor.removal.for_.android.broadcast.HomePressedReceiverFrom;
import com.dalrotor.removal.for_.android.broadcast.InstallRefererReceiver;
import com.dalrotor.removal.for_.android.broadcast.ServiceMonitor;
import com.dalrotor.removal.for_.android.locker.service.ResentService;
import com.dalrotor.removal.for_.android.manager.TrafficMonitor;
import com.fentedex.util.NetworkTrafficMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The background start: fentedexService after boot, its managers and restart, and the app's receivers. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundStartTest {
    static ServiceController<fentedexService> running;

    /**
     * What a newly started process holds, whatever earlier tests left in the app's statics: no
     * managers, a new event bus, the app in the background.
     */
    public static void freshProcess() throws Exception {
        List<Class<?>> singletons = new ArrayList<Class<?>>();
        for (Field field : fentedexService.class.getDeclaredFields()) {
            singletons.add(field.getType());
        }
        singletons.addAll(Arrays.<Class<?>>asList(NetworkTrafficMonitor.class, TrafficMonitor.class, EventBus.class));
        for (Class<?> type : singletons) {
            if ((type.getName().startsWith("com.") && type != ApplicationEx.class) || type == EventBus.class) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() == type && Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
        ApplicationEx.isForeground = false;
    }

    /** Starts fentedexService as the system does and waits for the managers its threads build. */
    public static fentedexService startService() throws Exception {
        // no temperatures read yet
        ApplicationEx.globalBatteryTemp = 0;
        ApplicationEx.globalCpuTemp = 0;
        fentedexService.junkCleanManager = null;
        running = Robolectric.buildService(fentedexService.class).create().startCommand(0, 1);
        fentedexService service = running.get();
        service.installThread.join(20000);
        service.managerInitThread.join(20000);
        // and for the setting defaults that its start-up thread writes
        SharedPreferences prefs = ((ApplicationEx) RuntimeEnvironment.getApplication()).getGlobalSettingPreference();
        for (int i = 0; i < 200 && !(prefs.contains("recycle_bin") && prefs.contains("boost_charging")); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Stops the service started by startService, so that its managers let go. */
    public static void stopService() {
        if (running != null) {
            ApplicationEx.keepAlive = true;
            running.destroy();
            ApplicationEx.keepAlive = false;
            running = null;
        }
    }

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    @After
    public void tearDown() {
        stopService();
    }

    // the service intents started so far that name the class (background threads start others)
    private static List<Intent> started(Class<?> type) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void bootStartsTheServiceWhichBuildsItsManagersAndToolbar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new BootServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        new ServiceMonitor().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(2, started(fentedexService.class).size());
        for (Intent intent : started(fentedexService.class)) {
            assertNotNull(app.getPackageManager().resolveService(intent, 0));
        }

        fentedexService service = startService();
        assertNotNull(fentedexService.junkCleanManager);
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(((ApplicationEx) app).isServiceRunning());
    }

    @Test
    public void serviceRestartsItselfUnlessKeptAlive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        fentedexService service = startService();
        service.onLowMemory();
        assertEquals(1, started(fentedexService.class).size());

        running.destroy();
        running = null;
        assertEquals(2, started(fentedexService.class).size());
        assertFalse(((ApplicationEx) app).isServiceRunning());

        startService();
        stopService();
        assertEquals(2, started(fentedexService.class).size());
    }

    @Test
    public void sisterAppsGetTheChargeLockAndNotificationStatus() throws Exception {
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        fentedexService service = startService();
        app.getGlobalSettingPreference().edit().putBoolean("boost_charging", true).putBoolean("notification", false).commit();
        service.started = true;
        app.sendBroadcast(new Intent("com.fentedex.battery.launch"));
        app.sendBroadcast(new Intent("com.fentedex.flashlight.request_notification_status"));
        app.sendBroadcast(new Intent("com.fentedex.battery.boost_chargine_status").putExtra("boostChargingOpen", false));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(lastBroadcast("com.dalrotor.removal.for.android.boost_chargine_status").getBooleanExtra("boostChargingOpen", false));
        assertFalse(lastBroadcast("com.dalrotor.removal.for.android.notification_status").getBooleanExtra("pc_notification_opened", true));
        assertFalse(service.started);
    }

    private static Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void installReferrerSetsTheChannel() {
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        String[][] cases = {
                {"utm_source%3Dgoogle-play%26utm_medium%3Dorganic", "gp_new", ""},
                {"utm_source%3Dfb%26utm_medium%3Dcpc", "facebook", "cpc"},
                {"pcampaignid%3D77%26conv%3D1", "lion_adw", "77"},
                {"network%3Dsearch", "lion_adw", "unknown"},
                {"channel%3Dpartner%26sub_ch%3Dspring%20sale", "partner", "spring_sale"},
                {"foo%3Dbar", "other_ads", ""},
        };
        for (String[] c : cases) {
            new InstallRefererReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", c[0]));
            assertEquals(c[0], c[1], app.getGlobalSettingPreference().getString("channel", null));
            assertEquals(c[0], c[2], app.getGlobalSettingPreference().getString("sub_ch", null));
        }
        assertEquals("foo=bar", app.getGlobalSettingPreference().getString("referrer", null));
    }

    @Test
    public void homeAndRecentKeysHideTheLockScreens() {
        Application app = RuntimeEnvironment.getApplication();
        new HomePressedReceiverFrom().onReceive(app, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertEquals("com.example.locker.lock.resentservice.action.hide", started(ResentService.class).get(0).getAction());

        new HomePressedReceiverFrom().onReceive(app, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        // the panel is closed without a reason this receiver answers again
        assertNull(lastBroadcast(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).getStringExtra("reason"));
    }
}
