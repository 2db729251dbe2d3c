/*
 * Shows a full-screen result page after a cleanup task: it animates a summary of the result, loads
 * one native or banner ad by walking a server-provided list of ad networks in priority order, and
 * raises a list of recommendation cards. onCreate reads the extras, binds views, fills the texts,
 * starts card loading, builds the priority lists, may show a preloaded interstitial, and then
 * requests the first network. Each network's failure callback advances networkIndex and calls
 * loadAdAtIndex again. A success places the ad either in a top panel, which is the ad-first layout
 * used when preferAd is set and resultAdType > 0, or in a slot of the card area, and then asks for
 * the card list. Worker threads poll flags such as cardsReady and adLoaded and hand the view work
 * back through ResultHandler message codes. The fields animationStarted, cardAnimDone,
 * pendingShow, slideShown and adSlot decide whether a card-area ad appears at once, rises with the
 * cards, or slides in after them.
 */
package com.dalrotor.removal.for_.android.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fentedex.feedback.AgreementPrefs;
import com.fentedex.feedback.FeedbackDialog;
import com.fentedex.util.AdStatsCollector;
import com.fentedex.util.AdUtils;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.DensityUtil;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.ads.AdIdProvider;
import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.prefs.PrefsCache;
import com.fentedex.util.share.ShareUtil;
import com.fentedex.util.task.TaskRunner;
import com.fentedex.util.theme.ThemeUtils;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;
import com.mopub.test.manager.TestManager;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.ads.AdReporter;
import com.dalrotor.removal.for_.android.ads.AdRequests;
import com.dalrotor.removal.for_.android.antivirus.AntivirusActivity;
import com.dalrotor.removal.for_.android.locker.AppLockSettingActivity;
import com.dalrotor.removal.for_.android.locker.ApplockStep1Activity;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.manager.ResultCardManager;
import com.dalrotor.removal.for_.android.manager.ScreenStateMonitor;
import com.dalrotor.removal.for_.android.model.adapter.ResultCardAdapter;
import com.dalrotor.removal.for_.android.model.bean.AppRecommendation;
import com.dalrotor.removal.for_.android.model.event.PairHolder;
import com.dalrotor.removal.for_.android.card.NotificationAccessChecker;
import com.dalrotor.removal.for_.android.common.BaiduShowPolicy;
import com.dalrotor.removal.for_.android.quietnotifications.QuietNotificationsActivity;
import com.dalrotor.removal.for_.android.quietnotifications.QuietNotificationsIntroActivity;
import com.dalrotor.removal.for_.android.quietnotifications.QuietPreferences;
import com.dalrotor.removal.for_.android.service.accessibility.PowerAccessibilityService;
import com.dalrotor.removal.for_.android.view.CustomListView;
import com.dalrotor.removal.for_.android.view.FlashView;
import com.dalrotor.removal.for_.android.view.FloatToast;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

/**
 * Hosts the page as an activity whose onClick handles only the top close area. TaskRunner jobs and
 * plain threads started here only poll flags, sleep or report card clicks, and hand any view work
 * back through handler.
 */
public class FullScreenResultActivity extends SystemDialogWatchActivity implements View.OnClickListener {
    private int animationStep;
    /**
     * Height in pixels of 200 dp, set on each slideInAdPanel call; for adSlot 0 it is added to 112
     * dp to give the target height of the expand panel.
     */
    private int expandedHeight;
    /**
     * Which cleanup produced this page, read from the "result_mode" extra with 5 as the default;
     * 5, 6, 7, 9 and 10 select placement names, titles, texts and tracking keys, and any other
     * value falls into the default branches.
     */
    private int resultMode;
    /**
     * Exit style read from resultPageExitType and used only by the ad-first layout: 0 hides the
     * close icon and label, 1 makes closeArea act as back, 2 makes closeArea switch the page to
     * the card list and reload an ad there.
     */
    private int closeMode;
    private ImageView closeIcon;
    private View closeArea;
    private TextView closeLabel;
    private ValueAnimator cardAnimator;
    /**
     * Name of the priority entry currently being tried, compared case-insensitively in
     * loadAdAtIndex.
     */
    private String currentNetwork;
    private View hintView;
    /**
     * Ad user segment from AdUtils, passed to every AdIdProvider.getADID call; initAdPriorities
     * sets it before onCreate starts the first request.
     */
    private String userType;
    /**
     * Position in priorityNetworks of the network now loading; each failure callback increments it
     * and calls loadAdAtIndex again, so the networks are tried one at a time in list order.
     */
    private int networkIndex;
    private FrameLayout nativeAdContainer;
    private FrameLayout fbAdContainer;
    private RelativeLayout fbAdRoot;
    private NativeContentAdView contentAdView;
    private NativeAppInstallAdView installAdView;
    private com.facebook.ads.NativeAd fbNativeAd;
    private AdChoicesView fbAdView;
    /**
     * Float toast shown after a Facebook native ad click; kept so that HomeKeyReceiver can hide it
     * when the home key closes system dialogs.
     */
    FloatToast floatToast;
    private ImageView settingsIconAlt;
    private View pageHeaderA;
    private View pageHeaderB;
    private View sideIconA;
    private View sideIconB;
    private View sideIconC;
    private View footerView;
    private ImageView shareIcon;
    private ImageView shareIconAlt;
    private View arrowView;
    private View bottomSheet;
    /**
     * False until the closeMode 2 close tap; when true, animateAdIn drops the summary sheet off
     * screen and raises the cards from the bottom of the screen, and playCardAnims skips the icon
     * scale-in.
     */
    private boolean skipAnimation;
    private View rootBackground;
    /**
     * Runnable that restarts the button flash; scheduleButtonFlash replaces it for each new
     * container, and whichever view posts it, it flashes the container it was created for.
     */
    private Runnable flashRunnable;
    /**
     * Current sweep animator; it is cancelled before each new sweep so that two sweeps do not run
     * from it at once.
     */
    private ValueAnimator flashAnimator;
    private FrameLayout nativeAdFrame;
    private LinearLayout nativeAdInflated;
    private NativeAd.MoPubNativeEventListener mopubEventListener;
    private MoPubNative mopubNative;
    private MoPubNative.MoPubNativeNetworkListener mopubNetworkListener;
    private LinearLayout bannerAdLayout;
    private LinearLayout bannerAdInflated;
    private LinearLayout topAdLayout;
    private LinearLayout topAdInflated;
    private FrameLayout midAdContainer;
    private AdChoicesView midFbAdView;
    private CustomListView cardList;
    private ResultCardAdapter cardAdapter;
    /**
     * Card view the user tapped for a permission-type card; while it is non-null,
     * checkPermissionCards in onResume looks for a new grant, and removeCardWithAnimation takes
     * the view and clears the field.
     */
    private View clickedCardView;
    private boolean autostart;
    private View resultSummary;
    private View summaryTop;
    private View summaryAnchor;
    private View checkIcon;
    private View pulseView;
    private com.androidquery.AQuery viewQuery;
    private View iconTopA;
    private View iconTopB;
    private View iconBottomA;
    private View hiddenPanel;
    private View expandPanel;
    private View bottomCardA;
    private View bottomCardPanel;
    private View cardIconA;
    private View cardIconB;
    private ImageView settingsIcon;
    /**
     * Backing list shared with cardAdapter; updateCards and removeCardWithAnimation change it on
     * the main thread and then notify the adapter.
     */
    List<AppRecommendation> cards;
    private MoPubView mopubBanner;
    private FrameLayout bannerAdContainer;
    private long lastUpdateTime;
    private int fromToolbar;
    private boolean toMain;
    private boolean fromDeviceStates;
    private AdReporter resultCardTracker;
    /**
     * Main-thread handler that receives the numbered messages from worker threads; it is created
     * in readIntentExtras, before any code sends to it.
     */
    private ResultHandler handler;
    private int notificationCount;
    private ResultCardManager cardManager;
    /**
     * Server value for this placement. Greater than 0 means the ad-first layout is wanted, and
     * animateRotateIn also uses it as the number of milliseconds to wait for an ad. It is set to 0
     * when an entry interstitial is shown or the closeMode 2 tap happens.
     */
    private long resultAdType;
    /**
     * Ordered network names walked by loadAdAtIndex; when loadNativePriority gets no usable list
     * it falls back to facebook then admob.
     */
    private List<String> priorityNetworks;
    /**
     * Interstitial network list, loaded only for resultMode 9; when it is null or empty, neither
     * the entry interstitial nor the exit interstitial is shown.
     */
    private List<String> interstitialNetworks;
    private AppEventsLogger fbEventLogger;
    /**
     * Once true, slideInAdPanel stops growing the expand panel and only scales in the container's
     * first child. It is set when an ad arrives before the card animation starts, or after the
     * first slide-in.
     */
    private boolean slideShown;
    /**
     * Set true when cardAnimator ends; together with animationStarted it decides whether a newly
     * loaded card-area ad slides in at once.
     */
    private boolean cardAnimDone;
    /**
     * Set when cardAnimator starts; while it is false, a loaded ad is made visible directly so it
     * rises together with the cards.
     */
    private boolean animationStarted;
    /**
     * Set when an ad loads while cardAnimator is running; the animator's end listener then slides
     * in the container chosen by adSlot after 500 ms.
     */
    private boolean pendingShow;
    /**
     * Which card-area container holds the loaded ad: 0 topAdLayout (Facebook), 1 midAdContainer
     * (AdMob), 2 nativeAdFrame (MoPub native), 3 bannerAdLayout, 4 bannerAdContainer (MoPub
     * banner). It also picks the slide-in height.
     */
    private int adSlot;
    private boolean adPanelFlag;
    private boolean closing;
    private boolean buttonShown;
    private boolean resultDismissed;
    private int warningSource = 0;
    private int loadAdFlag = 0;
    /**
     * Volatile because the wait loop started in animateRotateIn reads it on a worker thread while
     * the ad callbacks set it.
     */
    private volatile boolean adLoaded = false;
    /**
     * Set once an interstitial is shown, or once the back path reaches an interstitial branch, so
     * onBackPressed does not try again.
     */
    private boolean interstitialShown = false;
    private boolean admobInterstitialEnabled = false;
    private boolean backInterstitialEnabled = false;
    /**
     * While true, onBackPressed returns without doing anything.
     */
    private boolean backHandled = false;
    private boolean resultShown = false;
    /**
     * Cleared when an entry interstitial is shown. The onResume that follows skips logResultShow
     * once and sets it back to true.
     */
    private boolean resumeTracked = true;
    /**
     * Back presses are ignored until skipToResult sets this, that is, until the summary animation
     * and the ad wait have finished.
     */
    private boolean actionReady = false;
    /**
     * Gate read by several polling workers, hence volatile. skipToResult sets it true, and the
     * skip path of animateAdIn holds it false during the 1.5 s drop.
     */
    private volatile boolean cardsReady = false;
    /**
     * Lets showCardList and showAdPanel run only once; the closeMode 2 tap resets it so
     * showCardList can run again. It also enables the permission check in onResume.
     */
    private boolean cardExpandedFlag = false;
    /**
     * True only for resultMode 7 with a result of 0; it switches every view choice to the
     * empty-result variant.
     */
    private boolean emptyResult = false;
    /**
     * Whether the ad-first layout is still wanted. It is cleared by an entry interstitial, by the
     * closeMode 2 tap, and by skipToResult when no ad arrived; after that, loaded ads go into the
     * card area.
     */
    private boolean preferAd = true;
    /**
     * Start Y in pixels for a sliding panel: the screen height minus 386 dp for an empty result,
     * or minus 406 dp otherwise.
     */
    private float cardOffset = 0;
    private DuNativeAd baiduNativeAd = null;
    /**
     * Receiver for the home key; registered in readIntentExtras and unregistered in onDestroy.
     */
    private HomeKeyReceiver homeKeyReceiver = null;

    /**
     * Requests one MoPub native ad. On load it fills a container and shows it in the ad-first
     * layout or the card area; on failure it moves to the next network.
     */
    private void loadMoPubNative() {
        this.mopubEventListener = new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
            }

