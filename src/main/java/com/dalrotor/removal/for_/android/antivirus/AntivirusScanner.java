/*
 * Checks installed apps for malware by package hash, reusing recent results stored in AntivirusDao
 * and asking a remote server about the rest. scanAntivirus works on a TaskRunner thread: it loads
 * saved results into cachedItems, builds an AppScanResult per eligible installed package, posts
 * scanFinish, reuses or computes each package's MD5, then calls obtainMD5Finish. With a network,
 * uploadDataNew sends the hashes that need a lookup and merges the server's reply with cached
 * hits; without one, sendResultsToCallback reports cached hits only. A score of 7 counts as a
 * warning and above 7 as a virus; lower scores are never reported. The cache, lists, counters and
 * md5Map are instance fields reset at the start of each scan and shared by every call.
 */
package com.dalrotor.removal.for_.android.antivirus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.fentedex.util.ChargingUtil;
import com.fentedex.util.DateUtils;
import com.fentedex.util.DeviceInfo;
import com.fentedex.util.NetworkTrafficMonitor;
import com.fentedex.util.PackageMd5Util;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.task.TaskRunner;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.antivirus.model.AppScanResult;
import com.dalrotor.removal.for_.android.data.AesCrypto;
import com.dalrotor.removal.for_.android.quietnotifications.storage.AntivirusDao;
import com.dalrotor.removal.for_.android.quietnotifications.storage.DaoFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fentedex.util.MD5Util;
import com.fentedex.util.NotifyUtil;

public class AntivirusScanner {
    /**
     * Cached results are reused only while younger than this window, 1000*60*60*24*3 = 259,200,000
     * ms (three days), plus timeOffset.
     */
    // The system property antivirus.url points the scan at another lookup server.
    private final String serverUrl = System.getProperty("antivirus.url", "https://api.scanner.example/entry.php");
    private Context context;
    /**
     * Saved results keyed by package name, loaded from the DAO at the start of each scan and read
     * by getScanState.
     */
    private Map<String, AppScanResult> cachedItems; // 缓存的数据
    private ScanCallback callback;
    /**
     * Cached results reused this scan without a server lookup; whitelisted packages are removed,
     * then scores of 7 and above are reported.
     */
    private List<AppScanResult> virusList; // 病毒数据缓存
    /**
     * Package name to PackageInfo.lastUpdateTime, stamped onto server results so a later scan can
     * tell whether the app has changed since.
     */
    private Map<String, Long> lastUpdateTimes;
    /**
     * Set only by stopThread and never cleared, so once stopped, every later scan on this instance
     * returns at its first package without sending a final callback.
     */
    private boolean stopped;
    /**
     * This and warningCount are zeroed at scan start and only ever added to while results are
     * reported.
     */
    private int virusCount;
    private int warningCount;
    /**
     * MD5 to package name for every package in the current scan, cached or not; it maps the
     * server's hashes back to packages. Two packages with the same MD5 keep only the later name.
     */
    private Map<String, String> md5Map;
    private long timeOffset = 0;  //时间偏差

    private AntivirusDao dao;

    public AntivirusScanner(Context context) {
        this.context = context;

        dao = (AntivirusDao) DaoFactory.getInstance().createItemDao(4);
        cachedItems = new HashMap<>();
        virusList = new ArrayList<>();
        lastUpdateTimes = new HashMap<>();

        stopped = false;
    }

    /**
     * Returns 1 when nothing is cached for the package, 0 when the cached result is inside the age
     * window and the app's lastUpdateTime is unchanged, and 2 otherwise. For example, a result
     * saved four days ago gives 2 even for an unchanged app.
     */
    private int getScanState(AppScanResult item) {
        AppScanResult resultItem = cachedItems.get(item.getPkgName());
        if (resultItem == null) {
            return 1;//为空的添加进去
        }
        // Both tests are needed: a fresh result saved for an older build of the app is not reused.
        if (System.currentTimeMillis() - resultItem.getTime() <= 1000 * 60 * 60
                * 24 * 3 + timeOffset
                && resultItem.getLastUpDataTime() == item.getLastUpDataTime()) {
            return 0;//直接添加值
        }
        return 2;//入库上传,再添加进去
    }

