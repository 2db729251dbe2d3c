/*
 * Scans the system cache of each app, lists the apps largest cache first, and on request runs a
 * cleaning pass through PowerAccessibilityService while a full-screen overlay window shows the
 * list draining item by item. onCreate either starts a scan or, when the last clean was under 30
 * minutes ago, plays an 800 ms progress animation and jumps to the result page. When starting a
 * scan, it reuses the application's stored list if that list is under 30 minutes old. Scan results
 * arrive on CacheHandler, while cleaning progress and completion arrive on uiHandler from a
 * polling thread, a timeout thread and the service callback cleanReceiver. One cacheList backs
 * both list adapters, and the flags scanning, scanFinished and cleanable keep those threads and
 * the UI in step.
 */
package com.dalrotor.removal.for_.android.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.util.SizeFormatter;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.CacheCleaner;
import com.fentedex.util.theme.ThemeUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.PackageCacheScanner;
import com.dalrotor.removal.for_.android.model.adapter.InstalledAppAdapter;
import com.dalrotor.removal.for_.android.model.event.PairHolder;
import com.dalrotor.removal.for_.android.model.event.CleanProgress;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.bean.CacheResult;
import com.dalrotor.removal.for_.android.service.accessibility.PowerAccessibilityService;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.CustomTextView;
import com.dalrotor.removal.for_.android.view.JunkProgressBar;
import com.androidquery.AQuery;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CleanSysCacheActivity extends SystemDialogWatchActivity {
    /**
     * 清理结果消息
     */
    private final int MSG_CLEAN_DONE = 1;
    /**
     * 清理失败消息
     */
    private final int MSG_CLEAN_FAILED = 2;
    /**
     * 更新当前清理项
     */
    private final int MSG_UPDATE_PROGRESS = 3;
    /**
     * 开始清理的时间戳，用于控制结果页面的过渡时间
     */
    private long startTime = 0;
    /**
     * 过渡页面的最小显示持续时间
     */
    private final long MIN_DELAY_MS = 4000;
    /**
     * 清理超时时间，超过后仍未收到回调则认为清理失败，单位毫秒
     */
    private final int CLEAN_TIMEOUT_MS = 7000;

    /**
     * Freshness window of 1,800,000 ms, which is 30 minutes, used twice: a stored scan younger
     * than this is replayed instead of rescanning, and a clean done within this window skips the
     * scan entirely.
     */
    private final long SCAN_VALID_MS = 1800000L;

    /**
     * Holds the thread that waits for the accessibility service to be enabled. It is replaced only
     * when it is null or no longer alive, so repeated permission requests do not start a second
     * watcher.
     */
    private Thread scanThread;
    private ApplicationEx app;
    private ButtonFillet cleanButton;
    private TextView cacheSizeText;
    private CustomTextView cacheUnitText;
    private ListView cacheListView;
    private CustomTextView progressText;
    private JunkProgressBar progressBar;
    private ProgressBar loadingBar;
    private InstalledAppAdapter cacheListAdapter;
    private PackageCacheScanner cacheManager;
    /**
     * A single list instance shared by cacheListAdapter and overlayAdapter; scan results clear and
     * refill it, and cleaning drains it from the front.
     */
    private List<AppInfo2> cacheList;
    /**
     * Byte total from the finished scan, set in showScanComplete and passed to the result page
     * whether cleaning succeeds or fails.
     */
    private long totalSize = 0;
    /**
     * Item count taken when cleaning starts. It stays the denominator in the overlay status text
     * while cacheList is being drained.
     */
    private int totalCount;
    private WindowManager windowManager;
    private TextView sizeText;
    private CustomTextView sizeUnitText;
    private ViewGroup overlayView;
    private ListView overlayListView;
    private ProgressBar overlayLoadingBar;
    private CustomTextView statusText;
    private JunkProgressBar overlayProgressBar;
    private CacheHandler handler;
    private InstalledAppAdapter overlayAdapter;
    /**
     * False while cleaning runs or the recent-clean animation plays; onBackPressed ignores the
     * back key then.
     */
    private boolean cleanable;
    /**
     * Volatile because the main thread clears it while the polling thread reads it as its loop
     * condition.
     */
    private volatile boolean scanning;
    /**
     * Set by cleanReceiver when the service reports back; the timeout thread reads it after
     * CLEAN_TIMEOUT_MS to decide whether to report failure.
     */
    private boolean scanFinished;
    /**
     * Registered with PowerAccessibilityService in onCreate. A callback marks cleaning as finished
     * and schedules the done message so the overlay stays up for at least MIN_DELAY_MS after
     * startTime.
     */
    private BroadcastReceiver cleanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            scanFinished = true;
            long now = System.currentTimeMillis();
            long timeLagMS = now - startTime;
            long value;
            // Example: a callback 1,500 ms after startTime gives a delay of 4,000 − 1,500 = 2,500
            // ms; at 4,000 ms or later the message is posted with no delay.
            if (timeLagMS > MIN_DELAY_MS) {
                value = 0;
            } else {
                value = MIN_DELAY_MS - timeLagMS;
            }
            uiHandler.postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          Message message = new Message();
                                          message.what = MSG_CLEAN_DONE;
                                          uiHandler.sendMessage(message);
                                      }
                                  }
                    , value);

        }
    };
    /**
     * Main-looper handler for the cleaning phase. Done and failed share one teardown: reset the
     * overlay, finish the activity started for request code 1024, undo the
     * CacheCleaner.changeGoogleMap call made in startClean, and bring FinishSettingHelperActivity
     * back. It then opens the result page, which removes the overlay and finishes this activity.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAN_DONE: {
                    resetCleanState();
                    finishActivity(1024);
                    CacheCleaner.reductionGoogleMap();
                    openFinishSettingPage();
                    openResultPage(totalSize);
                }
                break;
                case MSG_CLEAN_FAILED: {
                    EventLogger2.logEvent("\u7cfb\u7edf\u7f13\u5b58\u4e13\u6e05-\u6e05\u7406\u5931\u8d25",
                            "System Cache - Clean Failed");
                    // The failure branch also logs an event and passes false to
                    // PowerAccessibilityService.setCando before the shared teardown.
                    PowerAccessibilityService.setCando(CleanSysCacheActivity.this, false);
                    resetCleanState();
                    finishActivity(1024);
                    CacheCleaner.reductionGoogleMap();
                    openFinishSettingPage();
                    openResultPage(totalSize);
                }
                break;

                // Sent every 50 ms by startProgressPolling. Each tick shows the total of the items
                // still listed, then drops the first item, so the overlay list loses one item per
                // tick. Once the list is empty it clears scanning, which ends the polling loop.
                case MSG_UPDATE_PROGRESS: {
                    String title = getResources().getString(R.string.scanning);
                    String spaceTitle = getResources().getString(R.string.txt_space_junk, totalCount);
                    String count = null;
                    if (cacheList != null && cacheList.size() >= 1) {
                        updateTotalSize();
                        cacheList.remove(0);

                        if (overlayAdapter != null) {
                            overlayAdapter.notifyDataSetChanged();
                        }
                        // Example: with totalCount 40 and 37 items left after this removal, the
                        // status reads 3 / …; when the list is already empty the full 40 is shown.
                        count = "" + (totalCount - cacheList.size());
                    } else {
                        count = "" + totalCount;
                        scanning = false;
                    }

                    String statusFinal = title + ":" + count + " / " + spaceTitle;
                    statusText.setText(statusFinal);
                }
                break;
            }

            return true;
        }
    });

    /**
     * Prepares the overlay for a cleaning pass: a disabled list over the shared cacheList, the
     * spinner, the remaining total and a header with the item count. It needs bindOverlayViews to
     * have run first, because that creates the views it fills.
     */
    private void bindOverlayList() {
        overlayAdapter = new InstalledAppAdapter(this, cacheList, false);
        overlayListView.setEnabled(false);
        overlayListView.setAdapter(overlayAdapter);
        overlayLoadingBar.setVisibility(View.VISIBLE);
        updateTotalSize();
        String scanHead = getResources().getString(R.string.cm_common_scanning);
        String spaceTitle = getResources().getString(R.string.txt_space_junk, cacheList.size());
        String statusFinal = scanHead + spaceTitle;
        statusText.setText(statusFinal);
    }

    /**
     * The percent is integer position * 100 / listCount, so index 3 of 10 gives 30. The last index
     * is listCount − 1, so replayed progress stays below 100 until showScanComplete sets it to
     * 100.
     */
    private void updateCleanProgress(CleanProgress cleanProgress) {
        int listCount = cleanProgress.getListSize();
        int progressItem = cleanProgress.getPosition();
        String pkgName = cleanProgress.getAppName();

        int currentPercent = (progressItem * 100) / listCount;

        progressBar.setProgress(currentPercent);

        Resources res = getResources();
        String title = res.getString(R.string.cleaning);
        String text = title + ":" + pkgName;
        progressText.setText(text);
    }

    /**
     * 隐藏扫描
     */
    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * 打开结果页面
     */
    private void openResultPage(Long total) {
        // Starts the overlay removal, which takes effect after a delay, then opens
        // FullScreenResultActivity with result_mode 7 and the byte total and finishes this
        // activity.
        removeOverlayView();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClass(getApplicationContext(), FullScreenResultActivity.class);
        intent.putExtra("result_mode", 7);
        intent.putExtra("results", total);
        startActivity(intent);
        CleanSysCacheActivity.this.finish();
    }

    /**
     * 显示扫描到的列表进行
     *
     * @param proList 进程名列表
     */
    private void iterateCacheItems(final List<AppInfo2> proList) {

        // Replays a stored scan without rescanning. A background thread walks proList with a 10 ms
        // pause per item and, for each item, sends a progress message plus an MSG_UPDATE_IMM (what
        // 0) snapshot of the items so far. It ends with an MSG_CLEAN that carries the full list
        // and total.
        new Thread(new Runnable() {
            private List<AppInfo2> cacheList = new ArrayList<AppInfo2>();
            long totalCacheSize = 0;

            public void run() {

                try {
                    for (int i = 0; i < proList.size(); i++) {
                        AppInfo2 entry = proList.get(i);
                        cacheList.add(entry);
                        totalCacheSize += entry.cacheSize;
                        SystemClock.sleep(10);
                        CleanProgress progress = new CleanProgress(i, proList.size(), proList.get(i).name);
                        Message cleanProgressMsg = Message.obtain();
                        cleanProgressMsg.what = CacheHandler.MSG_PROGRESS;
                        cleanProgressMsg.obj = progress;
                        handler.sendMessage(cleanProgressMsg);
                        // Each snapshot is a fresh copy because this thread keeps adding to its
                        // own list while the main thread handles earlier messages.
                        CacheResult cache = new CacheResult(new ArrayList<AppInfo2>(cacheList), totalCacheSize);
                        Message cleanMsg = Message.obtain();
                        cleanMsg.what = 0;
                        cleanMsg.obj = cache;
                        handler.sendMessage(cleanMsg);
                    }
                    // send message to handler
                    CacheResult cache = new CacheResult(cacheList, totalCacheSize);
                    Message message = Message.obtain();
                    message.what = CacheHandler.MSG_CLEAN;
                    message.obj = cache;
                    handler.sendMessage(message);

                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Orders by cacheSize descending, so the largest cache comes first; equal sizes compare as 0.
     */
    private class CacheSizeComparator implements Comparator<AppInfo2> {

        public int compare(AppInfo2 app1, AppInfo2 app2) {
            int result = 0;
            if (app1.cacheSize > app2.cacheSize)
                result = -1;
            else if (app1.cacheSize < app2.cacheSize)
                result = 1;
            else if (app1.cacheSize == app2.cacheSize)
                result = 0;

            return result;
        }
    }

    /**
     * Static, holding only a weak reference, so queued scan messages do not keep a destroyed
     * activity alive; messages for a missing or finishing activity are dropped. Created in
     * onCreate without a looper, so it runs on the main thread.
     */
    private static class CacheHandler extends Handler {
        public static final int MSG_CLEAN = 1;
        public static final int MSG_UPDATE_IMM = 0;
        public static final int MSG_SAVE_SCAN_TIME = 4;
        public static final int MSG_PROGRESS = 2;
        public static final int MSG_CLEAN_COMPLETED = 3;
        private WeakReference<CleanSysCacheActivity> activityRef;

        CacheHandler(CleanSysCacheActivity activity) {
            activityRef = new WeakReference<CleanSysCacheActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CleanSysCacheActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            try {
                switch (msg.what) {
                    case MSG_UPDATE_IMM:
                        CacheResult resultInfo = (CacheResult) msg.obj;
                        activity.showScanResult(resultInfo.getProListForSysCache(), resultInfo.getTotalCacheSize());
                        break;
                    case MSG_PROGRESS:
                        CleanProgress pro = (CleanProgress) msg.obj;
                        activity.updateCleanProgress(pro);
                        break;
                    case MSG_CLEAN_COMPLETED:
                        activity.hideLoading();
                        break;
                    case MSG_CLEAN:
                        CacheResult result = (CacheResult) msg.obj;
                        activity.showScanComplete(result.getProListForSysCache(), result.getTotalCacheSize());
                        break;
                    case MSG_SAVE_SCAN_TIME:
                        activity.saveScanTime();
                        break;
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Shows a partial scan result: it formats the total, picks the unit label and refills
     * cacheList sorted largest first. getUnit codes 2 and 3 map to KB and MB, and any other code
     * falls back to the bytes label.
     */
    private void showScanResult(List<AppInfo2> infos, long total) {
        if (infos != null) {
            String size = SizeFormatter.formatSize(total);
            sizeText.setText(size);
            switch (SizeFormatter.getUnit(total)) {
                case 2:
                    sizeUnitText.setText(R.string.space_unit_kb);
                    break;
                case 3:
                    sizeUnitText.setText(R.string.space_unit_mb);
                    break;
                default:
                    sizeUnitText.setText(R.string.space_unit_b);
                    break;
            }

            cacheList.clear();
            cacheList.addAll(infos);
            Collections.sort(cacheList, new CacheSizeComparator());
            if (cacheListAdapter != null) {
                cacheListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadSystemCache() {

        // Binds the main list, then either replays the application's stored list, if it is
        // non-empty and was saved under 30 minutes ago, or starts ScanThread for a fresh scan.
        cacheListAdapter = new InstalledAppAdapter(this, cacheList, false);
        cacheListView.setAdapter(cacheListAdapter);

        // scanning set here is what later keeps the polling loop in startProgressPolling running
        // during cleaning.
        scanning = true;
        List<AppInfo2> soList = app.getSystemCacheList();
        long lastScanTime = app.getLastScanSystemCacheTime();
        if (soList != null && soList.size() > 0 && System.currentTimeMillis() - lastScanTime < SCAN_VALID_MS) {
            hideLoading();
            iterateCacheItems(soList);
        } else {
            new ScanThread().start();
        }

    }

    /**
     * Final scan result: sets progress to 100, records totalSize and reveals the clean button. The
     * list is handed to the application before sorting, so the stored copy keeps scan order while
     * the visible list is sorted largest first; loadSystemCache reuses that copy together with the
     * time stored by saveScanTime.
     */
    private void showScanComplete(List<AppInfo2> infos, long total) {
        if (infos != null) {
            progressBar.setProgress(100);

            String size = SizeFormatter.formatSize(total);
            sizeText.setText(size);

            String scanHead = getResources().getString(R.string.cm_common_scanning);
            String spaceTitle = getResources().getString(R.string.txt_space_junk, infos.size());
            String statusFinal = scanHead + spaceTitle;
            progressText.setText(statusFinal);

            totalSize = total;
            switch (SizeFormatter.getUnit(total)) {
                case 2:
                    sizeUnitText.setText(R.string.space_unit_kb);
                    break;
                case 3:
                    sizeUnitText.setText(R.string.space_unit_mb);
                    break;
                default:
                    sizeUnitText.setText(R.string.space_unit_b);
                    break;
            }
            showCleanButton();

            cacheList.clear();
            cacheList.addAll(infos);
            app.setSystemCacheList(new ArrayList<AppInfo2>(cacheList), totalSize);
            Collections.sort(cacheList, new CacheSizeComparator());
            if (cacheListAdapter != null) {
                cacheListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs the scanner off the main thread; the scanner was built with handler in initViews.
     */
    private class ScanThread extends Thread {
        @Override
        public void run() {
            super.run();
            cacheManager.getSystemCache();
        }
    }

    private void bindOverlayViews() {
        // overlayView is inflated from the activity's own layout, so these lookups reuse the ids
        // from initViews but resolve inside the overlay. The overlay's progress bar is pinned at
        // full.
        cacheSizeText = (TextView) overlayView.findViewById(R.id.cache_size);
        cacheUnitText = (CustomTextView) overlayView.findViewById(R.id.cache_size_unit);
        overlayListView = (ListView) overlayView.findViewById(R.id.app_lists);
        statusText = (CustomTextView) overlayView.findViewById(R.id.progress_text);
        overlayProgressBar = (JunkProgressBar) overlayView.findViewById(R.id.progress_bar);
        overlayProgressBar.setMaxProgress(100);
        overlayProgressBar.setProgress(100);
        overlayLoadingBar = (ProgressBar) overlayView.findViewById(R.id.loading_bar);
        TextView textView = (TextView) overlayView.findViewById(R.id.junk_title);
        Resources resources = getResources();
        textView.setText(resources.getString(R.string.txt_system_cache));
    }

    private void initViews() {
        AQuery aq = new AQuery(this);
        // The scanner is bound to handler here, before any scan can start. The clean button stays
        // hidden and unclickable until showScanComplete reveals it.
        cacheManager = new PackageCacheScanner(this, handler);
        aq.id(R.id.junk_title).text(R.string.txt_system_cache);
        aq.id(R.id.icon_back).image(FontIconDrawable.inflate(this, R.xml.font_ico_return)).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        totalSize = 0;
        cleanButton = (ButtonFillet) findViewById(R.id.btn_clean);
        sizeText = (TextView) findViewById(R.id.cache_size);
        sizeUnitText = (CustomTextView) findViewById(R.id.cache_size_unit);
        cacheListView = (ListView) findViewById(R.id.app_lists);
        progressText = (CustomTextView) findViewById(R.id.progress_text);
        progressBar = (JunkProgressBar) findViewById(R.id.progress_bar);
        progressBar.setMaxProgress(100);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        cacheList = new ArrayList<AppInfo2>();
        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startClean();
            }
        });
        cleanButton.setClickable(false);
        cleanButton.setVisibility(View.GONE);
        cleanable = true;
    }

    private void requestAccessibilityPermission() {
        // Opens the permission helper, then starts a watcher thread that checks every 50 ms while
        // this activity is alive and the static homePressed flag stays true.
        Intent intent = new Intent(this, GetPermissionBackActivity.class);
        intent.putExtra(GetPermissionBackActivity.extraOpenKey, 2);
        intent.putExtra(GetPermissionBackActivity.extraFromKey, "SystemCacheActivity");
        startActivity(intent);
        if (scanThread == null || !scanThread.isAlive()) {
            GetPermissionBackActivity.homePressed = true;
            scanThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (!isFinishing() && GetPermissionBackActivity.homePressed) {
                        // Once the service is enabled, the watcher clears the flag and starts the
                        // helper for result with request code 1586, which onActivityResult turns
                        // into a second call to startClean.
                        if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                            GetPermissionBackActivity.homePressed = false;
                            Intent i = new Intent(CleanSysCacheActivity.this, GetPermissionBackActivity.class);
                            i.putExtra(GetPermissionBackActivity.extraOpenKey, 2);
                            i.putExtra(GetPermissionBackActivity.extraFromKey, "SystemCacheActivity");
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                            startActivityForResult(i, 1586);
                        }
                        SystemClock.sleep(50);
                    }
                }
            });
            scanThread.start();
        }
        // Posted on every permission request, whether or not a new watcher thread was started.
        EventBus.getDefault().post(new PairHolder(1, 3));
    }

    private void startClean() {
        // With the service disabled it only asks for permission. Otherwise it records the clean
        // time, empties the application's stored list, locks back navigation, shows the overlay,
        // starts polling and launches FinishSettingHelperActivity with isNeedStart true.
        if (!PowerAccessibilityService.isEnabled(getApplicationContext())) {
            requestAccessibilityPermission();
        } else {
            app.setLastCleanSystemCacheTime(System.currentTimeMillis());
            EventLogger2.logEvent("\u7cfb\u7edf\u7f13\u5b58\u4e13\u6e05-\u5f00\u59cb\u6e05\u7406", "System Cache - Start Cleaning");
            app.getSystemCacheList().clear();
            cleanable = false;
            scanFinished = false;
            // totalCount has to be taken before polling starts removing items from cacheList.
            totalCount = cacheList.size();
            bindOverlayList();
            addOverlayView();
            startProgressPolling();
            CacheCleaner.changeGoogleMap();
            Intent finishIntent = new Intent();
			finishIntent.setClass(CleanSysCacheActivity.this, FinishSettingHelperActivity.class);
			finishIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			finishIntent.putExtra("isNeedStart", true);
			startActivity(finishIntent);
            
            // Timeout guard: after 7,000 ms, if cleanReceiver has not set scanFinished, the
            // failure path runs. startTime, set just after, is the point cleanReceiver measures
            // MIN_DELAY_MS from.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    SystemClock.sleep(CLEAN_TIMEOUT_MS);
                    if (!scanFinished) {
                        Message message = new Message();
                        message.what = MSG_CLEAN_FAILED;
                        uiHandler.sendMessage(message);
                    }
                }
            }).start();
            startTime = System.currentTimeMillis();
        }
    }

    private void addOverlayView() {
        try {
            // Adds overlayView as a full-screen TYPE_PHONE window that takes no key focus,
            // covering the screen while other activities run beneath it. If adding fails, the
            // exception is dropped and startClean goes on without the overlay.
            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,

                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            windowManager.addView(overlayView, params);

        } catch (Exception e) {

        }
    }

    private void removeOverlayView() {
        // Stops the polling loop at once but detaches the overlay 500 ms later; a failed removal,
        // such as for a view that was never added, is ignored.
        scanning = false;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (overlayView != null && windowManager != null)
                    try {
                        windowManager.removeView(overlayView);
                    } catch (Exception e) {
                    }
            }
        }, 500);
    }

    private void resetCleanState() {
        // Empties the shared list and shows the full count in the status, so the overlay ends with
        // every item counted. The list and text are left alone if the overlay list was never
        // bound.
        scanning = false;
        if (cacheList != null && overlayAdapter != null) {
            cacheList.clear();
            overlayAdapter.notifyDataSetChanged();
            Resources res = getResources();
            String scanHead = res.getString(R.string.scanning);
            String spaceTitle = res.getString(R.string.txt_space_junk, totalCount);
            String statusFinal = scanHead + ":" + totalCount + " / " + spaceTitle;
            statusText.setText(statusFinal);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1586 comes from the watcher thread in requestAccessibilityPermission;
        // startClean runs again whatever resultCode is.
        if (requestCode == 1586) {
            startClean();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showCleanButton() {
        // Reached only from showScanComplete, so the button appears once a full scan has finished.
        cleanButton.setVisibility(View.VISIBLE);
        cleanButton.setClickable(true);
        cleanButton.setTextColor(getResources().getColor(R.color.white));
        cleanButton.setBackgroundColor(ThemeUtils.getThemColor());
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while cleanable is false.
        if (cleanable)
            super.onBackPressed();
    }

    private void saveScanTime() {
        // Called for CacheHandler.MSG_SAVE_SCAN_TIME; loadSystemCache compares this time with
        // SCAN_VALID_MS.
        app.setLastScanSystemCacheTime(System.currentTimeMillis());
    }

    /**
     * 更新总清理大小
     */
    private void updateTotalSize() {
        // Sums the sizes of the items still in cacheList for the overlay header; an empty list
        // leaves the label unchanged. With exactly one item left the total is forced to 0.
        // Example: sizes 5, 2 and 1 MB show 8 MB, then 3 MB, then 0 as the list drains.
        if (cacheList.size() >= 1) {
            long totalShown = 0;
            for (AppInfo2 entry : cacheList) {
                totalShown += entry.cacheSize;
            }
            if (cacheList.size() == 1) {
                totalShown = 0;
            }

            String cacheSize = SizeFormatter.formatSize(totalShown);

            cacheSizeText.setText(cacheSize);

            switch (SizeFormatter.getUnit(totalShown)) {
                case 2:
                    cacheUnitText.setText(R.string.space_unit_kb);
                    break;
                case 3:
                    cacheUnitText.setText(R.string.space_unit_mb);
                    break;
                default:
                    cacheUnitText.setText(R.string.space_unit_b);
                    break;
            }
        }
    }

    /**
     * 开启计时轮询
     */
    private void startProgressPolling() {
        // Posts MSG_UPDATE_PROGRESS every 50 ms until scanning turns false: when the handler
        // empties the list, or when removeOverlayView or resetCleanState clears the flag.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (scanning) {
                    SystemClock.sleep(50);
                    Message message = new Message();
                    message.what = MSG_UPDATE_PROGRESS;
                    uiHandler.sendMessage(message);
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);
        app = (ApplicationEx) getApplication();
        // handler has to exist before initViews, which passes it to the scanner.
        handler = new CacheHandler(this);
        // Registered before any scan or clean so that service callbacks reach cleanReceiver;
        // onDestroy removes it.
        PowerAccessibilityService.addCallback(this, cleanReceiver);
        initViews();


        long lastCleanTime = app.getLastCleanSystemCacheTime();
        // 距上次清理不足间隔时，直接走进度动画并打开结果页
        if (System.currentTimeMillis() - lastCleanTime > SCAN_VALID_MS) {
            loadSystemCache();

            // The overlay is inflated only on this branch, which is the only one where the clean
            // button can later appear.
            overlayView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_junk_clean, null);
            bindOverlayViews();
        } else {
            // Recent-clean path: back is locked and an 800 ms animation fills the progress bar,
            // then the result page opens with a total of 0.
            cleanable = false;
            loadingBar.setVisibility(View.GONE);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
            valueAnimator.setDuration(800L);
            valueAnimator.start();
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    openResultPage(0L);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated fraction scaled to a percent, so a fraction of 0.5 gives 50.
                    int i = (int) (animation.getAnimatedFraction() * 100);
                    progressBar.setProgress(i);
                }
            });
        }

    }


    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops queued scan messages, ends the permission watcher through homePressed and
            // unregisters cleanReceiver.
            handler.removeCallbacksAndMessages(null);
        }
        GetPermissionBackActivity.homePressed = false;
        PowerAccessibilityService.removeCallback(this, cleanReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing homePressed when this page comes back to the front stops the permission watcher
        // loop.
        GetPermissionBackActivity.homePressed = false;
        EventLogger2.logEvent("\u7cfb\u7edf\u7f13\u5b58\u6e05\u7406\u9875", "SystemCachePage");
    }

    private void openFinishSettingPage(){
		// Brings FinishSettingHelperActivity forward with isNeedStart false, the counterpart of
		// the launch with true in startClean.
		Intent finishIntent = new Intent();
		finishIntent.setClass(CleanSysCacheActivity.this, FinishSettingHelperActivity.class);
		finishIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finishIntent.putExtra("isNeedStart", false);
		startActivity(finishIntent);
	}
}