            @Override
            public void onClick(View view) {
                // MoPub native clicks are counted here; the show is counted when the ad loads.
                AdStatsCollector.getInstance().collectionAdClick();
            }
        };
        this.mopubNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                // A callback that arrives after finish must not touch views.
                if (FullScreenResultActivity.this.isFinishing()) {
                    return;
                }
                AdStatsCollector.getInstance().collectionAdShow();
                FullScreenResultActivity.this.adLoaded = true;
                // Ad-first: the ad fills the frame from container mode 0 and the summary panel
                // animation starts. Otherwise the ad goes into the card-area frame as adSlot 2,
                // following the timing rules below.
                if (FullScreenResultActivity.this.preferAd && FullScreenResultActivity.this.resultAdType > 0L) {
                    FullScreenResultActivity.this.initNativeContainer(0);
                    FullScreenResultActivity.this.bindMoPubNative(nativeAd);
                    FullScreenResultActivity.this.showAdPanel();
                } else {
                    FullScreenResultActivity.this.initNativeContainer(1);
                    FullScreenResultActivity.this.bindMoPubNative(nativeAd);
                    FullScreenResultActivity.this.adSlot = 2;
                    // Three timing cases. If the cards are already up, the frame slides in now. If
                    // the card animation has not started, the frame is made visible so it rises
                    // with the cards, and slideShown is marked. If the animation is running,
                    // pendingShow defers the frame to the animator's end.
                    if (FullScreenResultActivity.this.animationStarted && FullScreenResultActivity.this.cardAnimDone) {
                        FullScreenResultActivity.this.slideInAdPanel(FullScreenResultActivity.this.nativeAdFrame);
                    } else if (!FullScreenResultActivity.this.animationStarted) {
                        FullScreenResultActivity.this.slideShown = true;
                        FullScreenResultActivity.this.nativeAdFrame.setVisibility(View.VISIBLE);
                    } else {
                        FullScreenResultActivity.this.pendingShow = true;
                    }
                    // Message 6 asks for showCardList, which returns at once if the card list is
                    // already showing.
                    Message message = Message.obtain();
                    message.what = 6;
                    FullScreenResultActivity.this.handler.sendMessage(message);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                try {
                    if (!FullScreenResultActivity.this.isFinishing()) {
                        // Moves to the next network in priority order; exceptions from the retry
                        // are swallowed.
                        networkIndex++;
                        loadAdAtIndex(networkIndex);
                    }
                } catch (Exception e) {
                }
            }
        };
        // The entry name "mopub_native" selects the configured unit for the notification-clean
        // placement, with the literal as the default ID.
        String def = AdIdProvider.getADID(getApplicationContext(), "YOUR_MOPUB_AD_UNIT_ID", "NOTIFICATION_CLEAN_RESULT", "mopub_native", userType);
        mopubNative = new MoPubNative(ApplicationEx.getInstance().getApplicationContext(), def, mopubNetworkListener);
        // The renderer is registered before makeRequest. Display does not use the binder's layout,
        // because bindMoPubNative fills nativeAdInflated by hand.
        ViewBinder viewBinder = new ViewBinder.Builder(0).build();
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        mopubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        mopubNative.makeRequest();
    }

    /**
     * Requests one native ad for the "baidu" priority entry; the listener either shows it or
     * advances to the next network.
     */
    private void loadBaiduAd() {
        String def = AdIdProvider.getADID(getApplicationContext(), "YOUR_DU_PLACEMENT_ID", "NOTIFICATION_CLEAN_RESULT", "baidu", userType);
        // A non-numeric ID makes parseInt throw. The exception reaches the catch in loadAdAtIndex,
        // which ends the attempt without advancing networkIndex.
        int placeId = Integer.parseInt(def);
        baiduNativeAd = new DuNativeAd(FullScreenResultActivity.this, placeId, 2);
        baiduNativeAd.setMobulaAdListener(new BaiduAdListener());
        baiduNativeAd.load();
    }

    private class BaiduAdListener implements DuAdListener {

        @Override
        public void onAdLoaded(final DuNativeAd ad) {
            // The load is handled on the UI thread because loadBaiduNative inflates and changes
            // views.
            FullScreenResultActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!FullScreenResultActivity.this.isFinishing()) {
                        // The show is counted before the ad is placed.
                        AdStatsCollector.getInstance().collectionAdShow();

                        loadBaiduNative(ad);
                        BaiduShowPolicy.storeBaidu();
                    }
                }
            });
        }


        @Override
        public void onError(DuNativeAd ad, AdError error) {
            // Same fallback as the other networks: unless finishing, advance networkIndex and try
            // the next entry.
            try {
                if (!FullScreenResultActivity.this.isFinishing()) {
                    networkIndex++;
                    loadAdAtIndex(networkIndex);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(DuNativeAd ad) {
            AdStatsCollector.getInstance().collectionAdClick();
        }
    }

    /**
     * Hides the ad-click float toast when the system closes dialogs because of the home key, so
     * the toast does not stay over the launcher.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra; only "homekey" is acted on,
            // and other reasons are ignored.
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                try {
                    if (floatToast != null)
                        floatToast.hide();
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Called from readIntentExtras; the receiver stays registered until onDestroy unregisters it.
     */
    private void registerHomeKeyReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);
    }

    /**
     * Loads a MoPub banner. Unlike the other networks, the unit comes from TestManager under the
     * junk-clean key, and an empty ID skips straight to the next network.
     */
    private void loadMoPubBanner() {
        String def = "";

        def = TestManager.getInstance(getApplicationContext()).getMopubId("JUNK_CLEAN_RESULT");
        if (TextUtils.isEmpty(def)) {
            if (!FullScreenResultActivity.this.isFinishing()) {
                networkIndex++;
                loadAdAtIndex(networkIndex);
            }
        } else {
            // The ad-first layout uses the floating banner container; otherwise the card-area
            // banner view is used.
            if (preferAd && resultAdType > 0) {
                bannerAdContainer = (FrameLayout) findViewById(R.id.banner_content_float);
            } else {
                bannerAdContainer = (FrameLayout) findViewById(R.id.MPbannerAdView);
            }
            // The banner view is created once and reused if this network is tried again; only the
            // unit ID and the load are repeated.
            if (mopubBanner == null) {
                mopubBanner = new MoPubView(this);
                mopubBanner.setBannerAdListener(new MoPubBannerListener());
            }
            mopubBanner.setAdUnitId(def);
            mopubBanner.loadAd();
        }
    }

    /**
     * Places a loaded banner into bannerAdContainer as adSlot 4, together with a 16 dp AdChoices
     * image.
     */
    class MoPubBannerListener implements MoPubView.BannerAdListener {
        @Override
        public void onBannerLoaded(MoPubView banner) {
            if (!isFinishing()) {
                AdStatsCollector.getInstance().collectionAdShow();
                if (bannerAdContainer != null) {
                    // Old content is removed so that a reload does not stack banners.
                    bannerAdContainer.removeAllViews();
                    bannerAdContainer.addView(banner);
                    try {
                        ImageView adLabel = new ImageView(ApplicationEx.getInstance().getApplicationContext());
                        adLabel.setImageResource(R.drawable.ads_choices);
                        ViewGroup.LayoutParams iconParams = new ViewGroup.LayoutParams(ViewUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16), ViewUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16));
                        bannerAdContainer.addView(adLabel, iconParams);
                    } catch (Exception e) {

                    }

                    adLoaded = true;
                    adSlot = 4;
                    // Ad-first: the placeholder is coloured and the summary panel animation
                    // starts. Card area: every other ad container is hidden so only the banner
                    // shows, then the three timing cases apply.
                    if (preferAd && resultAdType > 0) {
                        findViewById(R.id.adsPlaceHolder).setBackgroundColor(getResources().getColor(R.color.md_blue_500));
                        bannerAdContainer.setVisibility(View.VISIBLE);
                        showAdPanel();
                    } else {
                        if (topAdLayout != null) {
                            topAdLayout.setVisibility(View.GONE);
                        }
                        if (midAdContainer != null) {
                            midAdContainer.setVisibility(View.GONE);
                        }
                        if (nativeAdFrame != null) {
                            nativeAdFrame.setVisibility(View.GONE);
                        }
                        if (bannerAdLayout != null) {
                            bannerAdLayout.setVisibility(View.GONE);
                        }

                        if (animationStarted && cardAnimDone) {
                            slideInAdPanel(bannerAdContainer);
                        } else if (!animationStarted) {
                            slideShown = true;
                            bannerAdContainer.setVisibility(View.VISIBLE);
                        } else {
                            pendingShow = true;
                        }
                        Message message = Message.obtain();
                        message.what = 6;
                        handler.sendMessage(message);
                    }
                }
            }
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

            // A failed banner falls through to the next priority entry.
            if (!isFinishing()) {
                networkIndex++;
                loadAdAtIndex(networkIndex);
            }
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
            AdStatsCollector.getInstance().collectionAdClick();
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
        }
    }

    /**
     * Runs for message 20, after the check icon pulse and the ad wait. It hides the summary anchor
     * and the close controls, then marks the cards and the back key as ready on a worker thread.
     */
    private void skipToResult() {
        summaryAnchor.setVisibility(View.GONE);
        closeIcon.setVisibility(View.GONE);
        closeLabel.setVisibility(View.GONE);

        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                // Setting cardsReady releases the pollers in animateSummaryUp, animateAdIn and
                // loadAdAtIndex.
                cardsReady = true;
                actionReady = true;
                // After 400 ms, if no ad loaded or ad-first is off, the page leaves the ad-first
                // layout and asks for the card list. If an ad did load in ad-first mode,
                // showAdPanel has already taken over.
                SystemClock.sleep(400);

                if (!isFinishing()) {
                    if (!adLoaded || resultAdType == 0) {
                        preferAd = false;
                        Message message = Message.obtain();
                        message.what = 6;
                        handler.sendMessage(message);
                    }
                }
            }
        });

    }

    /**
     * Runs worker-thread requests on the main thread by message code: 5 starts the card animator
     * and the icon scale-in, 6 shows the card list, 7 replaces the cards, 9 starts the summary
     * scroll and its icon animation, 12 starts the summary rise, 13 starts an AnimatorSet, 14
     * starts a button flash, and 20 runs skipToResult.
     */
    static class ResultHandler extends Handler {

        /**
         * Weak reference so that queued or delayed messages do not keep a finished activity alive.
         */
        private WeakReference<FullScreenResultActivity> activityRef;

        private ResultHandler(FullScreenResultActivity activity) {
            activityRef = new WeakReference<FullScreenResultActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FullScreenResultActivity activity = activityRef.get();
            // Messages for a finishing or collected activity are dropped, and exceptions from any
            // step are swallowed.
            if (activity != null && !activity.isFinishing()) {
                try {
                    if (msg.what == 5) {
                        ((ValueAnimator) msg.obj).start();
                        activity.playCardAnims();
                    } else if (msg.what == 6) {
                        activity.showCardList();
                    } else if (msg.what == 7) {
                        activity.updateCards((List<AppRecommendation>) msg.obj);
                    } else if (msg.what == 9) {
                        ((ValueAnimator) msg.obj).start();
                        activity.playHintAnim();
                    } else if (msg.what == 12) {
                        activity.animateCardsUpDelayed();
                    } else if (msg.what == 13) {
                        ((AnimatorSet) msg.obj).start();
                    } else if (msg.what == 14) {
                        activity.scheduleButtonFlash((View) msg.obj);
                    } else if (msg.what == 20) {
                        activity.skipToResult();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Picks the placement name for resultMode; other modes load no priority list. Only resultMode
     * 9 also loads an interstitial list.
     */
    private void initAdPriorities() {
        if (resultMode == 5) {
            loadNativePriority("SIMILAR_PICTURES_RESULT");
        } else if (resultMode == 6) {
            loadNativePriority("APP_UNINSTALL_RESULT");
        } else if (resultMode == 7) {
            loadNativePriority("SYSTEM_CACHE_RESULT");
        } else if (resultMode == 9) {
            loadNativePriority("NOTIFICATION_CLEAN_RESULT");
            loadInterstitialPriority("NOTIFICATION_CLEAN_RESULT_INTER");
        } else if (resultMode == 10) {
            loadNativePriority("UNINSTALL_RESIDUAL_CLEAN_RESULT");
        }
        // userType must be set before retryLoadAd, which onCreate calls after this method.
        userType = AdUtils.getCurrentUserType();
    }

    /**
     * Starts the request for entry i of priorityNetworks. adx maps to AdMob mode 2, the
     * admob_ecpm_floor names to AdMob mode 1 and admob to AdMob mode 0. facebook maps to Facebook
     * mode 0 and the facebook_ecpm_floor names to Facebook mode 1. mopub_native, baidu and mopub
     * have their own loaders, "none" shows the cards without an ad, and unknown names are skipped.
     * Example: facebook then admob, both failing, tries index 0, then 1, then stops at 2.
     */
    private void loadAdAtIndex(int i) {
        try {
            if (i >= priorityNetworks.size()) {
                // no network left: show the cards once the result animation is done
                TaskRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        while (!cardsReady && !isFinishing()) {
                            SystemClock.sleep(20);
                        }
                        Message message = Message.obtain();
                        message.what = 6;
                        handler.sendMessage(message);
                    }
                });

            } else {
                // Falls back to "facebook" if reading the entry throws.
                currentNetwork = "facebook";
                try {
                    currentNetwork = priorityNetworks.get(i);
                } catch (Exception e) {
                    currentNetwork = "facebook";
                }
                // The comparisons ignore case, so "AdMob" and "admob" reach the same loader.
                if ("adx".equalsIgnoreCase(currentNetwork)) {

                    loadAdmobNative(2, currentNetwork);

                } else if ("admob_ecpm_floor".equalsIgnoreCase(currentNetwork) || "admob_ecpm_floor1".equalsIgnoreCase(currentNetwork)) {
                    loadAdmobNative(1, currentNetwork);
                } else {
                    if ("facebook".equalsIgnoreCase(currentNetwork)) {
                        loadFacebookNative(0, currentNetwork);

                    } else if ("facebook_ecpm_floor".equalsIgnoreCase(currentNetwork) || "facebook_ecpm_floor1".equalsIgnoreCase(currentNetwork)) {
                        loadFacebookNative(1, currentNetwork);
                    } else if ("admob".equalsIgnoreCase(currentNetwork)) {
                        loadAdmobNative(0, currentNetwork);
                    } else if ("mopub_native" .equalsIgnoreCase(currentNetwork)) {
                        loadMoPubNative();
                    } else if ("baidu".equalsIgnoreCase(currentNetwork)) {
                        loadBaiduAd();
                    } else if ("mopub" .equalsIgnoreCase(currentNetwork)) {
                        loadMoPubBanner();
                    } else if ("none" .equalsIgnoreCase(currentNetwork)) {
                        // "none" waits for the result animation in the same way as running out of
                        // networks, then shows the cards without an ad.
                        TaskRunner.run(new Runnable() {
                            @Override
                            public void run() {
                                while (!cardsReady && !isFinishing()) {
                                    SystemClock.sleep(20);
                                }
                                Message message = Message.obtain();
                                message.what = 6;
                                handler.sendMessage(message);
                            }
                        });
                    } else {
                        // An unrecognised name is skipped by recursing with the next index.
                        networkIndex = i + 1;
                        loadAdAtIndex(networkIndex);
                    }
                }
            }
        } catch (Exception e) {


        }

    }

    /**
     * Finds fbAdContainer and inflates a detached Facebook layout into fbAdRoot, which inflateAd
     * adds later. Each call makes a new root.
     */
    private void initFbContainer() {
        try {
            fbAdContainer = (FrameLayout) findViewById(2131558415);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                int layout = R.layout.fb_ads_native;
                fbAdRoot = (RelativeLayout) inflater.inflate(layout, null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Finds topAdLayout and inflates a detached banner layout for bindFacebookAd, which adds it to
     * topAdLayout.
     */
    private void initBannerContainer() {
        try {
            topAdLayout = (LinearLayout) findViewById(R.id.topPanel);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                int layout = R.layout.banner_ad_view;
                topAdInflated = (LinearLayout) inflater.inflate(layout, null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Picks nativeAdFrame and inflates its detached layout: mode 0 is the ad-first frame and mode
     * 1 the card-area frame, while other modes change nothing. bindMoPubNative adds the inflated
     * layout to the frame.
     */
    private void initNativeContainer(int mode) {
        try {
            if (mode == 0) {
                nativeAdFrame = (FrameLayout) findViewById(2131558533);
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    int layout = R.layout.mopub_native;
                    nativeAdInflated = (LinearLayout) inflater.inflate(layout, null);
                }
            } else if (mode == 1) {
                nativeAdFrame = (FrameLayout) findViewById(2131558553);
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    int layout = 2130903362;
                    nativeAdInflated = (LinearLayout) inflater.inflate(layout, null);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unlike the other init methods, this one passes bannerAdLayout to inflate as the parent. The
     * layout is attached at once, and the returned view is bannerAdLayout itself, so
     * inflateAdBaidu finds its children there. Mode 0 is the ad-first layout and mode 1 the card
     * area.
     */
    private void initCardContainer(int mode) {
        if (mode == 0) {
            bannerAdLayout = (LinearLayout) findViewById(2131558535);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                bannerAdInflated = (LinearLayout) inflater.inflate(2130903336, bannerAdLayout);
            }
        } else if (mode == 1) {
            bannerAdLayout = (LinearLayout) findViewById(2131558554);
            bannerAdInflated = (LinearLayout) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2130903338, bannerAdLayout);
        }
    }

    /**
     * Shows a preloaded interstitial on entry when interstitialFrontResult is on and an
     * interstitial list exists. The AdMob interstitial held by ApplicationEx is preferred over the
     * Facebook one. If none is shown, the summary animation starts through animateCardsUpDelayed.
     */
    private void showInterstitialAd() {
        if (admobInterstitialEnabled && interstitialNetworks != null && interstitialNetworks.size() > 0) {
            if (ApplicationEx.getInstance().getInterstitialAd() != null) {
                try {
                    final InterstitialAd interstitialAd = ApplicationEx.getInstance().getInterstitialAd();
                    if (interstitialAd.isLoaded() && !isFinishing()) {
                        interstitialAd.show();
                        EventLogger2.setAdmobInterstitial("进入结果页");
                        // The daily show count is read and stored plus one, so each shown
                        // interstitial adds one.
                        int times = AdPriorityManager2.getTodayShowInterstitialAdTimes();
                        PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(), "interstitial_ad_show_times", times + 1);

                        // An interstitial replaces the ad-first panel: the native ad that loads
                        // later goes into the card area, and the next onResume skips logging.
                        interstitialShown = true;
                        preferAd = false;
                        resultAdType = 0;
                        resumeTracked = false;
                        AdStatsCollector.getInstance().collectionAdShow();
                    } else {
                        animateCardsUpDelayed();
                    }
                    // When the interstitial closes, the hint is shown and message 12 starts the
                    // summary animation, which was not started when the interstitial showed.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            showHintBriefly();
                            handler.sendEmptyMessage(12);
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                        }
                    });
                } catch (Exception e) {
                    animateCardsUpDelayed();
                }
            } else if (ApplicationEx.getInstance().getInterstitialAdFB() != null) {
                try {
                    final com.facebook.ads.InterstitialAd interstitialAdFB = ApplicationEx.getInstance().getInterstitialAdFB();
                    if (interstitialAdFB != null && interstitialAdFB.isAdLoaded() && !isFinishing()) {

                        // The float toast is shown before the Facebook interstitial; its duration
                        // comes from the interstitial ad type.
                        showFloatToast();
                        interstitialAdFB.show();
                        resumeTracked = false;
                        int times = AdPriorityManager2.getTodayShowInterstitialAdTimes();
                        PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(), "interstitial_ad_show_times", times + 1);
                        interstitialShown = true;
                        preferAd = false;
                        resultAdType = 0;
                        AdStatsCollector.getInstance().collectionAdShow();
                    } else {
                        animateCardsUpDelayed();
                    }
                    interstitialAdFB.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) {
                        }

                        @Override
                        public void onError(Ad ad, com.facebook.ads.AdError adError) {
                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            showHintBriefly();
                            handler.sendEmptyMessage(12);
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            AdStatsCollector.getInstance().collectionAdClick();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }
                    });
                } catch (Exception e) {
                    animateCardsUpDelayed();
                }
            } else {
                animateCardsUpDelayed();
            }
        } else {
            animateCardsUpDelayed();
        }
    }

    /**
     * Shows the update hint for resultPageAdCoverTime milliseconds. The hide is posted on handler,
     * so onDestroy drops it if the page finishes first.
     */
    private void showHintBriefly() {
        hintView.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hintView.setVisibility(View.GONE);
            }
        }, ServerConfig.getInstance().resultPageAdCoverTime.get());
    }

    /**
     * Requests an AdMob native ad in either format. The placement key follows resultMode (9, 10,
     * or else the similar-pictures key), and def, the priority entry name, selects the configured
     * unit. mode is carried into the callbacks. With a null unit no request is made.
     */
    private void loadAdmobNative(final int mode, String def) {
        String adUnitId = "";
        if (resultMode == 9) {
            adUnitId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "NOTIFICATION_CLEAN_RESULT", def, userType);
            if (mode == 1) {
                adUnitId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "NOTIFICATION_CLEAN_RESULT", def, userType);
            } else if (mode == 2) {
                adUnitId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "NOTIFICATION_CLEAN_RESULT", def, userType);
            }
        } else if (resultMode == 10) {
            adUnitId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "UNINSTALL_RESIDUAL_CLEAN_RESULT", def, userType);
            if (mode == 1) {
                adUnitId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "UNINSTALL_RESIDUAL_CLEAN_RESULT", def, userType);
            } else if (mode == 2) {
                adUnitId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "UNINSTALL_RESIDUAL_CLEAN_RESULT", def, userType);
            }
        } else {
            adUnitId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "SIMILAR_PICTURES_RESULT", def, userType);
            if (mode == 1) {
                adUnitId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "SIMILAR_PICTURES_RESULT", def, userType);
            } else if (mode == 2) {
                adUnitId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "SIMILAR_PICTURES_RESULT", def, userType);
            }
        }
        if (adUnitId != null) {

            AdLoader.Builder builder = new AdLoader.Builder(FullScreenResultActivity.this, adUnitId);

            // Video ads start muted.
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

                    // The install and content callbacks share the same logic; only the view type
                    // and the binder differ.
                    if (nativeAppInstallAd != null && !isFinishing()) {

                        AdStatsCollector.getInstance().collectionAdShow();

                        adLoaded = true;
                        // Ad-first: the ad shows in nativeAdContainer and the summary panel
                        // starts. Card area: the ad goes into midAdContainer as adSlot 1.
                        if (preferAd && resultAdType > 0) {
                            showInstallAd(nativeAppInstallAd, mode);
                            showAdPanel();
                        } else {
                            midAdContainer = (FrameLayout) findViewById(2131558552);
                            NativeAppInstallAdView contentAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.mopub_native_free, null);
                            bindInstallAd(nativeAppInstallAd, contentAdView);
                            midAdContainer.removeAllViews();
                            midAdContainer.addView(contentAdView);


                            adSlot = 1;
                            // Floor units (mode 1) take precedence over a visible topAdLayout and
                            // hide it. Other modes step aside when topAdLayout is already visible.
                            if (animationStarted && cardAnimDone) {
                                if (mode == 1) {
                                    slideInAdPanel(midAdContainer);
                                    if (topAdLayout != null) {
                                        topAdLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (topAdLayout != null && topAdLayout.getVisibility() == View.VISIBLE) {
                                        midAdContainer.setVisibility(View.GONE);
                                    } else {
                                        slideInAdPanel(midAdContainer);
                                    }
                                }


                            } else if (!animationStarted) {
                                slideShown = true;

                                if (mode == 1) {
                                    midAdContainer.setVisibility(View.VISIBLE);
                                    if (topAdLayout != null) {
                                        topAdLayout.setVisibility(View.GONE);
                                    }
                                } else {

                                    if (topAdLayout != null && topAdLayout.getVisibility() == View.VISIBLE) {
                                        midAdContainer.setVisibility(View.GONE);
                                    } else {
                                        midAdContainer.setVisibility(View.VISIBLE);
                                    }

                                }


                            } else {
                                // The card animation is running, so the container slides in after
                                // it ends.
                                pendingShow = true;
                            }
                            // Asks for the card list; the card animator inside animateAdIn still
                            // waits for cardsReady.
                            Message message = Message.obtain();
                            message.what = 6;
                            handler.sendMessage(message);
                        }


                    }


                }
            });
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {

                    if (nativeContentAd != null && !isFinishing()) {
                        AdStatsCollector.getInstance().collectionAdShow();

                        adLoaded = true;
                        if (preferAd && resultAdType > 0) {
                            showContentAd(nativeContentAd, mode);
                            showAdPanel();
                        } else {
                            midAdContainer = (FrameLayout) findViewById(2131558552);
                            NativeContentAdView contentAdView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.mopub_native_free_alt, null);
                            bindContentAd(nativeContentAd, contentAdView);
                            midAdContainer.removeAllViews();
                            midAdContainer.addView(contentAdView);


                            adSlot = 1;
                            if (animationStarted && cardAnimDone) {
                                if (mode == 1) {
                                    slideInAdPanel(midAdContainer);
                                    if (topAdLayout != null) {
                                        topAdLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (topAdLayout != null && topAdLayout.getVisibility() == View.VISIBLE) {
                                        midAdContainer.setVisibility(View.GONE);
                                    } else {
                                        slideInAdPanel(midAdContainer);
                                    }
                                }


                            } else if (!animationStarted) {
                                slideShown = true;

                                if (mode == 1) {
                                    midAdContainer.setVisibility(View.VISIBLE);
                                    if (topAdLayout != null) {
                                        topAdLayout.setVisibility(View.GONE);
                                    }
                                } else {

                                    if (topAdLayout != null && topAdLayout.getVisibility() == View.VISIBLE) {
                                        midAdContainer.setVisibility(View.GONE);
                                    } else {
                                        midAdContainer.setVisibility(View.VISIBLE);
                                    }

                                }


                            } else {
                                pendingShow = true;
                            }
                            Message message = Message.obtain();
                            message.what = 6;
                            handler.sendMessage(message);
                        }

                    }


                }
            });

            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Any load failure moves on to the next priority entry.
                    networkIndex++;
                    loadAdAtIndex(networkIndex);
                }

                @Override
                public void onAdOpened() {
                    // Opening the ad is counted as a click.
                    super.onAdOpened();
                    AdStatsCollector.getInstance().collectionAdClick();
                }
            };

            // AdRequests supplies the shared request builder.
            builder.withAdListener(adListener).build().loadAd(AdRequests.getAdRequestBuilder().build());

        }

    }

    /**
     * Requests a Facebook native ad. Modes 0 and 1 pick different configured placements for each
     * resultMode, and each call replaces fbNativeAd with a new NativeAd. An exception ends the
     * attempt without trying the next network.
     */
    private void loadFacebookNative(final int mode, String def) {
        try {
            if (mode == 0) {
                if (resultMode == 9) {
                    String adid = AdIdProvider.getADID(getApplicationContext(), "YOUR_FB_PLACEMENT_ID_1", "NOTIFICATION_CLEAN_RESULT", def, userType);
                    fbNativeAd = new com.facebook.ads.NativeAd(FullScreenResultActivity.this, adid);
                } else if (resultMode == 10) {
                    String adid = AdIdProvider.getADID(getApplicationContext(), "YOUR_FB_PLACEMENT_ID_2", "UNINSTALL_RESIDUAL_CLEAN_RESULT", def, userType);
                    fbNativeAd = new com.facebook.ads.NativeAd(FullScreenResultActivity.this, adid);
                } else {
                    String adid = AdIdProvider.getADID(getApplicationContext(), "YOUR_FB_PLACEMENT_ID_3", "SIMILAR_PICTURES_RESULT", def, userType);
                    fbNativeAd = new com.facebook.ads.NativeAd(FullScreenResultActivity.this, adid);
                }
            } else {
                if (resultMode == 9) {
                    String adid = AdIdProvider.getADID(getApplicationContext(), "YOUR_FB_PLACEMENT_ID_4", "NOTIFICATION_CLEAN_RESULT", def, userType);
                    fbNativeAd = new com.facebook.ads.NativeAd(FullScreenResultActivity.this, adid);
                } else if (resultMode == 10) {
                    String adid = AdIdProvider.getADID(getApplicationContext(), "YOUR_FB_PLACEMENT_ID_5", "UNINSTALL_RESIDUAL_CLEAN_RESULT", def, userType);
                    fbNativeAd = new com.facebook.ads.NativeAd(FullScreenResultActivity.this, adid);
                } else {
                    String adid = AdIdProvider.getADID(getApplicationContext(), "YOUR_FB_PLACEMENT_ID_5", "SIMILAR_PICTURES_RESULT", def, userType);
                    fbNativeAd = new com.facebook.ads.NativeAd(FullScreenResultActivity.this, adid);
                }
            }

            fbNativeAd.setAdListener(new FacebookAdListener());
            // MediaCacheFlag.ALL asks for all of the ad's media to be cached with the load.
            fbNativeAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {
        }

    }

    /**
     * Handles the Facebook native ad. It counts clicks and may show the float counter, places a
     * loaded ad in the ad-first layout or the card area, and falls back to the next network on
     * error.
     */
    class FacebookAdListener implements com.facebook.ads.AdListener {

        @Override
        public void onAdClicked(Ad ad) {
            AdStatsCollector.getInstance().collectionAdClick();
            if (fbEventLogger != null) {
                fbEventLogger.logEvent("fb_ad_click");
            }
            // Each Facebook ad click may pop the float counter toast.
            showFloatCounter();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Only the ad object now held in fbNativeAd is shown, so a load from a replaced
            // request is ignored.
            if (FullScreenResultActivity.this.fbNativeAd != null && FullScreenResultActivity.this.fbNativeAd == ad && !isFinishing()) {
                AdStatsCollector.getInstance().collectionAdShow();
                adLoaded = true;
                if (preferAd && resultAdType > 0) {
                    initFbContainer();
                    // closeMode 0 hid the close controls in setupCloseClick, so here only the icon
                    // image is set; other modes reveal closeArea.
                    if (closeMode != 0) {
                        closeArea.setVisibility(View.VISIBLE);
                    } else {
                        viewQuery.id(R.id.top_close_icon).image(FontIconDrawable.inflate(FullScreenResultActivity.this, 2131034184));
                    }
                    fbAdContainer.setVisibility(View.VISIBLE);
                    // Unregistering first removes any earlier view registration before the ad is
                    // registered on the new layout.
                    FullScreenResultActivity.this.fbNativeAd.unregisterView();
                    inflateAd(FullScreenResultActivity.this.fbNativeAd, fbAdRoot);
                    showAdPanel();
                } else {

                    // Card area: the ad goes into topAdLayout as adSlot 0, and the AdMob middle
                    // container is hidden.
                    initBannerContainer();
                    FullScreenResultActivity.this.fbNativeAd.unregisterView();

                    if (midAdContainer != null) {
                        midAdContainer.setVisibility(View.GONE);
                    }
                    bindFacebookAd(fbNativeAd, topAdInflated);

                    adSlot = 0;
                    if (animationStarted && cardAnimDone) {
                        slideInAdPanel(topAdLayout);
                    } else if (!animationStarted) {
                        slideShown = true;
                        topAdLayout.setVisibility(View.VISIBLE);
                    } else {
                        pendingShow = true;
                    }
                    Message message = Message.obtain();
                    message.what = 6;
                    handler.sendMessage(message);

                }

            }
        }

        @Override
        public void onError(Ad ad, com.facebook.ads.AdError error) {
            // An error moves on to the next priority entry.
            networkIndex++;
            loadAdAtIndex(networkIndex);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    /**
     * Shows the float toast on every times-th Facebook ad click, counting the clicks in
     * PrefsCache. Example with times 3: counts 0, 3 and 6 show it, while 1, 2, 4 and 5 only
     * increment the count. A times of 0 or less resets the count and shows nothing.
     */
    private void showFloatCounter() {
        try {
            int times = ServerConfig.getInstance().showFloatCount.get();
            if (times <= 0) {
                PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(), "total_ad_float_window_count", new Integer(0));
            } else {

                int currentTime = (Integer) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "total_ad_float_window_count", new Integer(0));

                if (currentTime % times == 0) {
                    try {
                        floatToast = FloatToast.makeText(ApplicationEx.getInstance().getApplicationContext(), "123", ServerConfig.getInstance().showFloatTime.get());
                        floatToast.show();

                        // The count advances only after the toast was created and shown; an
                        // exception leaves the count unchanged, so the next click tries again.
                        PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(), "total_ad_float_window_count", new Integer(currentTime + 1));
                    } catch (Exception e) {

                    }
                } else {
                    PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(), "total_ad_float_window_count", new Integer(currentTime + 1));
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Shows a float toast for the interstitial's configured time, or none when that time is 0 or
     * less. The toast is not kept in floatToast, so HomeKeyReceiver does not hide it.
     */
    private void showFloatToast() {
        long autoCloseTime = ServerConfig.getInstance().getFloatShowTimeByAdType(ApplicationEx.getInstance().getInterstitialAdType());
        if (autoCloseTime > 0) {
            FloatToast.makeText(ApplicationEx.getInstance().getApplicationContext(), "123", autoCloseTime).show();
        }
    }

    /**
     * Fills the card-area Facebook layout and puts it into topAdLayout, so initBannerContainer
     * must run first. The flash, text, icon, media, click registration and AdChoices steps match
     * inflateAd.
     */
    private void bindFacebookAd(com.facebook.ads.NativeAd nativeAd, View adView) {
        ImageView ad_app_icon = (ImageView) adView.findViewById(R.id.ad_app_icon);
        TextView ad_headline = (TextView) adView.findViewById(R.id.ad_headline);
        TextView ad_body = (TextView) adView.findViewById(R.id.ad_body);
        MediaView ad_media = (MediaView) adView.findViewById(2131558986);
        Button btn_install = (Button) adView.findViewById(R.id.btn_install);
        FrameLayout adChoice = (FrameLayout) adView.findViewById(R.id.ad_choices_container);
        // resultPageFlashButton turns on the repeating light sweep over the install button.
        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            FlashView flashView = (FlashView) adView.findViewById(R.id.button_flash_view);
            startButtonFlash(flashView);

        }
        ad_headline.setText(nativeAd.getAdTitle());
        ad_body.setText(nativeAd.getAdBody());
        btn_install.setText(nativeAd.getAdCallToAction());
        btn_install.setVisibility(View.VISIBLE);
        com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), ad_app_icon);
        ad_media.setNativeAd(nativeAd);
        // clickableBlankResultPage makes the whole ad view clickable. Otherwise only the headline,
        // button, body, icon and AdChoices container respond.
        if (ServerConfig.getInstance().clickableBlankResultPage.get()) {
            nativeAd.registerViewForInteraction(adView);
        } else {
            List list = new ArrayList();
            list.add(ad_headline);
            list.add(btn_install);
            list.add(ad_body);
            list.add(ad_app_icon);
            list.add(adChoice);
            nativeAd.registerViewForInteraction(adView, list);
        }


        // A 24 dp AdChoices view is pinned to the top right of its container.
        fbAdView = new AdChoicesView(FullScreenResultActivity.this, nativeAd, true);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(DensityUtil.dpToPx(24F, getResources()),
                DensityUtil.dpToPx(24F, getResources()));
        fl.gravity = Gravity.TOP | Gravity.RIGHT;
        adChoice.addView(fbAdView, fl);
        topAdLayout.removeAllViews();
        topAdLayout.addView(adView);

    }

    /**
     * Ad-first counterpart of bindFacebookAd: the binding is the same, but the AdChoices view goes
     * into midFbAdView and the layout into fbAdContainer, so initFbContainer must run first.
     */
    public void inflateAd(com.facebook.ads.NativeAd nativeAd, View adView) {
        ImageView ad_app_icon = (ImageView) adView.findViewById(R.id.ad_app_icon);
        TextView ad_headline = (TextView) adView.findViewById(R.id.ad_headline);
        TextView ad_body = (TextView) adView.findViewById(R.id.ad_body);
        MediaView ad_media = (MediaView) adView.findViewById(2131558986);
        Button btn_install = (Button) adView.findViewById(R.id.btn_install);
        FrameLayout adChoice = (FrameLayout) adView.findViewById(R.id.ad_choices_container);
        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            FlashView flashView = (FlashView) adView.findViewById(R.id.button_flash_view);
            startButtonFlash(flashView);
        }
        btn_install.setText(nativeAd.getAdCallToAction());
        btn_install.setVisibility(View.VISIBLE);
        ad_headline.setText(nativeAd.getAdTitle());
        ad_body.setText(nativeAd.getAdBody());
        com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), ad_app_icon);
        ad_media.setNativeAd(nativeAd);
        if (ServerConfig.getInstance().clickableBlankResultPage.get()) {
            nativeAd.registerViewForInteraction(adView);
        } else {
            List<View> list = new ArrayList<>();
            list.add(ad_headline);
            list.add(btn_install);
            list.add(ad_body);
            list.add(ad_app_icon);
            list.add(adChoice);
            nativeAd.registerViewForInteraction(adView, list);
        }
        midFbAdView = new AdChoicesView(FullScreenResultActivity.this, nativeAd, true);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(DensityUtil.dpToPx(24F, getResources()),
                DensityUtil.dpToPx(24F, getResources()));
        fl.gravity = Gravity.TOP | Gravity.RIGHT;
        adChoice.addView(midFbAdView, fl);
        fbAdContainer.removeAllViews();
        fbAdContainer.addView(adView);
    }

    /**
     * Ad-first placement for an AdMob install ad. Mode 1 shows it and hides the Facebook
     * container; other modes hide it when the Facebook container is already visible.
     */
    private void showInstallAd(NativeAppInstallAd nad, int mode) {

        nativeAdContainer = (FrameLayout) findViewById(2131558532);
        installAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(2130903325, null);
        bindInstallAdSimple(nad, installAdView);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(installAdView);
        if (mode == 1) {
            nativeAdContainer.setVisibility(View.VISIBLE);
            if (fbAdContainer != null) {
                fbAdContainer.setVisibility(View.GONE);
            }
        } else {
            if (fbAdContainer != null && fbAdContainer.getVisibility() == View.VISIBLE) {
                nativeAdContainer.setVisibility(View.GONE);
            } else {
                nativeAdContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Card-area binder for install ads; the icon view is hidden when the ad has no icon or reading
     * the icon fails.
     */
    private void bindInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        nativeAppInstallAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.btn_install));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView.findViewById(2131559009));


        try {
            com.google.android.gms.ads.formats.NativeAd.Image image = nativeAppInstallAd.getIcon();
            if (image != null && image.getDrawable() != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(image.getDrawable());
            } else {
                adView.findViewById(R.id.ad_app_icon).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            adView.findViewById(R.id.ad_app_icon).setVisibility(View.GONE);
        }

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // The asset views are registered and filled before setNativeAd hands the ad to the view.
        adView.setNativeAd(nativeAppInstallAd);

        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            FlashView flashView = (FlashView) adView.findViewById(R.id.button_flash_view);
            startButtonFlash(flashView);

        }
    }

    /**
     * Ad-first binder for install ads; it registers the same views as bindInstallAd but sets the
     * icon without the hide-on-missing step.
     */
    private void bindInstallAdSimple(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        nativeAppInstallAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.btn_install));
        adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView.findViewById(2131559009));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        adView.setNativeAd(nativeAppInstallAd);

        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            FlashView flashView = (FlashView) adView.findViewById(R.id.button_flash_view);
            startButtonFlash(flashView);
        }
    }

    /**
     * Ad-first placement for an AdMob content ad, with the same Facebook-container rule as
     * showInstallAd.
     */
    private void showContentAd(NativeContentAd nad, int mode) {
        nativeAdContainer = (FrameLayout) findViewById(2131558532);
        contentAdView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.mopub_native_alt3, null);
        bindContentAdSimple(nad, contentAdView);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(contentAdView);
        if (mode == 1) {
            nativeAdContainer.setVisibility(View.VISIBLE);
            if (fbAdContainer != null) {
                fbAdContainer.setVisibility(View.GONE);
            }
        } else {
            if (fbAdContainer != null && fbAdContainer.getVisibility() == View.VISIBLE) {
                nativeAdContainer.setVisibility(View.GONE);
            } else {
                nativeAdContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Card-area binder for content ads: HTML in the headline and body is rendered as styled text,
     * the logo is shown only when present, and only the first image is used.
     */
    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.btn_install));
        adView.setLogoView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        try {
            com.google.android.gms.ads.formats.NativeAd.Image logo = nativeContentAd.getLogo();

            if (logo != null && logo.getDrawable() != null) {
                ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
                adView.findViewById(R.id.ad_app_icon).setVisibility(View.VISIBLE);
            } else {
                adView.findViewById(R.id.ad_app_icon).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            adView.findViewById(R.id.ad_app_icon).setVisibility(View.GONE);
        }

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();

        // An empty image list leaves the image view as it was inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeContentAd);
        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            FlashView flashView = (FlashView) adView.findViewById(R.id.button_flash_view);
            startButtonFlash(flashView);
        }
    }

    /**
     * Ad-first binder for content ads; a null logo hides the logo view.
     */
    private void bindContentAdSimple(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.btn_install));
        adView.setLogoView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logo = nativeContentAd.getLogo();
        if (logo == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            FlashView flashView = (FlashView) adView.findViewById(R.id.button_flash_view);
            startButtonFlash(flashView);
        }
    }

    /**
     * Fills nativeAdInflated from a MoPub static ad and puts it into nativeAdFrame, so
     * initNativeContainer must have run. Other native ad types leave the frame unchanged.
     */
    private void bindMoPubNative(NativeAd nativeAd) {

        nativeAd.setMoPubNativeEventListener(mopubEventListener);
        BaseNativeAd baseAd = nativeAd.getBaseNativeAd();
        if (baseAd instanceof StaticNativeAd) {
            final StaticNativeAd staticAd = (StaticNativeAd) baseAd;
            String mainTitle = staticAd.getTitle();
            String callToAction = staticAd.getCallToAction();
            String clickDestinationUrl = staticAd.getClickDestinationUrl();

            String sIconImageUrl = staticAd.getIconImageUrl();
            String sImageUrl = staticAd.getMainImageUrl();
            String desc = staticAd.getText();

            final String privacyClickUrl = staticAd.getPrivacyInformationIconClickThroughUrl();
            String privacyImageUrl = staticAd.getPrivacyInformationIconImageUrl();

            if (nativeAdInflated != null) {
                TextView textDesc = (TextView) nativeAdInflated.findViewById(R.id.ad_body);
                TextView textMainTitle = (TextView) nativeAdInflated.findViewById(R.id.ad_headline);
                Button btn_install = (Button) nativeAdInflated.findViewById(R.id.btn_install);
                ImageView iconImage = (ImageView) nativeAdInflated.findViewById(R.id.ad_app_icon);
                ImageView mainImage = (ImageView) nativeAdInflated.findViewById(R.id.ad_image);
                ImageView privacyImage = (ImageView) nativeAdInflated.findViewById(R.id.native_privacy_information_icon_image);


                textDesc.setText(desc);
                textMainTitle.setText(mainTitle);
                btn_install.setText(callToAction);

                // Without a privacy image URL, the library's default privacy icon is drawn.
                if (privacyImageUrl == null) {
                    privacyImage.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(ApplicationEx.getInstance().getApplicationContext()));
                } else {
                    NativeImageHelper.loadImageView(privacyImageUrl, privacyImage);
                }

                // Tapping the privacy icon opens its click-through URL with the listed URL
                // actions.
                privacyImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new UrlHandler.Builder()
                                .withSupportedUrlActions(
                                        UrlAction.IGNORE_ABOUT_SCHEME,
                                        UrlAction.OPEN_NATIVE_BROWSER,
                                        UrlAction.OPEN_IN_APP_BROWSER,
                                        UrlAction.HANDLE_SHARE_TWEET,
                                        UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                                        UrlAction.FOLLOW_DEEP_LINK)
                                .build()
                                .handleUrl(ApplicationEx.getInstance().getApplicationContext(), privacyClickUrl);
                    }
                });


                NativeImageHelper.loadImageView(sIconImageUrl, iconImage);
                NativeImageHelper.loadImageView(sImageUrl, mainImage);

                nativeAdFrame.removeAllViews();
                nativeAdFrame.addView(nativeAdInflated);

                // prepare runs after the filled layout is in the frame, so it works on the views
                // the user sees.
                staticAd.prepare(nativeAdFrame);

                nativeAdFrame.setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * Fills the DuNativeAd layout. The Facebook, AdMob and MoPub native containers are hidden
     * first so that only this ad shows.
     */
    public void inflateAdBaidu(DuNativeAd ad, View view) {
        com.androidquery.AQuery query = new com.androidquery.AQuery(view);
        if (fbAdContainer != null) {
            fbAdContainer.setVisibility(View.GONE);
        }
        if (nativeAdContainer != null) {
            nativeAdContainer.setVisibility(View.GONE);
        }
        if (nativeAdFrame != null) {
            nativeAdFrame.setVisibility(View.GONE);
        }
        TextView ad_headline = (TextView) view.findViewById(R.id.ad_headline);
        TextView ad_body = (TextView) view.findViewById(R.id.ad_body);
        Button btn_install = (Button) view.findViewById(R.id.btn_install);
        final ImageView iconView = (ImageView) view.findViewById(2131559349);
        btn_install.setText(ad.getCallToAction());
        btn_install.setVisibility(View.VISIBLE);
        ad_headline.setText(ad.getTitle());
        ad_body.setText(ad.getShortDesc());
        String imageUrl = ad.getImageUrl();
        // The image callbacks skip setting the bitmap once the page is finishing.
        query.id(R.id.ad_image).image(imageUrl, false, true, 0, 0, new com.androidquery.callback.BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView imageView, Bitmap bitmap, com.androidquery.callback.AjaxStatus status) {
                if (!FullScreenResultActivity.this.isFinishing()) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        String iconUrl = ad.getIconUrl();
        query.id(2131559349).image(iconUrl, false, true, 0, 0, new com.androidquery.callback.BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView imageView, Bitmap bitmap, com.androidquery.callback.AjaxStatus status) {
                if (!FullScreenResultActivity.this.isFinishing()) {
                    // The icon view is made visible only once its bitmap arrives.
                    iconView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            FlashView flashView = (FlashView) view.findViewById(R.id.button_flash_view);
            startButtonFlash(flashView);
        }
        // The whole layout is registered as the click area.
        ad.registerViewForInteraction(view);
        if (bannerAdLayout != null) {
            bannerAdLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a loaded DuNativeAd: in the ad-first layout it uses container mode 0 and starts the
     * summary panel, otherwise it goes into the card area with the three timing cases. A null ad
     * leaves adLoaded and baiduNativeAd unchanged.
     */
    public void loadBaiduNative(DuNativeAd ad) {
        if (ad != null) {
            adLoaded = true;
            baiduNativeAd = ad;
        }

        // Clears the previous bannerAdLayout so that a second load does not stack layouts.
        if (bannerAdLayout != null) {
            bannerAdLayout.removeAllViews();
        }

        if (preferAd && resultAdType > 0) {
            initCardContainer(0);
            inflateAdBaidu(baiduNativeAd, bannerAdInflated);
            showAdPanel();
        } else {
            initCardContainer(1);
            inflateAdBaidu(baiduNativeAd, bannerAdInflated);
            if (animationStarted && cardAnimDone) {
                slideInAdPanel(bannerAdLayout);
            } else if (!animationStarted) {
                slideShown = true;
                bannerAdLayout.setVisibility(View.VISIBLE);
            } else {
                pendingShow = true;
            }
            Message message = Message.obtain();
            message.what = 6;
            handler.sendMessage(message);
        }

    }

    /**
     * Entry into the ad-first layout; it does nothing once the card list is showing.
     */
    private void showAdPanel() {
        if (!cardExpandedFlag) {
            closeIcon.setVisibility(View.VISIBLE);
            closeLabel.setVisibility(View.VISIBLE);
            animateSummaryUp();
        }
    }

    /**
     * Places the summary sheet at cardOffset and prepares a 1 s scroll to the top of
     * summaryAnchor, which message 9 starts after cardsReady. Example: a 1920 px screen at density
     * 3 with a non-empty result gives 406 dp = 1218 px, so the sheet starts at 702.
     */
    private void animateSummaryUp() {
        hiddenPanel.setVisibility(View.GONE);

        if (emptyResult) {
            iconTopB.setVisibility(View.INVISIBLE);
            iconTopA.setVisibility(View.GONE);
            cardOffset = ViewUtils.dpToPx(this, 386);
        } else {
            iconTopB.setVisibility(View.GONE);
            iconTopA.setVisibility(View.INVISIBLE);
            cardOffset = ViewUtils.dpToPx(this, 406);
        }
        arrowView.setVisibility(View.VISIBLE);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // cardOffset first holds the dp height; here it becomes the distance from the top of the
        // screen.
        cardOffset = metrics.heightPixels - cardOffset;

        bottomSheet.setY(cardOffset);

        final ValueAnimator scrollAnimator = ValueAnimator.ofInt((int) cardOffset, summaryAnchor.getTop());
        scrollAnimator.setDuration(1000L);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                // Each frame sets translationY directly through a zero-length view animation.
                bottomSheet.animate().translationY(animatedValue).setDuration(0).start();
            }
        });
        scrollAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // At the start the top card icon is shown, the anchor is hidden and closing is
                // cleared; closing is set again when the scroll ends.
                showCardState(2);
                hiddenPanel.setVisibility(View.GONE);
                buttonShown = true;
                closing = false;
                summaryAnchor.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                closing = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Polls every 20 ms with no time limit until cardsReady is set or the activity is finishing.
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                while (!cardsReady && !isFinishing()) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Message 9 carries the scroll animator; the handler starts it and plays the
                // header icon animations.
                Message message = Message.obtain();
                message.what = 9;
                message.obj = scrollAnimator;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Animates clickedCardView, as it was at the call, 500 ms from now and clears it, and removes
     * the card from the list in a posted runnable after the animation ends. If clickedCardView is
     * null the animation never starts, so the card stays in the list.
     */
    private void removeCardWithAnimation(final AppRecommendation card) {
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_scale_down_rotate_alpha);
        animation.setDuration(1000);
        // The view is captured before the field is cleared, so a later tap on another card does
        // not change which view animates.
        final View cardView = clickedCardView;
        clickedCardView = null;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && cardView != null) {
                    cardView.startAnimation(animation);
                }
            }
        }, 500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // The removal is posted so that the list changes after the animation callback
                // returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            cards.remove(card);
                            cardAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
    }

    /**
     * Runs with message 5 when the card animator starts. It scales in the side icons unless
     * skipAnimation is set. It then asks cardManager to refresh at most one async card that is
     * still being checked and is missing: power boost first, then app lock, then game boost.
     * Exceptions are swallowed.
     */
    private void playCardAnims() {
        try {
            if (!skipAnimation) {
                Animation sideIconAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_in);
                sideIconAnimation.setDuration(1000);
                if (emptyResult) {
                    sideIconA.startAnimation(sideIconAnimation);
                    sideIconC.startAnimation(sideIconAnimation);
                } else {
                    cardIconA.startAnimation(sideIconAnimation);
                    cardIconB.startAnimation(sideIconAnimation);
                    settingsIcon.startAnimation(sideIconAnimation);
                    settingsIconAlt.startAnimation(sideIconAnimation);
                }
            }

            if (cardManager.powerBoostChecking) {
                if (!cardManager.hasPowerBoostCard) {
                    cardManager.refreshAsyncCard(1);
                }
            } else if (cardManager.appLockChecking) {
                if (!cardManager.hasAppLockCard) {
                    cardManager.refreshAsyncCard(3);
                }
            } else if (cardManager.gameBoostChecking && !cardManager.hasGameBoostCard) {
                cardManager.refreshAsyncCard(2);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Runs with message 9: scales in the header, footer and share icons of the layout variant that
     * matches emptyResult.
     */
    private void playHintAnim() {
        Animation sideIconAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_in);
        sideIconAnimation.setDuration(1000);
        if (emptyResult) {
            pageHeaderB.startAnimation(sideIconAnimation);
            sideIconB.startAnimation(sideIconAnimation);
        } else {
            pageHeaderA.startAnimation(sideIconAnimation);
            footerView.startAnimation(sideIconAnimation);
            shareIcon.startAnimation(sideIconAnimation);
            shareIconAlt.startAnimation(sideIconAnimation);
        }
    }

    /**
     * Runs once until cardExpandedFlag is reset: shows the close controls if needed, makes the
     * list visible and starts animateAdIn.
     */
    private void showCardList() {
        if (!cardExpandedFlag) {
            if (closeIcon.getVisibility() != View.VISIBLE) {
                closeIcon.setVisibility(View.VISIBLE);
                closeLabel.setVisibility(View.VISIBLE);
            }
            cardExpandedFlag = true;
            cardList.setFocusable(false);
            cardList.setVisibility(View.VISIBLE);
            if (!skipAnimation) {
                arrowView.setVisibility(View.GONE);
            }
            animateAdIn();
        }
    }

    /**
     * State 1 shows the bottom card icon and state 2 the top one, in the empty or non-empty
     * variant. Both states recolour the background with the theme colour and show a tinted close
     * icon and label.
     */
    private void showCardState(int state) {
        rootBackground.setBackgroundColor(ThemeUtils.getThemColor());
        if (state == 1) {
            if (emptyResult) {
                iconBottomA.setVisibility(View.VISIBLE);
            } else {
                bottomCardA.setVisibility(View.VISIBLE);
            }
        } else if (state == 2) {
            if (emptyResult) {
                iconTopB.setVisibility(View.VISIBLE);
            } else {
                iconTopA.setVisibility(View.VISIBLE);
            }
        }
        closeLabel.setTextColor(getResources().getColor(2131427464));
        closeLabel.setVisibility(View.VISIBLE);
        FontIconDrawable drawable = FontIconDrawable.inflate(this, 2131034146);
        drawable.setTextColor(getResources().getColor(2131427464));
        closeIcon.setImageDrawable(drawable);
        closeIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Slides bottomCardPanel from cardOffset (from the screen bottom with skipAnimation) up to
     * summaryAnchor's top over 1 s. The animator is
     * started through message 5 only after cardsReady is true. With skipAnimation, the summary
     * sheet first drops off screen over 1.5 s. cardsReady stays false until that drop ends, so the
     * card animator cannot start before it.
     */
    private void animateAdIn() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Screen height in pixels; the skip path uses it both as the drop distance and as the
        // start of the cards.
        final int height = metrics.heightPixels;

        if (skipAnimation) {
            if (emptyResult) {
                iconBottomA.setVisibility(View.VISIBLE);
                bottomCardA.setVisibility(View.GONE);
                cardOffset = ViewUtils.dpToPx(this, 386);
            } else {
                iconBottomA.setVisibility(View.GONE);
                bottomCardA.setVisibility(View.VISIBLE);
                cardOffset = ViewUtils.dpToPx(this, 406);
            }
            // The summary sheet falls from its place to a full screen height below over 1.5 s.
            ObjectAnimator heightChanger = ObjectAnimator.ofFloat(bottomSheet, "translationY", 0, height);
            heightChanger.setDuration(1500);
            heightChanger.start();
            // the card list waits until the summary panel has slid away
            cardsReady = false;
            // The listener is added after start(), so the assignment above keeps cardsReady false
            // whether or not this start callback fires.
            heightChanger.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    cardsReady = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    cardsReady = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            if (emptyResult) {
                iconBottomA.setVisibility(View.INVISIBLE);
                bottomCardA.setVisibility(View.GONE);
                cardOffset = ViewUtils.dpToPx(this, 386);
            } else {
                iconBottomA.setVisibility(View.GONE);
                bottomCardA.setVisibility(View.INVISIBLE);
                cardOffset = ViewUtils.dpToPx(this, 406);
            }
        }
        // Example: a 1920 px screen at density 3 with an empty result gives 386 dp = 1158 px, so
        // the cards start at 762 px.
        cardOffset = height - cardOffset;

        if (skipAnimation) {
            bottomCardPanel.setY(height);
            // The skip path starts the cards at the bottom edge of the screen.
            cardAnimator = ValueAnimator.ofInt(height, summaryAnchor.getTop());
        } else {
            bottomCardPanel.setY(cardOffset);
            arrowView.setVisibility(View.GONE);
            hiddenPanel.setVisibility(View.VISIBLE);
            cardAnimator = ValueAnimator.ofInt((int) cardOffset, summaryAnchor.getTop());
        }

        cardAnimator.setDuration(1000L);
        cardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                bottomCardPanel.animate().translationY(animatedValue).setDuration(0).start();
            }
        });
        cardAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Hides the result root as the cards rise and records that the animation has
                // started.
                findViewById(R.id.result_root).setVisibility(View.GONE);
                if (skipAnimation) {
                    arrowView.setVisibility(View.GONE);
                    hiddenPanel.setVisibility(View.VISIBLE);
                }
                showCardState(1);
                animationStarted = true;
                cardAnimDone = false;
                summaryAnchor.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cardAnimDone = true;
                // For a deferred ad, every other container is hidden and the one for adSlot slides
                // in 500 ms later; an adSlot outside 0 to 4 shows nothing.
                if (pendingShow) {
                    if (adSlot == 0) {
                        if (topAdLayout != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    slideInAdPanel(topAdLayout);
                                }
                            }, 500);

                        }
                        if (midAdContainer != null) {
                            midAdContainer.setVisibility(View.GONE);
                        }
                        if (nativeAdFrame != null) {
                            nativeAdFrame.setVisibility(View.GONE);
                        }
                        if (bannerAdLayout != null) {
                            bannerAdLayout.setVisibility(View.GONE);
                        }
                        if (bannerAdContainer != null) {
                            bannerAdContainer.setVisibility(View.GONE);
                        }
                    } else if (adSlot == 1) {
                        if (topAdLayout != null) {
                            topAdLayout.setVisibility(View.GONE);
                        }
                        if (nativeAdFrame != null) {
                            nativeAdFrame.setVisibility(View.GONE);
                        }
                        if (bannerAdLayout != null) {
                            bannerAdLayout.setVisibility(View.GONE);
                        }
                        if (bannerAdContainer != null) {
                            bannerAdContainer.setVisibility(View.GONE);
                        }
                        if (midAdContainer != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    slideInAdPanel(midAdContainer);
                                }
                            }, 500);

                        }
                    } else if (adSlot == 2) {
                        if (topAdLayout != null) {
                            topAdLayout.setVisibility(View.GONE);
                        }
                        if (midAdContainer != null) {
                            midAdContainer.setVisibility(View.GONE);
                        }
                        if (bannerAdLayout != null) {
                            bannerAdLayout.setVisibility(View.GONE);
                        }
                        if (bannerAdContainer != null) {
                            bannerAdContainer.setVisibility(View.GONE);
                        }
                        if (nativeAdFrame != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    slideInAdPanel(nativeAdFrame);
                                }
                            }, 500);

                        }
                    } else if (adSlot == 3) {
                        if (topAdLayout != null) {
                            topAdLayout.setVisibility(View.GONE);
                        }
                        if (midAdContainer != null) {
                            midAdContainer.setVisibility(View.GONE);
                        }
                        if (nativeAdFrame != null) {
                            nativeAdFrame.setVisibility(View.GONE);
                        }
                        if (bannerAdContainer != null) {
                            bannerAdContainer.setVisibility(View.GONE);
                        }
                        if (bannerAdLayout != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    slideInAdPanel(bannerAdLayout);
                                }
                            }, 500);
                        }
                    } else if (adSlot == 4) {
                        if (topAdLayout != null) {
                            topAdLayout.setVisibility(View.GONE);
                        }
                        if (midAdContainer != null) {
                            midAdContainer.setVisibility(View.GONE);
                        }
                        if (nativeAdFrame != null) {
                            nativeAdFrame.setVisibility(View.GONE);
                        }
                        if (bannerAdLayout != null) {
                            bannerAdLayout.setVisibility(View.GONE);
                        }
                        if (bannerAdContainer != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    slideInAdPanel(bannerAdContainer);
                                }
                            }, 500);
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // A worker waits for cardsReady, then message 5 starts the animator and playCardAnims on
        // the main thread.
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                while (!cardsReady && !isFinishing()) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (cardAnimator != null) {
                    Message message = Message.obtain();
                    message.what = 5;
                    message.obj = cardAnimator;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * On the first call, expandPanel grows from 0 over 500 ms, to 312 dp (112 + 200) for adSlot 0
     * or to 238 dp otherwise, then it is hidden and the container scales in. Later calls only
     * scale in the container's first child, and an empty container shows nothing. Example at
     * density 2: adSlot 0 grows to 624 px.
     */
    private void slideInAdPanel(final ViewGroup container) {
        if (!slideShown) {
            int height = ViewUtils.dpToPx(this, 112);
            expandedHeight = ViewUtils.dpToPx(this, 200);
            ValueAnimator scrollAnimator = ValueAnimator.ofInt(0, adSlot == 0 ? height + expandedHeight : ViewUtils.dpToPx(this, 238));
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated Integer is converted to an int through a string.
                    int animatedValue = Integer.valueOf("" + animation.getAnimatedValue());
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) expandPanel.getLayoutParams();
                    layoutParams.height = animatedValue;
                    expandPanel.setLayoutParams(layoutParams);
                }
            });
            scrollAnimator.setTarget(expandPanel);
            scrollAnimator.setDuration(500);
            scrollAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    expandPanel.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    Animation adAnimation = AnimationUtils.loadAnimation(FullScreenResultActivity.this, R.anim.scale_in);
                    adAnimation.setDuration(500);
                    container.startAnimation(adAnimation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            scrollAnimator.start();
        } else {

            final ViewGroup card = (ViewGroup) container.getChildAt(0);
            if (card != null) {

                expandPanel.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                card.setVisibility(View.VISIBLE);
                Animation adAnimation = AnimationUtils.loadAnimation(FullScreenResultActivity.this, R.anim.scale_in);
                adAnimation.setDuration(500);
                card.startAnimation(adAnimation);
            }
        }
        // Set on both paths, so only the first call animates the expand panel.
        slideShown = true;
    }

    private void startButtonFlash(View container) {
        scheduleButtonFlash(container);
    }

    /**
     * Sweeps the view horizontally from x -500 to 1500 px over 1 s, then reposts flashRunnable 1.5
     * s after the end, so one sweep runs every 2.5 s. Example: fraction 0.25 puts the view at x 0.
     */
    public void showButtonFlashAnimation(final View view) {
        if (flashAnimator != null) {
            flashAnimator.cancel();
        }
        if (view != null) {
            // Removes a pending restart from this view before a new sweep starts.
            view.removeCallbacks(flashRunnable);
        }

        if (view != null) {
            flashAnimator = new ValueAnimator();
            flashAnimator.setDuration(1000);
            // The object values are a placeholder: the evaluator moves the view as a side effect
            // and returns null.
            flashAnimator.setObjectValues("");
            flashAnimator.setInterpolator(new LinearInterpolator());
            flashAnimator.setEvaluator(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    view.setX(-500f + 2000 * fraction);
                    return null;
                }
            });
            flashAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.postDelayed(flashRunnable, 1500);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            flashAnimator.start();
        }

    }

    /**
     * Starts the priority chain at networkIndex, which is 0 when onCreate calls it.
     */
    private void retryLoadAd() {
        loadAdAtIndex(networkIndex);
    }

    /**
     * Runs for message 7. Only a list of 1 to 3 cards is accepted; a null, empty or longer list
     * leaves the shown cards unchanged. Example: 4 cards from the manager are ignored.
     */
    private void updateCards(List<AppRecommendation> cardList) {
        if (!isFinishing() && cardAdapter != null && !(cardList == null || cardList.size() <= 0 || cardList.size() > 3) && cards != null) {
            cards.clear();
            cards.addAll(cardList);
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the card list and its adapter over cards, then asks cardManager for cards. The
     * callback goes through message 7 so that the adapter is changed on the main thread.
     * cardManager must already exist, which readIntentExtras ensures.
     */
    private void initCardList() {
        cards = new ArrayList<AppRecommendation>();
        cardList = (CustomListView) findViewById(R.id.card_list);
        cardList.setSelector(new ColorDrawable(0));

        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                onCardClicked(position, view);
            }
        });
        // The adapter also receives resultMode and autostart.
        cardAdapter = new ResultCardAdapter(this, cards, resultMode, autostart);
        cardList.setAdapter(cardAdapter);
        cardManager.setListener(new ResultCardManager.ResultCardListener() {
            @Override
            public void getCardList(List<AppRecommendation> cards) {
                Message message = Message.obtain();
                message.what = 7;
                message.obj = cards;
                handler.sendMessage(message);
            }
        });
        cardManager.getFullScreenResultCard();
    }

    /**
     * Routes a tapped card by id. A permission card whose permission is already granted shows a
     * toast and animates away; otherwise it opens the system settings screen and keeps
     * clickedCardView so onResume can check again. Start failures are swallowed.
     */
    private void onCardClicked(final int position, View view) {
        AppRecommendation card = cards.get(position);
        if (card != null) {
            int cid = card.getId();

            Intent intent = null;
            if (cid == 1) {
                // Card id 1 is handled by cardManager.clickCpaCard.
                cardManager.clickCpaCard(position);
            } else if (card.getId() == AppRecommendation.TYPE_APP_MANAGER) {
                ApplicationEx.entranceType = 4;
                trackCardClick("app_manager");
                intent = new Intent(this, ApkManagerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (card.getId() == AppRecommendation.TYPE_POWER_BOOST) {
                trackCardClick("power_boost");
                cardManager.clickPowerBoostCard();
            } else if (card.getId() == AppRecommendation.TYPE_GAME_BOOST) {
                trackCardClick("game_boost");
                intent = new Intent(this, GameBoostActivity.class);
                intent.putExtra("gameboost_manage_mode", true);
                intent.putExtra("fromResult", 1);
            } else
                if (card.getId() == AppRecommendation.TYPE_APP_LOCK) {
                ApplicationEx.entranceType = 4;
                EventLogger2.logEvent("清理结果-内置appLock", "CleanResult - Click AppLock Card");
                trackCardClick("internal_applock");
                if (AppLockUtil.isApplockOpen()) {
                    intent = new Intent(this, AppLockSettingActivity.class);
                } else {
                    intent = new Intent(this, ApplockStep1Activity.class);
                }
            } else if (card.getId() == AppRecommendation.TYPE_SIMILAR_PICTURES) {
                EventLogger2.logEvent("清理结果-相似图片", "CleanResult - Click Duplicate Photos Card");
                trackCardClick("similar_pictures");
                intent = new Intent(this, PicSimilarActivity.class);
            } else if (card.getId() == AppRecommendation.TYPE_NOTIFICATION_CLEANER) {
                EventLogger2.logEvent("清理结果-通知栏清理", "CleanResult - Notification Clean Card");
                trackCardClick("notification_cleaner");

                // Opens the quiet notifications screen only when the switch is on and notification
                // access is enabled. Otherwise it opens the intro with type 1 (switch on, access
                // off) or type 0 (switch off).
                if (QuietPreferences.getPreference(this).getBoolean("quiet_notifications_switch", false)) {
                    if (NotificationAccessChecker.isEnabled(getApplicationContext())) {
                        intent = new Intent(this, QuietNotificationsActivity.class);
                    } else {
                        intent = new Intent(this, QuietNotificationsIntroActivity.class);
                        intent.putExtra("type", 1);
                    }
                } else {
                    intent = new Intent(this, QuietNotificationsIntroActivity.class);
                    intent.putExtra("type", 0);
                }

            } else if (cid == AppRecommendation.TYPE_SMART_LOCK) {
                EventLogger2.logEvent("清理结果-打开充电界面", "CleanResult - Click Smart Lock Card");
                clickedCardView = view;
                trackCardClick("smart_lock");

                // The quick-charge screen is started in a new task; the smart lock values are set
                // right after the intent is built.
                intent = ScreenStateMonitor.getQuickChargActivityIntent(this, new Intent());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                BatteryUtil.setSmartLockStatusValue(true);
                AdUtils.setClickSmartLockSettings(ApplicationEx.getInstance(), true);

            } else if (cid == AppRecommendation.TYPE_STOP_AUTO_RESTART) {
                clickedCardView = view;
                trackCardClick("stop_auto_restart");
                // Already granted: a toast is shown and the card animates away.
                if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                    ToastUtils.showToast(this, this.getResources().getString(R.string.screen_on_permission_granted));
                    removeCardWithAnimation(card);
                } else {
                    intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    EventBus.getDefault().post(new PairHolder(1, 7));
                }


            } else if (cid == AppRecommendation.TYPE_COMPLETELY_CLEAN) {
                clickedCardView = view;

                trackCardClick("completely_clean");
                if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                    ToastUtils.showToast(this, this.getResources().getString(R.string.screen_on_permission_granted));
                    removeCardWithAnimation(card);
                } else {
                    intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    EventBus.getDefault().post(new PairHolder(1, 3));
                }


            } else if (cid == AppRecommendation.TYPE_NETWORK_ANALYSIS) {
                clickedCardView = view;
                trackCardClick("improve_network_analysis");
                if (AppLockUtil.isUsageStatsPermissionGranted(getApplicationContext())) {
                    ToastUtils.showToast(this, this.getResources().getString(R.string.screen_on_permission_granted));
                    removeCardWithAnimation(card);
                } else {
                    intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    EventBus.getDefault().post(new PairHolder(3, 8));
                }


            } else if (cid == AppRecommendation.TYPE_RAM_OVERUSE) {
                clickedCardView = view;
                trackCardClick("avoid_ram_overuse");
                if (AppLockUtil.isUsageStatsPermissionGranted(getApplicationContext())) {
                    ToastUtils.showToast(this, this.getResources().getString(R.string.screen_on_permission_granted));
                    removeCardWithAnimation(card);
                } else {
                    intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    EventBus.getDefault().post(new PairHolder(3, 9));
                }


            } else if (cid == AppRecommendation.TYPE_ANTIVIRUS) {
                trackCardClick("antivirus");
                intent = new Intent(this, AntivirusActivity.class);
                intent.putExtra("from", 4);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            if (intent != null) {
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reports the click on a new thread under a key for resultMode; other modes report nothing,
     * and errors are swallowed.
     */
    private void trackCardClick(final String cardName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (resultMode == 5) {
                        resultCardTracker.clickResultCard("SIMILAR_PIC", cardName);
                    } else if (resultMode == 6) {
                        resultCardTracker.clickResultCard("APP_UNINSTALL", cardName);
                    } else if (resultMode == 7) {
                        resultCardTracker.clickResultCard("SYSTEM_CACHE", cardName);
                    } else if (resultMode == 9) {
                        resultCardTracker.clickResultCard("QUIETNOTIFICATION_CLEAN", cardName);
                    } else if (resultMode == 10) {
                        resultCardTracker.clickResultCard("UNINSTALL_RESIDUAL_CLEAN", cardName);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Loads resultAdType for the placement of resultMode; modes other than 5, 6, 7, 9 and 10 use
     * fullscreenAdLoadTime. Example: a value of 3000 turns on the ad-first layout and lets
     * animateRotateIn wait up to 3 s for an ad.
     */
    private void loadResultAdType() {
        if (resultMode == 5) {
            resultAdType = ServerConfig.getInstance().getResultPageAdType("SIMILAR_PICTURES_RESULT");
        } else if (resultMode == 6) {
            resultAdType = ServerConfig.getInstance().getResultPageAdType("APP_UNINSTALL_RESULT");
        } else if (resultMode == 7) {
            resultAdType = ServerConfig.getInstance().getResultPageAdType("SYSTEM_CACHE_RESULT");
        } else if (resultMode == 9) {
            resultAdType = ServerConfig.getInstance().getResultPageAdType("NOTIFICATION_CLEAN_RESULT");
        } else if (resultMode == 10) {
            resultAdType = ServerConfig.getInstance().getResultPageAdType("UNINSTALL_RESIDUAL_CLEAN_RESULT");
        } else {
            resultAdType = ServerConfig.getInstance().fullscreenAdLoadTime.get();
        }
    }

    /**
     * Reads the ordered network list for placement s; an error or a null or empty result gives
     * facebook then admob.
     */
    private void loadNativePriority(final String s) {
        try {
            priorityNetworks = AdPriorityManager2.initInstance(getApplicationContext(), (ApplicationEx) getApplication()).getPriorityList(getApplicationContext(), s);
        } catch (Exception e) {
        }

        if (priorityNetworks == null || priorityNetworks.size() == 0) {
            priorityNetworks = new ArrayList<>();
            priorityNetworks.add("facebook");
            priorityNetworks.add("admob");
        }
    }

    /**
     * Reads the interstitial list for s; an error or a null or empty result gives a single
     * admob_interstitial entry. The shown code checks only the list's size.
     */
    private void loadInterstitialPriority(final String s) {
        try {
            interstitialNetworks = AdPriorityManager2.initInstance(getApplicationContext(), (ApplicationEx) getApplication()).getPriorityList(getApplicationContext(), s);
        } catch (Exception e) {
        }

        if (interstitialNetworks == null || interstitialNetworks.size() == 0) {
            interstitialNetworks = new ArrayList<>();
            interstitialNetworks.add("admob_interstitial");
        }
    }

    /**
     * Only the first permission-type card in list order is checked, because the loop breaks on it
     * whether the permission is granted or not. Example: [app manager, stop auto restart, RAM
     * overuse] checks only stop auto restart. The usage-access cards are checked only on API 21
     * and above.
     */
    private void checkPermissionCards() {
        if (cards != null && cards.size() > 0 && clickedCardView != null) {
            try {
                for (AppRecommendation card : cards) {
                    int cid = card.getId();
                    if (cid == AppRecommendation.TYPE_SMART_LOCK) {
                        if (BatteryUtil.getSmartLockStatusValue()) {
                            ToastUtils.showToast(this, this.getResources().getString(R.string.screen_on_permission_granted));
                            removeCardWithAnimation(card);
                        }
                        break;
                    } else if (cid == AppRecommendation.TYPE_STOP_AUTO_RESTART) {
                        if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                            ToastUtils.showToast(this, this.getResources().getString(R.string.screen_on_permission_granted));
                            removeCardWithAnimation(card);
                        }
                        break;
                    } else if (cid == AppRecommendation.TYPE_COMPLETELY_CLEAN) {
                        if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                            ToastUtils.showToast(this, this.getResources().getString(R.string.screen_on_permission_granted));
                            removeCardWithAnimation(card);
                        }
                        break;
                    } else if (cid == AppRecommendation.TYPE_NETWORK_ANALYSIS) {
                        if (android.os.Build.VERSION.SDK_INT >= 21) {
                            if (!AppLockUtil.UsagetatsPermissionIsBlocking(this)) {
                                ToastUtils.showToast(this, this.getResources().getString(R.string.screen_on_permission_granted));
                                removeCardWithAnimation(card);
                            }
                        }
                        break;
                    } else if (cid == AppRecommendation.TYPE_RAM_OVERUSE) {
                        if (android.os.Build.VERSION.SDK_INT >= 21) {
                            if (!AppLockUtil.UsagetatsPermissionIsBlocking(this)) {
                                ToastUtils.showToast(this, this.getResources().getString(R.string.screen_on_permission_granted));
                                removeCardWithAnimation(card);
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Finds the summary, card and close views and resets the animation flags. It must run after
     * readIntentExtras, because setupCloseClick reads resultAdType, preferAd and closeMode.
     */
    private void bindViews() {
        viewQuery = new com.androidquery.AQuery(this);
        resultSummary = findViewById(R.id.result_summary);
        summaryTop = findViewById(2131558508);
        pulseView = findViewById(R.id.check_pulse);
        checkIcon = findViewById(R.id.check_icon);
        arrowView = findViewById(R.id.arrow_icon);
        iconTopA = findViewById(R.id.el_card_icon_1);
        iconTopB = findViewById(R.id.el_card_icon_2);
        iconBottomA = findViewById(R.id.el_card_icon_3);
        summaryAnchor = findViewById(R.id.summary_anchor_top);
        bottomSheet = findViewById(R.id.sliding_panel2);
        hiddenPanel = findViewById(R.id.hiden_panel);
        expandPanel = findViewById(R.id.expand_panel);
        cardIconA = findViewById(R.id.imag_res_light);
        cardIconB = findViewById(R.id.imag_res_light_2);
        settingsIcon = (ImageView) findViewById(R.id.settings_icon1);
        settingsIconAlt = (ImageView) findViewById(R.id.settings_icon2);
        pageHeaderA = findViewById(R.id.page_header_card_type_a);
        pageHeaderB = findViewById(R.id.page_header_card_type_b);
        sideIconA = findViewById(R.id.el_card_icon_4);
        sideIconB = findViewById(2131558529);
        sideIconC = findViewById(2131558549);
        footerView = findViewById(R.id.page_footer_card_type_d);
        shareIcon = (ImageView) findViewById(R.id.share_icon1);
        shareIconAlt = (ImageView) findViewById(R.id.share_icon2);
        closeIcon = (ImageView) findViewById(R.id.top_close_icon);
        closeLabel = (TextView) findViewById(R.id.top_close_text);
        closeArea = findViewById(R.id.close_area);
        hintView = findViewById(R.id.result_update_hint_text);
        // Reset here so the page starts with no ad placed and no slide done.
        slideShown = false;
        animationStarted = false;
        pendingShow = false;
        adSlot = 0;
        adPanelFlag = false;
        buttonShown = false;
        resultDismissed = false;
        animationStep = 0;
        bottomCardA = findViewById(R.id.el_card_type_1);
        bottomCardPanel = findViewById(R.id.bottom_card_panel);
        rootBackground = findViewById(R.id.root_layout);

        // Share and close setup need the views found above.
        setupShareButtons();
        setupCloseClick();
    }

    /**
     * Sets up the close controls for the ad-first layout only; if resultAdType is 0 or preferAd is
     * false at creation, nothing is set.
     */
    private void setupCloseClick() {
        if (resultAdType > 0 && preferAd) {
            if (closeMode == 0) {
                closeIcon.setVisibility(View.GONE);
                closeLabel.setVisibility(View.GONE);
            } else if (closeMode == 1) {
                closeArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            } else if (closeMode == 2) {
                closeArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Switches to the card layout: resets the once-only guard, skips the
                        // summary animation, turns off ad-first and asks for the card list.
                        cardExpandedFlag = false;
                        skipAnimation = true;
                        preferAd = false;

                        resultAdType = 0;
                        Message message = Message.obtain();
                        message.what = 6;
                        handler.sendMessage(message);

                        try {
                            // Facebook entries are removed but networkIndex is kept, so the reload
                            // starts at whatever entry now sits at that index. Example: [facebook,
                            // admob] at index 0 becomes [admob], and index 0 now loads admob.
                            ListIterator<String> iterator = priorityNetworks.listIterator();
                            while (iterator.hasNext()) {
                                String nw = iterator.next();
                                if (nw.equals("facebook") || nw.equals("facebook_ecpm_floor") || nw.equals("facebook_ecpm_floor1")) {
                                    priorityNetworks.remove(nw);
                                }
                            }
                        } catch (Exception e) {
                        }

                        loadAdAtIndex(networkIndex);
                    }
                });
            }
        }
    }

    /**
     * When the agreement flag is set and the language is not "in", share_icon1 and settings_icon1
     * are hidden and two other views are shown; otherwise the reverse.
     */
    private void setupShareButtons() {
        boolean agree = AgreementPrefs.getIsAgreeShowDialog(this);

        Locale current = getResources().getConfiguration().locale;
        if (agree && !current.getLanguage().equals("in")) {
            viewQuery.id(R.id.share_icon1).visibility(View.GONE);
            viewQuery.id(R.id.settings_icon1).visibility(View.GONE);
            viewQuery.id(2131558525).visible();
            viewQuery.id(2131558545).visible();
        } else {
            viewQuery.id(R.id.share_icon1).visibility(View.VISIBLE);
            viewQuery.id(R.id.settings_icon1).visibility(View.VISIBLE);
            viewQuery.id(2131558525).visibility(View.GONE);
            viewQuery.id(2131558545).visibility(View.GONE);
        }

        // settings_icon2 and share_icon2 both get the settings icon and open the feedback dialog;
        // once the dialog shows, each is swapped for its partner icon.
        viewQuery.id(R.id.settings_icon2).image(FontIconDrawable.inflate(FullScreenResultActivity.this, R.xml.settings_icon)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackDialog customFeedbackFactory = new FeedbackDialog(FullScreenResultActivity.this, true);
                customFeedbackFactory.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        viewQuery.id(R.id.settings_icon2).visibility(View.GONE);
                        viewQuery.id(R.id.settings_icon1).visibility(View.VISIBLE);
                    }
                });
                customFeedbackFactory.show();
            }
        });
        viewQuery.id(R.id.share_icon2).image(FontIconDrawable.inflate(FullScreenResultActivity.this, R.xml.settings_icon)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackDialog customFeedbackFactory = new FeedbackDialog(FullScreenResultActivity.this, true);
                customFeedbackFactory.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        viewQuery.id(R.id.share_icon2).visibility(View.GONE);
                        viewQuery.id(R.id.share_icon1).visibility(View.VISIBLE);
                    }
                });
                customFeedbackFactory.show();
            }
        });
        // share_icon1 and settings_icon1 both get the share icon and share the same formatted
        // text.
        viewQuery.id(R.id.share_icon1).image(FontIconDrawable.inflate(FullScreenResultActivity.this, R.xml.share_icon)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger2.logEvent("Share(ResultPage)");
                String shareText = String.format(getString(R.string.share_text), getString(R.string.powered_by));
                ShareUtil.shareInfo2Friends(shareText, FullScreenResultActivity.this);
            }
        });
        viewQuery.id(R.id.settings_icon1).image(FontIconDrawable.inflate(FullScreenResultActivity.this, R.xml.share_icon)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger2.logEvent("Share(ResultPage)");
                String shareText = String.format(getString(R.string.share_text), getString(R.string.powered_by));
                ShareUtil.shareInfo2Friends(shareText, FullScreenResultActivity.this);
            }
        });
        viewQuery.id(R.id.top_close_icon).image(FontIconDrawable.inflate(FullScreenResultActivity.this, 2131034146));
    }

    /**
     * Sets the top title for resultMode and routes taps on top_close_area to onClick.
     */
    private void setupTitle() {
        switch (resultMode) {
            case 5:
                viewQuery.id(R.id.top_close_text).text(getResources().getString(R.string.res_similar_tittle));
                break;
            case 6:
                viewQuery.id(R.id.top_close_text).text(getResources().getString(R.string.result_title_uninstalled));
                break;
            case 7:
                viewQuery.id(R.id.top_close_text).text(R.string.result_system_cache);
                break;
            case 9:
                viewQuery.id(R.id.top_close_text).text(getResources().getString(R.string.result_title_notifications));
                break;

            case 10:
                TextView closeText = (TextView) findViewById(R.id.top_close_text);
                // Mode 10 puts the app name from the "appName" extra into an HTML string shown on
                // one line, cut in the middle when too long.
                closeText.setText(Html.fromHtml(getResources().getString(R.string.res_remove_residual_text, getIntent().getStringExtra("appName"))));
                closeText.setPadding(0, 0, ViewUtils.dpToPx(this, 16), 0);
                closeText.setSingleLine();
                closeText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                break;
            default:
                break;
        }
        viewQuery.id(R.id.top_close_area).clicked(this);
    }

    /**
     * Reads the "results" extra (default 0) and fills the result texts. Mode 7 with 0 sets
     * emptyResult before showResultSizes, so the empty variant is used; mode 9 uses
     * notificationCount instead. Finally the views of the unused variant are hidden.
     */
    private void setupResultText() {
        switch (resultMode) {
            case 5:
                viewQuery.id(2131558514).text(getResources().getString(R.string.results));
                long result = getIntent().getLongExtra("results", 0);
                showResultSizes(result);
                break;
            case 6:
                long userApps = getIntent().getLongExtra("results", 0);
                showResultSizes(userApps);
                break;
            case 7:
                long sizeValue = getIntent().getLongExtra("results", 0);
                if (sizeValue == 0) {
                    emptyResult = true;
                }
                showResultSizes(sizeValue);
                break;
            case 9:
                showResultSizes(0);
                break;
            case 10:
                showResultSizes(getIntent().getLongExtra("results", 0));
                break;
            default:
                break;
        }

        if (emptyResult) {
            iconTopA.setVisibility(View.GONE);
            bottomCardA.setVisibility(View.GONE);
        } else {
            iconTopB.setVisibility(View.GONE);
            iconBottomA.setVisibility(View.GONE);
        }


    }

    /**
     * Writes the same text to three views that belong to different layout variants. Mode 6 shows
     * an app count when "show_app_number" is true and a disk size otherwise. Mode 9 with no
     * notifications leaves the texts as they were inflated.
     */
    private void showResultSizes(long sizeValue) {
        switch (resultMode) {
            case 5:
                viewQuery.id(2131558515).text(SizeFormatter.valueToDiskSize(sizeValue));
                viewQuery.id(R.id.clean_result_text).text(SizeFormatter.valueToDiskSize(sizeValue));
                viewQuery.id(R.id.alt_text).text(SizeFormatter.valueToDiskSize(sizeValue));
                break;
            case 6:
                viewQuery.id(2131558514).text(getResources().getString(R.string.results));
                if (getIntent().getBooleanExtra("show_app_number", false))  {
                    viewQuery.id(2131558515).text(getString(R.string.result_uninstalled, sizeValue));
                    viewQuery.id(R.id.clean_result_text).text(getString(R.string.result_uninstalled, sizeValue));
                    viewQuery.id(R.id.alt_text).text(getString(R.string.result_uninstalled, sizeValue));
                } else {
                    viewQuery.id(2131558515).text(SizeFormatter.valueToDiskSize(sizeValue));
                    viewQuery.id(R.id.clean_result_text).text(SizeFormatter.valueToDiskSize(sizeValue));
                    viewQuery.id(R.id.alt_text).text(SizeFormatter.valueToDiskSize(sizeValue));
                }
                break;
            case 7:
                if (emptyResult) {
                    viewQuery.id(R.id.result_empty_text).text(R.string.result_clean_already);
                    viewQuery.id(2131558529).text(R.string.result_clean_already);
                    viewQuery.id(2131558549).text(R.string.result_clean_already);

                } else {
                    viewQuery.id(2131558514).text(getResources().getString(R.string.results));
                    viewQuery.id(2131558515).text(SizeFormatter.valueToDiskSize(sizeValue));
                    viewQuery.id(R.id.clean_result_text).text(SizeFormatter.valueToDiskSize(sizeValue));
                    viewQuery.id(R.id.alt_text).text(SizeFormatter.valueToDiskSize(sizeValue));
                }
                break;
            case 9:
                viewQuery.id(2131558514).text(getResources().getString(R.string.results));
                if (notificationCount > 0) {
                    viewQuery.id(2131558515).text(String.format(getResources().getString(R.string.result_smart_notifications_text), notificationCount));
                    viewQuery.id(R.id.clean_result_text).text(String.format(getResources().getString(R.string.result_smart_notifications_text), notificationCount));
                    TextView mTextView = (TextView) findViewById(R.id.alt_text);
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    mTextView.setText(String.format(getResources().getString(R.string.result_smart_notifications_text), notificationCount));
                }
                break;

            case 10:
                viewQuery.id(2131558514).text(getResources().getString(R.string.results));
                viewQuery.id(2131558515).text(SizeFormatter.valueToDiskSize(sizeValue));
                viewQuery.id(R.id.clean_result_text).text(SizeFormatter.valueToDiskSize(sizeValue));
                viewQuery.id(R.id.alt_text).text(SizeFormatter.valueToDiskSize(sizeValue));
                break;
            default:
                break;
        }
    }


    /**
     * Reads the intent extras and server config, creates the handler, tracker and card manager,
     * registers the home key receiver and loads resultAdType. onCreate calls it first because the
     * later steps use these fields.
     */
    private void readIntentExtras() {
        lastUpdateTime = 0;

        fbEventLogger = AppEventsLogger.newLogger(getApplicationContext());
        // Defaults to 5 when the extra is missing.
        resultMode = getIntent().getIntExtra("result_mode", 5);

        try {
            fromToolbar = getIntent().getIntExtra("fromToolBar", 0);
            warningSource = getIntent().getIntExtra("fromWarning", 0);


            toMain = getIntent().getBooleanExtra("tomain", false);
            if (getIntent() != null) {
                fromDeviceStates = getIntent().getBooleanExtra("from_device_states", false);
                notificationCount = getIntent().getIntExtra("notificationSize", 0);

                loadAdFlag = getIntent().getIntExtra("isLoadAd", 0);


            }


            // Records that the result page has been opened at least once.
            boolean clickResultEnter = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("open_result_page", false);
            if (!clickResultEnter) {
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("open_result_page", true).apply();
            }

            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

        } catch (Exception e) {

        }
        // Read after the try block, so a failure inside it still sets closeMode.
        closeMode = ServerConfig.getInstance().resultPageExitType.get();

        resultCardTracker = new AdReporter(this);
        autostart = getIntent().getBooleanExtra("isAutostart", false);
        // Created before any step that sends messages.
        handler = new ResultHandler(this);
        cardsReady = false;
        cardManager = new ResultCardManager(this, resultMode, autostart);

        registerHomeKeyReceiver();

        loadResultAdType();

        // Switches for the entry and exit interstitials.
        admobInterstitialEnabled = ServerConfig.getInstance().interstitialFrontResult.get();

        backInterstitialEnabled = ServerConfig.getInstance().interstitialBackResult.get();
    }


    /**
     * The order matters: extras and handler first, then views, texts and cards, then the priority
     * lists and userType, then the entry interstitial, and last the first ad request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_full_screen);

        readIntentExtras();
        bindViews();
        setupTitle();
        setupResultText();
        initCardList();
        initAdPriorities();
        showInterstitialAd();
        retryLoadAd();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }


        // The interstitials held by the application are released when the page ends.
        if (ApplicationEx.getInstance().getInterstitialAd() != null) {
            ApplicationEx.getInstance().setInterstitialAd(null);
        }
        if (ApplicationEx.getInstance().getInterstitialAdFB() != null) {
            ApplicationEx.getInstance().setInterstitialAdFB(null);
            ApplicationEx.getInstance().setInterstitialAdType("");
        }
        if (mopubBanner != null) {
            mopubBanner.destroy();
        }
        // Drops all messages and runnables still queued on handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After the user returns from a settings screen, a permission card whose permission is now
        // granted is removed.
        if (cardExpandedFlag) {
            checkPermissionCards();
        }
        // Skips the show log once after an entry interstitial.
        if (resumeTracked) {
            logResultShow();
        } else {
            resumeTracked = true;
        }
    }

    /**
     * Logs a page show for modes 5, 6, 7 and 9; mode 9 adds the notification count.
     */
    private void logResultShow() {
        try {
            if (resultMode == 5) {
                EventLogger2.logEvent("相似图片结果页-展示", "DuplicatePhotos ResultPage", true);
            } else if (resultMode == 6) {
                EventLogger2.logEvent("应用卸载结果页-展示", "AppUninstall ResultPage", true);
            } else if (resultMode == 7) {
                EventLogger2.logEvent("系统缓存结果页-展示", "SystemCache ResultPage", true);
            } else if (resultMode == 9) {
                Map params = new HashMap<>();
                params.put("清理应用数", "" + notificationCount);
                EventLogger2.logEvent("静默通知结果页-展示", params, true);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_close_area:
                onBackPressed();
                break;
            default:
                break;
        }
    }



    /**
     * Ignored until actionReady. Then it routes warning-source and mode 10 exits to MainActivity,
     * may show an exit interstitial, and finishes the page.
     */
    @Override
    public void onBackPressed() {
        if (!actionReady || backHandled) {
            return;
        }

        if (!adLoaded) {
            EventLogger2.logEvent("全屏结果页没加载广告回退", "FullScreenNoAdClickBack");
        }

        // warningSource 2 opens the main page on the device tab; warningSource 1 and mode 10 open
        // it plainly with CLEAR_TOP.
        if (warningSource == 2) {
            Intent intent = new Intent(FullScreenResultActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("todevice", 1);
            intent.putExtra("mainpageTab", 2);
            intent.putExtra("deviceInfoTab", 1);
            startActivity(intent);
        } else if (warningSource == 1) {
            Intent intent = new Intent(FullScreenResultActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (resultMode == 10) {
            Intent intent = new Intent(FullScreenResultActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }


        // An exit interstitial is shown only when the page is not in the ad-first layout, but
        // interstitialShown is set even when none is shown.
        if (backInterstitialEnabled && !interstitialShown && interstitialNetworks != null && interstitialNetworks.size() > 0) {
            if (ApplicationEx.getInstance().getInterstitialAd() != null) {

                interstitialShown = true;

                if (!preferAd || resultAdType == 0) {

                    ApplicationEx.getInstance().getInterstitialAd().show();
                    AdStatsCollector.getInstance().collectionAdShow();
                    EventLogger2.setAdmobInterstitial("结果页按Back");

                    int times = AdPriorityManager2.getTodayShowInterstitialAdTimes();
                    PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(), "interstitial_ad_show_times", times + 1);


                }

            } else if (ApplicationEx.getInstance().getInterstitialAdFB() != null) {
                interstitialShown = true;
                if (!preferAd || resultAdType == 0) {
                    ApplicationEx.getInstance().getInterstitialAdFB().show();
                    AdStatsCollector.getInstance().collectionAdShow();
                    int times = AdPriorityManager2.getTodayShowInterstitialAdTimes();
                    PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(), "interstitial_ad_show_times", times + 1);


                }
            }
        }

        // Finishes the page after any intent or interstitial above has been started.
        super.onBackPressed();

    }

    /**
     * Waits 400 ms, then plays the summary rise once up and back.
     */
    private void animateCardsUpDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateCardsUp(500, 1);
            }
        }, 400);
    }

    /**
     * Moves resultSummary up from 0 by the height of summaryTop plus its own height and then back,
     * because repeat 1 with REVERSE plays it twice. Example: with summaryTop 100 px tall and the
     * summary 300 px, it goes 0 to -400 and back over 1 s.
     */
    private void animateCardsUp(long duration, int repeat) {
        ValueAnimator posAnim = ValueAnimator.ofInt(0, summaryTop.getTop() - summaryTop.getBottom() - resultSummary.getHeight());
        posAnim.setDuration(duration);
        posAnim.setRepeatCount(repeat);
        posAnim.setRepeatMode(ValueAnimator.REVERSE);
        posAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();

                resultSummary.setTranslationY(animatedValue);
            }
        });
        posAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                resultSummary.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The empty variant hides the two size texts and shows the empty text.
                if (emptyResult) {
                    viewQuery.id(2131558514).visibility(View.GONE);
                    viewQuery.id(2131558515).visibility(View.GONE);
                    viewQuery.id(R.id.result_empty_text).visible();
                } else {
                    viewQuery.id(2131558514).visibility(View.VISIBLE);
                    viewQuery.id(2131558515).visibility(View.VISIBLE);
                }
                animateRotateIn();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        posAnim.start();
    }

    /**
     * Rotates the check icon to 45° with an overshoot while fading it in, then pulses pulseView,
     * then waits for an ad before message 20 runs skipToResult.
     */
    private void animateRotateIn() {
        ValueAnimator anim = ValueAnimator.ofInt(0, 45);
        anim.setDuration(500);
        anim.setInterpolator(new OvershootInterpolator(5));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                checkIcon.setRotation(animatedValue);
                // Alpha follows the angle: 0° is transparent and 45° is opaque.
                checkIcon.setAlpha(animatedValue * 1.0f / 45);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                checkIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pulseView.setVisibility(View.VISIBLE);
                // The scale goes from 0 to 1 and back to 0 in 1 s.
                ValueAnimator pulseAnim = ValueAnimator.ofFloat(0, 1, 0);
                pulseAnim.setDuration(1000);
                pulseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animatedValue = (float) animation.getAnimatedValue();
                        pulseView.setScaleX(animatedValue);
                        pulseView.setScaleY(animatedValue);
                    }
                });
                pulseAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        Animation pulseAlphaAnim = AnimationUtils.loadAnimation(FullScreenResultActivity.this, R.anim.abc_fade_in);
                        pulseView.startAnimation(pulseAlphaAnim);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pulseView.setVisibility(View.GONE);
                        final long startTime = System.currentTimeMillis();
                        // wait for an ad until the configured result-page ad time has passed
                        TaskRunner.run(new Runnable() {
                            @Override
                            public void run() {
                                // Waits while there is no ad and the elapsed time is within
                                // resultAdType ms. With resultAdType 0 and no ad, it breaks after
                                // at most one 20 ms sleep; an ad that is already loaded sends
                                // message 20 at once.
                                while (!adLoaded) {
                                    if (System.currentTimeMillis() - startTime <= resultAdType) {
                                        SystemClock.sleep(20);
                                    } else {
                                        break;
                                    }
                                }
                                Message message = Message.obtain();
                                message.what = 20;
                                handler.sendMessage(message);
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                pulseAnim.start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();


    }

    /**
     * Binds flashRunnable to container and starts the first sweep at once.
     */
    private void scheduleButtonFlash(final View container) {
        flashRunnable = new Runnable() {
            @Override
            public void run() {
                showButtonFlashAnimation(container);
            }
        };
        showButtonFlashAnimation(container);
    }
}
