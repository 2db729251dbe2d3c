/*
 * Runs the launch splash screen. It counts launches and checks stored daily counters and server
 * settings to decide whether to show an ad. It then walks a priority list of ad networks until one
 * loads a native ad, renders that ad, and forwards to the screen picked by the goto_activity
 * extra. Callbacks and background loops return to the main thread through SplashHandler messages
 * coded 1 to 8, and all of them share the flags adLoaded, adClicked, isFbAd and showAd.
 * initSplashData must run first in onCreate, because it creates the handler and fixes showAd, the
 * layout mode and the timings.
 */
package com.dalrotor.removal.for_.android.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaViewListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fentedex.util.AdStatsCollector;
import com.fentedex.util.AdUtils;
import com.fentedex.util.AnimatorUtil;
import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.DateUtils;
import com.fentedex.util.DensityUtil;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.IntentExtrasUtil;
import com.fentedex.util.NetworkTrafficMonitor;
import com.fentedex.util.ShortcutUtil;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.task.TaskRunner;
import com.fentedex.util.ads.AdIdProvider;
import com.fentedex.util.theme.ThemeUtils;
import com.fentedex.util.prefs.InstallPrefsCache;
import com.fentedex.util.prefs.PrefsCache;
import com.fentedex.adpriority.AdPriorityManager;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.ads.AdRequests;
import com.dalrotor.removal.for_.android.antivirus.AntivirusActivity;
import com.dalrotor.removal.for_.android.common.BaiduShowPolicy;
import com.dalrotor.removal.for_.android.locker.AppLockSettingActivity;
import com.dalrotor.removal.for_.android.locker.ApplockStep1Activity;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.dalrotor.removal.for_.android.view.FloatToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SplashActivity extends SystemDialogWatchActivity {
    /**
     * Turns messages from ad callbacks, timers and background threads into UI work. Code 1
     * proceeds to the target screen and 2 reveals the splash layout after an ad loads. Code 3
     * shows the skip controls and 4 is a timed proceed that an ad click cancels. Code 5 shows the
     * float toast, 6 is one progress tick, 7 is the network check after the entrance animation and
     * 8 runs hideLoadingView.
     */
    static class SplashHandler
            extends Handler {
        /**
         * Held weakly so that messages queued seconds ahead do not keep a finished activity in
         * memory. Once the reference is cleared, the message is dropped.
         */
        private WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity i) {
            activityRef = new WeakReference<>(i);
        }

        public void handleMessage(Message m) {
            SplashActivity i = activityRef.get();
            // Messages that reach a finishing activity are ignored. Because every start method
            // calls finish(), a second proceed request (timeout plus skip, for example) cannot
            // open the target screen twice.
            if (i != null && !i.isFinishing()) {
                // An exception from the UI work, such as a failed view cast, is swallowed so the
                // splash does not crash on it.
                try {
                    switch (m.what) {
                        case 1:
                            if (!i.isFinishing()) {
                                i.proceedToTarget();
                            }
                            break;
                        case 2:
                            if (!i.isFinishing()) {
                                i.findViewById(2131559747).setVisibility(View.GONE);
                                i.showSplashLayout();
                            }
                            break;
                        case 3:
                            if (!i.isFinishing()) {
                                i.showSkipButtons();
                            }
                            break;
                        case 4:
                            // Skipped once the user clicked the ad; onResume proceeds instead when
                            // the user returns from the advertiser.
                            if (!i.isFinishing() && !i.adClicked) {
                                i.proceedToTarget();
                            }
                            break;
                        case 5:
                            i.showToast();
                            break;
                        case 6:
                            i.updateProgress();
                            break;
                        case 7:
                            i.checkNetworkAndWait();
                            break;
                        default:
                            break;
                        case 8:
                            i.hideLoadingView();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Receives results for the baidu entry of the waterfall. A load renders the ad into
     * baiduAdView; an error advances to the next entry of priorityList.
     */
    private class BaiduAdListener
            implements DuAdListener {


        public void onAdLoaded(final DuNativeAd ad) {

            // Posts to the main thread because the work touches views and the activity's shared
            // flags; a finishing activity is left alone.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!isFinishing()) {
                        AdStatsCollector.getInstance().collectionAdShow();


                        adLoaded = true;
                        isFbAd = false;

                        // Fills the baidu layout and hides one splash view. A launch aimed at
                        // another screen (gotoActivity not 0) reveals the splash layout right
                        // away; for a main-screen launch, the polling loop in playBottomAnimation
                        // reveals it through message 2.
                        inflateAdBaidu(ad, baiduAdView);

                        findViewById(2131559745).setVisibility(View.GONE);
                        if (gotoActivity != 0) {
                            showSplashLayout();
                        }
                        // Stores this launch number so the interval check in initSplashData can
                        // space ads by launches, then reports the load time measured from
                        // adLoadStartTime.
                        saveLastAdLoadTime();
                        reportAdLoadTime();
                        BaiduShowPolicy.storeBaidu();
                    }
                }
            });
        }

        @Override
        public void onClick(final DuNativeAd ad) {
            AdStatsCollector.getInstance().collectionAdClick();

            // Marks the click, which cancels message 4 and lets onResume proceed when the user
            // comes back.
            adClicked = true;
        }

        @Override
        public void onError(final DuNativeAd nativeAd, final AdError error) {
            try {
                if (!isFinishing()) {
                    // Moves to the next network in priorityList. tryAdSource ends the waterfall
                    // once the index passes the end of the list.
                    sourceIndex += 1;
                    tryAdSource(sourceIndex);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Listener for the facebook entry of the waterfall. It renders with inflateAd into the layout
     * that initFbLayout chose.
     */
    class FacebookAdListener
            implements com.facebook.ads.AdListener {
        FacebookAdListener() {
        }

        public void onLoggingImpression(Ad ad) {
        }

        public void onAdLoaded(Ad arg) {
            try {
                // The identity check ignores a callback from an earlier NativeAd object after
                // fbNativeAd has been replaced. fbAdContainer must already have been found by
                // initFbLayout.
                if (!isFinishing() && fbNativeAd != null && fbNativeAd == arg && fbAdContainer != null && !isFinishing()) {
                    AdStatsCollector.getInstance().collectionAdShow();
                    adLoaded = true;
                    isFbAd = true;
                    // Clears any earlier interaction registration before inflateAd registers the
                    // clickable views again.
                    fbNativeAd.unregisterView();
                    inflateAd(fbNativeAd, fbAdView);
                    DateUtils.setMainPageADTime();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdClicked(Ad arg) {
            AdStatsCollector.getInstance().collectionAdClick();

            adClicked = true;
            // With touch handling off, the click callback starts the wait for a confirmed click.
            // With it on, the touch listeners set up in inflateAd start the wait instead.
            // startAdClickWait sets clickAdAllowed to false, so the wait starts at most once.
            if ((!touchEnabled) && (clickAdAllowed)) {
                startAdClickWait();
            }
        }

        @Override
        public void onError(Ad arg, com.facebook.ads.AdError error) {
            sourceIndex += 1;
            tryAdSource(sourceIndex);
        }
    }

    /**
     * Listener for the Facebook fallback on the first-launch path. It renders with
     * inflateFirstFBAd and never advances the waterfall.
     */
    class FirstFacebookAdListener
            implements com.facebook.ads.AdListener {
        FirstFacebookAdListener() {
        }

        public void onLoggingImpression(Ad ad) {
        }

        public void onAdLoaded(Ad arg) {
            try {
                if (!isFinishing() && fbNativeAd != null && fbNativeAd == arg && fbAdContainer != null && !isFinishing()) {
                    adLoaded = true;
                    isFbAd = true;
                    fbNativeAd.unregisterView();
                    inflateFirstFBAd(fbNativeAd, fbAdView);
                    AdStatsCollector.getInstance().collectionAdShow();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdClicked(Ad arg) {
            adClicked = true;

            AdStatsCollector.getInstance().collectionAdClick();
        }

        /**
         * No further source is tried here. On this path the progress ticks proceed by themselves
         * when the bar reaches 100 without an ad.
         */
        @Override
        public void onError(Ad arg, com.facebook.ads.AdError error) {
        }
    }

    /**
     * Logs a home key press during the very first launch only. It reads the reason extra of the
     * close-system-dialogs broadcast registered in initSplashData.
     */
    private class HomeKeyReceiver
            extends BroadcastReceiver {
        private HomeKeyReceiver() {
        }

        public void onReceive(Context context, Intent intent) {

            String reason = intent.getStringExtra("reason");
            if (("homekey".equals(reason)) &&
                    (launchCount.longValue() == 1L)) {
                EventLogger2.isClickHomeKey(context, 0);
            }
        }
    }

    /**
     * Holder for AdMob install and content ads. The container it points to depends on the path
     * taken and on adLayoutMode.
     */
    FrameLayout adFrameContainer;
    private Button admobActionButton;
    private Button installActionButton;
    private LinearLayout admobAdView;
    private NativeAd.MoPubNativeEventListener mopubEventListener;
    private MoPubNative.MoPubNativeNetworkListener mopubNetworkListener;
    private MoPubNative mopubNative;
    private LinearLayout admobContainer;
    /**
     * Time in milliseconds at which a first-launch install ad was opened. It is static and public,
     * so the value outlives this activity.
     */
    public static long adClickTime = 0L;
    /**
     * Server-chosen ad layout. Modes 2 and 3 share one Facebook layout, and mode 4 uses another
     * with a slide-in target. Any value other than 1 shows skip controls in showSplashLayout.
     */
    private int adLayoutMode;
    /**
     * Reset each time tryAdSource starts a network, so the reported load time covers only the
     * source that finally answered.
     */
    private long adLoadStartTime;
    private LinearLayout bottomLayout;

    /**
     * How much of a Facebook ad reacts to clicks, from 0 to 3. loadSplashConfig sets it, and
     * inflateAd lowers it to 1 while a VPN is active.
     */
    private int clickMode;

    /**
     * Gate for startAdClickWait. loadSplashConfig sets it from server thresholds, and the wait
     * clears it so it runs once per activity.
     */
    private boolean clickAdAllowed = true;

    /**
     * From server config. It chooses whether the click wait is triggered by touch listeners (true)
     * or by the Facebook click callback (false).
     */
    private boolean touchEnabled;

    /**
     * Set when skip controls appear. Until then onBackPressed does nothing.
     */
    private boolean canSkip = false;
    private ApplicationEx app = null;

    /**
     * Milliseconds before the runnable posted in onStart runs. It is 300 for status-bar launches
     * and 100 for device-tab or lock-view launches.
     */
    private long startDelay = 500L;

    /**
     * False for lock-view launches, so onStart opens app-lock settings instead of calling
     * startMain.
     */
    private boolean shouldStartMain = true;
    private boolean fromLockView = false;

    private int openFeature = -1;
    private boolean widgetToLock = false;
    private Button fbActionButton;
    private String fbActionText = "";
    private String admobActionText = "";
    private String installActionText = "";
    private boolean isFbAd;
    private AdChoicesView fbAdChoices;
    private ViewGroup fbAdContainer;
    private LinearLayout fbAdView;
    /**
     * End point of the slide animation. Only the mode 4 layout and loadFacebookFallback set it.
     */
    private View adTarget;
    /**
     * Built by animateViewFromBottom and started later by showSplashLayout or the first-launch
     * progress path. It stays null when no slide layout was used.
     */
    private ValueAnimator slideAnimator;
    private com.facebook.ads.NativeAd fbNativeAd;
    private FloatToast toast;
    private View loadingView;
    private boolean isInstallAd = false;
    private ProgressBar progressBar;
    private View skipView;
    private RelativeLayout skipLayout;
    private ImageView skipImageView;
    private ImageView skipIcon;
    /**
     * Target screen code from the goto_activity extra; 0 means the main screen. The value also
     * decides whether the load callback or the bottom animation's poll reveals the ad.
     */
    private int gotoActivity;


    /**
     * Milliseconds to wait for an ad, from server config. Both the watchdog in startAdSequence and
     * the poll in playBottomAnimation read it, and the poll sets it to 0 once an ad has loaded.
     */
    private long adLoadMaxTime;
    private int deviceTab;
    /**
     * Launch number including this one, so 1 means the first launch after install.
     */
    private Long launchCount;
    private SplashHandler handler;
    private boolean showAd = false;
    /**
     * Day of the year, compared with stored days to reset the daily counters. Any change in value
     * counts as a new day.
     */
    private int todayDay;
    /**
     * Position in priorityList of the network being tried. Failure callbacks add one and call
     * tryAdSource again.
     */
    private int sourceIndex;
    private String userType;
    private LinearLayout baiduContainer;
    private LinearLayout baiduAdView;
    /**
     * Set when the bottom animation set starts. The poll measures the ad wait from this moment.
     */
    private long animStartTime = 0L;
    private long preferSplashDelay = 0L;
    private long splashDelay = 0L;
    /**
     * True when this launch uses the preferred-ad quota. It makes scheduleTimeout use
     * preferSplashDelay and makes updatePreferAdShowCount count the show.
     */
    private boolean preferSplashFlag = false;
    /**
     * Network names in waterfall order, filled by loadPriorityList.
     */
    private List<String> priorityList;
    private HomeKeyReceiver homeKeyReceiver = null;
    /**
     * Set by every network's click or open callback. It cancels the timed proceed and makes
     * onResume leave the splash.
     */
    boolean adClicked = false;


    /**
     * Set by whichever network loads first. The watchdog, the poll and the progress ticks read it
     * to decide whether to wait.
     */
    boolean adLoaded = false;


    /**
     * Set by a none entry in priorityList so the bottom animation proceeds without waiting for an
     * ad.
     */
    boolean skipAds = false;


    private DuNativeAd baiduNativeAd = null;

    /**
     * Adds fromDesktop unless the caller passed tomain. CLEAR_TOP reuses an existing main screen,
     * and finish() removes the splash from the back stack.
     */
    private void startMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        if (!getIntent().getBooleanExtra("tomain", false)) {
            i.putExtra("fromDesktop", true);
        }

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        finish();
    }

    private void startJunkClearActivity() {
        Intent i = new Intent(this, JunkClearActivity.class);
        i.putExtra("tomain", true);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        finish();
    }

    private void startNetSpeedActivity() {
        Intent i = new Intent(this, NetSpeedActivity.class);
        i.putExtra("bar_to_speed", true);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        finish();
    }

    /**
     * Copies the notification's show time, package and app name extras to the speed screen;
     * missing extras arrive as 0 or null.
     */
    private void startNetSpeedFromNotify() {
        Intent i = new Intent(this, NetSpeedActivity.class);
        i.putExtra("fromNotify", 2);
        i.putExtra("fromWarning", 1);
        i.putExtra("bar_to_speed", true);
        Intent intent = getIntent();
        if (intent != null) {
            i.putExtra("fromNotifyShowTime", intent.getLongExtra("fromNotifyShowTime", 0L));
            i.putExtra("fromNotifyPkgName", intent.getStringExtra("fromNotifyPkgName"));
            i.putExtra("fromNotifyAppName", intent.getStringExtra("fromNotifyAppName"));
        }
        startActivity(i);

        finish();
    }

    /**
     * Reached only on the normal path. showAd was already settled by initSplashData and
     * checkAdShowRule.
     */
    private void loadAdsIfNeeded() {
        if (showAd) {
            loadPriorityList();
            startAdSequence();
        }
    }

    /**
     * Falls back to the order facebook, admob, baidu when the priority manager throws or returns
     * an empty list, so tryAdSource always has entries. userType is read here because every later
     * ad id lookup needs it.
     */
    private void loadPriorityList() {
        try {
            priorityList = AdPriorityManager2.initInstance(getApplicationContext(), (ApplicationEx) getApplication()).getPriorityList(getApplicationContext(), "SPLASH_TOP");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((this.priorityList == null) || (this.priorityList.size() == 0)) {
            priorityList = new ArrayList<>();

            priorityList.add("facebook");
            priorityList.add("admob");
            priorityList.add("baidu");
        }
        userType = AdUtils.getCurrentUserType();
    }

    /**
     * Starts at index 0 and arms a watchdog on the main thread. If no source has loaded after
     * adLoadMaxTime ms, message 1 leaves the splash, wherever the waterfall has got to.
     */
    private void startAdSequence() {
        if (showAd) {
            sourceIndex = 0;
            tryAdSource(sourceIndex);


            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!adLoaded) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
            }, adLoadMaxTime);
        }
    }

    private void initBaiduContainer() {
        baiduContainer = (LinearLayout) findViewById(2131559231);

        // With a parent given, inflate attaches the layout and returns that parent, so baiduAdView
        // ends up as the baidu container itself.
        baiduAdView = ((LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2130903143, baiduContainer));
    }

    /**
     * Builds the Du native ad from the configured id. A non-numeric id makes parseInt throw, and
     * the catch treats that like a load failure by moving to the next source.
     */
    private void loadBaiduAd() {
        try {
            String baiduAdid = AdIdProvider.getADID(getApplicationContext(), "140953", "SPLASH_TOP", "baidu", userType);

            baiduNativeAd = new DuNativeAd(this, Integer.parseInt(baiduAdid), 2);
            baiduNativeAd.setMobulaAdListener(new BaiduAdListener());
            baiduNativeAd.load();
        } catch (Exception e) {
            if (!isFinishing()) {
                sourceIndex += 1;
                tryAdSource(sourceIndex);
            }
        }
    }

    /**
     * Views for the mopub_native source. The layout is inflated without a parent and added to
     * admobContainer only in showMoPubAd.
     */
    private void initAdmobLayout() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            admobContainer = (LinearLayout) findViewById(2131558533);


            admobAdView = ((LinearLayout) inflater.inflate(2130903365, null));
        } catch (Exception e) {
        }
    }

    /**
     * Requests one MoPub native ad and advances the waterfall on failure. Only a StaticNativeAd
     * result is shown; any other type leaves adLoaded false, so the watchdog or the poll still
     * ends the splash.
     */
    private void loadMoPubAd() {
        mopubEventListener = new NativeAd.MoPubNativeEventListener() {
            public void onImpression(View view) {
            }

            public void onClick(View view) {
                AdStatsCollector.getInstance().collectionAdClick();

                adClicked = true;
            }
        };
        mopubNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            public void onNativeLoad(NativeAd nativeAd) {
                AdStatsCollector.getInstance().collectionAdShow();

                nativeAd.setMoPubNativeEventListener(mopubEventListener);
                BaseNativeAd staticNativeAd = nativeAd.getBaseNativeAd();
                if ((staticNativeAd instanceof StaticNativeAd)) {
                    adLoaded = true;
                    isFbAd = false;
                    showMoPubAd((StaticNativeAd) staticNativeAd);
                }
            }

            public void onNativeFail(NativeErrorCode errorCode) {
                sourceIndex += 1;
                tryAdSource(sourceIndex);
            }
        };
        String mopubId = AdIdProvider.getADID(getApplicationContext(), "05d4ccc14f4f4893ad93f96d547d64a7", "SPLASH_TOP", "mopub_native", userType);

        mopubNative = new MoPubNative(ApplicationEx.getInstance().getApplicationContext(), mopubId, mopubNetworkListener);

        // The binder uses layout id 0. showMoPubAd fills the views by hand instead of using this
        // renderer.
        ViewBinder viewBinder = new ViewBinder.Builder(0).build();
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        mopubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        mopubNative.makeRequest();
    }

    /**
     * First argument 0 marks a successful load; proceedToTarget reports 1 when the wanted ad never
     * arrived.
     */
    private void reportAdLoadTime() {
        EventLogger2.countSplashAdLoadTime(0, adLoadStartTime);
    }

    /**
     * Picks the Facebook layout by adLayoutMode. For mode 4 it also finds adTarget, whose top edge
     * is where the slide animation ends.
     */
    private void initFbLayout() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            fbAdContainer = (LinearLayout) findViewById(2131559750);
            if ((adLayoutMode == 2) || (adLayoutMode == 3)) {
                fbAdView = ((LinearLayout) inflater.inflate(2130903244, null));
            } else if (adLayoutMode == 4) {
                fbAdView = ((LinearLayout) inflater.inflate(2130903243, null));
                adTarget = fbAdView.findViewById(2131559358);
            }
        } catch (Exception e) {
        }
    }

    /**
     * An exception while creating or loading is swallowed without advancing the waterfall; the
     * watchdog from startAdSequence then ends the splash.
     */
    private void loadFacebookAd() {
        try {
            String facebookAdid = AdIdProvider.getADID(getApplicationContext(), "1539547886295207_1772022633047730", "SPLASH_TOP", "facebook", userType);

            fbNativeAd = new com.facebook.ads.NativeAd(this, facebookAdid);
            fbNativeAd.setAdListener(new FacebookAdListener());
            fbNativeAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the launch number, not a clock time, under last_load_ad. Example: saved 10 with the
     * interval at 3 means launch 12 (gap 2) shows no ad and launch 13 (gap 3) does.
     */
    private void saveLastAdLoadTime() {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("last_load_ad", launchCount.longValue()).apply();
    }

    /**
     * Reveals a loaded ad, once per load, from the load callback or from message 2. It shows the
     * Facebook container or the bottom layout for modes 2 to 4, queues the skip controls unless
     * the mode is 1, and starts the slide if one was built. It then counts the show and arms the
     * auto-advance.
     */
    private void showSplashLayout() {
        if ((adLayoutMode == 2) || (adLayoutMode == 3) || (adLayoutMode == 4)) {
            if (isFbAd) {
                fbAdContainer.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
        if (adLayoutMode != 1) {
            Message msg = Message.obtain();
            msg.what = 3;
            handler.sendMessage(msg);
        }
        if (slideAnimator != null) {
            slideAnimator.start();
        }
        updateAdShowCount();
        scheduleTimeout();
    }

    /**
     * Applies the daily cap. The first launch always shows an ad with the default layout. A new
     * day, or a count still under splashAdCountEveryday, keeps the ad and lets checkPreferAdRule
     * pick the layout; otherwise showAd turns false. Example: cap 3 with a stored count of 3 for
     * today means no ad.
     */
    private void checkAdShowRule() {
        int lastAdShowDay = ((Integer) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "LAST_AD_SHOW_DAY_EVERYDAY", Integer.valueOf(0))).intValue();
        adLayoutMode = ServerConfig.getInstance().defaultSplashAdTypeFb.get();
        if (launchCount.longValue() == 1L) {
            showAd = true;
        } else if (todayDay != lastAdShowDay) {
            showAd = true;
            checkPreferAdRule();
        } else {
            int todayAdShowCount = ((Integer) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "TODAY_AD_SHOW_COUNT_EVERY", Integer.valueOf(0))).intValue();
            if (todayAdShowCount < ServerConfig.getInstance().splashAdCountEveryday.get()) {
                showAd = true;
                checkPreferAdRule();
            } else {
                showAd = false;
            }
        }
    }

    /**
     * Chooses the preferred or the default layout. A preferred count of 0 turns the preferred
     * layout off. A new day, or a stored count under the limit, selects it. Example: limit 2 and
     * count 1 today gives the preferred layout with preferSplashFlag set.
     */
    private void checkPreferAdRule() {
        int lastPreferSplashDay = ((Integer) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "LAST_PREFER_SPLASH_AD_SHOW_DAY", Integer.valueOf(0))).intValue();
        int preferSplashCount = ServerConfig.getInstance().preferSplashAdCountEveryday.get();
        if (preferSplashCount == 0) {
            adLayoutMode = ServerConfig.getInstance().defaultSplashAdTypeFb.get();
            preferSplashFlag = false;
            return;
        }
        if (todayDay != lastPreferSplashDay) {
            adLayoutMode = ServerConfig.getInstance().preferSplashAdTypeFb.get();
            preferSplashFlag = true;
            return;
        }
        int todayPreferSplashAdCount = ((Integer) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "TODAY_PREFER_SPLASH_AD_SHOW_COUNT", Integer.valueOf(0))).intValue();
        if (todayPreferSplashAdCount < preferSplashCount) {
            adLayoutMode = ServerConfig.getInstance().preferSplashAdTypeFb.get();
            preferSplashFlag = true;
        } else {
            adLayoutMode = ServerConfig.getInstance().defaultSplashAdTypeFb.get();
            preferSplashFlag = false;
        }
    }

    /**
     * Runs on a background task. On a new day with a real stored day, the count restarts at 1 for
     * this show; otherwise it grows by one until it reaches the cap. A stored day of 0 (no show
     * yet) takes the increment branch, so 0 becomes 1. Example: day 40 with count 3 and today 41
     * gives count 1.
     */
    private void updateAdShowCount() {
        TaskRunner.run(new Runnable() {
            public void run() {
                int lastAdShowDay = ((Integer) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "LAST_AD_SHOW_DAY_EVERYDAY", Integer.valueOf(0))).intValue();
                int todayAdShowCount = ((Integer) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "TODAY_AD_SHOW_COUNT_EVERY", Integer.valueOf(0))).intValue();
                if ((todayDay != lastAdShowDay) && (lastAdShowDay > 0)) {
                    PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(), "TODAY_AD_SHOW_COUNT_EVERY", Integer.valueOf(1));
                } else if (todayAdShowCount < ServerConfig.getInstance().splashAdCountEveryday.get()) {
                    todayAdShowCount++;
                    PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(), "TODAY_AD_SHOW_COUNT_EVERY", Integer.valueOf(todayAdShowCount));
                }
                // The day is written last, so the next launch compares against today.
                PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(), "LAST_AD_SHOW_DAY_EVERYDAY", Integer.valueOf(todayDay));
                updatePreferAdShowCount();
            }
        });
    }

    /**
     * Same counting scheme as updateAdShowCount, applied to the preferred quota. It only counts
     * when this launch used the preferred layout.
     */
    private void updatePreferAdShowCount() {
        if (!preferSplashFlag) {
            return;
        }
        try {
            int lastPreferSplashDay = ((Integer) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "LAST_PREFER_SPLASH_AD_SHOW_DAY", Integer.valueOf(0))).intValue();
            int todayPreferSplashAdCount = ((Integer) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "TODAY_PREFER_SPLASH_AD_SHOW_COUNT", Integer.valueOf(0))).intValue();
            if ((todayDay != lastPreferSplashDay) && (lastPreferSplashDay > 0)) {
                PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(), "TODAY_PREFER_SPLASH_AD_SHOW_COUNT", Integer.valueOf(1));
            } else if (todayPreferSplashAdCount < ServerConfig.getInstance().preferSplashAdCountEveryday.get()) {
                todayPreferSplashAdCount++;
                PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(), "TODAY_PREFER_SPLASH_AD_SHOW_COUNT", Integer.valueOf(todayPreferSplashAdCount));
            }
            PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(), "LAST_PREFER_SPLASH_AD_SHOW_DAY", Integer.valueOf(todayDay));
        } catch (Exception e) {
        }
    }

    /**
     * Only below API level 26. The first run saves the flag and broadcasts the shortcut install
     * intent. Later runs check on a new thread whether the shortcut exists and log the result, or
     * log code 1 if the check throws.
     */
    private void createShortcut() {
        if (Build.VERSION.SDK_INT < 26) {
            final Intent shortcutIntent = ShortcutUtil.getShortCutIntent(this, CleanShortcutActivity.class.getName());
            if (app.getGlobalSettingPreference().getBoolean("create_clean_short_cut", false)) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            boolean isExist = ShortcutUtil.isShortCutExist(SplashActivity.this, getString(2131230844), shortcutIntent);
                            EventLogger2.isGetShuortCut(SplashActivity.this, 0, isExist);
                        } catch (ShortcutUtil.ShortcutException sexp) {
                            EventLogger2.isGetShuortCut(SplashActivity.this, 1, false);
                        }
                    }
                }).start();
            } else {
                app.getGlobalSettingPreference().edit().putBoolean("create_clean_short_cut", true).apply();

                sendBroadcast(ShortcutUtil.getResultIntent(this, shortcutIntent, 2130837611, getString(2131230844)));
            }
        }
    }

    /**
     * Polls adClicked on a background task every 200 ms, up to 1000 times (about 200 seconds).
     * Clearing clickAdAllowed first stops later clicks or touches from starting a second wait. A
     * click seen before the count runs out posts message 5 for the toast. A finishing activity
     * also ends the loop early, but the handler then drops the message.
     */
    private void startAdClickWait() {
        TaskRunner.run(new Runnable() {
            public void run() {
                clickAdAllowed = false;
                int waitCount = 1000;
                while ((!adClicked) && (!isFinishing()) && (waitCount > 0)) {
                    SystemClock.sleep(200L);
                    waitCount--;
                }
                if (waitCount > 0) {
                    handler.sendEmptyMessage(5);
                }
            }
        });
    }

    /**
     * Picks a duration between the configured minimum and maximum, both included. Example: min 3
     * and max 5 give nextInt(3), which is 0 to 2, plus 3, so 3 to 5. If max is below min, the
     * bound is 0 or less, nextInt throws and the catch skips the toast.
     */
    private void showToast() {
        try {
            long minTime = ServerConfig.getInstance().showAdFloatMinTimeSplash.get();
            long maxTime = ServerConfig.getInstance().showAdFloatMaxTimeSplash.get();
            Random r = new Random();
            int timeInt = (int) (maxTime - minTime) + 1;
            long time = (r.nextInt(timeInt) + minTime);


            this.toast = FloatToast.makeText(ApplicationEx.getInstance().getApplicationContext(), "123", time);

            this.toast.show();
        } catch (Exception e) {
        }
    }

    /**
     * First-launch path. It shows the loading view and plays the entrance animation, whose end
     * triggers the network check. It then forces showAd on and requests an AdMob ad directly,
     * outside the priority list.
     */
    private void showAdmobLoading() {
        this.loadingView = findViewById(2131559755);
        this.loadingView.setVisibility(View.VISIBLE);
        this.progressBar = (ProgressBar) findViewById(2131559762);

        playEntranceAnimation();
        this.showAd = true;
        loadAdmobNative();
    }


    /**
     * Used when the first-launch AdMob request fails. It fills the full-screen container with the
     * layout that has adTarget, so inflateFirstFBAd can slide secondTarget in. Errors are
     * swallowed, and the progress ticks end the splash either way.
     */
    private void loadFacebookFallback() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fbAdContainer = (ViewGroup) findViewById(2131559756);
            this.fbAdContainer.setVisibility(View.VISIBLE);

            this.fbAdView = ((LinearLayout) inflater.inflate(2130903243, null));
            this.adTarget = this.fbAdView.findViewById(2131559358);
            this.fbNativeAd = new com.facebook.ads.NativeAd(this, "1539547886295207_1772022633047730");
            this.fbNativeAd.setAdListener(new FirstFacebookAdListener());
            this.fbNativeAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {
        }
    }

    /**
     * Accepts either an install or a content ad, with video starting muted. A failure tries
     * Facebook only when AppUtils2.isShowFB allows it.
     */
    private void loadAdmobNative() {
        AdLoader.Builder adBuilder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        adBuilder.withNativeAdOptions(adOptions);

        adBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                if ((ad != null) && (!isFinishing())) {
                    AdStatsCollector.getInstance().collectionAdShow();
                    isInstallAd = true;
                    adLoaded = true;
                    showInstallAd(ad);
                }
            }
        });
        adBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            public void onContentAdLoaded(NativeContentAd ad) {
                if ((ad != null) && (!isFinishing())) {
                    AdStatsCollector.getInstance().collectionAdShow();
                    isInstallAd = false;
                    adLoaded = true;
                    showContentAd(ad);
                }
            }
        });
        adBuilder.withAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                if (AppUtils2.isShowFB(SplashActivity.this)) {
                    loadFacebookFallback();
                }
            }

            public void onAdOpened() {
                super.onAdOpened();
                // Only install ads record the open time in adClickTime.
                if (isInstallAd) {
                    adClickTime = System.currentTimeMillis();
                }

                adClicked = true;

                AdStatsCollector.getInstance().collectionAdClick();
            }
        }).build().loadAd(AdRequests.getAdRequestBuilder().build());
    }

    /**
     * Moves the view from 64 dp below its place to 0 over duration ms, converting each value with
     * ViewUtils.dpToPx. The view becomes visible as the animation starts, and updates stop once
     * the activity is finishing.
     */
    private ValueAnimator createSlideUpAnimator(final View view, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{64, 0});
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!isFinishing()) {
                    int value = ((Integer) animation.getAnimatedValue()).intValue();
                    view.setTranslationY(ViewUtils.dpToPx(SplashActivity.this, value));
                }
            }
        });
        animator.addListener(new AnimatorUtil.AnimationListener() {

            public void onAnimationEnd(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

        });
        return animator;
    }

    /**
     * Same as createSlideUpAnimator but waits delay ms first. Paired with after() in an
     * AnimatorSet, the second view starts delay ms after the first view ends.
     */
    private ValueAnimator createDelayedSlideUpAnimator(final View view, long duration, long delay) {
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{64, 0});
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!isFinishing()) {
                    int value = ((Integer) animation.getAnimatedValue()).intValue();
                    view.setTranslationY(ViewUtils.dpToPx(SplashActivity.this, value));
                }
            }
        });
        animator.addListener(new AnimatorUtil.AnimationListener() {

            public void onAnimationEnd(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

        });
        return animator;
    }

    private void initSplashData() {
        // Stores the first launch time before launch_number is raised, so only the very first run
        // records it.
        recordFirstLaunch();
        ThemeUtils.setTitleColor(this, 1);
        registerHomeKeyReceiver();
        // Created before any view or ad code, all of which posts through it.
        this.handler = new SplashHandler(this);

        this.app = ((ApplicationEx) getApplication());

        todayDay = DateUtils.getTodayDayInYear();

        SharedPreferences globalPref = ApplicationEx.getInstance().getGlobalSettingPreference();

        // launch_number is read, raised and saved at once, so launchCount is 1 on the very first
        // run. Example: a stored 4 gives launchCount 5.
        this.launchCount = Long.valueOf(globalPref.getLong("launch_number", 0L));
        Long curLaunchCount = this.launchCount;
        this.launchCount = Long.valueOf(this.launchCount.longValue() + 1L);
        globalPref.edit().putLong("launch_number", this.launchCount.longValue()).apply();
        // show_advance_guide is created as 0 on the first launch, raised to 1 on the second, then
        // left alone.
        if (!globalPref.contains("show_advance_guide")) {
            globalPref.edit().putInt("show_advance_guide", 0).apply();
        } else if (globalPref.getInt("show_advance_guide", -1) == 0) {
            globalPref.edit().putInt("show_advance_guide", 1).apply();
        }
        // The version code is written once, at the first launch that finds the key missing.
        if (!globalPref.contains("first_install_version_code")) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);

                globalPref.edit().putInt("first_install_version_code", pInfo.versionCode).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent i = getIntent();
        if (i != null) {
            gotoActivity = IntentExtrasUtil.getIntExtra(i, "goto_activity", 0);

            // A tomain launch collapses the notification panel and waits 300 ms in onStart.
            // Otherwise a non-zero todevice extra does the same with 100 ms.
            if (IntentExtrasUtil.getBooleanExtra(i, "tomain", false)) {
                this.startDelay = 300L;
                collapseStatusBar();
            } else {
                this.deviceTab = IntentExtrasUtil.getIntExtra(i, "todevice", 0);
                if (this.deviceTab != 0) {
                    this.startDelay = 100L;
                    collapseStatusBar();
                }
            }
            this.fromLockView = IntentExtrasUtil.getBooleanExtra(i, "fromlockview", false);

            this.openFeature = IntentExtrasUtil.getIntExtra(i, "openFeature", -1);
            this.widgetToLock = IntentExtrasUtil.getBooleanExtra(i, "widget2lock", false);
            // A lock-view launch skips startMain and opens app-lock settings after 100 ms instead.
            if (this.fromLockView) {
                this.shouldStartMain = false;
                this.startDelay = 100L;
            }
        }
        // Ads need the server switch and enough launches since the last loaded ad. A stored 0
        // means no ad was ever loaded, which allows one.
        long lastLoadAd = globalPref.getLong("last_load_ad", 0L);
        if (ServerConfig.getInstance().getSplashAdShow()) {
            if ((lastLoadAd == 0L) || (this.launchCount.longValue() - lastLoadAd >= ServerConfig.getInstance().getSplashAdShowInterval())) {
                showAd = true;
            } else {
                showAd = false;
            }
        } else {
            showAd = false;
        }

        // A toolbar launch within 600000 ms (ten minutes) of the previous splash entry shows no
        // ad. The entry time is then refreshed on every launch.
        long splashIntoTime = app.getGlobalSettingPreference().getLong("splash_into_time", 0L);
        boolean fromToolsBar = IntentExtrasUtil.getBooleanExtra(getIntent(), "from_toolsbar", false);
        if ((System.currentTimeMillis() - splashIntoTime < 600000L) && (fromToolsBar)) {
            showAd = false;
        }
        app.getGlobalSettingPreference().edit().putLong("splash_into_time", System.currentTimeMillis()).apply();

        this.adLoadMaxTime = ServerConfig.getInstance().getSplashPageAdLoadMaxTime();
        try {
            // Sets temp_type to 1 once for an en-US locale; commit writes it synchronously.
            if ((!app.getGlobalSettingPreference().contains("temp_type")) && (Locale.getDefault().getLanguage().equals("en")) && (Locale.getDefault().getCountry().equals("US"))) {
                SharedPreferences.Editor et = app.getGlobalSettingPreference().edit();
                et.putString("temp_type", "1");
                et.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.preferSplashDelay = ServerConfig.getInstance().preferSplashSkipTime.get();
        this.splashDelay = ServerConfig.getInstance().defaultSplashSkipTime.get();
        // The daily cap can only keep an allowed ad or turn it off. It also sets adLayoutMode and
        // preferSplashFlag.
        if (showAd) {
            checkAdShowRule();
        }
        loadSplashConfig();
    }


    /**
     * Starts the network at index in priorityList. Past the end the waterfall stops: later
     * launches proceed at once, while the first launch is left to its own timers. facebook, admob
     * and adx match ignoring case, the others exactly. An unknown name, or a baidu entry blocked
     * by BaiduShowPolicy, recurses to the next index. Example: with [facebook, foo, admob] and
     * Facebook failing, foo is skipped and AdMob loads.
     */
    private void tryAdSource(int index) {
        try {
            if (index >= priorityList.size()) {
                if (launchCount.longValue() > 1L) {
                    proceedToTarget();
                }
                return;
            }
            // If reading the entry throws, the name stays none and the ad wait is skipped.
            String sourceName = "none";
            try {
                sourceName = priorityList.get(index);
            } catch (Exception e) {
            }
            adLoadStartTime = System.currentTimeMillis();
            if ("facebook".equalsIgnoreCase(sourceName)) {
                initFbLayout();
                loadFacebookAd();
            } else if ("admob".equalsIgnoreCase(sourceName)) {
                loadAdmobAd(0);
            } else if ("adx".equalsIgnoreCase(sourceName)) {
                loadAdmobAd(2);
            } else if ("none".equals(sourceName)) {
                // Nothing loads; the bottom animation sees skipAds and proceeds after 700 ms.
                skipAds = true;
            } else if ("mopub_native".equals(sourceName)) {
                initAdmobLayout();
                loadMoPubAd();
            } else if ("baidu".equals(sourceName)) {
                if (BaiduShowPolicy.isShouldShowBaidu()) {
                    initBaiduContainer();
                    loadBaiduAd();
                } else {
                    sourceIndex += 1;
                    tryAdSource(sourceIndex);
                }
            } else {
                sourceIndex = index + 1;
                tryAdSource(sourceIndex);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the skip image for the slide layout and builds the slide animator for the given
     * view. Failures are swallowed and leave slideAnimator unset.
     */
    private void bindSkipImage(View view) {
        try {
            this.skipImageView = (ImageView) findViewById(2131559753);
            animateViewFromBottom(view);
        } catch (Exception e) {

        }
    }

    /**
     * First-launch rendering into the full-screen container. It also shows a close control that
     * proceeds through message 1.
     */
    private void showInstallAd(NativeAppInstallAd ad) {
        this.adFrameContainer = (FrameLayout) findViewById(2131559756);
        this.adFrameContainer.setVisibility(View.VISIBLE);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(2130903301, null);
        bindInstallAdView(ad, adView);
        View close = findViewById(2131559758);
        close.setVisibility(View.VISIBLE);
        this.adFrameContainer.removeAllViews();
        this.adFrameContainer.addView(adView);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendEmptyMessage(1);
            }
        });
    }


    /**
     * Waterfall rendering. For modes 2 to 4, or when no container is known yet, the ad goes into
     * the bottom container. An install value of 1 forces it visible and hides Facebook; other
     * values leave it hidden while a Facebook ad is visible. The reveal, save and report steps
     * then follow, as for the other networks.
     */
    private void showInstallAdWithMode(NativeAppInstallAd ad, int install) {
        if ((adLayoutMode == 2) || (adLayoutMode == 3) || (adLayoutMode == 4) || (adFrameContainer == null)) {
            adFrameContainer = (FrameLayout) findViewById(2131558552);
        }

        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(2130903328, null);
        bindInstallAdView(ad, adView);
        adFrameContainer.removeAllViews();
        adFrameContainer.addView(adView);
        if (install == 1) {
            adFrameContainer.setVisibility(View.VISIBLE);
            if (fbAdContainer != null) {
                fbAdContainer.setVisibility(View.GONE);
            }
        } else if ((fbAdContainer != null) && (fbAdContainer.getVisibility() == View.VISIBLE)) {
            adFrameContainer.setVisibility(View.GONE);
        } else {
            adFrameContainer.setVisibility(View.VISIBLE);
        }
        findViewById(2131559745).setVisibility(View.GONE);
        if (gotoActivity != 0) {
            showSplashLayout();
        }
        saveLastAdLoadTime();
        reportAdLoadTime();
    }

    /**
     * Assigns the headline, icon, body, call-to-action and media views before setNativeAd, which
     * uses these assignments for click handling. The call-to-action text is kept in
     * installActionText.
     */
    private void bindInstallAdView(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        ad.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView.findViewById(2131558987));
        adView.setIconView(adView.findViewById(2131559010));
        adView.setBodyView(adView.findViewById(2131559008));
        installActionButton = ((Button) adView.findViewById(2131558989));
        adView.setCallToActionView(installActionButton);
        adView.setMediaView((MediaView) adView.findViewById(2131559009));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());

        installActionText = ad.getCallToAction().toString();
        ((Button) adView.getCallToActionView()).setText(this.installActionText);

        ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());

        adView.setNativeAd(ad);
    }

    /**
     * Content counterpart of showInstallAd, with the same close control proceeding through message
     * 1.
     */
    private void showContentAd(NativeContentAd ad) {
        this.adFrameContainer = (FrameLayout) findViewById(2131559756);
        this.adFrameContainer.setVisibility(View.VISIBLE);
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(2130903298, null);

        bindContentAdView(ad, adView);
        View close = findViewById(2131559758);
        close.setVisibility(View.VISIBLE);
        this.adFrameContainer.removeAllViews();
        this.adFrameContainer.addView(adView);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Content counterpart of showInstallAdWithMode, with the same container and visibility rules.
     */
    private void showContentAdWithMode(NativeContentAd ad, int content) {
        if ((adLayoutMode == 2) || (adLayoutMode == 3) || (adLayoutMode == 4) || (adFrameContainer == null)) {
            this.adFrameContainer = (FrameLayout) findViewById(2131558552);
        }

        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(2130903327, null);

        bindContentAdView(ad, adView);
        this.adFrameContainer.removeAllViews();
        this.adFrameContainer.addView(adView);
        if (content == 1) {
            this.adFrameContainer.setVisibility(View.VISIBLE);
            if (fbAdContainer != null) {
                this.fbAdContainer.setVisibility(View.GONE);
            }
        } else if ((fbAdContainer != null) && (fbAdContainer.getVisibility() == View.VISIBLE)) {
            this.adFrameContainer.setVisibility(View.GONE);
        } else {
            this.adFrameContainer.setVisibility(View.VISIBLE);
        }
        findViewById(2131559745).setVisibility(View.GONE);
        if (gotoActivity != 0) {
            showSplashLayout();
        }
        saveLastAdLoadTime();
        reportAdLoadTime();
    }

    /**
     * Headline and body go through Html.fromHtml; String.valueOf turns a null value into the text
     * null instead of throwing. Only the first image is shown, and the logo view is hidden when
     * the ad has no logo.
     */
    private void bindContentAdView(NativeContentAd ad, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(2131558987));
        adView.setImageView(adView.findViewById(2131559007));
        adView.setBodyView(adView.findViewById(2131559008));
        admobActionButton = ((Button) adView.findViewById(2131558989));
        adView.setCallToActionView(admobActionButton);

        adView.setLogoView(adView.findViewById(2131559010));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(ad.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(ad.getBody())));

        admobActionText = ad.getCallToAction().toString();
        ((TextView) adView.getCallToActionView()).setText(this.admobActionText);

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        com.google.android.gms.ads.formats.NativeAd.Image logo = ad.getLogo();
        if (logo == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(ad);
    }

    /**
     * Fills the views from initAdmobLayout with the MoPub fields; if admobAdView is null, nothing
     * is shown. prepare passes the container to the ad for impression and click tracking, and the
     * usual reveal, save and report steps follow.
     */
    private void showMoPubAd(final StaticNativeAd nativeAd) {
        String title = nativeAd.getTitle();
        String callToAction = nativeAd.getCallToAction();
        nativeAd.getClickDestinationUrl();
        String iconImageUrl = nativeAd.getIconImageUrl();
        String imageUrl = nativeAd.getMainImageUrl();
        String text = nativeAd.getText();
        final String privacyClickUrl = nativeAd.getPrivacyInformationIconClickThroughUrl();
        String privacyImageUrl = nativeAd.getPrivacyInformationIconImageUrl();
        if (this.admobAdView != null) {
            TextView bodyTextView = (TextView) this.admobAdView.findViewById(2131559008);
            TextView titleTextView = (TextView) this.admobAdView.findViewById(2131558987);
            Button callToActionButton = (Button) this.admobAdView.findViewById(2131558989);
            ImageView iconView = (ImageView) this.admobAdView.findViewById(2131559010);
            ImageView mainImageView = (ImageView) this.admobAdView.findViewById(2131558986);
            ImageView privacyIconView = (ImageView) this.admobAdView.findViewById(2131559644);
            bodyTextView.setText(text);
            titleTextView.setText(title);
            callToActionButton.setText(callToAction);
            // Without an image URL, the library's default privacy drawable is used. A tap opens
            // the privacy URL through UrlHandler.
            if (privacyImageUrl == null) {
                privacyIconView.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(getApplicationContext()));
            } else {
                NativeImageHelper.loadImageView(privacyImageUrl, privacyIconView);
            }
            privacyIconView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    new UrlHandler.Builder().withSupportedUrlActions(UrlAction.IGNORE_ABOUT_SCHEME, new UrlAction[]{UrlAction.OPEN_NATIVE_BROWSER, UrlAction.OPEN_IN_APP_BROWSER, UrlAction.HANDLE_SHARE_TWEET, UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK, UrlAction.FOLLOW_DEEP_LINK}).build().handleUrl(getApplicationContext(), privacyClickUrl);
                }
            });
            NativeImageHelper.loadImageView(iconImageUrl, iconView);
            NativeImageHelper.loadImageView(imageUrl, mainImageView);
            this.admobContainer.removeAllViews();
            this.admobContainer.addView(this.admobAdView);
            this.admobContainer.setVisibility(View.VISIBLE);
            nativeAd.prepare(this.admobContainer);
            findViewById(2131559745).setVisibility(View.GONE);
            if (gotoActivity != 0) {
                showSplashLayout();
            }
            saveLastAdLoadTime();
            reportAdLoadTime();
        }
    }

    /**
     * Slides the icon and then the title into place. The set waits 1700 ms, the icon takes 1000
     * ms, and the title waits 300 ms more and takes 1000 ms, about 4000 ms in total. Message 7
     * follows 500 ms later.
     */
    private void playEntranceAnimation() {
        ValueAnimator icomAnimator = createSlideUpAnimator(findViewById(2131559760), 1000L);
        ValueAnimator titleAnimator = createDelayedSlideUpAnimator(findViewById(2131559761), 1000L, 300L);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(titleAnimator).after(icomAnimator);
        animatorSet.addListener(new AnimatorUtil.AnimationListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                handler.sendEmptyMessageDelayed(7, 500L);
            }
        });
        animatorSet.setStartDelay(1700L);

        animatorSet.start();
    }

    /**
     * Ends the first-launch animation. With no network it proceeds. With an ad already loaded, it
     * hides the loading view after 200 ms, and for a Facebook ad starts the slide and proceeds
     * after 5500 ms. Otherwise it shows the progress area and starts ticking with message 6.
     */
    private void checkNetworkAndWait() {
        if (NetworkTrafficMonitor.isNetWork(this)) {
            if (adLoaded) {
                handler.sendEmptyMessageDelayed(8, 200L);
                if (isFbAd) {
                    if (slideAnimator != null) {
                        slideAnimator.start();
                    }
                    handler.sendEmptyMessageDelayed(4, 5500L);
                }
            } else {
                findViewById(2131559242).setVisibility(View.VISIBLE);

                handler.sendEmptyMessage(6);
            }
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    private void hideLoadingView() {
        findViewById(2131559759).setVisibility(View.GONE);
    }

    /**
     * One progress tick, tested on the value read before this tick's increment. While waiting it
     * adds 1 every 55 ms, about 5.5 s from 0 to 100, then proceeds. Once an ad loads it adds 1
     * every 5 ms up to 100, then hides the loading view; a Facebook ad then gets the slide and a
     * proceed after 5500 ms.
     */
    private void updateProgress() {
        int progress = this.progressBar.getProgress();
        if (!this.adLoaded) {
            this.progressBar.setProgress(progress + 1);
            if (progress >= 100) {
                this.handler.sendEmptyMessage(1);
            } else {
                this.handler.sendEmptyMessageDelayed(6, 55L);
            }
        } else if (progress < 100) {
            this.progressBar.setProgress(progress + 1);
            this.handler.sendEmptyMessageDelayed(6, 5L);
        } else {
            findViewById(2131559759).setVisibility(View.GONE);
            if (this.isFbAd) {
                if (this.slideAnimator != null) {
                    this.slideAnimator.start();
                }
                this.handler.sendEmptyMessageDelayed(4, 5500L);
            }
        }
    }

    /**
     * Out-of-range click modes become 1. Modes above 1 also drop to 1 until
     * overFirstInstallTimeSplash ms have passed since the stored install time; a missing time (0)
     * counts as long ago. clickAdAllowed is true when the mode reaches allowShowAdFloatSplash.
     * Example: mode 3, threshold 2 and an old install keep mode 3 and allow the wait.
     */
    private void loadSplashConfig() {
        this.clickMode = ServerConfig.getInstance().clickableFbAdSplashType.get();
        if ((this.clickMode > 3) || (this.clickMode < 0)) {
            this.clickMode = 1;
        }
        if (this.clickMode > 1) {
            long installTime = ((Long) InstallPrefsCache.get(this, "FIRST_INSTALL_SERVER_TIME", Long.valueOf(0L))).longValue();
            if (System.currentTimeMillis() - installTime <= ServerConfig.getInstance().overFirstInstallTimeSplash.get()) {
                this.clickMode = 1;
            }
        }
        if (this.clickMode >= ServerConfig.getInstance().allowShowAdFloatSplash.get()) {
            this.clickAdAllowed = true;
        } else {
            this.clickAdAllowed = false;
        }
        this.touchEnabled = ServerConfig.getInstance().emptyClickLimitedSplash.get();
    }

    /**
     * Loads the admob source, or adx when install is 2, with each id looked up for SPLASH_TOP and
     * userType. install is passed on to the show methods. A load clears isFbAd so the non-Facebook
     * skip control is used, and a failure advances the waterfall.
     */
    private void loadAdmobAd(final int install) {
        String defaultId = "ca-app-pub-0000000000000000/0000000000";
        final String admobId = AdIdProvider.getADID(getApplicationContext(), defaultId, "SPLASH_TOP", "admob", userType);

        String id = admobId;
        if (install == 2) {
            id = AdIdProvider.getADID(getApplicationContext(), defaultId, "SPLASH_TOP", "adx", userType);
        }
        AdLoader.Builder adBuilder = new AdLoader.Builder(this, id);


        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        adBuilder.withNativeAdOptions(adOptions);

        adBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                if ((ad != null) && (!isFinishing())) {
                    AdStatsCollector.getInstance().collectionAdShow();
                    adLoaded = true;
                    isFbAd = false;
                    showInstallAdWithMode(ad, install);

                    DateUtils.setMainPageADTime();
                }
            }
        });
        adBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            public void onContentAdLoaded(NativeContentAd ad) {
                if ((ad != null) && (!isFinishing())) {
                    AdStatsCollector.getInstance().collectionAdShow();
                    adLoaded = true;
                    isFbAd = false;
                    showContentAdWithMode(ad, install);

                    DateUtils.setMainPageADTime();
                }
            }
        });
        adBuilder.withAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                if (!isFinishing()) {
                    sourceIndex += 1;
                    tryAdSource(sourceIndex);
                }
            }


            public void onAdOpened() {
                super.onAdOpened();

                AdStatsCollector.getInstance().collectionAdClick();

                adClicked = true;

                // Opening the ad also clears any splash ads cached on the application object.
                if (ApplicationEx.getInstance().getSplashAdmobInstallAd() != null) {
                    ApplicationEx.getInstance().setSplashAdmobInstallAd(null);
                }
                if (ApplicationEx.getInstance().getSplashAdmobContentAd() != null) {
                    ApplicationEx.getInstance().setSplashAdmobContentAd(null);
                }
            }
        }).build().loadAd(AdRequests.getAdRequestBuilder().build());
    }

    /**
     * Puts the view at the screen height in pixels and builds, without starting, a 1000 ms
     * animator from that height to adTarget's top. Each step applies the value as translationY
     * through a zero-length view animation. adTarget must already be set; otherwise the exception
     * is swallowed and this call builds nothing.
     */
    private void animateViewFromBottom(final View view) {
        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int height = metrics.heightPixels;

            view.setY(height);
            this.slideAnimator = ValueAnimator.ofInt(new int[]{height, this.adTarget.getTop()});
            this.slideAnimator.setDuration(1000L);

            this.slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    view.animate().translationY(value.intValue()).setDuration(0L).start();
                }
            });
        } catch (Exception e) {
        }
    }

    // Collapses the notification panel through the hidden StatusBarManager API
    private void collapseStatusBar() {
        try {
            Object statusBarService = getSystemService("statusbar");

            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapse;
            try {
                // The method is looked up as collapse first, then as collapsePanels when that name
                // is absent.
                collapse = statusbarManager.getMethod("collapse");
            } catch (NoSuchMethodException e) {
                collapse = statusbarManager.getMethod("collapsePanels");
            }
            // Each reflection failure is only printed, and the launch continues with the panel
            // left open.
            collapse.invoke(statusBarService);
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
     * Prepares the normal path. The bottom layout stays invisible until showSplashLayout, both
     * skip controls get their handlers, and a main-screen launch with an ad starts the splash
     * animation that waits for it.
     */
    private void initViews() {
        ((TextView) findViewById(2131559745)).setBackgroundDrawable(getResources().getDrawable(2130837864));

        bottomLayout = (LinearLayout) findViewById(2131559754);
        bottomLayout.setVisibility(View.INVISIBLE);
        initSkipButton();
        initSkipView();
        if ((showAd) && (gotoActivity == 0)) {
            showSplashAnimation();
        }
    }

    private void showSplashAnimation() {
        findViewById(2131559747).setVisibility(View.VISIBLE);
        playBottomAnimation();
    }

    /**
     * After a 1300 ms start delay the icon slides for 900 ms, then the title waits 200 ms and
     * slides for 900 ms, so the set ends about 3300 ms after start. On end a background task
     * decides when to leave.
     */
    private void playBottomAnimation() {
        ValueAnimator icomAnimator = createSlideUpAnimator(findViewById(2131559748), 900L);
        ValueAnimator titleAnimator = createDelayedSlideUpAnimator(findViewById(2131559749), 900L, 200L);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(titleAnimator).after(icomAnimator);
        animatorSet.addListener(new AnimatorUtil.AnimationListener() {
            public void onAnimationStart(Animator animation) {
                animStartTime = System.currentTimeMillis();
            }

            public void onAnimationEnd(Animator animation) {
                TaskRunner.run(new Runnable() {
                    public void run() {
                        // With no ad wanted, or a none entry in the list, proceed after 700 ms.
                        if ((!showAd) || (skipAds)) {
                            handler.sendEmptyMessageDelayed(1, 700L);
                            return;
                        }
                        // Wait for an ad until the configured load time has passed
                        while (System.currentTimeMillis() - animStartTime < adLoadMaxTime) {
                            // Polls every 200 ms. Once the ad has loaded, adLoadMaxTime is zeroed
                            // and message 2 reveals the splash layout 700 ms later.
                            if (adLoaded) {
                                adLoadMaxTime = 0;
                                Message msg = Message.obtain();
                                msg.what = 2;
                                handler.sendMessageDelayed(msg, 700L);


                                return;
                            }
                            SystemClock.sleep(200L);
                        }
                        // Reached when time ran out without an ad. Example: with adLoadMaxTime
                        // 5000, polling stops about 5000 ms after animStartTime and message 1
                        // follows 700 ms later.
                        if (System.currentTimeMillis() - animStartTime >= adLoadMaxTime) {
                            handler.sendEmptyMessageDelayed(1, 700L);
                        }
                    }
                });
            }

        });
        animatorSet.setStartDelay(1300L);

        animatorSet.start();
    }

    /**
     * Skip control used with non-Facebook ads; a tap proceeds through message 1 and logs the skip.
     */
    private void initSkipButton() {
        this.skipLayout = (RelativeLayout) findViewById(2131559359);
        this.skipIcon = (ImageView) findViewById(2131559360);
        this.skipLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
                EventLogger2.logEvent("启动页Skip点击", "Splash-ClickSkip");
            }
        });
    }

    /**
     * Skip control used with Facebook ads; same action as skipLayout.
     */
    private void initSkipView() {
        this.skipView = findViewById(2131559751);
        this.skipImageView = (ImageView) findViewById(2131559752);
        this.skipView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
                EventLogger2.logEvent("启动页Skip点击", "Splash-ClickSkip");
            }
        });
    }

    /**
     * Receives close-system-dialogs broadcasts; onDestroy unregisters the receiver.
     */
    private void registerHomeKeyReceiver() {
        this.homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(this.homeKeyReceiver, filter);
    }

    /**
     * Runs once per install. It stores the first launch time with a synchronous commit, reads it
     * back for AdPriorityManager and asks for priority data.
     */
    private void recordFirstLaunch() {
        SharedPreferences sharedPref = ApplicationEx.getInstance().getGlobalSettingPreference();
        if (!sharedPref.contains("first_launch_time")) {
            long time = System.currentTimeMillis();
            SharedPreferences.Editor edit = sharedPref.edit();
            edit.putLong("first_launch_time", time);
            edit.commit();
            long launchTime = sharedPref.getLong("first_launch_time", 0L);
            AdPriorityManager.getInstance(this).setFirstLaunch(launchTime);

            AdPriorityManager.getInstance(this).getAdPriorityData();
        }
    }

    /**
     * Logs the activity's label, or its simple class name when the label is empty or equals the
     * string resource. A second event marks launches within 86400000 ms (one day) of
     * first_launch_time. Errors are swallowed so logging cannot break onResume.
     */
    private void logLaunchEvent() {
        try {
            PackageManager packageManager = getPackageManager();
            ActivityInfo info = packageManager.getActivityInfo(getComponentName(), 0);
            String title = info.loadLabel(packageManager).toString();
            String launcherLabel = getResources().getString(2131231655);
            if ((title == null) || ("".equals(title)) || (launcherLabel.equals(title))) {
                String activityName = info.name;
                // Keeps the text after the last dot; a name a.b.SplashActivity becomes
                // SplashActivity.
                activityName = activityName.substring(activityName.lastIndexOf(".") + 1);
                EventLogger2.logEvent(activityName);
            } else {
                EventLogger2.logEvent(title);
            }
            long firstLaunchTime = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("first_launch_time", 0L);

            if (System.currentTimeMillis() - firstLaunchTime <= 86400000L) {
                EventLogger2.logEvent(false, "Launch in first day");
            }
        } catch (Exception e) {
        }
    }


    private void startMainWithDevice() {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("todevice", this.deviceTab);
        i.putExtra("mainpageTab", 2);
        i.putExtra("deviceInfoTab", 1);
        startActivity(i);
        finish();
    }

    private void startGameBoostActivity() {
        Intent intent = new Intent(this, GameBoostActivity.class);
        intent.putExtra("fromWarning", 3);
        startActivity(intent);
        finish();
    }

    /**
     * Opened from onStart for lock-view launches. Without the widget flag it passes the lock-view
     * origin and the requested feature; from the widget it sets the warning source instead.
     */
    private void startAppLockSetting() {
        Intent intent = new Intent(this, AppLockSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!widgetToLock) {
            intent.putExtra("fromlockview", true);
            intent.putExtra("openFeature", openFeature);
        } else {
            intent.putExtra("fromWarning", 1);
        }
        startActivity(intent);
        finish();
    }


    /**
     * The Facebook layouts use skipView, the others skipLayout. Either way, the back key now
     * proceeds.
     */
    private void showSkipButtons() {

        if (isFbAd) {
            this.skipView.setVisibility(View.VISIBLE);
            this.skipImageView.setVisibility(View.VISIBLE);
            this.canSkip = true;
        } else {
            this.skipLayout.setVisibility(View.VISIBLE);
            this.skipIcon.setVisibility(View.VISIBLE);
            this.canSkip = true;
        }
    }

    /**
     * Arms the auto-advance after an ad is revealed, using the preferred or the default skip time.
     * A time of 0 sets no timer, so the user must skip, press back or click. Message 4 is ignored
     * after an ad click.
     */
    private void scheduleTimeout() {
        long time = 0L;
        if (preferSplashFlag) {
            time = preferSplashDelay;
        } else {
            time = splashDelay;
        }
        if (time != 0L) {
            Message msg = Message.obtain();
            msg.what = 4;
            handler.sendMessageDelayed(msg, time);
        }
    }

    /**
     * Leaves for the screen in gotoActivity. If an ad was wanted but not loaded, the elapsed time
     * is reported with code 1. Code 7 and any unlisted value match no case, so nothing starts.
     * Each start method calls finish(), which turns later proceed messages into no-ops.
     */
    private void proceedToTarget() {
        if ((!adLoaded) && (showAd)) {
            EventLogger2.countSplashAdLoadTime(1, adLoadStartTime);
        }
        switch (gotoActivity) {
            case 0:
                startMainActivity();
                break;
            case 1:
                startJunkClearActivity();
                break;
            case 2:
                startNetSpeedActivity();
                break;
            case 3:
                startMainWithDevice();
                break;
            case 4:
                startGameBoostActivity();
                break;
            case 5:
                startNetSpeedFromNotify();
                break;
            case 6:
                startAppLockOrStep1();
                break;
            case 8:
                startTaskActivity();
                break;
            case 9:
                startCpuBoostFromNotify();
                break;
            case 10:
                startApkManagerActivity();
                break;
            case 11:
                startJunkClearFromNotify();
                break;
            case 12:
                startCpuBoostFromTemperature();
                break;
            case 13:
                startJunkCleanFromNotify();
                break;
            case 14:
                startPowerBoostOrTask();
                break;
            case 15:
                startAntivirusActivity();
        }
    }

    private void startTaskActivity() {
        Intent taskIntent = new Intent(this, TaskActivity.class);
        Intent startIntent = getIntent();
        if (startIntent != null) {
            taskIntent.putExtra("fromNotifyMem", startIntent.getStringExtra("fromNotifyMem"));
            taskIntent.putExtra("fromNotifyShowTime", startIntent.getLongExtra("fromNotifyShowTime", 0L));
        }
        taskIntent.putExtra("fromWarning", 1);
        startActivity(taskIntent);
        finish();
    }

    /**
     * Copies the CPU notification origin and show time. click 0 separates this entry from the
     * temperature entry, which sends click 1.
     */
    private void startCpuBoostFromNotify() {
        Intent cpuBoostIntent = new Intent(this, CPUBoostActivity.class);
        Intent startIntent = getIntent();
        if (startIntent != null) {
            cpuBoostIntent.putExtra("fromCPUNotify", startIntent.getStringExtra("fromCPUNotify"));
            cpuBoostIntent.putExtra("fromNotifyShowTime", startIntent.getLongExtra("fromNotifyShowTime", 0L));
        }
        cpuBoostIntent.putExtra("click", 0);
        cpuBoostIntent.putExtra("fromWarning", 1);
        startActivity(cpuBoostIntent);
        finish();
    }

    private void startAntivirusActivity() {
        Intent antiIntent = new Intent(this, AntivirusActivity.class);
        Intent startIntent = getIntent();
        if (startIntent != null) {
            antiIntent.putExtra("fromAntivirusCheck", startIntent.getStringExtra("fromAntivirusCheck"));
            antiIntent.putExtra("fromNotifyShowTime", startIntent.getLongExtra("fromNotifyShowTime", 0L));
        }
        antiIntent.putExtra("fromWarning", 1);
        antiIntent.putExtra("from", 0);
        startActivity(antiIntent);
        finish();
    }

    private void startApkManagerActivity() {
        Intent intent = new Intent(this, ApkManagerActivity.class);
        Intent startIntent = getIntent();
        if (startIntent != null) {
            intent.putExtra("fromAppUsageCheck", startIntent.getStringExtra("fromAppUsageCheck"));
            intent.putExtra("fromNotifyShowTime", startIntent.getLongExtra("fromNotifyShowTime", 0L));
        }
        intent.putExtra("notification2activity", 1);
        intent.putExtra("fromWarning", 1);
        startActivity(intent);
        finish();
    }


    private void startJunkClearFromNotify() {
        Intent toJunkClear = new Intent(this, JunkClearActivity.class);
        Intent startIntent = getIntent();
        if (startIntent != null) {
            toJunkClear.putExtra("fromJunkFeqCheck", startIntent.getStringExtra("fromJunkFeqCheck"));
            toJunkClear.putExtra("fromNotifyShowTime", startIntent.getLongExtra("fromNotifyShowTime", 0L));
        }
        toJunkClear.putExtra("fromWarning", 1);
        startActivity(toJunkClear);
        finish();
    }

    /**
     * Temperature entry to the CPU boost screen, marked with click 1 and warning source 2.
     */
    private void startCpuBoostFromTemperature() {
        Intent temperatureIntent = new Intent(this, CPUBoostActivity.class);
        Intent startIntent = getIntent();
        if (startIntent != null) {
            temperatureIntent.putExtra("fromTemperatureNotify", startIntent.getStringExtra("fromTemperatureNotify"));
            temperatureIntent.putExtra("fromNotifyShowTime", startIntent.getLongExtra("fromNotifyShowTime", 0L));
        }
        temperatureIntent.putExtra("click", 1);
        temperatureIntent.putExtra("fromWarning", 2);
        startActivity(temperatureIntent);
        finish();
    }

    private void startJunkCleanFromNotify() {
        Intent junkCleanIntent = new Intent(this, JunkClearActivity.class);
        Intent startIntent = getIntent();
        if (startIntent != null) {
            junkCleanIntent.putExtra("fromJunkCleanNotifyCheck", startIntent.getStringExtra("fromJunkCleanNotifyCheck"));
            junkCleanIntent.putExtra("fromNotifyShowTime", startIntent.getLongExtra("fromNotifyShowTime", 0L));
        }
        junkCleanIntent.putExtra("fromWarning", 1);
        startActivity(junkCleanIntent);
        finish();
    }

    /**
     * Uses the power boost screen when it is supported. Otherwise the task screen gets the
     * restart-service notification extras, including auto_pkg and auto_count.
     */
    private void startPowerBoostOrTask() {
        Intent intent;
        if (PowerBoostActivity.isSupport()) {
            intent = PowerBoostActivity.createStartIntent(this, false, false, (String[]) null);

            intent.putExtra("fromToolBar", 1);
            intent.putExtra("fromWarning", 1);
        } else {
            intent = new Intent(this, TaskActivity.class);
            Intent startIntent = getIntent();
            if (startIntent != null) {
                intent.putExtra("fromRestartServiceNotify", startIntent.getStringExtra("fromRestartServiceNotify"));
                intent.putExtra("fromNotifyShowTime", startIntent.getLongExtra("fromNotifyShowTime", 0L));
                intent.putExtra("auto_pkg", startIntent.getStringExtra("auto_pkg"));
                intent.putExtra("auto_count", startIntent.getIntExtra("auto_count", 0));
            }
            intent.putExtra("fromWarning", 1);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Opens lock settings when app lock is on, or else the first setup step marked as coming from
     * a notification. appLockSource is set to 5 before either screen starts.
     */
    private void startAppLockOrStep1() {
        Intent intent;
        if (AppLockUtil.isApplockOpen()) {
            intent = new Intent(this, AppLockSettingActivity.class);
        } else {
            intent = new Intent(this, ApplockStep1Activity.class);
            intent.putExtra("fromWarning", 1);
            intent.putExtra("from_notification", true);
        }
        ApplicationEx.appLockSource = 5;

        startActivity(intent);
        finish();
    }

    /**
     * Fills the Facebook layout and registers its clickable views by clickMode. Mode 0 uses only
     * the button, mode 1 adds title, body, icon and round container, mode 2 adds secondTarget and
     * mode 3 adds firstTarget. The ad is then placed in fbAdContainer; mode 4 builds the slide for
     * secondTarget, and the reveal, save and report steps follow.
     */
    public void inflateAd(com.facebook.ads.NativeAd nativeAd, View adView) {
        ImageView adIcon, roundAdIcon = adIcon = (ImageView) adView.findViewById(2131559010);
        TextView adTitle = (TextView) adView.findViewById(2131558987);
        TextView adBody = (TextView) adView.findViewById(2131559008);
        com.facebook.ads.MediaView adMedia = (com.facebook.ads.MediaView) adView.findViewById(2131558986);
        Button adCallToAction = fbActionButton = (Button) adView.findViewById(2131558989);
        FrameLayout adRoundContainer = (FrameLayout) adView.findViewById(2131559011);
        View secondTarget = adView.findViewById(2131559362);
        View firstTarget = adView.findViewById(2131559357);

        fbActionText = nativeAd.getAdCallToAction();

        adCallToAction.setText(fbActionText);
        adCallToAction.setVisibility(View.VISIBLE);

        adTitle.setText(nativeAd.getAdTitle());

        adBody.setText(nativeAd.getAdBody());

        com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), roundAdIcon);

        adMedia.setNativeAd(nativeAd);
        adMedia.setListener(new MediaViewListener() {
            public void onPlay(com.facebook.ads.MediaView mediaView) {
            }

            public void onVolumeChange(com.facebook.ads.MediaView mediaView, float volume) {
            }

            public void onPause(com.facebook.ads.MediaView mediaView) {
            }

            public void onComplete(com.facebook.ads.MediaView mediaView) {
            }

            public void onEnterFullscreen(com.facebook.ads.MediaView mediaView) {
            }

            public void onExitFullscreen(com.facebook.ads.MediaView mediaView) {
            }

            public void onFullscreenBackground(com.facebook.ads.MediaView mediaView) {
            }

            public void onFullscreenForeground(com.facebook.ads.MediaView mediaView) {
            }
        });
        List<View> clickableViews = new ArrayList<>();


        try {
            // An active VPN lowers clickMode to 1 for this render and for any later ones in the
            // activity.
            if (com.dalrotor.removal.for_.android.smartlock.AdUtils.isVpnConnected(ApplicationEx.getInstance().getApplicationContext())) {
                clickMode = 1;
            }
        } catch (Exception e) {
        }
        if (clickMode == 0) {
            clickableViews.add(adCallToAction);


            nativeAd.registerViewForInteraction(adView, clickableViews);
        } else if (clickMode == 1) {
            clickableViews.add(adTitle);
            clickableViews.add(adCallToAction);
            clickableViews.add(adBody);
            clickableViews.add(adIcon);
            clickableViews.add(adRoundContainer);


            nativeAd.registerViewForInteraction(adView, clickableViews);
        } else if (clickMode == 2) {
            clickableViews.add(adCallToAction);
            clickableViews.add(secondTarget);
            clickableViews.add(adTitle);
            clickableViews.add(adBody);
            clickableViews.add(adIcon);
            clickableViews.add(adRoundContainer);


            nativeAd.registerViewForInteraction(adView, clickableViews);
        } else if (clickMode == 3) {
            clickableViews.add(adCallToAction);
            clickableViews.add(firstTarget);
            clickableViews.add(secondTarget);
            clickableViews.add(adTitle);
            clickableViews.add(adBody);
            clickableViews.add(adIcon);
            clickableViews.add(adRoundContainer);


            nativeAd.registerViewForInteraction(adView, clickableViews);
        }
        // With touch handling on, an up event on firstTarget (mode 3) or on secondTarget (mode 2
        // or 3) starts the click wait. Returning false leaves the touch for the ad's own click
        // handling.
        if (this.touchEnabled) {
            firstTarget.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if ((event.getAction() == MotionEvent.ACTION_UP) &&
                            (clickMode == 3) && (clickAdAllowed)) {
                        startAdClickWait();
                    }
                    return false;
                }
            });
            secondTarget.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if ((event.getAction() == MotionEvent.ACTION_UP) && (clickMode >= 2) && (clickAdAllowed)) {
                        startAdClickWait();
                    }
                    return false;
                }
            });
        }
        // The AdChoices view is added with a 16 dp square size into its own frame inside the ad
        // layout.
        fbAdChoices = new AdChoicesView(this, nativeAd, true);
        FrameLayout.LayoutParams adChoicesParams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(16.0F, getResources()), DensityUtil.dpToPx(16.0F, getResources()));
        adChoicesParams.gravity = 53;
        ((FrameLayout) adView.findViewById(2131559363)).addView(fbAdChoices, adChoicesParams);

        fbAdContainer.removeAllViews();
        fbAdContainer.addView(adView);
        findViewById(2131559745).setVisibility(View.GONE);
        if (adLayoutMode == 4) {
            bindSkipImage(secondTarget);
        }
        if (gotoActivity != 0) {
            showSplashLayout();
        }
        saveLastAdLoadTime();
        reportAdLoadTime();
    }

    /**
     * Shows the baidu container and hides the other ad containers so only one ad is visible. The
     * main image loads through AQuery, and its callback ignores results after the activity
     * finishes. Errors leave the view partly filled.
     */
    public void inflateAdBaidu(DuNativeAd ad, View nativeAdView) {
        try {
            AQuery adViewQuery = new AQuery(nativeAdView);
            baiduContainer.setVisibility(View.VISIBLE);
            if (fbAdContainer != null) {
                fbAdContainer.setVisibility(View.GONE);
            }
            if (adFrameContainer != null) {
                adFrameContainer.setVisibility(View.GONE);
            }
            TextView mTitle = (TextView) nativeAdView.findViewById(2131558987);
            TextView mDesc = (TextView) nativeAdView.findViewById(2131559008);
            Button mNativeAction = (Button) nativeAdView.findViewById(2131558989);

            mNativeAction.setText(ad.getCallToAction());
            mNativeAction.setVisibility(View.VISIBLE);
            mTitle.setText(ad.getTitle());
            mDesc.setText(ad.getShortDesc());
            String imageURL = ad.getImageUrl();
            adViewQuery.id(2131558986).image(imageURL, false, true, 0, 0, new BitmapAjaxCallback() {
                protected void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
                    if (!isFinishing()) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
            ad.registerViewForInteraction(nativeAdView);
        } catch (Exception e) {
        }
    }

    /**
     * First-launch Facebook rendering, with the mode 1 clickable set and no touch listeners. It
     * shows a close control that proceeds through message 1, hides three splash views and builds
     * the slide for secondTarget, which the progress path starts.
     */
    public void inflateFirstFBAd(com.facebook.ads.NativeAd nativeAd, View adView) {
        ImageView adIcon, roundAdIcon = adIcon = (ImageView) adView.findViewById(2131559010);
        TextView adTitle = (TextView) adView.findViewById(2131558987);
        TextView adBody = (TextView) adView.findViewById(2131559008);
        com.facebook.ads.MediaView adMedia = (com.facebook.ads.MediaView) adView.findViewById(2131558986);
        Button adCallToAction = fbActionButton = (Button) adView.findViewById(2131558989);
        FrameLayout adRoundContainer = (FrameLayout) adView.findViewById(2131559011);

        View secondTarget = adView.findViewById(2131559362);


        fbActionText = nativeAd.getAdCallToAction();
        adCallToAction.setText(fbActionText);
        adCallToAction.setVisibility(View.VISIBLE);
        adTitle.setText(nativeAd.getAdTitle());
        adBody.setText(nativeAd.getAdBody());
        com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), roundAdIcon);
        adMedia.setNativeAd(nativeAd);


        List<View> clickableViews = new ArrayList<>();

        clickableViews.add(adTitle);
        clickableViews.add(adCallToAction);
        clickableViews.add(adBody);
        clickableViews.add(adIcon);
        clickableViews.add(adRoundContainer);


        nativeAd.registerViewForInteraction(adView, clickableViews);

        this.fbAdChoices = new AdChoicesView(this, nativeAd, true);
        FrameLayout.LayoutParams adChoicesParams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(16.0F, getResources()), DensityUtil.dpToPx(16.0F, getResources()));
        adChoicesParams.gravity = 53;
        ((FrameLayout) adView.findViewById(2131559363)).addView(this.fbAdChoices, adChoicesParams);

        this.fbAdContainer.removeAllViews();
        this.fbAdContainer.addView(adView);
        findViewById(2131559757).setVisibility(View.VISIBLE);
        findViewById(2131559745).setVisibility(View.GONE);
        findViewById(2131558867).setVisibility(View.GONE);
        findViewById(2131559746).setVisibility(View.GONE);
        findViewById(2131559757).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendEmptyMessage(1);
            }
        });
        animateViewFromBottom(secondTarget);
    }

    /**
     * Back does nothing until skip controls appear, then it proceeds like a skip. super is not
     * called, so back alone does not close the splash.
     */
    @Override
    public void onBackPressed() {
        if (this.canSkip) {
            proceedToTarget();
        }
    }

    /**
     * The content view is set after initSplashData has fixed launchCount and showAd. A first
     * launch outside a Japanese locale takes the showAdmobLoading path; all other launches use the
     * waterfall. The shortcut check runs on every create.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        initSplashData();

        setContentView(2130903411);
        if (launchCount.longValue() == 1L) {
            if (Locale.getDefault().getLanguage().equals("ja")) {
                initViews();
                loadAdsIfNeeded();
            } else {
                showAdmobLoading();
            }
        } else {
            initViews();
            loadAdsIfNeeded();
        }


        createShortcut();
    }

    /**
     * Removes pending messages so no delayed proceed or progress tick reaches a destroyed
     * activity, and unregisters the home key receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();


        if (this.homeKeyReceiver != null) {
            unregisterReceiver(this.homeKeyReceiver);
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Coming back from a clicked ad leaves the splash at once, since the click cancelled the timed
     * proceed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        logLaunchEvent();


        if ((this.showAd) && (this.adClicked)) {
            proceedToTarget();
        }
    }

    /**
     * After startDelay ms it calls startMain, or for lock-view launches opens app-lock settings.
     * The runnable is posted on every onStart, including when the user returns.
     */
    @Override
    protected void onStart() {
        super.onStart();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (shouldStartMain) {
                    startMain();
                } else if (fromLockView) {
                    startAppLockSetting();
                }
            }
        }, this.startDelay);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Starts the background service if the application reports it is not running. Without an ad,
     * any launch after the first proceeds now; otherwise ad callbacks, timers or the skip controls
     * decide when to leave.
     */
    public void startMain() {
        if (!this.app.isServiceRunning()) {
            startServices();
        }
        if ((!showAd) && (launchCount.longValue() > 1L)) {
            proceedToTarget();
        }
    }

    protected void startServices() {
        startService(new Intent(this, fentedexService.class));
    }
}
