/*
 * Runs the result screen that follows a smart-lock memory boost or CPU cooling, showing freed
 * memory or a temperature drop beside native ads. The intent's result_mode picks the path. With
 * 90, a rocket animation runs while a memory scan reports processes, which are summed and asked to
 * be killed. With 91, a swipe animation loops while EventBus events drive the cleanup, and a
 * temperature drop is computed. Both paths end in ResultHandler messages that fill the result
 * texts, then ring, check and badge animations whose finishing flag releases worker threads that
 * slide the result panel in. Ads are tried in the order of a per-placement network list, and each
 * failure moves a shared index to the next network.
 */
package com.dalrotor.removal.for_.android.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fentedex.util.AdStatsCollector;
import com.fentedex.util.AdUtils;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.DensityUtil;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.NotifyUtil;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.task.TaskRunner;
import com.fentedex.util.ads.AdIdProvider;
import com.fentedex.util.theme.ThemeUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.ads.AdRequests;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.manager.WarningMsgManager;
import com.dalrotor.removal.for_.android.model.bean.ProcessInfo;
import com.dalrotor.removal.for_.android.model.event.CleanProgressEvent;
import com.dalrotor.removal.for_.android.model.event.CloseResultEvent;
import com.dalrotor.removal.for_.android.model.event.ContentHolder;
import com.dalrotor.removal.for_.android.model.event.FlagHolder;
import com.dalrotor.removal.for_.android.model.event.IntHolder;
import com.dalrotor.removal.for_.android.model.event.MemoryScanRequest;
import com.dalrotor.removal.for_.android.model.event.MessageHolder2;
import com.dalrotor.removal.for_.android.model.event.PackageNameHolder;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.dalrotor.removal.for_.android.view.RocketView2;
import com.androidquery.AQuery;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 清理/加速结果页
 */
public class SmartLockCleanResultActivity extends KeyguardBypassActivity implements View.OnClickListener {

    /**
     * Codes for ResultHandler messages. MSG_SHOW_RESULTS (90) and MSG_RING_END (91) also serve as
     * resultMode values: 90 is the memory-boost screen and 91 the CPU-boost screen, which is the
     * default when the intent has no result_mode.
     */
    private static final int MSG_ANIMATE_RING = 1;
    private static final int MSG_SHOW_SCAN = 5;
    private static final int MSG_START_ROCKET = 6;
    private static final int MSG_SHOW_RESULTS = 90;
    private static final int MSG_RING_END = 91;
    private static final int MSG_SHOW_ZERO_RESULT = 92;

    /**
     * 90 or 91 as above. Any other value hides both the rocket and the loading panel, sets no
     * title and loads no ad priority list.
     */
    private int resultMode;
    /**
     * The from extra: 0 and 1 choose which FlagHolder scheduleResultEvents posts. Values of 2 or
     * more skip the temperature update, and exactly 2 shows the speed tip instead of degrees.
     */
    private int fromSource;
    /**
     * The click extra, default 1: 1 reads and stores the CPU temperature and any other value uses
     * the battery temperature; 1 and 2 also pick the loading message.
     */
    private int clickType;
    /**
     * Set when the memory scan reports completion through IntHolder; once true, the ten-second
     * fallback in startRocketAnimation skips its rocketOut.
     */
    private boolean scanComplete = false;
    /**
     * Running sum of the ProcessInfo memory sizes from MessageHolder2 events, formatted by
     * SizeFormatter.valueToDiskSize in memory mode.
     */
    private long freedMemory;
    /**
     * Temperature drop in the user's chosen unit, set by updateTemperature before
     * updateResultTexts reads it.
     */
    private int displayedTemp;

    private AQuery viewQuery;
    private RocketView2 rocketView;
    /**
     * The two halves of the CPU-mode scan loop. Each one's end listener starts the other, and
     * clearSwipeAnimations nulls both once cleanup is done.
     */
    private TranslateAnimation swipeDownAnim;
    private TranslateAnimation swipeUpAnim;
    private View ringView;
    private View listPanel;
    private View badgeView;
    private View headerPanel;
    private View successBadge;
    private View checkIcon;
    private View scanPanel;
    private View loadingPanel;
    private View contentPanel;
    private View scanIconOne;
    private View scanIconTwo;

    private ResultHandler handler;

    /**
     * adPlacementKey selects the placement for both the priority list and the AdIdProvider
     * lookups.
     */
    private String adPlacementKey;
    private List<String> adPriorityList;
    /**
     * Index into adPriorityList. The main and preload chains share and advance it, so a failure in
     * one moves the starting point of the other.
     */
    private int adFailCount;

    /**
     * Main-chain Facebook ad and its views, filled by inflateAd into the facebook_home_banner_ad
     * container.
     */
    private com.facebook.ads.NativeAd fbAd;
    private FrameLayout adContainer;
    private AdChoicesView adChoicesBadge;
    private RelativeLayout adInflatedLayout;

    /**
     * Preload-chain Facebook ad and its views, bound by bindFacebookAd into
     * native_banner_ad_container.
     */
    private com.facebook.ads.NativeAd fbSecondAd;
    private LinearLayout nativeAdContainer;
    private AdChoicesView nativeAdChoicesBadge;
    private LinearLayout nativeAdInflated;

    /**
     * Holds the AdMob app-install or content view; whether it shows depends on the mode and on
     * whether the Facebook container is visible.
     */
    private FrameLayout adCardContainer;

    /**
     * True from the rocket's start until MSG_SHOW_RESULTS. While it is true, ad callbacks leave
     * showResultPanel to the rocket's end listener, which checks adShown.
     */
    private boolean rocketStarted;
    /**
     * Set by any main-chain ad load; onBackPressed logs an event while it is still false.
     */
    private boolean adShown = false;
    private TextView messageText;
    private ActivityManager activityManager;
    /**
     * Set by MSG_RING_END; the swipe-up end listener reads it to stop the loop.
     */
    private boolean cleanupFinished;
    /**
     * When the memory scan request was posted; the IntHolder handler pads the result to at least
     * three seconds after it.
     */
    private long startTime;
    private final long minShowMs = 3000;

