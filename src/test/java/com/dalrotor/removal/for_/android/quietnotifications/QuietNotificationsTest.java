package com.dalrotor.removal.for_.android.quietnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.FullScreenResultActivity;
import com.dalrotor.removal.for_.android.activity.GetPermissionBackActivity;
import com.dalrotor.removal.for_.android.model.bean.NotificationId;
import com.dalrotor.removal.for_.android.model.bean.NotificationItem;
import com.dalrotor.removal.for_.android.quietnotifications.storage.DaoFactory;
import com.dalrotor.removal.for_.android.quietnotifications.storage.QuietNotificationDao;
import com.dalrotor.removal.for_.android.service.NotificationMonitorService;
import com.dalrotor.removal.for_.android.service.fentedexService;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The notification cleaner: switch on, choose apps, silence, list / open / clear. */
@RunWith(RobolectricTestRunner.class)
public class QuietNotificationsTest {

    private Application app;
    private QuietNotificationDao dao;
    private ServiceController<fentedexService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // process-wide singletons of the app keep the first context they saw
        ReflectionHelpers.setStaticField(QuietNotificationManager.class, "instance", null);
        NotificationMonitorService.syncedNotifications.clear();
        dao = (QuietNotificationDao) DaoFactory.getInstance().createItemDao(1);
        dao.deleteAll();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** The app's background service, which stores the quiet list and shows its panel. */
    private void startAppService() throws Exception {
        service = Robolectric.buildService(fentedexService.class).create();
        ((Thread) ReflectionHelpers.getField(service.get(), "installThread")).join(20000);
        ((Thread) ReflectionHelpers.getField(service.get(), "managerInitThread")).join(20000);
    }

