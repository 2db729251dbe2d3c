package com.dalrotor.removal.for_.android.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.GetPermissionBackActivity;
import com.dalrotor.removal.for_.android.activity.InterstitialActivity;
import com.dalrotor.removal.for_.android.locker.adapter.AppLockInfo;
import com.dalrotor.removal.for_.android.locker.data.LockPreferences;
import com.dalrotor.removal.for_.android.locker.lockcontrol.AppLockMonitor;
import com.dalrotor.removal.for_.android.locker.service.LockService;
import com.dalrotor.removal.for_.android.locker.service.ResentService;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.locker.view.PasswordView;
import com.dalrotor.removal.for_.android.locker.view.PatternView;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.fentedex.util.TimerUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * App lock: set-up, the lock screen over a locked app in front, the settings screen, the intruder
 * selfie and the permission round trips. Apps are installed through the package manager; the app
 * in front comes from usage events; the front camera is Robolectric's camera shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private static final String CHAT = "com.example.chat";
    private static final String PHOTOS = "com.example.photos";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The lock clock and its monitor are static: drop what an earlier test left running.
        TimerUtils.stopTimer();
        ReflectionHelpers.setStaticField(AppLockMonitor.class, "instance", null);
        install(CHAT, "Chat");
        install(PHOTOS, "Photos");
        // No usage access yet (Robolectric allows it by default).
        usageAccess(AppOpsManager.MODE_IGNORED);
    }

    @After
    public void tearDown() {
        TimerUtils.stopTimer();
        GetPermissionBackActivity.homePressed = false;
    }

    private void install(String pkg, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private void grantPermissions() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The lock the setting screen stores for a PIN, and the locked apps. */
    private void lockWithPin(String pin, String... packages) {
        LockPreferences prefs = new LockPreferences(app);
        prefs.put(R.string.key_lock_question_answer, pin);
        prefs.putString(R.string.key_what_type, R.string.lock_type_password);
        prefs.apply();
        for (String pkg : packages) {
            LockPreferences.appsPrefs(app).edit().putBoolean(pkg, true).apply();
        }
        LockPreferences.setAppLockOpen(app);
    }

    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The next screen of the app the activity started, past system screens. */
    private static Intent nextScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** Presses the digit keys of the pad. */
    private static void type(PasswordView pad, String digits) {
        for (char digit : digits.toCharArray()) {
            key(pad, String.valueOf(digit)).performClick();
        }
        idle();
    }

    private static Button key(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup && key((ViewGroup) child, text) != null) {
                return key((ViewGroup) child, text);
            }
        }
        return null;
    }

    /** Draws through the cells (row by row from 0) of the 3 x 3 grid. */
    private static void draw(PatternView view, int... cells) {
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        assertTrue(size > 0);
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            x = (cells[i] % 3 + 0.5f) * size;
            y = (cells[i] / 3 + 0.5f) * size;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Windows added through the window manager (lock screen, selfie list). */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Taps the app's row in the setting screen's list (past its header). */
    private static void tapApp(ListView list, String pkg) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof AppLockInfo && pkg.equals(((AppLockInfo) adapter.getItem(i)).packageName)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(pkg + " not listed");
    }

    private AppLockMonitor startMonitor() {
        return AppLockMonitor.initInstance(Robolectric.buildService(fentedexService.class).get());
    }

    private void bringToFront(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
                .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    @Test
    public void setUpChoosesAppsAndAPatternThenTurnsAppLockOn() throws Exception {
        grantPermissions();
        Activity step1 = Robolectric.buildActivity(ApplockStep1Activity.class, new Intent(app, ApplockStep1Activity.class)).setup().get();
        final ListView apps = step1.findViewById(R.id.app_listview);
        idleUntil(() -> apps.getAdapter() != null && apps.getAdapter().getCount() > 1);
        for (int i = 1; i < apps.getAdapter().getCount(); i++) {
            if (CHAT.equals(((AppLockInfo) apps.getAdapter().getItem(i)).packageName)) {
                apps.performItemClick(apps.getAdapter().getView(i, null, apps), i, i);
            }
        }
        step1.findViewById(R.id.btn_enable).performClick();
        Intent next = nextScreen(step1);
        assertEquals(AppLockSettingActivity.class.getName(), next.getComponent().getClassName());

        Activity setting = Robolectric.buildActivity(AppLockSettingActivity.class, next).setup().get();
        idle();
        PatternView pattern = setting.findViewById(R.id.pattern_view);
        draw(pattern, 0, 1, 2, 5);
        setting.findViewById(R.id.right_button).performClick();
        draw(pattern, 0, 1, 2, 5);
        setting.findViewById(R.id.right_button).performClick();
        idleUntil(AppLockUtil::isApplockOpen);

        assertEquals(Collections.singleton(CHAT), LockPreferences.getLockedApps(app));
        LockConfig config = new LockConfig(app);
        assertEquals(2, config.lockType);
        assertEquals("0125", config.safeEmail);

        // The list then asks for the recovery e-mail.
        ShadowDialog.getLatestDialog().dismiss();
        ListView list = setting.findViewById(R.id.app_list);
        idleUntil(() -> list.getAdapter() != null);
        ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list).performClick();
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.et_email)).setText("owner@example.com");
        ((EditText) email.findViewById(R.id.et_confirm)).setText("owner@example.com");
        email.findViewById(R.id.btn_ok).performClick();
        assertTrue(LockConfig.hasLockEmail(ApplicationEx.getInstance()));
    }

    @Test
    public void lockScreenCoversALockedAppInFrontAndOnlyTheRightPinOpensIt() throws Exception {
        grantPermissions();
        lockWithPin("1234", CHAT);
        bringToFront(CHAT);
        AppLockMonitor monitor = startMonitor();
        try {
            idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
            TimerUtils.stopTimer();
            Intent lock = shadowOf(app).getNextStartedService();
            assertEquals(LockService.ACTION_LOCK, lock.getAction());
            assertEquals(CHAT, lock.getStringExtra(LockService.EXTRA_PACKAGE_NAME));

            Robolectric.buildService(LockService.class, lock).create().startCommand(0, 1);
            View screen = windows().get(windows().size() - 1);
            assertEquals("Chat", ((TextView) screen.findViewById(R.id.lock_app_name)).getText().toString());
            PasswordView pad = find(screen, PasswordView.class);
            type(pad, "9999");
            assertTrue(windows().contains(screen));
            assertEquals(app.getString(R.string.sec_lock_wrong_pin), ((TextView) screen.findViewById(R.id.lock_prompt)).getText().toString());
            type(pad, "1234");
            assertFalse(windows().contains(screen));
            assertEquals(CHAT, new LockPreferences(app).getString(R.string.key_lock_un_yet_locked_event));
        } finally {
            monitor.unregister();
        }
    }

    @Test
    public void interstitialScreenClosesWhenItsAdHasNotLoaded() {
        ApplicationEx.getInstance().setTestA(new com.google.android.gms.ads.InterstitialAd(app));
        try {
            assertTrue(Robolectric.buildActivity(InterstitialActivity.class).setup().get().isFinishing());
        } finally {
            ApplicationEx.getInstance().setTestA(null);
        }
    }

    @Test
    public void settingsAskForThePinThenLockUnlockAndChangeIt() throws Exception {
        grantPermissions();
        lockWithPin("1234", CHAT);
        Activity setting = Robolectric.buildActivity(AppLockSettingActivity.class, new Intent(app, AppLockSettingActivity.class)).setup().get();
        idle();
        type((PasswordView) setting.findViewById(R.id.passwd_view), "1234");
        final ListView list = setting.findViewById(R.id.app_list);
        idleUntil(() -> list != null && list.getAdapter() != null && list.getAdapter().getCount() >= 2);

        tapApp(list, PHOTOS);
        tapApp(list, CHAT);
        assertEquals(Collections.singleton(PHOTOS), LockPreferences.getLockedApps(app));

        // Settings > change the lock > 6-digit PIN, entered twice.
        setting.findViewById(R.id.btn_settings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_change_password).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.multi_dialog_list);
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        idle();
        PasswordView pad = setting.findViewById(R.id.passwd_view);
        type(pad, "246810");
        setting.findViewById(R.id.right_button).performClick();
        type(pad, "246810");
        setting.findViewById(R.id.right_button).performClick();
        idle();
        assertEquals("246810", new LockConfig(app).lockQuestion);

        // Unlocking the last app switches app lock off: nothing is locked any more.
        final ListView apps = setting.findViewById(R.id.app_list);
        tapApp(apps, PHOTOS);
        assertTrue(LockPreferences.getLockedApps(app).isEmpty());
    }

    /** The front camera: Robolectric's camera shadow, handing over a small JPEG frame. */
    @Implements(Camera.class)
    public static class FrontCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, frame);
            jpeg.onPictureTaken(frame.toByteArray(), null);
        }
    }

    @Test
    @Config(shadows = FrontCamera.class)
    public void wrongPinsTakeAnIntruderSelfieThatIsListedAndNotified() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        grantPermissions();
        lockWithPin("1234", CHAT);
        // The settings dialog's wrong-password alert.
        LockPreferences prefs = new LockPreferences(app);
        prefs.putBoolean("applock_waring", true);
        prefs.apply();

        Robolectric.buildService(LockService.class, LockService.getLockIntent(app, CHAT)
                .setAction(LockService.ACTION_LOCK).putExtra(LockService.EXTRA_PACKAGE_NAME, CHAT)).create().startCommand(0, 1);
        PasswordView pad = find(windows().get(windows().size() - 1), PasswordView.class);
        type(pad, "1111");
        type(pad, "2222");
        final File cache = new File(app.getFilesDir(), "ImageCache");
        idleUntil(() -> LockService.hasNewImage());
        type(pad, "1234");

        String[] photos = cache.list();
        assertEquals(1, photos.length);
        assertTrue(photos[0], photos[0].endsWith("=" + CHAT + "=2.jpeg"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification intruder = shadowOf(nm).getNotification(207);
        assertEquals(AppLockSettingActivity.class.getName(),
                shadowOf(intruder.contentIntent).getSavedIntent().getComponent().getClassName());

        // After the unlock the selfies are listed over the screen.
        Intent list = shadowOf(app).getNextStartedService();
        while (!ResentService.class.getName().equals(list.getComponent().getClassName())) {
            list = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(ResentService.class, list).create().startCommand(0, 1);
        ListView selfies = windows().get(windows().size() - 1).findViewById(R.id.popup_selfies_list);
        assertEquals(1, selfies.getAdapter().getCount());
        View row = selfies.getAdapter().getView(0, null, selfies);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.selfie_app_name)).getText().toString());
    }

    /** Waits for the next helper screen of the given "open" kind the activity starts (from any thread). */
    private static Intent nextHelper(final Activity activity, final int open) {
        final Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            while (intent != null && found[0] == null) {
                if (intent.getComponent() != null && GetPermissionBackActivity.class.getName().equals(intent.getComponent().getClassName())
                        && intent.getIntExtra(GetPermissionBackActivity.extraOpenKey, 0) == open) {
                    found[0] = intent;
                }
                intent = found[0] == null ? shadowOf(activity).getNextStartedActivity() : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void permissionPagesReturnToTheScreenThatAsked() throws Exception {
        lockWithPin("1234", CHAT);
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putString("lock_safe_email", "owner@example.com").apply();
        org.robolectric.android.controller.ActivityController<AppLockSettingActivity> controller =
                Robolectric.buildActivity(AppLockSettingActivity.class, new Intent(app, AppLockSettingActivity.class)).setup();
        AppLockSettingActivity setting = controller.get();
        idle();
        type((PasswordView) setting.findViewById(R.id.passwd_view), "1234");
        ListView list = setting.findViewById(R.id.app_list);
        assertEquals(1, list.getHeaderViewsCount());
        ShadowDialog.getLatestDialog().dismiss();

        // The permission row asks for the overlay permission first, then for usage access.
        ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(4, ask.intent.getIntExtra(GetPermissionBackActivity.extraOpenKey, 0));
        Activity overlayHelper = Robolectric.buildActivity(GetPermissionBackActivity.class, ask.intent).setup().get();
        Intent overlayPage = shadowOf(overlayHelper).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlayPage.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(overlayHelper).receiveResult(overlayPage, Activity.RESULT_OK, null);
        assertTrue(overlayHelper.isFinishing());

        Intent usageAsk = nextHelper(setting, 1);
        Activity usageHelper = Robolectric.buildActivity(GetPermissionBackActivity.class, usageAsk).setup().get();
        Intent usagePage = shadowOf(usageHelper).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usagePage.getAction());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        Intent back = nextHelper(setting, 1);
        shadowOf(usageHelper).receiveResult(usagePage, Activity.RESULT_OK, null);
        assertTrue(usageHelper.isFinishing());
        // With both granted the helper just closes, back to the screen that asked.
        Activity done = Robolectric.buildActivity(GetPermissionBackActivity.class, back).setup().get();
        assertTrue(done.isFinishing());
        shadowOf(setting).receiveResult(ask.intent, Activity.RESULT_OK, null);
        controller.pause().resume();
        idle();
        assertEquals(0, ((ListView) setting.findViewById(R.id.app_list)).getHeaderViewsCount());

        // The usage access helper screen: it closes once access is granted.
        Activity empty = Robolectric.buildActivity(EmptyPermissionActivity.class).setup().get();
        nextHelper(empty, 1);
        idleUntil(empty::isFinishing);
    }

    /** Shows the lock the intent asks for and enters the PIN, as the owner does. */
    private void unlockWith(Intent lock, String pin) {
        Robolectric.buildService(LockService.class, lock).create().startCommand(0, 1);
        type(find(windows().get(windows().size() - 1), PasswordView.class), pin);
    }

    /** Hands the app in front to the monitor as its one-second check does; returns a lock request, if any. */
    private Intent inFront(AppLockMonitor monitor, String pkg) {
        monitor.checkAppLockOfOneSecond(pkg);
        Intent started = shadowOf(app).getNextStartedService();
        return started != null && LockService.ACTION_LOCK.equals(started.getAction()) ? started : null;
    }

    @Test
    public void relockFollowsTheTimingSettings() throws Exception {
        grantPermissions();
        lockWithPin("1234", CHAT);
        bringToFront(CHAT);
        AppLockMonitor monitor = startMonitor();
        try {
            idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
            TimerUtils.stopTimer();
            unlockWith(shadowOf(app).getNextStartedService(), "1234");

            // Staying in the app, or coming back within three minutes: no lock.
            assertNull(inFront(monitor, CHAT));
            assertNull(inFront(monitor, PHOTOS));
            assertNull(inFront(monitor, CHAT));
            // Back after more than three minutes: locked again.
            LockPreferences prefs = new LockPreferences(app);
            prefs.putUnlockTimeJsonInfo(new JSONObject().put(CHAT, System.currentTimeMillis() - 200 * 1000).toString());
            prefs.apply();
            assertNull(inFront(monitor, PHOTOS));
            Intent again = inFront(monitor, CHAT);
            assertNotNull(again);
            unlockWith(again, "1234");

            // Without the three-minute grace, leaving and coming back locks at once.
            prefs.putBoolean(R.string.key_lock_default_8, R.bool.not_lock_default_8);
            prefs.apply();
            assertNull(inFront(monitor, CHAT));
            assertNull(inFront(monitor, PHOTOS));
            again = inFront(monitor, CHAT);
            assertNotNull(again);
            unlockWith(again, "1234");

            // Screen off ("lock after screen off" is on by default): the open app locks again.
            assertNull(inFront(monitor, CHAT));
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle();
            assertNotNull(inFront(monitor, CHAT));
        } finally {
            monitor.unregister();
        }
    }

    @Test
    public void setUpRefusesShortOrUnconfirmedPatterns() throws Exception {
        grantPermissions();
        Activity setting = Robolectric.buildActivity(AppLockSettingActivity.class,
                new Intent(app, AppLockSettingActivity.class).putExtra("fromGuid", 0)).setup().get();
        idle();
        PatternView pattern = setting.findViewById(R.id.pattern_view);
        View next = setting.findViewById(R.id.right_button);
        TextView prompt = setting.findViewById(R.id.text_prompt);

        draw(pattern, 0, 1);
        assertEquals(app.getString(R.string.min_4dot), prompt.getText().toString());
        assertFalse(next.isEnabled());
        draw(pattern, 0, 4, 8);
        assertTrue(next.isEnabled());
        next.performClick();
        draw(pattern, 2, 4, 6);
        assertEquals(app.getString(R.string.whether_2_input), prompt.getText().toString());
        assertFalse(next.isEnabled());
        assertNull(new LockConfig(app).safeEmail);
        assertFalse(AppLockUtil.isApplockOpen());
    }
}
