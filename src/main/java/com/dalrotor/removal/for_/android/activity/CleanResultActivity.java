/*
 * Shows the outcome of a finished run: bytes freed, apps stopped or a temperature drop, chosen by
 * result_mode. It then fills the screen with recommendation cards and at most one native or banner
 * ad. onCreate reads the intent and server settings, binds views, writes the result figures, asks
 * the card manager for cards and may play an interstitial first, after which chained animators
 * slide the result panel and card list in. Ads are tried in a server-ordered priority list: each
 * failure callback bumps adIndex and calls loadAdByIndex again, and running off the end of the
 * list or meeting a "none" entry just shows the cards. Background TaskRunner jobs poll flags
 * (animation done, cards animated, guide dialog released, ad loaded) and hand the follow-up to
 * ResultHandler, which runs it on the main thread only while the activity is alive; preloaded ads
 * held by the application object are picked up through EventBus events or in onResume while
 * waitingForAd is set.
 */
package com.dalrotor.removal.for_.android.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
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
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.DateUtils;
import com.fentedex.util.DensityUtil;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.ShortcutUtil;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.AdUtils;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.ads.AdIdProvider;
import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.prefs.InstallPrefsCache;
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
import com.dalrotor.removal.for_.android.common.BaiduShowPolicy;
import com.dalrotor.removal.for_.android.ads.AdReporter;
import com.dalrotor.removal.for_.android.ads.AdRequests;
import com.dalrotor.removal.for_.android.antivirus.AntivirusActivity;
import com.dalrotor.removal.for_.android.card.NotificationAccessChecker;
import com.dalrotor.removal.for_.android.locker.AppLockSettingActivity;
import com.dalrotor.removal.for_.android.locker.ApplockStep1Activity;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.manager.ScreenStateMonitor;
import com.dalrotor.removal.for_.android.manager.ResultCardManager;
import com.dalrotor.removal.for_.android.model.adapter.ResultCardAdapter;
import com.dalrotor.removal.for_.android.model.bean.AppRecommendation;
import com.dalrotor.removal.for_.android.model.event.CodeLabel;
import com.dalrotor.removal.for_.android.model.event.BaiduAdLoadedEvent;
import com.dalrotor.removal.for_.android.model.event.FbAdLoadedEvent;
import com.dalrotor.removal.for_.android.model.event.FbEcpmAdLoadedEvent;
import com.dalrotor.removal.for_.android.model.event.MopubNativeAdLoadedEvent;
import com.dalrotor.removal.for_.android.model.event.PairHolder;
import com.dalrotor.removal.for_.android.quietnotifications.QuietNotificationsActivity;
import com.dalrotor.removal.for_.android.quietnotifications.QuietNotificationsIntroActivity;
import com.dalrotor.removal.for_.android.quietnotifications.QuietPreferences;
import com.dalrotor.removal.for_.android.service.accessibility.PowerAccessibilityService;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.dalrotor.removal.for_.android.view.CustomListView;
import com.dalrotor.removal.for_.android.view.FlashView;
import com.dalrotor.removal.for_.android.view.FloatToast;
import com.dalrotor.removal.for_.android.view.RocketView;
import com.dalrotor.removal.for_.android.view.dialog.NotificationCleanerGuideDialog;
import com.dalrotor.removal.for_.android.view.dialog.PowerBoostGuideDialog;
import com.dalrotor.removal.for_.android.view.dialog.ShakeOkDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The View.OnClickListener part serves a single back control, wired in applyResultMode, and
 * onClick sends that view to onBackPressed. Every background wait in this class ends by sending a
 * message to handler rather than touching views itself, so view changes stay on the main looper.
 */
public class CleanResultActivity extends SystemDialogWatchActivity implements View.OnClickListener {
    private NativeAppInstallAdView installAdView;
    /**
     * Read from the global preferences in initFromIntent. A value of 1 or 2 can make this a
     * first-show result, and when the card animation ends it picks which guide dialog to try: 1
     * the clean guide, 2 the memory boost guide.
     */
    private long launchNumber;
    /**
     * From the isShortCut extra; when true, back goes to MainActivity with CLEAR_TOP and this
     * screen finishes.
     */
    private boolean fromShortcut;
    /**
     * Server exit type for the top-of-result ad. 0 hides the back icon and title and later swaps
     * the back icon's image, 1 makes closeButton act as back, and 2 makes closeButton drop the top
     * ad and rerun the chain without facebook sources. A nonzero value also shows closeButton when
     * a facebook ad fills the top slot.
     */
    private int adShowMode;
    private ImageView backIcon;
    private View closeButton;
    private TextView titleText;
    /**
     * From the isFromSmartLock extra; when true, back returns to MainActivity with CLEAR_TOP and
     * finishes, the same as a shortcut launch.
     */
    private boolean isFromSmartLock;
    /**
     * Set by the adShowMode 2 close button. It makes showResultCard keep the progress view, makes
     * startPendingAnimations skip the icon scale-in, and makes animateResultPanel first slide the
     * bottom panel off the screen.
     */
    private boolean isRetry;
    private View headerView;
    /**
     * How much of a facebook native ad is registered as clickable. 0 is the button only, 1 adds
     * title, body, icon and AdChoices, and 2 or more also adds the bare click area.
     * loadRemoteConfig keeps it within 0 to 3, and an active VPN sets it to 1 when an ad is bound.
     */
    private int adLevel;
    /**
     * The priority-list entry being requested. Facebook click handlers reuse it to ask for a
     * replacement ad under the same placement key.
     */
    private String currentAdSource;
    /**
     * The adModePre extra. onResume uses it as the adLastLoadTime key for a preloaded ad and, for
     * an eCPM facebook ad, to choose fbAdType 1 when it equals facebook_ecpm_floor (ignoring case)
     * or 2 otherwise.
     */
    private String adModePrefix;
    private View hintView;
    private FrameLayout admobResultContainer;
    private FrameLayout fbAdContainer;
    private RelativeLayout fbAdView;
    private com.facebook.ads.NativeAd fbNativeAd;
    private AdChoicesView fbAdChoicesView;
    /**
     * Backing list of cardAdapter. setupCardList creates it and updateCardList refills it in
     * place, so the adapter keeps the same list object. Row click positions index into it
     * directly.
     */
    List<AppRecommendation> cardList;
    private View cardPanelDefault;
    private View cardPanelHighlight;
    private View cardListPanel;
    private View iconCircleA;
    private View iconCircleB;
    private View resultIconCircleA;
    private View resultIconCircleB;
    private View resultIconCircleC;
    private View iconCircleC;
    private ImageView iconImageA;
    private ImageView iconImageB;
    private View iconCircleD;
    private View iconCircleE;
    private ImageView iconImageC;
    private ImageView iconImageD;
    private View progressView;
    private View bottomPanel;
    private View rocketPanel;
    private RocketView rocketView;
    /**
     * The degrees dropped as shown to the user, either in Celsius or converted to the Fahrenheit
     * scale. updateTemperature sets it on a worker thread; the text setters and logResultShown
     * read it later.
     */
    private int temperatureValue;
    /**
     * From emptyClickLimitedResult. When true, the click area gets a touch listener that starts
     * scheduleAdReveal on release; when false, the ad's own click callback starts it instead.
     */
    private boolean adClickEnabled;
    private LinearLayout defaultAdContainer;
    private LinearLayout defaultAdView;
    private FrameLayout admobAdContainer;
    /**
     * Which facebook placement filled the ad: 0 facebook, 1 facebook_ecpm_floor, 2
     * facebook_ecpm_floor1. It picks the loadFacebookAd type for the replacement after a click,
     * and the adLastLoadTime key that is refreshed when full-screen video closes.
     */
    private int fbAdType;
    private AdChoicesView fbResultAdChoicesView;
    /**
     * Ordered ad source names from AdPriorityManager2, or facebook then admob when none come back;
     * adIndex walks it, and the retry button removes the facebook entries from it.
     */
    private List<String> adPriorityList;
    /**
     * Holds at least one entry once loadInterstitialPriority has run. Only its size and nullness
     * are read here, as the switch for interstitials and for holding admob and facebook ads until
     * the cards have animated.
     */
    private List<String> interstitialPriorityList;
    private CustomListView cardListView;
    private ResultCardAdapter cardAdapter;
    /**
     * Row view of the last permission or smart-lock card clicked. dismissCard fades this view and
     * clears the field, and while it is non-null onResume re-checks the permission cards.
     */
    private View pendingCardView;
    /**
     * With resultMode 1, true selects the POWER_BOOST placement keys and the app-count display;
     * false selects the MEMORY_BOOST keys and a size display.
     */
    private boolean isAutostart;
    private boolean isNeedBoost;
    private View resultPanel;
    private View cardsContainer;
    private View scanView;
    private View checkIcon;
    private View checkIconCircle;
    private AQuery viewQuery;
    private View cardPlaceholderA;
    private View cardPlaceholderB;
    private View resultHeaderView;
    private View loadingCard;
    private int fromToolBar;
    /**
     * Restart callback of the button sweep. scheduleButtonFlash replaces it for each new target,
     * and the sweep's end listener reposts it 1.5 s after each sweep.
     */
    private Runnable flashRunnable;
    private ValueAnimator flashAnimator;
    private FrameLayout mopubAdContainer;
    private LinearLayout mopubAdView;
    private NativeAd.MoPubNativeEventListener mopubEventListener;
    private MoPubNative mopubNative;
    private MoPubNative.MoPubNativeNetworkListener mopubNetworkListener;
    private LinearLayout baiduAdContainer;
    private LinearLayout baiduAdView;
    private MoPubView mopubBanner;
    private FrameLayout bannerContainer;
    private FloatToast toast;
    /**
     * The tomain extra; in returnToMain it starts MainActivity either for a junk clean result or,
     * as the last fallback, for any result.
     */
    private boolean toMain;
    private AdReporter cardClickReporter;
    /**
     * Main-thread funnel for background waits. It holds the activity weakly, drops messages once
     * the activity is finishing, and onDestroy empties its queue.
     */
    private ResultHandler handler;
    private ResultCardManager cardManager;
    /**
     * Server value per result page. Above 0, together with showAdOnResult, a loaded ad goes into
     * the top result area instead of the lower containers, and playCheckAnimation also uses it as
     * the number of milliseconds to wait for an ad. Interstitials, first shows and the retry
     * button set it to 0.
     */
    private long resultAdType;
    private AppEventsLogger fbLogger;
    /**
     * Chooses how revealAdContainer shows an ad: false runs the loading-card height animation,
     * true shows the container's first child at once. revealAdContainer sets it after each run, so
     * the growing animation plays at most once per bindViews reset.
     */
    private boolean cardsShownDirect;
    /**
     * Set when the card list slide ends. With isPanelRevealed it tells ad binders whether the
     * panel has settled and an ad can be revealed immediately.
     */
    private boolean isPanelAnimationDone;
    /**
     * Set when the card list slide starts. While it is false, ad binders just make their container
     * visible so it appears with the panel.
     */
    private boolean isPanelRevealed;
    /**
     * Set by an ad binder that arrives while the card list is still sliding. The slide's end
     * listener then reveals the container selected by adContainerType after 500 ms.
     */
    private boolean pendingReveal;
    /**
     * Which lower container holds the loaded ad, read when the card slide ends: 0
     * defaultAdContainer, 1 admobAdContainer, 2 mopubAdContainer, 3 baiduAdContainer, 4
     * bannerContainer. With type 0, revealAdContainer grows the loading card to 312 dp instead of
     * 238 dp.
     */
    private int adContainerType;
    private int adRevealHeight;
    /**
     * Run type from the result_mode extra. 0 uses the JUNK_CLEAN keys and shows bytes, 1 uses the
     * MEMORY_BOOST or POWER_BOOST keys, and 2 uses the CPU_BOOST keys and shows a temperature
     * drop.
     */
    private int resultMode;
    /**
     * Passed to every ad id lookup. It is set at the end of initAdPriority, before onResume sends
     * the first request.
     */
    private String userType;
    /**
     * True when the cooling run applied a drop; logResultShown then reports temperatureValue
     * instead of No Need.
     */
    private boolean isCoolingApplied;
    private NativeContentAdView admobContentView;
    /**
     * The fromWarning extra. 2 returns to MainActivity with extras for a device-info tab, and 1
     * returns plainly.
     */
    private int fromWarning = 0;
    /**
     * The isLoadAd extra. In junk clean and power boost modes, values 1 to 5 set waitingForAd. A
     * value of 2 makes onResume show a preloaded admob ad with adType 0 instead of 1.
     */
    private int isLoadAd = 0;
    /**
     * True on a guide run chosen in initFromIntent. Ads for the lower containers are then held
     * back until isBackPressedFromAd is set, and the end of the card slide tries the guide dialog.
     */
    private boolean isFirstShow = false;
    /**
     * Set once any ad is bound. playCheckAnimation stops waiting when it is set, and
     * scheduleResultReveal then leaves a top-area ad in place instead of falling back to the
     * cards.
     */
    private boolean adLoaded = false;
    /**
     * True while an ad preloaded elsewhere is expected. The first event or onResume that finds one
     * in the application object places it and clears this, so later events are ignored. While it
     * is set, onResume checks the preloaded slots instead of calling loadAdByIndex, except on
     * memory boost results, which call it regardless.
     */
    private boolean waitingForAd = false;
    /**
     * Set when an interstitial is shown on entry or on back, so returnToMain will not show
     * another.
     */
    private boolean interstitialShown = false;
    /**
     * From interstitialFrontResult: allows an interstitial before the result animation.
     */
    private boolean interstitialEnabled = false;
    /**
     * From interstitialBackResult: allows an interstitial when leaving through returnToMain.
     */
    private boolean interstitialAdFlag = false;
    private boolean backBlocked = false;
    /**
     * Volatile because worker threads poll it. It is set when animateCardsUp starts, which
     * releases admob and facebook ads held back on memory boost results with interstitials.
     */
    private volatile boolean cardsAnimated = false;
    /**
     * Volatile gate for first-show ads; worker threads wait on it. It is set when the guide dialog
     * reports back, or right away when no guide dialog is shown.
     */
    private volatile boolean isBackPressedFromAd = false;
    /**
     * Read in onResume: true logs the result-shown event. Showing an interstitial sets it false,
     * so the resume after the interstitial skips the log once and sets it true again.
     */
    private boolean shouldShowInterstitial = true;
    /**
     * Back presses are ignored until scheduleResultReveal sets this.
     */
    private boolean isResultReady = false;
    /**
     * Position in adPriorityList of the source being tried. Failure callbacks advance it, and
     * onResume restarts the chain from it.
     */
    private int adIndex = 0;
    /**
     * Time of the last request per source name, in epoch milliseconds. loadAdByIndex requests a
     * source only when more than its server refresh interval has passed; a missing entry counts as
     * 0, so a source's first request passes the test.
     */
    private Map<String, Long> adLastLoadTime = new HashMap<>();
    /**
     * Volatile flag polled by the workers in loadAdByIndex, startPanelAnimation and
     * animateResultPanel. scheduleResultReveal sets it, and a retry clears it until the bottom
     * panel has left the screen.
     */
    private volatile boolean isAnimationDone = false;
    /**
     * Guards showResultCard and showResultPanel so the card list is brought in once. The
     * adShowMode 2 close button clears it to allow the switch from the top ad to the cards.
     */
    private boolean resultCardsShown = false;
    private boolean isLoadAdFlagUnused = false;
    private boolean adReadyFlag = false;
    private boolean isSideMode = false;
    /**
     * True when the run freed nothing or no cooling was applied. It picks the alternate card
     * panels and placeholders, and the 386 dp offset instead of 406 dp.
     */
    private boolean isNoResult = false;
    /**
     * Set by a facebook ad click. The next onResume treats it as the return from the ad: it clears
     * the flag and sends no new request.
     */
    private boolean adClicked = false;
    /**
     * Together with resultAdType above 0, this sends a loaded ad to the top result area. It is
     * cleared by interstitials, first shows, the retry button, and by scheduleResultReveal when no
     * ad arrived in time.
     */
    private boolean showAdOnResult = true;
    /**
     * Start position of a sliding panel: screen height minus 386 or 406 dp, in pixels.
     */
    private float panelOffsetY = 0.0F;
    /**
     * The card list animator built by animateResultPanel; the worker started there passes this
     * field's current value to message 5.
     */
    private ValueAnimator cardAnimator = null;
    private DuNativeAd baiduNativeAd = null;
    /**
     * Set from adLevel against allowShowAdFloatResult when a facebook ad is bound.
     * scheduleAdReveal clears it, so once that wait is running, further clicks on the same bound
     * ad do not start another.
     */
    private boolean canShowAdAfterClick = true;

