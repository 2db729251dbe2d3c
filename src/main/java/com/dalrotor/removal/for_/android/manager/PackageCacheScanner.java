/*
 * Measures the cache size of each installed app and reports to a Handler by message code.
 * getSystemCache sends 3, then requests each package through getPacakgeCacheSize. Every answer
 * ends in CacheStatsObserver.onGetStatsCompleted, which adds apps with a nonzero cache to the
 * shared list and total and sends 0. It then sends 2 with progress or, once the completed count
 * equals the number of apps, sends 1 with the final result followed by 4. The callback locks the
 * scanner because, before O, answers may arrive on other threads; from O on they run inline.
 */
package com.dalrotor.removal.for_.android.manager;

import android.annotation.SuppressLint;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.storage.StorageManager;

import com.fentedex.util.AppUtils2;
import com.fentedex.util.CacheCleaner;
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.bean.CacheResult;
import com.dalrotor.removal.for_.android.model.event.CleanProgress;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PackageCacheScanner {

    class CacheStatsObserver extends IPackageStatsObserver.Stub {
        String  packageName;
        private List<AppInfo2> resultList;
        String  appLabel;

        public CacheStatsObserver(String packageName, List<AppInfo2> list, String appLabel) {
            this.packageName = packageName;
            this.resultList = list;
            this.appLabel = appLabel;
        }

        @SuppressLint("NewApi")
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            synchronized (PackageCacheScanner.this) {
            try {
                pendingCacheSize = 0;
                currentCacheSize = pStats.cacheSize;
                // Below ICE_CREAM_SANDWICH nothing is added, but the finally block still counts
                // the package.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    currentCacheSize += pStats.externalCacheSize;
                    if (pStats.cacheSize + pStats.externalCacheSize > 0) {
                        AppInfo2 cacheInfo = new AppInfo2();
                        cacheInfo.name = AppUtils2.getNameByPackage(context, packageName);
                        cacheInfo.packageName = packageName;
                        cacheInfo.cacheSize = pStats.cacheSize + pStats.externalCacheSize;

                        // After any error, later sizes are no longer added to the list or the
                        // total. Counting goes on, though, so the final message still arrives once
                        // every app has answered.
                        if (!hasError) {
                            totalCacheSize += pStats.cacheSize + pStats.externalCacheSize;
                            resultList.add(cacheInfo);
                            // The handler gets a copy, so later additions from other callbacks do
                            // not change what it was sent.
                            CacheResult resultHolder = new CacheResult(new ArrayList<AppInfo2>(resultList), totalCacheSize);
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = resultHolder;
                            handler.sendMessage(msg);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasError = true;
            } finally {
                completedCount++;
                // With 40 apps, callbacks 1 to 39 each send message 2 with counts 1 to 39 of 40,
                // and the 40th sends 1 and then 4. A package that never calls back keeps this
                // branch from being reached.
                if (completedCount == installedApps.size()) {
                    CacheResult resultHolder = new CacheResult(new ArrayList<AppInfo2>(resultList), totalCacheSize);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = resultHolder;
                    handler.sendMessage(msg);
                    handler.sendEmptyMessage(4);
                } else {
                    CleanProgress tempProgress = new CleanProgress(completedCount, installedApps.keySet().size(), appLabel);
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = tempProgress;
                    handler.sendMessage(msg);
                }
            }
            }
        }

    }

    private AppUtils2 appInfoLoader          = null;
    private long          currentCacheSize    = 0;
    private long          pendingCacheSize    = 0;
    private long          totalCacheSize      = 0;
    private int           completedCount      = 0;
    private int           progressIndex       = 0;
    private Map<String, String> installedApps;

    private List<AppInfo2> cacheList;

    private PackageManager        packageManager;

    private Context               context;

    private boolean               hasError = false;

    private Handler               handler;

    private List<String>          undeletableCaches;

    public PackageCacheScanner(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
        appInfoLoader = new AppUtils2(context);
        cacheList = new ArrayList<AppInfo2>();
        packageManager = this.context.getPackageManager();
        undeletableCaches = CacheCleaner.getUndeleteSystemCache();
    }

    /**
     * Requests one package's size: from StorageStatsManager on O and later, through reflection
     * before. Below JELLY_BEAN_MR1 nothing is requested, so that package never calls back.
     * Failures set hasError instead of throwing.
     */
    protected void getPacakgeCacheSize(String packageName, String appLabel) {
        if (packageName == null)
            return;
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                // the hidden size query is gone: StorageStatsManager answers at once, 0 when it can't
                PackageStats stats = new PackageStats(packageName);
                try {
                    stats.cacheSize = ((StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE))
                            .queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle()).getCacheBytes();
                } catch (Exception e) {
                }
                // A failed query leaves cacheSize at 0 and externalCacheSize at its default of 0,
                // so the package is counted but adds nothing. The observer runs on this thread,
                // before the call returns.
                new CacheStatsObserver(packageName, cacheList, appLabel).onGetStatsCompleted(stats, true);
            } else if (Build.VERSION.SDK_INT >= 24) {
                // hidden API, called through reflection with the user id derived from the uid
                Method mMethod = packageManager.getClass().getDeclaredMethod("getPackageSizeInfoAsUser", String.class, int.class,
                        IPackageStatsObserver.class);
                // The user id is the uid divided by 100000, the per-user uid range: uid 10123
                // gives user 0 and uid 1010123 gives user 10.
                mMethod.invoke(packageManager, packageName, Process.myUid() / 100000, new CacheStatsObserver(packageName,
                        cacheList, appLabel));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Method mMethod = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", String.class, int.class,
                        IPackageStatsObserver.class);
                mMethod.invoke(packageManager, packageName, Process.myUid() / 100000, new CacheStatsObserver(packageName,
                        cacheList, appLabel));
            }
        } catch (Exception e) {
            hasError = true;
            e.printStackTrace();
            // Running the observer with empty stats counts the failed package, so the completion
            // check can still be reached.
            new CacheStatsObserver(packageName, cacheList, appLabel).onGetStatsCompleted(new PackageStats(packageName), false);
        }
    }

    /**
     * Requests every installed app in turn. Message 3 goes out before any request, so the handler
     * sees the start first. On O and later, every result and progress message is sent from inside
     * this loop.
     */
    public void getSystemCache() {
        installedApps = ApplicationEx.getInstance().getInstallAppMap();
        // empty until the service's InstalledAppManager has loaded the apps
        if (installedApps == null || installedApps.isEmpty()) {
            installedApps = appInfoLoader.getInstalledAppMap();
        }
        Message msg = new Message();
        msg.what = 3;
        handler.sendMessage(msg);
        Set<String> keys = installedApps.keySet();
        ArrayList<String> mArray = new ArrayList<String>(keys);
        progressIndex = 0;
        for (int i = 0; i < mArray.size(); i++) {
            String tpkg = mArray.get(i);
            getPacakgeCacheSize(tpkg, installedApps.get(tpkg));
        }
    }
}
