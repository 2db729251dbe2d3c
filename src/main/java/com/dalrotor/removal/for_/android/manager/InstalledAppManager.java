/*
 * Caches the device's installed packages for the service and answers EventBus requests that list
 * them as AppInfo2 beans. The constructor registers a package broadcast receiver and the EventBus
 * subscriber, then starts a background thread that fills the label and PackageInfo maps and
 * finally sets initialized, which the receiver and the app-list handler wait on. An app-list load
 * builds detailed beans from the PackageInfo map and posts one ProcessMessage per bean, then a
 * ScanSizeFlag. Below Android O the sizes arrive later through an observer, and the handler polls
 * until they are in. Lists younger than thirty minutes are replayed from the cache, and
 * main-thread events drive an overlay dialog and a toast.
 */
package com.dalrotor.removal.for_.android.manager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.fentedex.util.AppUtils2;
import com.fentedex.util.CachePaths;
import com.fentedex.util.ImageLoader;
import com.fentedex.util.InfoDatabaseHelper;
import de.greenrobot.event.EventBus;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.event.StopScanEvent;
import com.dalrotor.removal.for_.android.model.event.LoadGameListEvent;
import com.dalrotor.removal.for_.android.model.event.InstallState;
import com.dalrotor.removal.for_.android.model.event.PackageInfoHolder;
import com.dalrotor.removal.for_.android.model.event.IntStringPair;
import com.dalrotor.removal.for_.android.model.event.ProcessHolder;
import com.dalrotor.removal.for_.android.model.event.ProcessMessage;
import com.dalrotor.removal.for_.android.model.event.ScanSizeFlag;
import com.dalrotor.removal.for_.android.model.event.LoadAppListEvent;
import com.dalrotor.removal.for_.android.model.event.PairHolder;
import com.dalrotor.removal.for_.android.model.event.ShowToastEvent;
import com.dalrotor.removal.for_.android.model.event.HideToastEvent;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.dalrotor.removal.for_.android.view.ViewToast;
import com.dalrotor.removal.for_.android.view.dialog.AnimatedCloseDialog;
import com.dalrotor.removal.for_.android.view.dialog.AnimatedResultDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton created through initInstance and dropped by unregister, so the next
 * initInstance builds a fresh instance and registers a fresh receiver.
 */
public class InstalledAppManager {

    /**
     * Set by initInstance and cleared by unregister.
     */
    private static InstalledAppManager instance = null;
    /**
     * Becomes true when loadInstalledApps ends, even if it threw, so the threads waiting on it
     * always get released.
     */
    private boolean initialized = false;
    /**
     * Maps package name to label: lowercased when set by the initial load, but stored as returned
     * by PackageManager when set by the add broadcast. The same map object is handed to
     * ApplicationEx.
     */
    private Map<String, String> appLabels;
    /**
     * Filled with GET_SIGNATURES data, which isSignedByPlatform needs. App-list loads iterate a
     * copy of its values.
     */
    private Map<String, PackageInfo> packageInfos;
    private PackageChangeReceiver packageReceiver;
    List<PackageInfo> installedPackageInfos = null;
    /**
     * Synchronized because the scan thread, binder callbacks in PackageSizeObserver and the
     * ProcessHolder handler all write to it.
     */
    private Map<String, AppInfo2> appBeans;
    private Map<String, AppInfo2> gameBeans;
private ViewToast toast;
    /**
     * Turned true when a ProcessHolder arrives without a bean. The cached paths report it in
     * ScanSizeFlag.
     */
    private boolean hasError;

    /**
     * statsCollected counts size callbacks received while loading. appCount counts the user apps
     * whose sizes a load asked for. The pre-O wait loop compares the two.
     */
    private int statsCollected = 0;
    private int appCount = 0;

    private fentedexService service = null;
    private PackageManager packageManager = null;

    /**
     * True while a scan runs. The loops in getAppMap and getGameList stop at their next package
     * once it turns false, and observers only count callbacks while it is true.
     */
    boolean loading;

    /**
     * Holds at most one dialog. Each PairHolder event dismisses the current dialog before it
     * builds the next one.
     */
    private AlertDialog dialog;

