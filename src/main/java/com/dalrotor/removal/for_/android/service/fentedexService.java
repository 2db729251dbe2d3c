/*
 * Runs as a long-lived Android background service that creates and holds many manager singletons,
 * keeps an in-memory map of installed packages, scans storage for leftover and cache files of
 * apps, and uploads device reports to a remote endpoint. onCreate registers home-key and package
 * broadcast receivers, then starts worker threads that load the installed-app map and set up most
 * managers, while a few managers are created on the calling thread. EventBus delivers events to
 * the onEvent methods: post requests trigger the two device-report uploads, app lists trigger
 * scanCache, and quiet-notification events update the stored notification list. Scan results leave
 * as SizeHolder and DirDeleteTask events. onDestroy unregisters each manager that exists and,
 * unless keepAlive is set, starts the service again.
 */
package com.dalrotor.removal.for_.android.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.text.TextUtils;

import com.fentedex.util.AdIdHelper;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.DB_PW_Assistant;
import com.fentedex.util.DateUtils;
import com.fentedex.util.DeviceInfo;
import com.fentedex.util.MD5Util;
import com.fentedex.util.NotifyUtil;
import com.fentedex.util.CacheCleaner;
import com.fentedex.util.RuleDatabaseLoader;
import com.fentedex.util.RuleDatabaseLoader.RuleEntry;
import com.fentedex.util.RuleDatabaseLoader.ResidualRule;
import com.fentedex.util.TimerUtils;
import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.prefs.PrefsCache;
import com.fentedex.util.task.TaskRunner;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.SplashActivity;
import com.dalrotor.removal.for_.android.activity.UnLockBoostActivity;
import com.dalrotor.removal.for_.android.floating.tool.FloatingToolManager;
import com.dalrotor.removal.for_.android.locker.lockcontrol.AppLockMonitor;
import com.dalrotor.removal.for_.android.locker.data.LockPreferences;
import com.fentedex.adpriority.AdPriorityManager;
import com.dalrotor.removal.for_.android.manager.AppInstallAndUninstallManager;
import com.dalrotor.removal.for_.android.manager.BatteryTempMonitor;
import com.dalrotor.removal.for_.android.manager.BoostManager;
import com.dalrotor.removal.for_.android.manager.BroadcastManager;
import com.dalrotor.removal.for_.android.manager.CacheDbManager;
import com.dalrotor.removal.for_.android.manager.ChargeMonitorManager;
import com.dalrotor.removal.for_.android.manager.ClearListManager;
import com.dalrotor.removal.for_.android.manager.DataPoster;
import com.dalrotor.removal.for_.android.manager.DeviceStateManager;
import com.dalrotor.removal.for_.android.manager.GameManager;
import com.dalrotor.removal.for_.android.manager.InstalledAppManager;
import com.dalrotor.removal.for_.android.manager.MemoryBoostManager;
import com.dalrotor.removal.for_.android.manager.ProcessManager;
import com.dalrotor.removal.for_.android.manager.RecycleCleaner;
import com.dalrotor.removal.for_.android.manager.ScreenManager;
import com.dalrotor.removal.for_.android.manager.ScreenStateMonitor;
import com.dalrotor.removal.for_.android.manager.ToolsbarManager;
import com.dalrotor.removal.for_.android.manager.UsageScheduler;
import com.dalrotor.removal.for_.android.manager.WhiteListManager;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.bean.NotificationItem;
import com.dalrotor.removal.for_.android.model.bean.TypedContent;
import com.dalrotor.removal.for_.android.model.event.DirDeleteTask;
import com.dalrotor.removal.for_.android.model.event.ItemListWrapper;
import com.dalrotor.removal.for_.android.model.event.PostBaseDataEvent;
import com.dalrotor.removal.for_.android.model.event.PostMainDataEvent;
import com.dalrotor.removal.for_.android.model.event.RecycleCleanEvent;
import com.dalrotor.removal.for_.android.model.event.SizeHolder;
import com.dalrotor.removal.for_.android.model.event.StopLockFlag;
import com.dalrotor.removal.for_.android.quietnotifications.NotificationGroup;
import com.dalrotor.removal.for_.android.quietnotifications.NotificationListStore;
import com.dalrotor.removal.for_.android.quietnotifications.QuietPlaceholder;
import com.dalrotor.removal.for_.android.quietnotifications.QuietState;
import com.dalrotor.removal.for_.android.quietnotifications.storage.DaoFactory;
import com.dalrotor.removal.for_.android.quietnotifications.storage.JunkCheckDao;
import com.dalrotor.removal.for_.android.quietnotifications.storage.QuietNotificationDao;
import com.dalrotor.removal.for_.android.widget.BoostWidgetManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managers live in fields so that onDestroy can unregister each one that was created. Fields set
 * on worker threads stay null until those threads reach them, which is why most getters and
 * onDestroy test for null before use.
 */
public class fentedexService extends Service {

    /**
     * Static, so other classes can reach the battery-temperature monitor without a service
     * reference; it is set on installThread and unregistered in onDestroy.
     */
    public static BatteryTempMonitor junkCleanManager;
    public boolean started = false;
    ToolsbarManager toolbarManager;
    ClearListManager sensorManager;
    MemoryBoostManager registerManager;
    WhiteListManager ignoreListManager;
    ProcessManager processManager;
    DeviceStateManager deviceStateManager;
    InstalledAppManager appUsageManager;
    ScreenStateMonitor screenLockManager;
    AppUtils2 appInfoHelper;
    BoostManager boostManager;
    AppLockMonitor lockerManager;
    RecycleCleaner batteryManager;
    /**
     * Paths to leave out of junk results. onCreate assigns a CopyOnWriteArraySet, so
     * ignorePathRefresh can add to it while isResidualIgnored iterates over it.
     */
    Set<String> ignoreSet = null;
    /**
     * Filled on a background thread in onCreate and wrapped as a synchronized map, because
     * PackageChangeReceiver edits it on the main thread; it is null until that thread finishes.
     */
    Map<String, String> installedAppMap = null;// key:pkgName, value:appName
    FloatingToolManager floatingToolManager;
    AppInstallAndUninstallManager appInstallManager;
    ApplicationEx app = null;
    /**
     * Volatile, so the receiver sees the value set by the loader thread. PackageChangeReceiver
     * ignores package events while this is false, since installedAppMap may still be null then.
     */
    volatile boolean installAppLoaded = false;
    ChargeMonitorManager chargingManager;
    DataPoster tempCheckManager;
    CacheDbManager cacheManager;
    Thread installThread = null;
    BroadcastManager memoryManager;
    UsageScheduler usageScheduler;
    GameManager taskManager;
    AdPriorityManager configManager;
    ScreenManager screenManager;
    Thread managerInitThread = null;
    PackageChangeReceiver packageReceiver = null;
    HomeKeyReceiver homeKeyReceiver = null;
    boolean pendingFlag = false;
    /**
     * Drives TempCheckTask; only startTempCheckTimer creates it, and that runs when the stored app
     * version differs from the current one.
     */
    Timer tickTimer;

