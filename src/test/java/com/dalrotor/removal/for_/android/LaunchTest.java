package com.dalrotor.removal.for_.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.service.BackgroundStartTest;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.SizeFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app as the launcher does: resolves the launcher intent from the manifest, starts it,
 * follows the activities it starts to the screen a user sees, prints their names and saves a PNG
 * of that screen as target/home.png. README: the start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<ActivityController<? extends Activity>>();

    /** Starts the intent and the ones each screen starts in turn; returns the screens passed. */
    public static List<Activity> follow(Intent intent) throws Exception {
        List<Activity> passed = new ArrayList<Activity>();
        while (intent != null && intent.getComponent() != null && passed.size() < 8) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            STARTED.add(controller);
            Activity activity = controller.get();
            passed.add(activity);
            System.out.println("started " + type.getName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            intent = shadowOf(activity).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        return passed;
    }

    public static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        return main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    public static void savePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved " + file.getAbsolutePath());
    }

    /** Idles the main looper until the condition holds (background threads post their results there). */
    public static void idleUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Before
    public void setUp() {
        STARTED.clear();
    }

    /** Closes the screens follow started (the device page polls on a thread while it is shown). */
    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : STARTED) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        STARTED.clear();
        BackgroundStartTest.stopService();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherLandsOnHome() throws Exception {
        // The device's own figures: 60% of the data partition used, 4 GB of 6 GB RAM, the battery at 37 degrees.
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 6L << 30;
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 370)
                .putExtra("level", 80).putExtra("scale", 100));

        List<Activity> passed = follow(launcherIntent());
        final Activity home = passed.get(passed.size() - 1);
        assertEquals("activity.SplashActivity", passed.get(0).getClass().getName().replace("com.dalrotor.removal.for_.android.", ""));
        assertEquals("activity.MainActivity", home.getClass().getName().replace("com.dalrotor.removal.for_.android.", ""));
        // The splash started the background service, which keeps the temperature readings.
        assertEquals(fentedexService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        BackgroundStartTest.startService();

        int degrees = BatteryUtil.getTempBySys(app);
        final String temperature = app.isCelsius() ? degrees + "\u2103" : BatteryUtil.temperatureConvert2Fahrenheit(degrees) + "\u2109";
        idleUntil(() -> text(home, R.id.storage_percent).equals("60%") && text(home, R.id.temperature_degree).equals(temperature));
        savePng(home, new File("target/home.png"));
        assertEquals("60%", text(home, R.id.storage_percent));
        assertEquals("67%", text(home, R.id.ram_percent));
        assertEquals(temperature, text(home, R.id.temperature_degree));
        assertEquals(SizeFormatter.valueToDiskSize(600 * 4096L) + " / " + SizeFormatter.valueToDiskSize(1000 * 4096L),
                text(home, R.id.storage_text));
    }

    @Test
    public void gotoActivityRoutesToItsTool() throws Exception {
        String[][] routes = {{"1", "JunkClearActivity"}, {"6", "ApplockStep1Activity"}, {"8", "TaskActivity"},
                {"12", "CPUBoostActivity"}, {"15", "AntivirusActivity"}, {"3", "MainActivity"}};
        for (String[] route : routes) {
            Intent intent = launcherIntent().putExtra("goto_activity", Integer.parseInt(route[0]));
            ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            STARTED.add(splash);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadowOf(splash.get()).getNextStartedActivity();
            }
            assertEquals("goto " + route[0], route[1], next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        // goto 3, the temperature entry of the toolbar, opens the device page on its Status tab.
        List<Activity> passed = follow(launcherIntent().putExtra("goto_activity", 3));
        MainActivity main = (MainActivity) passed.get(passed.size() - 1);
        assertEquals(2, main.getIndex());
        assertEquals(1, main.getDeviceInfoFragment().getViewPagerItem());
    }
}