    /**
     * 检查本地的病毒库,筛选出存在的病毒
     */
    private void sendResultsToCallback() {

        // Reports only the cached hits in virusList and posts the callback to the main thread. The
        // counters are added to, not reset, so they rely on scanAntivirus having zeroed them.
        final List<AppScanResult> results = new ArrayList<AppScanResult>();
        for (AppScanResult item : virusList) {
            if (item.getScore() >= 7) {
                if (item.getScore() == 7) {
                    warningCount += 1;
                } else {
                    virusCount += 1;
                }
                results.add(item);
            }
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.callback(results, virusCount, warningCount);
            }
        });
    }

    private String computeMd5(AppScanResult item) {
        // The only place a fresh MD5 is computed, from the package's PackageInfo via
        // PackageMd5Util.
        return PackageMd5Util.getMD5(item.getPackageInfo());
    }

    public void scanAntivirus(final ScanCallback callback) {
        // New per call; filled on the worker thread and handed to the callbacks.
        final List<AppScanResult> items = new ArrayList<>();
        final List<AppScanResult> uploadItems = new ArrayList<>();
        final Set<String> packages = new HashSet<>();
        this.callback = callback;
        // Math.random() is below 1, so the offset falls between 0 and just under 600,000 ms,
        // widening the cache window by a different small amount each scan.
        this.timeOffset = (long)(Math.random() % 6 * 10 * 1000 * 60);

        TaskRunner.run(new Runnable() {
            @Override
            public void run() {

                // Per-scan state is cleared on the worker thread before the DAO is read, so
                // results from an earlier scan do not carry over.
                cachedItems.clear();
                virusList.clear();
                lastUpdateTimes.clear();
                virusCount = 0;
                warningCount = 0;
                //历史保存过的扫描结果
                List<AppScanResult> savedItems = dao.findAllItems();
                if (savedItems.size() > 0) {
                    for (AppScanResult savedItem : savedItems) {
                        cachedItems.put(savedItem.getPkgName(), savedItem);
                    }
                }


                //所有安装的app包名
                PackageManager pm = context.getPackageManager();
                List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
                for (PackageInfo packageInfo : packageInfos) {
                    String itemName = String.valueOf(packageInfo.applicationInfo.loadLabel(pm));

                    // Skips packages listed in ApplicationEx.ignoredPackages and this app itself.
                    if (!ApplicationEx.ignoredPackages.contains(packageInfo.packageName) && !packageInfo.packageName.equals(context.getPackageName())) {
                        itemName = !TextUtils.isEmpty(itemName) ? itemName.toLowerCase() : itemName;

                        boolean isSystem = false;
                        // True for packages without FLAG_SYSTEM or with FLAG_UPDATED_SYSTEM_APP,
                        // so only preinstalled system apps that were never updated are left out.
                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)
                                <= 0
                                || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0) {
                            isSystem = true;
                        }

                        if (isSystem) {
                            AppScanResult item = new AppScanResult();
                            item.setAppName(itemName);
                            item.setPkgName(packageInfo.packageName);
                            item.setPackageInfo(packageInfo);
                            item.setLastUpDataTime(packageInfo.lastUpdateTime);
                            lastUpdateTimes.put(item.getPkgName(),
                                    item.getLastUpDataTime());

                            items.add(item);
                            packages.add(packageInfo.packageName);
                        }
                    }
                }

                Handler mainHandler = new Handler(Looper.getMainLooper());
                // Posted before hashing starts, so the UI gets the full package list while MD5s
                // are still being worked out.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.scanFinish(items, packages);
                    }
                });

                md5Map = new HashMap<>();
                for (AppScanResult item : items) {
                    // A stop is only noticed here, once per package; returning skips the whitelist
                    // step, obtainMD5Finish and the final callback.
                    if (stopped) {
                        return;
                    }
                    switch (getScanState(item)) {
                        // Reuses the cached MD5 and puts the cached result itself, with its stored
                        // score, into virusList.
                        case 0:
                            AppScanResult resultItem = cachedItems.get(item.getPkgName());
                            item.setMd5(resultItem.getMd5());
                            virusList.add(resultItem);
                            break;
                        case 1:
                            item.setMd5(computeMd5(item));
                            uploadItems.add(item);
                            break;
                        // The stale row is deleted now; a new one is saved only if the server's
                        // reply includes this hash.
                        case 2:
                            item.setMd5(computeMd5(item));
                            uploadItems.add(item);
                            dao.deleteItem(item);
                            break;
                    }
                    // Every package's MD5 is added, cached ones included, so obtainMD5Finish sees
                    // the full set.
                    md5Map.put(item.getMd5(), item.getPkgName());
                }

                // 去掉白名单的部分
                try {
                    // Whitelisted packages are removed from the cached list on every path (online,
                    // offline, failed request); the server's reply is filtered where it is read.
                    // An error reading the whitelist is swallowed.
                    final List<String> whiteList = AntivirusActivity.getVirusWhiteList();
                    if (whiteList != null && whiteList.size() > 0) {
                        Iterator<AppScanResult> iter = virusList.iterator();
                        while (iter.hasNext()) {
                            if (whiteList.contains(iter.next().getPkgName())) {
                                iter.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // Called directly on the worker thread, unlike scanFinish and the result callback,
                // which are posted to the main looper.
                callback.obtainMD5Finish(md5Map);

                if (NetworkTrafficMonitor.isNetWork(ApplicationEx.getInstance())) {
                    uploadDataNew(uploadItems);
                } else {
                    sendResultsToCallback();
                }
            }
        });
    }

    public void stopThread() {
        stopped = true;
    }

    /**
     * Relies on scanAntivirus having filled virusList, md5Map and lastUpdateTimes for this scan.
     */
    public void uploadDataNew(List<AppScanResult> noRecordsItems) {
        try {
            // With nothing to look up, only the cached hits are reported, in the same way as
            // sendResultsToCallback.
            if (noRecordsItems.size() == 0) {

                final List<AppScanResult> results = new ArrayList<>();

                for (AppScanResult item : virusList) {
                    if (item.getScore() < 7) {
                        continue;
                    } else if (item.getScore() == 7) {
                        warningCount += 1;
                    } else {
                        virusCount += 1;
                    }
                    results.add(item);
                }
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(results, virusCount, warningCount);
                    }
                });
            } else {
                // Builds a comma-separated list of abs(package name hashCode):md5 pairs, for
                // example two items give "h1:m1,h2:m2"; the comma test uses indexOf, which finds
                // the first equal element.
                StringBuilder sb = new StringBuilder();
                for (AppScanResult item : noRecordsItems) {
                    sb.append(Math.abs(item.getPkgName().hashCode()));
                    sb.append(":");
                    sb.append(item.getMd5());
                    if (noRecordsItems.indexOf(item) < (noRecordsItems
                            .size() - 1)) {
                        sb.append(",");
                    }
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "get_data_by_app_list");
                jsonObject.put("app_list", sb.toString());
                jsonObject.put("android_id", Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                jsonObject.put("client", "1");
                jsonObject.put("os_ver", DeviceInfo.getOSVersion());
                jsonObject.put("ver", NotifyUtil.pkgVersion(context));
                jsonObject.put("pkg_name", context.getPackageName());
                jsonObject.put("timezone", DateUtils.getCurrentTimeZone());

                String sendData = jsonObject.toString();
                // The whole JSON string is encrypted with AesCrypto and sent as the data field,
                // with the MD5 of the encrypted text as sig.
                sendData = AesCrypto.encrypt(sendData);

                Map<String, String> manifesParam = new HashMap<>();
                manifesParam.put("data", sendData);
                manifesParam.put("sig", MD5Util.MD5Encode(sendData));

                // AQuery posts the map as form parameters and parses the reply as a JSONObject;
                // json is null when the request or the parse fails.
                new AQuery(context).ajax(serverUrl, manifesParam, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        if (json != null) {
                            // 解析json 如果请求回来的包名的score值>6就加入到列表中
                            List<AppScanResult> postItems = new ArrayList<>();
                            List<String> whiteList = AntivirusActivity.getVirusWhiteList();
                            try {
                                // The reply's data field is decrypted and its list read; a
                                // JSONException ends the loop, but entries already handled stay
                                // counted and saved, and cached hits are still added below.
                                String currentJsonString = AesCrypto.decrypt(json.getString("data"));
                                JSONObject currentJson = new JSONObject(currentJsonString);
                                JSONArray array = currentJson.getJSONArray("list");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject o = array.getJSONObject(i);
                                    // A hash this scan did not send has no package: skipped.
                                    if (!md5Map.containsKey(o.getString("hash"))) {
                                        continue;
                                    }
                                    int score = o.getInt("score");
                                    // Every returned entry is saved to the DAO so the next scan
                                    // can reuse it, but only scores of 7 and above are reported,
                                    // and never for a whitelisted package.
                                    if (score >= 7 && !whiteList.contains(md5Map.get(o.getString("hash")))) {
                                        if (score == 7) {
                                            warningCount += 1;
                                        } else {
                                            virusCount += 1;
                                        }

                                        AppScanResult item = new AppScanResult();
                                        item.setMd5(o.getString("hash"));
                                        // The package name comes from md5Map.
                                        item.setPkgName(md5Map.get(item.getMd5()));
                                        item.setScore(score);
                                        item.setVirus_name(o.getString("virus_name"));
                                        item.setTime(System.currentTimeMillis());
                                        item.setLastUpDataTime(lastUpdateTimes.get(item.getPkgName()));
                                        postItems.add(item);
                                        dao.saveItem(item);
                                    } else {
                                        // Low-score or whitelisted entries are still saved, so a
                                        // later scan inside the window finds them cached and needs
                                        // no lookup.
                                        AppScanResult item = new AppScanResult();
                                        item.setMd5(o.getString("hash"));
                                        item.setScore(score);
                                        item.setPkgName(md5Map.get(item.getMd5()));
                                        item.setVirus_name(o.getString("virus_name"));
                                        item.setTime(System.currentTimeMillis());
                                        item.setLastUpDataTime(lastUpdateTimes.get(item.getPkgName()));
                                        dao.saveItem(item);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // 将缓存的病毒列表添加进来
                            for (AppScanResult item : virusList) {
                                if (item.getScore() >= 7) {
                                    if (item.getScore() == 7) {
                                        warningCount += 1;
                                    } else {
                                        virusCount += 1;
                                    }
                                    postItems.add(item);
                                }
                            }
                            // Called directly here rather than posted through a Handler as the
                            // other result paths are.
                            callback.callback(postItems, virusCount, warningCount);

                        } else {
                            // 请求失败时只返回本地缓存的结果
                            sendResultsToCallback();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // An error while building the request is only printed, so no result callback is sent
            // for this scan.
            e.printStackTrace();
        }
    }

    /**
     * scanFinish comes first with the package list, obtainMD5Finish next with the MD5-to-package
     * map, and callback last with the reported results and counts; callback is not sent if the
     * scan is stopped or the request cannot be built.
     */
    public static interface ScanCallback {
        public void callback(List<AppScanResult> results, int virusCount,
                             int warningCount);

        public void obtainMD5Finish(Map<String, String> adMap);

        public void scanFinish(List<AppScanResult> items, Set<String> packages);
    }


}