    private String userType;
    /**
     * Distance in pixels that showResultPanel pushes the scan panel down and that
     * animateResultPanel brings it back from.
     */
    private float panelOffset = 0;
    /**
     * Volatile because the polling loops in hideScanPanel and showResultPanel read it on
     * TaskRunner threads while the main thread sets it.
     */
    private volatile boolean successAnimDone = false;
    private AppEventsLogger analyticsLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_result);

        analyticsLogger = AppEventsLogger.newLogger(getApplicationContext());
        // EventBus rejects a second registration of the same subscriber, so registration is
        // guarded; onDestroy unregisters with the matching check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Default 91 opens the CPU-boost path.
        resultMode = getIntent().getIntExtra("result_mode", 91);

        // Order matters here. initViews creates the handler before scheduleBoostOrScan posts to
        // it, and setupResultTag fills adPriorityList before startResultFlow indexes it.
        initViews();
        setupTitleAndButtons();
        setupResultTag();
        scheduleBoostOrScan();
        startResultFlow();
    }

    private void initViews() {
        viewQuery = new AQuery(this);
        // Used by the MessageHolder2 handler to call killBackgroundProcesses.
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ringView = findViewById(R.id.lock_ring);
        listPanel = findViewById(R.id.scan_list);
        successBadge = findViewById(R.id.success_badge);
        checkIcon = findViewById(R.id.success_check);
        scanPanel = findViewById(R.id.checking_panel);
        badgeView = findViewById(R.id.success_marker);
        headerPanel = findViewById(R.id.header_panel);

        contentPanel = findViewById(R.id.middle_panel);
        handler = new ResultHandler(this);
        rocketView = (RocketView2) findViewById(R.id.rocket_view);
        loadingPanel = findViewById(R.id.loading_panel);
        messageText = (TextView) findViewById(R.id.loading_message);

        // This local checkIcon is the loading_icon image and shadows the field, which stays bound
        // to success_check for animateSuccessBadge.
        ImageView checkIcon = (ImageView) super.findViewById(R.id.loading_icon);
        FontIconDrawable checkDrawable = FontIconDrawable.inflate(this, R.xml.ic_menu_fore);
        // Tints the font icon with the theme colour before it is set on the image.
        checkDrawable.setTextColor(ThemeUtils.getThemColor());
        checkIcon.setImageDrawable(checkDrawable);

        // CPU mode shows the loading panel with the scan icons, memory mode shows the rocket, and
        // any other mode hides both.
        if (resultMode == MSG_RING_END) {
            loadingPanel.setVisibility(View.VISIBLE);
            rocketView.setVisibility(View.GONE);
        } else if (resultMode == MSG_SHOW_RESULTS) {
            loadingPanel.setVisibility(View.GONE);
            rocketView.setVisibility(View.VISIBLE);
        } else {
            rocketView.setVisibility(View.GONE);
            loadingPanel.setVisibility(View.GONE);
        }

        fromSource = getIntent().getIntExtra("from", 0);
        clickType = getIntent().getIntExtra("click", 1);

        // A click value other than 1 or 2 keeps the layout's own message text.
        if (clickType == 1) {
            messageText.setText(getResources().getString(R.string.smartlock_scanning_cpu_msg));
        } else if (clickType == 2) {
            messageText.setText(getResources().getString(R.string.smartlock_scanning_mem_msg));
        }

        setupHeaderIcon();
    }

    private void setupHeaderIcon() {
        viewQuery.id(R.id.result_icon).image(FontIconDrawable.inflate(this, R.xml.ic_finish));
    }

    private void setupTitleAndButtons() {
        // Only the two known modes set a title; other modes keep the layout's title.
        switch (resultMode) {
            case MSG_SHOW_RESULTS:
                viewQuery.id(R.id.result_title).text(getResources().getString(R.string.rocket_clean_title));
                break;
            case MSG_RING_END:
                viewQuery.id(R.id.result_title).text(getResources().getString(R.string.smartlock_boost_result_title));
                break;
        }
        // The back control goes through onClick to onBackPressed, so the no-ad event is logged
        // there too.
        viewQuery.id(R.id.df_back).clicked(this);
    }

    private void setupResultTag() {
        // Each mode has its own placement key. Other modes leave adPlacementKey and adPriorityList
        // null.
        if (resultMode == MSG_RING_END) {
            adPlacementKey = "SMARTLOCK_CPU_RESULT";
            loadPriorityList("SMARTLOCK_CPU_RESULT");
        } else if (resultMode == MSG_SHOW_RESULTS) {
            adPlacementKey = "SMARTLOCK_MEMORY_RESULT";
            loadPriorityList("SMARTLOCK_MEMORY_RESULT");
        }
    }

    private void scheduleBoostOrScan() {
        if (resultMode == MSG_SHOW_RESULTS) {
            // Memory boost is rate limited: a real boost runs only when more than five minutes
            // (300000 ms) have passed since the stored time. For example, a time stored 200 s ago
            // gives 200000 ms, which is not over the limit, so MSG_SHOW_ZERO_RESULT is sent at
            // once.
            long lastTime = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("lasttime_mem_boost_of_smartlock", 0);
            if (System.currentTimeMillis() - lastTime > 1000 * 60 * 5) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startRocketAnimation();
                        postMemBoostEvent();
                    }
                }, 400);
                // The time is saved when the boost is scheduled, not when it finishes, so leaving
                // during the 400 ms delay still counts as a boost.
                ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                        .putLong("lasttime_mem_boost_of_smartlock", System.currentTimeMillis())
                        .apply();
            } else {
                handler.sendEmptyMessage(MSG_SHOW_ZERO_RESULT);
            }
        } else if (resultMode == MSG_RING_END) {
            // CPU mode starts the swipe loop and the cleanup events after the same 400 ms delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showScanResult();
                    scheduleResultEvents();
                }
            }, 400);
        }
    }

    private void startResultFlow() {
        // The main chain always starts at the first network in the list.
        adFailCount = 0;
        tryLoadAdAt(adFailCount, false);
    }

    /**
     * Preloads from the current failure index when asked and hides the scan panel. A worker thread
     * then waits for successAnimDone before MSG_SHOW_SCAN hides the header and scan panel on the
     * main thread.
     */
    private void hideScanPanel(boolean shouldPreloadAd) {
        if (shouldPreloadAd) {
            tryLoadAdAt(adFailCount, true);
        }

        scanPanel.setVisibility(View.GONE);

        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                // wait until the success badge animation has finished
                while (!successAnimDone && !isFinishing()) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The wait also ends when the activity is finishing, and ResultHandler drops
                // messages for a finishing activity.
                Message msg = Message.obtain();
                msg.what = MSG_SHOW_SCAN;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Called only in CPU mode. It starts the first downward swipe, after which the two listeners
     * from initSwipeAnimations keep alternating.
     */
    private void showScanResult() {
        loadingPanel.setVisibility(View.VISIBLE);
        rocketView.setVisibility(View.GONE);

        // Must run before playSwipeAnimation, which uses scanIconOne and swipeDownAnim created
        // here.
        initSwipeAnimations();
        playSwipeAnimation();
    }

    private void playSwipeAnimation() {
        loadingPanel.setVisibility(View.VISIBLE);
        scanIconOne.startAnimation(swipeDownAnim);
    }

    private void startRocketAnimation() {
        // Marks the rocket as running, so an ad that loads meanwhile leaves showResultPanel to the
        // end listener below.
        rocketStarted = true;
        loadingPanel.setVisibility(View.GONE);
        rocketView.setVisibility(View.VISIBLE);

        // When the rocket ends, the result panel is shown only if an ad has already loaded, and
        // the ring animation starts 400 ms later. Exceptions from showResultPanel are ignored so
        // the ring still runs.
        rocketView.setAnimationListener(new RocketView2.OnRocketAnimationListener() {
            @Override
            public void AnimationEnd() {
                // onDestroy nulls rocketView, so the listener checks it first.
                if (rocketView != null) {
                    rocketView.setVisibility(View.GONE);
                }

                try {
                    if (adShown) {
                        showResultPanel();
                    }
                } catch (Exception e) {
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateRingTranslation(500, 1);
                    }
                }, 400);
            }
        });

        rocketView.startBackgroundAnimation();
        rocketView.rocketIn();

        // Fallback: after ten seconds on a worker thread, the rocket is sent out on the main
        // thread if no IntHolder event has marked the scan complete.
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(10000);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !scanComplete && rocketView != null) {
                            rocketView.rocketOut();
                        }
                    }
                });
            }
        });
    }

    private void postMemBoostEvent() {
        // Taken just before the request so the IntHolder handler can measure how long the scan
        // took.
        startTime = System.currentTimeMillis();
        EventBus.getDefault().post(new MemoryScanRequest());
    }

    /**
     * Adds up the size of every reported process outside ignoredPackages, and asks the system to
     * kill it. freedMemory is what updateResultTexts shows in memory mode.
     */
    public void onEventMainThread(MessageHolder2 event) {
        ProcessInfo info = event.getMessage();
        if (null != info) {
            if (!ApplicationEx.ignoredPackages.contains(info.getProcess_PackgeName())) {
                freedMemory += info.getProcess_Mem();
                activityManager.killBackgroundProcesses(info.getProcess_PackgeName());
            }
        }
    }

    /**
     * greenrobot EventBus runs onEventAsync methods on a background thread, so the sleep below
     * does not block the UI. Each reported process gets a CleanProgressEvent followed by a
     * PackageNameHolder carrying its package name. A null or empty list posts nothing but still
     * waits the full three seconds before MSG_RING_END.
     */
    public void onEventAsync(ContentHolder event) {
        long start = System.currentTimeMillis();

        if (event.getContent() != null && event.getContent().size() > 0) {
            for (ProcessInfo info : event.getContent()) {
                PackageNameHolder message = new PackageNameHolder();
                message.setPkgName(info.getProcess_PackgeName());
                EventBus.getDefault().post(new CleanProgressEvent());
                EventBus.getDefault().post(message);
            }
        }

        // Pads to three seconds from this method's start: a loop taking 1200 ms sleeps 1800 ms,
        // and one over 3000 ms sleeps 0.
        long elapsed = System.currentTimeMillis() - start;
        SystemClock.sleep(elapsed > 3000 ? 0 : 3000 - elapsed);
        handler.sendEmptyMessage(MSG_RING_END);
    }

    @Override
    public void onBackPressed() {
        // Logged only when no main-chain ad was shown.
        if (!adShown) {
            EventLogger2.logEvent("SmartLock结果页没加载广告回退", "SmartLockNoAdClickBack");
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Removes the pending delayed runnables and messages so none run after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // After this, the rocket listener and the ten-second fallback check for a null rocketView,
        // and ResultHandler's catch absorbs one.
        if (rocketView != null) {
            rocketView.stopAll();
            rocketView.finish();
            rocketView = null;
        }
    }

    private void initSwipeAnimations() {
        scanIconOne = findViewById(R.id.icon_set_one);
        scanIconTwo = findViewById(R.id.icon_set_two);

        scanIconOne.setVisibility(View.VISIBLE);
        scanIconTwo.setVisibility(View.GONE);

        // Only Y moves, since both X values are zero. Down travels from half the parent's height
        // above to one parent height below; up travels from half a height below to one height
        // above. Each takes one second at constant speed.
        swipeDownAnim = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.5f,
                Animation.RELATIVE_TO_PARENT, 1.0f);
        swipeDownAnim.setDuration(1000);
        swipeDownAnim.setRepeatCount(0);
        swipeDownAnim.setInterpolator(new LinearInterpolator());

        swipeUpAnim = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, -1.0f);
        swipeUpAnim.setDuration(1000);
        swipeUpAnim.setRepeatCount(0);
        swipeUpAnim.setInterpolator(new LinearInterpolator());

        swipeDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            // Swaps to the second icon set and moves it upward.
            @Override
            public void onAnimationEnd(Animation anim) {
                scanIconTwo.setVisibility(View.VISIBLE);
                scanIconOne.setVisibility(View.GONE);
                scanIconTwo.startAnimation(swipeUpAnim);
            }
        });

        swipeUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // Loops until MSG_RING_END sets cleanupFinished. The flag is checked only at the
                // end of an upward pass, so up to one more down-and-up cycle (about two seconds)
                // can run after it is set.
                if (!cleanupFinished) {
                    scanIconOne.setVisibility(View.VISIBLE);
                    scanIconTwo.setVisibility(View.GONE);
                    scanIconOne.startAnimation(swipeDownAnim);
                } else {
                    // Releases the animations, hides the loading panel and starts the ring 400 ms
                    // later, the same hand-off the rocket's end makes in memory mode.
                    clearSwipeAnimations();
                    loadingPanel.setVisibility(View.GONE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateRingTranslation(500, 1);
                        }
                    }, 400);
                }
            }
        });
    }

    private void clearSwipeAnimations() {
        swipeDownAnim = null;
        swipeUpAnim = null;
    }

    /**
     * Returns true unless the intent came from a CPU or temperature notification whose
     * fromNotifyShowTime, in seconds, is at least two hours (7200 s) old. A notification shown
     * three hours ago gives 10800 s and so false; an intent without either notification extra
     * always gives true.
     */
    private boolean wasNotifiedRecently() {
        boolean show = true;
        if (this.getIntent().hasExtra("fromCPUNotify") || getIntent().hasExtra("fromTemperatureNotify")) {
            long showTime = this.getIntent().getLongExtra("fromNotifyShowTime", 0);
            if (System.currentTimeMillis() / 1000 - showTime >= 2 * 60 * 60) {
                show = false;
            }
        }
        return show;
    }

    /**
     * Sends the trigger for the CPU cleanup: FlagHolder(1) for source 0, FlagHolder(2) for source
     * 1, and MSG_RING_END straight after three seconds for any other source.
     */
    private void scheduleResultEvents() {
        int fromWarning = getIntent().getIntExtra("fromWarning", 0);
        if (fromSource == 0) {
            // Each Timer starts its own thread; the task cancels its timer after its single run so
            // that thread ends.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new FlagHolder(1));
                    timer.cancel();
                }
            };
            // Source 0 waits three seconds when wasNotifiedRecently is true and posts at once
            // otherwise.
            if (wasNotifiedRecently()) {
                timer.schedule(task, 3000);
            } else {
                timer.schedule(task, 0);
            }
        } else if (fromSource == 1) {
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new FlagHolder(2));
                    timer.cancel();
                }
            };
            timer.schedule(task, 3000);
        } else {
            handler.sendEmptyMessageDelayed(MSG_RING_END, 3000);
        }

        // A warning origin of 1 or 2 posts a click notification of type 2 or 5 and cancels the
        // pending warning commit.
        if (fromWarning == 1) {
            NotifyUtil.postClickNotify(this, 2);
            WarningMsgManager.cancelWarningMsgCommit();
        } else if (fromWarning == 2) {
            NotifyUtil.postClickNotify(this, 5);
            WarningMsgManager.cancelWarningMsgCommit();
        }

        // Stored every time this runs, whatever the source.
        saveCpuBoostTime();
    }

    private void saveCpuBoostTime() {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                .putLong("last_cpu_boost_time", System.currentTimeMillis())
                .apply();
    }

    private void loadPriorityList(String placementKey) {
        // Errors from the manager are swallowed, so they fall through to the default list below.
        try {
            adPriorityList = AdPriorityManager2.initInstance(this.getApplicationContext(), (ApplicationEx) this.getApplication())
                    .getPriorityList(this.getApplicationContext(), placementKey);
        } catch (Exception e) {
        }

        // A null or empty result falls back to facebook, then admob.
        if (adPriorityList == null || adPriorityList.size() == 0) {
            adPriorityList = new ArrayList<>();
            adPriorityList.add("facebook");
            adPriorityList.add("admob");
        }

        // Read once here and passed with every ad id lookup.
        userType = AdUtils.getCurrentUserType();
    }

    /**
     * Walks adPriorityList from index. Each known network starts one load, and that load's failure
     * callback increments adFailCount and calls back here, so networks are tried in order until
     * one loads. onlyPreload selects the preload variants, which fill the second containers and do
     * not hide the scan panel when the list runs out. For ["foo","admob"], index 0 is unknown and
     * moves to 1, where admob loads; if admob fails, the index becomes 2, past the end, and the
     * main chain calls hideScanPanel(false).
     */
    private void tryLoadAdAt(int index, boolean onlyPreload) {
        try {
            // A null list throws here, and the catch returns without loading anything.
            if (index >= adPriorityList.size()) {
                if (!onlyPreload) {
                    hideScanPanel(false);
                }
                return;
            }
        } catch (Exception e) {
            return;
        }

        String adSource = "facebook";
        try {
            try {
                adSource = adPriorityList.get(index);
            } catch (Exception e) {
            }

            // admob_ecpm_floor uses mode 1, admob mode 0 and adx mode 2. The mode picks the
            // network for the id lookup and how the AdMob view sits beside a Facebook ad.
            if ("admob_ecpm_floor".equalsIgnoreCase(adSource)) {
                if (onlyPreload) {
                    preloadAdmobAd(1);
                } else {
                    loadAdmobNative(1);
                }
            } else if ("facebook".equalsIgnoreCase(adSource)) {
                if (onlyPreload) {
                    prepareSecondAdContainer();
                    loadSecondFacebookAd();
                } else {
                    prepareAdLayouts();
                    loadFacebookAd();
                }
            } else if ("admob".equalsIgnoreCase(adSource)) {
                if (onlyPreload) {
                    preloadAdmobAd(0);
                } else {
                    loadAdmobNative(0);
                }
            } else if ("adx".equalsIgnoreCase(adSource)) {
                if (onlyPreload) {
                    preloadAdmobAd(2);
                } else {
                    loadAdmobNative(2);
                }
            } else if ("none".equalsIgnoreCase(adSource)) {
                hideScanPanel(false);
            } else {
                adFailCount++;
                tryLoadAdAt(adFailCount, onlyPreload);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unit id passed to AdIdProvider.getADID with the placement, network and user type; the loader
     * uses whatever id that lookup returns.
     */
    private static final String ADMOB_NATIVE_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Builds the same muted-video native request as loadAdmobNative but on the preload chain. A
     * failure advances the preload chain, and opening the ad finishes this screen.
     */
    private void preloadAdmobAd(int mode) {
        String adUnitId = AdIdProvider.getADID(this.getApplicationContext(),
                ADMOB_NATIVE_UNIT_ID, adPlacementKey, "admob", userType);

        // Only mode 2 switches the id lookup to the adx network; modes 0 and 1 both use admob.
        if (mode == 2) {
            adUnitId = AdIdProvider.getADID(this.getApplicationContext(),
                    ADMOB_NATIVE_UNIT_ID, adPlacementKey, "adx", userType);
        }

        AdLoader.Builder builder = new AdLoader.Builder(this, adUnitId);

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
            }
        });

        AdListener listener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Preload failures advance the shared index and continue in preload mode.
                adFailCount++;
                tryLoadAdAt(adFailCount, true);
            }

            @Override
            public void onAdOpened() {
                finish();
                super.onAdOpened();
            }
        };

        builder.withAdListener(listener).build()
                .loadAd(AdRequests.getAdRequestBuilder().build());
    }

    private static final String ADMOB_GSYNC_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Unlike the preload, a null unit id skips the request entirely, so no failure callback
     * arrives and the main chain stops here.
     */
    private void loadAdmobNative(final int mode) {
        String adUnitId = AdIdProvider.getADID(this.getApplicationContext(),
                ADMOB_GSYNC_ID, adPlacementKey, "admob", userType);

        if (mode == 2) {
            adUnitId = AdIdProvider.getADID(this.getApplicationContext(),
                    ADMOB_GSYNC_ID, adPlacementKey, "adx", userType);
        }

        if (adUnitId != null) {
            AdLoader.Builder builder = new AdLoader.Builder(this, adUnitId);
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            builder.withNativeAdOptions(adOptions);

            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    // A loaded ad sets adShown and fills the card. The result panel starts now
                    // only if the rocket is not running; otherwise the rocket's end listener
                    // starts it.
                    if (nativeAppInstallAd != null) {
                        AdStatsCollector.getInstance().collectionAdShow();
                        adShown = true;
                        showAppInstallAd(nativeAppInstallAd, mode);
                        if (!rocketStarted) {
                            showResultPanel();
                        }
                    }
                }
            });

            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    if (nativeContentAd != null) {
                        AdStatsCollector.getInstance().collectionAdShow();
                        adShown = true;
                        showContentAd(nativeContentAd, mode);
                        if (!rocketStarted) {
                            showResultPanel();
                        }
                    }
                }
            });

            AdListener listener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Advances the main chain, so a later network in the list may still load.
                    adFailCount++;
                    tryLoadAdAt(adFailCount, false);
                }

                @Override
                public void onAdOpened() {
                    // Opening an ad counts a click and closes this screen.
                    super.onAdOpened();
                    AdStatsCollector.getInstance().collectionAdClick();
                    finish();
                }
            };

            builder.withAdListener(listener).build()
                    .loadAd(AdRequests.getAdRequestBuilder().build());
        }
    }

    /**
     * Inflates the app-install layout into the card container, replacing any earlier ad view. Mode
     * 1 always shows the card and hides the Facebook container. Other modes show the card only
     * when the Facebook container is not visible, so a Facebook ad already on screen keeps its
     * place.
     */
    private void showAppInstallAd(NativeAppInstallAd ad, int mode) {
        adCardContainer = (FrameLayout) findViewById(R.id.ad_card_container);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.ad_app_install, null);
        populateAppInstallView(ad, adView);
        adCardContainer.removeAllViews();
        adCardContainer.addView(adView);

        if (mode == 1) {
            adCardContainer.setVisibility(View.VISIBLE);
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        } else {
            if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                adCardContainer.setVisibility(View.GONE);
            } else {
                adCardContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same placement rule as showAppInstallAd, using the content-ad layout.
     */
    private void showContentAd(NativeContentAd ad, int mode) {
        adCardContainer = (FrameLayout) findViewById(R.id.ad_card_container);
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.ad_content_home_banner, null);
        populateContentView(ad, adView);
        adCardContainer.removeAllViews();
        adCardContainer.addView(adView);

        if (mode == 1) {
            adCardContainer.setVisibility(View.VISIBLE);
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        } else {
            if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                adCardContainer.setVisibility(View.GONE);
            } else {
                adCardContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registers each asset view on the NativeAppInstallAdView and fills it from the ad.
     * setNativeAd is called last, after the assets are in place, as the Google Mobile Ads native
     * API expects.
     */
    private void populateAppInstallView(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        VideoController videoController = ad.getVideoController();
        // The video callback only forwards onVideoEnd to the default implementation.
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setMediaView((com.google.android.gms.ads.formats.MediaView)
                adView.findViewById(R.id.ad_media));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        adView.setNativeAd(ad);
    }

    /**
     * Headline and body pass through String.valueOf before Html.fromHtml, so a null value shows as
     * the text null instead of throwing.
     */
    private void populateContentView(NativeContentAd ad, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.ad_icon));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(ad.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(ad.getBody())));
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());

        // Only the first image is shown; an empty list leaves the layout's image as it is.
        List<NativeAd.Image> images = ad.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo view is hidden when the ad has no logo.
        NativeAd.Image logoImage = ad.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(ad);
    }

    /**
     * Marks the end of the memory scan. The result message is delayed so at least three seconds
     * pass after startTime: a scan done in 1000 ms waits 2000 ms, and one over 3000 ms shows at
     * once.
     */
    public void onEventMainThread(IntHolder event) {
        long elapsed = System.currentTimeMillis() - startTime;
        handler.sendEmptyMessageDelayed(MSG_SHOW_RESULTS, elapsed < 3000 ? 3000 - elapsed : 0);
        // From here on, the ten-second fallback skips its rocketOut and leaves it to
        // MSG_SHOW_RESULTS.
        scanComplete = true;
    }

    /**
     * Animates the ring's translationY from 0 to minus the list panel's height minus the ring's
     * height, then back, because one repeat in REVERSE mode plays it twice. With the list at top
     * 200 and bottom 800 and a 120-pixel ring, the target is -720, and a duration of 500 makes the
     * whole move take 1000 ms. The end listener reveals the subtitle and value and starts
     * animateSuccessBadge, which eventually sets successAnimDone.
     */
    private void animateRingTranslation(long duration, int repeatCount) {
        ValueAnimator translateAnim = ValueAnimator.ofInt(0,
                listPanel.getTop() - listPanel.getBottom() - ringView.getHeight());

        translateAnim.setDuration(duration);
        translateAnim.setRepeatCount(repeatCount);
        translateAnim.setRepeatMode(ValueAnimator.REVERSE);

        translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (Integer) animation.getAnimatedValue();
                ringView.setTranslationY(offset);
            }
        });

        translateAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator anim) {
                ringView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator anim) {
                viewQuery.id(R.id.result_subtitle).visibility(View.VISIBLE);
                viewQuery.id(R.id.freed_value).visibility(View.VISIBLE);
                animateSuccessBadge();
            }

            @Override
            public void onAnimationCancel(Animator anim) {
            }

            @Override
            public void onAnimationRepeat(Animator anim) {
            }
        });

        translateAnim.start();
    }

    /**
     * Lets other components close this screen through the event bus.
     */
    public void onEventMainThread(CloseResultEvent event) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning to the screen logs another view.
        logResultView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.df_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Rotates the check from 0 to 45 degrees in 500 ms with a strong overshoot while its alpha
     * follows rotation/45, so 22 degrees gives about 0.49. The success badge then scales from 0 to
     * 1 and back to 0 over one second with a fade-in. When it ends, the badge is hidden and
     * successAnimDone releases the waiting worker loops.
     */
    private void animateSuccessBadge() {
        ValueAnimator rotateAnim = ValueAnimator.ofInt(0, 45);
        rotateAnim.setDuration(500);
        rotateAnim.setInterpolator(new OvershootInterpolator(5.0f));

        rotateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int rotation = (Integer) animation.getAnimatedValue();
                checkIcon.setRotation(rotation);
                checkIcon.setAlpha(rotation / 45f);
            }
        });

        rotateAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator anim) {
                checkIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator anim) {
                successBadge.setVisibility(View.VISIBLE);

                ValueAnimator scaleAnim = ValueAnimator.ofFloat(0.0f, 1.0f, 0.0f);
                scaleAnim.setDuration(1000);

                scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float scale = (Float) animation.getAnimatedValue();
                        successBadge.setScaleX(scale);
                        successBadge.setScaleY(scale);
                    }
                });

                scaleAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator anim) {
                        Animation fadeAnim = AnimationUtils.loadAnimation(
                                SmartLockCleanResultActivity.this,
                                com.dalrotor.removal.for_.android.R.anim.abc_fade_in);
                        successBadge.startAnimation(fadeAnim);
                    }

                    @Override
                    public void onAnimationEnd(Animator anim) {
                        successBadge.setVisibility(View.GONE);
                        // The worker loops in hideScanPanel and showResultPanel spin until this
                        // flag is set or the activity is finishing.
                        successAnimDone = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator anim) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator anim) {
                    }
                });

                scaleAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator anim) {
            }

            @Override
            public void onAnimationRepeat(Animator anim) {
            }
        });

        rotateAnim.start();
    }

    /**
     * Resets the badge to zero scale at once and hides it, then parks the scan panel low by the
     * screen height minus 316 dp. If ViewUtils.dpToPx gives 948 pixels on a 1920-pixel screen, the
     * offset is 972. A worker then waits for successAnimDone and sends MSG_ANIMATE_RING, which
     * runs animateResultPanel on the main thread.
     */
    private void showResultPanel() {
        ViewPropertyAnimator viewAnim = badgeView.animate();
        // Clears any listener left from slideContentIn's scale animation before the zero-duration
        // reset.
        viewAnim.setListener(null);
        viewAnim.scaleX(0).scaleY(0).setStartDelay(0).setDuration(0).start();
        badgeView.setVisibility(View.GONE);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int width = metrics.widthPixels;
        panelOffset = ViewUtils.dpToPx(this, 316);
        panelOffset = metrics.heightPixels - panelOffset;

        // A zero-duration animation places the panel at the offset immediately.
        scanPanel.animate().translationY(panelOffset).setDuration(0).start();
        scanPanel.setVisibility(View.VISIBLE);

        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                // wait until the success badge animation has finished
                while (!successAnimDone && !isFinishing()) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                Message msg = new Message();
                msg.what = MSG_ANIMATE_RING;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Slides the scan panel's translationY from the header's bottom minus panelOffset to the
     * header's top over 800 ms, after a 100 ms delay, hiding the header as it starts. With the
     * header at top 0 and bottom 300 and an offset of 972, it moves from -672 to 0.
     */
    private void animateResultPanel() {
        ValueAnimator slideAnim = ValueAnimator.ofInt(
                headerPanel.getBottom() - (int) panelOffset,
                headerPanel.getTop());
        slideAnim.setDuration(800);

        slideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanPanel.setVisibility(View.VISIBLE);
                int offset = (Integer) animation.getAnimatedValue();
                scanPanel.animate().translationY(offset).setDuration(0).start();
            }
        });

        slideAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator anim) {
                headerPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator anim) {
                // slideContentIn runs only while the badge is hidden, which is the state
                // showResultPanel left it in.
                if (badgeView.getVisibility() != View.VISIBLE) {
                    slideContentIn();
                } else {
                    badgeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator anim) {
            }

            @Override
            public void onAnimationRepeat(Animator anim) {
            }
        });

        slideAnim.setStartDelay(100);
        slideAnim.start();
    }

    /**
     * Moves the middle panel's translationY from -88 dp up to 0 over 800 ms after a 100 ms delay.
     * The badge is made visible at the start, still at the zero scale showResultPanel gave it, and
     * grows to full size over one second at the end.
     */
    private void slideContentIn() {
        ValueAnimator margin = ValueAnimator.ofInt(
                0 - ViewUtils.dpToPx(this, 88), 0);
        margin.setDuration(800);

        margin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                int value = (Integer) anim.getAnimatedValue();
                contentPanel.animate().translationY(value).setDuration(0).start();
            }
        });

        margin.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator anim) {
                badgeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator anim) {
                badgeView.animate().scaleX(1.0f).scaleY(1.0f)
                        .setDuration(1000)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator anim) {
                            }

                            @Override
                            public void onAnimationEnd(Animator anim) {
                            }

                            @Override
                            public void onAnimationCancel(Animator anim) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator anim) {
                            }
                        }).start();
            }

            @Override
            public void onAnimationCancel(Animator anim) {
            }

            @Override
            public void onAnimationRepeat(Animator anim) {
            }
        });

        margin.setStartDelay(100);
        margin.start();
    }

    /**
     * Runs the screen's steps on the main thread. Messages are dropped once the activity is
     * collected or finishing. An exception inside any case is swallowed, so a failing step ends
     * silently.
     */
    class ResultHandler extends Handler {
        private WeakReference<SmartLockCleanResultActivity> activityRef;

        public ResultHandler(SmartLockCleanResultActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SmartLockCleanResultActivity activity = activityRef.get();

            if (activity == null || activity.isFinishing()) {
                return;
            }

            try {
                switch (msg.what) {
                    // Memory result: the rocket no longer counts as running, it is sent out, and
                    // the freed memory text is filled; the rocket's end listener continues with
                    // the ring.
                    case MSG_SHOW_RESULTS:
                        rocketStarted = false;
                        rocketView.rocketOut();
                        updateResultTexts();
                        break;
                    // CPU result: the temperature drop is computed only for sources 0 and 1.
                    // cleanupFinished then ends the swipe loop after its current upward pass.
                    case MSG_RING_END:
                        if (fromSource < 2) {
                            updateTemperature(clickType);
                        }
                        cleanupFinished = true;
                        updateResultTexts();
                        break;
                    // Rate-limited memory boost: no rocket, the ring runs at once, and both values
                    // show a size of zero.
                    case MSG_SHOW_ZERO_RESULT:
                        rocketView.setVisibility(View.GONE);
                        activity.animateRingTranslation(500, 1);
                        showZeroResultTexts();
                        break;
                    case MSG_ANIMATE_RING:
                        activity.animateResultPanel();
                        break;
                    case MSG_SHOW_SCAN:
                        if (activity.headerPanel.getVisibility() == View.VISIBLE) {
                            activity.headerPanel.setVisibility(View.GONE);
                        }
                        activity.scanPanel.setVisibility(View.GONE);
                        break;
                    // Starts hideScanPanel with preloading turned on.
                    case MSG_START_ROCKET:
                        activity.hideScanPanel(true);
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills the main Facebook layout and sizes the media view to the screen width minus 48 dp,
     * keeping the cover's aspect ratio and capping the height at a third of the screen. On a 1080
     * by 1920 screen where 48 dp is 144 pixels, the width is 936, and a 1200 by 628 cover gives
     * 936 / 1200 * 628 = 489 pixels, under the 640 cap.
     */
    public void inflateAd(com.facebook.ads.NativeAd fbNativeAd, View adLayout) {
        ImageView adIcon = (ImageView) adLayout.findViewById(R.id.ad_icon);
        TextView adTitle = (TextView) adLayout.findViewById(R.id.ad_headline);
        TextView adBody = (TextView) adLayout.findViewById(R.id.ad_body);
        MediaView adMedia = (MediaView) adLayout.findViewById(R.id.native_ad_media);
        Button callToAction = (Button) adLayout.findViewById(R.id.ad_call_to_action);
        FrameLayout adChoicesContainer = (FrameLayout) adLayout.findViewById(R.id.ad_choices_container);

        callToAction.setText(fbNativeAd.getAdCallToAction());
        callToAction.setVisibility(View.VISIBLE);
        adTitle.setText(fbNativeAd.getAdTitle());
        adBody.setText(fbNativeAd.getAdBody());
        com.facebook.ads.NativeAd.downloadAndDisplayImage(fbNativeAd.getAdIcon(), adIcon);

        com.facebook.ads.NativeAd.Image coverImage = fbNativeAd.getAdCoverImage();
        int imgWidth = coverImage.getWidth();
        int imgHeight = coverImage.getHeight();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels - ViewUtils.dpToPx(this, 48);
        int height = metrics.heightPixels;
        // A zero cover width makes the double division infinite and the cast yields
        // Integer.MAX_VALUE, so the one-third cap applies.
        int calculatedHeight = (int) (((double) width / imgWidth) * imgHeight);
        int finalHeight = Math.min(calculatedHeight, height / 3);

        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(width, finalHeight);
        adMedia.setLayoutParams(mediaParams);
        adMedia.setNativeAd(fbNativeAd);
        // Makes the whole layout the ad's clickable area; the load listener calls unregisterView
        // before calling this method.
        fbNativeAd.registerViewForInteraction(adLayout);

        // The AdChoices badge is created and added only once, because the field keeps it after the
        // first load.
        if (adChoicesBadge == null) {
            adChoicesBadge = new AdChoicesView(this, fbNativeAd, true);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                    DensityUtil.dpToPx(24, getResources()),
                    DensityUtil.dpToPx(24, getResources()));
            badgeParams.gravity = Gravity.TOP | Gravity.RIGHT;
            adChoicesContainer.addView(adChoicesBadge, badgeParams);
        }

        // Clearing first keeps a single ad layout in the container across reloads.
        adContainer.removeAllViews();
        adContainer.addView(adLayout);
    }

    /**
     * Same binding and sizing as inflateAd for the preload-chain ad, with a 32 dp margin and its
     * own AdChoices badge and container.
     */
    private void bindFacebookAd(com.facebook.ads.NativeAd fbNativeAd, View adLayout) {
        ImageView adIcon = (ImageView) adLayout.findViewById(R.id.ad_icon);
        TextView adTitle = (TextView) adLayout.findViewById(R.id.ad_headline);
        TextView adBody = (TextView) adLayout.findViewById(R.id.ad_body);
        MediaView adMedia = (MediaView) adLayout.findViewById(R.id.native_ad_media);
        Button callToAction = (Button) adLayout.findViewById(R.id.ad_call_to_action);
        FrameLayout adChoicesContainer = (FrameLayout) adLayout.findViewById(R.id.ad_choices_container);

        callToAction.setText(fbNativeAd.getAdCallToAction());
        callToAction.setVisibility(View.VISIBLE);
        adTitle.setText(fbNativeAd.getAdTitle());
        adBody.setText(fbNativeAd.getAdBody());
        com.facebook.ads.NativeAd.downloadAndDisplayImage(fbNativeAd.getAdIcon(), adIcon);

        com.facebook.ads.NativeAd.Image coverImage = fbNativeAd.getAdCoverImage();
        int imgWidth = coverImage.getWidth();
        int imgHeight = coverImage.getHeight();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels - ViewUtils.dpToPx(this, 32);
        int height = metrics.heightPixels;
        int calculatedHeight = (int) (((double) width / imgWidth) * imgHeight);
        int finalHeight = Math.min(calculatedHeight, height / 3);

        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(width, finalHeight);
        adMedia.setLayoutParams(mediaParams);
        adMedia.setNativeAd(fbNativeAd);
        fbNativeAd.registerViewForInteraction(adLayout);

        if (nativeAdChoicesBadge == null) {
            nativeAdChoicesBadge = new AdChoicesView(this, fbNativeAd, true);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                    DensityUtil.dpToPx(24, getResources()),
                    DensityUtil.dpToPx(24, getResources()));
            badgeParams.gravity = Gravity.TOP | Gravity.RIGHT;
            adChoicesContainer.addView(nativeAdChoicesBadge, badgeParams);
        }

        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adLayout);
    }

    /**
     * Finds the main Facebook container and inflates a fresh layout, swallowing errors. A null
     * layout later makes inflateAd throw inside onAdLoaded's catch, which leaves the container
     * visible but empty.
     */
    private void prepareAdLayouts() {
        try {
            adContainer = (FrameLayout) findViewById(R.id.facebook_home_banner_ad);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                adInflatedLayout = (RelativeLayout) inflater.inflate(R.layout.facebook_native_banner_ad, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Placement id passed to AdIdProvider.getADID for both Facebook ads.
     */
    private static final String FACEBOOK_PLACEMENT_ID = "YOUR_FACEBOOK_PLACEMENT_ID";

    /**
     * MediaCacheFlag.ALL asks the Audience Network SDK to cache all of the ad's media before
     * onAdLoaded. A constructor or load error is swallowed, and then the chain does not advance.
     */
    private void loadFacebookAd() {
        try {
            fbAd = new com.facebook.ads.NativeAd(this, AdIdProvider.getADID(this.getApplicationContext(),
                    FACEBOOK_PLACEMENT_ID, adPlacementKey, "facebook", userType));
            fbAd.setAdListener(new FacebookInlineAdListener());
            fbAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {
        }
    }

    private void prepareSecondAdContainer() {
        try {
            // Same pattern as prepareAdLayouts, for the preload chain's container and layout.
            nativeAdContainer = (LinearLayout) findViewById(R.id.native_banner_ad_container);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                nativeAdInflated = (LinearLayout) inflater.inflate(R.layout.native_ad_unit, null);
            }
        } catch (Exception e) {
        }
    }

    private void loadSecondFacebookAd() {
        try {
            // Uses the same id lookup as loadFacebookAd, with the preload listener.
            fbSecondAd = new com.facebook.ads.NativeAd(this, AdIdProvider.getADID(this.getApplicationContext(),
                    FACEBOOK_PLACEMENT_ID, adPlacementKey, "facebook", userType));
            fbSecondAd.setAdListener(new FacebookAdListener());
            fbSecondAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {
        }
    }

    /**
     * Writes the same text to the main and secondary subtitle and value views. Memory mode formats
     * freedMemory. CPU mode shows the speed tip for source 2 and otherwise displayedTemp with ℃ or
     * ℉ according to the app setting; for example, 4 in Celsius gives 4℃.
     */
    private void updateResultTexts() {
        switch (resultMode) {
            case MSG_SHOW_RESULTS:
                viewQuery.id(R.id.result_subtitle_secondary).text(getResources().getString(R.string.rocket_clean_subtitle));
                viewQuery.id(R.id.result_subtitle).text(getResources().getString(R.string.rocket_clean_subtitle));
                viewQuery.id(R.id.freed_value).text(SizeFormatter.valueToDiskSize(freedMemory));
                viewQuery.id(R.id.freed_value_secondary).text(SizeFormatter.valueToDiskSize(freedMemory));
                break;
            case MSG_RING_END:
                viewQuery.id(R.id.result_subtitle).text(getResources().getString(R.string.smartlock_boost_result_subtitle));
                viewQuery.id(R.id.result_subtitle_secondary).text(getResources().getString(R.string.smartlock_boost_result_subtitle));

                if (fromSource == 2) {
                    viewQuery.id(R.id.freed_value).text(R.string.speed_tip);
                    viewQuery.id(R.id.freed_value_secondary).text(R.string.speed_tip);
                } else {
                    viewQuery.id(R.id.freed_value).text(displayedTemp + (ApplicationEx.getInstance().isCelsius() ? "℃" : "℉"));
                    viewQuery.id(R.id.freed_value_secondary).text(displayedTemp + (ApplicationEx.getInstance().isCelsius() ? "℃" : "℉"));
                }
                break;
        }
    }

    /**
     * Used by the rate-limited path; both values show SizeFormatter's text for zero.
     */
    private void showZeroResultTexts() {
        viewQuery.id(R.id.result_subtitle_secondary).text(getResources().getString(R.string.rocket_clean_subtitle));
        viewQuery.id(R.id.result_subtitle).text(getResources().getString(R.string.rocket_clean_subtitle));
        viewQuery.id(R.id.freed_value).text(SizeFormatter.valueToDiskSize(0));
        viewQuery.id(R.id.freed_value_secondary).text(SizeFormatter.valueToDiskSize(0));
    }

    /**
     * Returns 3, 4 or 5. nextInt(5) gives 0 to 4, modulo 3 maps these to 0, 1, 2, 0, 1, and adding
     * 3 gives 3, 4, 5, 3, 4. So 3 and 4 each come up two times in five, and 5 one time in five.
     */
    private int randomTempGap() {
        return new Random().nextInt(5) % (5 - 2) + 2 + 1;
    }

    private void updateTemperature(int clickType) {
        int newTemp = computeTempDrop(clickType);
        if (clickType == 1) {
            // In Fahrenheit, the drop is the difference between the converted before and after
            // readings, so the offset in the unit conversion cancels out.
            if (!ApplicationEx.getInstance().isCelsius()) {
                displayedTemp = BatteryUtil.temperatureConvert2Fahrenheit(ApplicationEx.globalCpuTemp)
                        - BatteryUtil.temperatureConvert2Fahrenheit(ApplicationEx.globalCpuTemp - newTemp);
            } else {
                displayedTemp = newTemp;
            }

            // Hands the stored CPU temperature and the drop to junkCleanManager with 2, when that
            // manager exists.
            if (fentedexService.junkCleanManager != null) {
                fentedexService.junkCleanManager.setGlobal_temp(ApplicationEx.globalCpuTemp, 2, newTemp);
            }
        } else {
            if (!ApplicationEx.getInstance().isCelsius()) {
                displayedTemp = BatteryUtil.temperatureConvert2Fahrenheit(ApplicationEx.globalBatteryTemp)
                        - BatteryUtil.temperatureConvert2Fahrenheit(ApplicationEx.globalBatteryTemp - newTemp);
            } else {
                displayedTemp = newTemp;
            }

            // Battery path: same hand-off, with the stored battery temperature and 3.
            if (fentedexService.junkCleanManager != null) {
                fentedexService.junkCleanManager.setGlobal_temp(ApplicationEx.globalBatteryTemp, 3, newTemp);
            }
        }
    }

    /**
     * On the CPU path, the drop is the stored global CPU temperature minus the current system
     * reading when that difference is at least 3, and randomTempGap otherwise. A stored 45 and a
     * current 41 give 4; a stored 42 and a current 41 give 1, below 3, so 3 to 5 is used. The
     * battery path always uses randomTempGap.
     */
    private int computeTempDrop(int clickType) {
        int result;
        if (clickType == 1) {
            int currentTemp = BatteryUtil.getTempBySys(getApplicationContext());
            int diff = ApplicationEx.globalCpuTemp - currentTemp;
            if (diff >= 3) {
                result = ApplicationEx.globalCpuTemp - currentTemp;
            } else {
                result = randomTempGap();
            }
        } else {
            result = randomTempGap();
        }
        return result;
    }

    /**
     * Listener for the preload chain's Facebook ad. Errors advance the preload chain. A load is
     * bound only if it is the current fbSecondAd and the activity is not finishing; it counts a
     * show but neither sets adShown nor starts the result panel.
     */
    class FacebookAdListener implements com.facebook.ads.AdListener {
        @Override
        public void onError(Ad ad, AdError error) {
            adFailCount++;
            tryLoadAdAt(adFailCount, true);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (fbSecondAd != null && fbSecondAd == ad
                    && nativeAdContainer != null && !isFinishing()) {
                AdStatsCollector.getInstance().collectionAdShow();
                nativeAdContainer.setVisibility(View.VISIBLE);
                // Clears the earlier interaction registration before bindFacebookAd registers the
                // layout again.
                fbSecondAd.unregisterView();
                bindFacebookAd(fbSecondAd, nativeAdInflated);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdStatsCollector.getInstance().collectionAdClick();
            if (analyticsLogger != null) {
                analyticsLogger.logEvent("fb_ad_click");
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    /**
     * Listener for the main chain's Facebook ad. Errors advance the main chain. A matching load
     * sets adShown, shows and fills the container, and starts the result panel unless the rocket
     * is running.
     */
    class FacebookInlineAdListener implements com.facebook.ads.AdListener {
        @Override
        public void onError(Ad ad, AdError error) {
            adFailCount++;
            tryLoadAdAt(adFailCount, false);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // The identity check ignores callbacks for an ad this activity no longer holds.
            if (fbAd != null && fbAd == ad && adContainer != null && !isFinishing()) {
                AdStatsCollector.getInstance().collectionAdShow();
                adShown = true;
                adContainer.setVisibility(View.VISIBLE);
                fbAd.unregisterView();

                // Inflation errors are swallowed so the result panel still starts.
                try {
                    inflateAd(fbAd, adInflatedLayout);
                } catch (Exception e) {
                }

                if (!rocketStarted) {
                    showResultPanel();
                }
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdStatsCollector.getInstance().collectionAdClick();
            if (analyticsLogger != null) {
                analyticsLogger.logEvent("fb_ad_click");
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    /**
     * Logs which result page was shown, with smart lock as the referrer. Other modes log nothing,
     * and logging errors are ignored.
     */
    private void logResultView() {
        try {
            if (resultMode == MSG_RING_END) {
                EventLogger2.logEvent("CPUBoost结果页-展示", "CPUBoost ResultPage", "referrer", "smart lock");
            } else if (resultMode == MSG_SHOW_RESULTS) {
                EventLogger2.logEvent("MemoryBoost结果页-展示", "MemoryBoost ResultPage", "referrer", "smart lock");
            }
        } catch (Exception e) {
        }
    }
}