    /**
     * Filled once by the constructor. Packages in it get canOperate false in
     * createDetailedAppInfo.
     */
    private Set<String> launcherPackages = new HashSet<String>();

    /**
     * Time of the last finished app-list and game-list load. 0 means no load has finished yet,
     * which always forces a rebuild.
     */
    private long lastLoadTime = 0;
    private long lastGameLoadTime = 0;
    /**
     * The order matters. packageManager must be set before loadHomePackages uses it, and the maps
     * exist before the thread that fills them starts. The receiver is registered before the maps
     * exist but ignores broadcasts until initialized.
     */
    private InstalledAppManager(fentedexService service) {
        super();
        loading = false;
        packageReceiver = null;
        dialog = null;
        appLabels = null;
        packageInfos = null;
        appBeans = null;
        gameBeans = null;
        hasError = false;
        this.service = service;
        // The "package" data scheme is required for these actions, because their intents carry
        // "package:<name>" URIs.
        packageReceiver = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        this.service.registerReceiver(packageReceiver, filter);
        initialized = false;

        appLabels = Collections.synchronizedMap(new HashMap<String, String>());
        packageInfos = Collections.synchronizedMap(new HashMap<String, PackageInfo>());

        packageManager = this.service.getPackageManager();

        loadHomePackages();

        appBeans = Collections.synchronizedMap(new HashMap<String, AppInfo2>());
        gameBeans = Collections.synchronizedMap(new HashMap<String, AppInfo2>());

        // Runs the slow PackageManager queries and icon writes off the caller's thread, so
        // initInstance returns before the maps are filled.
        new Thread(new Runnable() {

            @Override
            public void run() {

                loadInstalledApps();
            }
        }).start();

        // The guard keeps a second registration from happening, which EventBus would otherwise
        // reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }



    }

    /**
     * Keeps the caches in step with installs, removals and updates once the initial load is done.
     */
    private class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts that arrive before the initial load finishes are dropped, not queued.
            if (!initialized) return;

            switch (intent.getAction()) {
                case Intent.ACTION_PACKAGE_ADDED: {

                    // The data string has the form "package:com.example.app", so element 1 of the
                    // split on ':' is the package name.
                    String pkgName = intent.getDataString();
                    String[] strs = pkgName.split(":");
                    pkgName = strs[1];
                    // Installs of this one fixed package are also announced as an InstallState
                    // event.
                    if ("com.fentedex.flashlight".equals(pkgName)) {
                        InstallState  installState = new InstallState();
                        installState.setIsInstall(true);
                        EventBus.getDefault().post(installState);
                    }

                    // Nothing happens if the package is already a boost game. Otherwise a detected
                    // game is added to GameManager, and any other app is announced with
                    // IntStringPair(1, name).
                    if (!GameManager.initInstance(service).isBoostGame(pkgName)) {
                        if (GameManager.isGame(context, pkgName)) {
                            GameManager.initInstance(service).addGame(pkgName);
                        } else {
                            EventBus.getDefault().post(new IntStringPair(1, pkgName));
                        }
                    }




                    PackageManager pm = context.getPackageManager();
                    try {
						// Only bitmap icons get cached as PNG, so adaptive or vector icons are
						// skipped. The icon is fetched twice.
						if (pm.getApplicationIcon(pkgName) instanceof BitmapDrawable) {
	                        Bitmap bitmap = ((BitmapDrawable) pm.getApplicationIcon(pkgName)).getBitmap();
							ImageLoader.getInstance().saveImgToPng(service, bitmap, pkgName);
						}

                        // Unlike loadInstalledApps, the label is not lowercased here.
                        String label = pm.getApplicationLabel(pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)).toString();

                        appLabels.put(pkgName, label);

                        // GET_SIGNATURES keeps this entry usable by isSignedByPlatform, like the
                        // entries from the initial load.
                        PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                        packageInfos.put(pkgName, pi);


                        if (appBeans != null) {
                            AppInfo2 appBean = createDetailedAppInfo(pi);

                            // On O and later, sizes are read synchronously through StorageStats
                            // only when usage access is granted. Without it the bean is stored
                            // without sizes. Either way it is posted right away.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                if (AppLockUtil.isUsageStatsPermissionGranted(service)) {
                                    	setPacakgeSizeO(pkgName, appBean);
                                } else {
                                    appBean.setPackageName(pkgName);
                                }
                                appBeans.put(pkgName, appBean);
                                EventBus.getDefault().post(new ProcessMessage(appBean));
                            } else {
                                // Below O the size request is asynchronous. PackageSizeObserver
                                // stores the bean in appBeans when the callback arrives and posts
                                // it only while a scan is loading.
                                setPacakgeSize(pkgName, appBean);
                            }
                        }