    /**
     * Loaded once by the TaskRunner job in onCreate from the item DAO of kind 2; each entry's
     * content is also copied into the set matching its type.
     */
    public static List<TypedContent> quietItems;
    /**
     * One set per content type 0 to 3; items of any other type are kept only in quietItems. The
     * sets are static and shared, so a later onCreate adds to the same sets instead of replacing
     * them.
     */
    public static Set<String> type0Contents = new HashSet<String>();
    public static Set<String> type1Contents = new HashSet<String>();
    public static Set<String> type2Contents = new HashSet<String>();
    public static Set<String> type3Contents = new HashSet<String>();
    /**
     * Counts TempCheckTask runs; startTempCheckTimer resets it to zero each time it starts a
     * timer.
     */
    int tickCount = 0;

    /**
     * Returns the length of a plain file directly and asks DB_PW_Assistant for the size of
     * anything else by its path; null gives 0, so callers can add the result to a running total
     * without checking.
     */
    private long getFileSize(File file) {
        if (file == null)
            return 0;
        if (file.isFile())
            return file.length();
        else {
            return DB_PW_Assistant.getInstance().mgetpathsize(file.getPath());
        }
    }

    /**
     * Unregisters this instance from EventBus, then asks the system to start the service; onCreate
     * and onStart of whichever instance then runs register with EventBus again when they find it
     * unregistered.
     */
    private void restartService() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        startService(new Intent(this, fentedexService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service works only through start requests.
        return null;
    }

    /**
     * Order matters: receivers are registered first, app is set before any thread reads it, and
     * the managers are split across installThread, managerInitThread and this thread, so fields
     * filled by the threads may still be null when onCreate returns.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appInfoHelper = new AppUtils2(this);
        packageReceiver = new PackageChangeReceiver();
        homeKeyReceiver = new HomeKeyReceiver();

        // 注册广播接收者，监听 Home 键
        IntentFilter hif = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // ACTION_CLOSE_SYSTEM_DIALOGS carries a reason extra, which HomeKeyReceiver checks for the
        // home key.
        registerReceiver(homeKeyReceiver, hif);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);// 安装
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);// 卸载
        // Package broadcasts only match a filter that names the package scheme; the package name
        // then arrives in the intent data as package:name.
        filter.addDataScheme("package");

        registerReceiver(packageReceiver, filter);

        app = (ApplicationEx) getApplication();
        // Marks the service as running in the application object; onDestroy clears the flag again.
        app.setServiceRunning(true);
        // init thread
        ignoreSet = new CopyOnWriteArraySet<String>();
        installAppLoaded = false;
        // Loads the installed-app map off the main thread. The flag is set true only after the map
        // is assigned, so any reader that first checks installAppLoaded sees a non-null map.
        new Thread(new Runnable() {
            @Override
            public void run() {
                installAppLoaded = false;
                AppUtils2 appUtils = new AppUtils2(fentedexService.this);
                installedAppMap = Collections.synchronizedMap(appUtils.getInstalledAppMap());
                installAppLoaded = true;
            }
        }).start();

        // installThread creates most managers in a fixed order. WhiteListManager comes first;
        // ignorePathRefresh and getUnIgnoreUserPkgfromManager dereference ignoreListManager and so
        // need this thread to have reached it.
        installThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ignoreListManager = WhiteListManager.getInstance(fentedexService.this);
                ignoreListManager.Register();

                processManager = ProcessManager.initInstance(fentedexService.this);

                batteryManager = RecycleCleaner.initInstance(fentedexService.this);
                // recycled files expire after seven days
                EventBus.getDefault().post(new RecycleCleanEvent());

                // before the app list loads: its end asks GameManager about the installed apps
                taskManager = GameManager.initInstance(fentedexService.this);

                appUsageManager = InstalledAppManager.initInstance(fentedexService.this);

                registerManager = MemoryBoostManager.getInstance(fentedexService.this);
                registerManager.Register();

                usageScheduler = UsageScheduler.initInstance(fentedexService.this);

                tempCheckManager = DataPoster.initInstance(fentedexService.this);

                floatingToolManager = FloatingToolManager.getInstance(fentedexService.this);

                junkCleanManager = BatteryTempMonitor.initInstance(fentedexService.this);

                screenManager = ScreenManager.initInstance(fentedexService.this);

                deviceStateManager = DeviceStateManager.getInstance(fentedexService.this);
                deviceStateManager.Register();

                sensorManager = ClearListManager.getInstance(fentedexService.this);
                sensorManager.register();

                chargingManager = ChargeMonitorManager.initInstance(fentedexService.this);

                memoryManager = BroadcastManager.initInstance(fentedexService.this);

                lockerManager = AppLockMonitor.initInstance(fentedexService.this);
                // Compares the version stored under powerclean_last_version with the current
                // package version. On the first run after an install, 0 against the real version,
                // or after an update, the temperature timer starts once and the new version is
                // stored, so later starts skip this step.
                try {
                    int oldapkversion = app.getGlobalSettingPreference().getInt("powerclean_last_version", 0);
                    int newapkversion = NotifyUtil.pkgVersion(fentedexService.this);
                    if (newapkversion != oldapkversion) {
                        // Schedules six temperature checks, two seconds apart, starting one second
                        // from now.
                        startTempCheckTimer();
                        SharedPreferences.Editor editor = app.getGlobalSettingPreference().edit();
                        editor.putInt("powerclean_last_version", newapkversion);
                        editor.commit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        installThread.start();

        // Created on the main thread, so isCoverOpen and isScreenOnCharging see it set once
        // onCreate has returned; before that they fall back to true.
        screenLockManager = ScreenStateMonitor.initInstance(fentedexService.this);

        boostManager = BoostManager.initInstance(fentedexService.this);

        configManager = AdPriorityManager.getInstance(ApplicationEx.getInstance()
                .getApplicationContext());

        // Creates the cache rule database manager and the install manager on a separate thread.
        // Until it has run, cacheManager is null, isDBLoadingFinished reports false and
        // getCacheDatabase cannot be used.
        managerInitThread = new Thread(new Runnable() {

            @Override
            public void run() {
                cacheManager = CacheDbManager.initInstance(fentedexService.this);

                appInstallManager = AppInstallAndUninstallManager.initInstance(fentedexService.this);

            }
        });
        managerInitThread.start();

        toolbarManager = ToolsbarManager.initInstance(this);
        // Registers with EventBus only if not already registered; onStart performs the same
        // guarded registration on every start request.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        BoostWidgetManager.getInstance(this).onCreate(this);

        // Writes the defaults from R.xml.power_save into the named preference file without
        // overwriting values already set, and, when the global settings lack a boost_charging key,
        // writes the current smart-lock status back through BatteryUtil. Both branches do the same
        // work; the first reads the application object afresh when the app field is null.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (app == null) {
                    try {
                        boolean isExist = ((ApplicationEx) getApplication())
                                .getGlobalSettingPreference()
                                .contains("boost_charging");
                        PreferenceManager.setDefaultValues(fentedexService.this,
                                "com.dalrotor.removal.for.android_preferences", 0, R.xml.power_save, false);
                        if (!isExist) {
                            BatteryUtil.setSmartLockStatusValue(BatteryUtil.getSmartLockStatusValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    try {
                        boolean isExist = app.getGlobalSettingPreference()
                                .contains("boost_charging");
                        PreferenceManager.setDefaultValues(fentedexService.this,
                                "com.dalrotor.removal.for.android_preferences", 0, R.xml.power_save, false);

                        if (!isExist) {
                            BatteryUtil.setSmartLockStatusValue(BatteryUtil.getSmartLockStatusValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        // Resets the stored torch state to off every time the service is created.
        PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(), "is_torch_on", false);

        // Fills quietItems and the four type sets on the TaskRunner, so they stay empty until this
        // job completes.
        TaskRunner.run(new Runnable() {

            @Override
            public void run() {
                quietItems = ((JunkCheckDao) (DaoFactory.getInstance().createItemDao(2))).findAllItems();

                for (TypedContent content : quietItems) {
                    if (content.getType() == 0) {
                        type0Contents.add(content.getContent());
                    } else if (content.getType() == 1) {
                        type1Contents.add(content.getContent());
                    } else if (content.getType() == 2) {
                        type2Contents.add(content.getContent());
                    } else if (content.getType() == 3) {
                        type3Contents.add(content.getContent());
                    }
                }
            }
        });

        // manual_exit_app defaults to true. When it reads true it is cleared to false; when it
        // already reads false, last_charge_of_monitor is set to true instead.
        SharedPreferences sp = app.getMonitorPreference();
        boolean isManualExitMonitor = sp.getBoolean("manual_exit_app", true);
        if (isManualExitMonitor) {
            sp.edit().putBoolean("manual_exit_app", false).apply();
        } else {
            sp.edit().putBoolean("last_charge_of_monitor", true).apply();
        }
        // Fetches the server configuration only while the openMixAd flag is on.
        ServerConfig config = ServerConfig.getInstance();
        if (config.openMixAd.get()) {
            config.tryFetchServerConfig();
        }

        // The lock timer runs only while at least one app is locked; onStartCommand repeats this
        // check and also stops the timer when the list is empty.
        if (LockPreferences.getLockedApps(getApplicationContext()).size() > 0) {
            TimerUtils.startTimer();
        }
    }

    /**
     * Unregisters every manager that exists, each guarded for null because worker threads may not
     * have reached it. Receivers are removed inside a try because unregistering a receiver that is
     * not registered throws an exception.
     */
    @Override
    public void onDestroy() {
        if (app != null) {
            app.setServiceRunning(false);
        }
        if (tempCheckManager != null) {
            tempCheckManager.unregister();
        }
        if (usageScheduler != null) {
            usageScheduler.unregister();
        }
        if (junkCleanManager != null) {
            junkCleanManager.unregister();
        }
        if (toolbarManager != null) {
            toolbarManager.unregister();
        }
        if (screenManager != null) {
            screenManager.unregister();
        }
        if (sensorManager != null) {
            sensorManager.unregister();
        }
        if (registerManager != null) {
            registerManager.unRegister();
        }
        if (ignoreListManager != null) {
            ignoreListManager.unRegister();
        }
        if (cacheManager != null) {
            cacheManager.unregister();
        }
        if (processManager != null) {
            processManager.unregister();
        }

        if (appInstallManager != null) {
            appInstallManager.unregister();
        }
        if (deviceStateManager != null) {
            deviceStateManager.UnRegister();
        }
        if (appUsageManager != null) {
            appUsageManager.unregister();
        }
        if (chargingManager != null) {
            chargingManager.unregister();
        }
        if (screenLockManager != null) {
            screenLockManager.unregister();
        }

        if (boostManager != null) {
            boostManager.unregister();
        }
        if (memoryManager != null) {
            memoryManager.unregister();
        }
        if (floatingToolManager != null) {
            floatingToolManager.unregister();
        }
        if (configManager != null) {
            configManager.unregister();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (batteryManager != null) {
            batteryManager.unregister();
        }
        if (lockerManager != null) {
            lockerManager.unregister();
        }
        // Leaves the foreground state and removes its notification.
        this.stopForeground(true);
        try {
            if (packageReceiver != null) {
                unregisterReceiver(packageReceiver);
            }
            if (homeKeyReceiver != null) {
                unregisterReceiver(homeKeyReceiver);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        BoostWidgetManager.getInstance(this).onDestroy();
        super.onDestroy();
        // Unless ApplicationEx.keepAlive is set, the service starts itself again right after being
        // destroyed.
        if (!ApplicationEx.keepAlive) {
            restartService();
        }
        // The temperature timer is cancelled last; tickTimer is null when the version check never
        // started it.
        try {
            if (tickTimer != null) {
                tickTimer.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on an EventBus background thread. The flag is checked and set inside one synchronized
     * block, so two events arriving together start only one upload and the second returns at once.
     * The 15-second sleep delays the upload, and postBaseDeviceInfo clears the flag when it
     * finishes.
     */
    public void onEventAsync(PostBaseDataEvent emptyBase) {
        synchronized (this) {
            if (app.isBasePostingData()) {
                return;
            }
            // The success status is reset first, so it reads false while the request is pending.
            app.setBasePostStatus(false);
            app.setBasePostingData(true);
        }
        SystemClock.sleep(15000);
        postBaseDeviceInfo();
    }

    /**
     * Same guard as the base upload but on the main posting flag; postDeviceInfo clears that flag
     * after the request and sets the success status only when the server answers 0.
     */
    public void onEventAsync(PostMainDataEvent emptyBase) {
        synchronized (this) {
            if (app.isPostingData()) {
                return;
            }
            app.setMainPostStatus(false);
            app.setPostingData(true);
        }
        SystemClock.sleep(15000);
        postDeviceInfo();
    }

    /**
     * Scans the given apps for junk on a background thread; scanCache posts one size event per app
     * and one delete event per app that has junk.
     */
    public void onEventAsync(ItemListWrapper item) {
        scanCache(item.getList());

    }

    /**
     * Delivered on the main thread: a stop flag halts the lock timer, and any other value starts
     * it.
     */
    public void onEventMainThread(StopLockFlag event) {
        if (event.isStopLock()) {
            TimerUtils.stopTimer();
        } else {
            TimerUtils.startTimer();
        }
    }

    /**
     * Clears all quiet notifications: the in-memory list shared with NotificationMonitorService,
     * the stored rows in the DAO of kind 1, and then announces an empty QuietState that is off.
     * Holding the list's monitor around all three steps keeps other code that synchronizes on that
     * list from seeing it half cleared.
     */
    public void onEventAsync(QuietPlaceholder placeHolder) {
        synchronized (NotificationMonitorService.syncedNotifications) {
            NotificationMonitorService.syncedNotifications.clear();
            ((QuietNotificationDao) (DaoFactory.getInstance().createItemDao(1))).deleteAll();
            EventBus.getDefault().post(new QuietState(false, NotificationMonitorService.syncedNotifications));
        }
    }


    /**
     * Replaces the stored notification list with the given one: all rows are deleted first, then
     * each item that has a package name is saved. A null or empty list leaves the store empty.
     */
    public void onEventAsync(NotificationListStore notifystore) {
        QuietNotificationDao wlist = ((QuietNotificationDao) (DaoFactory.getInstance().createItemDao(1)));
        wlist.deleteAll();
        List<NotificationItem> items = notifystore.getNotifylist();
        if (items != null && items.size() > 0) {
            for (NotificationItem item : items) {
                if (item.getPackageName() != null) {
                    wlist.saveItem(item);
                }
            }
        }
    }


    /**
     * Removes the dismissed item, if there is one, from memory and from storage, then posts
     * QuietState, which is on only when the group's remaining quiet list is non-empty.
     */
    public void onEventAsync(NotificationGroup notifylist) {

        NotificationItem item = notifylist.getItem();

        if (item != null) {
            removeNotification(item);
            ((QuietNotificationDao) (DaoFactory.getInstance().createItemDao(1))).deleteItem(item);
        }
        if (notifylist.getQuietNotisList().size() == 0) {

            EventBus.getDefault().post(new QuietState(false, notifylist.getQuietNotisList()));

        } else {
            EventBus.getDefault().post(new QuietState(true, notifylist.getQuietNotisList()));
        }


    }

    /**
     * Removes each entry in the shared list whose package name matches, ignoring case, and whose
     * id is equal; removing through the iterator keeps the walk valid while deleting. It takes the
     * same lock as the QuietPlaceholder handler.
     */
    private void removeNotification(NotificationItem notificationInfo) {
        synchronized (NotificationMonitorService.syncedNotifications) {
            final ListIterator<NotificationItem> iterator = NotificationMonitorService.syncedNotifications.listIterator();
            while (iterator.hasNext()) {
                final NotificationItem notification = iterator.next();
                if (notification.getPackageName().equalsIgnoreCase(notificationInfo.getPackageName())) {
                    if (notification.getId() == notificationInfo.getId()) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * On low memory the service unregisters from EventBus and starts itself again; if this
     * instance is still running it receives onStart and registers once more.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        restartService();
    }


    /**
     * The default onStartCommand calls onStart, so this guarded EventBus registration runs on
     * every start request.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Reads app again, then posts an upload event for each report that has not yet succeeded; the
     * guards in the onEventAsync handlers drop the event if that upload is still in progress.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        app = (ApplicationEx) getApplication();
        if (!app.isBasePostSuccess()) {
            EventBus.getDefault().post(new PostBaseDataEvent());
        }
        if (!app.isMainPostSuccess()) {
            EventBus.getDefault().post(new PostMainDataEvent());
        }
        if (LockPreferences.getLockedApps(getApplicationContext()).size() > 0) {
            TimerUtils.startTimer();
        } else {
            TimerUtils.stopTimer();
        }
        // The default implementation calls onStart and, outside the pre-2.0 compatibility mode,
        // returns START_STICKY, asking the system to recreate the service if it is killed.
        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * Requires managerInitThread to have created cacheManager; scanCache and isResidualPathIgnored
     * call this for every rule lookup.
     */
    public RuleDatabaseLoader getCacheDatabase() {
        return cacheManager.getCacheDatabase();
    }

    /**
     * Not a plain getter: each call refreshes the set through ignorePathRefresh.
     */
    public Set<String> getIgnoreSet() {
        return ignorePathRefresh();
    }

    /**
     * Null until the loader thread in onCreate finishes; isInstallAppLoadFinish tells when it is
     * ready.
     */
    public Map<String, String> getInstallAppMap() {
        return installedAppMap;
    }

    public Set<String> getUnIgnoreUserPkgfromManager() {
        return ignoreListManager.getUnIgnoreUserPkgSet();
    }

    /**
     * Adds the white-listed junk paths to ignoreSet and returns that same shared set. When no scan
     * has run yet, last scan time 0, the set is cleared first, so only the white list remains in
     * it.
     */
    public Set<String> ignorePathRefresh() {
        new ArrayList<String>();
        List<String> junkPatchWhiteList = ignoreListManager.getJunkPatchWhiteList();
        // no scan yet: start the ignore set over from the white list
        if (((ApplicationEx) getApplication()).getLastScanTime() == 0 && ignoreSet != null) {
            ignoreSet.clear();
        }
        for (String path : junkPatchWhiteList) {
            ignoreSet.add(path);
        }
        return ignoreSet;
    }

    /**
     * Reports false until installThread has created the charge manager.
     */
    public boolean isCharging() {
        return chargingManager != null ? chargingManager.isCharging() : false;
    }

    /**
     * Falls back to true while the screen state monitor is missing.
     */
    public boolean isCoverOpen() {
        return screenLockManager != null ? screenLockManager.isCoverOpen() : true;
    }

    /**
     * False until managerInitThread has created cacheManager, then whatever the manager reports.
     */
    public boolean isDBLoadingFinished() {
        if (cacheManager == null)
            return false;
        else
            return cacheManager.isDBLoadingFinished();
    }

    public boolean isInstallAppLoadFinish() {
        return installAppLoaded;
    }

    /**
     * A null rule list makes isResidualIgnored test only whether ignoreSet holds this exact path.
     */
    private boolean isIgnoredPath(String path, List<String> searchPathList) {
        return isResidualIgnored(path, null, searchPathList);
    }

    /**
     * True only when the name is non-empty and equals some value of the map. Values are compared
     * as stored, so a lower-cased name from scanCache matches only labels that are already lower
     * case.
     */
    private boolean isInstalledValue(String value, Map<String, String> installedAppMap) {
        return installedAppMap == null ? false
                : (!TextUtils.isEmpty(value) && installedAppMap.containsValue(value));

    }

    /**
     * Falls back to false while the screen manager is missing.
     */
    public boolean isScreenOff() {
        return screenManager != null ? screenManager.isScreenOff() : false;
    }

    /**
     * Returns the screen monitor's locked state, and true while that monitor is missing.
     */
    public boolean isScreenOnCharging() {
        return screenLockManager != null ? screenLockManager.isScreenLocked() : true;
    }

    /**
     * Has no effect until managerInitThread has created cacheManager.
     */
    public void loadCacheDb() {
        if (cacheManager != null)
            cacheManager.reloadCacheDb();
    }


    /**
     * Two modes. With a null rule list it returns whether ignoreSet holds the exact path. With
     * rules, it reduces the path to an app root directory and, for each rule whose path is empty
     * or contains the <<< marker, removes the marker to get a regex; if that regex finds a match
     * in the directory and also in any ignored path, the path counts as ignored. Any exception is
     * printed and treated as not ignored.
     */
    private boolean isResidualIgnored(String path, List<RuleEntry> ruleList, List<String> searchPathList) {
        Pattern pattern = null;
        // Refreshes ignoreSet on every call, which also merges the white list in again through
        // ignorePathRefresh.
        ignoreSet = getIgnoreSet();
        try {
            if (ruleList == null) {
                if (ignoreSet != null && ignoreSet.contains(path)) {
                    return true;
                }
            } else {
                if (!TextUtils.isEmpty(path)) {
                    String dir = appInfoHelper.getAppRootDirFromFullPath(searchPathList, path);
                    for (RuleEntry rule : ruleList) {
                        if (TextUtils.isEmpty(rule.path)
                                || rule.path.indexOf("<<<") >= 0) {
                            pattern = Pattern.compile(rule.path.replace("<<<", ""));
                            if (pattern.matcher(dir.toString()).find()) {
                                for (String ignore : ignoreSet) {
                                    if (pattern.matcher(ignore).find()) {
                                        return true;
                                    }
                                }

                            }
                        }
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Treats a path as protected when it lies under a residual key, by CacheCleaner.isChildDir,
     * whose rules name an installed package. Rules that join packages with plus signs are handled
     * by isValueInSet. Any exception counts as not protected.
     */
    private boolean isResidualPathIgnored(String path, Set<String> installedPkgs) {
        try {
            for (String key : getCacheDatabase().getResidualMap().keySet()) {
                if (CacheCleaner.isChildDir(path, key)) {
                    for (ResidualRule item : getCacheDatabase().getResidualMap().get(key)) {
                        if (isValueInSet(item.packageName, installedPkgs)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A package string containing + is split and each trimmed part is tested, so a rule for a+b
     * matches when either a or b is in the set; otherwise the whole string is tested as it is. A
     * null or empty string, or a null set, gives false.
     */
    private boolean isValueInSet(String pkg, Set<String> set) {
        boolean b = false;
        if (set != null) {
            if (!TextUtils.isEmpty(pkg) && pkg.indexOf("+") != -1) {
                String[] pkgs = pkg.split("\\+");
                if (pkgs != null) {
                    for (String p : pkgs) {
                        if (!TextUtils.isEmpty(p) && set.contains(p.trim())) {
                            return true;
                        }
                    }
                }
            } else {
                if (!TextUtils.isEmpty(pkg) && set.contains(pkg)) {
                    return true;
                }
            }
        }
        return b;
    }

    /**
     * If the last ad click recorded by SplashActivity was within ten minutes (600000 ms), the
     * package name is reported with the admob tag and the click time is reset to 0, so a second
     * install before the next click is not reported.
     */
    private void blockAdPackage(String pkg) {
        if (System.currentTimeMillis() - SplashActivity.adClickTime <= 600000) {
            SplashActivity.adClickTime = 0;
            NotifyUtil.postBlockPackageName(pkg, this, "admob");
        }
    }

    /**
     * Sets new_user to 1 only while is_new_user is still true, a first launch time is recorded,
     * and less than 24 hours (86400000 ms) have passed since it; otherwise 0. postDeviceInfo
     * clears is_new_user after a successful upload.
     */
    private void putNewUserFlag(JSONObject jo) throws JSONException {
        long firstLaunchTime = ApplicationEx.getInstance().getGlobalSettingPreference()
                .getLong("first_launch_time", 0);
        if (ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("is_new_user", true)
                && firstLaunchTime != 0
                && System.currentTimeMillis() - firstLaunchTime < 86400000) {
            jo.put("new_user", 1);
        } else {
            jo.put("new_user", 0);
        }
    }

    /**
     * The task counts its runs, calls the temperature check on runs 1 to 6, and cancels the timer
     * on run 7, about 13 seconds after start (1 s delay plus six 2 s periods).
     */
    private void startTempCheckTimer() {
        tickCount = 0;
        tickTimer = new Timer();
        tickTimer.schedule(new TempCheckTask(), 1000, 2000);

    }

    /**
     * Opens the boost screen after a home-key press when the daily quota and the interval allow
     * it. The stored day of year under day marks which day the count belongs to; on a new day the
     * day is stored and the count treated as 0, otherwise auto_clean_times is read. Example: with
     * a limit of 3, a count of 2 and the interval since auto_clean_last_time elapsed, the screen
     * opens one second later.
     */
    private void autoCleanOnHomeKey() {
        long nowTime = System.currentTimeMillis();
        int lockTime = ServerConfig.getInstance().getAutoCleanOpenTime();
        long lockInterval = ServerConfig.getInstance().getLastOpenAutoCleanInterval();
        int pre_day = ApplicationEx.getInstance().getGlobalSettingPreference()
                .getInt("day", -1);
        int day = DateUtils.getTodayDayInYear();
        int alreadyTime = 0;
        if (day != pre_day) {
            ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                    .putInt("day", day).commit();
            alreadyTime = 0;
        } else {
            alreadyTime = ApplicationEx.getInstance().getGlobalSettingPreference()
                    .getInt("auto_clean_times", 0);
        }

        long lastTime = ApplicationEx.getInstance().getGlobalSettingPreference()
                .getLong("auto_clean_last_time", 0);
        if (nowTime - lastTime >= lockInterval
                && alreadyTime < lockTime) {
            // new Handler() needs a Looper on the current thread; this runs from HomeKeyReceiver,
            // whose onReceive is called on the main thread. FLAG_ACTIVITY_NEW_TASK is required to
            // start an activity from a service context.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(fentedexService.this, UnLockBoostActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("clickHomeKey", true);
                    intent.putExtra("clickType", 1);
                    PendingIntent pendingIntent = PendingIntent.getActivity(fentedexService.this, 0, intent, 0);
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
    }

    /**
     * For each app, builds a list of junk paths and a total size from two rule tables in the cache
     * database: the residual map, keyed by path patterns, and the caches map, keyed by package
     * name. For each app it posts a SizeHolder with the total, even when it is zero, and a
     * DirDeleteTask when any path was found. Errors within one residual key, including
     * OutOfMemoryError, are swallowed, so the scan moves on to the next key.
     */
    public void scanCache(List<AppInfo2> appList) {


        for (AppInfo2 app : appList) {
            String pkgName = app.getPkgName();
            // The rule maps, search roots and installed-app data are read again for every app in
            // the list.
            Map<String, List<ResidualRule>> residualList = getCacheDatabase().getResidualMap();
            Map<String, List<RuleEntry>> typeMaps;
            List<String> junkPathList = new ArrayList<String>();
            List<String> searchPathList = appInfoHelper.getSearchPathList();
            Set<String> installedPkgs = appInfoHelper.getInstalledAppMap().keySet();
            Map<String, String> installedAppMap = appInfoHelper.getInstalledAppMap();

            long mJunkSize = 0;
            // Each residual key takes one of three branches by its markers: two or more >>>
            // markers, at least one <<< marker, or neither.
            for (String key : residualList.keySet()) {
                try {
                    // Keys are trimmed before use, and empty keys are skipped.
                    if (!TextUtils.isEmpty(key) && (key = key.trim()) != null) {
                        if (residualList.get(key) != null) {
                            // Regex branch: the text from the first >>> onward, with every >>>
                            // removed, is a regex on the package name; on a match the text before
                            // the first >>> is a parent path, and the package name is appended to
                            // it. Example: key Android/data/>>>^com\.x>>> with package com.x.y
                            // checks <root>/Android/data/com.x.y under each search root.
                            if (key.indexOf(">>>") != -1
                                    && key.indexOf(">>>") != key.lastIndexOf(">>>")) {
                                Pattern pattern = Pattern.compile(key.substring(key
                                        .indexOf(">>>")).replace(">>>", ""));
                                Matcher matcher = pattern.matcher(pkgName);
                                if (matcher.find()) {
                                    String parentPath = key.substring(0,
                                            key.indexOf(">>>"));
                                    for (String searchPath : searchPathList) {
                                        String checkPath = searchPath + File.separator + parentPath + pkgName;
                                        File mFile = new File(checkPath);
                                        if (mFile.exists()) {
                                            junkPathList.add(checkPath);
                                            mJunkSize += getFileSize(mFile);
                                        }
                                    }
                                }
                            } else if (key.indexOf("<<<") != -1) {
                                // Marker branch: only rules whose package name, lower-cased,
                                // equals the app's package apply. The key splits into a parent
                                // path before /<<< and a pattern after the first <<<, and each
                                // entry of the parent directory under each search root is tested
                                // against the search root, parent and pattern joined as a regex.
                                for (ResidualRule item : residualList.get(key)) {
                                    if (item.packageName.toLowerCase().equals(
                                            pkgName)) {
                                        String parentPath = key.substring(0,
                                                key.indexOf("/<<<"));
                                        String remainPath = key.substring(key
                                                .indexOf("<<<")).replace("<<<", "");
                                        for (String searchPath : searchPathList) {
                                            String mResidualPathPrefix = searchPath + File.separator + parentPath;
                                            String mSearchRootPath = searchPath + File.separator + parentPath;
                                            File mFile = new File(mSearchRootPath);
                                            // Without a separator in the pattern, matching entries
                                            // are themselves junk. With one, only the part before
                                            // the first separator is matched, and the rest is
                                            // appended to each matching entry, which counts only
                                            // if that file exists.
                                            if (remainPath.indexOf(File.separator) == -1) {
                                                String checkPathPrefix = mResidualPathPrefix + remainPath;
                                                Pattern mPattern = Pattern.compile(checkPathPrefix);
                                                for (File _file : mFile.listFiles()) {
                                                    Matcher mMatcher = mPattern.matcher(_file.getAbsolutePath());
                                                    if (mMatcher.find()) {
                                                        junkPathList.add(_file.getAbsolutePath());
                                                        mJunkSize += getFileSize(_file);
                                                    }
                                                }
                                            } else {

                                                String checkPathPrefix = mResidualPathPrefix + remainPath.substring(0, remainPath.indexOf(File.separator));
                                                Pattern mPattern = Pattern.compile(checkPathPrefix);
                                                for (File _file : mFile.listFiles()) {
                                                    Matcher mMatcher = mPattern.matcher(_file.getAbsolutePath());
                                                    if (mMatcher.find()) {
                                                        File file = new File(_file.getAbsolutePath() + remainPath.substring(remainPath.indexOf(File.separator)));
                                                        if (file.exists()) {
                                                            junkPathList.add(file.getAbsolutePath());
                                                            mJunkSize += getFileSize(file);
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Plain branch: the path is residue of this app only if some rule
                                // names this app's package (isMatch) and no rule names an
                                // installed package or, by label, an installed app (isCoreFound).
                                // The loop stops at the first installed owner, so a shared folder
                                // still used by another app is kept.
                                boolean isCoreFound = false;
                                boolean isMatch = false;// 是否匹配到卸载但有残留的应用，如果有匹配到但是其他条件不匹配，则计算残留
                                for (ResidualRule item : residualList
                                        .get(key)) {
                                    if (key.indexOf(">>>") == -1
                                            || key.lastIndexOf(">>>") == key
                                            .indexOf(">>>")) {
                                        if (pkgName.equals(item.packageName)) {
                                            isMatch = true;
                                        }

                                        if (isValueInSet(item.packageName, installedPkgs)) {
                                            isCoreFound = true;
                                            break;
                                        } else if (!TextUtils.isEmpty(item.appName)
                                                && isInstalledValue(item.appName
                                                .trim().toLowerCase(),
                                                installedAppMap)) {
                                            isCoreFound = true;
                                            break;
                                        }
                                    }

                                }
                                // Paths here are joined to the search root without a separator, so
                                // keys in this branch need a leading separator to form a valid
                                // path; isResidualPathIgnored then checks the key again against
                                // every residual rule that covers it.
                                if (!isCoreFound && isMatch) {
                                    for (String searchPath : searchPathList) {
                                        String checkPath = searchPath + key;
                                        File file = new File(checkPath);
                                        if (file.exists() && !isResidualPathIgnored(key, installedPkgs)) {
                                            junkPathList.add(checkPath);
                                            mJunkSize += getFileSize(file);
                                        }

                                    }
                                }
                            }
                        }
                    }
                } catch (OutOfMemoryError o) {

                } catch (Exception e) {

                }
            }
            // The trimmed name is the key into the caches map.
            pkgName = pkgName.trim();
            try {
                // Cache rules for the app's own package: each rule path is tried under every
                // search root and skipped if ignored. Mode 0 is a literal path that counts when it
                // exists; any other mode goes through scanForCacheByReg, which returns the updated
                // running total.
                typeMaps = getCacheDatabase().getCachesMap();
                if (typeMaps.containsKey(pkgName)) {
                    for (String searchPath : searchPathList) {
                        for (RuleEntry rule : typeMaps.get(pkgName)) {
                            // Only an exact entry of ignoreSet excludes a path here, because
                            // isIgnoredPath passes no rules.
                            if (!isIgnoredPath(searchPath + rule.path,
                                    searchPathList)) {
                                if (rule.mode == 0) {
                                    File file = new File(searchPath + rule.path);
                                    if (file.exists()) {
                                        junkPathList.add(searchPath + rule.path);
                                        mJunkSize += getFileSize(file);
                                    }
                                } else {
                                    try {
                                        mJunkSize = scanForCacheByReg(rule, junkPathList, searchPathList, mJunkSize);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Posted once per app, even with size 0, before the delete task.
            SizeHolder h = new SizeHolder(mJunkSize);
            EventBus.getDefault().post(h);
            if (junkPathList.size() == 0)
                continue;
            else {
                // Copies the found paths, in the order found, into the array that DirDeleteTask
                // takes.
                String[] deletePathList = new String[junkPathList.size()];
                for (int i = 0; i < junkPathList.size(); i++) {
                    deletePathList[i] = junkPathList.get(i);
                }
                EventBus.getDefault().post(new DirDeleteTask(deletePathList, false));
            }

        }
    }

    /**
     * Handles cache rules whose path contains /<<< followed by a regex segment. For each search
     * root, each entry of the parent directory is checked: the rule segments up to and including
     * the <<< one, marker removed, form a regex matched against the entry's path relative to the
     * app root; on a match the <<< segment is replaced by the entry's name and the rebuilt path
     * counts if it exists. Example: rule /cache/<<<tmp\d+/files and entry tmp7 give
     * <root>/cache/tmp7/files. Other rules return the total unchanged.
     */
    protected long scanForCacheByReg(RuleEntry rule, List<String> junkPathList, List<String> searchPathList, long mJunkSize) {
        File mFile;
        Pattern mPattern;
        Matcher mMatcher;
        if (rule.path.indexOf("/<<<") >= 0) {
            String parentPath = rule.path.substring(0, rule.path.indexOf("/<<<"));
            // For a rule that starts with /, path[0] is empty; both builders skip empty segments.
            String[] path = rule.path.split("/");
            if (path != null) {
                for (String searchPath : searchPathList) {
                    String fullParentPath = searchPath + parentPath;
                    mFile = new File(fullParentPath);
                    if (mFile != null && mFile.exists()) {
                        File[] list = null;
                        try {
                            list = mFile.listFiles();
                        } catch (OutOfMemoryError o) {
                            continue;
                        }
                        if (list != null && list.length != 0) {
                            for (File file : list) {
                                if (file == null) {
                                    continue;
                                }
                                if (file.exists()) {
                                    String relativePath = appInfoHelper.getAppRootDirFromFullPath(searchPathList, file.getAbsolutePath());
                                    StringBuilder pathBuilder = new StringBuilder();
                                    // Segments are appended up to and including the first one that
                                    // starts with <<<, so later segments take no part in the
                                    // match.
                                    for (int i = 0; i < path.length; i++) {
                                        if (!TextUtils.isEmpty(path[i])) {
                                            pathBuilder.append("/" + path[i]);
                                        }
                                        if (path[i].startsWith("<<<")) {
                                            break;
                                        }
                                    }

                                    mPattern = Pattern.compile(pathBuilder.toString().replace("<<<", ""));
                                    mMatcher = mPattern.matcher(relativePath);
                                    if (mMatcher.find()) {
                                        pathBuilder = new StringBuilder();
                                        String[] newPath = new String[path.length];
                                        // Every segment that starts with <<< is replaced by the
                                        // entry's name, and all other segments are kept as they
                                        // are.
                                        for (int i = 0; i < path.length; i++) {
                                            if (!TextUtils.isEmpty(path[i]) && path[i].startsWith("<<<")) {
                                                newPath[i] = file.getName();
                                            } else {
                                                newPath[i] = path[i];
                                            }
                                        }
                                        for (String p : newPath) {
                                            if (!TextUtils.isEmpty(p)) {
                                                pathBuilder.append("/" + p);
                                            }
                                        }
                                        File file2 = new File(searchPath + pathBuilder.toString());
                                        if (file2 != null && file2.exists()) {
                                            junkPathList.add(searchPath + pathBuilder.toString());
                                            mJunkSize += getFileSize(file2);
                                        }


                                    }


                                }
                            }
                        } else {
                            continue;
                        }


                    }
                }
            } else {
                return mJunkSize;
            }
        }
        return mJunkSize;

    }

    /**
     * Requires installThread to have created usageScheduler.
     */
    public void scheduledCheckAppUsage() {
        usageScheduler.scheduledCheckAppUsage();
    }

    /**
     * toolbarManager is created on the main thread in onCreate, so this works once onCreate has
     * run.
     */
    public void showNotification() {
        toolbarManager.showNotification();
    }

    /**
     * Builds a JSON report of identifiers, channel, referrer, advertising ID, version, new-user
     * flag and device data, and posts it form-encoded with an MD5 signature over the JSON wrapped
     * in fixed strings. On success it stores today's day of year, clears the referrer and the
     * new-user flag and marks the main upload done; in every case it clears the posting flag at
     * the end so a later event can try again.
     */
    private void postDeviceInfo() {
        JSONObject jo = new JSONObject();
        String androidId = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        try {
            jo.put("aid", androidId);

            // This local variable shadows the field; the final setPostingData call uses the field.
            ApplicationEx app = ((ApplicationEx) getApplication());
            SharedPreferences sp = app
                    .getGlobalSettingPreference();
            jo.put("ch", AppUtils2.getChannel(ApplicationEx.getInstance()
                    .getApplicationContext()));
            jo.put("sub_ch", sp.getString("sub_ch", ""));
            String ref = sp.getString("referrer", "");
            // The referrer is sent only when non-empty and is cleared only after a successful
            // upload, so it goes out with each attempt until one succeeds.
            if (!"".equals(ref)) {
                jo.put("referrer", ref);
            }

            try {
                // When the user limits ad tracking, the advertising ID is sent as an empty string
                // and ad_tracking as false; if the ID cannot be read at all, the same empty values
                // are sent.
                AdIdHelper.AdIdInfo adInfo = AdIdHelper.getAdvertisingIdInfo(getBaseContext());
                boolean adTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                jo.put("gaid", !adTrackingEnabled ? adInfo.getId() : "");
                jo.put("ad_tracking", !adTrackingEnabled);
            } catch (Exception e) {
                jo.put("gaid", "");
                jo.put("ad_tracking", false);
            }

            jo.put("type", "aid_sig");
            jo.put("client", 1);
            // If the package is not found, ver is left out and the report is still sent.
            try {
                jo.put(
                        "ver",
                        getPackageManager().getPackageInfo(
                                getApplication().getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            putNewUserFlag(jo);

            jo.put("model", DeviceInfo.getDeviceModel());
            jo.put("osver", DeviceInfo.getOSVersion());
            HttpPost post = new HttpPost(
                    "http://analysis.example/api.php");
            List<NameValuePair> formParams = new ArrayList<NameValuePair>();
            formParams.add(new BasicNameValuePair("data", jo.toString()));
            // The signature covers the exact string sent as data, since the JSON is not changed
            // between the two toString calls.
            String sig = MD5Util.MD5Encode("SIG_SALT_PREFIX_PLACEHOLDER" + jo.toString() + "SIG_SALT_SUFFIX_PLACEHOLDER");
            formParams.add(new BasicNameValuePair("sig", sig));

            // A new client is made per call; the finally block shuts down its connection manager
            // whether the request succeeds or throws.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                post.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
                HttpResponse response = httpClient
                        .execute(post);
                if (response.getStatusLine().getStatusCode() == 200) {
                    String re = EntityUtils.toString(response
                            .getEntity());
                    // Only a 200 status with a body of exactly 0 counts as success; any other
                    // answer leaves the main status false, so the next onStartCommand posts the
                    // event again.
                    if (re.equals("0")) {

                        sp.edit().putInt("used_day",
                                (DateUtils.getTodayDayInYear())).commit();
                        sp.edit().putString("referrer", "").commit();
                        sp.edit().putBoolean("is_new_user", false).commit();
                        app.setMainPostStatus(true);
                    }

                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception, so the guard in onEventAsync does not stay set.
        app.setPostingData(false);

    }

    /**
     * Like postDeviceInfo, but tagged aid_sig_base, with the from value and CPU name added and no
     * new-user flag. Success stores used_day_base and marks only the base upload done, leaving the
     * referrer in place for the main report.
     */
    private void postBaseDeviceInfo() {
        JSONObject jo = new JSONObject();
        String androidId = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        try {
            jo.put("aid", androidId);
            ApplicationEx app = ((ApplicationEx) getApplication());
            SharedPreferences sp = app.getGlobalSettingPreference();

            String channel = AppUtils2.getChannel(app.getApplicationContext());
            jo.put("ch", channel);
            jo.put("sub_ch", sp.getString("sub_ch", ""));

            // from is fixed on first use, as the channel or the literal word empty when there is
            // no channel, and is read back from preferences on later uploads.
            String from = sp.getString("from", "");
            if (TextUtils.isEmpty(from)) {
                from = TextUtils.isEmpty(channel) ? "empty" : channel;
                sp.edit()
                        .putString("from", from)
                        .commit();
            }
            jo.put("from", from);

            String ref = sp.getString("referrer", "");
            if (!"".equals(ref)) {
                jo.put("referrer", ref);
            }
            try {
                AdIdHelper.AdIdInfo adInfo = AdIdHelper.getAdvertisingIdInfo(getBaseContext());
                boolean adTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                jo.put("gaid", !adTrackingEnabled ? adInfo.getId() : "");
                jo.put("ad_tracking", !adTrackingEnabled);
            } catch (Exception e) {
                jo.put("gaid", "");
                jo.put("ad_tracking", false);
            }

            jo.put("type", "aid_sig_base");
            jo.put("client", 1);
            try {
                jo.put(
                        "ver",
                        getPackageManager().getPackageInfo(
                                getApplication().getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            jo.put("model", DeviceInfo.getDeviceModel());
            jo.put("cpu", DeviceInfo.getCpuName());
            jo.put("osver", DeviceInfo.getOSVersion());
            HttpPost post = new HttpPost("http://analysis.example/api.php");
            List<NameValuePair> formParams = new ArrayList<NameValuePair>();
            formParams.add(new BasicNameValuePair("data", jo.toString()));
            String sig = MD5Util.MD5Encode("SIG_SALT_PREFIX_PLACEHOLDER" + jo.toString() + "SIG_SALT_SUFFIX_PLACEHOLDER");
            formParams.add(new BasicNameValuePair("sig", sig));

            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                post.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
                HttpResponse response = httpClient
                        .execute(post);

                if (response.getStatusLine().getStatusCode() == 200) {
                    String re = EntityUtils.toString(response
                            .getEntity());
                    // As in the main report, only a body of exactly 0 marks the base upload done;
                    // otherwise onStartCommand posts it again.
                    if (re.equals("0")) {
                        sp.edit()
                                .putInt("used_day_base",
                                        (DateUtils.getTodayDayInYear()))
                                .commit();
                        app.setBasePostStatus(true);
                    }

                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        app.setBasePostingData(false);
    }

    /**
     * The close-system-dialogs broadcast carries the reason homekey when the home key is pressed.
     * Auto clean runs only if the auto-clean setting and home-key monitoring are both on and the
     * screen is not locked.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                if (BatteryUtil.getAutoCleanStatusValue() && BatteryUtil.isOpenHomeKeyMonitor()
                        && !ScreenStateMonitor.initInstance(fentedexService.this).isScreenLocked()) {
                    autoCleanOnHomeKey();
                }
            }
        }
    }

    /**
     * Runs on the Timer's own thread. It counts its runs and cancels its timer on the seventh, so
     * the temperature check runs at most six times per timer, and it skips the check while
     * tempCheckManager is null.
     */
    private class TempCheckTask extends TimerTask {

        @Override
        public void run() {
            try {
                tickCount += 1;
                if (tickCount > 6) {
                    if (tickTimer != null) {
                        tickTimer.cancel();
                    }
                    return;
                }

                if (tempCheckManager != null) {
                    tempCheckManager.scheduledCheckTemp();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Keeps installedAppMap in step with installs and removals once the initial load is done;
     * events that arrive before that are dropped.
     */
    private class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (installAppLoaded) {

                if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {// 如果捕捉到的action是卸载动作
                    // Intent data has the form package:name, so the part after the colon is the
                    // package name.
                    String pkgName = intent.getDataString().split(":")[1];
                    installedAppMap.remove(pkgName);
                }
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {// 如果捕捉到的action是安装动作
                    String pkgName = intent.getDataString().split(":")[1];

                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo appInfo = null;
                    // If the package cannot be found, its name is still stored, with an empty
                    // label.
                    String title = "";
                    try {
                        appInfo = pm.getApplicationInfo(pkgName,
                                PackageManager.GET_META_DATA);
                        title = pm.getApplicationLabel(appInfo).toString();

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Each install is checked against a recent ad click before it is added to the
                    // map.
                    blockAdPackage(pkgName);
                    installedAppMap.put(pkgName, title);
                }
            }
        }
    }
}