    private void grantAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationMonitorService.class.getName());
    }

    private void switchOn(String silenced) {
        QuietPreferences.getPreference(app).edit().putBoolean("quiet_notifications_switch", true).commit();
        QuietPreferences.setBlackList(app, silenced);
    }

    private void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private Notification notification(String title, String text) {
        return new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(text).build();
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void swipe(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, 5, 0));
    }

    private static NotificationItem stored(String pkg, int id, String title, long time) {
        NotificationItem item = new NotificationItem();
        item.setPackageName(pkg);
        item.setId(id);
        item.setNotificationTitle(title);
        item.setNotificationContent("text of " + title);
        item.setPostTime(time);
        return item;
    }

    @Test
    public void introTurnsCleanerOnAndAsksForAccess() throws Exception {
        install("com.chatty.app", "Chatty", false);
        install("com.android.dialer", "Phone", true);
        ActivityController<QuietNotificationsIntroActivity> controller = Robolectric.buildActivity(
                QuietNotificationsIntroActivity.class,
                new Intent(app, QuietNotificationsIntroActivity.class).putExtra("type", 0)).setup();
        Activity intro = controller.get();
        intro.findViewById(R.id.quiet_intro_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !QuietPreferences.getBlackList(app).equals("%%%%");
            }
        });
        assertTrue(QuietPreferences.getPreference(app).getBoolean("quiet_notifications_switch", false));
        assertTrue(QuietPreferences.getBlackList(app).contains("com.chatty.app,"));
        assertTrue(QuietPreferences.getWhiteList(app).contains("com.android.dialer,"));
        Intent ask = shadowOf(intro).getNextStartedActivity();
        assertEquals(GetPermissionBackActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(3, ask.getIntExtra(GetPermissionBackActivity.extraOpenKey, 0));

        grantAccess();
        controller.pause().resume();
        assertEquals(QuietNotificationsActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void introTurnedOnAgainLetsOnlyTheAppsAllowedBeforeNotify() throws Exception {
        QuietPreferences.setWhiteList(app, "com.work.app,");
        install("com.work.app", "Work", false);
        install("com.work.app2", "Work 2", false);
        Activity intro = Robolectric.buildActivity(QuietNotificationsIntroActivity.class,
                new Intent(app, QuietNotificationsIntroActivity.class).putExtra("type", 0)).setup().get();
        intro.findViewById(R.id.quiet_intro_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !QuietPreferences.getBlackList(app).equals("%%%%");
            }
        });
        // a package whose name only starts with an allowed one is silenced
        assertTrue(QuietPreferences.getWhiteList(app).contains("com.work.app,"));
        assertTrue(QuietPreferences.getBlackList(app).contains("com.work.app2,"));
    }

    @Test
    public void settingsChooseWhichAppsAreSilenced() throws Exception {
        switchOn("com.chatty.app,com.news.app,");
        QuietPreferences.setWhiteList(app, "com.work.app,");
        install("com.chatty.app", "Chatty", false);
        install("com.news.app", "News", false);
        install("com.work.app", "Work", false);
        Activity settings = Robolectric.buildActivity(QuietNotificationSettingsActivity.class,
                new Intent(app, QuietNotificationSettingsActivity.class).putExtra("fromQuietNotificationsActivity", 1))
                .setup().get();
        final ListView list = (ListView) settings.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() >= 3;
            }
        });
        ListAdapter adapter = list.getAdapter();
        // silenced apps first, by name
        assertEquals("com.chatty.app", ((QuietAppInfo) adapter.getItem(0)).getPackageName());
        assertEquals("com.news.app", ((QuietAppInfo) adapter.getItem(1)).getPackageName());
        View row = adapter.getView(0, null, list);
        assertEquals("Chatty", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        row.findViewById(R.id.check_icon).performClick();

        assertFalse(QuietPreferences.getBlackList(app).contains("com.chatty.app"));
        assertTrue(QuietPreferences.getBlackList(app).contains("com.news.app,"));
        assertTrue(QuietPreferences.getWhiteList(app).contains("com.chatty.app,"));
        settings.onBackPressed();
        assertEquals(2, shadowOf(settings).getResultCode());
        assertFalse(shadowOf(settings).getResultIntent().getBooleanExtra("isFinishActivity", true));
    }

    @Test
    public void silencesChosenAppAndShowsCountInPanel() throws Exception {
        grantAccess();
        switchOn("com.chatty.app,");
        startAppService();
        NotificationMonitorService listener = Robolectric.buildService(NotificationMonitorService.class).create().get();
        shadowOf(listener).addActiveNotification("com.chatty.app", 7, notification("Ann", "Lunch?"));
        shadowOf(listener).addActiveNotification("com.work.app", 8, notification("Boss", "Report"));
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao.findAllItems().size() == 1 && shadowOf(nm).getNotification(211) != null;
            }
        });
        List<NotificationItem> items = dao.findAllItems();
        assertEquals("com.chatty.app", items.get(0).getPackageName());
        assertEquals("Ann", items.get(0).getNotificationTitle());
        assertEquals("Lunch?", items.get(0).getNotificationContent());
        assertEquals(1, listener.getActiveNotifications().length);
        assertEquals("com.work.app", listener.getActiveNotifications()[0].getPackageName());
        View panel = shadowOf(nm).getNotification(211).contentView.apply(app, new FrameLayout(app));
        assertEquals("1", ((TextView) panel.findViewById(R.id.tvNum)).getText().toString().trim());
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void listOpensAndClearsStoredNotifications() throws Exception {
        grantAccess();
        switchOn("com.chatty.app,com.news.app,");
        QuietPreferences.getPreference(app).edit().putBoolean("notifition_1", false).commit();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.news.app", "com.news.app.Main"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.news.app", "com.news.app.Main"),
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        startAppService();
        dao.saveItem(stored("com.chatty.app", 1, "Ann", 1000));
        dao.saveItem(stored("com.chatty.app", 2, "Bob", 3000));
        dao.saveItem(stored("com.news.app", 3, "Headline", 2000));

        ActivityController<QuietNotificationsActivity> controller = Robolectric.buildActivity(QuietNotificationsActivity.class,
                new Intent(app, QuietNotificationsActivity.class)).setup();
        final QuietNotificationsActivity screen = controller.get();
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        ListAdapter adapter = list.getAdapter();
        assertEquals(4, adapter.getCount());
        View bob = adapter.getView(1, null, list);
        assertEquals("Bob", ((TextView) bob.findViewById(R.id.notification_title)).getText().toString());

        // opening "Headline" (row 2) starts its app and drops the row
        shadowOf(Looper.getMainLooper()).idle();
        tap(list.getChildAt(2).findViewById(R.id.swipelayout));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.news.app.Main", opened.getComponent().getClassName());
        assertEquals(3, adapter.getCount());
        // swiping "Bob" away deletes it from the store
        shadowOf(Looper.getMainLooper()).idle();
        swipe(list.getChildAt(1).findViewById(R.id.swipelayout));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dao.findAllItems().size() == 1;
            }
        });
        assertEquals("Ann", dao.findAllItems().get(0).getNotificationTitle());

        screen.findViewById(R.id.clear_all_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing() && dao.findAllItems().isEmpty();
            }
        });
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(FullScreenResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(9, result.getIntExtra("result_mode", 0));
        assertEquals(2, result.getIntExtra("notificationSize", 0));
        Activity page = Robolectric.buildActivity(FullScreenResultActivity.class, result).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.clean_result_text)).getText().toString().contains("2"));
    }

    @Test
    public void silencesOnlyClearableNotificationsWithTextOfChosenApps() throws Exception {
        NotificationMonitorService listener = Robolectric.buildService(NotificationMonitorService.class).create().get();
        shadowOf(listener).addActiveNotification("com.chatty.app", 1,
                new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.sym_def_app_icon)
                        .setContentTitle("Call").setOngoing(true).build());
        shadowOf(listener).addActiveNotification("com.chatty.app", 2,
                new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.sym_def_app_icon).build());
        shadowOf(listener).addActiveNotification("com.chatty.app", 3, notification(null, "ping"));
        shadowOf(listener).addActiveNotification("com.work.app", 4, notification("Boss", "Report"));

        // switch on but no access, then access but switch off: nothing is taken
        switchOn("com.chatty.app,");
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        grantAccess();
        QuietPreferences.getPreference(app).edit().putBoolean("quiet_notifications_switch", false).commit();
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        assertEquals(4, listener.getActiveNotifications().length);

        switchOn("com.chatty.app,");
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return NotificationMonitorService.syncedNotifications.size() == 1;
            }
        });
        NotificationItem taken = NotificationMonitorService.syncedNotifications.get(0);
        assertEquals(3, taken.getId());
        assertNull(taken.getNotificationTitle());
        assertEquals("ping", taken.getNotificationContent());
        assertEquals(3, listener.getActiveNotifications().length);
    }

    @Test
    public void listenerAnswersListAndDeleteBroadcasts() throws Exception {
        final NotificationMonitorService listener = Robolectric.buildService(NotificationMonitorService.class).create().get();
        String chat = shadowOf(listener).addActiveNotification("com.chatty.app", 7, notification("Ann", "Lunch?"));
        shadowOf(listener).addActiveNotification("com.android.providers.contacts", 9, notification("Sync", "done"));
        shadowOf(listener).addActiveNotification("com.work.app", 8, notification(null, "no title"));

        app.sendBroadcast(new Intent("com.dalrotor.removal.for.android.ACTION_LIST_NOTIFICATION"));
        shadowOf(Looper.getMainLooper()).idle();
        // untitled and ignored packages are left out of the summary
        assertEquals(1, NotificationMonitorService.filteredNotifications.size());
        assertEquals("com.chatty.app", NotificationMonitorService.filteredNotifications.get(0).getPackageName());
        Intent answer = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.dalrotor.removal.for.android.ACTION_GET_NOTIFICATION_COMPLETE", answer.getAction());

        NotificationId id = new NotificationId("com.chatty.app", null, 7);
        id.key = chat;
        app.sendBroadcast(new Intent("com.dalrotor.removal.for.android.ACTION_DELETE_NOTIFICATION").putExtra("delete_notification", id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, listener.getActiveNotifications().length);
    }
}