                        // Every added package gets a basic bean in the game map, whether or not it
                        // is a game.
                        if (gameBeans != null) {
                            AppInfo2 appBean = createBasicAppInfo(pi);

                            gameBeans.put(pkgName, appBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }

                // Drops the package from every cache and reports it. A package that was never
                // cached gives null label and info.
                case Intent.ACTION_PACKAGE_REMOVED: {
                    String pkgName = intent.getDataString();
                    String[] strs = pkgName.split(":");
                    pkgName = strs[1];
                    if ("com.fentedex.flashlight".equals(pkgName)) {
                        InstallState  installState = new InstallState();
                        installState.setIsUninstall(true);
                        EventBus.getDefault().post(installState);
                    }

                    PackageInfoHolder event = new PackageInfoHolder();
                    // The field named pkgName is given the cached label, not the package name.
                    event.pkgName = appLabels.get(pkgName);

                    appLabels.remove(pkgName);
                    // remove returns the removed PackageInfo, or null if none was cached.
                    event.setPkgInfo(packageInfos.remove(pkgName));

                    EventBus.getDefault().post(event);

                    if (appBeans != null)
                        appBeans.remove(pkgName);

                    if (gameBeans != null)
                        gameBeans.remove(pkgName);

                    break;
                }

                // A replaced package only gets its cached icon refreshed. Its label, PackageInfo
                // and beans stay as they were.
                case Intent.ACTION_PACKAGE_REPLACED: {
                    String pkgName = intent.getDataString();
                    String[] strs = pkgName.split(":");
                    pkgName = strs[1];
                    PackageManager pm = context.getPackageManager();
                    try {
						if (pm.getApplicationIcon(pkgName) instanceof BitmapDrawable) {
	                        Bitmap bitmap = ((BitmapDrawable) pm.getApplicationIcon(pkgName)).getBitmap();
							ImageLoader.getInstance().saveImgToPng(service, bitmap, pkgName);
						}
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Clears the icon cache, then rebuilds the label and PackageInfo maps from the installed
     * packages.
     */
    private void loadInstalledApps() {

        try {
            File file = new File(CachePaths.BASE_PATH + CachePaths.CACHE_DIR_NAME );

            // The files inside are deleted first because File.delete does not remove a non-empty
            // directory.
            if (file.exists()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
                file.delete();
            }

            PackageManager pm = service.getPackageManager();
            // Signatures are requested so isSignedByPlatform can compare signatures[0] later.
            List<PackageInfo> packInfos = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);

            for (PackageInfo info : packInfos) {
                String label = String.valueOf(info.applicationInfo.loadLabel(pm));
                if (!TextUtils.isEmpty(label)) {
                    label = label.toLowerCase();
                }



                // Only original system apps are treated as system here. A system app that received
                // an update counts as non-system and gets its icon cached.
                boolean isSystemApp = ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
                        && ((info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0);

                if (!isSystemApp) {
                    Drawable icon = info.applicationInfo.loadIcon(pm);
                    if (icon instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                        ImageLoader.getInstance().saveImgToPng(service, bitmap, info.packageName);
                    }

                }

                appLabels.put(info.packageName, label);
                packageInfos.put(info.packageName, info);
            }

            // Passes the map by reference, so later changes from the receiver are visible through
            // ApplicationEx.
            ApplicationEx app = (ApplicationEx) service.getApplication();
            app.setInstallAppMap(appLabels);

            // One-time trigger: the first completed load posts IntStringPair(0). commit writes the
            // flag synchronously, so later loads skip the post.
            boolean gamemanger_get_server_data = app.getGlobalSettingPreference().getBoolean("gamemanager_get_server_data", false);

            if (!gamemanger_get_server_data) {
                app.getGlobalSettingPreference().edit().putBoolean("gamemanager_get_server_data", true).commit();
                EventBus.getDefault().post(new IntStringPair(0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set outside the try so an exception cannot leave initialized false and make
        // LoadAppListEvent spin forever.
        initialized = true;
    }

    /**
     * Builds a light bean with name, type and package name only. Game lists and the game map use
     * it.
     */
    private AppInfo2 createBasicAppInfo(PackageInfo info) {
        AppInfo2 appBean = new AppInfo2();

        try {
            // Falls back to the package name when the label cannot be loaded.
            String name = String.valueOf(info.applicationInfo.loadLabel(packageManager));
            appBean.setName(name);
        } catch (Exception e) {
            appBean.setName(info.packageName);
        }

        // Any app with FLAG_SYSTEM counts as SYSTEM here, including updated system apps.
        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) // system app
            appBean.setType(AppInfo2.AppType.SYSTEM);
        else
            appBean.setType(AppInfo2.AppType.USER);

        appBean.packageName = (info.packageName);
        appBean.setPkgName(info.packageName);

        return appBean;
    }

    /**
     * Builds the full bean used by app lists: version, install times, APK path and size,
     * movability, stop state, operability, description and usage data from the local database.
     */
    private AppInfo2 createDetailedAppInfo(PackageInfo info) {
        AppInfo2 appBean = new AppInfo2();

        try {
            String name = String.valueOf(info.applicationInfo.loadLabel(packageManager));
            appBean.setName(name);
        } catch (Exception e) {
            appBean.setName(info.packageName);
        }

        appBean.setPkgName(info.packageName);
        appBean.setCurrentVerName(info.versionName);
        appBean.setCurrentVerCode(String.valueOf(info.versionCode));
        appBean.setFirstInstallTime(info.firstInstallTime);
        appBean.setLastUpdateTime(info.lastUpdateTime);
        appBean.setUid(info.applicationInfo.uid);
        appBean.setApkPath(info.applicationInfo.sourceDir);
        // APK size is the length of the sourceDir file, or 0 when that path is missing or is a
        // directory.
        File file = new File(info.applicationInfo.sourceDir);
        if (file.exists() && !file.isDirectory())
            appBean.setApkSize(file.length());
        else
            appBean.setApkSize(0L);

        // installLocation is looked up by reflection, first on PackageInfo and then on
        // ApplicationInfo. appLocation stays 0 if neither lookup works.
        Field installField = null;
        int appLocation = 0;

        try {
            installField = PackageInfo.class.getField("installLocation");
        } catch (Exception e) {
            try {
                installField = ApplicationInfo.class.getField("installLocation");
            } catch (Exception ex) {
            }
            ;
        }

        if (installField != null) {
            try {
                // Reading from info fails when the field belongs to ApplicationInfo, so the second
                // try reads it from info.applicationInfo.
                appLocation = installField.getInt(info);
            } catch (Exception ex) {
                try {
                    appLocation = installField.getInt(info.applicationInfo);
                } catch (Exception ex1) {
                }
            }
        }

        // FLAG_STOPPED is set for apps that are in the stopped state.
        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
            appBean.setStopped(true);
        } else {
            appBean.setStopped(false);
        }

        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) // system app
        {
            appBean.setType(AppInfo2.AppType.SYSTEM);
            appBean.setIfCanBeMoved(false);

        } else {
            appBean.setType(AppInfo2.AppType.USER);

            // -1 means no install location was declared
            if (appLocation != -1 && appLocation != PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY) {
                appBean.setIfCanBeMoved(true);

                String sourceDir = info.applicationInfo.sourceDir;
                if (sourceDir.startsWith("/data/app") || sourceDir.startsWith("/system/app"))
                    appBean.setOnSdcard(false);
                else
                    appBean.setOnSdcard(true);

            } else {

                appBean.setIfCanBeMoved(false);
            }
        }

        // The enabled flag is what ends up in the running field.
        boolean enabled = info.applicationInfo.enabled;
        appBean.setRunning(enabled);

        // Home launchers and packages signed with the platform key are marked as not operable.
        if (!launcherPackages.contains(info.packageName) && !isSignedByPlatform(info)) {
            appBean.canOperate = (true);
        } else {
            appBean.canOperate =(false);
        }

        // A null description becomes the string "null" through String.valueOf.
        appBean.description = String.valueOf(info.applicationInfo.loadDescription(packageManager));

        appBean.setSourceDir(info.applicationInfo.sourceDir);
        // Each call runs two database queries for this package.
        appBean.setUsageTime(getAPPUsageTime(info.packageName));
        appBean.setLastLaunchTime(getAPPLastLaunchTime(info.packageName));
        appBean.launchKey = info.packageName;

        return appBean;
    }

    // collects the packages of all home-screen launchers

    private void loadHomePackages() {
        // Cleared first so the set holds only the launchers found by this query.
        launcherPackages.clear();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // Flags 0 return every activity that handles the home intent, not only the default
        // launcher.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, 0);

        if (!resolveInfo.isEmpty()) {
            for (ResolveInfo ri : resolveInfo) {
                if (!TextUtils.isEmpty(ri.activityInfo.packageName)) {
                    launcherPackages.add(ri.activityInfo.packageName);
                }
            }
        }
    }

    /**
     * Compares the package's first signature with the first signature of the "android" package.
     * Returns false when info or its signatures are null, or when "android" cannot be found.
     */
    private boolean isSignedByPlatform(PackageInfo info) {
        boolean isSignedByPlatform = false;
        try {
            PackageInfo pis = packageManager.getPackageInfo(
                    "android", PackageManager.GET_SIGNATURES);

            if (null != info && null != info.signatures &&
                    pis.signatures[0].equals(info.signatures[0])) {
                isSignedByPlatform = true;
            }

        } catch (PackageManager.NameNotFoundException e1) {

        }
        return isSignedByPlatform;

    }

    /**
     * Returns the existing instance when there is one. The service argument is then ignored.
     */
    public static InstalledAppManager initInstance(fentedexService service) {
        if (instance != null)
            return instance;

        instance = new InstalledAppManager(service);

        return instance;
    }

    /**
     * Reads the cache, data and APK byte counts of the package's uid on the internal data volume.
     * Example: 2 MB cache, 10 MB data and 30 MB APK give size 42 MB and appDataSize 10 MB. Only
     * IOException is caught here, so callers check usage access first.
     */
    @TargetApi(26)
    public static void setPacakgeSizeO(String pkgName, AppInfo2 bean){

        try {
            StorageStatsManager storageStatsManager = (StorageStatsManager) ApplicationEx.getInstance().getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageStats storageStats = storageStatsManager.queryStatsForUid(((StorageManager) ApplicationEx.getInstance().getSystemService(Context.STORAGE_SERVICE)).getUuidForPath(Environment.getDataDirectory()), AppUtils2.getUid(ApplicationEx.getInstance().getApplicationContext(), pkgName));
            long dataSize = storageStats.getCacheBytes() + storageStats.getDataBytes() + storageStats.getAppBytes();

            bean.cacheSize = storageStats.getCacheBytes();
            bean.dataSize = storageStats.getDataBytes();
            bean.codeSize = storageStats.getAppBytes();
            bean.totalSize = dataSize;
            bean.setPackageName(pkgName);
            bean.setSize(dataSize);
            bean.setAppDataSize(storageStats.getDataBytes() );

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls a hidden PackageManager method by reflection whose signature depends on the SDK level.
     * The result arrives asynchronously in PackageSizeObserver. If reflection fails, the bean
     * never reaches appBeans, and the pre-O wait loop can then end only by its timeout.
     */
    public void setPacakgeSize(String pkgName, AppInfo2 bean) {
        if (pkgName == null) return;
        PackageManager pm = packageManager;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Method getPackageSizeInfo = pm.getClass().
                        getDeclaredMethod("getPackageSizeInfoAsUser", String.class, int.class, IPackageStatsObserver.class);
                // Android gives each user a uid range of 100000, so this division yields the
                // current user id.
                getPackageSizeInfo.invoke(pm, pkgName, android.os.Process.myUid() / 100000, new PackageSizeObserver(bean));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Method getPackageSizeInfo = pm.getClass().
                        getDeclaredMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
                getPackageSizeInfo.invoke(pm, pkgName, android.os.Process.myUid() / 100000, new PackageSizeObserver(bean));
            } else {
                Method getPackageSizeInfo = pm.getClass().
                        getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                getPackageSizeInfo.invoke(pm, pkgName, new PackageSizeObserver(bean));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clearing the singleton first makes the next initInstance build a new manager. The background
     * load thread is not stopped here.
     */
    public void unregister() {

        instance = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (packageReceiver != null) {
            service.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }


    }

    /**
     * Receives package sizes on a binder thread, copies them into the bean and stores the bean
     * under the package name reported in the stats.
     */
    class PackageSizeObserver extends IPackageStatsObserver.Stub {
        AppInfo2 appBean = null;

        public PackageSizeObserver(AppInfo2 appBean) {
            this.appBean = appBean;
        }

        @SuppressLint("NewApi")
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            long cacheSize = pStats.cacheSize;
            appBean.cacheSize = pStats.cacheSize;
            long dataSize = pStats.dataSize;
            appBean.dataSize = pStats.dataSize;
            long codeSize = pStats.codeSize;
            appBean.codeSize = pStats.codeSize;
            String pkgName = pStats.packageName;
            appBean.packageName = pStats.packageName;

            long totalSize = 0L;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                long externalCodeSize = pStats.externalCodeSize;
                appBean.externalCodeSize = pStats.externalCodeSize;
                long externalCacheSize = pStats.externalCacheSize;
                appBean.externalCacheSize = pStats.externalCacheSize;
                long externalDataSize = pStats.externalDataSize;
                appBean.externalDataSize = pStats.externalDataSize;
                long externalMeidaSize = pStats.externalMediaSize;
                appBean.externalMediaSize = pStats.externalMediaSize;
                long externalOsbSize = pStats.externalObbSize;
                appBean.externalObbSize = pStats.externalObbSize;

                // Example: cache 1, data 4, code 20, external data 3 and other external sizes 0
                // give total 28 and appDataSize 7, because external data is added to the data
                // size.
                totalSize = cacheSize + dataSize + codeSize + externalCodeSize + externalCacheSize + externalDataSize + externalMeidaSize + externalOsbSize;
                dataSize += externalDataSize;
            } else {
                totalSize = cacheSize + dataSize + codeSize;
            }

            appBean.totalSize = totalSize;
            appBean.setPackageName(pkgName);
            appBean.setSize(totalSize);
            appBean.setAppDataSize(dataSize);
            if (loading) {
                // The count is incremented under the outer instance's monitor so concurrent
                // callbacks do not lose updates. Callbacks outside a scan only update appBeans.
                synchronized (InstalledAppManager.this) { statsCollected++; }
                EventBus.getDefault().post(new ProcessMessage(appBean));
            }

            if (appBeans != null) {
                appBeans.put(appBean.packageName, appBean);
            }
        }
    }

    /**
     * Reads the package's last launch time from a table chosen by SDK level. If several rows
     * match, the last one wins. Any error returns 0.
     */
    protected long getAPPLastLaunchTime(String packagename){
        SQLiteDatabase db = InfoDatabaseHelper.getInstance(service).getReadableDatabase();
        long lastlaunchtime = 0;
        Cursor cursor = null;

        try {
            String[] columns = new String[]{
                    "pkgname", "lastlaunchtime"
            };
            String table = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                table = "lion_prostats_high_version";
            } else {
                table = "lion_prostats";
            }
            cursor = db.query(table, columns, "pkgname=?", new String[]{packagename}, null, null, null);
            while (cursor.moveToNext()) {
                lastlaunchtime = cursor.getLong(1);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return lastlaunchtime;
    }

    /**
     * Same query pattern as getAPPLastLaunchTime. The stored usage time is multiplied by 1000
     * before it is returned, so 90 becomes 90000.
     */
    protected long getAPPUsageTime(String packagename) {
        SQLiteDatabase db = InfoDatabaseHelper.getInstance(service).getReadableDatabase();
        long usagetime = 0;
        Cursor cursor = null;

        try {
            String[] columns = new String[]{"pkgname", "usagetime"};
            String table = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                table = "lion_prostats_high_version";
            } else {
                table = "lion_prostats";
            }
            cursor = db.query(table, columns, "pkgname=?", new String[]{packagename}, null, null, null);

            while (cursor.moveToNext()) {
                usagetime = cursor.getLong(1);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return usagetime * 1000;
    }

    /**
     * Resets the counters and builds a detailed bean per package. System apps are posted right
     * away without sizes. User apps are counted, then posted without sizes on O and later, or
     * handed to setPacakgeSize below O.
     */
    protected void getAppMap(List<PackageInfo> packInfos) {
        statsCollected = 0;
        appCount = 0;

        for (PackageInfo info : packInfos) {
            try {
                if (!loading)
                    break;
                // Skips null entries, empty names and one fixed package name.
                if (info == null || TextUtils.isEmpty(info.packageName) || "com.dalrotor.removal.for.android".equals(info.packageName)) {
                    continue;
                }

                // A disabled system app is skipped only when its enabled setting is explicitly
                // DISABLED. If it is disabled in some other state it is still listed.
                if (((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) && (info.applicationInfo.enabled == false)){
					if (packageManager.getApplicationEnabledSetting(info.packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        continue;
                    }
                }

                AppInfo2 appBean = createDetailedAppInfo(info);


                if (appBean.getType() != AppInfo2.AppType.SYSTEM){
                    appCount++;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        appBean.setPackageName(info.packageName);
                        appBeans.put(info.packageName, appBean);
                        EventBus.getDefault().post(new ProcessMessage(appBean));
                    } else {
                        setPacakgeSize(info.packageName, appBean);
                    }
                }else{
                    appBeans.put(info.packageName, appBean);
                    EventBus.getDefault().post(new ProcessMessage(appBean));
                }


            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a basic bean for every package that passes the same filters as getAppMap, stores it
     * in gameBeans and posts it. No check for games happens here.
     */
    protected void getGameList() {

        PackageManager pm = service.getPackageManager();
        // Flags 0 leave signatures null, which the basic beans do not need.
        List<PackageInfo> packInfos = pm.getInstalledPackages(0);

        for (PackageInfo info : packInfos) {
            try {
                if (!loading)
                    break;

                if (info == null || TextUtils.isEmpty(info.packageName) || "com.dalrotor.removal.for.android".equals(info.packageName)) {
                    continue;
                }


                if (((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) && (info.applicationInfo.enabled == false)){

                    if (packageManager.getApplicationEnabledSetting(info.packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        continue;
                    }
                }


                AppInfo2 appBean = createBasicAppInfo(info);

                	 gameBeans.put(info.packageName, appBean);

                     EventBus.getDefault().post(new ProcessMessage(appBean));
            } catch (Exception e) {
            }
        }

        // Recorded even when a StopScanEvent cut the loop short.
        lastGameLoadTime = System.currentTimeMillis();
        EventBus.getDefault().post(new ScanSizeFlag(hasError));
    }


    /**
     * Stops running scans at their next loop check and ends the pre-O wait loop without a
     * ScanSizeFlag.
     */
    public void onEventAsync(StopScanEvent event) {
        loading = false;
    }

    public void onEventAsync(LoadGameListEvent event) {
        try {
            // The cached game list is replayed when it is under 1,800,000 ms (30 minutes) old and
            // not empty. Checked marks are cleared before each bean is posted.
            if (lastGameLoadTime != 0 && (System.currentTimeMillis() - lastGameLoadTime) < 1800000 && gameBeans != null && gameBeans.size() > 0) {
                for (AppInfo2 appInfo : gameBeans.values()) {
                    appInfo.checked = false;

                    EventBus.getDefault().post(new ProcessMessage(appInfo));
                }

                EventBus.getDefault().post(new ScanSizeFlag(hasError));
            } else {

                loading = true;

                // The map is cleared so the rebuild starts from an empty game list.
                gameBeans.clear();

                getGameList();
            }
        } catch (Exception e) {

            loading = true;

            appBeans.clear();

            getAppMap(new ArrayList<PackageInfo>(packageInfos.values()));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                lastLoadTime = System.currentTimeMillis();
                loading = false;
                EventBus.getDefault().post(new ScanSizeFlag(hasError));
            } else {
                int j = 0;
                while (loading) {
                    SystemClock.sleep(50);

                    if (j >= appCount * 10 || (appCount != 0 && statsCollected == appCount)) {
                        lastLoadTime = System.currentTimeMillis();
                        loading = false;
                        EventBus.getDefault().post(new ScanSizeFlag(hasError));
                        return;
                    }

                    j++;
                }
            }
        }
    }

    /**
     * A bean supplied by another component replaces the cached bean for its package. A holder with
     * no bean marks the scan as having errors.
     */
    public void onEventAsync(ProcessHolder holder) {
        if (appBeans == null) return;
        AppInfo2 bean = holder.getProcess();
        if (bean != null) {
            appBeans.put(bean.getPackageName(), bean);
        } else {
            hasError = true;
        }
    }

    /**
     * Runs on an EventBus background thread and polls every 20 ms until the initial load has
     * finished.
     */
    public void onEventAsync(LoadAppListEvent event) {

    	while (!initialized) {
    		SystemClock.sleep(20);
    	}
    	
    	// Same 30-minute replay rule as the game list, applied to appBeans.
    	if (lastLoadTime != 0 && (System.currentTimeMillis() - lastLoadTime) < 1800000 && appBeans != null && appBeans.size() > 0) {
    		for (AppInfo2 appInfo : appBeans.values()) {
    			appInfo.checked = false;
    			EventBus.getDefault().post(new ProcessMessage(appInfo));
    		}
    		
    		EventBus.getDefault().post(new ScanSizeFlag(hasError));
    	} else {
    		
    		loading = true;
    		
    		appBeans.clear();
    		
            // Iterates a copy, so broadcasts that change packageInfos do not disturb the loop.
            getAppMap(new ArrayList<PackageInfo>(packageInfos.values()));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                lastLoadTime = System.currentTimeMillis();
                loading = false;
                // This path always reports false, whatever hasError holds.
                EventBus.getDefault().post(new ScanSizeFlag(false));
            } else {
                // Below O, the loop polls every 50 ms until every requested size has arrived or
                // appCount*10 polls have passed. Example: 40 user apps allow 400 polls, about 20
                // s. With appCount 0 it ends on the first poll. A StopScanEvent ends it without a
                // flag and without updating lastLoadTime.
                int j = 0;
                while (loading) {
                    SystemClock.sleep(50);
            
                    if (j >= appCount * 10 || (appCount != 0 && statsCollected == appCount)) {
                        lastLoadTime = System.currentTimeMillis();
                        loading = false;
                        EventBus.getDefault().post(new ScanSizeFlag(false));
                        return;
                    }
            
                    j++;
                }
            }
    	}
        
    }



    /**
     * Values 1 and 3 build a close dialog and 2 builds a result dialog. Any other value leaves no
     * dialog after the old one is dismissed.
     */
    public void onEventMainThread(PairHolder event) {


        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

            dialog = null;
        }

        if (1 == event.first) {
            dialog = new AnimatedCloseDialog(service.getApplicationContext(), event.first, event.second);
            // The system-alert window type lets a dialog built on the application context appear
            // outside an activity.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        } else if (2 == event.first) {
            dialog = new AnimatedResultDialog(service.getApplicationContext(), event.first, event.second);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        } else if (3 == event.first) {
            dialog = new AnimatedCloseDialog(service.getApplicationContext(), event.first, event.second);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        }
        
        // A dialog that is built but not shown stays in the field until the next event dismisses
        // it or replaces it.
        if (dialog != null && ScreenStateMonitor.isShowFloatSL() && AppLockUtil.canDrawOverlays(service)) {
            dialog.show();
        }
    }
   /**
    * Each event builds a new toast and replaces the reference, so the hide event can reach only
    * the latest toast.
    */
   public void onEventMainThread(ShowToastEvent event) {
	   if (service == null || service.getApplicationContext() == null) return;
	   toast = ViewToast.makeText(service.getApplicationContext(), "123", 10000);
        toast.show();
   }

   /**
    * Does nothing if no toast has been shown yet.
    */
   public void onEventMainThread(HideToastEvent event) {
        if (toast != null)
            toast.hide();
   }
   

}
