package com.dalrotor.removal.for_.android.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.conversiontracking.R;
import com.fentedex.ads.core.AdController;
import com.fentedex.util.AdUtils;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.ChargingUtil;
import com.fentedex.util.DeviceInfo;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.ImageLoader;
import com.fentedex.util.LanguageUtil;
import com.fentedex.util.NetworkTrafficMonitor;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.prefs.PrefsCache;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.activity.JunkClearActivity;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.activity.NetSpeedActivity;
import com.dalrotor.removal.for_.android.activity.SplashActivity;
import com.dalrotor.removal.for_.android.activity.ToolBarBoostActivity;
import com.dalrotor.removal.for_.android.activity.TorchActivity;
import com.dalrotor.removal.for_.android.card.NotificationAccessChecker;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.model.bean.NotificationItem;
import com.dalrotor.removal.for_.android.model.event.BooleanHolder;
import com.dalrotor.removal.for_.android.model.event.EmptyModelI;
import com.dalrotor.removal.for_.android.model.event.EmptyModelW;
import com.dalrotor.removal.for_.android.model.event.EmptyModelY;
import com.dalrotor.removal.for_.android.model.event.InstallState;
import com.dalrotor.removal.for_.android.model.event.MemoryInfo;
import com.dalrotor.removal.for_.android.model.event.MemoryUsage;
import com.dalrotor.removal.for_.android.model.event.SwitcherState;
import com.dalrotor.removal.for_.android.model.event.TextHolder2;
import com.dalrotor.removal.for_.android.model.event.UnusedModelDt;
import com.dalrotor.removal.for_.android.quietnotifications.QuietNotificationsActivity;
import com.dalrotor.removal.for_.android.quietnotifications.QuietPreferences;
import com.dalrotor.removal.for_.android.quietnotifications.QuietState;
import com.dalrotor.removal.for_.android.quietnotifications.storage.DaoFactory;
import com.dalrotor.removal.for_.android.quietnotifications.storage.QuietNotificationDao;
import com.dalrotor.removal.for_.android.service.NotificationMonitorService;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.dalrotor.removal.for_.android.smartlock.SmartLockManager;
import com.dalrotor.removal.for_.android.view.CircleProgressBar;
import com.dalrotor.removal.for_.android.view.dialog.WarningDialog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ToolsbarManager {

    /**
     * Message code sent from toggleWifi, which runs on a worker thread, so that the toast is shown
     * by the handler's thread instead.
     */
    private static final int MESSAGE_NO_WIFI = 1;

    /**
     * Singleton set by initInstance and cleared by unregister, so the next initInstance call
     * builds a fresh manager with new receivers and a new button token.
     */
    private static ToolsbarManager instance = null;

    private ApplicationEx app;

    /**
     * Registered in initButtonReceiver for both the button-click action and the torch-page-change
     * action, and unregistered in unregister.
     */
    public ButtonBroadcastReceiver buttonReceiver;
    private WifiManager wifiManager;
    private boolean batteryAppInstalled = false;
    /**
     * Decides what the btnDualMic button does and whether updateNotification forces the stored
     * torch state off; set at construction, by InstallState events, and cleared when launching
     * that package throws.
     */
    private boolean flashlightAppInstalled = false;

    private long lastTime = 0;
    private AppUtils2 appHelper;
    DeviceInfo memoryHelper;
    /**
     * Dialog built once here and shown on the main looper from updateNotification when
     * shouldShowWhatsApp allows it.
     */
    private WarningDialog whatsAppLayer;
    /**
     * Cached ring image for the memory slot; updateNotification rebuilds it only when it is null
     * or ramPercent changed since the previous rebuild.
     */
    Bitmap percentageBitmap = null;
    /**
     * Visit count that lets the first dialog show before the two-day wait is over; each refresh
     * that finds com.whatsapp in front adds one.
     */
    private int maxWhatsAppTimes = 1800;
    /**
     * Set in the constructor to 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an int;
     * minimum gap between later dialog shows.
     */
    private int weekIntervalMs;
    /**
     * Field initializers run in textual order, so maxWhatsAppTimes is already 1800 here and this
     * becomes 7 * 1800 = 12,600 visits for later shows.
     */
    private int whatsAppTimesThreshold = 7 * maxWhatsAppTimes;
    /**
     * 130 random bits written in base 32 (at most 26 characters), put into every broadcast
     * PendingIntent and compared in ButtonBroadcastReceiver; a click broadcast without this exact
     * value is ignored, and a new instance gets a new value.
     */
    private final String buttonToken = new BigInteger(130, new SecureRandom()).toString(32);

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the manager; any exception while showing the toast is swallowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MESSAGE_NO_WIFI: {
                        showToast(R.string.no_wifi);
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {

            }
        }
    };
    /**
     * Owning service, used as the Context for receivers, system services, PendingIntents and
     * startForeground.
     */
    private fentedexService service;

    /**
     * True when the refresh comes from periodicCheck and false when it comes from
     * showNotification; only when true does updateNotification sample and show the download speed.
     */
    private boolean showNetSpeed = false;
    /**
     * Previous cumulative reading from AdUtils.getDownloadNetSpeed; 0 means no reading yet, which
     * makes the first sample show a speed of 0.
     */
    private long lastDownloadSpeed;
    /**
     * Panel built by the latest updateNotification; the torch-page-change branch only acts once
     * this is non-null.
     */
    private RemoteViews remoteViews;
    /**
     * Written from the is_torch_on value, or forced false when the external flashlight package is
     * installed, and put into the dual-mic button intent as ButtonStatus.
     */
    private boolean torchOn = false;
    /**
     * Never reassigned here, so every rebuild passes the same when value of 0 to setWhen.
     */
    private long notificationWhen = 0;
    /**
     * Cleared by checkStatusBarSupport; decides which of the two PendingIntent wirings
     * updateNotification uses.
     */
    private boolean supported = true;
    /**
     * Last used-memory percentage shown; updateNotification compares it before and after
     * recomputing to set percentChanged.
     */
    private int ramPercent = 0;
    /**
     * Time of the last accepted torch launch, used by startTorch to drop clicks closer than 1000
     * ms.
     */
    private long lastTorchClickTime = 0;
    /**
     * -1 means no pending value; a MemoryUsage event stores a percentage here, the next
     * updateNotification uses it instead of computing one and then resets it to -1.
     */
    private int memPercentFromEvent = -1;
    /**
     * True when the latest rebuild saw ramPercent change; only then is the cached ring bitmap
     * replaced.
     */
    private boolean percentChanged = false;
    /**
     * Timer whose task runs periodicCheck every 4000 ms on the timer's own thread; cancelled and
     * recreated by BooleanHolder events.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;
    /**
     * Holds "com.whatsapp" after a rebuild sees that package in front and is cleared when a
     * launcher is seen.
     */
    private String lastForegroundPkg;
    /**
     * Refreshed at the start of each rebuild by updateWifiState and used to pick the wifi icon.
     */
    private boolean wifiEnabled = false;
    /**
     * Launcher package names, loaded lazily from the first rebuild that finds this list null or
     * empty.
     */
    private List<String> homePackages;

    private ToolsbarManager(fentedexService service) {
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, within int range.
        this.weekIntervalMs = 7 * 24 * 60 * 60 * 1000;
        this.service = service;
        this.app = (ApplicationEx) service.getApplication();
        this.memoryHelper = new DeviceInfo(this.service);
        this.appHelper = new AppUtils2(this.service);
        whatsAppLayer = new WarningDialog(this.service, null);

        // EventBus throws if the same subscriber registers twice, so registration only happens
        // when this object is not yet registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Registered before any panel is built, so broadcast buttons in the first notification
        // already have a receiver.
        initButtonReceiver();

        LanguageUtil.initLanguage(service);

        checkInstalledApps();

        // Wifi setup, the connectivity receiver and the quiet-notification check run off the
        // caller's thread and race the rest of the constructor; until initWifi sets wifiManager,
        // updateWifiState leaves wifiEnabled false.
        new Thread(new Runnable() {
            @Override
            public void run() {

                initWifi();
                registerConnectivityReceiver();
                checkQuietNotifications();
            }
        }).start();

        checkStatusBarSupport();

        // The "notification" preference, default true, gates the whole toolbar here and in most
        // event handlers.
        if (app.getGlobalSettingPreference().getBoolean("notification", true)) {
            // ramPercent is filled first, so the first rebuild compares it with a fresh value; the
            // ring bitmap is still built because it starts out null.
            ramPercent = computeRamPercent();
            showNotification();
        } else {
            // cancelNotification ignores its id and calls stopForeground(true) on the service.
            cancelNotification(1);
        }

        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {

                try {
                    periodicCheck();
                } catch (Exception ignored) {
                }
            }
        };
        // First run has no delay and then repeats every 4000 ms; periodicCheck's exceptions are
        // caught inside the task because an uncaught exception in a TimerTask ends the Timer's
        // thread and stops all later runs.
        refreshTimer.schedule(refreshTask, 0, 4000);
        lastForegroundPkg = "";
        homePackages = new ArrayList<>();

    }

    private ConnectivityReceiver connectivityReceiver;

    /**
     * Listens for connectivity changes; called from the constructor's worker thread, and a
     * NullPointerException during setup is swallowed, leaving the receiver unregistered.
     */
    private void registerConnectivityReceiver() {
        try {
            connectivityReceiver = new ConnectivityReceiver();
            connectivityFilter = new IntentFilter();
            // This string is the connectivity-change broadcast action defined by the platform.
            connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            service.registerReceiver(connectivityReceiver, connectivityFilter);
        } catch (NullPointerException e) {

        }
    }

    /**
     * Runs only when the quiet-notifications switch is on and notification access is granted; any
     * failure is swallowed.
     */
    private void checkQuietNotifications() {
        try {
            if (QuietPreferences.getPreference(service).getBoolean("quiet_notifications_switch", false)
                    && NotificationAccessChecker.isEnabled(service)) {

                // Copies the monitor service's list so the checks and the loop in
                // showQuietNotification work on a snapshot.
                ArrayList<NotificationItem> newList = new ArrayList<>(NotificationMonitorService.syncedNotifications);
                if (newList.size() == 0) {
                    // When the in-memory list is empty, stored items from the DAO are used
                    // instead.
                    QuietNotificationDao dao = (QuietNotificationDao) DaoFactory.getInstance()
                            .createItemDao(1);
                    newList.addAll(dao.findAllItems());
                }
                // Still empty means showQuietNotification(false, ...) cancels notification 211;
                // otherwise it is posted with the list.
                if (newList.size() == 0) {
                    showQuietNotification(false, newList);
                } else {
                    showQuietNotification(true, newList);
                }
            }
        } catch (Exception e) {

        }
    }

    private IntentFilter connectivityFilter;

    // Clickable notification targets need StatusBarManager to collapse the panel.
    private void checkStatusBarSupport() {
        try {
            // The "statusbar" system service being null marks the device unsupported, but the
            // remaining checks still run.
            if (service.getSystemService("statusbar") == null) {
                supported = false;
            }
            // Class.forName throws rather than returning null, so a missing class reaches the
            // ClassNotFoundException handler below.
            final Class statusBarClass = Class.forName("android.app.StatusBarManager");
            if (statusBarClass == null) {
                supported = false;
            }
            Method collapse;
            // The collapse method is looked up under two names in turn; when neither exists the
            // device is marked unsupported.
            try {
                collapse = statusBarClass.getMethod("collapse");
            } catch (NoSuchMethodException unused) {
                try {
                    collapse = statusBarClass.getMethod("collapsePanels");
                } catch (NoSuchMethodException sException) {
                    collapse = null;
                }
            }
            if (collapse == null) {
                supported = false;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            supported = false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            supported = false;
        }
    }

    /**
     * On a connectivity change that leaves the device connected, asks AdController whether its
     * "DEFAULT" data is usable and, if not, tells the application through setAdManagerData(false).
     */
    private class ConnectivityReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) && (AppLockUtil.isNetworkConnected(context))) {

                AdController instance = AdController.getInstance(context);

                boolean isDataOK = instance.isDataOK("DEFAULT");

                if (!isDataOK) {
                    ApplicationEx.getInstance().setAdManagerData(false);
                }

            }
        }
    }

    /**
     * Rebuilds the panel on wifi state changes so the wifi icon follows the radio, only while the
     * toolbar preference is on and the toolbar is not suspended.
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD && WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
                    && app.getGlobalSettingPreference().getBoolean("notification", true)) {
                if (!ApplicationEx.toolbarSuspended) {
                    updateNotification();
                }
            }
        }
    }

    /**
     * Handles both the panel's click broadcasts and the torch page's state broadcasts; onReceive
     * is synchronized on the receiver, and each call is wrapped in a logging session start and
     * end.
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {

        @SuppressLint("InlinedApi")
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            EventLogger2.onStartSession(service);
            String action = intent.getAction();
            // Click broadcasts are acted on only when their ButtonToken extra equals this
            // instance's token.
            if (action.equals("com.notifications.intent.action.ButtonClick")
                    && buttonToken.equals(intent.getStringExtra("ButtonToken"))) {
                // ButtonId defaults to 0 when missing, which matches no case, so such a broadcast
                // does nothing.
                switch (intent.getIntExtra("ButtonId", 0)) {

                    // updateNotification attaches activity PendingIntents to btnJunk,
                    // btnTemperature and btn_netspeed_toolsbar, so these three cases run only for
                    // a broadcast carrying those ids.
                    case R.id.btnJunk:
                        collapseNotification(service);
                        Intent i2 = new Intent(service, JunkClearActivity.class);
                        i2.putExtra("tomain", true);
                        i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        service.startActivity(i2);
                        break;
                    case R.id.btnTemperature:
                        collapseNotification(service);
                        Intent netSpeed = new Intent(service, MainActivity.class);
                        netSpeed.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        netSpeed.putExtra("todevice", 1);
                        netSpeed.putExtra("mainpageTab", 2);
                        netSpeed.putExtra("deviceInfoTab", 1);
                        service.startActivity(netSpeed);
                        break;
                    case R.id.btn_netspeed_toolsbar:

                        collapseNotification(service);
                        Intent net = new Intent(service, NetSpeedActivity.class);
                        net.putExtra("bar_to_speed", true);
                        net.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        service.startActivity(net);

                        break;
                    // The btnTorch id carries the wifi toggle (logged as "Tools-Wifi"); toggleWifi
                    // runs on a new thread and reports failure through the handler.
                    case R.id.btnTorch: {
                        ChargingUtil.sendBaseStatInfo((ApplicationEx) service.getApplication());
                        EventLogger2.logEvent("Tools-Wifi");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                toggleWifi();
                            }
                        }).start();
                        break;
                    }

                    // The btnDualMic id carries the flashlight: it opens the external package when
                    // installed and, if launching it throws, marks that package as absent and
                    // falls back to TorchActivity.
                    case R.id.btnDualMic:
                        ChargingUtil.sendBaseStatInfo((ApplicationEx) service.getApplication());
                        EventLogger2.logEvent("Tools-FlashLight");
                        if (flashlightAppInstalled) {
                            try {
                                collapseNotification(service);
                                appHelper.openApp("com.fentedex.flashlight");

                            } catch (Exception ex) {
                                flashlightAppInstalled = false;
                                startTorch(intent);
                            }
                        } else {
                            startTorch(intent);

                        }
                        break;
                }
            }
            // Checked for every broadcast, independent of the token check above; the torch_status
            // extra picks the icon, and showNotification then rebuilds the panel.
            if (action.equals("com.dalrotor.removal.for.android.torchpage.change")) {
                if (remoteViews != null) {
                    if (intent.getBooleanExtra("torch_status", false)) {
                        remoteViews.setImageViewResource(R.id.btnTorchIcon, R.drawable.btn_bar_mic_on);
                    } else {
                        remoteViews.setImageViewResource(R.id.btnTorchIcon, R.drawable.btn_bar_mic);
                    }
                    showNotification();
                }
            }
            EventLogger2.onEndSession(service);

        }
    }

    /**
     * Collapses the notification shade before showing a short, centered toast.
     */
    private void showToast(int msg) {

        collapseNotification(service);
        Toast toast = Toast.makeText(service, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    /**
     * Debounced launch of TorchActivity: with clicks at 5000 ms and 5600 ms the second is dropped
     * (600 ≤ 1000), and one at 6100 ms is accepted; exceptions are printed and otherwise ignored.
     */
    private void startTorch(Intent intent) {
        try {
            long time = System.currentTimeMillis();
            if (time - lastTorchClickTime > 1000) {
                lastTorchClickTime = time;
                collapseNotification(service);
                // Records in the global preferences that the torch was opened from the toolbar,
                // committed synchronously before the activity starts.
                app.getGlobalSettingPreference().edit().putBoolean("is_torch_by_toolbar", true).commit();
                Intent splash = new Intent(service, TorchActivity.class);
                splash.putExtra("referrer", 0);
                splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(splash);
                updateNotification();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts or cancels the quiet-notifications summary under id 211, separate from the toolbar's
     * foreground id 1; any exception is swallowed.
     */
    private void showQuietNotification(boolean showOrHide, List<NotificationItem> list) {
        try {

            NotificationManager mNotificationManager =
                    (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

            int size = list.size();

            int count = 0;
            // At most five distinct packages are counted, and icons are loaded only while fewer
            // than four have been placed.
            int cfgTimes = 5;
            int cfgLoadTimes = 4;
            int[] imageViewIds = {R.id.ivPkg1, R.id.ivPkg2, R.id.ivPkg3, R.id.ivPkg4};
            List<String> packageNames = new ArrayList<String>();
            // An empty list or showOrHide false skips building and cancels id 211 in the else
            // branch.
            if (showOrHide && size != 0) {
                Intent intent = new Intent(service, QuietNotificationsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("fromWarning", 1);
                // Request code 0 with FLAG_UPDATE_CURRENT means each post updates the extras of
                // the same PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(service, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                RemoteViews RemoteV = new RemoteViews(service.getPackageName(), R.layout.quiet_notification_panel_layout);
                // Count up to five distinct packages; icons are loaded for the first four only.
                for (int i = 0; i < list.size(); i++) {
                    // Example: packages A, A, B, C, D, E, F give A, B, C and D icons, E only
                    // raises count to 5, and the loop stops before F.
                    if (count == cfgTimes) {
                        break;
                    }
                    boolean isSame = false;
                    // Linear scan of names already placed; duplicates of a package are skipped
                    // without raising count.
                    for (String packageName : packageNames) {
                        if (list.get(i).getPackageName().equals(packageName)) {
                            isSame = true;
                            break;
                        }
                    }
                    if (isSame) {
                        continue;
                    }
                    if (count < cfgLoadTimes) {
                        Bitmap bitmap;
                        try {
                            // Icons are requested at 24 dp square; a failure or a null result
                            // falls back to the platform's default app icon.
                            bitmap = ImageLoader.getInstance().loadImage(list.get(i).getPackageName(), service,
                                    ViewUtils.dpToPx(service, 24),
                                    ViewUtils.dpToPx(service, 24));
                        } catch (Exception e) {
                            bitmap = null;
                        }
                        if (bitmap == null) {
                            RemoteV.setImageViewResource(imageViewIds[count], android.R.drawable.sym_def_app_icon);
                        } else {
                            RemoteV.setImageViewBitmap(imageViewIds[count], bitmap);
                        }

                        // Names are inserted at the front of the list, so index 0 holds the most
                        // recently placed package.
                        packageNames.add(0, list.get(i).getPackageName());
                    }
                    count++;
                }

                // With one distinct package its app name is shown in place of the extra icons;
                // with two to four, that many icon slots stay visible.
                if (count == 1) {
                    RemoteV.setTextViewText(R.id.tvPkg, AppUtils2.getNameByPackage(service, packageNames.get(0)));
                    RemoteV.setViewVisibility(R.id.tvPkg, View.VISIBLE);
                    RemoteV.setViewVisibility(imageViewIds[1], View.GONE);
                    RemoteV.setViewVisibility(imageViewIds[2], View.GONE);
                    RemoteV.setViewVisibility(imageViewIds[3], View.GONE);
                    RemoteV.setViewVisibility(R.id.tvEtc, View.GONE);
                } else if (count <= 4) {
                    if (count == 4) {
                        RemoteV.setViewVisibility(R.id.tvPkg, View.GONE);
                        RemoteV.setViewVisibility(imageViewIds[1], View.VISIBLE);
                        RemoteV.setViewVisibility(imageViewIds[2], View.VISIBLE);
                        RemoteV.setViewVisibility(imageViewIds[3], View.VISIBLE);
                        RemoteV.setViewVisibility(R.id.tvEtc, View.GONE);
                    }
                    if (count == 3) {
                        RemoteV.setViewVisibility(R.id.tvPkg, View.GONE);
                        RemoteV.setViewVisibility(imageViewIds[1], View.VISIBLE);
                        RemoteV.setViewVisibility(imageViewIds[2], View.VISIBLE);
                        RemoteV.setViewVisibility(imageViewIds[3], View.GONE);
                        RemoteV.setViewVisibility(R.id.tvEtc, View.GONE);
                    }
                    if (count == 2) {
                        RemoteV.setViewVisibility(R.id.tvPkg, View.GONE);
                        RemoteV.setViewVisibility(imageViewIds[1], View.VISIBLE);
                        RemoteV.setViewVisibility(imageViewIds[2], View.GONE);
                        RemoteV.setViewVisibility(imageViewIds[3], View.GONE);
                        RemoteV.setViewVisibility(R.id.tvEtc, View.GONE);
                    }
                } else {
                    RemoteV.setViewVisibility(R.id.tvPkg, View.GONE);
                    RemoteV.setViewVisibility(imageViewIds[1], View.VISIBLE);
                    RemoteV.setViewVisibility(imageViewIds[2], View.VISIBLE);
                    RemoteV.setViewVisibility(imageViewIds[3], View.VISIBLE);
                    RemoteV.setViewVisibility(R.id.tvEtc, View.VISIBLE);
                }

                // Shows the total number of items in the list, duplicates included, not the number
                // of distinct packages.
                RemoteV.setTextViewText(R.id.tvNum, size + " ");
                RemoteV.setTextViewText(R.id.tvHide, service.getResources().getString(R.string.hide));
                RemoteV.setViewVisibility(R.id.tvHide, View.VISIBLE);
                RemoteV.setViewVisibility(R.id.tvNum, View.VISIBLE);

                RemoteV.setTextViewText(R.id.tvTitle, service.getResources().getString(R.string.merge_cleaner));
                // Tapping the title or the notification body opens QuietNotificationsActivity with
                // fromWarning set to 1.
                RemoteV.setOnClickPendingIntent(R.id.tvTitle, pendingIntent);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(service).setSmallIcon(R.drawable.ic_stat_notify)
                                .setContentTitle(service.getResources().getString(R.string.quiet_noti_showing))
                                .setContentText(service.getResources().getString(R.string.quiet_noti_tap))
                                .setOngoing(true)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setAutoCancel(false)
                                .setContent(RemoteV)
                                .setGroup("Quiet")
                                .setContentIntent(pendingIntent);

                if (showOrHide) {
                    mNotificationManager.notify(211, mBuilder.build());
                } else {
                    mNotificationManager.cancel(211);
                }
            } else {

                mNotificationManager.cancel(211);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the toolbar panel from scratch and hands it to startForeground; synchronized
     * because it is called from the timer thread as well as from EventBus main-thread handlers and
     * receivers.
     */
    private synchronized void updateNotification() {
        try {

            // Reads the wifi radio state first so the icon chosen below is current.
            updateWifiState();
            NotificationCompat.Builder builder;
            int temp = ramPercent;
            // A pending event value wins over a fresh computation; for example, a MemoryUsage
            // event storing 72 is shown once and then reset at the end of this method.
            ramPercent = memPercentFromEvent == -1 ? computeRamPercent() : memPercentFromEvent;
            builder = new NotificationCompat.Builder(service);

            // Compares with the value from before this rebuild; only a change makes the ring
            // bitmap be redrawn below.
            if (temp != ramPercent) {
                percentChanged = true;
            } else {
                percentChanged = false;
            }
            builder.setOngoing(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setWhen(notificationWhen);
            String title = "";
            title = service.getResources().getString(R.string.boost_ns_notifi_title);

            builder.setContentTitle(title);
            RemoteViews contentViews = new RemoteViews(service.getPackageName(), R.layout.view_status_bar_panel_container);

            contentViews.setTextViewText(R.id.tvJunk, service.getResources().getString(R.string.merge_cleaner));
            contentViews.setTextViewText(R.id.tvMemInfo, service.getResources().getString(R.string.manage_now));
            contentViews.setTextViewText(R.id.tvTemperature, service.getResources().getString(R.string.currentbatterytemperature));
            contentViews.setTextViewText(R.id.tvTorch, service.getResources().getString(R.string.flashlight));

            if (app != null) {
                if (app.getGlobalSettingPreference().getBoolean("isShowJunkCleanDot", false)) {
                    contentViews.setViewVisibility(R.id.junk_dot, View.VISIBLE);
                } else {
                    contentViews.setViewVisibility(R.id.junk_dot, View.GONE);
                }
            }

            // The speed sample runs only on timer-driven refreshes; event-driven refreshes leave
            // the speed text unset in the new panel.
            if (showNetSpeed) {
                long allSpeed = 0;

                long downloadSpeed = AdUtils.getDownloadNetSpeed();
                if (downloadSpeed >= 0) {
                    // The first valid reading initializes the baseline, so the first delta is 0
                    // and the panel shows a speed of zero.
                    if (lastDownloadSpeed == 0) {
                        lastDownloadSpeed = downloadSpeed;
                    }
                    // A quarter of the change between samples. For example, 400 KB then 600 KB
                    // shows 50 KB/s. A negative delta, or a negative reading that skips this block,
                    // ends up as 0 below.
                    allSpeed = (downloadSpeed - lastDownloadSpeed) / 4;
                    lastDownloadSpeed = downloadSpeed;
                }

                if (allSpeed < 0) {
                    allSpeed = 0;
                }
                // Above 100 * 1024 = 102,400 (in the units of the reading) the text turns orange
                // and the rising-speed icon is used.
                if (allSpeed > 100 * 1024) {
                    contentViews.setTextColor(R.id.tvMemPercent, service.getResources().getColor(R.color.orange_main));
                    contentViews.setImageViewResource(R.id.iv_netspeed_toolsbar, R.drawable.tab_speed_rate_up);
                } else {
                    contentViews.setTextColor(R.id.tvMemPercent, service.getResources().getColor(R.color.speed_normal_color));
                    contentViews.setImageViewResource(R.id.iv_netspeed_toolsbar, R.drawable.tab_speed_rate_normal);
                }
                contentViews.setTextViewText(R.id.tvMemPercent, SizeFormatter.valueToDiskSize(allSpeed) + "/s");
                // Turns the traffic monitor's refresh on while speeds are shown;
                // cancelNotification and a pausing BooleanHolder event turn it off.
                NetworkTrafficMonitor.getInstance(service).setRefresh(true);
                contentViews.setTextViewText(R.id.tvAppName, NetworkTrafficMonitor.getInstance(service).getMaxNetApp());
            }

            contentViews.setTextViewText(R.id.tvWifi, service.getResources().getString(R.string.manage));
            // Kept so the torch-page-change broadcast can find out whether a panel exists yet.
            remoteViews = contentViews;

            // Supported devices route panel taps through SplashActivity with goto_activity 1 to 3
            // and from_toolsbar; the else branch opens the target activities directly.
            if (supported) {
                Intent i = new Intent(service, SplashActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("tomain", true);
                i.putExtra("goto_activity", 1);
                i.putExtra("from_toolsbar", true);
                // Request codes are the truncated uptime plus 1 to 6, so each button gets its own
                // PendingIntent and FLAG_UPDATE_CURRENT does not overwrite another button's
                // extras; an uptime of 100000 gives 100001 junk, 100002 boost, 100003 wifi, 100004
                // speed, 100005 torch and 100006 temperature.
                int time = (int) SystemClock.uptimeMillis();
                PendingIntent j = PendingIntent.getActivity(service, time + 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
                contentViews.setOnClickPendingIntent(R.id.btnJunk, j);

                try {
                    Intent k = new Intent(service, ToolBarBoostActivity.class);
                    k.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent l = PendingIntent.getActivity(service, time + 2, k, PendingIntent.FLAG_UPDATE_CURRENT);
                    contentViews.setOnClickPendingIntent(R.id.btn_mem_toolsbar, l);
                } catch (Exception e) {
                }

                // The ring bitmap is created on first use and otherwise replaced only when the
                // percentage changed.
                if (percentageBitmap == null) {
                    percentageBitmap = createPercentageBitmapByLayout(ramPercent);
                } else {
                    if (percentChanged) {
                        // On API 26 and later the previous bitmap is not recycled and is left to
                        // the garbage collector; below that it is recycled before being replaced.
                        if (Build.VERSION.SDK_INT >= 26) {
                        } else {
                            percentageBitmap.recycle();
                        }

                        percentageBitmap = createPercentageBitmapByLayout(ramPercent);
                    }
                }
                contentViews.setImageViewBitmap(R.id.memoryper, percentageBitmap);

                Intent intentSpeed = new Intent(service, SplashActivity.class);
                intentSpeed.putExtra("bar_to_speed", true);
                intentSpeed.putExtra("goto_activity", 2);
                intentSpeed.putExtra("from_toolsbar", true);
                intentSpeed.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent speedPending = PendingIntent.getActivity(service, time + 4, intentSpeed, PendingIntent.FLAG_UPDATE_CURRENT);
                contentViews.setOnClickPendingIntent(R.id.btn_netspeed_toolsbar, speedPending);

                // Despite the btnTorch id this is the wifi button; the broadcast is limited to
                // this package by setPackage and carries the token that ButtonBroadcastReceiver
                // checks.
                Intent torchIntent = new Intent("com.notifications.intent.action.ButtonClick");
                torchIntent.setPackage(service.getPackageName());
                torchIntent.putExtra("ButtonToken", buttonToken);
                torchIntent.putExtra("ButtonId", R.id.btnTorch);
                PendingIntent wiFiPending = PendingIntent.getBroadcast(service, time + 3, torchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                contentViews.setOnClickPendingIntent(R.id.btnTorch, wiFiPending);

                if (wifiEnabled) {
                    contentViews.setImageViewResource(R.id.btnWifi, R.drawable.btn_bar_wifi);
                } else {
                    contentViews.setImageViewResource(R.id.btnWifi, R.drawable.btn_bar_wifi_no);
                }

                Intent intentTorch = new Intent("com.notifications.intent.action.ButtonClick");
                intentTorch.setPackage(service.getPackageName());
                intentTorch.putExtra("ButtonToken", buttonToken);
                intentTorch.putExtra("ButtonId", R.id.btnDualMic);
                intentTorch.putExtra("ButtonStatus", torchOn);
                PendingIntent torchPending = PendingIntent.getBroadcast(service, time + 5, intentTorch, PendingIntent.FLAG_UPDATE_CURRENT);
                contentViews.setOnClickPendingIntent(R.id.btnDualMic, torchPending);

                // When the external flashlight package is installed, the stored torch state is
                // written as false and the off icon is shown.
                if (flashlightAppInstalled) {
                    try {
                        torchOn = false;
                        PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(), "is_torch_on", torchOn);
                        contentViews.setImageViewResource(R.id.btnTorchIcon, R.drawable.btn_bar_mic);
                    } catch (Exception e2) {
                    }

                } else {
                    // Otherwise the icon follows the stored is_torch_on value.
                    torchOn = (boolean) PrefsCache.getByTransfer(ApplicationEx.getInstance().getApplicationContext(), "is_torch_on", false);
                    if (torchOn) {
                        contentViews.setImageViewResource(R.id.btnTorchIcon, R.drawable.btn_bar_mic_on);
                    } else {
                        contentViews.setImageViewResource(R.id.btnTorchIcon, R.drawable.btn_bar_mic);

                    }
                }

                Intent intentTemperature = new Intent(service, SplashActivity.class);
                intentTemperature.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentTemperature.putExtra("todevice", 1);
                intentTemperature.putExtra("from_toolsbar", true);
                intentTemperature.putExtra("goto_activity", 3);
                PendingIntent temperaturePending = PendingIntent.getActivity(service, time + 6, intentTemperature, PendingIntent.FLAG_UPDATE_CURRENT);

                int temp1c = 0;
                // Battery temperature is used when positive, otherwise the CPU temperature; a
                // final value of 0 shows "N/A" in the normal color.
                if (ApplicationEx.globalBatteryTemp > 0) {
                    temp1c = ApplicationEx.globalBatteryTemp;
                    contentViews.setTextViewText(R.id.tvTemperature, service.getText(R.string.currentbatterytemperature));
                } else {
                    temp1c = ApplicationEx.globalCpuTemp;
                    contentViews.setTextViewText(R.id.tvTemperature, service.getText(R.string.currentcputemperature));
                }

                if (temp1c == 0) {
                    contentViews.setTextViewText(R.id.tvTemperatureValue, "N/A");
                } else {
                    // The app's unit setting decides between the raw value with a Celsius sign and
                    // BatteryUtil's Fahrenheit conversion.
                    if (app.isCelsius()) {
                        contentViews.setTextViewText(R.id.tvTemperatureValue, temp1c + "℃");
                    } else {
                        contentViews.setTextViewText(R.id.tvTemperatureValue, BatteryUtil.temperatureConvert2Fahrenheit(temp1c) + "℉");
                    }

                }
                if (temp1c == 0) {
                    contentViews.setTextColor(R.id.tvTemperatureValue, service.getResources().getColor(R.color.speed_normal_color));
                } else {
                    // Colored against the user threshold in getTemperatureColorBySize.
                    contentViews.setTextColor(R.id.tvTemperatureValue, getTemperatureColorBySize(temp1c, service));
                }
                contentViews.setOnClickPendingIntent(R.id.btnTemperature, temperaturePending);

            } else {

                // Without collapse support, taps open JunkClearActivity, NetSpeedActivity and
                // MainActivity directly rather than through SplashActivity.
                Intent i = new Intent(service, JunkClearActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("tomain", true);
                int time = (int) SystemClock.uptimeMillis();
                PendingIntent j = PendingIntent.getActivity(service, time + 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
                contentViews.setOnClickPendingIntent(R.id.btnJunk, j);
                try {
                    Intent k = new Intent(service, ToolBarBoostActivity.class);
                    k.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent l = PendingIntent.getActivity(service, time + 2, k, PendingIntent.FLAG_UPDATE_CURRENT);
                    contentViews.setOnClickPendingIntent(R.id.btn_mem_toolsbar, l);
                } catch (Exception exception3) {

                }

                if (percentageBitmap == null) {
                    percentageBitmap = createPercentageBitmapByLayout(ramPercent);
                } else {
                    if (percentChanged) {
                        if (Build.VERSION.SDK_INT >= 26) {
                        } else {
                            percentageBitmap.recycle();
                        }

                        percentageBitmap = createPercentageBitmapByLayout(ramPercent);
                    }
                }
                contentViews.setImageViewBitmap(R.id.memoryper, percentageBitmap);

                Intent intentSpeed = new Intent(service, NetSpeedActivity.class);
                intentSpeed.putExtra("bar_to_speed", true);
                intentSpeed.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent speedPending = PendingIntent.getActivity(service, time + 4, intentSpeed, PendingIntent.FLAG_UPDATE_CURRENT);
                contentViews.setOnClickPendingIntent(R.id.btn_netspeed_toolsbar, speedPending);

                Intent torchIntent = new Intent("com.notifications.intent.action.ButtonClick");
                torchIntent.setPackage(service.getPackageName());
                torchIntent.putExtra("ButtonToken", buttonToken);
                torchIntent.putExtra("ButtonId", R.id.btnTorch);
                PendingIntent wiFiPending = PendingIntent.getBroadcast(service, time + 3, torchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                contentViews.setOnClickPendingIntent(R.id.btnTorch, wiFiPending);

                if (wifiEnabled) {
                    contentViews.setImageViewResource(R.id.btnWifi, R.drawable.btn_bar_wifi);
                } else {
                    contentViews.setImageViewResource(R.id.btnWifi, R.drawable.btn_bar_wifi_no);
                }

                Intent intentTorch = new Intent("com.notifications.intent.action.ButtonClick");
                intentTorch.setPackage(service.getPackageName());
                intentTorch.putExtra("ButtonToken", buttonToken);
                intentTorch.putExtra("ButtonId", R.id.btnDualMic);
                intentTorch.putExtra("ButtonStatus", torchOn);
                PendingIntent torchPending = PendingIntent.getBroadcast(service, time + 5, intentTorch, PendingIntent.FLAG_UPDATE_CURRENT);
                contentViews.setOnClickPendingIntent(R.id.btnDualMic, torchPending);

                // In this branch the stored is_torch_on value is always read, whether or not the
                // external flashlight package is installed.
                torchOn = (boolean) PrefsCache.getByTransfer(ApplicationEx.getInstance().getApplicationContext(), "is_torch_on", false);
                if (torchOn) {
                    contentViews.setImageViewResource(R.id.btnTorchIcon, R.drawable.btn_bar_mic_on);
                } else {
                    contentViews.setImageViewResource(R.id.btnTorchIcon, R.drawable.btn_bar_mic);

                }

                Intent intentTemperature = new Intent(service, MainActivity.class);
                intentTemperature.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentTemperature.putExtra("todevice", 1);
                intentTemperature.putExtra("mainpageTab", 2);
                intentTemperature.putExtra("deviceInfoTab", 1);
                PendingIntent temperaturePending = PendingIntent.getActivity(service, time + 6, intentTemperature, PendingIntent.FLAG_UPDATE_CURRENT);

                int temp1c = 0;
                if (ApplicationEx.globalBatteryTemp > 0) {
                    temp1c = ApplicationEx.globalBatteryTemp;
                    contentViews.setTextViewText(R.id.tvTemperature, service.getText(R.string.currentbatterytemperature));
                } else {
                    temp1c = ApplicationEx.globalCpuTemp;
                    contentViews.setTextViewText(R.id.tvTemperature, service.getText(R.string.currentcputemperature));

                }

                if (temp1c == 0) {
                    contentViews.setTextViewText(R.id.tvTemperatureValue, "N/A");
                } else {
                    if (app.isCelsius()) {
                        contentViews.setTextViewText(R.id.tvTemperatureValue, temp1c + "℃");
                    } else {
                        contentViews.setTextViewText(R.id.tvTemperatureValue, BatteryUtil.temperatureConvert2Fahrenheit(temp1c) + "℉");
                    }

                }
                if (temp1c == 0) {
                    contentViews.setTextColor(R.id.tvTemperatureValue, service.getResources().getColor(R.color.speed_normal_color));
                } else {
                    contentViews.setTextColor(R.id.tvTemperatureValue, getTemperatureColorBySize(temp1c, service));
                }
                contentViews.setOnClickPendingIntent(R.id.btnTemperature, temperaturePending);

            }

            // The builder's content is the custom panel; the title set earlier does not appear in
            // this layout.
            builder.setSmallIcon(R.drawable.common_signin_btn_icon_dark);
            builder.setContent(contentViews);
            builder.setGroup("PowerClean");
            Notification notification = builder.build();
            // Assigning flags replaces any flags the builder set with ongoing plus no-clear, so
            // the entry stays in place when the user clears notifications.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

            if (service != null) {
                // startForeground with the same id 1 on every rebuild replaces the existing
                // notification; cancelNotification removes it with stopForeground(true).
                service.startForeground(1, notification);
            }

            // loadHomePackages returns null on failure, so the lookup is retried on the next
            // rebuild.
            if (homePackages == null || homePackages.size() == 0) {
                homePackages = loadHomePackages();
            }
            String topApp = AppUtils2.getCurrentPkg(service);

            // Count WhatsApp visits; on returning to the launcher, possibly show the WhatsApp layer.
            if (topApp != null && topApp.contains("com.whatsapp")) {
                this.lastForegroundPkg = "com.whatsapp";
                // One increment per rebuild with that package in front; with only timer refreshes,
                // 1800 increments take 1800 × 4 s = 7200 s of foreground time, and event-driven
                // rebuilds add more.
                incrementWhatsAppTimes();
            } else if (homePackages.contains(topApp)) {
                // Qualifies only when com.whatsapp was the last tracked foreground package;
                // another non-launcher app shown in between does not clear it, since only a
                // launcher visit resets it.
                if (lastForegroundPkg != null && "com.whatsapp".equals(lastForegroundPkg)) {
                    if (shouldShowWhatsApp()) {
                        // Posted to the main looper because this method may be running on the
                        // timer's thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    whatsAppLayer.show();
                                    EventLogger2.WhatsAppFloatingLayer(service, 0);
                                } catch (Exception e) {

                                }
                            }
                        });
                        // The visit counter restarts from zero after each show.
                        resetWhatsAppTimes();
                    }
                }
                lastForegroundPkg = "";
            }
            // The event-supplied percentage is consumed by this rebuild whether or not it ended up
            // changing anything.
            memPercentFromEvent = -1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the visit counter asynchronously with apply.
     */
    private void resetWhatsAppTimes() {
        SharedPreferences sp = app.getGlobalSettingPreference();
        sp.edit().putInt("enter_wp_times", 0).apply();
    }

    /**
     * Collapses the notification shade through reflection, trying "collapse" first and then
     * "collapsePanels"; reflection failures are printed and otherwise ignored.
     */
    public static void collapseNotification(Context context) {
        try {
            Object object = context.getSystemService("statusbar");
            Class statusBarClass = Class.forName("android.app.StatusBarManager");
            Method collapseMethod = null;
            try {
                collapseMethod = statusBarClass.getMethod("collapse");
            } catch (NoSuchMethodException unused) {

                collapseMethod = statusBarClass.getMethod("collapsePanels");

            }
            collapseMethod.invoke(object);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read-then-write of the visit counter, saved asynchronously with apply.
     */
    private void incrementWhatsAppTimes() {
        SharedPreferences sp = app.getGlobalSettingPreference();
        int originalTimes = sp.getInt("enter_wp_times", 0);
        sp.edit().putInt("enter_wp_times", originalTimes + 1).apply();
    }

    private int getWhatsAppTimes() {
        SharedPreferences sp = app.getGlobalSettingPreference();
        return sp.getInt("enter_wp_times", 0);
    }

    // First show needs two days since first launch or enough visits; later shows need a week and more visits.
    private boolean shouldShowWhatsApp() {
        // The first-show rule applies only while both isFirstShowWp and
        // is_show_main_pager_whatsapp are true; otherwise the weekly rule below is used.
        boolean firstShowWp = app.getGlobalSettingPreference().getBoolean("isFirstShowWp", true);
        boolean isShowMainPagerWhatsAPP = app.getGlobalSettingPreference().getBoolean("is_show_main_pager_whatsapp", true);
        if (firstShowWp && isShowMainPagerWhatsAPP) {
            // first_launch_time defaults to 0, so when it was never stored the elapsed time is
            // huge and the first show is allowed at once.
            long firstTimeIntoWp = app.getGlobalSettingPreference().getLong("first_launch_time", 0);
            // 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms; for example, 50 hours after first launch,
            // or 1800 visits, allows the first show.
            if ((System.currentTimeMillis() - firstTimeIntoWp > 2 * 24 * 60 * 60 * 1000) || getWhatsAppTimes() >= maxWhatsAppTimes) {
                // Turning off isFirstShowWp moves all later checks to the weekly rule, and
                // show_whats_app_time starts the weekly wait.
                app.getGlobalSettingPreference().edit().putBoolean("isFirstShowWp", false).apply();
                app.getGlobalSettingPreference().edit().putLong("show_whats_app_time", System.currentTimeMillis()).apply();
                return true;
            } else {
                return false;
            }
        } else {
            long intoWpTime = app.getGlobalSettingPreference().getLong("into_whats_app_time", 0);
            long showTime = app.getGlobalSettingPreference().getLong("show_whats_app_time", 0);
            // Measures from the later of the last visit stamp and the last show; for example, a
            // show at day 10 with no later visit stamp allows the next from day 17, provided
            // 12,600 visits have also been counted since the counter was reset.
            long recentTime = showTime > intoWpTime ? showTime : intoWpTime;
            if (System.currentTimeMillis() - recentTime >= weekIntervalMs && getWhatsAppTimes() >= whatsAppTimesThreshold) {
                app.getGlobalSettingPreference().edit().putLong("show_whats_app_time", System.currentTimeMillis()).apply();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Collects the package of every activity that resolves the HOME intent with
     * MATCH_DEFAULT_ONLY; any exception returns null instead of a list.
     */
    private List<String> loadHomePackages() {
        try {
            List<String> apps = new ArrayList<String>();
            PackageManager ctx = service.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> resolveInfos = ctx.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : resolveInfos) {
                apps.add(info.activityInfo.packageName);
            }
            return apps;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Used memory as a whole percentage: a total of 4,000,000,000 with 1,000,000,000 available
     * gives 3/4 × 100 = 75.
     */
    private int computeRamPercent() {
        long totalMemory = AdUtils.getTotalMemory(app);
        long availMemory = AdUtils.getAvailMemory(service);
        long usedMemory = totalMemory - availMemory;
        return (int) Math.round(((float) (usedMemory) / totalMemory * 1.0 * 100));
    }

    /**
     * Below 80 returns speed_normal_color, 80 to 89 returns orange_main, and 90 or more returns
     * normal_text_color; for example, 85 maps to orange.
     */
    public static int getRamColorByPercent(int p, Context context) {

        if (p < 60) {
            return context.getResources().getColor(R.color.speed_normal_color);
        }
        if ((p >= 60) && (p < 80)) {
            return context.getResources().getColor(R.color.speed_normal_color);
        }
        if ((p >= 80) && (p < 90)) {
            return context.getResources().getColor(R.color.orange_main);
        }
        return context.getResources().getColor(R.color.normal_text_color);
    }

    /**
     * The threshold comes from the "temp_value" preference, default "60"; 58 gets the normal color
     * and 60 or more gets normal_text_color, and a non-numeric value throws NumberFormatException
     * to the caller.
     */
    public static int getTemperatureColorBySize(int i, Context context) {
        String temperature = ApplicationEx.getInstance().getGlobalSettingPreference().getString("temp_value", "60");
        int tempInt = Integer.valueOf(temperature);
        if (i < tempInt) {
            return context.getResources().getColor(R.color.speed_normal_color);
        } else {
            return context.getResources().getColor(R.color.normal_text_color);
        }

    }

    /**
     * Runs on the Timer's thread every 4 seconds; posts UnusedModelDt when the smart-lock status
     * is on, its view is shown and no ad is showing, then rebuilds the panel with speed sampling
     * turned on.
     */
    private void periodicCheck() {

        if (BatteryUtil.getSmartLockStatusValue() && SmartLockManager.isViewShown
                && !SmartLockManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).isShowAd()) {
            UnusedModelDt evtModel = new UnusedModelDt();
            EventBus.getDefault().post(evtModel);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD
                && app.getGlobalSettingPreference().getBoolean("notification", true)) {
            if (!ApplicationEx.toolbarSuspended) {
                showNetSpeed = true;
                updateNotification();
            }
        }
    }

    /**
     * Later calls return the existing instance and ignore the service they pass.
     */
    public static synchronized ToolsbarManager initInstance(fentedexService service) {
        if (instance != null) {
            return instance;
        } else {
            instance = new ToolsbarManager(service);
            return instance;
        }
    }

    private WifiStateReceiver wifiReceiver;
    private IntentFilter wifiFilter;

    /**
     * Leaves wifiEnabled unchanged when wifiManager is not set yet or the query throws.
     */
    private void updateWifiState() {
        if (wifiManager != null) {
            try {
                wifiEnabled = wifiManager.isWifiEnabled();

            } catch (Exception ex) {

            }
        }
    }

    /**
     * Flips the wifi radio on the worker thread started by the click handler; any exception posts
     * MESSAGE_NO_WIFI so the toast is shown on the handler's thread.
     */
    private void toggleWifi() {
        try {
            if (wifiManager != null) {

                if ((wifiManager).isWifiEnabled()) {
                    (wifiManager).setWifiEnabled(false);
                } else {
                    (wifiManager).setWifiEnabled(true);
                }
            }

        } catch (Exception e) {
            handler.sendEmptyMessage(MESSAGE_NO_WIFI);
        }
    }

    /**
     * Checks whether the two external packages are installed when the manager is built; afterwards
     * only the flashlight flag is updated, by InstallState events.
     */
    private void checkInstalledApps() {
        batteryAppInstalled = this.appHelper.isAppInstalled(service, "com.fentedex.battery");
        flashlightAppInstalled = this.appHelper.isAppInstalled(service, "com.fentedex.flashlight");
    }

    /**
     * Stops the traffic monitor's refresh and removes the foreground notification; the id argument
     * is not read and notification 211 is left in place.
     */
    public void cancelNotification(int id) {
        NetworkTrafficMonitor.getInstance(service).setRefresh(false);
        if (service != null) {
            service.stopForeground(true);
        }
    }

    /**
     * Draws the ring off-screen: the layout is inflated into a detached RelativeLayout, measured
     * with UNSPECIFIED specs, laid out at that size and drawn onto an ARGB_4444 bitmap of the same
     * size.
     */
    protected Bitmap createPercentageBitmapByLayout(int p) {

        RelativeLayout relativeLayout = new RelativeLayout(service);
        ((LayoutInflater) service.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.memory_percentage, relativeLayout, true);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Measuring happens before the text and progress are set, so the bitmap size comes from
        // the layout's own content.
        relativeLayout.measure(spec, spec);
        int width = relativeLayout.getMeasuredWidth();
        int height = relativeLayout.getMeasuredHeight();

        TextView memoryPercentTv = (TextView) relativeLayout.findViewById(R.id.memorypercentage);
        String format = service.getResources().getString(R.string.usedspace);
        // The percentage text is filled from the usedspace format string with p.
        memoryPercentTv.setText(String.format(format, p));
        // The color is taken from the ramPercent field rather than p; the callers pass ramPercent,
        // so the two agree.
        int status = getRamColorByPercent(ramPercent, service);
        memoryPercentTv.setTextColor(status);
        CircleProgressBar circleProgressBar = (CircleProgressBar) relativeLayout.findViewById(R.id.progressbar);
        circleProgressBar.setProgress(p);
        circleProgressBar.setCirclePaintColor(status);
        relativeLayout.requestLayout();
        relativeLayout.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_4444);
        relativeLayout.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Registers the receiver that handles panel button broadcasts and torch-page state changes;
     * only the button-click action is checked against the token.
     */
    public void initButtonReceiver() {

        buttonReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.notifications.intent.action.ButtonClick");
        intentFilter.addAction("com.dalrotor.removal.for.android.torchpage.change");
        service.registerReceiver(buttonReceiver, intentFilter);
    }

    /**
     * Called from the constructor's worker thread; reads the initial radio state before
     * registering for wifi state changes, and a NullPointerException leaves the receiver
     * unregistered.
     */
    public void initWifi() {
        try {

            wifiManager = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
            wifiReceiver = new WifiStateReceiver();
            updateWifiState();
            wifiFilter = new IntentFilter();
            wifiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            service.registerReceiver(wifiReceiver, wifiFilter);

        } catch (NullPointerException e) {

        }
    }

    /**
     * Removes the foreground toolbar without touching the refresh timer.
     */
    public void onEventMainThread(EmptyModelI b) {
        cancelNotification(1);
    }

    /**
     * Install and uninstall flags are checked separately, so an event carrying both leads to two
     * rebuilds, ending with the package marked absent.
     */
    public void onEventMainThread(InstallState state) {
        if (state.isInstall()) {
            flashlightAppInstalled = true;
            if (app.getGlobalSettingPreference().getBoolean("notification", true)) {
                if (!ApplicationEx.toolbarSuspended) {
                    updateNotification();
                }
            }

        }
        if (state.isUninstall()) {
            flashlightAppInstalled = false;
            if (app.getGlobalSettingPreference().getBoolean("notification", true)) {
                if (!ApplicationEx.toolbarSuspended) {
                    updateNotification();
                }
            }
        }
    }

    /**
     * Rebuilds without a net-speed sample; showNotification itself checks the toolbar preference
     * and suspension.
     */
    public void onEventMainThread(MemoryInfo info) {
        showNotification();
    }

    /**
     * Available memory is derived as total minus used; for example, total 4000 and used 3000 give
     * available 1000 and a percentage of 75, while a total of 0 or used equal to total ignores the
     * event.
     */
    public void onEventMainThread(MemoryUsage usage) {
        long total = usage.gettotalmem();
        long available = total - usage.getusedmem();
        if (total == 0 || available == 0) {
            return;
        }
        long used = total - available;

        // Stored for the next updateNotification, which uses it in place of computeRamPercent
        // once.
        memPercentFromEvent = (int) (Math.round(((float) (used) / total * 1.0 * 100)));
        if (app.getGlobalSettingPreference().getBoolean("notification", true)) {
            showNotification();
        }

    }

    /**
     * This check reads the switch from getQNSharePreference, while checkQuietNotifications checks
     * QuietPreferences again before posting.
     */
    public void onEventMainThread(EmptyModelW cleanEvent) {
        if (app.getGlobalSettingPreference().getBoolean("notification", true)) {
            showNotification();
        }
        if (NotificationAccessChecker.isEnabled(service)
                && app.getQNSharePreference().getBoolean("quiet_notifications_switch", false)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                if (service != null) {
                    LanguageUtil.initLanguage(service);
                }
                checkQuietNotifications();
            }

        }
    }

    /**
     * An on state recomputes the percentage and rebuilds (SDK above 10, the same as above
     * GINGERBREAD); an off state removes the foreground toolbar.
     */
    public void onEventMainThread(SwitcherState state) {
        if (state.isSwitcher()) {
            ramPercent = computeRamPercent();
            if (Build.VERSION.SDK_INT > 10) {
                updateNotification();
            }
        } else {
            cancelNotification(1);
        }
    }

    /**
     * On API 23 and later this clears the stored torch state and rebuilds directly, without the
     * toolbar-preference and suspension checks that showNotification applies.
     */
    public void onEventMainThread(EmptyModelY event) {
        if (Build.VERSION.SDK_INT > 22) {
            PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(), "is_torch_on", false);
            updateNotification();
        }
    }

    /**
     * True stops periodic refreshes and the traffic monitor; false starts them again, with a new
     * Timer and task because cancelled ones cannot be scheduled again.
     */
    public void onEventMainThread(BooleanHolder b) {
        if (b.value) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTask = null;
            }
            if (service != null) {
                NetworkTrafficMonitor.getInstance(service).setRefresh(false);
            }
        } else {
            if (refreshTimer == null) {
                refreshTimer = new Timer();
                if (refreshTask == null) {
                    refreshTask = new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                periodicCheck();
                            } catch (Exception ignored) {

                            }
                        }
                    };
                }
                // The restarted schedule matches the constructor's: an immediate run, then one
                // every 4000 ms.
                refreshTimer.schedule(refreshTask, 0, 4000);
            }
        }
    }

    /**
     * Passes the package name from the event to TrafficMonitor's protect notification.
     */
    public void onEventMainThread(TextHolder2 b) {
        String pkg = b.text;
        TrafficMonitor.getInstance(service).showProtectNotification(pkg);
    }

    /**
     * Applies the current language before building the quiet summary so its strings follow it,
     * then posts or cancels id 211 from the event's values.
     */
    public void onEventMainThread(QuietState b) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            if (service != null) {
                LanguageUtil.initLanguage(service);
            }
            showQuietNotification(b.enabled, b.notifications);
        }

    }

    /**
     * Rebuild used by events and receivers; it turns off speed sampling for this refresh and does
     * nothing while the toolbar preference is off or the toolbar is suspended.
     */
    public void showNotification() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD
                && app.getGlobalSettingPreference().getBoolean("notification", true)) {
            if (!ApplicationEx.toolbarSuspended) {
                showNetSpeed = false;
                updateNotification();
            }

        }
    }

    /**
     * Tears down in order: stops the timer, removes the foreground notification, clears the
     * singleton, leaves EventBus, then unregisters the three receivers inside one try block.
     */
    public void unregister() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        cancelNotification(1);
        // Clearing the singleton lets the next initInstance build a new manager with a new button
        // token.
        instance = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        try {
            service.unregisterReceiver(buttonReceiver);
            service.unregisterReceiver(wifiReceiver);
            service.unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {

        }
    }

}