    /**
     * Runs from ResultHandler message 5 right after the card list animator starts. Unless this is
     * a retry, it scales in one set of result icons chosen by isNoResult. It then asks cardManager
     * to refresh at most one async card, checked in the order power boost, app lock, game boost,
     * and only when that check is pending and its card is not yet present. Exceptions are
     * swallowed so they cannot affect the animator already running.
     */
    private void startPendingAnimations() {
        try {
            if (!isRetry) {
                Animation iconEntry = AnimationUtils.loadAnimation(this,
                        com.dalrotor.removal.for_.android.R.anim.scale_in);
                // One Animation instance drives every view in the branch, so the icons scale in
                // together over 1000 ms.
                iconEntry.setDuration(1000L);
                if (isNoResult) {
                    iconCircleB.startAnimation(iconEntry);
                    resultIconCircleB.startAnimation(iconEntry);
                } else {
                    iconCircleA.startAnimation(iconEntry);
                    iconCircleC.startAnimation(iconEntry);
                    iconImageA.startAnimation(iconEntry);
                    iconImageB.startAnimation(iconEntry);
                }
            }
            // These are cardManager's own state flags; the numbers given to refreshAsyncCard are
            // passed through unchanged.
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
     * Target of message 6, which is sent at the end of the ad chain, after a lower ad is placed,
     * by scheduleResultReveal, and by the retry button. It runs once per resultCardsShown reset:
     * it restores the back icon and title if they were hidden, shows the card list and starts
     * animateResultPanel.
     */
    private void showResultCard() {
        if (!resultCardsShown) {
            if (backIcon.getVisibility() != View.VISIBLE) {
                backIcon.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
            }
            resultCardsShown = true;
            cardListView.setFocusable(false);
            cardListView.setVisibility(View.VISIBLE);
            // On a retry the progress view stays until the card animator starts; the animator's
            // onAnimationStart hides it then.
            if (!isRetry) {
                progressView.setVisibility(View.GONE);
            }
            animateResultPanel();
        }
    }

    /**
     * Called from onResume on power boost results. On API 26 and later it adds the power boost
     * shortcut once. The isCreateBatterySaverCut flag is written before ShortcutUtil is called, so
     * a later resume does not try again even if that call fails.
     */
    private void createBatterySaverShortcut() {
        SharedPreferences prefs = ApplicationEx.getInstance().getGlobalSettingPreference();
        if (Build.VERSION.SDK_INT >= 26 && !prefs.getBoolean("isCreateBatterySaverCut", false)) {
            prefs.edit().putBoolean("isCreateBatterySaverCut", true).apply();
            ShortcutUtil.addShortCutOfPowerBoost(this);
        }
    }

    /**
     * Called from onBackPressed before the default back handling. It first starts MainActivity at
     * most once, checking in this order: power boost from the toolbar, junk clean with tomain,
     * fromWarning 2 with tab extras, fromWarning 1, then any tomain. It then may show the
     * application's AdMob interstitial and count today's shows, if back interstitials are allowed
     * and none has been shown yet.
     */
    private void returnToMain() {
        // FLAG_ACTIVITY_CLEAR_TOP: an existing MainActivity is brought forward, and the activities
        // above it are removed.
        if (resultMode == 1 && isAutostart && fromToolBar == 1) {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if (resultMode == 0 && toMain) {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if (fromWarning == 2) {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("todevice", 1);
            i.putExtra("mainpageTab", 2);
            i.putExtra("deviceInfoTab", 1);
            startActivity(i);
        } else if (fromWarning == 1) {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if (toMain) {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        // interstitialShown is set before the inner test. So while the top result ad is still
        // active (showAdOnResult with resultAdType above 0), this back press uses up the chance
        // without showing anything.
        if (interstitialAdFlag && !interstitialShown && interstitialPriorityList != null
                && interstitialPriorityList.size() > 0 && ApplicationEx.getInstance().getInterstitialAd() != null) {
            interstitialShown = true;
            if (!showAdOnResult || resultAdType == 0L) {
                ApplicationEx.getInstance().getInterstitialAd().show();
                AdStatsCollector.getInstance().collectionAdShow();
                EventLogger2.setAdmobInterstitial("\u7ed3\u679c\u9875\u6309Back");
                // Today's count comes from AdPriorityManager2, and count plus 1 is stored under
                // interstitial_ad_show_times to record this show.
                int times = AdPriorityManager2.getTodayShowInterstitialAdTimes();
                PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(),
                        "interstitial_ad_show_times", times + 1);
            }
        }
    }

    /**
     * Runs when the card slide ends on a first show with launchNumber 1. The notification-cleaner
     * guide opens only when that card is first in cardList, and its back listener then sets
     * isBackPressedFromAd. In every other case, including an exception, the flag is set at once so
     * the ads waiting on it are released. first_show_clean_result is written false either way, so
     * initFromIntent will not take this first-show path again.
     */
    private void showFirstCleanDialog() {
        try {
            if (cardList != null && cardList.size() > 0) {
                if (cardList.get(0).getId() == AppRecommendation.TYPE_NOTIFICATION_CLEANER) {
                    NotificationCleanerGuideDialog dialog = new NotificationCleanerGuideDialog(this, isNoResult);
                    dialog.setListener(new NotificationCleanerGuideDialog.BackPressListener() {
                        @Override
                        public void onBackPressed() {
                            CleanResultActivity.this.isBackPressedFromAd = true;
                        }
                    });
                    dialog.show();
                } else {
                    isBackPressedFromAd = true;
                }
            } else {
                isBackPressedFromAd = true;
            }
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("first_show_clean_result", false)
                    .apply();
        } catch (Exception e) {
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("first_show_clean_result", false)
                    .apply();
            isBackPressedFromAd = true;
        }
    }

    /**
     * Same pattern as showFirstCleanDialog for launchNumber 2. The power boost guide opens only
     * when that card is first, and it receives the card's description, span text and package list.
     * first_memory_boost_result is cleared on every path.
     */
    private void showFirstMemoryBoostDialog() {
        try {
            if (cardList != null && cardList.size() > 0) {
                AppRecommendation card = cardList.get(0);
                if (card.getId() == AppRecommendation.TYPE_POWER_BOOST) {
                    PowerBoostGuideDialog dialog = new PowerBoostGuideDialog(this, card.getDescription(),
                            card.getSpantext(), card.getPkgList(), isNoResult);
                    dialog.setListener(new PowerBoostGuideDialog.BackPressListener() {
                        @Override
                        public void onBackPressed() {
                            CleanResultActivity.this.isBackPressedFromAd = true;
                        }
                    });
                    dialog.show();
                } else {
                    isBackPressedFromAd = true;
                }
            } else {
                isBackPressedFromAd = true;
            }
            ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                    .putBoolean("first_memory_boost_result", false).apply();
        } catch (Exception e) {
            ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                    .putBoolean("first_memory_boost_result", false).apply();
            isBackPressedFromAd = true;
        }
    }

    /**
     * Requests a MoPub native ad under the JUNK_CLEAN_RESULT key. Failure moves to the next
     * priority entry, and a loaded ad is counted and bound by fillMoPubNativeAd. The event
     * listener is kept in a field because bindMoPubNativeAd attaches mopubEventListener to each ad
     * it binds.
     */
    private void loadMopubNative() {
        mopubEventListener = new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onClick(View view) {
                AdStatsCollector.getInstance().collectionAdClick();
            }

            @Override
            public void onImpression(View view) {
            }
        };
        mopubNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                try {
                    // The isFinishing check stops the chain from walking on after the user has
                    // left.
                    if (!CleanResultActivity.this.isFinishing()) {
                        CleanResultActivity.this.adIndex++;
                        CleanResultActivity.this.loadAdByIndex(CleanResultActivity.this.adIndex);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                if (!CleanResultActivity.this.isFinishing()) {
                    AdStatsCollector.getInstance().collectionAdShow();
                    CleanResultActivity.this.fillMoPubNativeAd(nativeAd);
                }
            }
        };
        String adId = AdIdProvider.getADID(getApplicationContext(), "YOUR_MOPUB_NATIVE_AD_UNIT_ID",
                "JUNK_CLEAN_RESULT", "mopub_native", userType);
        mopubNative = new MoPubNative(ApplicationEx.getInstance().getApplicationContext(), adId, mopubNetworkListener);
        // The binder is built with layout id 0. bindMoPubNativeAd copies the ad's fields into
        // mopubAdView by hand.
        ViewBinder binder = new ViewBinder.Builder(0).build();
        MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(binder);
        mopubNative.registerAdRenderer(renderer);
        mopubNative.makeRequest();
    }

    /**
     * Integer.parseInt throws on a non-numeric id. The catch in loadAdByIndex then ends this
     * attempt without advancing adIndex.
     */
    private void loadBaiduAd() {
        int placementId = Integer.parseInt(AdIdProvider.getADID(getApplicationContext(), String.valueOf(0),
                "JUNK_CLEAN_RESULT", "baidu", userType));
        baiduNativeAd = new DuNativeAd(this, placementId, 2);
        baiduNativeAd.setMobulaAdListener(new DuNativeAdListener());
        baiduNativeAd.load();
    }

    /**
     * Loads a MoPub banner whose unit id comes from TestManager; an empty id skips to the next
     * priority entry. The banner view is created once and reused across calls, and
     * MoPubBannerListener places it once it loads.
     */
    private void loadMopubBanner() {
        String mopubId = TestManager.getInstance(getApplicationContext()).getMopubId("JUNK_CLEAN_RESULT");
        if (TextUtils.isEmpty(mopubId)) {
            if (!isFinishing()) {
                adIndex++;
                loadAdByIndex(adIndex);
            }
        } else {
            if (showAdOnResult && resultAdType > 0L) {
                // The container depends on the top ad mode at request time. The banner listener
                // later adds the banner to whichever container was chosen here.
                bannerContainer = (FrameLayout) findViewById(2131558534);
            } else {
                bannerContainer = (FrameLayout) findViewById(2131558555);
            }
            if (mopubBanner == null) {
                mopubBanner = new MoPubView(this);
                mopubBanner.setBannerAdListener(new MoPubBannerListener());
            }
            mopubBanner.setAdUnitId(mopubId);
            mopubBanner.loadAd();
            // Autorefresh is turned off after loadAd, so the banner does not reload on its own
            // timer.
            mopubBanner.setAutorefreshEnabled(false);
        }
    }

    /**
     * Message 20 from playCheckAnimation. It hides the scan view, back icon and title, then on a
     * worker marks the animation and result ready, which enables back presses and releases the
     * other workers waiting on isAnimationDone. After 400 ms, if no ad has loaded or the top ad
     * mode is off, it clears showAdOnResult and sends message 6 to show the cards. Otherwise the
     * top-area ad already started by showResultPanel stays.
     */
    private void scheduleResultReveal() {
        scanView.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                CleanResultActivity.this.isAnimationDone = true;
                CleanResultActivity.this.isResultReady = true;
                SystemClock.sleep(400L);
                if (!CleanResultActivity.this.isFinishing()
                        && (!CleanResultActivity.this.adLoaded || CleanResultActivity.this.resultAdType == 0L)) {
                    CleanResultActivity.this.showAdOnResult = false;
                    Message reveal = Message.obtain();
                    reveal.what = 6;
                    CleanResultActivity.this.handler.sendMessage(reveal);
                }
            }
        });
    }

    /**
     * Waits on a worker for adClicked, polling every 200 ms for up to 1000 polls (200 s), and
     * sends message 21 to show the float toast when the click arrives or the activity is
     * finishing. If time runs out, remaining reaches 0 and nothing is sent. When called from
     * onAdClicked, adClicked is already true, so the loop exits at once with remaining 1000 and
     * the toast is requested immediately.
     */
    private void scheduleAdReveal() {
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so further touches on the same bound ad do not start another
                // wait; binding a new facebook ad sets it again.
                CleanResultActivity.this.canShowAdAfterClick = false;
                int remaining;
                for (remaining = 1000; !CleanResultActivity.this.adClicked && !CleanResultActivity.this.isFinishing()
                        && remaining > 0; remaining--) {
                    SystemClock.sleep(200L);
                }
                if (remaining > 0) {
                    CleanResultActivity.this.handler.sendEmptyMessage(21);
                }
            }
        });
    }

    /**
     * Picks a display time uniformly between the server minimum and maximum, both inclusive: with
     * 3000 and 5000 it is 3000 plus nextInt(2001), so 3000 to 5000 ms. If the maximum is below the
     * minimum, nextInt gets a non-positive bound and throws, and the catch drops the toast.
     */
    private void showRandomToast() {
        try {
            long minTime = ServerConfig.getInstance().showAdFloatMinTimeResult.get();
            long maxTime = ServerConfig.getInstance().showAdFloatMaxTimeResult.get();
            long showTime = minTime + new Random().nextInt((int) (maxTime - minTime) + 1);
            toast = FloatToast.makeText(ApplicationEx.getInstance().getApplicationContext(), "123", showTime);
            toast.show();
        } catch (Exception e) {
        }
    }

    /**
     * Loads the native and interstitial priority lists for the current page key, then sets
     * userType. In junk clean and power boost modes, an isLoadAd of 1 to 5 sets waitingForAd, so
     * onResume looks for a preloaded ad before walking the list. A resultMode outside these
     * branches leaves both lists null.
     */
    private void initAdPriority() {
        if (resultMode == 0) {
            loadAdPriority("JUNK_CLEAN_RESULT");
            loadInterstitialPriority("JUNK_CLEAN_RESULT_INTER");
            if (isLoadAd == 1 || isLoadAd == 2 || isLoadAd == 3 || isLoadAd == 4 || isLoadAd == 5) {
                waitingForAd = true;
            }
        } else if (resultMode == 1 && !isAutostart) {
            loadAdPriority("MEMORY_BOOST_RESULT");
            loadInterstitialPriority("MEMORY_BOOST_RESULT_INTER");
        } else if (resultMode == 1 && isAutostart) {
            loadAdPriority("POWER_BOOST_RESULT");
            loadInterstitialPriority("POWER_BOOST_RESULT_INTER");
            if (isLoadAd == 1 || isLoadAd == 2 || isLoadAd == 3 || isLoadAd == 4 || isLoadAd == 5) {
                waitingForAd = true;
            }
        } else if (resultMode == 2) {
            loadAdPriority("CPU_BOOST_RESULT");
            loadInterstitialPriority("CPU_BOOST_RESULT_INTER");
        }
        // Set before onCreate returns, so every ad id lookup triggered from onResume sees it.
        userType = AdUtils.getCurrentUserType();
    }

    /**
     * Requests the ad source at the given priority index; past the end of the list the result cards are shown.
     */
    private void loadAdByIndex(int index) {
        // Walking example: with [facebook, admob], a facebook error bumps adIndex to 1 and
        // requests admob; an admob error bumps it to 2, which reaches the end branch and shows the
        // cards. Any exception inside, such as a null adPriorityList, is swallowed and leaves
        // adIndex unchanged.
        try {
            // Past the end: wait on a worker, polling every 20 ms, until the result animation has
            // finished, then show the card list through message 6.
            if (index >= adPriorityList.size()) {
                TaskRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        while (!CleanResultActivity.this.isAnimationDone && !CleanResultActivity.this.isFinishing()) {
                            SystemClock.sleep(20L);
                        }
                        Message message = Message.obtain();
                        message.what = 6;
                        CleanResultActivity.this.handler.sendMessage(message);
                    }
                });
            } else {
                // facebook is the fallback source if reading the entry throws; with an index below
                // size, that happens only for a negative index.
                currentAdSource = "facebook";
                try {
                    currentAdSource = adPriorityList.get(index);
                } catch (Exception e) {
                    currentAdSource = "facebook";
                }
                // A source never requested has no map entry and counts as time 0, so its first
                // request passes the interval test below.
                Long lastLoadTime = adLastLoadTime.get(currentAdSource);
                if (adLastLoadTime.get(currentAdSource) == null) {
                    lastLoadTime = 0L;
                }
                // Each branch requests only when more than the server refresh interval has passed
                // since this source's last request. Otherwise nothing is requested and adIndex
                // stays where it is. Admob-family entries share the admob interval and
                // facebook-family entries the facebook interval, all looked up under
                // JUNK_CLEAN_RESULT.
                if ("adx".equalsIgnoreCase(currentAdSource)) {
                    if (System.currentTimeMillis() - lastLoadTime
                            > ServerConfig.getInstance().getRefreshInterval("admob", "JUNK_CLEAN_RESULT")) {
                        // adType is 2 for adx, 1 for the eCPM floor entries and 0 for plain admob.
                        // The show methods use adType 1 to take the slot over a visible default
                        // container.
                        loadAdmobNative(2, currentAdSource);
                        adLastLoadTime.put(currentAdSource, System.currentTimeMillis());
                    }
                } else if ("admob_ecpm_floor".equalsIgnoreCase(currentAdSource)
                        || "admob_ecpm_floor1".equalsIgnoreCase(currentAdSource)) {
                    if (System.currentTimeMillis() - lastLoadTime
                            > ServerConfig.getInstance().getRefreshInterval("admob", "JUNK_CLEAN_RESULT")) {
                        loadAdmobNative(1, currentAdSource);
                        adLastLoadTime.put(currentAdSource, System.currentTimeMillis());
                    }
                } else if ("facebook".equalsIgnoreCase(currentAdSource)) {
                    if (System.currentTimeMillis() - lastLoadTime
                            > ServerConfig.getInstance().getRefreshInterval("facebook", "JUNK_CLEAN_RESULT")) {
                        // fbAdType records which facebook placement is live, so a click reload and
                        // the full-screen exit timestamp use the matching key.
                        fbAdType = 0;
                        loadFacebookAd(0, currentAdSource);
                        adLastLoadTime.put(currentAdSource, System.currentTimeMillis());
                    }
                } else if ("facebook_ecpm_floor".equalsIgnoreCase(currentAdSource)
                        || "facebook_ecpm_floor1".equalsIgnoreCase(currentAdSource)) {
                    if (System.currentTimeMillis() - lastLoadTime
                            > ServerConfig.getInstance().getRefreshInterval("facebook", "JUNK_CLEAN_RESULT")) {
                        if ("facebook_ecpm_floor".equalsIgnoreCase(currentAdSource)) {
                            fbAdType = 1;
                        } else {
                            fbAdType = 2;
                        }
                        loadFacebookAd(1, currentAdSource);
                        adLastLoadTime.put(currentAdSource, System.currentTimeMillis());
                    }
                } else if ("admob".equalsIgnoreCase(currentAdSource)) {
                    if (System.currentTimeMillis() - lastLoadTime
                            > ServerConfig.getInstance().getRefreshInterval("admob", "JUNK_CLEAN_RESULT")) {
                        loadAdmobNative(0, currentAdSource);
                        adLastLoadTime.put(currentAdSource, System.currentTimeMillis());
                    }
                } else if ("mopub_native".equalsIgnoreCase(currentAdSource)) {
                    if (System.currentTimeMillis() - lastLoadTime
                            > ServerConfig.getInstance().getRefreshInterval("mopub_native", "JUNK_CLEAN_RESULT")) {
                        loadMopubNative();
                        adLastLoadTime.put(currentAdSource, System.currentTimeMillis());
                    }
                } else if ("baidu".equalsIgnoreCase(currentAdSource)) {
                    if (System.currentTimeMillis() - lastLoadTime
                            > ServerConfig.getInstance().getRefreshInterval("baidu", "JUNK_CLEAN_RESULT")) {
                        loadBaiduAd();
                        adLastLoadTime.put(currentAdSource, System.currentTimeMillis());
                    }
                } else if ("mopub".equalsIgnoreCase(currentAdSource)) {
                    if (System.currentTimeMillis() - lastLoadTime
                            > ServerConfig.getInstance().getRefreshInterval("mopub", "JUNK_CLEAN_RESULT")) {
                        loadMopubBanner();
                        adLastLoadTime.put(currentAdSource, System.currentTimeMillis());
                    }
                } else if ("none".equalsIgnoreCase(currentAdSource)) {
                    TaskRunner.run(new Runnable() {
                        @Override
                        public void run() {
                            while (!CleanResultActivity.this.isAnimationDone && !CleanResultActivity.this.isFinishing()) {
                                SystemClock.sleep(20L);
                            }
                            Message message = Message.obtain();
                            message.what = 6;
                            CleanResultActivity.this.handler.sendMessage(message);
                        }
                    });
                } else {
                    // An unknown name is skipped by recursion; a list made only of unknown names
                    // recurses to the end branch.
                    adIndex = index + 1;
                    adClicked = false;
                    loadAdByIndex(adIndex);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles a tap on cardList at position. Each card type reports the click by name and either
     * hands off to cardManager or builds an Intent, which is started at the end with start
     * failures swallowed. The four permission cards check their permission first: if it is already
     * granted, the card is dismissed with a toast; otherwise the settings screen opens, a
     * PairHolder is posted on EventBus, and pendingCardView lets onResume dismiss the card once
     * the permission is granted.
     */
    private void onCardClick(int position, View view) {
        AppRecommendation card = cardList.get(position);
        if (card != null) {
            int id = card.getId();
            Intent intent;
            // Id 1 goes to cardManager.clickCpaCard with the row position; no activity is started
            // here.
            if (id == 1) {
                cardManager.clickCpaCard(position);
                intent = null;
            } else if (id == AppRecommendation.TYPE_APP_MANAGER) {
                ApplicationEx.entranceType = 4;
                reportCardClick("app_manager");
                intent = new Intent(this, ApkManagerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (id == AppRecommendation.TYPE_POWER_BOOST) {
                reportCardClick("power_boost");
                cardManager.clickPowerBoostCard();
                intent = null;
            } else if (id == AppRecommendation.TYPE_GAME_BOOST) {
                reportCardClick("game_boost");
                intent = new Intent(this, GameBoostActivity.class);
                intent.putExtra("gameboost_manage_mode", true);
                intent.putExtra("fromResult", 1);
            } else if (id == AppRecommendation.TYPE_APP_LOCK) {
                ApplicationEx.entranceType = 4;
                EventLogger2.logEvent("\u6e05\u7406\u7ed3\u679c-\u5185\u7f6eappLock", "CleanResult - Click AppLock Card");
                reportCardClick("internal_applock");
                // Opens the lock settings when app lock is already on, otherwise the first setup
                // step.
                if (AppLockUtil.isApplockOpen()) {
                    intent = new Intent(this, AppLockSettingActivity.class);
                } else {
                    intent = new Intent(this, ApplockStep1Activity.class);
                }
            } else if (id == AppRecommendation.TYPE_SIMILAR_PICTURES) {
                EventLogger2.logEvent("\u6e05\u7406\u7ed3\u679c-\u76f8\u4f3c\u56fe\u7247",
                        "CleanResult - Click Duplicate Photos Card");
                intent = new Intent(this, PicSimilarActivity.class);
                reportCardClick("similar_pictures");
            } else if (id == AppRecommendation.TYPE_NOTIFICATION_CLEANER) {
                EventLogger2.logEvent("\u6e05\u7406\u7ed3\u679c-\u901a\u77e5\u680f\u6e05\u7406",
                        "CleanResult - Notification Clean Card");
                reportCardClick("notification_cleaner");
                // Three outcomes: switch on with notification access granted opens the feature,
                // switch on without access opens the intro with type 1, and switch off opens the
                // intro with type 0.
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
            } else if (id == AppRecommendation.TYPE_SMART_LOCK) {
                EventLogger2.logEvent("\u6e05\u7406\u7ed3\u679c-\u6253\u5f00\u5145\u7535\u754c\u9762",
                        "CleanResult - Click Smart Lock Card");
                // The smart-lock status is set true in this branch, so on return
                // checkPermissionCardsAll dismisses this card, provided it is the first
                // permission-type card in the list.
                pendingCardView = view;
                reportCardClick("smart_lock");
                intent = ScreenStateMonitor.getQuickChargActivityIntent(this, new Intent());
                // setFlags replaces any flags already on the returned intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BatteryUtil.setSmartLockStatusValue(true);
                AdUtils.setClickSmartLockSettings(ApplicationEx.getInstance(), true);
            } else if (id == AppRecommendation.TYPE_STOP_AUTO_RESTART) {
                pendingCardView = view;
                reportCardClick("stop_auto_restart");
                if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                    ToastUtils.showToast(this, getResources().getString(2131231040));
                    dismissCard(card);
                    intent = null;
                } else {
                    intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                    // FLAG_ACTIVITY_NO_HISTORY: the settings screen is not
                    // kept once the user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    EventBus.getDefault().post(new PairHolder(1, 7));
                }
            } else if (id == AppRecommendation.TYPE_COMPLETELY_CLEAN) {
                pendingCardView = view;
                reportCardClick("completely_clean");
                if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                    ToastUtils.showToast(this, getResources().getString(2131231040));
                    dismissCard(card);
                    intent = null;
                } else {
                    intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    EventBus.getDefault().post(new PairHolder(1, 3));
                }
            } else if (id == AppRecommendation.TYPE_NETWORK_ANALYSIS) {
                pendingCardView = view;
                reportCardClick("improve_network_analysis");
                // Granted usage access is read with isUsageStatsPermissionGranted here, while
                // checkPermissionCardsAll uses UsagetatsPermissionIsBlocking on API 21 and later.
                if (AppLockUtil.isUsageStatsPermissionGranted(getApplicationContext())) {
                    ToastUtils.showToast(this, getResources().getString(2131231040));
                    dismissCard(card);
                    intent = null;
                } else {
                    intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    EventBus.getDefault().post(new PairHolder(3, 8));
                }
            } else if (id == AppRecommendation.TYPE_RAM_OVERUSE) {
                pendingCardView = view;
                reportCardClick("avoid_ram_overuse");
                if (AppLockUtil.isUsageStatsPermissionGranted(getApplicationContext())) {
                    ToastUtils.showToast(this, getResources().getString(2131231040));
                    dismissCard(card);
                    intent = null;
                } else {
                    intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    EventBus.getDefault().post(new PairHolder(3, 9));
                }
            } else if (id == AppRecommendation.TYPE_ANTIVIRUS) {
                reportCardClick("antivirus");
                intent = new Intent(this, AntivirusActivity.class);
                intent.putExtra("from", 4);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = null;
            }
            // Cards handled by cardManager or dismissed in place leave intent null, so nothing is
            // started.
            if (intent != null) {
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Builds an AdMob AdLoader for both app-install and content formats, with video starting
     * muted. The placement key follows resultMode and isAutostart, and adSource picks the
     * configured id under it. adType travels with the ad and decides how it competes with the
     * default container. A null id requests nothing and does not advance the chain. A load failure
     * advances adIndex, and an opened ad is counted as a click.
     */
    private void loadAdmobNative(final int adType, String adSource) {
        String adId;
        if (this.resultMode == 1) {
            if (isAutostart) {
                if (adType == 1) {
                    adId = AdIdProvider.getADID(getApplicationContext(),
                            "ca-app-pub-0000000000000000/0000000000", "POWER_BOOST_RESULT", adSource, userType);
                } else if (adType == 2) {
                    adId = AdIdProvider.getADID(getApplicationContext(),
                            "ca-app-pub-0000000000000000/0000000000", "POWER_BOOST_RESULT", adSource, userType);
                } else {
                    adId = AdIdProvider.getADID(getApplicationContext(),
                            "ca-app-pub-0000000000000000/0000000000", "POWER_BOOST_RESULT", adSource, userType);
                }
            } else if (adType == 1) {
                adId = AdIdProvider.getADID(getApplicationContext(),
                        "ca-app-pub-0000000000000000/0000000000", "MEMORY_BOOST_RESULT", adSource, userType);
            } else if (adType == 2) {
                adId = AdIdProvider.getADID(getApplicationContext(),
                        "ca-app-pub-0000000000000000/0000000000", "MEMORY_BOOST_RESULT", adSource, userType);
            } else {
                adId = AdIdProvider.getADID(getApplicationContext(),
                        "ca-app-pub-0000000000000000/0000000000", "MEMORY_BOOST_RESULT", adSource, userType);
            }
        } else if (this.resultMode == 2) {
            if (adType == 1) {
                adId = AdIdProvider.getADID(getApplicationContext(),
                        "ca-app-pub-0000000000000000/0000000000", "CPU_BOOST_RESULT", adSource, userType);
            } else if (adType == 2) {
                adId = AdIdProvider.getADID(getApplicationContext(),
                        "ca-app-pub-0000000000000000/0000000000", "CPU_BOOST_RESULT", adSource, userType);
            } else {
                adId = AdIdProvider.getADID(getApplicationContext(),
                        "ca-app-pub-0000000000000000/0000000000", "CPU_BOOST_RESULT", adSource, userType);
            }
        } else if (adType == 1) {
            adId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000",
                    "JUNK_CLEAN_RESULT", adSource, userType);
        } else if (adType == 2) {
            adId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000",
                    "JUNK_CLEAN_RESULT", adSource, userType);
        } else {
            adId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000",
                    "JUNK_CLEAN_RESULT", adSource, userType);
        }
        if (adId != null) {
            AdLoader.Builder builder = new AdLoader.Builder(this, adId);
            VideoOptions options = new VideoOptions.Builder().setStartMuted(true).build();
            builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(options).build());
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(final NativeAppInstallAd installAd) {
                    if (installAd != null && !CleanResultActivity.this.isFinishing()) {
                        AdStatsCollector.getInstance().collectionAdShow();
                        // On memory boost results with interstitials configured, display waits on
                        // a worker until animateCardsUp has started (cardsAnimated), then
                        // continues on the main thread through message 16 with the ad and adType.
                        // Otherwise the ad is placed at once.
                        if (CleanResultActivity.this.resultMode == 1 && !CleanResultActivity.this.isAutostart
                                && CleanResultActivity.this.interstitialPriorityList != null
                                && CleanResultActivity.this.interstitialPriorityList.size() > 0) {
                            TaskRunner.run(new Runnable() {
                                @Override
                                public void run() {
                                    while (!CleanResultActivity.this.cardsAnimated && !CleanResultActivity.this.isFinishing()) {
                                        SystemClock.sleep(200L);
                                    }
                                    Message message = Message.obtain();
                                    message.what = 16;
                                    message.obj = installAd;
                                    message.arg1 = adType;
                                    CleanResultActivity.this.handler.sendMessage(message);
                                }
                            });
                        } else {
                            CleanResultActivity.this.showAdmobInstallAd(installAd, adType);
                        }
                    }
                }
            });
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(final NativeContentAd contentAd) {
                    if (contentAd != null && !CleanResultActivity.this.isFinishing()) {
                        AdStatsCollector.getInstance().collectionAdShow();
                        if (CleanResultActivity.this.resultMode == 1 && !CleanResultActivity.this.isAutostart
                                && CleanResultActivity.this.interstitialPriorityList != null
                                && CleanResultActivity.this.interstitialPriorityList.size() > 0) {
                            // Same hold as for install ads, continued through message 17.
                            TaskRunner.run(new Runnable() {
                                @Override
                                public void run() {
                                    while (!CleanResultActivity.this.cardsAnimated && !CleanResultActivity.this.isFinishing()) {
                                        SystemClock.sleep(200L);
                                    }
                                    Message message = Message.obtain();
                                    message.what = 17;
                                    message.obj = contentAd;
                                    message.arg1 = adType;
                                    CleanResultActivity.this.handler.sendMessage(message);
                                }
                            });
                        } else {
                            CleanResultActivity.this.showAdmobContentAd(contentAd, adType);
                        }
                    }
                }
            });
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failure to load either format moves the chain to the next entry.
                    CleanResultActivity.this.adIndex++;
                    CleanResultActivity.this.loadAdByIndex(CleanResultActivity.this.adIndex);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AdStatsCollector.getInstance().collectionAdClick();
                }
            }).build().loadAd(AdRequests.getAdRequestBuilder().build());
        }
    }

    /**
     * With animateCountUp, as sent by message 1 after updateTemperature, it writes the headline
     * and temperatureValue with a Celsius or Fahrenheit sign. Otherwise it writes a no-need text,
     * one string for clickType 1 and another for any other value. showCountLabels then repeats the
     * same choice in the two card panels.
     */
    private void showTemperatureResult(int temperature, boolean animateCountUp, int clickType) {
        if (animateCountUp) {
            viewQuery.id(2131558514).text(getResources().getString(2131230944));
            viewQuery.id(2131558515).text(new StringBuilder().append(temperatureValue)
                    .append(ApplicationEx.getInstance().isCelsius() ? "\u2103" : "\u2109").toString());
        } else if (clickType == 1) {
            viewQuery.id(2131558516).text(getResources().getString(2131230952));
        } else {
            viewQuery.id(2131558516).text(getResources().getString(2131230838));
        }
        showCountLabels(animateCountUp, clickType);
    }

    /**
     * Writes the result figure into the header and both card panels. Mode 0 shows bytes through
     * SizeFormatter, or a no-result text in three places. Mode 1 with isAutostart reads
     * boostResult again and shows it as a count, for example "7 App(s)"; mode 1 otherwise shows
     * bytes or a no-result text. Mode 2 falls to default, since the temperature methods handle it.
     */
    private void showSizeResult(long results) {
        switch (resultMode) {
            case 0: {
                if (isNoResult) {
                    viewQuery.id(2131558516).text(2131231149);
                    viewQuery.id(2131558529).text(2131231149);
                    viewQuery.id(2131558549).text(2131231149);
                    break;
                }
                viewQuery.id(2131558514).text(getResources().getString(2131230929));
                viewQuery.id(2131558515).text(SizeFormatter.valueToDiskSize(results));
                viewQuery.id(2131558523).text(SizeFormatter.valueToDiskSize(results));
                viewQuery.id(2131558543).text(SizeFormatter.valueToDiskSize(results));
                break;
            }
            case 1: {
                if (isAutostart) {
                    viewQuery.id(2131558514).text(getResources().getString(2131230824));
                    viewQuery.id(2131558522).text(2131230824);
                    viewQuery.id(2131558542).text(2131230824);
                    long reduceCharge = getIntent().getLongExtra("boostResult", 0L);
                    viewQuery.id(2131558523).text(reduceCharge + " App(s)");
                    viewQuery.id(2131558543).text(reduceCharge + " App(s)");
                    viewQuery.id(2131558515).text(reduceCharge + " App(s)");
                    break;
                }
                if (isNoResult) {
                    viewQuery.id(2131558516).text(2131231123);
                    viewQuery.id(2131558529).text(2131231123);
                    viewQuery.id(2131558549).text(2131231123);
                    break;
                }
                viewQuery.id(2131558514).text(getResources().getString(2131230929));
                viewQuery.id(2131558515).text(SizeFormatter.valueToDiskSize(results));
                viewQuery.id(2131558523).text(SizeFormatter.valueToDiskSize(results));
                viewQuery.id(2131558543).text(SizeFormatter.valueToDiskSize(results));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Slides resultPanel up by the card container's height plus its own height and, with REVERSE
     * and one repeat, back down again. With top 100, bottom 700 and panel height 300, the target
     * is -900 px. With duration 500 the full up-and-down takes 1000 ms, and onAnimationEnd fires
     * once, after the return.
     */
    private void animateCardsUp(long duration, int repeatCount) {
        ValueAnimator anim = ValueAnimator.ofInt(0,
                cardsContainer.getTop() - cardsContainer.getBottom() - resultPanel.getHeight());
        anim.setDuration(duration);
        anim.setRepeatCount(repeatCount);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                CleanResultActivity.this.resultPanel.setTranslationY(value);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the header figures appear (for no result, only the no-result text),
                // and the check-mark animation starts, which leads on to the ad wait.
                if (CleanResultActivity.this.isNoResult) {
                    CleanResultActivity.this.viewQuery.id(2131558514).visibility(View.GONE);
                    CleanResultActivity.this.viewQuery.id(2131558515).visibility(View.GONE);
                    CleanResultActivity.this.viewQuery.id(2131558516).visible();
                } else {
                    CleanResultActivity.this.viewQuery.id(2131558514).visibility(View.VISIBLE);
                    CleanResultActivity.this.viewQuery.id(2131558515).visibility(View.VISIBLE);
                }
                CleanResultActivity.this.playCheckAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                CleanResultActivity.this.resultPanel.setVisibility(View.VISIBLE);
                // cardsAnimated releases ads held back on memory boost results, and it is set when
                // the slide starts, not when it ends.
                CleanResultActivity.this.cardsAnimated = true;
            }
        });
        anim.start();
    }

    /**
     * Entry point used by every ad binder. flashRunnable and flashAnimator are single fields, so a
     * new target takes over from the previous one.
     */
    private void startButtonFlash(View target) {
        scheduleButtonFlash(target);
    }

    /**
     * Shows a lower ad container. On the first call after bindViews, the loading card's height
     * grows from 0 over 500 ms, to 312 dp (112 plus 200) for adContainerType 0 or 238 dp
     * otherwise; at density 3 that is 936 px or 714 px. The loading card is then hidden and the
     * container scales in. Later calls skip the growth and scale in the container's first child,
     * doing nothing if there is none.
     */
    private void revealAdContainer(final ViewGroup container) {
        if (!cardsShownDirect) {
            int dpToPx = ViewUtils.dpToPx(this, 112);
            // adRevealHeight is stored as 200 dp in pixels and added into the type 0 target
            // height.
            adRevealHeight = ViewUtils.dpToPx(this, 200);
            ValueAnimator animator = ValueAnimator.ofInt(0,
                    adContainerType == 0 ? dpToPx + adRevealHeight : ViewUtils.dpToPx(this, 238));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = Integer.valueOf("" + animation.getAnimatedValue());
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) CleanResultActivity.this.loadingCard.getLayoutParams();
                    layoutParams.height = height;
                    CleanResultActivity.this.loadingCard.setLayoutParams(layoutParams);
                }
            });
            animator.setTarget(loadingCard);
            animator.setDuration(500L);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    CleanResultActivity.this.loadingCard.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    Animation fadeIn = AnimationUtils.loadAnimation(CleanResultActivity.this,
                            com.dalrotor.removal.for_.android.R.anim.scale_in);
                    fadeIn.setDuration(500L);
                    container.startAnimation(fadeIn);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
            animator.start();
        } else {
            ViewGroup child = (ViewGroup) container.getChildAt(0);
            if (child != null) {
                loadingCard.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                child.setVisibility(View.VISIBLE);
                Animation fadeIn = AnimationUtils.loadAnimation(this,
                        com.dalrotor.removal.for_.android.R.anim.scale_in);
                fadeIn.setDuration(500L);
                child.startAnimation(fadeIn);
            }
        }
        // Set after either branch, so the growth animation runs once until bindViews resets it.
        cardsShownDirect = true;
    }

    /**
     * Binds a facebook native ad preloaded elsewhere (from an event or onResume) with its own
     * listener, then places it in the top area or in the default lower container. On a click it
     * requests a replacement of the same type, marks adClicked so the next onResume does not walk
     * the chain, and may start scheduleAdReveal.
     */
    private void showFacebookAd(com.facebook.ads.NativeAd nativeAd) {
        AdStatsCollector.getInstance().collectionAdShow();
        adLoaded = true;
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                AdStatsCollector.getInstance().collectionAdClick();
                try {
                    if (!CleanResultActivity.this.isFinishing()) {
                        if (CleanResultActivity.this.fbAdType == 0) {
                            CleanResultActivity.this.loadFacebookAd(0, CleanResultActivity.this.currentAdSource);
                        } else {
                            CleanResultActivity.this.loadFacebookAd(1, CleanResultActivity.this.currentAdSource);
                        }
                        CleanResultActivity.this.adClicked = true;
                        if (!CleanResultActivity.this.adClickEnabled && CleanResultActivity.this.canShowAdAfterClick) {
                            CleanResultActivity.this.scheduleAdReveal();
                        }
                    }
                    if (CleanResultActivity.this.fbLogger != null) {
                        CleanResultActivity.this.fbLogger.logEvent("fb_ad_click");
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }
        });
        // Top-area path: show the close button or swap the back icon according to adShowMode, bind
        // into fbAdView, then showResultPanel starts the panel slide.
        if (showAdOnResult && resultAdType > 0L) {
            inflateFbContainer();
            if (adShowMode != 0) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                viewQuery.id(2131558504).image(FontIconDrawable.inflate(this, 2131034184));
            }
            fbAdContainer.setVisibility(View.VISIBLE);
            inflateAd(nativeAd, fbAdView);
            showResultPanel();
        } else {
            // Lower path: the default card view is inflated fresh and the other lower containers
            // are hidden, so only this ad shows.
            inflateDefaultCardContainer();
            if (admobAdContainer != null) {
                admobAdContainer.setVisibility(View.GONE);
            }
            if (mopubAdContainer != null) {
                mopubAdContainer.setVisibility(View.GONE);
            }
            if (baiduAdContainer != null) {
                baiduAdContainer.setVisibility(View.GONE);
            }
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
            inflateDefaultFbAd(nativeAd, defaultAdView);
            adContainerType = 0;
            // First show: the container's visibility is left as it is until the guide dialog
            // releases isBackPressedFromAd, and then message 19 reveals it.
            if (isFirstShow) {
                TaskRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        while (!CleanResultActivity.this.isBackPressedFromAd && !CleanResultActivity.this.isFinishing()) {
                            SystemClock.sleep(200L);
                        }
                        Message message = Message.obtain();
                        message.what = 19;
                        message.obj = CleanResultActivity.this.defaultAdContainer;
                        CleanResultActivity.this.handler.sendMessage(message);
                    }
                });
            } else {
                // Three panel states. Revealed and settled: reveal now. Not yet revealed: mark
                // cardsShownDirect and make the container visible, so it simply appears with the
                // panel. Revealed but still sliding: set pendingReveal, so the end of the card
                // slide reveals it 500 ms later.
                if (isPanelRevealed && isPanelAnimationDone) {
                    revealAdContainer(defaultAdContainer);
                } else if (!isPanelRevealed) {
                    cardsShownDirect = true;
                    defaultAdContainer.setVisibility(View.VISIBLE);
                } else {
                    pendingReveal = true;
                }
                // Message 6 then shows the card list if it is not shown yet.
                Message message = Message.obtain();
                message.what = 6;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Binds a facebook native ad into the lower default card view, and puts that view into
     * defaultAdContainer in place of its children. adLevel chooses which subviews are clickable,
     * and canShowAdAfterClick is set when adLevel reaches allowShowAdFloatResult. When full-screen
     * video closes, the live placement's timestamp is refreshed, so the chain waits a full refresh
     * interval before replacing the ad.
     */
    private void inflateDefaultFbAd(com.facebook.ads.NativeAd nativeAd, View view) {
        ImageView iconView = (ImageView) view.findViewById(2131559010);
        TextView titleView = (TextView) view.findViewById(2131558987);
        TextView bodyView = (TextView) view.findViewById(2131559008);
        MediaView mediaView = (MediaView) view.findViewById(2131558986);
        Button button = (Button) view.findViewById(2131558989);
        FrameLayout adChoicesLayout = (FrameLayout) view.findViewById(2131559011);
        View clickArea = view.findViewById(2131559353);
        // The flash sweep runs only when resultPageFlashButton is on.
        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            startButtonFlash((FlashView) view.findViewById(2131559354));
        }
        button.setText(nativeAd.getAdCallToAction());
        button.setVisibility(View.VISIBLE);
        titleView.setText(nativeAd.getAdTitle());
        bodyView.setText(nativeAd.getAdBody());
        com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);
        mediaView.setNativeAd(nativeAd);
        mediaView.setListener(new MediaViewListener() {
            @Override
            public void onComplete(MediaView mediaView) {
            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {
            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {
                if (CleanResultActivity.this.fbAdType == 0) {
                    CleanResultActivity.this.adLastLoadTime.put("facebook", System.currentTimeMillis());
                } else if (CleanResultActivity.this.fbAdType == 1) {
                    CleanResultActivity.this.adLastLoadTime.put("facebook_ecpm_floor", System.currentTimeMillis());
                } else if (CleanResultActivity.this.fbAdType == 2) {
                    CleanResultActivity.this.adLastLoadTime.put("facebook_ecpm_floor1", System.currentTimeMillis());
                }
            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
            }

            @Override
            public void onPause(MediaView mediaView) {
            }

            @Override
            public void onPlay(MediaView mediaView) {
            }

            @Override
            public void onVolumeChange(MediaView mediaView, float volume) {
            }
        });
        List<View> clickableViews = new ArrayList<>();
        try {
            // The VPN check writes the field, so adLevel stays 1 for later bindings in this
            // activity as well.
            if (com.dalrotor.removal.for_.android.smartlock.AdUtils.isVpnConnected(ApplicationEx.getInstance().getApplicationContext())) {
                adLevel = 1;
            }
        } catch (Exception e) {
        }
        // Example: adLevel 2 registers six views, including the bare click area, so a tap on that
        // area counts as an ad click.
        if (adLevel == 0) {
            clickableViews.add(button);
            nativeAd.registerViewForInteraction(view, clickableViews);
        } else if (adLevel == 1) {
            clickableViews.add(button);
            clickableViews.add(titleView);
            clickableViews.add(bodyView);
            clickableViews.add(iconView);
            clickableViews.add(adChoicesLayout);
            nativeAd.registerViewForInteraction(view, clickableViews);
        } else if (adLevel >= 2) {
            clickableViews.add(button);
            clickableViews.add(clickArea);
            clickableViews.add(titleView);
            clickableViews.add(bodyView);
            clickableViews.add(iconView);
            clickableViews.add(adChoicesLayout);
            nativeAd.registerViewForInteraction(view, clickableViews);
        }
        // With allowShowAdFloatResult 2, adLevel 1 clears the flag and adLevel 2 or 3 sets it.
        if (adLevel >= ServerConfig.getInstance().allowShowAdFloatResult.get()) {
            canShowAdAfterClick = true;
        } else {
            canShowAdAfterClick = false;
        }
        if (adClickEnabled) {
            // Returning false lets the touch go on to the ad's own click handling.
            clickArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && CleanResultActivity.this.adLevel >= 2
                            && CleanResultActivity.this.canShowAdAfterClick) {
                        CleanResultActivity.this.scheduleAdReveal();
                    }
                    return false;
                }
            });
        }
        fbAdChoicesView = new AdChoicesView(this, nativeAd, true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dpToPx(24.0F, getResources()),
                DensityUtil.dpToPx(24.0F, getResources()));
        // 53 is Gravity.TOP | Gravity.RIGHT (48 | 5), which pins the 24 dp AdChoices icon to the
        // top right.
        params.gravity = 53;
        adChoicesLayout.addView(fbAdChoicesView, params);
        defaultAdContainer.removeAllViews();
        defaultAdContainer.addView(view);
    }

    /**
     * Places an AdMob app-install ad, coming from loadAdmobNative, message 16 or a preload. With
     * the top ad mode on, it fills the top result container and starts the panel slide. Otherwise
     * it hides the other lower containers, inflates a fresh install view into admobAdContainer,
     * records adContainerType 1, and follows the same panel-state rules as the facebook path.
     */
    private void showAdmobInstallAd(NativeAppInstallAd installAd, final int adType) {
        adLoaded = true;
        if (showAdOnResult && resultAdType > 0L) {
            showAdmobInstallAdView(installAd, adType);
            showResultPanel();
        } else {
            if (baiduAdContainer != null) {
                baiduAdContainer.setVisibility(View.GONE);
            }
            if (defaultAdContainer != null) {
                defaultAdContainer.setVisibility(View.GONE);
            }
            if (mopubAdContainer != null) {
                mopubAdContainer.setVisibility(View.GONE);
            }
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
            admobAdContainer = (FrameLayout) findViewById(2131558552);
            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(2130903314, null);
            populateInstallAdView(installAd, adView);
            admobAdContainer.removeAllViews();
            admobAdContainer.addView(adView);
            adContainerType = 1;
            // First show: after the guide releases, message 18 runs refreshAdContainer with this
            // adType.
            if (isFirstShow) {
                TaskRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        while (!CleanResultActivity.this.isBackPressedFromAd && !CleanResultActivity.this.isFinishing()) {
                            SystemClock.sleep(200L);
                        }
                        Message refresh = Message.obtain();
                        refresh.what = 18;
                        refresh.arg1 = adType;
                        CleanResultActivity.this.handler.sendMessage(refresh);
                    }
                });
            } else {
                if (isPanelRevealed && isPanelAnimationDone) {
                    // Type 1 takes the slot and hides the default container; types 0 and 2 stay
                    // hidden when the default container is already showing.
                    if (adType == 1) {
                        revealAdContainer(admobAdContainer);
                        if (defaultAdContainer != null) {
                            defaultAdContainer.setVisibility(View.GONE);
                        }
                    } else if (defaultAdContainer != null && defaultAdContainer.getVisibility() == View.VISIBLE) {
                        admobAdContainer.setVisibility(View.GONE);
                    } else {
                        revealAdContainer(admobAdContainer);
                    }
                } else if (!isPanelRevealed) {
                    cardsShownDirect = true;
                    if (adType == 1) {
                        admobAdContainer.setVisibility(View.VISIBLE);
                        if (defaultAdContainer != null) {
                            defaultAdContainer.setVisibility(View.GONE);
                        }
                    } else if (defaultAdContainer != null && defaultAdContainer.getVisibility() == View.VISIBLE) {
                        admobAdContainer.setVisibility(View.GONE);
                    } else {
                        admobAdContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    pendingReveal = true;
                }
                Message message = Message.obtain();
                message.what = 6;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Maps the install view's subviews onto the AdMob ad and fills the text and icon; setNativeAd
     * is called after the asset views are set and filled. A missing icon drawable, or an exception
     * while reading it, hides the icon view.
     */
    private void populateInstallAdView(NativeAppInstallAd installAd, NativeAppInstallAdView adView) {
        installAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView.findViewById(2131558987));
        adView.setBodyView(adView.findViewById(2131559008));
        adView.setCallToActionView(adView.findViewById(2131558989));
        adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView.findViewById(2131559009));
        adView.setIconView(adView.findViewById(2131559010));
        try {
            com.google.android.gms.ads.formats.NativeAd.Image icon = installAd.getIcon();
            if (icon != null && icon.getDrawable() != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            } else {
                adView.findViewById(2131559010).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            adView.findViewById(2131559010).setVisibility(View.GONE);
        }
        ((TextView) adView.getHeadlineView()).setText(installAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(installAd.getBody());
        ((Button) adView.getCallToActionView()).setText(installAd.getCallToAction());
        adView.setNativeAd(installAd);
        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            startButtonFlash((FlashView) adView.findViewById(2131559354));
        }
    }

    /**
     * Content-ad counterpart of showAdmobInstallAd: the same containers, adContainerType 1,
     * first-show wait and adType rule, with a different layout and populateContentAdView.
     */
    private void showAdmobContentAd(NativeContentAd contentAd, final int adType) {
        adLoaded = true;
        if (showAdOnResult && resultAdType > 0L) {
            showAdmobContentAdView(contentAd, adType);
            showResultPanel();
        } else {
            if (baiduAdContainer != null) {
                baiduAdContainer.setVisibility(View.GONE);
            }
            if (defaultAdContainer != null) {
                defaultAdContainer.setVisibility(View.GONE);
            }
            if (mopubAdContainer != null) {
                mopubAdContainer.setVisibility(View.GONE);
            }
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
            admobAdContainer = (FrameLayout) findViewById(2131558552);
            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(2130903313, null);
            populateContentAdView(contentAd, adView);
            admobAdContainer.removeAllViews();
            admobAdContainer.addView(adView);
            adContainerType = 1;
            if (isFirstShow) {
                TaskRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        while (!CleanResultActivity.this.isBackPressedFromAd && !CleanResultActivity.this.isFinishing()) {
                            SystemClock.sleep(200L);
                        }
                        Message refresh = Message.obtain();
                        refresh.what = 18;
                        refresh.arg1 = adType;
                        CleanResultActivity.this.handler.sendMessage(refresh);
                    }
                });
            } else {
                if (isPanelRevealed && isPanelAnimationDone) {
                    if (adType == 1) {
                        revealAdContainer(admobAdContainer);
                        if (defaultAdContainer != null) {
                            defaultAdContainer.setVisibility(View.GONE);
                        }
                    } else if (defaultAdContainer != null && defaultAdContainer.getVisibility() == View.VISIBLE) {
                        admobAdContainer.setVisibility(View.GONE);
                    } else {
                        revealAdContainer(admobAdContainer);
                    }
                } else if (!isPanelRevealed) {
                    cardsShownDirect = true;
                    if (adType == 1) {
                        admobAdContainer.setVisibility(View.VISIBLE);
                        if (defaultAdContainer != null) {
                            defaultAdContainer.setVisibility(View.GONE);
                        }
                    } else if (defaultAdContainer != null && defaultAdContainer.getVisibility() == View.VISIBLE) {
                        admobAdContainer.setVisibility(View.GONE);
                    } else {
                        admobAdContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    pendingReveal = true;
                }
                Message message = Message.obtain();
                message.what = 6;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Headline and body pass through Html.fromHtml(String.valueOf(...)), so markup in them is
     * rendered and a null value shows as the text "null". The first image, if any, fills the image
     * view, and the logo view is shown or hidden according to whether a logo drawable is present.
     */
    private void populateContentAdView(NativeContentAd contentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(2131558987));
        adView.setImageView(adView.findViewById(2131559007));
        adView.setBodyView(adView.findViewById(2131559008));
        adView.setCallToActionView(adView.findViewById(2131558989));
        adView.setLogoView(adView.findViewById(2131559010));
        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        try {
            com.google.android.gms.ads.formats.NativeAd.Image logo = contentAd.getLogo();
            if (logo != null && logo.getDrawable() != null) {
                ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
                adView.findViewById(2131559010).setVisibility(View.VISIBLE);
            } else {
                adView.findViewById(2131559010).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            adView.findViewById(2131559010).setVisibility(View.GONE);
        }
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = contentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(contentAd);
        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            startButtonFlash((FlashView) adView.findViewById(2131559354));
        }
    }

    /**
     * Binds a MoPub native ad from loadMopubNative or a preload. Top mode uses the top layout
     * (mode 0) and starts the panel slide. Otherwise it uses the lower layout (mode 1), hides the
     * other lower containers and records adContainerType 2.
     */
    private void fillMoPubNativeAd(NativeAd nativeAd) {
        adLoaded = true;
        if (showAdOnResult && resultAdType > 0L) {
            inflateMopubContainer(0);
            bindMoPubNativeAd(nativeAd);
            showResultPanel();
        } else {
            inflateMopubContainer(1);
            bindMoPubNativeAd(nativeAd);
            if (admobAdContainer != null) {
                admobAdContainer.setVisibility(View.GONE);
            }
            if (defaultAdContainer != null) {
                defaultAdContainer.setVisibility(View.GONE);
            }
            if (baiduAdContainer != null) {
                baiduAdContainer.setVisibility(View.GONE);
            }
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
            adContainerType = 2;
            if (isFirstShow) {
                // bindMoPubNativeAd has just made the container visible, so on a first show it is
                // hidden again here until message 19 reveals it after the guide.
                mopubAdContainer.setVisibility(View.GONE);
                TaskRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        while (!CleanResultActivity.this.isBackPressedFromAd && !CleanResultActivity.this.isFinishing()) {
                            SystemClock.sleep(200L);
                        }
                        Message message = Message.obtain();
                        message.what = 19;
                        message.obj = CleanResultActivity.this.mopubAdContainer;
                        CleanResultActivity.this.handler.sendMessage(message);
                    }
                });
            } else {
                if (isPanelRevealed && isPanelAnimationDone) {
                    revealAdContainer(mopubAdContainer);
                } else if (!isPanelRevealed) {
                    cardsShownDirect = true;
                    mopubAdContainer.setVisibility(View.VISIBLE);
                } else {
                    pendingReveal = true;
                }
                Message message = Message.obtain();
                message.what = 6;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * The fade starts 500 ms later on pendingCardView as it was at the call, which is then
     * cleared. The card leaves the list only after the animation ends, in a post to the main
     * looper that is skipped while finishing. With pendingCardView null nothing animates, and the
     * card stays.
     */
    private void dismissCard(final AppRecommendation card) {
        final Animation dismissAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                com.dalrotor.removal.for_.android.R.anim.fade_out);
        dismissAnimation.setDuration(1000L);
        // Captured before clearing, so a later card click that sets pendingCardView again does not
        // change which view fades.
        final View cardView = pendingCardView;
        pendingCardView = null;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!CleanResultActivity.this.isFinishing() && cardView != null) {
                    cardView.startAnimation(dismissAnimation);
                }
            }
        }, 500L);
        dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!CleanResultActivity.this.isFinishing()) {
                            // remove(Object) drops the first equal element; if updateCardList has
                            // replaced the contents and the card is gone, nothing changes.
                            CleanResultActivity.this.cardList.remove(card);
                            CleanResultActivity.this.cardAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Asks AdPriorityManager2 for the module's ordered sources; an exception leaves the previous
     * value. A null or empty result is replaced by [facebook, admob], so loadAdByIndex has two
     * entries to try.
     */
    private void loadAdPriority(String module) {
        try {
            adPriorityList = AdPriorityManager2.initInstance(getApplicationContext(), (ApplicationEx) getApplication())
                    .getPriorityList(getApplicationContext(), module);
        } catch (Exception e) {
        }
        if (adPriorityList == null || adPriorityList.size() == 0) {
            adPriorityList = new ArrayList<>();
            adPriorityList.add("facebook");
            adPriorityList.add("admob");
        }
    }

    /**
     * Message 7 target for cards from cardManager. It accepts 1 to 3 cards and ignores null, empty
     * or longer lists, and ignores any list while finishing. The list is refilled in place, so
     * cardAdapter keeps the same backing list.
     */
    private void updateCardList(List<AppRecommendation> cards) {
        if (!isFinishing() && cardAdapter != null && cards != null && cards.size() > 0 && cards.size() <= 3
                && cardList != null) {
            cardList.clear();
            cardList.addAll(cards);
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Repeats showTemperatureResult's choice in the two card panels: the drop with its unit when
     * counting up, otherwise the no-need text for clickType 1 or the other text.
     */
    private void showCountLabels(boolean animateCountUp, int clickType) {
        if (animateCountUp) {
            viewQuery.id(2131558522).text(getResources().getString(2131230944));
            viewQuery.id(2131558523).text(new StringBuilder().append(temperatureValue)
                    .append(ApplicationEx.getInstance().isCelsius() ? "\u2103" : "\u2109").toString());
            viewQuery.id(2131558542).text(getResources().getString(2131230944));
            viewQuery.id(2131558543).text(new StringBuilder().append(temperatureValue)
                    .append(ApplicationEx.getInstance().isCelsius() ? "\u2103" : "\u2109").toString());
        } else if (clickType == 1) {
            viewQuery.id(2131558529).text(getResources().getString(2131230951));
            viewQuery.id(2131558549).text(getResources().getString(2131230951));
        } else {
            viewQuery.id(2131558529).text(getResources().getString(2131230837));
            viewQuery.id(2131558549).text(getResources().getString(2131230837));
        }
    }

    /**
     * Last step of onCreate; decides what plays before the result animation. With front
     * interstitials allowed and a non-empty list, a memory boost result (API 26 and later, or a
     * non-zero boostResult) plays the rocket first. Other results show a loaded AdMob
     * interstitial, else a loaded facebook one, else go straight to showResultAfterDelay. Closing
     * an interstitial shows the hint for the cover time and sends message 11 to continue the
     * animation.
     */
    private void showInterstitialAd() {
        if (interstitialEnabled && interstitialPriorityList != null && interstitialPriorityList.size() > 0) {
            try {
                if (resultMode == 1 && !isAutostart
                        && (Build.VERSION.SDK_INT >= 26 || getIntent().getLongExtra("boostResult", 0L) != 0L)) {
                    rocketPanel.setVisibility(View.GONE);
                    rocketView.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CleanResultActivity.this.startRocketAnimation();
                        }
                    }, 400L);
                } else {
                    InterstitialAd interstitialAd = ApplicationEx.getInstance().getInterstitialAd();
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        shouldShowInterstitial = false;
                        EventLogger2.setAdmobInterstitial("\u8fdb\u5165\u7ed3\u679c\u9875");
                        int times = AdPriorityManager2.getTodayShowInterstitialAdTimes();
                        PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(),
                                "interstitial_ad_show_times", times + 1);
                        interstitialShown = true;
                        // Showing an interstitial turns off the top ad mode, so the native ad that
                        // loads later goes to a lower container.
                        showAdOnResult = false;
                        resultAdType = 0L;
                        AdStatsCollector.getInstance().collectionAdShow();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                CleanResultActivity.this.showResultStatusTimer();
                                CleanResultActivity.this.handler.sendEmptyMessage(11);
                                super.onAdClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                            }

                            @Override
                            public void onAdLoaded() {
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                            }
                        });
                    } else if (ApplicationEx.getInstance().getInterstitialAdFB() != null) {
                        com.facebook.ads.InterstitialAd fbAd = ApplicationEx.getInstance().getInterstitialAdFB();
                        if (fbAd != null && fbAd.isAdLoaded() && !isFinishing()) {
                            // The float toast goes up just before the facebook interstitial, for
                            // the time configured for that interstitial type.
                            showFloatToast();
                            fbAd.show();
                            shouldShowInterstitial = false;
                            int times = AdPriorityManager2.getTodayShowInterstitialAdTimes();
                            PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(),
                                    "interstitial_ad_show_times", times + 1);
                            interstitialShown = true;
                            showAdOnResult = false;
                            resultAdType = 0L;
                            AdStatsCollector.getInstance().collectionAdShow();
                        } else {
                            showResultAfterDelay();
                        }
                        fbAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                            @Override
                            public void onAdClicked(com.facebook.ads.Ad ad) {
                                AdStatsCollector.getInstance().collectionAdClick();
                            }

                            @Override
                            public void onAdLoaded(com.facebook.ads.Ad ad) {
                            }

                            @Override
                            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                            }

                            @Override
                            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                                CleanResultActivity.this.showResultStatusTimer();
                                CleanResultActivity.this.handler.sendEmptyMessage(11);
                            }

                            @Override
                            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                            }
                        });
                    } else {
                        showResultAfterDelay();
                    }
                }
            } catch (Exception e) {
                showResultAfterDelay();
            }
        } else {
            showResultAfterDelay();
        }
    }

    /**
     * Message 18 target after a first-show wait. It applies the adType rule to admobAdContainer:
     * type 1 reveals it and hides the default container, and other types reveal it unless the
     * default container is visible.
     */
    private void refreshAdContainer(int adType) {
        if (adType == 1) {
            revealAdContainer(admobAdContainer);
            if (defaultAdContainer != null) {
                defaultAdContainer.setVisibility(View.GONE);
            }
        } else if (defaultAdContainer != null && defaultAdContainer.getVisibility() == View.VISIBLE) {
            admobAdContainer.setVisibility(View.GONE);
        } else {
            revealAdContainer(admobAdContainer);
        }
    }

    /**
     * Creates and loads a new facebook native ad, replacing fbNativeAd. type 0 uses the plain
     * placement default and any other value the eCPM one; the page key follows resultMode and
     * isAutostart, and adSource picks the id. MediaCacheFlag.ALL asks the SDK to cache all media.
     * FacebookAdListenerImpl places the ad only if it is still the current fbNativeAd, and
     * exceptions are swallowed without advancing the chain.
     */
    private void loadFacebookAd(int type, String adSource) {
        try {
            if (type == 0) {
                if (this.resultMode == 1) {
                    if (isAutostart) {
                        fbNativeAd = new com.facebook.ads.NativeAd(this,
                                AdIdProvider.getADID(getApplicationContext(),
                                "YOUR_FB_NATIVE_PLACEMENT_ID", "POWER_BOOST_RESULT", adSource, userType));
                    } else {
                        fbNativeAd = new com.facebook.ads.NativeAd(this,
                                AdIdProvider.getADID(getApplicationContext(),
                                "YOUR_FB_NATIVE_PLACEMENT_ID", "MEMORY_BOOST_RESULT", adSource, userType));
                    }
                } else if (this.resultMode == 2) {
                    fbNativeAd = new com.facebook.ads.NativeAd(this,
                            AdIdProvider.getADID(getApplicationContext(),
                            "YOUR_FB_CPU_NATIVE_PLACEMENT_ID", "CPU_BOOST_RESULT", adSource, userType));
                } else {
                    fbNativeAd = new com.facebook.ads.NativeAd(this,
                            AdIdProvider.getADID(getApplicationContext(),
                            "YOUR_FB_NATIVE_PLACEMENT_ID", "JUNK_CLEAN_RESULT", adSource, userType));
                }
            } else if (this.resultMode == 1) {
                if (isAutostart) {
                    fbNativeAd = new com.facebook.ads.NativeAd(this,
                            AdIdProvider.getADID(getApplicationContext(),
                            "YOUR_FB_ECPM_PLACEMENT_ID", "POWER_BOOST_RESULT", adSource, userType));
                } else {
                    fbNativeAd = new com.facebook.ads.NativeAd(this,
                            AdIdProvider.getADID(getApplicationContext(),
                            "YOUR_FB_ECPM_PLACEMENT_ID", "MEMORY_BOOST_RESULT", adSource, userType));
                }
            } else if (this.resultMode == 2) {
                fbNativeAd = new com.facebook.ads.NativeAd(this,
                        AdIdProvider.getADID(getApplicationContext(), "YOUR_FB_ECPM_PLACEMENT_ID",
                        "CPU_BOOST_RESULT", adSource, userType));
            } else {
                fbNativeAd = new com.facebook.ads.NativeAd(this,
                        AdIdProvider.getADID(getApplicationContext(), "YOUR_FB_ECPM_PLACEMENT_ID",
                        "JUNK_CLEAN_RESULT", adSource, userType));
            }
            fbNativeAd.setAdListener(new FacebookAdListenerImpl());
            fbNativeAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {
        }
    }

    /**
     * Creates a restart runnable for this target and starts the first sweep. The sweep's end
     * listener reposts the runnable, so with a 1 s sweep and a 1.5 s pause the sweep repeats every
     * 2.5 s.
     */
    private void scheduleButtonFlash(final View target) {
        flashRunnable = new Runnable() {
            @Override
            public void run() {
                CleanResultActivity.this.showButtonFlashAnimation(target);
            }
        };
        showButtonFlashAnimation(target);
    }

    /**
     * Top-area placement of an install ad: a fresh view replaces the top container's children.
     * adType 1 shows it and hides the facebook top container; other types show it unless that
     * facebook container is visible.
     */
    private void showAdmobInstallAdView(NativeAppInstallAd installAd, int adType) {
        admobResultContainer = (FrameLayout) findViewById(2131558532);
        installAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(2130903325, null);
        populateTopInstallAdView(installAd, installAdView);
        admobResultContainer.removeAllViews();
        admobResultContainer.addView(installAdView);
        if (adType == 1) {
            admobResultContainer.setVisibility(View.VISIBLE);
            if (fbAdContainer != null) {
                fbAdContainer.setVisibility(View.GONE);
            }
        } else if (fbAdContainer != null && fbAdContainer.getVisibility() == View.VISIBLE) {
            admobResultContainer.setVisibility(View.GONE);
        } else {
            admobResultContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Top-area counterpart of populateInstallAdView. The icon view is hidden when there is no icon
     * or no drawable.
     */
    private void populateTopInstallAdView(NativeAppInstallAd installAd, NativeAppInstallAdView adView) {
        installAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView.findViewById(2131558987));
        adView.setIconView(adView.findViewById(2131559010));
        adView.setBodyView(adView.findViewById(2131559008));
        adView.setCallToActionView(adView.findViewById(2131558989));
        adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView.findViewById(2131559009));
        ((TextView) adView.getHeadlineView()).setText(installAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(installAd.getBody());
        ((Button) adView.getCallToActionView()).setText(installAd.getCallToAction());
        com.google.android.gms.ads.formats.NativeAd.Image icon = installAd.getIcon();
        if (icon != null && icon.getDrawable() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
        } else {
            adView.getIconView().setVisibility(View.GONE);
        }
        adView.setNativeAd(installAd);
        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            startButtonFlash((FlashView) adView.findViewById(2131559354));
        }
    }

    /**
     * Top-area placement of a content ad, with the same adType rule against the facebook top
     * container as showAdmobInstallAdView.
     */
    private void showAdmobContentAdView(NativeContentAd contentAd, int adType) {
        admobResultContainer = (FrameLayout) findViewById(2131558532);
        admobContentView = (NativeContentAdView) getLayoutInflater().inflate(2130903322, null);
        populateTopContentAdView(contentAd, admobContentView);
        admobResultContainer.removeAllViews();
        admobResultContainer.addView(admobContentView);
        if (adType == 1) {
            admobResultContainer.setVisibility(View.VISIBLE);
            if (fbAdContainer != null) {
                fbAdContainer.setVisibility(View.GONE);
            }
        } else if (fbAdContainer != null && fbAdContainer.getVisibility() == View.VISIBLE) {
            admobResultContainer.setVisibility(View.GONE);
        } else {
            admobResultContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the top content view: text through Html.fromHtml, the first image if any, and the logo
     * view hidden when the ad has no logo.
     */
    private void populateTopContentAdView(NativeContentAd contentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(2131558987));
        adView.setImageView(adView.findViewById(2131559007));
        adView.setBodyView(adView.findViewById(2131559008));
        adView.setCallToActionView(adView.findViewById(2131558989));
        adView.setLogoView(adView.findViewById(2131559010));
        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = contentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        com.google.android.gms.ads.formats.NativeAd.Image logo = contentAd.getLogo();
        if (logo == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(contentAd);
        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            startButtonFlash((FlashView) adView.findViewById(2131559354));
        }
    }

    /**
     * Copies a static MoPub ad's text and images into mopubAdView by hand and puts it into
     * mopubAdContainer, then calls prepare on the container and shows it. Other BaseNativeAd
     * kinds, or a null mopubAdView after a failed inflate, bind nothing.
     */
    private void bindMoPubNativeAd(NativeAd nativeAd) {
        nativeAd.setMoPubNativeEventListener(mopubEventListener);
        BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();
        if (baseNativeAd instanceof StaticNativeAd) {
            StaticNativeAd staticAd = (StaticNativeAd) baseNativeAd;
            String title = staticAd.getTitle();
            String callToAction = staticAd.getCallToAction();
            staticAd.getClickDestinationUrl();
            String iconImageUrl = staticAd.getIconImageUrl();
            String mainImageUrl = staticAd.getMainImageUrl();
            String text = staticAd.getText();
            final String privacyClickUrl = staticAd.getPrivacyInformationIconClickThroughUrl();
            String privacyInformationIconImageUrl = staticAd.getPrivacyInformationIconImageUrl();
            if (mopubAdView != null) {
                TextView bodyView = (TextView) mopubAdView.findViewById(2131559008);
                TextView titleView = (TextView) mopubAdView.findViewById(2131558987);
                Button button = (Button) mopubAdView.findViewById(2131558989);
                ImageView iconView = (ImageView) mopubAdView.findViewById(2131559010);
                ImageView mainImageView = (ImageView) mopubAdView.findViewById(2131559007);
                ImageView privacyIconView = (ImageView) mopubAdView.findViewById(2131559644);
                bodyView.setText(text);
                titleView.setText(title);
                button.setText(callToAction);
                // Without a privacy icon URL the SDK's built-in privacy drawable is used. Tapping
                // the icon opens privacyClickUrl through a UrlHandler limited to the listed
                // actions.
                if (privacyInformationIconImageUrl == null) {
                    privacyIconView.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON
                            .createDrawable(ApplicationEx.getInstance().getApplicationContext()));
                } else {
                    NativeImageHelper.loadImageView(privacyInformationIconImageUrl, privacyIconView);
                }
                privacyIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new UrlHandler.Builder()
                                .withSupportedUrlActions(UrlAction.IGNORE_ABOUT_SCHEME, UrlAction.OPEN_NATIVE_BROWSER,
                                UrlAction.OPEN_IN_APP_BROWSER, UrlAction.HANDLE_SHARE_TWEET,
                                UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK, UrlAction.FOLLOW_DEEP_LINK).build()
                                .handleUrl(ApplicationEx.getInstance().getApplicationContext(), privacyClickUrl);
                    }
                });
                NativeImageHelper.loadImageView(iconImageUrl, iconView);
                NativeImageHelper.loadImageView(mainImageUrl, mainImageView);
                mopubAdContainer.removeAllViews();
                mopubAdContainer.addView(mopubAdView);
                staticAd.prepare(mopubAdContainer);
                mopubAdContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same lookup as loadAdPriority for the interstitial module. When it is empty the list becomes
     * [admob_interstitial], so after this call it has at least one entry.
     */
    private void loadInterstitialPriority(String module) {
        try {
            interstitialPriorityList = AdPriorityManager2.initInstance(getApplicationContext(), (ApplicationEx) getApplication())
                    .getPriorityList(getApplicationContext(), module);
        } catch (Exception e) {
        }
        if (interstitialPriorityList == null || interstitialPriorityList.size() == 0) {
            interstitialPriorityList = new ArrayList<>();
            interstitialPriorityList.add("admob_interstitial");
        }
    }

    private void showResultStatusTimer() {
        // The hint stays for resultPageAdCoverTime ms. The hide runs on the handler, so onDestroy
        // cancels it.
        hintView.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CleanResultActivity.this.hintView.setVisibility(View.GONE);
            }
        }, ServerConfig.getInstance().resultPageAdCoverTime.get());
    }

    /**
     * Runs on a plain Thread started by checkPermissionCards. It gets the drop in Celsius degrees
     * from computeTempDrop, converts it to the display scale, reports it to junkCleanManager when
     * present, and posts message 1 so the text is written on the main thread. clickType 1 uses the
     * CPU temperature, any other value the battery temperature.
     */
    private void updateTemperature(int clickType) {
        int decreaseTemperature = computeTempDrop(clickType);
        if (clickType == 1) {
            if (!ApplicationEx.getInstance().isCelsius()) {
                // Each reading is converted before subtracting, so any fixed offset in the
                // conversion cancels and the result is a drop on the Fahrenheit scale.
                temperatureValue = BatteryUtil.temperatureConvert2Fahrenheit(ApplicationEx.globalCpuTemp)
                        - BatteryUtil.temperatureConvert2Fahrenheit(ApplicationEx.globalCpuTemp - decreaseTemperature);
            } else {
                temperatureValue = decreaseTemperature;
            }
            if (fentedexService.junkCleanManager != null) {
                fentedexService.junkCleanManager.setGlobal_temp(ApplicationEx.globalCpuTemp, 2, decreaseTemperature);
            }
        } else {
            if (!ApplicationEx.getInstance().isCelsius()) {
                temperatureValue = BatteryUtil.temperatureConvert2Fahrenheit(ApplicationEx.globalBatteryTemp)
                        - BatteryUtil.temperatureConvert2Fahrenheit(ApplicationEx.globalBatteryTemp - decreaseTemperature);
            } else {
                temperatureValue = decreaseTemperature;
            }
            if (fentedexService.junkCleanManager != null) {
                fentedexService.junkCleanManager.setGlobal_temp(ApplicationEx.globalBatteryTemp, 3, decreaseTemperature);
            }
        }
        // arg1 is left at 0; with animateCountUp true, the clickType argument is not consulted for
        // the texts.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = temperatureValue;
        handler.sendMessage(message);
    }

    /**
     * Reports a card click on a new thread, naming the page by resultMode and isAutostart. Other
     * resultMode values report nothing, and failures are swallowed.
     */
    private void reportCardClick(final String card) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (CleanResultActivity.this.resultMode == 0) {
                        CleanResultActivity.this.cardClickReporter.clickResultCard("JUNK_CLEAN", card);
                    } else if (CleanResultActivity.this.resultMode == 1) {
                        if (CleanResultActivity.this.isAutostart) {
                            CleanResultActivity.this.cardClickReporter.clickResultCard("POWER_BOOST", card);
                        } else {
                            CleanResultActivity.this.cardClickReporter.clickResultCard("MEMORY_BOOST", card);
                        }
                    } else if (CleanResultActivity.this.resultMode == 2) {
                        CleanResultActivity.this.cardClickReporter.clickResultCard("DEVICE_COOLER", card);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * For the CPU (clickType 1), the drop is the stored reading minus the current system reading
     * when that difference is at least 3, else a random 3 to 5. Stored 48 with current 42 gives 6;
     * stored 44 with current 43 gives randomCount(). The battery case is random.
     */
    private int computeTempDrop(int clickType) {
        int drop;
        if (clickType == 1) {
            int realTemp = BatteryUtil.getTempBySys(getApplicationContext());
            drop = ApplicationEx.globalCpuTemp - realTemp >= 3 ? ApplicationEx.globalCpuTemp - realTemp : randomCount();
        } else {
            drop = randomCount();
        }
        return drop;
    }

    /**
     * Shows the float toast for a time configured per interstitial type; a time of 0 or less shows
     * nothing.
     */
    private void showFloatToast() {
        long showTime = ServerConfig.getInstance()
                .getFloatShowTimeByAdType(ApplicationEx.getInstance().getInterstitialAdType());
        if (showTime > 0L) {
            FloatToast.makeText(ApplicationEx.getInstance().getApplicationContext(), "123", showTime).show();
        }
    }

    /**
     * Continues the result animation 400 ms later. A memory boost result with a non-zero
     * boostResult plays the rocket, which may show an interstitial at its end; other results slide
     * the cards up and back with animateCardsUp. It is reached directly when no interstitial can
     * be shown, and through message 11 after one closes.
     */
    private void showResultAfterDelay() {
        if (resultMode == 1 && !isAutostart && getIntent().getLongExtra("boostResult", 0L) != 0L) {
            rocketPanel.setVisibility(View.GONE);
            rocketView.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CleanResultActivity.this.startRocketAnimation();
                }
            }, 400L);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CleanResultActivity.this.animateCardsUp(500L, 1);
                }
            }, 400L);
        }
    }

    /**
     * Mode 0 selects the top container and layout, mode 1 the lower ones. The view is inflated
     * without a parent and attached later by bindMoPubNativeAd. Other modes change nothing, and
     * exceptions leave the fields as they were.
     */
    private void inflateMopubContainer(int mode) {
        try {
            if (mode == 0) {
                mopubAdContainer = (FrameLayout) findViewById(2131558533);
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (layoutInflater != null) {
                    mopubAdView = (LinearLayout) layoutInflater.inflate(2130903367, null);
                }
            } else if (mode == 1) {
                mopubAdContainer = (FrameLayout) findViewById(2131558553);
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (layoutInflater != null) {
                    mopubAdView = (LinearLayout) layoutInflater.inflate(2130903362, null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays the rocket, then at its end swaps back to rocketPanel and tries an interstitial in the
     * same order as showInterstitialAd. Closing the interstitial sends message 14, which slides
     * the cards directly so the rocket is not replayed. With no loaded interstitial, or on an
     * exception, the cards slide at once.
     */
    private void startRocketAnimation() {
        rocketView.startRocketAnimal(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                CleanResultActivity.this.rocketView.setVisibility(View.GONE);
                CleanResultActivity.this.rocketPanel.setVisibility(View.VISIBLE);
                try {
                    InterstitialAd interstitialAd = ApplicationEx.getInstance().getInterstitialAd();
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        EventLogger2.setAdmobInterstitial("\u8fdb\u5165\u7ed3\u679c\u9875");
                        int times = AdPriorityManager2.getTodayShowInterstitialAdTimes();
                        PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(),
                                "interstitial_ad_show_times", times + 1);
                        CleanResultActivity.this.shouldShowInterstitial = false;
                        CleanResultActivity.this.interstitialShown = true;
                        CleanResultActivity.this.showAdOnResult = false;
                        CleanResultActivity.this.resultAdType = 0L;
                        AdStatsCollector.getInstance().collectionAdShow();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                CleanResultActivity.this.showResultStatusTimer();
                                CleanResultActivity.this.handler.sendEmptyMessage(14);
                                super.onAdClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                            }

                            @Override
                            public void onAdLoaded() {
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                            }
                        });
                    } else if (ApplicationEx.getInstance().getInterstitialAdFB() != null) {
                        com.facebook.ads.InterstitialAd fbAd = ApplicationEx.getInstance().getInterstitialAdFB();
                        if (fbAd != null && fbAd.isAdLoaded() && !CleanResultActivity.this.isFinishing()) {
                            CleanResultActivity.this.showFloatToast();
                            fbAd.show();
                            CleanResultActivity.this.shouldShowInterstitial = false;
                            int times = AdPriorityManager2.getTodayShowInterstitialAdTimes();
                            PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(),
                                    "interstitial_ad_show_times", times + 1);
                            CleanResultActivity.this.interstitialShown = true;
                            CleanResultActivity.this.showAdOnResult = false;
                            CleanResultActivity.this.resultAdType = 0L;
                            AdStatsCollector.getInstance().collectionAdShow();
                        } else {
                            CleanResultActivity.this.animateCardsUp(500L, 1);
                        }
                        fbAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                            @Override
                            public void onAdClicked(com.facebook.ads.Ad ad) {
                                AdStatsCollector.getInstance().collectionAdClick();
                            }

                            @Override
                            public void onAdLoaded(com.facebook.ads.Ad ad) {
                            }

                            @Override
                            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                            }

                            @Override
                            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                                CleanResultActivity.this.showResultStatusTimer();
                                CleanResultActivity.this.handler.sendEmptyMessage(14);
                            }

                            @Override
                            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                            }
                        });
                    } else {
                        CleanResultActivity.this.animateCardsUp(500L, 1);
                    }
                } catch (Exception e) {
                    CleanResultActivity.this.animateCardsUp(500L, 1);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
    }

    /**
     * Mode 0 uses the top container and mode 1 the lower one. inflate with a root attaches the
     * layout to the container and returns the root, so baiduAdView is the container itself and
     * inflateAdBaidu searches the whole container for its subviews.
     */
    private void inflateBaiduContainer(int mode) {
        if (mode == 0) {
            baiduAdContainer = (LinearLayout) findViewById(2131558535);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                baiduAdView = (LinearLayout) layoutInflater.inflate(2130903336, baiduAdContainer);
            }
        } else if (mode == 1) {
            baiduAdContainer = (LinearLayout) findViewById(2131558554);
            baiduAdView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(2130903338, baiduAdContainer);
        }
    }

    /**
     * Three chained steps after the card slide. First the check mark rotates to 45 degrees over
     * 500 ms with a strong overshoot, its alpha following the rotation (22.5 degrees gives 0.5).
     * Then its circle scales from 0 to 1 and back over 1 s. Then a worker waits for an ad before
     * message 20 runs scheduleResultReveal.
     */
    private void playCheckAnimation() {
        ValueAnimator checkAnimator = ValueAnimator.ofInt(0, 45);
        checkAnimator.setDuration(500L);
        checkAnimator.setInterpolator(new OvershootInterpolator(5.0F));
        checkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                CleanResultActivity.this.checkIcon.setRotation(animatedValue);
                CleanResultActivity.this.checkIcon.setAlpha(animatedValue / 45.0F);
            }
        });
        checkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                CleanResultActivity.this.checkIconCircle.setVisibility(View.VISIBLE);
                ValueAnimator zoomAnimator = ValueAnimator.ofFloat(0.0F, 1.0F, 0.0F);
                zoomAnimator.setDuration(1000L);
                zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float scale = (Float) animation.getAnimatedValue();
                        CleanResultActivity.this.checkIconCircle.setScaleX(scale);
                        CleanResultActivity.this.checkIconCircle.setScaleY(scale);
                    }
                });
                zoomAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        CleanResultActivity.this.checkIconCircle.setVisibility(View.GONE);
                        final long time = System.currentTimeMillis();
                        // Wait until an ad has loaded or the configured ad wait time has passed.
                        TaskRunner.run(new Runnable() {
                            @Override
                            public void run() {
                                // resultAdType is the limit in ms. With 3000, the worker polls
                                // every 20 ms and gives up 3 s after the circle ends; with 0, it
                                // stops almost at once unless an ad is already loaded.
                                while (!CleanResultActivity.this.adLoaded
                                        && System.currentTimeMillis() - time <= CleanResultActivity.this.resultAdType) {
                                    SystemClock.sleep(20L);
                                }
                                Message timeout = Message.obtain();
                                timeout.what = 20;
                                CleanResultActivity.this.handler.sendMessage(timeout);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        Animation zoomAnimation = AnimationUtils.loadAnimation(CleanResultActivity.this,
                                com.dalrotor.removal.for_.android.R.anim.abc_fade_in);
                        CleanResultActivity.this.checkIconCircle.startAnimation(zoomAnimation);
                    }
                });
                zoomAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                CleanResultActivity.this.checkIcon.setVisibility(View.VISIBLE);
            }
        });
        checkAnimator.start();
    }

    /**
     * Phase 1, from the card slide's start, shows the card panel for this kind of result; phase 2,
     * from the bottom panel slide's start, shows the matching placeholder. Both set the theme
     * color on the header and show the title and back icon in the same color resource.
     */
    private void showResultStatus(int phase) {
        headerView.setBackgroundColor(ThemeUtils.getThemColor());
        if (phase == 1) {
            if (isNoResult) {
                cardPanelHighlight.setVisibility(View.VISIBLE);
            } else {
                cardPanelDefault.setVisibility(View.VISIBLE);
            }
        } else if (phase == 2) {
            if (isNoResult) {
                cardPlaceholderB.setVisibility(View.VISIBLE);
            } else {
                cardPlaceholderA.setVisibility(View.VISIBLE);
            }
        }
        titleText.setTextColor(getResources().getColor(2131427464));
        titleText.setVisibility(View.VISIBLE);
        FontIconDrawable icon = FontIconDrawable.inflate(this, 2131034146);
        icon.setTextColor(getResources().getColor(2131427464));
        backIcon.setImageDrawable(icon);
        backIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the top facebook container and inflates a fresh ad layout for it on every call;
     * inflateAd later puts it in place of the container's children. A null inflater or an
     * exception leaves the old view.
     */
    private void inflateFbContainer() {
        try {
            fbAdContainer = (FrameLayout) findViewById(2131558415);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                fbAdView = (RelativeLayout) layoutInflater.inflate(2130903240, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Finds the lower default container and inflates a fresh card layout for it;
     * inflateDefaultFbAd later puts it in place of the container's children.
     */
    private void inflateDefaultCardContainer() {
        try {
            defaultAdContainer = (LinearLayout) findViewById(2131558551);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                defaultAdView = (LinearLayout) layoutInflater.inflate(2130903232, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the card list and adapter, wires row clicks to onCardClick, and asks cardManager for
     * cards.
     */
    private void setupCardList() {
        cardList = new ArrayList<>();
        cardListView = (CustomListView) findViewById(2131558557);
        // A ColorDrawable of 0 is fully transparent, which removes the list's press highlight.
        cardListView.setSelector(new ColorDrawable(0));
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CleanResultActivity.this.onCardClick(position, view);
            }
        });
        cardAdapter = new ResultCardAdapter(this, cardList, resultMode, isAutostart);
        cardListView.setAdapter(cardAdapter);
        // The callback only posts message 7, so updateCardList runs on the main thread whichever
        // thread delivers the cards.
        cardManager.setListener(new ResultCardManager.ResultCardListener() {
            @Override
            public void getCardList(List<AppRecommendation> cards) {
                Message message = Message.obtain();
                message.what = 7;
                message.obj = cards;
                CleanResultActivity.this.handler.sendMessage(message);
            }
        });
        cardManager.getResultCard();
    }

    /**
     * Called from onPause; ends the timed event under the name logResultShown used for this page.
     */
    private void endResultTimer() {
        try {
            if (resultMode == 0) {
                EventLogger2.endTimedEvent("\u5783\u573e\u6e05\u7406\u7ed3\u679c\u9875-\u5c55\u793a");
            } else if (resultMode == 1 && !isAutostart) {
                EventLogger2.endTimedEvent("MemoryBoost\u7ed3\u679c\u9875-\u5c55\u793a");
            } else if (resultMode == 1 && isAutostart) {
                EventLogger2.endTimedEvent("PowerBoost\u7ed3\u679c\u9875-\u5c55\u793a");
            } else if (resultMode == 2) {
                EventLogger2.endTimedEvent("CPUBoost\u7ed3\u679c\u9875-\u5c55\u793a");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up every view this class animates and resets the reveal state (cardsShownDirect,
     * isPanelRevealed, pendingReveal, adContainerType) before wiring the buttons. It runs after
     * initFromIntent because setupCloseButton reads resultAdType, showAdOnResult and adShowMode.
     */
    private void bindViews() {
        viewQuery = new AQuery(this);
        resultPanel = findViewById(2131558510);
        cardsContainer = findViewById(2131558508);
        checkIconCircle = findViewById(2131558512);
        checkIcon = findViewById(2131558511);
        progressView = findViewById(2131558517);
        cardPlaceholderA = findViewById(2131558518);
        cardPlaceholderB = findViewById(2131558527);
        scanView = findViewById(2131558507);
        bottomPanel = findViewById(2131558530);
        resultHeaderView = findViewById(2131558537);
        loadingCard = findViewById(2131558556);
        iconCircleA = findViewById(2131558539);
        iconCircleB = findViewById(2131558548);
        resultIconCircleA = findViewById(2131558528);
        resultIconCircleB = findViewById(2131558549);
        resultIconCircleC = findViewById(2131558529);
        iconCircleC = findViewById(2131558541);
        iconImageA = (ImageView) findViewById(2131558544);
        iconImageB = (ImageView) findViewById(2131558546);
        iconCircleD = findViewById(2131558519);
        iconCircleE = findViewById(2131558521);
        iconImageC = (ImageView) findViewById(2131558524);
        iconImageD = (ImageView) findViewById(2131558526);
        rocketPanel = findViewById(2131558509);
        rocketView = (RocketView) findViewById(2131558513);
        backIcon = (ImageView) findViewById(2131558504);
        titleText = (TextView) findViewById(2131558505);
        closeButton = findViewById(2131558536);
        cardsShownDirect = false;
        isPanelRevealed = false;
        pendingReveal = false;
        adContainerType = 0;
        cardPanelDefault = findViewById(2131558538);
        cardPanelHighlight = findViewById(2131558547);
        cardListPanel = findViewById(2131558550);
        headerView = findViewById(2131558502);
        hintView = findViewById(2131558559);
        setupActionButtons();
        setupCloseButton();
    }

    /**
     * Acts only in the top ad mode. adShowMode 0 hides the back icon and title, 1 makes the close
     * button behave like back and logs close, and 2 turns the close button into a switch from the
     * top ad to the card list.
     */
    private void setupCloseButton() {
        if (resultAdType > 0L && showAdOnResult) {
            if (adShowMode == 0) {
                backIcon.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
            } else if (adShowMode == 1) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CleanResultActivity.this.onBackPressed();
                        EventLogger2.resultPageBackClick("close");
                    }
                });
            } else if (adShowMode == 2) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry switch: it clears resultCardsShown so message 6 can run
                        // showResultCard again, marks isRetry, and turns off the top ad mode so
                        // the next ad lands in a lower container.
                        CleanResultActivity.this.resultCardsShown = false;
                        CleanResultActivity.this.isRetry = true;
                        CleanResultActivity.this.showAdOnResult = false;
                        CleanResultActivity.this.resultAdType = 0L;
                        Message message = Message.obtain();
                        message.what = 6;
                        CleanResultActivity.this.handler.sendMessage(message);
                        try {
                            // Removes every facebook-family entry, then resumes at the same
                            // adIndex. Later entries shift down, so [facebook, admob, mopub] at
                            // index 0 becomes [admob, mopub] and admob is requested next.
                            ListIterator<String> iterator = CleanResultActivity.this.adPriorityList.listIterator();
                            while (iterator.hasNext()) {
                                String priority = iterator.next();
                                if (!priority.equals("facebook") && !priority.equals("facebook_ecpm_floor")
                                        && !priority.equals("facebook_ecpm_floor1")) {
                                    continue;
                                }
                                iterator.remove();
                            }
                            EventLogger2.resultPageBackClick("refresh");
                        } catch (Exception e) {
                        }
                        CleanResultActivity.this.loadAdByIndex(CleanResultActivity.this.adIndex);
                    }
                });
            }
        }
    }

    /**
     * Chooses between two sets of share and feedback views in each panel from AgreementPrefs and a
     * locale language other than "in". Feedback buttons open a FeedbackDialog, and share buttons
     * send a formatted share text. When a feedback dialog shows, its button is hidden and the
     * matching share view is shown in its place.
     */
    private void setupActionButtons() {
        boolean agreeStatus = AgreementPrefs.getIsAgreeShowDialog(this);
        Locale locale = getResources().getConfiguration().locale;
        if (agreeStatus && !locale.getLanguage().equals("in")) {
            viewQuery.id(2131558524).visibility(View.GONE);
            viewQuery.id(2131558544).visibility(View.GONE);
            viewQuery.id(2131558525).visible();
            viewQuery.id(2131558545).visible();
        } else {
            viewQuery.id(2131558524).visible();
            viewQuery.id(2131558544).visible();
            viewQuery.id(2131558525).visibility(View.GONE);
            viewQuery.id(2131558545).visibility(View.GONE);
        }
        viewQuery.id(2131558526).image(FontIconDrawable.inflate(this, 2131034148))
                .clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackDialog dialog = new FeedbackDialog(CleanResultActivity.this, true);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        CleanResultActivity.this.viewQuery.id(2131558526).visibility(View.GONE);
                        CleanResultActivity.this.viewQuery.id(2131558524).visibility(View.VISIBLE);
                    }
                });
                dialog.show();
            }
        });
        viewQuery.id(2131558546).image(FontIconDrawable.inflate(this, 2131034148))
                .clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackDialog dialog = new FeedbackDialog(CleanResultActivity.this, true);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        CleanResultActivity.this.viewQuery.id(2131558546).visibility(View.GONE);
                        CleanResultActivity.this.viewQuery.id(2131558544).visibility(View.VISIBLE);
                    }
                });
                dialog.show();
            }
        });
        viewQuery.id(2131558524).image(FontIconDrawable.inflate(this, 2131034147))
                .clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger2.logEvent("Share(ResultPage)");
                ShareUtil.shareInfo2Friends(String.format(CleanResultActivity.this.getString(2131231006),
                        CleanResultActivity.this.getString(2131231655)), CleanResultActivity.this);
            }
        });
        viewQuery.id(2131558544).image(FontIconDrawable.inflate(this, 2131034147))
                .clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger2.logEvent("Share(ResultPage)");
                ShareUtil.shareInfo2Friends(String.format(CleanResultActivity.this.getString(2131231006),
                        CleanResultActivity.this.getString(2131231655)), CleanResultActivity.this);
            }
        });
        viewQuery.id(2131558504).image(FontIconDrawable.inflate(this, 2131034146));
    }

    /**
     * Sets the title by resultMode; the power boost title depends on isNeedBoost, and a memory
     * boost result keeps the layout's title. For mode 2 it reads the side extra. It then routes
     * the back control to onClick.
     */
    private void applyResultMode() {
        switch (resultMode) {
            case 0: {
                viewQuery.id(2131558505).text(getResources().getString(2131230858));
                break;
            }
            case 1:
                if (isAutostart) {
                    if (isNeedBoost) {
                        viewQuery.id(2131558505).text(2131231530);
                        break;
                    }
                    viewQuery.id(2131558505).text(2131231322);
                }
                break;
            case 2: {
                isSideMode = getIntent().getBooleanExtra("side", false);
                if (isSideMode) {
                    viewQuery.id(2131558505).text(2131230949);
                    break;
                }
                viewQuery.id(2131558505).text(2131231005);
                break;
            }
            default:
                break;
        }
        viewQuery.id(2131558503).clicked(this);
    }

    /**
     * Reads the run's result from the intent, sets isNoResult when nothing was freed or cooled,
     * writes the figures, and hides the panel variant that does not apply. Power boost results are
     * not marked no-result here, even for a count of 0.
     */
    private void checkPermissionCards() {
        switch (resultMode) {
            case 0: {
                long matchSize = getIntent().getLongExtra("results", 0L);
                if (matchSize == 0L) {
                    isNoResult = true;
                }
                showSizeResult(matchSize);
                break;
            }
            case 1: {
                if (isAutostart) {
                    showSizeResult(getIntent().getLongExtra("boostResult", 0L));
                    break;
                }
                long mem = getIntent().getLongExtra("boostResult", 0L);
                if (mem == 0L) {
                    isNoResult = true;
                }
                showSizeResult(mem);
                break;
            }
            case 2: {
                int boost = getIntent().getIntExtra("boost", 0);
                final int clickType = getIntent().getIntExtra("click", 1);
                // boost 1 means cooling ran: the drop is computed on a new thread and written
                // later through message 1. Otherwise the no-need texts are written at once, and
                // the current temperature is reported with code 4 for the CPU or 5 for the
                // battery.
                if (boost == 1) {
                    isCoolingApplied = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CleanResultActivity.this.updateTemperature(clickType);
                        }
                    }).start();
                    break;
                }
                isCoolingApplied = false;
                isNoResult = true;
                showTemperatureResult(0, false, clickType);
                if (fentedexService.junkCleanManager != null) {
                    if (clickType == 1) {
                        fentedexService.junkCleanManager.setGlobal_temp(ApplicationEx.globalCpuTemp, 4, 0);
                        break;
                    }
                    fentedexService.junkCleanManager.setGlobal_temp(ApplicationEx.globalBatteryTemp, 5, 0);
                }
                break;
            }
            default:
                break;
        }
        // Runs after the switch, so a cooling result whose drop is still being computed counts as
        // a result here.
        if (isNoResult) {
            cardPlaceholderA.setVisibility(View.GONE);
            cardPanelDefault.setVisibility(View.GONE);
        } else {
            cardPlaceholderB.setVisibility(View.GONE);
            cardPanelHighlight.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 3, 4 or 5. nextInt(5) yields 0 to 4, and modulo 3 maps these to 0, 1, 2, 0, 1, so 3
     * and 4 each come up with probability 2/5 and 5 with 1/5.
     */
    private int randomCount() {
        return new Random().nextInt(5) % 3 + 3;
    }

    /**
     * Logs the result-shown event per page with one value: freed bytes, an app count, or the
     * temperature drop. Junk clean and cooling results use No Need when nothing was done. The
     * final true is passed to EventLogger2 as given.
     */
    private void logResultShown() {
        try {
            new Bundle();
            if (resultMode == 0) {
                Map eventValue = new HashMap<>();
                if (isNoResult) {
                    eventValue.put("\u6e05\u7406\u5146\u6570\uff08\u767e\u5146\uff09", "No Need");
                } else {
                    // Bytes are reported in whole 100 MiB units: 104857600 is 100 times 1048576,
                    // so 262144000 bytes gives 2.
                    eventValue.put("\u6e05\u7406\u5146\u6570\uff08\u767e\u5146\uff09",
                            "" + getIntent().getLongExtra("results", 0L) / 104857600L);
                }
                EventLogger2.logEvent("\u5783\u573e\u6e05\u7406\u7ed3\u679c\u9875-\u5c55\u793a", eventValue, true);
            } else if (resultMode == 1 && !isAutostart) {
                Map eventValue = new HashMap<>();
                eventValue.put("\u6e05\u7406\u5146\u6570\uff08\u767e\u5146\uff09",
                        "" + getIntent().getLongExtra("boostResult", 0L) / 104857600L);
                EventLogger2.logEvent("MemoryBoost\u7ed3\u679c\u9875-\u5c55\u793a", eventValue, true);
            } else if (resultMode == 1 && isAutostart) {
                Map eventValue = new HashMap<>();
                eventValue.put("\u6e05\u7406\u5e94\u7528\u6570", "" + getIntent().getLongExtra("boostResult", 0L));
                EventLogger2.logEvent("PowerBoost\u7ed3\u679c\u9875-\u5c55\u793a", eventValue, true);
            } else if (resultMode == 2) {
                Map eventValue = new HashMap<>();
                if (isCoolingApplied) {
                    eventValue.put("\u964d\u6e29\u5ea6\u6570", "" + temperatureValue);
                } else {
                    eventValue.put("\u964d\u6e29\u5ea6\u6570", "No Need");
                }
                EventLogger2.logEvent("CPUBoost\u7ed3\u679c\u9875-\u5c55\u793a", eventValue, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes the first permission card whose permission has been granted meanwhile.
     */
    private void checkPermissionCardsAll() {
        // Runs only while pendingCardView is set; dismissCard clears it. Only the first card of
        // the five permission types is examined, and the method returns right after it, whether or
        // not the card was dismissed. A list without any such card returns when the iterator runs
        // out, and a RAM overuse card leaves the do-while and is handled after it.
        if (cardList != null && cardList.size() > 0 && pendingCardView != null) {
            try {
                Iterator<AppRecommendation> iterator = cardList.iterator();
                AppRecommendation card;
                int id;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    card = iterator.next();
                    id = card.getId();
                    if (id == AppRecommendation.TYPE_SMART_LOCK) {
                        if (BatteryUtil.getSmartLockStatusValue()) {
                            ToastUtils.showToast(this, getResources().getString(2131231040));
                            dismissCard(card);
                        }
                        return;
                    }
                    if (id == AppRecommendation.TYPE_STOP_AUTO_RESTART) {
                        if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                            ToastUtils.showToast(this, getResources().getString(2131231040));
                            dismissCard(card);
                        }
                        return;
                    }
                    if (id == AppRecommendation.TYPE_COMPLETELY_CLEAN) {
                        if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                            ToastUtils.showToast(this, getResources().getString(2131231040));
                            dismissCard(card);
                        }
                        return;
                    }
                    if (id == AppRecommendation.TYPE_NETWORK_ANALYSIS) {
                        if (Build.VERSION.SDK_INT >= 21 && !AppLockUtil.UsagetatsPermissionIsBlocking(this)) {
                            ToastUtils.showToast(this, getResources().getString(2131231040));
                            dismissCard(card);
                        }
                        return;
                    }
                } while (id != AppRecommendation.TYPE_RAM_OVERUSE);
                if (Build.VERSION.SDK_INT >= 21 && !AppLockUtil.UsagetatsPermissionIsBlocking(this)) {
                    ToastUtils.showToast(this, getResources().getString(2131231040));
                    dismissCard(card);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads extras and preferences, registers for EventBus, creates the handler, reporter and card
     * manager, then reads the server ad settings. resultMode and isAutostart are read before
     * ResultCardManager and loadAdConfig use them, and handler exists before any background job
     * posts to it. The tail decides the first-show state and, when it applies, turns off the top
     * ad.
     */
    private void initFromIntent() {
        fbLogger = AppEventsLogger.newLogger(getApplicationContext());
        isFromSmartLock = getIntent().getBooleanExtra("isFromSmartLock", false);
        resultMode = getIntent().getIntExtra("result_mode", 0);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        adIndex = 0;
        SharedPreferences prefs = ApplicationEx.getInstance().getGlobalSettingPreference();
        try {
            launchNumber = prefs.getLong("launch_number", 0L);
            fromToolBar = getIntent().getIntExtra("fromToolBar", 0);
            fromWarning = getIntent().getIntExtra("fromWarning", 0);
            fromShortcut = getIntent().getBooleanExtra("isShortCut", false);
            toMain = getIntent().getBooleanExtra("tomain", false);
            isLoadAd = getIntent().getIntExtra("isLoadAd", 0);
            adModePrefix = getIntent().getStringExtra("adModePre");
            if (!prefs.getBoolean("open_result_page", false)) {
                prefs.edit().putBoolean("open_result_page", true).apply();
            }
        } catch (Exception e) {
        }
        cardClickReporter = new AdReporter(this);
        isAutostart = getIntent().getBooleanExtra("isAutostart", false);
        isNeedBoost = getIntent().getBooleanExtra("isNeedBoost", false);
        handler = new ResultHandler(this);
        isAnimationDone = false;
        cardManager = new ResultCardManager(this, resultMode, isAutostart);
        loadAdConfig();
        interstitialEnabled = ServerConfig.getInstance().interstitialFrontResult.get();
        interstitialAdFlag = ServerConfig.getInstance().interstitialBackResult.get();
        adShowMode = ServerConfig.getInstance().resultPageExitType.get();
        loadRemoteConfig();
        try {
            long firstLaunchTime = prefs.getLong("first_launch_time", 0L);
            long referenceTime = DateUtils.stringTimeToLong("2017-8-1 00:00:00", "yyyy-MM-dd HH:mm:ss");
            // Guide run 1 needs API 18 or later, launch number 1, the clean guide preference on,
            // first_show_clean_result still true and a first launch after a fixed reference time.
            // Guide run 2 needs launch number 2, a memory boost result, first_memory_boost_result
            // still true and the same launch-time test. An exception here leaves isFirstShow
            // false.
            if (Build.VERSION.SDK_INT >= 18 && launchNumber == 1L
                    && prefs.getBoolean("is_show_junk_clean_guide", false)
                    && prefs.getBoolean("first_show_clean_result", true) && firstLaunchTime > referenceTime) {
                isFirstShow = true;
                resultAdType = 0L;
                showAdOnResult = false;
            } else if (launchNumber == 2L && resultMode == 1 && !isAutostart
                    && prefs.getBoolean("first_memory_boost_result", true) && firstLaunchTime > referenceTime) {
                isFirstShow = true;
                resultAdType = 0L;
                showAdOnResult = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clamps adLevel: values outside 0 to 3 become 1, and 2 or 3 drop to 1 while the install time
     * is within overFirstInstallTimeResult ms of now. Example: level 3, installed 2 hours ago,
     * limit 24 hours, gives 1. A missing install time reads as 0, so the elapsed time is large and
     * the level stays.
     */
    private void loadRemoteConfig() {
        adLevel = ServerConfig.getInstance().clickableFbAdResultType.get();
        if (adLevel > 3 || adLevel < 0) {
            adLevel = 1;
        }
        if (adLevel > 1) {
            long installTime = (Long) InstallPrefsCache.get(this, "FIRST_INSTALL_SERVER_TIME", 0L);
            if (System.currentTimeMillis() - installTime <= ServerConfig.getInstance().overFirstInstallTimeResult.get()) {
                adLevel = 1;
            }
        }
        adClickEnabled = ServerConfig.getInstance().emptyClickLimitedResult.get();
    }

    /**
     * Reads resultAdType for the page key matching resultMode and isAutostart. An unknown mode
     * gets 0, which turns off the top ad mode and the wait after the check mark.
     */
    private void loadAdConfig() {
        if (resultMode == 0) {
            resultAdType = ServerConfig.getInstance().getResultPageAdType("JUNK_CLEAN_RESULT");
        } else if (resultMode == 1 && !isAutostart) {
            resultAdType = ServerConfig.getInstance().getResultPageAdType("MEMORY_BOOST_RESULT");
        } else if (resultMode == 1 && isAutostart) {
            resultAdType = ServerConfig.getInstance().getResultPageAdType("POWER_BOOST_RESULT");
        } else if (resultMode == 2) {
            resultAdType = ServerConfig.getInstance().getResultPageAdType("CPU_BOOST_RESULT");
        } else {
            resultAdType = 0L;
        }
    }

    /**
     * Entry point from every top-area ad placement: it shows the back icon and title and starts
     * the bottom panel slide, unless the card list is already shown.
     */
    private void showResultPanel() {
        if (!resultCardsShown) {
            backIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            startPanelAnimation();
        }
    }

    /**
     * Places the bottom panel at the screen height minus 386 dp (no result) or 406 dp, and
     * animates it up to the scan view's top over 1 s. Example: on a 1920 px screen at density 3,
     * 406 dp is 1218 px, so it starts at 702 px.
     */
    private void startPanelAnimation() {
        resultHeaderView.setVisibility(View.GONE);
        if (isNoResult) {
            cardPlaceholderB.setVisibility(View.INVISIBLE);
            cardPlaceholderA.setVisibility(View.GONE);
            panelOffsetY = ViewUtils.dpToPx(this, 386);
        } else {
            cardPlaceholderB.setVisibility(View.GONE);
            cardPlaceholderA.setVisibility(View.INVISIBLE);
            panelOffsetY = ViewUtils.dpToPx(this, 406);
        }
        progressView.setVisibility(View.VISIBLE);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        panelOffsetY = metrics.heightPixels - panelOffsetY;
        bottomPanel.setY(panelOffsetY);
        final ValueAnimator panelAnimator = ValueAnimator.ofInt((int) panelOffsetY, scanView.getTop());
        panelAnimator.setDuration(1000L);
        panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                CleanResultActivity.this.bottomPanel.animate().translationY(value).setDuration(0L).start();
            }
        });
        panelAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                CleanResultActivity.this.showResultStatus(2);
                CleanResultActivity.this.scanView.setVisibility(View.GONE);
            }
        });
        // The slide waits for isAnimationDone. Message 9 then starts it together with
        // startIconAnimation on the main thread.
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                while (!CleanResultActivity.this.isAnimationDone && !CleanResultActivity.this.isFinishing()) {
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message start = Message.obtain();
                start.what = 9;
                start.obj = panelAnimator;
                CleanResultActivity.this.handler.sendMessage(start);
            }
        });
    }

    /**
     * Scales in the bottom panel's result icons over 1 s when message 9 starts its slide;
     * isNoResult picks which set.
     */
    private void startIconAnimation() {
        Animation zoomAnimation = AnimationUtils.loadAnimation(this,
                com.dalrotor.removal.for_.android.R.anim.scale_in);
        zoomAnimation.setDuration(1000L);
        if (isNoResult) {
            resultIconCircleA.startAnimation(zoomAnimation);
            resultIconCircleC.startAnimation(zoomAnimation);
        } else {
            iconCircleD.startAnimation(zoomAnimation);
            iconCircleE.startAnimation(zoomAnimation);
            iconImageC.startAnimation(zoomAnimation);
            iconImageD.startAnimation(zoomAnimation);
        }
    }

    /**
     * Slides the card list panel up to the scan view's top over 1 s, started by message 5 once
     * isAnimationDone is set. On a retry, the bottom panel first drops off the screen over 1.5 s
     * and the card panel starts from below the screen; otherwise it starts at the screen height
     * minus the 386 or 406 dp offset. When the slide ends it marks the panel settled, reveals any
     * pending ad container 500 ms later, and tries the first-show guide dialog.
     */
    private void animateResultPanel() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        if (isRetry) {
            if (isNoResult) {
                cardPanelHighlight.setVisibility(View.VISIBLE);
                cardPanelDefault.setVisibility(View.GONE);
                panelOffsetY = ViewUtils.dpToPx(this, 386);
            } else {
                cardPanelHighlight.setVisibility(View.GONE);
                cardPanelDefault.setVisibility(View.VISIBLE);
                panelOffsetY = ViewUtils.dpToPx(this, 406);
            }
            ObjectAnimator scrollOut = ObjectAnimator.ofFloat(bottomPanel, "translationY", new float[]{0.0F, heightPixels});
            scrollOut.setDuration(1500L);
            scrollOut.start();
            // The listener is added after start(), so its onAnimationStart may not run for this
            // start; the explicit false is what holds the worker below until onAnimationEnd sets
            // the flag again.
            isAnimationDone = false;
            scrollOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    CleanResultActivity.this.isAnimationDone = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    CleanResultActivity.this.isAnimationDone = false;
                }
            });
        } else if (isNoResult) {
            cardPanelHighlight.setVisibility(View.INVISIBLE);
            cardPanelDefault.setVisibility(View.GONE);
            panelOffsetY = ViewUtils.dpToPx(this, 386);
        } else {
            cardPanelHighlight.setVisibility(View.GONE);
            cardPanelDefault.setVisibility(View.INVISIBLE);
            panelOffsetY = ViewUtils.dpToPx(this, 406);
        }
        panelOffsetY = heightPixels - panelOffsetY;
        if (isRetry) {
            // On a retry the panel starts just below the screen, so it rises the full height
            // instead of from the usual offset.
            cardListPanel.setY(heightPixels);
            cardAnimator = ValueAnimator.ofInt(heightPixels, scanView.getTop());
        } else {
            cardListPanel.setY(panelOffsetY);
            progressView.setVisibility(View.GONE);
            resultHeaderView.setVisibility(View.VISIBLE);
            cardAnimator = ValueAnimator.ofInt((int) panelOffsetY, scanView.getTop());
        }
        cardAnimator.setDuration(1000L);
        cardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                CleanResultActivity.this.cardListPanel.animate().translationY(value).setDuration(0L).start();
            }
        });
        cardAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                CleanResultActivity.this.isPanelAnimationDone = true;
                // pendingReveal was set by an ad placement made while the panel was sliding. The
                // container matching adContainerType is revealed after 500 ms, and the other lower
                // containers are hidden.
                if (CleanResultActivity.this.pendingReveal && !CleanResultActivity.this.isFirstShow) {
                    if (CleanResultActivity.this.adContainerType == 0) {
                        if (CleanResultActivity.this.defaultAdContainer != null) {
                            CleanResultActivity.this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CleanResultActivity.this.revealAdContainer(CleanResultActivity.this.defaultAdContainer);
                                }
                            }, 500L);
                        }
                        if (CleanResultActivity.this.admobAdContainer != null) {
                            CleanResultActivity.this.admobAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.mopubAdContainer != null) {
                            CleanResultActivity.this.mopubAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.baiduAdContainer != null) {
                            CleanResultActivity.this.baiduAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.bannerContainer != null) {
                            CleanResultActivity.this.bannerContainer.setVisibility(View.GONE);
                        }
                    } else if (CleanResultActivity.this.adContainerType == 1) {
                        if (CleanResultActivity.this.defaultAdContainer != null) {
                            CleanResultActivity.this.defaultAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.mopubAdContainer != null) {
                            CleanResultActivity.this.mopubAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.baiduAdContainer != null) {
                            CleanResultActivity.this.baiduAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.bannerContainer != null) {
                            CleanResultActivity.this.bannerContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.admobAdContainer != null) {
                            CleanResultActivity.this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CleanResultActivity.this.revealAdContainer(CleanResultActivity.this.admobAdContainer);
                                }
                            }, 500L);
                        }
                    } else if (CleanResultActivity.this.adContainerType == 2) {
                        if (CleanResultActivity.this.defaultAdContainer != null) {
                            CleanResultActivity.this.defaultAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.admobAdContainer != null) {
                            CleanResultActivity.this.admobAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.baiduAdContainer != null) {
                            CleanResultActivity.this.baiduAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.bannerContainer != null) {
                            CleanResultActivity.this.bannerContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.mopubAdContainer != null) {
                            CleanResultActivity.this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CleanResultActivity.this.revealAdContainer(CleanResultActivity.this.mopubAdContainer);
                                }
                            }, 500L);
                        }
                    } else if (CleanResultActivity.this.adContainerType == 3) {
                        if (CleanResultActivity.this.defaultAdContainer != null) {
                            CleanResultActivity.this.defaultAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.admobAdContainer != null) {
                            CleanResultActivity.this.admobAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.mopubAdContainer != null) {
                            CleanResultActivity.this.mopubAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.bannerContainer != null) {
                            CleanResultActivity.this.bannerContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.baiduAdContainer != null) {
                            CleanResultActivity.this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CleanResultActivity.this.revealAdContainer(CleanResultActivity.this.baiduAdContainer);
                                }
                            }, 500L);
                        }
                    } else if (CleanResultActivity.this.adContainerType == 4) {
                        if (CleanResultActivity.this.defaultAdContainer != null) {
                            CleanResultActivity.this.defaultAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.admobAdContainer != null) {
                            CleanResultActivity.this.admobAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.mopubAdContainer != null) {
                            CleanResultActivity.this.mopubAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.baiduAdContainer != null) {
                            CleanResultActivity.this.baiduAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.bannerContainer != null) {
                            CleanResultActivity.this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CleanResultActivity.this.revealAdContainer(CleanResultActivity.this.bannerContainer);
                                }
                            }, 500L);
                        }
                    }
                }
                // The guide dialog is tried only now, after the cards are in place; both dialog
                // methods release isBackPressedFromAd when they show no dialog.
                if (CleanResultActivity.this.isFirstShow) {
                    if (CleanResultActivity.this.launchNumber == 1L) {
                        CleanResultActivity.this.showFirstCleanDialog();
                    } else if (CleanResultActivity.this.launchNumber == 2L) {
                        CleanResultActivity.this.showFirstMemoryBoostDialog();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                CleanResultActivity.this.findViewById(2131558558).setVisibility(View.GONE);
                if (CleanResultActivity.this.isRetry) {
                    CleanResultActivity.this.progressView.setVisibility(View.GONE);
                    CleanResultActivity.this.resultHeaderView.setVisibility(View.VISIBLE);
                }
                CleanResultActivity.this.showResultStatus(1);
                // isPanelRevealed true with isPanelAnimationDone false is the sliding state in
                // which ad placements set pendingReveal.
                CleanResultActivity.this.isPanelRevealed = true;
                CleanResultActivity.this.isPanelAnimationDone = false;
                CleanResultActivity.this.scanView.setVisibility(View.GONE);
            }
        });
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                while (!CleanResultActivity.this.isAnimationDone && !CleanResultActivity.this.isFinishing()) {
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // cardAnimator is read as a field, so the worker sends whichever instance is
                // current when its wait ends.
                if (CleanResultActivity.this.cardAnimator != null) {
                    Message message = Message.obtain();
                    message.what = 5;
                    message.obj = CleanResultActivity.this.cardAnimator;
                    CleanResultActivity.this.handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Top-area counterpart of inflateDefaultFbAd: the same adLevel clickable sets, VPN rule,
     * click-area touch rule and full-screen timestamp. It keeps its AdChoices view in
     * fbResultAdChoicesView and puts the view into fbAdContainer in place of its children.
     */
    public void inflateAd(com.facebook.ads.NativeAd nativeAd, View view) {
        ImageView iconView = (ImageView) view.findViewById(2131559010);
        TextView titleView = (TextView) view.findViewById(2131558987);
        TextView bodyView = (TextView) view.findViewById(2131559008);
        MediaView mediaView = (MediaView) view.findViewById(2131558986);
        Button button = (Button) view.findViewById(2131558989);
        FrameLayout adChoicesLayout = (FrameLayout) view.findViewById(2131559011);
        View clickArea = view.findViewById(2131559353);
        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            startButtonFlash((FlashView) view.findViewById(2131559354));
        }
        button.setText(nativeAd.getAdCallToAction());
        button.setVisibility(View.VISIBLE);
        titleView.setText(nativeAd.getAdTitle());
        bodyView.setText(nativeAd.getAdBody());
        com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);
        mediaView.setNativeAd(nativeAd);
        mediaView.setListener(new MediaViewListener() {
            @Override
            public void onComplete(MediaView mediaView) {
            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {
            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {
                if (CleanResultActivity.this.fbAdType == 0) {
                    CleanResultActivity.this.adLastLoadTime.put("facebook", System.currentTimeMillis());
                } else if (CleanResultActivity.this.fbAdType == 1) {
                    CleanResultActivity.this.adLastLoadTime.put("facebook_ecpm_floor", System.currentTimeMillis());
                } else if (CleanResultActivity.this.fbAdType == 2) {
                    CleanResultActivity.this.adLastLoadTime.put("facebook_ecpm_floor1", System.currentTimeMillis());
                }
            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
            }

            @Override
            public void onPause(MediaView mediaView) {
            }

            @Override
            public void onPlay(MediaView mediaView) {
            }

            @Override
            public void onVolumeChange(MediaView mediaView, float volume) {
            }
        });
        List<View> clickableViews = new ArrayList<>();
        try {
            if (com.dalrotor.removal.for_.android.smartlock.AdUtils.isVpnConnected(ApplicationEx.getInstance().getApplicationContext())) {
                adLevel = 1;
            }
        } catch (Exception e) {
        }
        if (adLevel == 0) {
            clickableViews.add(button);
            nativeAd.registerViewForInteraction(view, clickableViews);
        } else if (adLevel == 1) {
            clickableViews.add(button);
            clickableViews.add(titleView);
            clickableViews.add(bodyView);
            clickableViews.add(iconView);
            clickableViews.add(adChoicesLayout);
            nativeAd.registerViewForInteraction(view, clickableViews);
        } else if (adLevel >= 2) {
            clickableViews.add(button);
            clickableViews.add(clickArea);
            clickableViews.add(titleView);
            clickableViews.add(bodyView);
            clickableViews.add(iconView);
            clickableViews.add(adChoicesLayout);
            nativeAd.registerViewForInteraction(view, clickableViews);
        }
        if (adLevel >= ServerConfig.getInstance().allowShowAdFloatResult.get()) {
            canShowAdAfterClick = true;
        } else {
            canShowAdAfterClick = false;
        }
        if (adClickEnabled) {
            clickArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && CleanResultActivity.this.adLevel >= 2
                            && CleanResultActivity.this.canShowAdAfterClick) {
                        CleanResultActivity.this.scheduleAdReveal();
                    }
                    return false;
                }
            });
        }
        fbResultAdChoicesView = new AdChoicesView(this, nativeAd, true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dpToPx(24.0F, getResources()),
                DensityUtil.dpToPx(24.0F, getResources()));
        params.gravity = 53;
        adChoicesLayout.addView(fbResultAdChoicesView, params);
        fbAdContainer.removeAllViews();
        fbAdContainer.addView(view);
    }

    /**
     * Binds a DU native ad into view. It hides the top facebook, admob and MoPub containers, fills
     * the texts, loads the main image and icon through AQuery, registers the view for interaction
     * and shows baiduAdContainer.
     */
    public void inflateAdBaidu(DuNativeAd duNativeAd, View view) {
        AQuery adQuery = new AQuery(view);
        if (fbAdContainer != null) {
            fbAdContainer.setVisibility(View.GONE);
        }
        if (admobResultContainer != null) {
            admobResultContainer.setVisibility(View.GONE);
        }
        if (mopubAdContainer != null) {
            mopubAdContainer.setVisibility(View.GONE);
        }
        TextView titleView = (TextView) view.findViewById(2131558987);
        TextView bodyView = (TextView) view.findViewById(2131559008);
        Button button = (Button) view.findViewById(2131558989);
        final ImageView iconView = (ImageView) view.findViewById(2131559349);
        button.setText(duNativeAd.getCallToAction());
        button.setVisibility(View.VISIBLE);
        titleView.setText(duNativeAd.getTitle());
        bodyView.setText(duNativeAd.getShortDesc());
        String imageUrl = duNativeAd.getImageUrl();
        // The arguments after the URL are memCache false, fileCache true, no target width and no
        // fallback image; the callback draws nothing once the activity is finishing.
        adQuery.id(2131559007).image(imageUrl, false, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
                if (!CleanResultActivity.this.isFinishing()) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        String iconUrl = duNativeAd.getIconUrl();
        adQuery.id(2131559349).image(iconUrl, false, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
                if (!CleanResultActivity.this.isFinishing()) {
                    // The icon view is made visible only when its bitmap arrives.
                    iconView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            startButtonFlash((FlashView) view.findViewById(2131559354));
        }
        duNativeAd.registerViewForInteraction(view);
        if (baiduAdContainer != null) {
            baiduAdContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Places a DU native ad from DuNativeAdListener or a preload. A null argument keeps the
     * previous baiduNativeAd and does not set adLoaded. Top mode inflates into container mode 0
     * and starts the panel slide; otherwise it uses mode 1, hides the other lower containers, and
     * follows the shared first-show and panel-state rules.
     */
    public void loadBaiduNative(DuNativeAd baiduNativeAd) {
        if (baiduNativeAd != null) {
            adLoaded = true;
            this.baiduNativeAd = baiduNativeAd;
        }
        if (baiduAdContainer != null) {
            // Clears the container found on an earlier call before a new layout is inflated, so
            // repeated loads do not stack layouts in it.
            baiduAdContainer.removeAllViews();
        }
        if (showAdOnResult && resultAdType > 0L) {
            inflateBaiduContainer(0);
            inflateAdBaidu(this.baiduNativeAd, baiduAdView);
            showResultPanel();
        } else {
            if (admobAdContainer != null) {
                admobAdContainer.setVisibility(View.GONE);
            }
            if (defaultAdContainer != null) {
                defaultAdContainer.setVisibility(View.GONE);
            }
            if (mopubAdContainer != null) {
                mopubAdContainer.setVisibility(View.GONE);
            }
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
            inflateBaiduContainer(1);
            inflateAdBaidu(this.baiduNativeAd, baiduAdView);
            if (isFirstShow) {
                baiduAdContainer.setVisibility(View.GONE);
                TaskRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        while (!CleanResultActivity.this.isBackPressedFromAd && !CleanResultActivity.this.isFinishing()) {
                            SystemClock.sleep(200L);
                        }
                        Message message = Message.obtain();
                        message.what = 19;
                        message.obj = CleanResultActivity.this.baiduAdContainer;
                        CleanResultActivity.this.handler.sendMessage(message);
                    }
                });
            } else {
                if (isPanelRevealed && isPanelAnimationDone) {
                    revealAdContainer(baiduAdContainer);
                } else if (!isPanelRevealed) {
                    cardsShownDirect = true;
                    baiduAdContainer.setVisibility(View.VISIBLE);
                } else {
                    pendingReveal = true;
                }
                Message message = Message.obtain();
                message.what = 6;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Places fbNativeAd after FacebookAdListenerImpl reports it loaded, either directly or through
     * message 15. The lower path records adContainerType 0 and follows the shared first-show and
     * panel-state rules.
     */
    public void loadFBReady() {
        if (showAdOnResult && resultAdType > 0L) {
            inflateFbContainer();
            if (adShowMode != 0) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                viewQuery.id(2131558504).image(FontIconDrawable.inflate(this, 2131034184));
            }
            fbAdContainer.setVisibility(View.VISIBLE);
            // unregisterView detaches the ad from any earlier view before inflateAd registers it
            // again, so placing the same ad a second time does not keep the old registration.
            fbNativeAd.unregisterView();
            inflateAd(fbNativeAd, fbAdView);
            showResultPanel();
        } else {
            if (admobAdContainer != null) {
                admobAdContainer.setVisibility(View.GONE);
            }
            if (mopubAdContainer != null) {
                mopubAdContainer.setVisibility(View.GONE);
            }
            if (baiduAdContainer != null) {
                baiduAdContainer.setVisibility(View.GONE);
            }
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
            inflateDefaultCardContainer();
            fbNativeAd.unregisterView();
            if (admobAdContainer != null) {
                admobAdContainer.setVisibility(View.GONE);
            }
            inflateDefaultFbAd(fbNativeAd, defaultAdView);
            adContainerType = 0;
            if (isFirstShow) {
                TaskRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        while (!CleanResultActivity.this.isBackPressedFromAd && !CleanResultActivity.this.isFinishing()) {
                            SystemClock.sleep(200L);
                        }
                        Message message = Message.obtain();
                        message.what = 19;
                        message.obj = CleanResultActivity.this.defaultAdContainer;
                        CleanResultActivity.this.handler.sendMessage(message);
                    }
                });
            } else {
                if (isPanelRevealed && isPanelAnimationDone) {
                    revealAdContainer(defaultAdContainer);
                } else if (!isPanelRevealed) {
                    cardsShownDirect = true;
                    defaultAdContainer.setVisibility(View.VISIBLE);
                } else {
                    pendingReveal = true;
                }
                Message message = Message.obtain();
                message.what = 6;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Ignored until scheduleResultReveal sets isResultReady. Shortcut and smart-lock launches go
     * to MainActivity with CLEAR_TOP and finish. A memory boost result with an empty interstitial
     * list may show the charge-monitor dialog once and finish when it closes. Other cases run
     * returnToMain, which may start MainActivity and a back interstitial, and then the default
     * back handling. Exceptions are swallowed, leaving the activity open.
     */
    @Override
    public void onBackPressed() {
        if (isResultReady && !backBlocked) {
            try {
                if (fromShortcut) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (isFromSmartLock) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (resultMode == 1 && !isAutostart && interstitialPriorityList != null
                        && interstitialPriorityList.size() <= 0) {
                    SharedPreferences prefs = ApplicationEx.getInstance().getGlobalSettingPreference();
                    boolean enableChargeMonitor = prefs.getBoolean("open_charge_monitor", false);
                    boolean hasOpenedMonitor = prefs.getBoolean("has_opened_monitor", false);
                    boolean hasShowMonitorDialog = prefs.getBoolean("has_show_monitor_dialog", false);
                    // The dialog is offered only when charge monitoring is off, has never been
                    // opened, and the dialog has not been shown. Dismissing it, with or without
                    // OK, records that and finishes.
                    if (!enableChargeMonitor && !hasOpenedMonitor && !hasShowMonitorDialog) {
                        ShakeOkDialog dialog = new ShakeOkDialog(this);
                        dialog.show();
                        EventLogger2.chargeMonitorDialog("Memory Boost\u7ed3\u679c\u9875\u5c55\u793a");
                        dialog.setListener(new ShakeOkDialog.OkListener() {
                            @Override
                            public void onOk() {
                                EventLogger2.chargeMonitorDialog("Memory Boost\u7ed3\u679c\u9875\u70b9\u51fb\u542f\u7528");
                                Intent intent = new Intent();
                                intent.setClass(CleanResultActivity.this, ChargeMonitorSettingActivity.class);
                                intent.putExtra("enable", true);
                                CleanResultActivity.this.startActivity(intent);
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                                        .putBoolean("has_show_monitor_dialog", true).apply();
                                CleanResultActivity.this.finish();
                            }
                        });
                    } else {
                        returnToMain();
                        super.onBackPressed();
                    }
                } else {
                    returnToMain();
                    super.onBackPressed();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the back control is routed here; any other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131558503:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * initFromIntent sets the mode and ad flags that bindViews reads; bindViews creates viewQuery,
     * which the text writers use; checkPermissionCards sets isNoResult before the cards and
     * animations read it; initAdPriority fills the interstitial list that showInterstitialAd
     * checks. Native ad requests start later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903098);
        initFromIntent();
        bindViews();
        applyResultMode();
        checkPermissionCards();
        setupCardList();
        initAdPriority();
        showInterstitialAd();
    }

    /**
     * Clears the preloaded ads the application object holds for this page, resets the preload
     * error markers, destroys the MoPub banner, unregisters from EventBus, and empties handler so
     * queued messages and the hint-hiding runnable do not run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each preloaded slot is cleared only when it is set; the facebook interstitial's type
        // string is reset along with it.
        if (ApplicationEx.getInstance().getResultAd() != null) {
            ApplicationEx.getInstance().setResultAd(null);
        }
        if (ApplicationEx.getInstance().getResultFBAd_ECPM() != null) {
            ApplicationEx.getInstance().setResultFBAd_ECPM(null);
        }
        ApplicationEx.getInstance().setPreloadFBError(0);
        if (ApplicationEx.getInstance().getAdmobContentAd() != null) {
            ApplicationEx.getInstance().setAdmobContentAd(null);
        }
        if (ApplicationEx.getInstance().getAdmobInstallAd() != null) {
            ApplicationEx.getInstance().setAdmobInstallAd(null);
        }
        if (ApplicationEx.getInstance().getInterstitialAd() != null) {
            ApplicationEx.getInstance().setInterstitialAd(null);
        }
        if (ApplicationEx.getInstance().getMopubNativeAd() != null) {
            ApplicationEx.getInstance().setMopubNativeAd(null);
        }
        if (ApplicationEx.getInstance().getInterstitialAdFB() != null) {
            ApplicationEx.getInstance().setInterstitialAdFB(null);
            ApplicationEx.getInstance().setInterstitialAdType("");
        }
        if (ApplicationEx.getInstance().getDuNativeAd() != null) {
            ApplicationEx.getInstance().setDuNativeAd(null);
        }
        if (mopubBanner != null) {
            mopubBanner.destroy();
        }
        ApplicationEx.getInstance().setPreloadMopubError(0);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Places a preloaded eCPM facebook ad while waitingForAd is set. The event's value names the
     * placement: it sets fbAdType (1 for facebook_ecpm_floor, 2 otherwise) and is the
     * adLastLoadTime key.
     */
    public void onEventMainThread(FbEcpmAdLoadedEvent event) {
        if (waitingForAd && ApplicationEx.getInstance().getResultFBAd_ECPM() != null) {
            if (event.value.equalsIgnoreCase("facebook_ecpm_floor")) {
                fbAdType = 1;
            } else {
                fbAdType = 2;
            }
            adLastLoadTime.put(event.value, System.currentTimeMillis());
            showFacebookAd(ApplicationEx.getInstance().getResultFBAd_ECPM());
            waitingForAd = false;
        }
    }

    /**
     * Places a preloaded plain facebook ad while waitingForAd is set, with fbAdType 0 and the
     * event's value as the timestamp key.
     */
    public void onEventMainThread(FbAdLoadedEvent event) {
        if (waitingForAd && ApplicationEx.getInstance().getResultAd() != null) {
            fbAdType = 0;
            adLastLoadTime.put(event.value, System.currentTimeMillis());
            showFacebookAd(ApplicationEx.getInstance().getResultAd());
            waitingForAd = false;
        }
    }

    /**
     * event.code is used as the admob adType and event.label as the source key; an install ad is
     * taken before a content ad when both are held.
     */
    public void onEventMainThread(CodeLabel event) {
        if (waitingForAd) {
            if (ApplicationEx.getInstance().getAdmobInstallAd() != null) {
                AdStatsCollector.getInstance().collectionAdShow();
                adLastLoadTime.put(event.label, System.currentTimeMillis());
                showAdmobInstallAd(ApplicationEx.getInstance().getAdmobInstallAd(), event.code);
                waitingForAd = false;
            } else if (ApplicationEx.getInstance().getAdmobContentAd() != null) {
                AdStatsCollector.getInstance().collectionAdShow();
                adLastLoadTime.put(event.label, System.currentTimeMillis());
                showAdmobContentAd(ApplicationEx.getInstance().getAdmobContentAd(), event.code);
                waitingForAd = false;
            }
        }
    }

    /**
     * Places a preloaded DU ad while waitingForAd is set, timestamped under the event's value.
     */
    public void onEventMainThread(BaiduAdLoadedEvent event) {
        if (waitingForAd && ApplicationEx.getInstance().getDuNativeAd() != null) {
            AdStatsCollector.getInstance().collectionAdShow();
            adLastLoadTime.put(event.value, System.currentTimeMillis());
            loadBaiduNative(ApplicationEx.getInstance().getDuNativeAd());
            waitingForAd = false;
        }
    }

    /**
     * Places a preloaded MoPub native ad while waitingForAd is set, timestamped under the event's
     * value.
     */
    public void onEventMainThread(MopubNativeAdLoadedEvent event) {
        if (waitingForAd && ApplicationEx.getInstance().getMopubNativeAd() != null) {
            adLastLoadTime.put(event.value, System.currentTimeMillis());
            fillMoPubNativeAd(ApplicationEx.getInstance().getMopubNativeAd());
            waitingForAd = false;
        }
    }

    /**
     * Ends the page's timed event each time the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        endResultTimer();
    }

    /**
     * Runs after onCreate and on every return. Memory boost results walk the priority chain from
     * adIndex unless returning from an ad click. Other results first use a preloaded ad when
     * waitingForAd is set, checking plain facebook, eCPM facebook, admob install, admob content,
     * MoPub, then DU; without waitingForAd they walk the chain unless returning from a click. The
     * refresh interval inside loadAdByIndex limits how often repeated resumes request the same
     * source.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (resultMode == 1 && isAutostart) {
            createBatterySaverShortcut();
        }
        if (resultMode == 1 && !isAutostart) {
            // A set adClicked means this resume is the return from the ad: it is cleared and no
            // request is sent.
            if (!adClicked) {
                loadAdByIndex(adIndex);
            } else {
                adClicked = false;
            }
        } else if (waitingForAd) {
            if (ApplicationEx.getInstance().getResultAd() != null) {
                fbAdType = 0;
                showFacebookAd(ApplicationEx.getInstance().getResultAd());
                adLastLoadTime.put(adModePrefix, System.currentTimeMillis());
                waitingForAd = false;
            } else if (ApplicationEx.getInstance().getResultFBAd_ECPM() != null) {
                if (adModePrefix.equalsIgnoreCase("facebook_ecpm_floor")) {
                    fbAdType = 1;
                } else {
                    fbAdType = 2;
                }
                showFacebookAd(ApplicationEx.getInstance().getResultFBAd_ECPM());
                adLastLoadTime.put(adModePrefix, System.currentTimeMillis());
                waitingForAd = false;
            } else if (ApplicationEx.getInstance().getAdmobInstallAd() != null) {
                AdStatsCollector.getInstance().collectionAdShow();
                // isLoadAd 2 maps to adType 0, which gives way to a visible default container;
                // other values use adType 1.
                if (isLoadAd == 2) {
                    showAdmobInstallAd(ApplicationEx.getInstance().getAdmobInstallAd(), 0);
                } else {
                    showAdmobInstallAd(ApplicationEx.getInstance().getAdmobInstallAd(), 1);
                }
                adLastLoadTime.put(adModePrefix, System.currentTimeMillis());
                waitingForAd = false;
            } else if (ApplicationEx.getInstance().getAdmobContentAd() != null) {
                AdStatsCollector.getInstance().collectionAdShow();
                if (isLoadAd == 2) {
                    showAdmobContentAd(ApplicationEx.getInstance().getAdmobContentAd(), 0);
                } else {
                    showAdmobContentAd(ApplicationEx.getInstance().getAdmobContentAd(), 1);
                }
                adLastLoadTime.put(adModePrefix, System.currentTimeMillis());
                waitingForAd = false;
            } else if (ApplicationEx.getInstance().getMopubNativeAd() != null) {
                fillMoPubNativeAd(ApplicationEx.getInstance().getMopubNativeAd());
                adLastLoadTime.put(adModePrefix, System.currentTimeMillis());
                waitingForAd = false;
            } else if (ApplicationEx.getInstance().getDuNativeAd() != null) {
                AdStatsCollector.getInstance().collectionAdShow();
                loadBaiduNative(ApplicationEx.getInstance().getDuNativeAd());
                adLastLoadTime.put(adModePrefix, System.currentTimeMillis());
                waitingForAd = false;
            }
        } else if (!adClicked) {
            loadAdByIndex(adIndex);
        } else {
            adClicked = false;
        }
        // Permission cards are rechecked only once the card list is shown, which covers returns
        // from the settings screens opened by onCardClick.
        if (resultCardsShown) {
            checkPermissionCardsAll();
        }
        // The result-shown event is logged on each resume, except the one right after an
        // interstitial.
        if (shouldShowInterstitial) {
            logResultShown();
        } else {
            shouldShowInterstitial = true;
        }
    }

    /**
     * Sweeps the target's X from -500 to 1500 px linearly over 1 s (fraction 0.5 puts it at 500),
     * then posts flashRunnable on the target 1.5 s after the end. A running sweep is cancelled
     * first because flashAnimator is a single field. The evaluator is used only for its side
     * effect of moving the view; its null result is not read here.
     */
    public void showButtonFlashAnimation(final View target) {
        if (flashAnimator != null) {
            flashAnimator.cancel();
        }
        if (target != null) {
            target.removeCallbacks(flashRunnable);
        }
        if (target != null) {
            flashAnimator = new ValueAnimator();
            flashAnimator.setDuration(1000L);
            // A single object value gives the animator something to evaluate, and the evaluator
            // ignores it.
            flashAnimator.setObjectValues("");
            flashAnimator.setInterpolator(new LinearInterpolator());
            flashAnimator.setEvaluator(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    target.setX(-500.0F + 2000.0F * fraction);
                    return null;
                }
            });
            flashAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The field is read when the sweep ends, so this posts whichever runnable
                    // scheduleButtonFlash stored last.
                    target.postDelayed(CleanResultActivity.this.flashRunnable, 1500L);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
            flashAnimator.start();
        }
    }

    /**
     * A banner click is counted and a failure advances the chain. A load places the banner,
     * records adContainerType 4, and follows the same top-area or lower-container rules as the
     * native placements.
     */
    class MoPubBannerListener implements MoPubView.BannerAdListener {
        @Override
        public void onBannerClicked(MoPubView banner) {
            AdStatsCollector.getInstance().collectionAdClick();
        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            if (!CleanResultActivity.this.isFinishing()) {
                CleanResultActivity.this.adIndex++;
                CleanResultActivity.this.loadAdByIndex(CleanResultActivity.this.adIndex);
            }
        }

        @Override
        public void onBannerLoaded(MoPubView banner) {
            if (!CleanResultActivity.this.isFinishing()) {
                AdStatsCollector.getInstance().collectionAdShow();
                if (CleanResultActivity.this.bannerContainer != null) {
                    CleanResultActivity.this.bannerContainer.removeAllViews();
                    CleanResultActivity.this.bannerContainer.addView(banner);
                    try {
                        ImageView imageView = new ImageView(ApplicationEx.getInstance().getApplicationContext());
                        // A 16 dp image is added after the banner, inside the same container;
                        // failures here are swallowed and the banner stays.
                        imageView.setImageResource(2130837750);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                ViewUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16),
                                ViewUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16));
                        CleanResultActivity.this.bannerContainer.addView(imageView, params);
                    } catch (Exception e) {
                    }
                    CleanResultActivity.this.adLoaded = true;
                    CleanResultActivity.this.adContainerType = 4;
                    // Top path: hides the other top containers, colors the panel behind the
                    // banner, shows the banner container and starts the panel slide.
                    if (CleanResultActivity.this.showAdOnResult && CleanResultActivity.this.resultAdType > 0L) {
                        if (CleanResultActivity.this.fbAdContainer != null) {
                            CleanResultActivity.this.fbAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.admobResultContainer != null) {
                            CleanResultActivity.this.admobResultContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.mopubAdContainer != null) {
                            CleanResultActivity.this.mopubAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.baiduAdContainer != null) {
                            CleanResultActivity.this.baiduAdContainer.setVisibility(View.GONE);
                        }
                        CleanResultActivity.this.findViewById(2131558531)
                                .setBackgroundColor(CleanResultActivity.this.getResources().getColor(2131427349));
                        CleanResultActivity.this.bannerContainer.setVisibility(View.VISIBLE);
                        CleanResultActivity.this.showResultPanel();
                    } else {
                        if (CleanResultActivity.this.defaultAdContainer != null) {
                            CleanResultActivity.this.defaultAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.admobAdContainer != null) {
                            CleanResultActivity.this.admobAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.mopubAdContainer != null) {
                            CleanResultActivity.this.mopubAdContainer.setVisibility(View.GONE);
                        }
                        if (CleanResultActivity.this.baiduAdContainer != null) {
                            CleanResultActivity.this.baiduAdContainer.setVisibility(View.GONE);
                        }
                        // First show: the banner container stays hidden until the guide releases
                        // isBackPressedFromAd, and then message 19 reveals it.
                        if (CleanResultActivity.this.isFirstShow) {
                            CleanResultActivity.this.bannerContainer.setVisibility(View.GONE);
                            TaskRunner.run(new Runnable() {
                                @Override
                                public void run() {
                                    while (!CleanResultActivity.this.isBackPressedFromAd && !CleanResultActivity.this.isFinishing()) {
                                        SystemClock.sleep(200L);
                                    }
                                    Message reveal = Message.obtain();
                                    reveal.what = 19;
                                    reveal.obj = CleanResultActivity.this.bannerContainer;
                                    CleanResultActivity.this.handler.sendMessage(reveal);
                                }
                            });
                        } else {
                            if (CleanResultActivity.this.isPanelRevealed && CleanResultActivity.this.isPanelAnimationDone) {
                                CleanResultActivity.this.revealAdContainer(CleanResultActivity.this.bannerContainer);
                            } else if (!CleanResultActivity.this.isPanelRevealed) {
                                CleanResultActivity.this.cardsShownDirect = true;
                                CleanResultActivity.this.bannerContainer.setVisibility(View.VISIBLE);
                            } else {
                                CleanResultActivity.this.pendingReveal = true;
                            }
                            Message show = Message.obtain();
                            show.what = 6;
                            CleanResultActivity.this.handler.sendMessage(show);
                        }
                    }
                }
            }
        }
    }

    /**
     * On load, the work is moved onto the UI thread before views are touched, and the ad is
     * counted, placed by loadBaiduNative and recorded with BaiduShowPolicy. A click is counted,
     * and an error advances the chain.
     */
    private class DuNativeAdListener implements DuAdListener {
        @Override
        public void onAdLoaded(final DuNativeAd duNativeAd) {
            CleanResultActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!CleanResultActivity.this.isFinishing()) {
                        AdStatsCollector.getInstance().collectionAdShow();
                        CleanResultActivity.this.loadBaiduNative(duNativeAd);
                        BaiduShowPolicy.storeBaidu();
                    }
                }
            });
        }

        @Override
        public void onClick(DuNativeAd duNativeAd) {
            AdStatsCollector.getInstance().collectionAdClick();
        }

        @Override
        public void onError(DuNativeAd duNativeAd, AdError adError) {
            try {
                if (!CleanResultActivity.this.isFinishing()) {
                    CleanResultActivity.this.adIndex++;
                    CleanResultActivity.this.loadAdByIndex(CleanResultActivity.this.adIndex);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Main-thread dispatcher for work requested by workers and listeners. Holding the activity
     * weakly means queued messages do not keep a destroyed activity alive, and any message is
     * dropped once the activity is gone or finishing; exceptions from a case are swallowed.
     * Values: 1 temperature text, 5 card animator, 6 cards, 7 card list, 9 bottom panel, 11 after
     * interstitial, 12 AnimatorSet, 14 cards after rocket, 15 facebook ad, 16 and 17 admob ads, 18
     * admob container, 19 reveal container, 20 after check mark, 21 float toast.
     */
    static class ResultHandler extends Handler {
        private WeakReference<CleanResultActivity> activityRef;

        private ResultHandler(CleanResultActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CleanResultActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                try {
                    switch (msg.what) {
                        case 1:
                            activity.showTemperatureResult(((Integer) msg.obj).intValue(), true, msg.arg1);
                            break;
                        case 5:
                            ((ValueAnimator) msg.obj).start();
                            activity.startPendingAnimations();
                            break;
                        case 6:
                            activity.showResultCard();
                            break;
                        case 7:
                            activity.updateCardList((List) msg.obj);
                            break;
                        case 9:
                            ((ValueAnimator) msg.obj).start();
                            activity.startIconAnimation();
                            break;
                        case 11:
                            activity.showResultAfterDelay();
                            break;
                        case 12:
                            ((AnimatorSet) msg.obj).start();
                            break;
                        case 14:
                            activity.animateCardsUp(500L, 1);
                            break;
                        case 15:
                            activity.loadFBReady();
                            break;
                        case 16:
                            activity.showAdmobInstallAd((NativeAppInstallAd) msg.obj, msg.arg1);
                            break;
                        case 17:
                            activity.showAdmobContentAd((NativeContentAd) msg.obj, msg.arg1);
                            break;
                        case 18:
                            activity.refreshAdContainer(msg.arg1);
                            break;
                        case 19:
                            activity.revealAdContainer((ViewGroup) msg.obj);
                            break;
                        case 20:
                            activity.scheduleResultReveal();
                            break;
                        case 21:
                            activity.showRandomToast();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Listener for ads requested by loadFacebookAd. onAdLoaded acts only for the ad that is still
     * fbNativeAd, so the answer to an older request that a click reload replaced is ignored. On
     * memory boost results with interstitials, it waits on a worker for cardsAnimated and
     * continues through message 15; otherwise it calls loadFBReady at once. An error advances the
     * chain.
     */
    class FacebookAdListenerImpl implements com.facebook.ads.AdListener {
        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
            AdStatsCollector.getInstance().collectionAdClick();
            try {
                if (!CleanResultActivity.this.isFinishing()) {
                    if (CleanResultActivity.this.fbAdType == 0) {
                        // A replacement of the same kind is requested right after the click, so a
                        // fresh ad loads while the user is away; adClicked then keeps the next
                        // onResume from starting the chain again.
                        CleanResultActivity.this.loadFacebookAd(0, CleanResultActivity.this.currentAdSource);
                    } else {
                        CleanResultActivity.this.loadFacebookAd(1, CleanResultActivity.this.currentAdSource);
                    }
                    CleanResultActivity.this.adClicked = true;
                    if (!CleanResultActivity.this.adClickEnabled && CleanResultActivity.this.canShowAdAfterClick) {
                        CleanResultActivity.this.scheduleAdReveal();
                    }
                }
                if (CleanResultActivity.this.fbLogger != null) {
                    CleanResultActivity.this.fbLogger.logEvent("fb_ad_click");
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            if (CleanResultActivity.this.fbNativeAd != null && CleanResultActivity.this.fbNativeAd == ad
                    && !CleanResultActivity.this.isFinishing()) {
                AdStatsCollector.getInstance().collectionAdShow();
                CleanResultActivity.this.adLoaded = true;
                if (CleanResultActivity.this.resultMode == 1 && !CleanResultActivity.this.isAutostart
                        && CleanResultActivity.this.interstitialPriorityList != null
                        && CleanResultActivity.this.interstitialPriorityList.size() > 0) {
                    TaskRunner.run(new Runnable() {
                        @Override
                        public void run() {
                            while (!CleanResultActivity.this.cardsAnimated && !CleanResultActivity.this.isFinishing()) {
                                SystemClock.sleep(200L);
                            }
                            Message msg = Message.obtain();
                            msg.what = 15;
                            CleanResultActivity.this.handler.sendMessage(msg);
                        }
                    });
                } else {
                    CleanResultActivity.this.loadFBReady();
                }
            }
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            CleanResultActivity.this.adIndex++;
            CleanResultActivity.this.loadAdByIndex(CleanResultActivity.this.adIndex);
        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {
        }
    }
}
