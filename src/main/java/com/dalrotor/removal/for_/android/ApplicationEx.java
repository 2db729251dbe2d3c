package com.dalrotor.removal.for_.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.dalrotor.removal.for_.android.antivirus.model.ScanResultModel;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.event.EmptyModelN;
import com.dalrotor.removal.for_.android.model.event.FlagSetting;
import com.dalrotor.removal.for_.android.quietnotifications.QuietPreferences;
import com.dalrotor.removal.for_.android.quietnotifications.storage.DbManager;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaItem;
import com.duapps.ad.DuNativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;

public class ApplicationEx extends Application {

    private static ApplicationEx instance;
    public static Context appContext;

    /** Displayed temperatures in Celsius, written by BatteryTempMonitor; 0 means no reading. */
    public static int globalCpuTemp = 0;
    public static int globalBatteryTemp = 0;
    /** The "temp_value" threshold; MainSettingActivity keeps it in step with the setting. */
    public static int tempThreshold = 60;

    /** Packages never killed, scanned or silenced: the core system, the launchers and this app. */
    public static final Set<String> ignoredPackages = Collections.synchronizedSet(new HashSet<String>());
    public static final String STORAGE_PKG_LIST = "storage_pkg_list";

    public static boolean keepAlive = false;
    public static boolean toolbarSuspended = false;
    public static boolean skipChargeMonitorOnce = false;
    public static boolean isBoosting = false;
    public static boolean cardShowing = false;
    public static boolean isForeground = false;
    public static boolean settingsForeground = false;
    public static boolean isAdClicked = false;
    public static boolean isJumpFromSmartLock = false;
    public static boolean openedFromLockPanel = false;
    public static boolean launchedFromNotification = false;
    public static boolean notifyAnimationEnd = false;
    public static boolean apkManagerVisible = false;
    public static boolean autoKillSettingVisible = false;

    public static long lastBoostTime = 0;
    public static long lockTime = 0;
    public static int enterSource = 0;
    public static int clickFrom = 0;
    public static int entranceType = 0;
    public static int fragmentSwitchMode = 0;
    public static int appLockSource = 0;
    public static int appLockEntrySource = 0;

    /** Started by ScreenStateMonitor at the next unlock. */
    public Intent pendingUnlockIntent;

    private Map<String, String> installAppMap = new HashMap<String, String>();
    private boolean dbLoadingFinished = false;
    private List<?> junks;
    private long lastScanTime = 0;
    private final HashSet<String> observerApkList = new HashSet<String>();
    private final Set<String> leftScanPathList = new HashSet<String>();

    private long lastUnlockTime = 0;
    private int lastUnlockType = 0;
    private Activity screenSaverActivity;

    private boolean serviceRunning = false;
    private boolean basePostingData = false;
    private boolean postingData = false;
    private boolean basePostSuccess = false;
    private boolean mainPostSuccess = false;
    private boolean adManagerData = false;

    private long lastCleanSystemCacheTime = 0;
    private long lastScanSystemCacheTime = 0;
    private List<AppInfo2> systemCacheList = new ArrayList<AppInfo2>();
    private List<AppInfo2> movedAppList = new ArrayList<AppInfo2>();
    private List<AppInfo2> preinstallList = new ArrayList<AppInfo2>();
    private Set<String> applockedList;
    private ArrayList<MediaItem> specialCleanData;
    private final List<ScanResultModel> antivirusSectionItemNodes = new ArrayList<ScanResultModel>();

    private InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd interstitialAdFB;
    private String interstitialAdType = "";
    private NativeContentAd admobContentAd;
    private NativeAppInstallAd admobInstallAd;
    private NativeContentAd splashAdmobContentAd;
    private NativeAppInstallAd splashAdmobInstallAd;
    private DuNativeAd duNativeAd;
    private MoPubView mopubBanner;
    private NativeAd mopubNativeAd;
    private com.facebook.ads.NativeAd resultAd;
    private com.facebook.ads.NativeAd resultFBAd_ECPM;
    private int preloadFBError = 0;
    private int preloadMopubError = 0;
    private Object testA;

    public static ApplicationEx getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // BaseDao reads the helper when its class loads, so this comes before any DAO.
        DbManager.init(this);
        initIgnoredPackages();
    }

    private void initIgnoredPackages() {
        ignoredPackages.addAll(Arrays.asList("android", "system", "com.android.systemui", "com.android.phone",
                "com.android.settings", "com.android.providers.telephony", "com.android.server.telecom",
                "com.google.android.gms", "com.android.vending", getPackageName()));
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : getPackageManager().queryIntentActivities(home, 0)) {
            ignoredPackages.add(info.activityInfo.packageName);
        }
    }

    public SharedPreferences getGlobalSettingPreference() {
        return getSharedPreferences("com.dalrotor.removal.for.android_preferences", Context.MODE_PRIVATE);
    }

    public SharedPreferences getMonitorPreference() {
        return getSharedPreferences("charge_monitor_shared", Context.MODE_PRIVATE);
    }

    public SharedPreferences getQNSharePreference() {
        return QuietPreferences.getPreference(this);
    }

    /** temp_type "1" is Fahrenheit; SplashActivity picks it for en_US. */
    public boolean isCelsius() {
        return !"1".equals(getGlobalSettingPreference().getString("temp_type", "0"));
    }

    /** The smart lock "time_format" switch, on by default, selects the 24-hour clock. */
    public boolean is12HourClock() {
        return !getGlobalSettingPreference().getBoolean("time_format", true);
    }

    public static boolean canBoost() {
        return !isBoosting;
    }

    /** Opens the system details page of pkg, and shows the floating tip for flag "from" over it. */
    public static void showInstalledAppDetails(Context context, String pkg, int from) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        FlagSetting setting = new FlagSetting();
        setting.setFlag(from);
        EventBus.getDefault().post(setting);
    }

    public static void closeFloatWindow() {
        EventBus.getDefault().post(new EmptyModelN());
    }

    public long getAppInstallTime() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    public Map<String, String> getInstallAppMap() {
        return installAppMap;
    }

    public void setInstallAppMap(Map<String, String> installAppMap) {
        this.installAppMap = installAppMap;
    }

    public void setDBLoadingFinished(boolean finished) {
        this.dbLoadingFinished = finished;
    }

    public void setJunks(List<?> junks) {
        this.junks = junks;
    }

    public long getLastScanTime() {
        return lastScanTime;
    }

    public void setLastScanTime(long lastScanTime) {
        this.lastScanTime = lastScanTime;
    }

    public HashSet<String> getObserverApkList() {
        return observerApkList;
    }

    public Set<String> getLeftScanPathList() {
        return leftScanPathList;
    }

    public long getLastUnlockTime() {
        return lastUnlockTime;
    }

    /** 0 when unlocked from the smart lock screens, 1 when an ad or notification opened something. */
    public int getLastUnlockType() {
        return lastUnlockType;
    }

    public void updateLastUnlockTime(int type) {
        lastUnlockTime = System.currentTimeMillis();
        lastUnlockType = type;
    }

    public Activity getScreenSaverActivity() {
        return screenSaverActivity;
    }

    public void setScreenSaverActivity(Activity activity) {
        this.screenSaverActivity = activity;
    }

    public boolean isServiceRunning() {
        return serviceRunning;
    }

    public void setServiceRunning(boolean running) {
        this.serviceRunning = running;
    }

    public boolean isBasePostingData() {
        return basePostingData;
    }

    public void setBasePostingData(boolean posting) {
        this.basePostingData = posting;
    }

    public boolean isPostingData() {
        return postingData;
    }

    public void setPostingData(boolean posting) {
        this.postingData = posting;
    }

    public void setBasePostStatus(boolean success) {
        this.basePostSuccess = success;
    }

    public boolean isBasePostSuccess() {
        return basePostSuccess;
    }

    public void setMainPostStatus(boolean success) {
        this.mainPostSuccess = success;
    }

    public boolean isMainPostSuccess() {
        return mainPostSuccess;
    }

    public void setAdManagerData(boolean ok) {
        this.adManagerData = ok;
    }

    public long getLastCleanSystemCacheTime() {
        return lastCleanSystemCacheTime;
    }

    public void setLastCleanSystemCacheTime(long time) {
        this.lastCleanSystemCacheTime = time;
    }

    public long getLastScanSystemCacheTime() {
        return lastScanSystemCacheTime;
    }

    public void setLastScanSystemCacheTime(long time) {
        this.lastScanSystemCacheTime = time;
    }

    public List<AppInfo2> getSystemCacheList() {
        return systemCacheList;
    }

    public void setSystemCacheList(List<AppInfo2> list, long totalSize) {
        this.systemCacheList = list;
    }

    public List<AppInfo2> getMovedAppList() {
        return movedAppList;
    }

    public void setMovedAppList(List<AppInfo2> list) {
        this.movedAppList = list;
    }

    public List<AppInfo2> getPreinstallList() {
        return preinstallList;
    }

    public void setPreinstallList(List<AppInfo2> list) {
        this.preinstallList = list;
    }

    public Set<String> getApplockedList() {
        return applockedList;
    }

    public void setApplockedList(Set<String> list) {
        this.applockedList = list;
    }

    public ArrayList<MediaItem> getSpecialCleanData() {
        return specialCleanData;
    }

    public void setSpecialCleanData(ArrayList<MediaItem> data) {
        this.specialCleanData = data;
    }

    public List<ScanResultModel> getAntivirusSectionItemNodes() {
        return antivirusSectionItemNodes;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(InterstitialAd ad) {
        this.interstitialAd = ad;
    }

    public com.facebook.ads.InterstitialAd getInterstitialAdFB() {
        return interstitialAdFB;
    }

    public void setInterstitialAdFB(com.facebook.ads.InterstitialAd ad) {
        this.interstitialAdFB = ad;
    }

    public String getInterstitialAdType() {
        return interstitialAdType;
    }

    public void setInterstitialAdType(String type) {
        this.interstitialAdType = type;
    }

    public NativeContentAd getAdmobContentAd() {
        return admobContentAd;
    }

    public void setAdmobContentAd(NativeContentAd ad) {
        this.admobContentAd = ad;
    }

    public NativeAppInstallAd getAdmobInstallAd() {
        return admobInstallAd;
    }

    public void setAdmobInstallAd(NativeAppInstallAd ad) {
        this.admobInstallAd = ad;
    }

    public NativeContentAd getSplashAdmobContentAd() {
        return splashAdmobContentAd;
    }

    public void setSplashAdmobContentAd(NativeContentAd ad) {
        this.splashAdmobContentAd = ad;
    }

    public NativeAppInstallAd getSplashAdmobInstallAd() {
        return splashAdmobInstallAd;
    }

    public void setSplashAdmobInstallAd(NativeAppInstallAd ad) {
        this.splashAdmobInstallAd = ad;
    }

    public DuNativeAd getDuNativeAd() {
        return duNativeAd;
    }

    public void setDuNativeAd(DuNativeAd ad) {
        this.duNativeAd = ad;
    }

    public MoPubView getMopubBanner() {
        return mopubBanner;
    }

    public void setMopubBanner(MoPubView banner) {
        this.mopubBanner = banner;
    }

    public NativeAd getMopubNativeAd() {
        return mopubNativeAd;
    }

    public void setMopubNativeAd(NativeAd ad) {
        this.mopubNativeAd = ad;
    }

    public com.facebook.ads.NativeAd getResultAd() {
        return resultAd;
    }

    public void setResultAd(com.facebook.ads.NativeAd ad) {
        this.resultAd = ad;
    }

    public com.facebook.ads.NativeAd getResultFBAd_ECPM() {
        return resultFBAd_ECPM;
    }

    public void setResultFBAd_ECPM(com.facebook.ads.NativeAd ad) {
        this.resultFBAd_ECPM = ad;
    }

    public void setPreloadFBError(int error) {
        this.preloadFBError = error;
    }

    public void setPreloadMopubError(int error) {
        this.preloadMopubError = error;
    }

    /** The app-lock interstitial, shown by InterstitialActivity once loaded. */
    public Object getTestA() {
        return testA;
    }

    public void setTestA(Object ad) {
        this.testA = ad;
    }
}
