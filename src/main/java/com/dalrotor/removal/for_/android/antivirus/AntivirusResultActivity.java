/*
 * Shows the result page after an antivirus scan (mode 11) or a virus database update (mode 12): a
 * staged header animation, a list of at most three recommendation cards, and one native ad picked
 * by walking a priority list of ad sources. onCreate reads the extras and builds the views and
 * cards. It then starts the header animation, waiting first for any interstitial it shows to
 * close. Worker threads poll shared flags such as animReady and adLoaded and post numbered
 * messages to ResultHandler, which runs each step on the main thread. An ad that loads within
 * adWaitTime fills the upper panel first; otherwise the card list slides in with the ad below it.
 */
package com.dalrotor.removal.for_.android.antivirus;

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
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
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
import com.mopub.mobileads.MoPubView;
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
import com.dalrotor.removal.for_.android.ads.AdReporter;
import com.dalrotor.removal.for_.android.ads.AdRequests;
import com.dalrotor.removal.for_.android.activity.ApkManagerActivity;
import com.dalrotor.removal.for_.android.activity.GameBoostActivity;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.activity.PicSimilarActivity;
import com.dalrotor.removal.for_.android.activity.SystemDialogWatchActivity;
import com.dalrotor.removal.for_.android.card.NotificationAccessChecker;
import com.dalrotor.removal.for_.android.common.BaiduShowPolicy;
import com.dalrotor.removal.for_.android.locker.AppLockSettingActivity;
import com.dalrotor.removal.for_.android.locker.ApplockStep1Activity;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.manager.ScreenStateMonitor;
import com.dalrotor.removal.for_.android.manager.ResultCardManager;
import com.dalrotor.removal.for_.android.model.adapter.ResultCardAdapter;
import com.dalrotor.removal.for_.android.model.bean.AppRecommendation;
import com.dalrotor.removal.for_.android.model.event.CodeLabel;
import com.dalrotor.removal.for_.android.model.event.DuNativeAdEvent;
import com.dalrotor.removal.for_.android.model.event.MopubBannerEvent;
import com.dalrotor.removal.for_.android.model.event.MopubNativeAdEvent;
import com.dalrotor.removal.for_.android.model.event.PairHolder;
import com.dalrotor.removal.for_.android.model.event.ResultFbAdEvent;
import com.dalrotor.removal.for_.android.model.event.ResultFbEcpmAdEvent;
import com.dalrotor.removal.for_.android.quietnotifications.QuietNotificationsActivity;
import com.dalrotor.removal.for_.android.quietnotifications.QuietNotificationsIntroActivity;
import com.dalrotor.removal.for_.android.quietnotifications.QuietPreferences;
import com.dalrotor.removal.for_.android.service.accessibility.PowerAccessibilityService;
import com.dalrotor.removal.for_.android.view.CustomListView;
import com.dalrotor.removal.for_.android.view.FlashView;
import com.dalrotor.removal.for_.android.view.FloatToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import de.greenrobot.event.EventBus;

public class AntivirusResultActivity extends SystemDialogWatchActivity implements View.OnClickListener {
    /**
     * resultMode is 11 for an antivirus result and 12 for a database update. adPlacement records
     * which lower container holds the ad: 0 Facebook, 1 AdMob, 2 MoPub native, 3 baidu, 4 MoPub
     * banner. The slide-in end listener uses it to pick what to reveal. adFailCount is both the
     * number of failed sources and the index of the next source to try in priorityAdList.
     */
    private int sourcePage = 0, resultMode, loadAdMode = 0, virusSize, ignoreSize, adFailCount = 0, cardHeight, adDisplayMode, stateCounter, adPlacement;
    private FrameLayout admobAdContainer, bannerContainer, mopubContainer, installAdContainer, fbAdContainer;
    private LinearLayout adContentLayout, mopubAdView, baiduContainer, baiduAdView, adLayout;
    private RelativeLayout fbAdLayout;
    private AQuery viewQuery;
    /**
     * showAdFirst means an ad arriving within adWaitTime goes to the upper ad-first panel.
     * animationStarted and animationFinished track the lower slide-in. pendingShow asks the
     * slide-in end listener to reveal the lower ad container. containerShown makes showContainer
     * skip its collapse animation. pendingAdShow means an ad cached in ApplicationEx may still be
     * shown.
     */
    private boolean isAutostart, adLoaded = false, showAdFirst = true, animationStarted, cardsRevealed = false,
            loadFlag, interstitialShown = false, interstitialEnabled = false, backInterstitialEnabled = false, backPressed = false, dialogShown = false, skipNextResume = true,
            isVirusDbMode = false, pendingShow, toMain = false, containerShown, animationDone = false, animationFinished, fromDeviceStates, scanFinished, cardsShown,
            fullScreenMode, resultsReady, pendingAdShow = false;
    /**
     * Written by worker threads and the main thread, and polled every 20 ms by workers before they
     * post the next animation step, so it is volatile to make each write visible to the polling
     * loops.
     */
    private volatile boolean animReady = false;
    private ImageView actionIcon;
    private TextView actionLabel;
    private View headerView, scanLineView, bottomView, tipView, flashCircle, checkView, actionView, backgroundView, scanView, scanPanel, slidingView;
    private View statusViewA, statusViewB, statusViewC, statusViewD, progressPanel, animatedIconA, animatedIconB, loadingView, collapsibleView;
    private View cardIconA, cardIconB, cardIconC, cardIconD, animatedIconC, animatedIconD;
    private ImageView shareIconA, shareIconB, iconViewA, iconViewB;
    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;
    /**
     * The lower list slide built by runSlideInAnimation; a worker hands this exact instance to the
     * handler in message 5.
     */
    private ValueAnimator slideAnimator = null;
    /**
     * Pixel y at which a sliding panel starts: the screen height minus 386 dp in database mode or
     * 406 dp otherwise.
     */
    private float contentOffset = 0.0F;
    private ResultCardAdapter cardAdapter;
    private CustomListView resultList;
    private AppEventsLogger eventLogger;
    private MoPubView mopubBanner;
    private NativeAd.MoPubNativeEventListener mopubEventListener;
    private MoPubNative.MoPubNativeNetworkListener mopubNetworkListener;
    private MoPubNative mopubNative;
    /**
     * Milliseconds the page holds the ad-first layout waiting for an ad; 0 turns the ad-first path
     * off everywhere it is checked.
     */
    private long adWaitTime;
    private ValueAnimator flashAnimator;
    /**
     * Re-runs showButtonFlashAnimation for one button; one field serves all flash buttons, so the
     * last startFlashLoop call decides which button keeps flashing.
     */
    private Runnable flashRunnable;
    private HomeKeyReceiver homeKeyReceiver = null;
    /**
     * Row of a tapped permission card; checkCardPermissions acts only while it is set, and
     * removeCardWithAnimation takes and clears it.
     */
    private View pendingCardView;
    FloatToast toast;
    private String userType;
    /**
     * The list cardAdapter was built with; setCardList clears and refills this same object instead
     * of assigning a new list, then notifies the adapter.
     */
    List<AppRecommendation> cardList;
    private ResultHandler uiHandler;
    /**
     * priorityAdList is the ordered list of ad source names tried for the native ad.
     * interstitialPriorityList is only checked for being non-empty before an interstitial is
     * shown.
     */
    private List<String> priorityAdList, interstitialPriorityList;
    private com.facebook.ads.NativeAd facebookNativeAd;
    private ResultCardManager cardManager;
    /**
     * adChoicesView belongs to the lower Facebook layout (bindFacebookAd), inflatedAdChoices to
     * the upper one (inflateAd).
     */
    private AdChoicesView adChoicesView, inflatedAdChoices;
    private AdReporter cleanResultTracker;
    private DuNativeAd duNativeAd = null;

    /**
     * Reveals the result list. In full-screen mode, set by the skip action, the scan panel first
     * drops off screen over 1500 ms and the sliding view then rises from the bottom edge;
     * otherwise it rises from contentOffset. The slide is not started here: a worker waits until
     * animReady is true, then sends message 5 carrying slideAnimator, and the handler starts it on
     * the main thread.
     */
    private void runSlideInAnimation() {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Both start positions below are measured from the display height in pixels.
        int deviceHeight = outMetrics.heightPixels;
        if (fullScreenMode) {
            if (isVirusDbMode) {
                statusViewC.setVisibility(View.VISIBLE);
                statusViewD.setVisibility(View.GONE);
                contentOffset = ViewUtils.dpToPx(AntivirusResultActivity.this, 386);
            } else {
                statusViewC.setVisibility(View.GONE);
                statusViewD.setVisibility(View.VISIBLE);
                contentOffset = ViewUtils.dpToPx(AntivirusResultActivity.this, 406);
            }
            // Moves the scan panel down by a whole screen height, taking it out of view before the
            // list rises.
            ObjectAnimator animator = ObjectAnimator.ofFloat(scanPanel, "translationY", 0F, deviceHeight);
            animator.setDuration(1500L);
            animator.start();
            // Cleared so the polling worker below waits for this exit animation; the end callback
            // sets it back to true.
            animReady = false;
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animReady = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animReady = false;
                }
            });
        } else {
            if (isVirusDbMode) {
                statusViewC.setVisibility(View.INVISIBLE);
                statusViewD.setVisibility(View.GONE);
                contentOffset = ViewUtils.dpToPx(AntivirusResultActivity.this, 386);
            } else {
                statusViewC.setVisibility(View.GONE);
                statusViewD.setVisibility(View.INVISIBLE);
                contentOffset = ViewUtils.dpToPx(AntivirusResultActivity.this, 406);
            }
        }
        // Turns the dp height into a start y. For example, on a 1920-pixel display where dpToPx
        // returns 1218 for 406 dp, the panel starts at y 702 and rises to bottomView's top.
        contentOffset = deviceHeight - contentOffset;
        if (fullScreenMode) {
            // In full-screen mode the sliding view starts at the bottom edge of the display, so it
            // enters from fully out of view.
            slidingView.setY(deviceHeight);
            slideAnimator = ValueAnimator.ofInt(deviceHeight, bottomView.getTop());
        } else {
            slidingView.setY(contentOffset);
            // In the normal mode the progress panel gives way to the loading view at once;
            // full-screen mode does the same swap only when the slide starts.
            progressPanel.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            slideAnimator = ValueAnimator.ofInt((int) contentOffset, bottomView.getTop());
        }
        slideAnimator.setDuration(1000);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame applies the animated int as translationY through a zero-length
                // ViewPropertyAnimator.
                int animX = (Integer) animation.getAnimatedValue();
                slidingView.animate().translationY(animX).setDuration(0).start();
            }
        });
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                findViewById(2131558558).setVisibility(View.GONE);
                if (fullScreenMode) {
                    progressPanel.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                }
                // Shows the lower status view (mode 1) and marks the slide as running. Ad
                // callbacks that land during the slide then set pendingShow instead of showing
                // their container directly.
                showStatusByMode(1);
                animationStarted = true;
                animationFinished = false;
                bottomView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the slide ends, a container whose ad loaded mid-slide is revealed.
                // adPlacement picks which one, and every other ad container that exists is hidden
                // so only one ad shows.
                animationFinished = true;
                if (pendingShow) {
                    if (adPlacement == 0) {
                        // facebook native ad
                        if (adLayout != null)
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showContainer(adLayout);
                                }
                            }, 500);

                        if (admobAdContainer != null)
                            admobAdContainer.setVisibility(View.GONE);
                        if (mopubContainer != null)
                            mopubContainer.setVisibility(View.GONE);
                        if (baiduContainer != null)
                            baiduContainer.setVisibility(View.GONE);
                        if (bannerContainer != null)
                            bannerContainer.setVisibility(View.GONE);
                    } else if (adPlacement == 1) {
                        // admob native ad
                        if (adLayout != null)
                            adLayout.setVisibility(View.GONE);
                        if (mopubContainer != null)
                            mopubContainer.setVisibility(View.GONE);
                        if (baiduContainer != null)
                            baiduContainer.setVisibility(View.GONE);
                        if (bannerContainer != null)
                            bannerContainer.setVisibility(View.GONE);
                        if (admobAdContainer != null)
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showContainer(admobAdContainer);
                                }
                            }, 500);
                    } else if (adPlacement == 2) {
                        // mopub ad
                        if (adLayout != null)
                            adLayout.setVisibility(View.GONE);
                        if (admobAdContainer != null)
                            admobAdContainer.setVisibility(View.GONE);
                        if (baiduContainer != null)
                            baiduContainer.setVisibility(View.GONE);
                        if (bannerContainer != null)
                            bannerContainer.setVisibility(View.GONE);
                        if (mopubContainer != null)
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showContainer(mopubContainer);
                                }
                            }, 500);
                    } else if (adPlacement == 3) {
                        // baidu ad
                        if (adLayout != null)
                            adLayout.setVisibility(View.GONE);
                        if (admobAdContainer != null)
                            admobAdContainer.setVisibility(View.GONE);
                        if (mopubContainer != null)
                            mopubContainer.setVisibility(View.GONE);
                        if (bannerContainer != null)
                            bannerContainer.setVisibility(View.GONE);
                        if (baiduContainer != null)
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showContainer(baiduContainer);
                                }
                            }, 500);
                    } else if (adPlacement == 4) {
                        // mopub banner
                        if (adLayout != null)
                            adLayout.setVisibility(View.GONE);
                        if (admobAdContainer != null)
                            admobAdContainer.setVisibility(View.GONE);
                        if (mopubContainer != null)
                            mopubContainer.setVisibility(View.GONE);
                        if (baiduContainer != null)
                            baiduContainer.setVisibility(View.GONE);
                        if (bannerContainer != null)
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showContainer(bannerContainer);
                                }
                            }, 500);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        // Runs on a worker because it busy-waits: it polls animReady every 20 ms and stops early
        // only if the activity is finishing. The animator travels in the message, so the handler
        // starts exactly this instance.
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                // If the activity finishes first, the loop exits and the message is still sent,
                // but ResultHandler drops messages for a finishing activity.
                while (!animReady && !isFinishing()) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = slideAnimator;
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Runs right after the slide-in starts. Only the first async card type present is refreshed,
     * checked in the order power boost (1), app lock (3), game boost (2), and only if that card has not loaded
     * yet. Exceptions are swallowed so the slide is never interrupted.
     */
    private void refreshCardsAndAnimate() {
        try {
            // The scale-in of the lower result icons runs only in the normal mode, and one
            // Animation instance is started on every listed view.
            if (!fullScreenMode) {
                Animation anim = AnimationUtils.loadAnimation(AntivirusResultActivity.this,
                        com.dalrotor.removal.for_.android.R.anim.scale_in);
                anim.setDuration(1000L);
                if (isVirusDbMode) {
                    cardIconC.startAnimation(anim);
                    animatedIconD.startAnimation(anim);
                } else {
                    animatedIconA.startAnimation(anim);
                    animatedIconB.startAnimation(anim);
                    shareIconA.startAnimation(anim);
                    shareIconB.startAnimation(anim);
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
            } else if (cardManager.gameBoostChecking) {
                if (!cardManager.hasGameBoostCard) {
                    cardManager.refreshAsyncCard(2);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles message 6. cardsRevealed guards it, so many ad callbacks and timers may send message
     * 6 but only the first reveals and slides the list. The skip action clears the flag to allow a
     * second, full-screen reveal.
     */
    private void revealResult() {
        if (!cardsRevealed) {
            if (actionIcon.getVisibility() != View.VISIBLE) {
                actionIcon.setVisibility(View.VISIBLE);
                actionLabel.setVisibility(View.VISIBLE);
            }
            cardsRevealed = true;
            resultList.setFocusable(false);
            resultList.setVisibility(View.VISIBLE);
            if (!fullScreenMode) {
                progressPanel.setVisibility(View.GONE);
            }
            runSlideInAnimation();
        }
    }

    /**
     * facebook native ad listener
     */
    class FacebookAdListener implements com.facebook.ads.AdListener {
        /**
         * A failed load advances the waterfall: adFailCount grows by one and is used as the next
         * index into priorityAdList.
         */
        @Override
        public void onError(Ad ad, com.facebook.ads.AdError error) {
            adFailCount++;
            loadAdAtIndex(adFailCount);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Ignores callbacks for any ad other than the current facebookNativeAd, such as one
            // replaced by a later request, and any that arrive after finishing.
            if (facebookNativeAd != null && facebookNativeAd == ad && !isFinishing()) {
                AdStatsCollector.getInstance().collectionAdShow();
                adLoaded = true;
                // Ad-first path, with a positive wait and showAdFirst still on: the ad goes into
                // the upper container, and showActionIcon starts the upper slide. adDisplayMode 0
                // shows no action view and only sets the action icon image.
                if (showAdFirst && adWaitTime > 0) {
                    initFbContainer();
                    if (adDisplayMode != 0) {
                        actionView.setVisibility(View.VISIBLE);
                    } else {
                        viewQuery.id(2131558504).image(
                                FontIconDrawable.inflate(AntivirusResultActivity.this, 2131034184));
                    }
                    fbAdContainer.setVisibility(View.VISIBLE);
                    // unregisterView drops any earlier view registration before the ad is bound to
                    // a new layout.
                    facebookNativeAd.unregisterView();
                    inflateAd(facebookNativeAd, fbAdLayout);
                    showActionIcon();
                } else {
                    // Late path: the ad goes into the lower adLayout as placement 0, and any AdMob
                    // container is hidden so the two never show together.
                    initAdContainer();
                    facebookNativeAd.unregisterView();
                    if (admobAdContainer != null)
                        admobAdContainer.setVisibility(View.GONE);
                    bindFacebookAd(facebookNativeAd, adContentLayout);
                    adPlacement = 0;
                    // If the slide has finished, the container animates in now. If the slide has
                    // not started, the container is shown directly and containerShown is set, so a
                    // later showContainer skips its collapse. If the slide is running, pendingShow
                    // leaves the reveal to the slide's end listener.
                    if (animationStarted && animationFinished) {
                        showContainer(adLayout);
                    } else if (!animationStarted) {
                        containerShown = true;
                        adLayout.setVisibility(View.VISIBLE);
                    } else {
                        pendingShow = true;
                    }
                    // Message 6 reveals the result list if it has not been revealed yet.
                    Message msg = Message.obtain();
                    msg.what = 6;
                    uiHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdStatsCollector.getInstance().collectionAdClick();
            if (eventLogger != null)
                eventLogger.logEvent("fb_ad_click");

            // Each click also feeds the counter that decides whether the float window toast
            // appears.
            showFloatWindowAd();
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    /**
     * Requests one MoPub native ad for the ANTIVIRUS_RESULT placement; the ad is rendered by hand
     * in bindMopubNativeAd. The listeners are kept in fields because bindMopubNativeAd attaches
     * mopubEventListener to each ad it binds.
     */
    private void loadMopubNativeAd() {
        mopubEventListener = new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
            }

            @Override
            public void onClick(View view) {
                AdStatsCollector.getInstance().collectionAdClick();
            }
        };

        mopubNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {

            /**
             * Successfully loaded a native ad!
             *
             * @param nativeAd The native ad that's successfully been loaded.
             */
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                if (isFinishing())
                    return;
                AdStatsCollector.getInstance().collectionAdShow();
                adLoaded = true;
                // Same ad-first and late-path split as the Facebook listener. initMopubContainer
                // must run first because bindMopubNativeAd fills the layout it inflates.
                if (showAdFirst && adWaitTime > 0) {
                    initMopubContainer(0);
                    bindMopubNativeAd(nativeAd);
                    showActionIcon();
                } else {
                    initMopubContainer(1);
                    bindMopubNativeAd(nativeAd);
                    // Placement 2 tells the slide-in end listener to reveal mopubContainer if
                    // pendingShow is set.
                    adPlacement = 2;
                    if (animationStarted && animationFinished) {
                        showContainer(mopubContainer);
                    } else if (!animationStarted) {
                        containerShown = true;
                        mopubContainer.setVisibility(View.VISIBLE);
                    } else {
                        pendingShow = true;
                    }
                    Message msg = Message.obtain();
                    msg.what = 6;
                    uiHandler.sendMessage(msg);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                try {
                    if (isFinishing())
                        return;
                    // A failure moves the waterfall to the next source, unless the activity is
                    // already finishing.
                    adFailCount++;
                    loadAdAtIndex(adFailCount);
                } catch (Exception e) {
                }
            }
        };

        // The unit id comes from AdIdProvider for this placement, the "mopub_native" source name
        // and the current userType.
        String adID = AdIdProvider.getADID(getApplicationContext(),
                "YOUR_MOPUB_AD_UNIT_ID", "ANTIVIRUS_RESULT",
                "mopub_native", userType);
        mopubNative = new MoPubNative(ApplicationEx.getInstance().getApplicationContext(), adID,
                mopubNetworkListener);

        // The registered renderer is built with layout id 0; the ad's views are filled by
        // bindMopubNativeAd rather than by the renderer.
        ViewBinder viewBinder = new ViewBinder.Builder(0).build();
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        mopubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        mopubNative.makeRequest();
    }

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs are dismissed, which includes a
     * home key press. The receiver is unregistered in onDestroy.
     */
    private void registerHomeKeyReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeFilter);
    }

    /**
     * The id from AdIdProvider is parsed as an int; parseInt throws on a non-numeric id, and
     * loadAdAtIndex catches that exception.
     */
    private void loadBaiduAd() {
        String adID = AdIdProvider.getADID(getApplicationContext(),
                String.valueOf(0), "ANTIVIRUS_RESULT", "baidu",
                userType);

        duNativeAd = new DuNativeAd(this, Integer.parseInt(adID), 2);
        duNativeAd.setMobulaAdListener(new BaiduAdListener());
        duNativeAd.load();
    }

    private class BaiduAdListener implements DuAdListener {

        /**
         * 数据加载成功后回调此方法
         */
        @Override
        public void onAdLoaded(final DuNativeAd ad) {
            // The load callback is moved to the main thread before any view work.
            // BaiduShowPolicy.storeBaidu runs only after the ad has been bound.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing())
                        return;
                    AdStatsCollector.getInstance().collectionAdShow();
                    loadBaiduNative(ad);
                    BaiduShowPolicy.storeBaidu();
                }
            });
        }

        /**
         * 数据加载失败后回调此方法
         */
        @Override
        public void onError(DuNativeAd ad, AdError error) {
            // Failures advance the waterfall on the calling thread; unlike a load, they touch no
            // views.
            try {
                if (isFinishing())
                    return;
                adFailCount++;
                loadAdAtIndex(adFailCount);
            } catch (Exception ex) {
            }
        }

        /**
         * 数据加载点击后回调此方法
         */
        @Override
        public void onClick(DuNativeAd ad) {
            AdStatsCollector.getInstance().collectionAdClick();
        }
    }

    /**
     * Step after the check-mark flash (message 20). It hides the bottom view and the action icon
     * and label. A worker then marks the animation ready and done, waits 400 ms, and, if no ad
     * arrived or no wait is configured, turns off showAdFirst and sends message 6. When an ad did
     * arrive in time, nothing is sent from here and the ad-first layout stays.
     */
    private void showResultAfterDelay() {
        bottomView.setVisibility(View.GONE);
        actionIcon.setVisibility(View.GONE);
        actionLabel.setVisibility(View.GONE);
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                animReady = true;
                // animationDone also unlocks onBackPressed from this point on.
                animationDone = true;
                SystemClock.sleep(400);
                if (isFinishing())
                    return;
                if (!adLoaded || adWaitTime == 0) {
                    showAdFirst = false;
                    Message msg = Message.obtain();
                    msg.what = 6;
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * The priority lists are loaded only for modes 11 and 12. For isLoadAd values 1 to 6,
     * pendingAdShow is set, which lets showPendingAd and the onEventMainThread handlers display an
     * ad cached in ApplicationEx.
     */
    private void initAdPriorityLists() {
        // The non-short-circuit | evaluates both comparisons, but for two booleans the result
        // equals ||.
        boolean isAntivirusResult = resultMode == 11 | resultMode == 12;

        if (isAntivirusResult) {

            loadPriorityList("ANTIVIRUS_RESULT");
            loadInterstitialList("ANTIVIRUS_RESULT_INTER");
            if (loadAdMode == 1 || loadAdMode == 2 || loadAdMode == 3 || loadAdMode == 4 || loadAdMode == 5
                    || loadAdMode == 6) {
                pendingAdShow = true;
            }
        }
        // Every request method passes userType to AdIdProvider, so it must be set before
        // loadAdAtIndex first runs.
        userType = AdUtils.getCurrentUserType();
    }

    /**
     * One waterfall step: it tries the source at adIndex, and each source's failure callback calls
     * back here with the next index. With the default list ["facebook", "admob"], a Facebook
     * failure gives index 1 (admob), and an AdMob failure gives index 2, past the end.
     */
    private void loadAdAtIndex(int adIndex) {
        try {
            // Past the end no source is left, so a worker waits for animReady and sends message 6
            // to reveal the results without an ad. Any exception in this check, such as a null
            // list, returns at once.
            if (adIndex >= priorityAdList.size()) {
                TaskRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        while (!animReady && !isFinishing()) {
                            SystemClock.sleep(20);
                        }
                        Message msg = Message.obtain();
                        msg.what = 6;
                        uiHandler.sendMessage(msg);
                    }
                });
                return;
            }
        } catch (Exception e) {
            return;
        }

        // Falls back to "facebook" if the lookup throws.
        String adType = "facebook";
        try {
            adType = priorityAdList.get(adIndex);
        } catch (Exception e) {
        }

        try {
            // Names match case-insensitively. The AdMob-style entries differ only in the type
            // given to loadAdmobAd: 2 for adx, 1 for either eCPM floor, 0 for plain admob.
            if ("adx".equalsIgnoreCase(adType)) {
                loadAdmobAd(2, adType);

            } else if ("admob_ecpm_floor".equalsIgnoreCase(adType)
                    || "admob_ecpm_floor1".equalsIgnoreCase(adType)) {
                loadAdmobAd(1, adType);

            } else if ("facebook".equalsIgnoreCase(adType)) {
                loadFacebookNativeAd();

            } else if ("admob".equalsIgnoreCase(adType)) {
                loadAdmobAd(0, adType);

            } else if ("mopub_native".equalsIgnoreCase(adType)) {
                loadMopubNativeAd();

            } else if ("baidu".equalsIgnoreCase(adType)) {
                loadBaiduAd();

            } else if ("none".equalsIgnoreCase(adType)) {
                TaskRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        while (!animReady && !isFinishing()) {
                            SystemClock.sleep(20);
                        }
                        Message msg = Message.obtain();
                        msg.what = 6;
                        uiHandler.sendMessage(msg);
                    }
                });
            } else {
                // An unknown name is skipped: adFailCount jumps to the next index and this method
                // recurses. For example, ["foo", "admob"] at index 0 goes straight to admob at
                // index 1.
                adFailCount = adIndex + 1;
                loadAdAtIndex(adFailCount);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Routes a card tap by card id. Most cards open an activity through gintent, which is started
     * once at the end with any exception ignored. Permission cards keep the row in pendingCardView
     * and open the system settings page; if the permission is already on, they show a toast and
     * animate the card out at once instead.
     */
    private void onCardClick(int position, View view) {
        AppRecommendation item = cardList.get(position);
        if (item == null)
            return;
        // Card id 1 is handed to cardManager.clickCpaCard with its position, and nothing is opened
        // here.
        int cardType = item.getId();
        Intent gintent = null;
        if (cardType == 1) {
            cardManager.clickCpaCard(position);
        } else if (item.getId() == AppRecommendation.TYPE_APP_MANAGER) {

            ApplicationEx.fragmentSwitchMode = 4;
            trackCardClick("app_manager");
            gintent = new Intent(this, ApkManagerActivity.class);
            gintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (item.getId() == AppRecommendation.TYPE_POWER_BOOST) {
            trackCardClick("power_boost");
            cardManager.clickPowerBoostCard();
        } else if (item.getId() == AppRecommendation.TYPE_GAME_BOOST) {
            trackCardClick("game_boost");
            gintent = new Intent(this, GameBoostActivity.class);
            gintent.putExtra("gameboost_manage_mode", true);
            gintent.putExtra("fromResult", 1);
        } else if (item.getId() == AppRecommendation.TYPE_APP_LOCK) {

            ApplicationEx.fragmentSwitchMode = 4;
            EventLogger2.logEvent("\u6e05\u7406\u7ed3\u679c-\u5185\u7f6eappLock", "CleanResult - Click AppLock Card");
            trackCardClick("internal_applock");
            // Opens app lock settings when app lock is already on; otherwise it opens the first
            // setup step.
            if (AppLockUtil.isApplockOpen()) {
                gintent = new Intent(AntivirusResultActivity.this, AppLockSettingActivity.class);
            } else {
                gintent = new Intent(AntivirusResultActivity.this, ApplockStep1Activity.class);
            }
        } else if (item.getId() == AppRecommendation.TYPE_SIMILAR_PICTURES) {

            EventLogger2.logEvent("\u6e05\u7406\u7ed3\u679c-\u76f8\u4f3c\u56fe\u7247",
                    "CleanResult - Click Duplicate Photos Card");
            trackCardClick("similar_pictures");
            gintent = new Intent(this, PicSimilarActivity.class);
        } else if (item.getId() == AppRecommendation.TYPE_NOTIFICATION_CLEANER) {

            EventLogger2.logEvent("\u6e05\u7406\u7ed3\u679c-\u901a\u77e5\u680f\u6e05\u7406",
                    "CleanResult - Notification Clean Card");
            trackCardClick("notification_cleaner");

            // Three outcomes: switch on with notification access opens the notifications screen;
            // switch on without access opens the intro with type 1; switch off opens the intro
            // with type 0.
            if (QuietPreferences.getPreference(this).getBoolean("quiet_notifications_switch", false)) {
                if (NotificationAccessChecker.isEnabled(getApplicationContext())) {
                    gintent = new Intent(this, QuietNotificationsActivity.class);
                } else {
                    gintent = new Intent(this, QuietNotificationsIntroActivity.class);
                    gintent.putExtra("type", 1);
                }
            } else {
                gintent = new Intent(this, QuietNotificationsIntroActivity.class);
                gintent.putExtra("type", 0);
            }

        } else if (cardType == AppRecommendation.TYPE_SMART_LOCK) { // 充电锁定

            EventLogger2.logEvent("\u6e05\u7406\u7ed3\u679c-\u6253\u5f00\u5145\u7535\u754c\u9762",
                    "CleanResult - Click Smart Lock Card");
            // BatteryUtil's smart-lock value is set to true right away. On the next resume,
            // checkCardPermissions therefore removes this card, as long as it is the first
            // permission card in the list.
            pendingCardView = view;
            trackCardClick("smart_lock");

            gintent = ScreenStateMonitor.getQuickChargActivityIntent(this, new Intent());
            gintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BatteryUtil.setSmartLockStatusValue(true);
            AdUtils.setClickSmartLockSettings(ApplicationEx.getInstance(), true);
        } else if (cardType == AppRecommendation.TYPE_STOP_AUTO_RESTART) {
            pendingCardView = view;
            trackCardClick("stop_auto_restart");
            // When the accessibility service is already on there is nothing to grant, so the card
            // is dismissed with a toast. Otherwise the accessibility settings open without
            // history, and this card's PairHolder is posted on the EventBus.
            if (PowerAccessibilityService.isEnabled(getApplicationContext())) {

                ToastUtils.showToast(this, getResources().getString(2131231040));
                removeCardWithAnimation(item);

            } else {
                gintent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                gintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                EventBus.getDefault().post(new PairHolder(1, 7));
            }

        } else if (cardType == AppRecommendation.TYPE_COMPLETELY_CLEAN) {
            pendingCardView = view;
            trackCardClick("completely_clean");
            if (PowerAccessibilityService.isEnabled(getApplicationContext())) {

                ToastUtils.showToast(this, getResources().getString(2131231040));
                removeCardWithAnimation(item);

            } else {
                gintent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                gintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                EventBus.getDefault().post(new PairHolder(1, 3));
            }

        } else if (cardType == AppRecommendation.TYPE_NETWORK_ANALYSIS) {
            pendingCardView = view;
            trackCardClick("improve_network_analysis");
            // Same pattern as the accessibility cards, gated on usage-stats permission and opening
            // the usage access settings instead.
            if (AppLockUtil.isUsageStatsPermissionGranted(getApplicationContext())) {

                ToastUtils.showToast(this, getResources().getString(2131231040));
                removeCardWithAnimation(item);

            } else {
                gintent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                gintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                EventBus.getDefault().post(new PairHolder(3, 8));
            }

        } else if (cardType == AppRecommendation.TYPE_RAM_OVERUSE) {
            pendingCardView = view;
            trackCardClick("avoid_ram_overuse");
            if (AppLockUtil.isUsageStatsPermissionGranted(getApplicationContext())) {
                ToastUtils.showToast(this, getResources().getString(2131231040));
                removeCardWithAnimation(item);

            } else {
                gintent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                gintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                EventBus.getDefault().post(new PairHolder(3, 9));
            }

        } else if (cardType == AppRecommendation.TYPE_ANTIVIRUS) {
            trackCardClick("antivirus");
            gintent = new Intent(this, AntivirusActivity.class);
            gintent.putExtra("from", 4);
            gintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Only one activity is started per tap; a start that throws, for example when no activity
        // matches a settings intent, is ignored.
        if (gintent != null) {
            try {
                startActivity(gintent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Requests an AdMob native ad that may arrive as an app-install or a content ad. type is 0 for
     * admob, 1 for an eCPM floor and 2 for adx, and decides whether this ad may replace a visible
     * Facebook ad. Both listeners share the ad-first and late-path split, and a load failure
     * advances the waterfall.
     */
    private void loadAdmobAd(final int type, String adType) {
        // For any mode other than 11 and 12, ADID stays null and no request is made.
        boolean isAntivirusResult = resultMode == 11 | resultMode == 12;
        String ADID = null;
        if (isAntivirusResult) {
            if (type == 1) {
                ADID = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000",
                        "ANTIVIRUS_RESULT", adType, userType);
            } else if (type == 2) {
                ADID = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000",
                        "ANTIVIRUS_RESULT", adType, userType);
            } else {
                ADID = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000",
                        "ANTIVIRUS_RESULT", adType, userType);
            }
        }

        if (ADID != null) {
            AdLoader.Builder builder = new AdLoader.Builder(this, ADID);

            // Video assets start muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

            builder.withNativeAdOptions(adOptions);

            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    if (appInstallAd == null)
                        return;
                    if (isFinishing())
                        return;
                    AdStatsCollector.getInstance().collectionAdShow();
                    adLoaded = true;
                    if (showAdFirst && adWaitTime > 0) {
                        bindInstallAd(appInstallAd, type);
                        showActionIcon();
                    } else {
                        admobAdContainer = (FrameLayout) findViewById(2131558552);

                        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(
                                2130903314, null);
                        bindInstallAdView(appInstallAd, adView);

                        admobAdContainer.removeAllViews();
                        admobAdContainer.addView(adView);
                        adPlacement = 1;

                        if (animationStarted && animationFinished) {
                            // Type 1 takes priority: it is shown and any Facebook adLayout is
                            // hidden. Other types yield instead: if adLayout is already visible,
                            // the AdMob container is hidden.
                            if (type == 1) {
                                showContainer(admobAdContainer);
                                if (adLayout != null)
                                    adLayout.setVisibility(View.GONE);
                            } else {
                                if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
                                    admobAdContainer.setVisibility(View.GONE);
                                } else {
                                    showContainer(admobAdContainer);
                                }
                            }
                        } else if (!animationStarted) {
                            containerShown = true;
                            if (type == 1) {
                                admobAdContainer.setVisibility(View.VISIBLE);
                                if (adLayout != null)
                                    adLayout.setVisibility(View.GONE);
                            } else {
                                if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
                                    admobAdContainer.setVisibility(View.GONE);
                                } else {
                                    admobAdContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            pendingShow = true;
                        }
                        Message msg = Message.obtain();
                        msg.what = 6;
                        uiHandler.sendMessage(msg);
                    }
                }
            });

            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    if (contentAd == null)
                        return;
                    if (isFinishing())
                        return;
                    AdStatsCollector.getInstance().collectionAdShow();
                    adLoaded = true;
                    if (showAdFirst && adWaitTime > 0) {
                        bindContentAd(contentAd, type);
                        showActionIcon();
                    } else {
                        admobAdContainer = (FrameLayout) findViewById(2131558552);

                        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(
                                2130903313, null);
                        bindContentAdView(contentAd, adView);

                        admobAdContainer.removeAllViews();
                        admobAdContainer.addView(adView);
                        adPlacement = 1;

                        if (animationStarted && animationFinished) {
                            if (type == 1) {
                                showContainer(admobAdContainer);
                                if (adLayout != null)
                                    adLayout.setVisibility(View.GONE);
                            } else {
                                if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
                                    admobAdContainer.setVisibility(View.GONE);
                                } else {
                                    showContainer(admobAdContainer);
                                }
                            }
                        } else if (!animationStarted) {
                            containerShown = true;
                            if (type == 1) {
                                admobAdContainer.setVisibility(View.VISIBLE);
                                if (adLayout != null)
                                    adLayout.setVisibility(View.GONE);
                            } else {
                                if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
                                    admobAdContainer.setVisibility(View.GONE);
                                } else {
                                    admobAdContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            pendingShow = true;
                        }
                        Message msg = Message.obtain();
                        msg.what = 6;
                        uiHandler.sendMessage(msg);
                    }
                }
            });

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // One failure callback covers both ad formats.
                    adFailCount++;
                    loadAdAtIndex(adFailCount);
                }

                @Override
                public void onAdOpened() {
                    // Opening the ad is counted as a click in AdStatsCollector.
                    super.onAdOpened();
                    AdStatsCollector.getInstance().collectionAdClick();
                }
            }).build().loadAd(AdRequests.getAdRequestBuilder().build());
        }
    }

    /**
     * Fills the result headings on the upper and lower panels and a standalone text view from
     * resultMode, virusSize and ignoreSize.
     */
    private void updateResultText(long size) {
        switch (resultMode) {
            case 11:
                // virusSize is -1 when its extra was absent; that case uses its own message
                // format.
                if (virusSize == -1) {
                    viewQuery.id(2131558514).text(getResources().getString(2131231404));
                    viewQuery.id(2131558522).text(getResources().getString(2131231404));
                    viewQuery.id(2131558542).text(getResources().getString(2131231404));
                    viewQuery.id(2131558515).text(
                            String.format(getResources().getString(2131231393), virusSize));
                    viewQuery.id(2131558523).text(
                            String.format(getResources().getString(2131231393), virusSize));
                    TextView textView = (TextView) findViewById(2131558543);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    textView.setText(String.format(getResources().getString(2131231393), virusSize));
                } else {
                    // With no ignored items the message carries the virus count at 13 sp. With
                    // ignored items the heading changes, the ignored count replaces the virus
                    // count, and the text grows to 18 sp.
                    if (ignoreSize == 0) {
                        viewQuery.id(2131558514).text(getResources().getString(2131231404));
                        viewQuery.id(2131558522).text(getResources().getString(2131231404));
                        viewQuery.id(2131558542).text(getResources().getString(2131231404));
                        viewQuery.id(2131558515).text(
                                String.format(getResources().getString(2131231402), virusSize));
                        viewQuery.id(2131558523).text(
                                String.format(getResources().getString(2131231402), virusSize));
                        TextView textView = (TextView) findViewById(2131558543);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        textView.setText(
                                String.format(getResources().getString(2131231402), virusSize));
                    } else {
                        viewQuery.id(2131558514).text(getResources().getString(2131231391));
                        viewQuery.id(2131558522).text(getResources().getString(2131231391));
                        viewQuery.id(2131558542).text(getResources().getString(2131231391));
                        viewQuery.id(2131558515).text(
                                String.format(getResources().getString(2131231403), ignoreSize));
                        viewQuery.id(2131558523).text(
                                String.format(getResources().getString(2131231403), ignoreSize));
                        TextView textView = (TextView) findViewById(2131558543);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        textView.setText(
                                String.format(getResources().getString(2131231403), ignoreSize));
                    }
                }
                break;
            // Mode 12 sets only the database-update strings.
            case 12:
                viewQuery.id(2131558529).text(getResources().getString(2131231600));
                viewQuery.id(2131558549).text(getResources().getString(2131231600));
                viewQuery.id(2131558514).text(getResources().getString(2131231588));
                break;
            default:
                break;
        }
    }

    /**
     * Sweeps scanLineView up and back over two legs of delayAfterSlide ms each, when repeatCount
     * is 1. With a 600-pixel header, a 10-pixel line and the call (500, 1), it moves from 0 to
     * -610 in 500 ms and back to 0 in another 500 ms. When the sweep ends it shows the heading,
     * and the subtitle outside database mode, then starts the check mark.
     */
    private void animateCardsPanel(long delayAfterSlide, int repeatCount) {
        int yStart = 0;
        // getTop minus getBottom is minus the header height, so yEnd is negative and the line
        // travels upward.
        int yEnd = headerView.getTop() - headerView.getBottom() - scanLineView.getHeight();
        ValueAnimator slideAnimator = ValueAnimator.ofInt(yStart, yEnd);
        slideAnimator.setDuration(delayAfterSlide);
        slideAnimator.setRepeatCount(repeatCount);
        slideAnimator.setRepeatMode(ValueAnimator.REVERSE);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animX = (Integer) animation.getAnimatedValue();
                scanLineView.setTranslationY(animX);
            }
        });
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                scanLineView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isVirusDbMode) {
                    viewQuery.id(2131558514).visibility(View.VISIBLE);
                    viewQuery.id(2131558515).visibility(View.GONE);
                    viewQuery.id(2131558516).visibility(View.GONE);
                } else {
                    viewQuery.id(2131558514).visibility(View.VISIBLE);
                    viewQuery.id(2131558515).visibility(View.VISIBLE);
                }
                animateCheckMark();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        slideAnimator.start();
    }

    private void startFlashAnimation(View button) {
        startFlashLoop(button);
    }

    /**
     * Reveals an ad container once the result list is in place. On the first call it grows
     * collapsibleView from 0 to a target height over 500 ms, then hides it and scales the
     * container in. The target is 312 dp (112 + 200) for placement 0 and 238 dp for the others.
     * After that, calls skip the growth and only scale in the container's first child, doing
     * nothing if it has none.
     */
    private void showContainer(final ViewGroup container) {
        if (!containerShown) { // don't collapse again
            final int startDimension = ViewUtils.dpToPx(this, 112);
            cardHeight = ViewUtils.dpToPx(this, 200);
            int placeholderTitle = adPlacement == 0 ? startDimension + cardHeight : ViewUtils.dpToPx(this, 238);
            ValueAnimator slideAndCollapseAnimator = ValueAnimator.ofInt(0, placeholderTitle);
            slideAndCollapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated Integer becomes the placeholder's layout height on every frame.
                    int animX = Integer.valueOf(animation.getAnimatedValue() + "");
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collapsibleView.getLayoutParams();
                    layoutParams.height = animX;
                    collapsibleView.setLayoutParams(layoutParams);
                }
            });

            slideAndCollapseAnimator.setTarget(collapsibleView);
            slideAndCollapseAnimator.setDuration(500);
            slideAndCollapseAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    // The placeholder is hidden before the container is shown in its place.
                    collapsibleView.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(AntivirusResultActivity.this,
                            com.dalrotor.removal.for_.android.R.anim.scale_in);
                    anim.setDuration(500);
                    container.startAnimation(anim);
                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationStart(Animator animation) {
                }
            });
            slideAndCollapseAnimator.start();
        } else {
            ViewGroup contentView = (ViewGroup) container.getChildAt(0);
            if (contentView != null) {
                collapsibleView.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(AntivirusResultActivity.this,
                        com.dalrotor.removal.for_.android.R.anim.scale_in);
                anim.setDuration(500);
                contentView.startAnimation(anim);
            }
        }
        // Set on both branches, and cleared only in initViews, so at most one collapse animation
        // runs per activity.
        containerShown = true;
    }

    /**
     * Shows a Facebook native ad that was loaded before this page opened and cached in
     * ApplicationEx. type 0 renders getResultAd; any other value renders getResultFBAd_ECPM. The
     * listener is replaced so clicks are counted and logged here, while its load and error
     * callbacks do nothing.
     */
    private void showCachedFacebookAd(com.facebook.ads.NativeAd nativeAd, int type) {
        AdStatsCollector.getInstance().collectionAdShow();
        adLoaded = true;
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                AdStatsCollector.getInstance().collectionAdClick();
                if (eventLogger != null)
                    eventLogger.logEvent("fb_ad_click");
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Same ad-first and late-path split as the live Facebook listener, using placement 0 on
        // the late path.
        if (showAdFirst && adWaitTime > 0) {
            initFbContainer();
            if (adDisplayMode != 0) {
                actionView.setVisibility(View.VISIBLE);
            } else {
                viewQuery.id(2131558504).image(FontIconDrawable.inflate(this, 2131034184));
            }
            fbAdContainer.setVisibility(View.VISIBLE);
            if (type == 0) {
                inflateAd(ApplicationEx.getInstance().getResultAd(), fbAdLayout);
            } else {
                inflateAd(ApplicationEx.getInstance().getResultFBAd_ECPM(), fbAdLayout);
            }
            showActionIcon();
        } else {
            initAdContainer();
            if (admobAdContainer != null)
                admobAdContainer.setVisibility(View.GONE);
            if (type == 0) {
                bindFacebookAd(ApplicationEx.getInstance().getResultAd(), adContentLayout);
            } else {
                bindFacebookAd(ApplicationEx.getInstance().getResultFBAd_ECPM(), adContentLayout);
            }
            adPlacement = 0;
            if (animationStarted && animationFinished) {
                showContainer(adLayout);
            } else if (!animationStarted) {
                containerShown = true;
                adLayout.setVisibility(View.VISIBLE);
            } else {
                pendingShow = true;
            }
            Message msg = Message.obtain();
            msg.what = 6;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Fills a lower-panel Facebook layout with text, icon, media and an AdChoices badge, registers
     * click handling, then makes adViewLayout the only child of adLayout. initAdContainer must
     * have set adLayout first.
     */
    private void bindFacebookAd(com.facebook.ads.NativeAd ad, View adViewLayout) {
        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) adViewLayout.findViewById(2131559010);
        TextView nativeAdTitle = (TextView) adViewLayout.findViewById(2131558987);
        TextView nativeAdBody = (TextView) adViewLayout.findViewById(2131559008);
        MediaView nativeAdMedia = (MediaView) adViewLayout.findViewById(2131558986);
        Button nativeAdCallToAction = (Button) adViewLayout.findViewById(2131558989);
        FrameLayout adChoicesContainer = (FrameLayout) adViewLayout.findViewById(2131559011);

        // The server flag resultPageFlashButton turns on the sweeping highlight over the
        // call-to-action.
        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            startFlashAnimation((FlashView) adViewLayout.findViewById(2131559354));
        }

        // Set the Text.
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(ad.getAdTitle());
        nativeAdBody.setText(ad.getAdBody());

        // Download and display the ad icon.
        com.facebook.ads.NativeAd.downloadAndDisplayImage(ad.getAdIcon(), nativeAdIcon);

        // Set the MediaView
        nativeAdMedia.setNativeAd(ad);

        if (ServerConfig.getInstance().clickableBlankResultPage.get()) {
            // Register the whole layout to listen for clicks.
            ad.registerViewForInteraction(adViewLayout);
        } else {
            // Register only the listed views to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(nativeAdBody);
            clickableViews.add(nativeAdIcon);
            clickableViews.add(adChoicesContainer);
            ad.registerViewForInteraction(adViewLayout, clickableViews);
        }

        // Add the AdChoices icon
        adChoicesView = new AdChoicesView(this, ad, true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(24.0f, getResources()), DensityUtil.dpToPx(24.0f, getResources()));
        // A 24 by 24 dp badge, pinned to the top-right corner of its container.
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        adChoicesContainer.addView(adChoicesView, params);

        // Clearing adLayout first makes a second bind replace the ad instead of stacking it.
        adLayout.removeAllViews();
        adLayout.addView(adViewLayout);
    }

    /**
     * Upper-panel binding of an AdMob app-install ad in a large layout. Type 1 shows it and hides
     * the Facebook upper container; other types stay hidden while that container is visible.
     */
    private void bindInstallAd(NativeAppInstallAd appInstallAd, int type) {
        installAdContainer = (FrameLayout) findViewById(2131558532);
        installAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(2130903325, null);

        bindBigInstallAdView(appInstallAd, installAdView);
        installAdContainer.removeAllViews();
        installAdContainer.addView(installAdView);
        if (type == 1) {
            installAdContainer.setVisibility(View.VISIBLE);
            if (fbAdContainer != null)
                fbAdContainer.setVisibility(View.GONE);
        } else {
            if (fbAdContainer != null && fbAdContainer.getVisibility() == View.VISIBLE) {
                installAdContainer.setVisibility(View.GONE);
            } else {
                installAdContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds a lower-panel app-install ad. Asset views are registered on the NativeAppInstallAdView
     * before setNativeAd ties clicks and impressions to them. A missing icon, or one that throws,
     * hides the icon view.
     */
    private void bindInstallAdView(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {
        VideoController vc = appInstallAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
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
            com.google.android.gms.ads.formats.NativeAd.Image icon = appInstallAd.getIcon();
            if (icon == null || icon.getDrawable() == null) {
                adView.findViewById(2131559010).setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            }
        } catch (Exception e) {
            adView.findViewById(2131559010).setVisibility(View.GONE);
        }

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        adView.setNativeAd(appInstallAd);

        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            startFlashAnimation((FlashView) adView.findViewById(2131559354));
        }
    }

    /**
     * Upper-panel binding of an AdMob content ad, with the same type rule as bindInstallAd.
     */
    private void bindContentAd(NativeContentAd contentAd, int type) {
        installAdContainer = (FrameLayout) findViewById(2131558532);
        contentAdView = (NativeContentAdView) getLayoutInflater().inflate(2130903322, null);

        bindBigContentAdView(contentAd, contentAdView);
        installAdContainer.removeAllViews();
        installAdContainer.addView(contentAdView);
        if (type == 1) {
            installAdContainer.setVisibility(View.VISIBLE);
            if (fbAdContainer != null)
                fbAdContainer.setVisibility(View.GONE);
        } else {
            if (fbAdContainer != null && fbAdContainer.getVisibility() == View.VISIBLE) {
                installAdContainer.setVisibility(View.GONE);
            } else {
                installAdContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds a lower-panel content ad. Headline and body pass through Html.fromHtml, so any markup
     * in them is rendered. Only the first image is used, and none is set when the list is empty.
     * The logo view is hidden when the logo or its drawable is missing or throws.
     */
    private void bindContentAdView(NativeContentAd contentAd, NativeContentAdView adView) {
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
            if (logo == null || logo.getDrawable() == null) {
                adView.findViewById(2131559010).setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
                adView.findViewById(2131559010).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            adView.findViewById(2131559010).setVisibility(View.GONE);
        }

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = contentAd.getImages();
        if (images.size() > 0)
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        adView.setNativeAd(contentAd);

        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            startFlashAnimation((FlashView) adView.findViewById(2131559354));
        }
    }

    /**
     * Places a MoPub banner cached in ApplicationEx: in the upper container during the ad-first
     * wait, otherwise in the lower one as placement 4. A null banner does nothing. When finishing
     * or the container is missing, the banner is still kept in mopubBanner so onDestroy destroys
     * it, but no view is added.
     */
    private void showMopubBanner(MoPubView mopubView) {
        if (showAdFirst && adWaitTime > 0)
            bannerContainer = (FrameLayout) findViewById(2131558534);
        else
            bannerContainer = (FrameLayout) findViewById(2131558555);
        if (mopubView != null) {
            mopubBanner = mopubView;
            if (isFinishing() || bannerContainer == null) {
                return;
            }
            bannerContainer.removeAllViews();
            bannerContainer.addView(mopubBanner);
            try {
                // A 16 dp icon is added after the banner in the same container; any failure while
                // building it is ignored.
                ImageView noAdIcon = new ImageView(ApplicationEx.getInstance().getApplicationContext());
                noAdIcon.setImageResource(2130837750);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16),
                        ViewUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16));
                bannerContainer.addView(noAdIcon, params);
            } catch (Exception e) {
            }

            adLoaded = true;
            adPlacement = 4;
            // On the ad-first path every other upper container is hidden so only the banner shows.
            if (showAdFirst && adWaitTime > 0) {
                if (fbAdContainer != null)
                    fbAdContainer.setVisibility(View.GONE);
                if (installAdContainer != null)
                    installAdContainer.setVisibility(View.GONE);
                if (mopubContainer != null)
                    mopubContainer.setVisibility(View.GONE);
                if (baiduContainer != null)
                    baiduContainer.setVisibility(View.GONE);
                View v = findViewById(2131558531);
                v.setBackgroundColor(getResources().getColor(2131427349));

                bannerContainer.setVisibility(View.VISIBLE);
                showActionIcon();
            } else {
                if (adLayout != null)
                    adLayout.setVisibility(View.GONE);
                if (admobAdContainer != null)
                    admobAdContainer.setVisibility(View.GONE);
                if (mopubContainer != null)
                    mopubContainer.setVisibility(View.GONE);
                if (baiduContainer != null)
                    baiduContainer.setVisibility(View.GONE);

                if (animationStarted && animationFinished) {
                    showContainer(bannerContainer);
                } else if (!animationStarted) {
                    containerShown = true;
                    bannerContainer.setVisibility(View.VISIBLE);
                } else {
                    pendingShow = true;
                }
                Message msg = Message.obtain();
                msg.what = 6;
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Shows a MoPub native ad cached in ApplicationEx with the same container split and placement
     * 2 as onNativeLoad.
     */
    private void showMopubNativeAd(NativeAd nativeAd) {
        adLoaded = true;
        if (showAdFirst && adWaitTime > 0) {
            initMopubContainer(0);
            bindMopubNativeAd(nativeAd);
            showActionIcon();
        } else {
            initMopubContainer(1);
            bindMopubNativeAd(nativeAd);
            adPlacement = 2;
            if (animationStarted && animationFinished) {
                showContainer(mopubContainer);
            } else if (!animationStarted) {
                containerShown = true;
                mopubContainer.setVisibility(View.VISIBLE);
            } else {
                pendingShow = true;
            }
            Message msg = Message.obtain();
            msg.what = 6;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Animates pendingCardView out, then removes item from the list. The exit starts after 500 ms
     * and lasts 1000 ms. Removal is posted so it runs after the animation callback returns. Both
     * steps do nothing once the activity is finishing. The view animated is pendingCardView as it
     * was at the call, which is then cleared, not a row looked up from item.
     */
    private void removeCardWithAnimation(final AppRecommendation item) {
        final Animation cardExit = AnimationUtils.loadAnimation(getApplicationContext(),
                com.dalrotor.removal.for_.android.R.anim.fade_out);
        cardExit.setDuration(1000);
        final View cardView = pendingCardView;
        pendingCardView = null;

        // Delayed on a new Handler, so removing uiHandler's messages in onDestroy does not cancel
        // this step; the isFinishing check covers that case.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;
                if (cardView != null)
                    cardView.startAnimation(cardExit);
            }
        }, 500);

        cardExit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing())
                            return;
                        cardList.remove(item);
                        cardAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * If the manager throws or returns nothing, the default order is facebook then admob, so after
     * this call the waterfall never starts from an empty list.
     */
    private void loadPriorityList(String adPlacement1) {
        try {
            AdPriorityManager2 adPriorityManager = AdPriorityManager2.initInstance(this.getApplicationContext(),
                    (ApplicationEx) this.getApplication());
            priorityAdList = adPriorityManager.getPriorityList(getApplicationContext(), adPlacement1);
        } catch (Exception ex) {
        }
        if (priorityAdList == null || priorityAdList.size() == 0) {
            // default ad.
            priorityAdList = new ArrayList<>();
            priorityAdList.add("facebook");
            priorityAdList.add("admob");
        }
    }

    /**
     * Applies the cards from ResultCardManager (message 7). A list of 1 to 3 cards replaces
     * cardList in place. Empty, null or longer lists are ignored, as are calls before the adapter
     * exists or after finishing; a list of 4 cards, for example, leaves the current cards
     * unchanged.
     */
    private void setCardList(List<AppRecommendation> mergeCardList) {
        if (isFinishing())
            return;
        if (cardAdapter == null) {
            return;
        }
        if ((mergeCardList == null) || (mergeCardList.size() <= 0) || (mergeCardList.size() > 3)) {
            return;
        }
        if (cardList == null) {
            return;
        }
        cardList.clear();
        cardList.addAll(mergeCardList);
        cardAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a preloaded interstitial before the result animation, trying AdMob first and Facebook
     * second. When one is shown, its close callback shows the cover view and sends message 12,
     * which starts the animation. In every other case the animation is scheduled at once. Each
     * shown interstitial adds one to today's count in interstitial_ad_show_times.
     */
    private void showInterstitial() {
        if (!interstitialEnabled || interstitialPriorityList == null || interstitialPriorityList.size() <= 0) {
            scheduleShowAnimation();
            return;
        }
        if (ApplicationEx.getInstance().getInterstitialAd() != null) {
            try {
                InterstitialAd ad = ApplicationEx.getInstance().getInterstitialAd();
                if (ad.isLoaded() && !isFinishing()) {
                    ad.show();
                    EventLogger2.setAdmobInterstitial("\u8fdb\u5165\u7ed3\u679c\u9875");

                    int nowCount = AdPriorityManager2.getTodayShowInterstitialAdTimes();
                    PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(),
                            "interstitial_ad_show_times", nowCount + 1);
                    interstitialShown = true;
                    // With skipNextResume false, the resume that follows the interstitial skips
                    // the page-shown log.
                    skipNextResume = false;
                    AdStatsCollector.getInstance().collectionAdShow();
                } else {
                    scheduleShowAnimation();
                }

                // The listener is attached after show(). On close, the cover view appears and
                // message 12 starts the header animation.
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        showInterstitialFlag();
                        uiHandler.sendEmptyMessage(12);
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
            } catch (Exception ex) {
                scheduleShowAnimation();
            }
        } else if (ApplicationEx.getInstance().getInterstitialAdFB() != null) {
            // facebook inter listener
            try {
                com.facebook.ads.InterstitialAd fadInter = ApplicationEx.getInstance().getInterstitialAdFB();
                if (fadInter != null && fadInter.isAdLoaded() && !isFinishing()) {
                    // The float toast is shown before the Facebook interstitial, for the time
                    // configured for the current interstitial type.
                    showFloatToast();
                    fadInter.show();
                    skipNextResume = false;
                    int nowCount = AdPriorityManager2.getTodayShowInterstitialAdTimes();
                    PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(),
                            "interstitial_ad_show_times", nowCount + 1);
                    interstitialShown = true;
                    AdStatsCollector.getInstance().collectionAdShow();
                } else {
                    scheduleShowAnimation();
                }

                fadInter.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad facebookAd) {

                    }

                    @Override
                    public void onError(Ad facebookAd, com.facebook.ads.AdError facebookAdError) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad facebookAd) {
                        showInterstitialFlag();
                        uiHandler.sendEmptyMessage(12);
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad facebookAd) {

                    }

                    @Override
                    public void onAdClicked(Ad facebookAd) {
                        AdStatsCollector.getInstance().collectionAdClick();
                    }

                    @Override
                    public void onLoggingImpression(Ad facebookAd) {

                    }
                });
            } catch (Exception ex) {
                scheduleShowAnimation();
            }
        } else {
            scheduleShowAnimation();
        }
    }

    /**
     * Type 0 picks the upper container and layout for the ad-first panel, and type 1 the lower
     * ones. mopubAdView is only inflated here; bindMopubNativeAd attaches it.
     */
    private void initMopubContainer(int type) {
        try {
            if (type == 0) {
                mopubContainer = (FrameLayout) findViewById(2131558533);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    mopubAdView = (LinearLayout) inflater.inflate(2130903367, null);
                }
            } else if (type == 1) {
                mopubContainer = (FrameLayout) findViewById(2131558553);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    mopubAdView = (LinearLayout) inflater.inflate(2130903362, null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * flashRunnable is replaced on each call, and showButtonFlashAnimation re-posts that field
     * after every sweep, so only the button given last keeps flashing.
     */
    private void startFlashLoop(final View view) {
        flashRunnable = new Runnable() {
            @Override
            public void run() {
                showButtonFlashAnimation(view);
            }
        };
        showButtonFlashAnimation(view);
    }

    /**
     * Shows a cached AdMob app-install ad with the same placement rules as the live listener in
     * loadAdmobAd. type comes from the caller: loadAdMode in showPendingAd, or the CodeLabel code.
     */
    private void showAdmobInstallAd(NativeAppInstallAd appInstallAd, int type) {
        adLoaded = true;

        if (showAdFirst && adWaitTime > 0) {
            bindInstallAd(appInstallAd, type);
            showActionIcon();
        } else {
            admobAdContainer = (FrameLayout) findViewById(2131558552);
            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                    .inflate(2130903314, null);
            bindInstallAdView(appInstallAd, adView);

            admobAdContainer.removeAllViews();
            admobAdContainer.addView(adView);
            adPlacement = 1;

            if (animationStarted && animationFinished) {
                if (type == 1) {
                    showContainer(admobAdContainer);
                    if (adLayout != null)
                        adLayout.setVisibility(View.GONE);
                } else {
                    if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
                        admobAdContainer.setVisibility(View.GONE);
                    } else {
                        showContainer(admobAdContainer);
                    }
                }
            } else if (!animationStarted) {
                containerShown = true;
                if (type == 1) {
                    admobAdContainer.setVisibility(View.VISIBLE);
                    if (adLayout != null)
                        adLayout.setVisibility(View.GONE);
                } else {
                    if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
                        admobAdContainer.setVisibility(View.GONE);
                    } else {
                        admobAdContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                pendingShow = true;
            }
            Message msg = Message.obtain();
            msg.what = 6;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Upper-panel binding of an app-install ad into the large layout; the asset views are
     * registered before setNativeAd.
     */
    private void bindBigInstallAdView(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {
        VideoController vc = appInstallAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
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

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());
        adView.setNativeAd(appInstallAd);

        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            startFlashAnimation((FlashView) adView.findViewById(2131559354));
        }
    }

    /**
     * Shows a cached AdMob content ad with the same placement rules as showAdmobInstallAd.
     */
    private void showAdmobContentAd(NativeContentAd contentAd, int type) {
        adLoaded = true;

        if (showAdFirst && adWaitTime > 0) {
            bindContentAd(contentAd, type);
            showActionIcon();
        } else {
            admobAdContainer = (FrameLayout) findViewById(2131558552);
            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                    .inflate(2130903313, null);
            bindContentAdView(contentAd, adView);

            admobAdContainer.removeAllViews();
            admobAdContainer.addView(adView);
            adPlacement = 1;

            if (animationStarted && animationFinished) {
                if (type == 1) {
                    showContainer(admobAdContainer);
                    if (adLayout != null)
                        adLayout.setVisibility(View.GONE);
                } else {
                    if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
                        admobAdContainer.setVisibility(View.GONE);
                    } else {
                        showContainer(admobAdContainer);
                    }
                }
            } else if (!animationStarted) {
                containerShown = true;
                if (type == 1) {
                    admobAdContainer.setVisibility(View.VISIBLE);
                    if (adLayout != null)
                        adLayout.setVisibility(View.GONE);
                } else {
                    if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
                        admobAdContainer.setVisibility(View.GONE);
                    } else {
                        admobAdContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                pendingShow = true;
            }
            Message msg = Message.obtain();
            msg.what = 6;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Upper-panel binding of a content ad. Headline and body are rendered from HTML, the first
     * image fills the image view, and the logo view is hidden when no logo is given.
     */
    private void bindBigContentAdView(NativeContentAd contentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(2131558987));
        adView.setImageView(adView.findViewById(2131559007));
        adView.setBodyView(adView.findViewById(2131559008));
        adView.setCallToActionView(adView.findViewById(2131558989));
        adView.setLogoView(adView.findViewById(2131559010));
        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = contentAd.getImages();
        if (images.size() > 0)
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());

        com.google.android.gms.ads.formats.NativeAd.Image logo = contentAd.getLogo();

        if (logo == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(contentAd);

        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            startFlashAnimation((FlashView) adView.findViewById(2131559354));
        }
    }

    /**
     * Fills the MoPub layout by hand from a static native ad; other ad kinds are skipped. The
     * privacy icon falls back to the SDK's built-in drawable, and a tap opens the privacy URL
     * through a UrlHandler limited to the listed actions. Nothing is bound while mopubAdView is
     * null.
     */
    private void bindMopubNativeAd(NativeAd nativeAd) {
        nativeAd.setMoPubNativeEventListener(mopubEventListener);

        BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();
        if (!(baseNativeAd instanceof StaticNativeAd)) {
            return;
        }
        final StaticNativeAd staticNativeAd = (StaticNativeAd) baseNativeAd;
        String title = staticNativeAd.getTitle();
        String text = staticNativeAd.getCallToAction();
        staticNativeAd.getClickDestinationUrl();
        String iconImageUrl = staticNativeAd.getIconImageUrl();
        String imageUrl = staticNativeAd.getMainImageUrl();
        String desc = staticNativeAd.getText();

        final String privacyUrl = staticNativeAd.getPrivacyInformationIconClickThroughUrl();
        String privacyImageUrl = staticNativeAd.getPrivacyInformationIconImageUrl();

        if (mopubAdView != null) {
            TextView mpDesc = (TextView) mopubAdView.findViewById(2131559008);
            TextView mpTitle = (TextView) mopubAdView.findViewById(2131558987);
            Button mpCallToAction = (Button) mopubAdView.findViewById(2131558989);

            ImageView mpIconImage = (ImageView) mopubAdView.findViewById(2131559010);
            ImageView mpMainImage = (ImageView) mopubAdView.findViewById(2131559007);
            ImageView mpPrivacyImage = (ImageView) mopubAdView.findViewById(2131559644);

            mpDesc.setText(desc);
            mpTitle.setText(title);
            mpCallToAction.setText(text);

            if (privacyImageUrl == null) {
                mpPrivacyImage.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON
                        .createDrawable(ApplicationEx.getInstance().getApplicationContext()));
            } else {
                NativeImageHelper.loadImageView(privacyImageUrl, mpPrivacyImage);
            }
            mpPrivacyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final UrlHandler urlHandler = new UrlHandler.Builder().withSupportedUrlActions(
                            UrlAction.IGNORE_ABOUT_SCHEME, UrlAction.OPEN_NATIVE_BROWSER, UrlAction.OPEN_IN_APP_BROWSER,
                            UrlAction.HANDLE_SHARE_TWEET, UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                            UrlAction.FOLLOW_DEEP_LINK).build();

                    urlHandler.handleUrl(ApplicationEx.getInstance().getApplicationContext(), privacyUrl);
                }
            });

            NativeImageHelper.loadImageView(iconImageUrl, mpIconImage);
            NativeImageHelper.loadImageView(imageUrl, mpMainImage);

            // The container is emptied so that this layout is its only child when prepare runs.
            mopubContainer.removeAllViews();
            mopubContainer.addView(mopubAdView);

            // prepare hands impression and click tracking for the container to the SDK, and
            // mopubEventListener receives those events.
            staticNativeAd.prepare(mopubContainer);

            mopubContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the manager throws or returns nothing, the list becomes ["admob_interstitial"], so
     * showInterstitial's non-empty check passes in modes 11 and 12.
     */
    private void loadInterstitialList(String adPlacement1) {
        try {
            AdPriorityManager2 adPriorityManager = AdPriorityManager2.initInstance(this.getApplicationContext(),
                    (ApplicationEx) this.getApplication());
            interstitialPriorityList = adPriorityManager.getPriorityList(getApplicationContext(), adPlacement1);
        } catch (Exception ex) {
        }

        if (interstitialPriorityList == null || interstitialPriorityList.size() == 0) {
            // default ad.
            interstitialPriorityList = new ArrayList<>();
            interstitialPriorityList.add("admob_interstitial");
        }
    }

    // Shows the cover view for the configured time after an interstitial closes.
    private void showInterstitialFlag() {
        tipView.setVisibility(View.VISIBLE);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipView.setVisibility(View.GONE);
            }
        }, ServerConfig.getInstance().resultPageAdCoverTime.get());
    }

    /**
     * inflate with a non-null root attaches the layout to baiduContainer and returns the root, so
     * baiduAdView is the container itself. Type 0 uses the upper container and type 1 the lower
     * one.
     */
    private void initBaiduContainer(int type) {
        if (type == 0) {
            baiduContainer = (LinearLayout) findViewById(2131558535);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                baiduAdView = (LinearLayout) inflater.inflate(2130903336, baiduContainer);
            }
        } else if (type == 1) {
            baiduContainer = (LinearLayout) findViewById(2131558554);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            baiduAdView = (LinearLayout) inflater.inflate(2130903338, baiduContainer);
        }
    }

    /**
     * Reports the tapped card's name to cleanResultTracker on a new thread, only for modes 11 and
     * 12; any error is ignored.
     */
    private void trackCardClick(final String click) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isAntivirusResult = resultMode == 11 | resultMode == 12;
                    if (isAntivirusResult) {
                        cleanResultTracker.clickResultCard("ANTIVIRUS", click);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Shows the float toast only when the configured time for the current interstitial type is
     * positive.
     */
    private void showFloatToast() {
        long displayTime = ServerConfig.getInstance()
                .getFloatShowTimeByAdType(ApplicationEx.getInstance().getInterstitialAdType());

        if (displayTime > 0) {
            FloatToast.makeText(ApplicationEx.getInstance().getApplicationContext(), "123", displayTime).show();
        }
    }

    /**
     * Mode 1 shows the lower status view (C in database mode, D otherwise), and mode 2 the upper
     * one (B or A). Both paint the background with the theme color and show the action label and
     * icon in one fixed color.
     */
    private void showStatusByMode(int mode) {
        backgroundView.setBackgroundColor(ThemeUtils.getThemColor());
        if (mode == 1) {
            if (isVirusDbMode) {
                statusViewC.setVisibility(View.VISIBLE);
            } else {
                statusViewD.setVisibility(View.VISIBLE);
            }
        } else if (mode == 2) {
            if (isVirusDbMode) {
                statusViewB.setVisibility(View.VISIBLE);
            } else {
                statusViewA.setVisibility(View.VISIBLE);
            }
        }
        actionLabel.setTextColor(getResources().getColor(2131427464));
        actionLabel.setVisibility(View.VISIBLE);
        FontIconDrawable fontIcon = FontIconDrawable.inflate(this, 2131034146);
        fontIcon.setTextColor(getResources().getColor(2131427464));
        actionIcon.setImageDrawable(fontIcon);
        actionIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the header animation along one of two paths chosen by ignoreSize. With 0, the scan
     * line sweeps after 400 ms, followed by the check mark and flash. With any other value, the
     * circle shrinks after 150 ms, followed by the fading heading.
     */
    private void scheduleShowAnimation() {
        if (ignoreSize == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateCardsPanel(500L, 1);
                }
            }, 400L);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateCenterCircle();
                }
            }, 150L);
        }
    }

    /**
     * Shrinks scanView from the 10x scale set in initViews to 1x on both axes in 400 ms. When the
     * Y animation ends it swaps the header backgrounds and fades the heading in.
     */
    private void animateCenterCircle() {
        scanView.setVisibility(View.VISIBLE);
        ObjectAnimator animatorA = ObjectAnimator.ofFloat(scanView, "scaleY", 10F, 1F);
        ObjectAnimator animatorB = ObjectAnimator.ofFloat(scanView, "scaleX", 10F, 1F);
        animatorA.setDuration(400L);
        animatorB.setDuration(400L);
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.play(animatorA).with(animatorB);
        animationSet.start();
        animatorA.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator anim) {
            }

            public void onAnimationEnd(Animator anim) {
                headerView.setBackground(getResources().getDrawable(2130837696));
                findViewById(2131558509)
                        .setBackground(getResources().getDrawable(2130837820));
                findViewById(2131558561).setVisibility(View.VISIBLE);
                animateIconsIn();
            }

            public void onAnimationRepeat(Animator anim) {
            }

            public void onAnimationStart(Animator anim) {
            }
        });

    }

    /**
     * Fades the result heading and subtitle in over 1500 ms. When the fade ends, a worker marks
     * animReady, sleeps for the whole adWaitTime, and if no ad loaded or no wait applies, it drops
     * ad-first mode and sends message 6.
     */
    private void animateIconsIn() {
        viewQuery.id(2131558514).visibility(View.VISIBLE);
        viewQuery.id(2131558515).visibility(View.VISIBLE);
        View resultTitle = findViewById(2131558514);
        View resultSubtitle = findViewById(2131558515);
        ObjectAnimator animatorA = ObjectAnimator.ofFloat(resultTitle, "alpha", 0F, 1F);
        animatorA.setDuration(1500L);
        ObjectAnimator animatorB = ObjectAnimator.ofFloat(resultSubtitle, "alpha", 0F, 1F);
        animatorB.setDuration(1500L);
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.play(animatorA).with(animatorB);
        animationSet.start();

        animationSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator anim) {
            }

            public void onAnimationEnd(Animator anim) {
                // From here on, back presses are no longer ignored.
                animationDone = true;
                scanView.setVisibility(View.GONE);
                TaskRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        animReady = true;
                        SystemClock.sleep(adWaitTime);
                        if (isFinishing())
                            return;
                        if (!adLoaded || adWaitTime == 0) {
                            showAdFirst = false;
                            Message msg = Message.obtain();
                            msg.what = 6;
                            uiHandler.sendMessage(msg);
                        }
                    }
                });
            }

            public void onAnimationRepeat(Animator anim) {
            }

            public void onAnimationStart(Animator anim) {
                headerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Rotates checkView from 0 to 45 degrees in 500 ms with an overshoot of 5, so the angle passes
     * 45 before settling. Alpha follows as angle / 45; at 30 degrees, for example, it is about
     * 0.67.
     */
    private void animateCheckMark() {
        ValueAnimator checkAnimator = ValueAnimator.ofInt(0, 45);
        checkAnimator.setDuration(500L);
        checkAnimator.setInterpolator(new OvershootInterpolator(5F));
        checkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int animX = (Integer) animation.getAnimatedValue();
                checkView.setRotation((float) animX);
                checkView.setAlpha((float) animX / 45F);
            }
        });

        checkAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                flashCircle.setVisibility(View.VISIBLE);
                // The flash circle grows from scale 0 to 1 and back to 0 over 1000 ms.
                ValueAnimator flashAnimator = ValueAnimator.ofFloat(0F, 1F, 0F);
                flashAnimator.setDuration(1000L);
                flashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float scale = (Float) animation.getAnimatedValue();
                        flashCircle.setScaleX(scale);
                        flashCircle.setScaleY(scale);
                    }
                });

                flashAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        Animation cardEnter = AnimationUtils.loadAnimation(AntivirusResultActivity.this,
                                com.dalrotor.removal.for_.android.R.anim.abc_fade_in);
                        flashCircle.startAnimation(cardEnter);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        flashCircle.setVisibility(View.GONE);
                        // Waits until an ad loads or adWaitTime ms have passed since the flash
                        // ended, polling every 20 ms, then sends message 20. With a 3000 ms wait
                        // and an ad loaded at 1200 ms, the message goes out at about 1200 ms.
                        final long animStart = System.currentTimeMillis();
                        TaskRunner.run(new Runnable() {
                            @Override
                            public void run() {
                                while (!adLoaded
                                        && (System.currentTimeMillis() - animStart <= adWaitTime)) {
                                    SystemClock.sleep(20);
                                }
                                Message msg = Message.obtain();
                                msg.what = 20;
                                uiHandler.sendMessage(msg);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }
                });
                flashAnimator.start();

            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
                checkView.setVisibility(View.VISIBLE);
            }
        });
        checkAnimator.start();
    }

    /**
     * Displays the first ad found in ApplicationEx's cache, in this order: Facebook result ad,
     * Facebook eCPM ad, AdMob install, AdMob content, MoPub native, MoPub banner, DU ad.
     * pendingAdShow is cleared once one is shown. If nothing is cached yet, it stays set so the
     * onEventMainThread handlers can show the ad when its event arrives.
     */
    private void showPendingAd() {
        if (pendingAdShow) {
            if (ApplicationEx.getInstance().getResultAd() != null) {
                showCachedFacebookAd(ApplicationEx.getInstance().getResultAd(), 0);
                pendingAdShow = false;
            } else if (ApplicationEx.getInstance().getResultFBAd_ECPM() != null) {
                showCachedFacebookAd(ApplicationEx.getInstance().getResultFBAd_ECPM(), 1);
                pendingAdShow = false;
            } else if (ApplicationEx.getInstance().getAdmobInstallAd() != null) {
                AdStatsCollector.getInstance().collectionAdShow();
                // loadAdMode 2 passes type 0, so the AdMob ad yields to a visible Facebook ad; any
                // other mode passes 1.
                if (loadAdMode == 2)
                    showAdmobInstallAd(ApplicationEx.getInstance().getAdmobInstallAd(), 0);
                else
                    showAdmobInstallAd(ApplicationEx.getInstance().getAdmobInstallAd(), 1);
                pendingAdShow = false;
            } else if (ApplicationEx.getInstance().getAdmobContentAd() != null) {
                AdStatsCollector.getInstance().collectionAdShow();
                if (loadAdMode == 2)
                    showAdmobContentAd(ApplicationEx.getInstance().getAdmobContentAd(), 0);
                else
                    showAdmobContentAd(ApplicationEx.getInstance().getAdmobContentAd(), 1);
                pendingAdShow = false;
            } else if (ApplicationEx.getInstance().getMopubNativeAd() != null) {
                showMopubNativeAd(ApplicationEx.getInstance().getMopubNativeAd());
                pendingAdShow = false;
            } else if (ApplicationEx.getInstance().getMopubBanner() != null) {
                showMopubBanner(ApplicationEx.getInstance().getMopubBanner());
                pendingAdShow = false;
            } else if (ApplicationEx.getInstance().getDuNativeAd() != null) {
                AdStatsCollector.getInstance().collectionAdShow();
                loadBaiduNative(ApplicationEx.getInstance().getDuNativeAd());
                pendingAdShow = false;
            }
        }
    }

    /**
     * Prepares the upper Facebook container and a fresh layout for inflateAd; any failure is
     * ignored and leaves the earlier values.
     */
    private void initFbContainer() {
        try {
            fbAdContainer = (FrameLayout) findViewById(2131558415);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                fbAdLayout = (RelativeLayout) inflater.inflate(2130903240, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates and loads a Facebook native ad for modes 11 and 12 with the ALL media cache flag;
     * any exception is swallowed.
     */
    private void loadFacebookNativeAd() {
        try {
            boolean isAntivirusResult = resultMode == 11 | resultMode == 12;

            if (isAntivirusResult) {
                facebookNativeAd = new com.facebook.ads.NativeAd(this,
                        AdIdProvider.getADID(getApplicationContext(), "YOUR_FB_PLACEMENT_ID",
                                "ANTIVIRUS_RESULT", "facebook", userType));
            }
            /*
             * Provide a listener instance to the ad request. This listener will be fired during ad events.
             */
            facebookNativeAd.setAdListener(new FacebookAdListener());
            /*
             * Initiate a request to fetch an ad.
             */
            facebookNativeAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {
        }
    }

    /**
     * Counts Facebook ad clicks in a stored counter and shows the float toast on every
     * showFloatCount-th click. With showFloatCount 3, clicks at counts 0, 3, 6 show it, and the
     * others only increment. A setting of 0 or less resets the counter to 0 and shows nothing.
     */
    private void showFloatWindowAd() {
        try {
            int maxCount = ServerConfig.getInstance().showFloatCount.get();
            if (maxCount <= 0) {
                PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(),
                        "total_ad_float_window_count", 0);
            } else {
                int nowCount = (Integer) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(),
                        "total_ad_float_window_count", 0);
                if ((nowCount % maxCount) == 0) {
                    try {
                        toast = FloatToast.makeText(ApplicationEx.getInstance().getApplicationContext(), "123",
                                ServerConfig.getInstance().showFloatTime.get());
                        toast.show();
                        PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(),
                                "total_ad_float_window_count", nowCount + 1);
                    } catch (Exception ex) {
                    }
                } else {
                    PrefsCache.put(ApplicationEx.getInstance().getApplicationContext(),
                            "total_ad_float_window_count", nowCount + 1);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Prepares the lower Facebook container and a fresh content layout for bindFacebookAd; any
     * failure is ignored.
     */
    private void initAdContainer() {
        try {
            adLayout = (LinearLayout) findViewById(2131558551);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                adContentLayout = (LinearLayout) inflater.inflate(2130903232, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the card list and its adapter, then asks cardManager for cards. The listener forwards
     * them as message 7, so setCardList runs on the handler's thread.
     */
    private void initCardList() {
        cardList = new ArrayList<AppRecommendation>();
        resultList = (CustomListView) findViewById(2131558557);
        resultList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onCardClick(position, view);
            }
        });
        cardAdapter = new ResultCardAdapter(this, cardList, resultMode, isAutostart);
        resultList.setAdapter(cardAdapter);
        cardManager.setListener(new ResultCardManager.ResultCardListener() {
            @Override
            public void getCardList(List<AppRecommendation> cards) {
                Message msg = Message.obtain();
                msg.what = 7;
                msg.obj = cards;
                uiHandler.sendMessage(msg);
            }
        });

        cardManager.getFullScreenResultCard();
    }

    /**
     * Binds the views and resets the per-page flags. For a non-zero ignoreSize, scanView starts at
     * 10x scale ready for animateCenterCircle, and the header and icon views get their
     * ignored-item backgrounds; otherwise two icon views get a different background.
     */
    private void initViews() {
        viewQuery = new AQuery(this);
        scanLineView = findViewById(2131558510);
        headerView = findViewById(2131558508);
        flashCircle = findViewById(2131558512);
        checkView = findViewById(2131558511);
        progressPanel = findViewById(2131558517);
        statusViewA = findViewById(2131558518);
        statusViewB = findViewById(2131558527);
        statusViewC = findViewById(2131558547);
        bottomView = findViewById(2131558507);
        scanPanel = findViewById(2131558530);
        loadingView = findViewById(2131558537);
        collapsibleView = findViewById(2131558556);
        animatedIconA = findViewById(2131558539);
        animatedIconB = findViewById(2131558541);
        shareIconA = (ImageView) findViewById(2131558544);
        shareIconB = (ImageView) findViewById(2131558546);
        cardIconA = findViewById(2131558519);
        cardIconB = findViewById(2131558528);
        cardIconC = findViewById(2131558548);
        cardIconD = findViewById(2131558529);
        animatedIconD = findViewById(2131558549);
        animatedIconC = findViewById(2131558521);
        iconViewA = (ImageView) findViewById(2131558524);
        iconViewB = (ImageView) findViewById(2131558526);
        actionIcon = (ImageView) findViewById(2131558504);
        actionLabel = (TextView) findViewById(2131558505);
        actionView = findViewById(2131558536);
        tipView = findViewById(2131558559);
        containerShown = false;
        animationStarted = false;
        pendingShow = false;
        adPlacement = 0;
        loadFlag = false;
        cardsShown = false;
        resultsReady = false;
        stateCounter = 0;
        statusViewD = findViewById(2131558538);
        slidingView = findViewById(2131558550);
        backgroundView = findViewById(2131558502);
        scanView = findViewById(2131558560);
        if (ignoreSize != 0) {
            scanView.setScaleX(10F);
            scanView.setScaleY(10F);
            headerView.setBackgroundColor(getResources().getColor(2131427474));
            findViewById(2131558509)
                    .setBackgroundColor(getResources().getColor(2131427474));
            findViewById(2131558519)
                    .setBackground(getResources().getDrawable(2130837696));
            findViewById(2131558520)
                    .setBackground(getResources().getDrawable(2130837820));
            findViewById(2131558539)
                    .setBackground(getResources().getDrawable(2130837696));
            findViewById(2131558540)
                    .setBackground(getResources().getDrawable(2130837820));
        } else {
            findViewById(2131558520)
                    .setBackground(getResources().getDrawable(2130837856));
            findViewById(2131558540)
                    .setBackground(getResources().getDrawable(2130837856));
        }
        setupShareButtons();
        setupCardActions();
    }

    /**
     * Acts only when an ad-first wait is configured. adDisplayMode 0 hides the action icon and
     * label. Mode 1 makes the action view behave as back. Mode 2 makes it skip straight to the
     * full-screen result list and load a non-Facebook ad below it.
     */
    private void setupCardActions() {
        if (adWaitTime <= 0L || !showAdFirst)
            return;
        if (adDisplayMode == 0) {
            actionIcon.setVisibility(View.GONE);
            actionLabel.setVisibility(View.GONE);

        } else if (adDisplayMode == 1) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AntivirusResultActivity.this.onBackPressed();
                }
            });
        } else if (adDisplayMode == 2) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cardsRevealed is reset so message 6 can reveal the list again, this time in
                    // full-screen mode.
                    cardsRevealed = false;
                    fullScreenMode = true;
                    showAdFirst = false;
                    Message msg = Message.obtain();
                    msg.what = 6;
                    uiHandler.sendMessage(msg);
                    try {
                        // drop facebook sources from the priority list before loading the next ad
                        ListIterator<String> iterator = priorityAdList.listIterator();
                        while (iterator.hasNext()) {
                            String temp = iterator.next();
                            if (temp.equals("facebook") || temp.equals("facebook_ecpm_floor")
                                    || temp.equals("facebook_ecpm_floor1"))
                                iterator.remove();
                        }
                    } catch (Exception e) {
                    }
                    // The Facebook entries are removed first, so adFailCount now indexes the
                    // shorter list. With [facebook, admob, mopub_native] and adFailCount 0, the
                    // next load is admob.
                    loadAdAtIndex(adFailCount);
                }
            });
        }
    }

    /**
     * When the agreement dialog flag is on and the language is not "in", the second set of share
     * views shows instead of the first. Each feedback icon opens a FeedbackDialog and, once that
     * dialog shows, is replaced by its paired share icon. Both share icons log the same event and
     * share the same text.
     */
    private void setupShareButtons() {
        boolean disclaimerState = AgreementPrefs.getIsAgreeShowDialog(AntivirusResultActivity.this);
        Locale locale = getResources().getConfiguration().locale;
        if (disclaimerState && !locale.getLanguage().equals("in")) {
            viewQuery.id(2131558524).visibility(View.GONE);
            viewQuery.id(2131558544).visibility(View.GONE);
            viewQuery.id(2131558525).visible();
            viewQuery.id(2131558545).visible();
        } else {
            viewQuery.id(2131558524).visibility(View.VISIBLE);
            viewQuery.id(2131558544).visibility(View.VISIBLE);
            viewQuery.id(2131558525).visibility(View.GONE);
            viewQuery.id(2131558545).visibility(View.GONE);
        }

        viewQuery.id(2131558546)
                .image(FontIconDrawable.inflate(AntivirusResultActivity.this, 2131034148))
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedbackDialog feedback = new FeedbackDialog(AntivirusResultActivity.this, true);
                        feedback.setOnShowListener(new DialogInterface.OnShowListener() {
                            public void onShow(DialogInterface dialog) {
                                viewQuery.id(2131558546).visibility(View.GONE);
                                viewQuery.id(2131558544).visibility(View.VISIBLE);
                            }
                        });
                        feedback.show();
                    }
                });

        viewQuery.id(2131558526)
                .image(FontIconDrawable.inflate(AntivirusResultActivity.this, 2131034148))
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedbackDialog feedback = new FeedbackDialog(AntivirusResultActivity.this, true);
                        feedback.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                viewQuery.id(2131558526).visibility(View.GONE);
                                viewQuery.id(2131558524).visibility(View.VISIBLE);
                            }
                        });
                        feedback.show();
                    }

                });
        viewQuery.id(2131558524)
                .image(FontIconDrawable.inflate(AntivirusResultActivity.this, 2131034147))
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger2.logEvent("Share(ResultPage)");
                        ShareUtil.shareInfo2Friends(
                                String.format(getString(2131231006), getString(2131231655)),
                                AntivirusResultActivity.this);
                    }
                });
        viewQuery.id(2131558544)
                .image(FontIconDrawable.inflate(AntivirusResultActivity.this, 2131034147))
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger2.logEvent("Share(ResultPage)");
                        ShareUtil.shareInfo2Friends(
                                String.format(getString(2131231006), getString(2131231655)),
                                AntivirusResultActivity.this);
                    }
                });
        viewQuery.id(2131558504).image(FontIconDrawable.inflate(AntivirusResultActivity.this, 2131034146));
    }

    private void setupTitleBar() {
        switch (resultMode) {
            case 11:
            case 12:
                viewQuery.id(2131558505).text(getResources().getString(2131230774));
                break;
            default:
                break;
        }
        // The back view routes through onClick to onBackPressed.
        viewQuery.id(2131558503).clicked(this);
    }

    /**
     * Mode 12 turns on database mode. Each mode hides the other mode's status views, leaving A and
     * D for antivirus and B and C for database updates.
     */
    private void handleIntentMode() {
        switch (resultMode) {
            case 11:
                long antivirusSize = getIntent().getLongExtra("results", 0L);
                updateResultText(antivirusSize);
                break;
            case 12:
                long VirusDBSize = getIntent().getLongExtra("results", 0L);
                isVirusDbMode = true;
                updateResultText(VirusDBSize);
                break;
            default:
                break;
        }
        if (isVirusDbMode) {
            statusViewA.setVisibility(View.GONE);
            statusViewD.setVisibility(View.GONE);
        } else {
            statusViewB.setVisibility(View.GONE);
            statusViewC.setVisibility(View.GONE);
        }
    }

    /**
     * Logs a page-shown event for modes 11 and 12; other modes log nothing, and errors are
     * ignored.
     */
    private void logResultShown() {
        try {
            if (resultMode == 11) {
                EventLogger2.logEvent("\u6740\u6bd2\u7ed3\u679c\u9875-\u5c55\u793a", "Antivirus ResultPage", true);
            } else if (resultMode == 12) {
                EventLogger2.logEvent("\u75c5\u6bd2\u5e93\u66f4\u65b0\u7ed3\u679c\u9875-\u5c55\u793a",
                        "Virus Database ResultPage", true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called from onResume once the cards are revealed, and only after a permission card was
     * tapped. It checks the first card whose id is a permission type and, if that permission is
     * now granted, dismisses the card with a toast. The loop stops at that first match whether or
     * not it was granted, so at most one card is checked per resume.
     */
    private void checkCardPermissions() {
        if (cardList == null || cardList.size() <= 0 || pendingCardView == null)
            return;
        try {
            for (AppRecommendation temp : cardList) {
                int cardId = temp.getId();
                if (cardId == AppRecommendation.TYPE_SMART_LOCK) {
                    if (BatteryUtil.getSmartLockStatusValue()) {
                        ToastUtils.showToast(this, getResources().getString(2131231040));
                        removeCardWithAnimation(temp);
                    }
                    break;
                } else if (cardId == AppRecommendation.TYPE_STOP_AUTO_RESTART) {
                    if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                        ToastUtils.showToast(this, getResources().getString(2131231040));
                        removeCardWithAnimation(temp);
                    }
                    break;
                } else if (cardId == AppRecommendation.TYPE_COMPLETELY_CLEAN) {
                    if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                        ToastUtils.showToast(this, getResources().getString(2131231040));
                        removeCardWithAnimation(temp);
                    }
                    break;
                } else if (cardId == AppRecommendation.TYPE_NETWORK_ANALYSIS) {
                    // Usage-stats cards are re-checked only on API 21 and later.
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (!AppLockUtil.UsagetatsPermissionIsBlocking(this)) {
                            ToastUtils.showToast(this, getResources().getString(2131231040));
                            removeCardWithAnimation(temp);
                        }
                    }
                    break;
                } else if (cardId == AppRecommendation.TYPE_RAM_OVERUSE) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (!AppLockUtil.UsagetatsPermissionIsBlocking(this)) {
                            ToastUtils.showToast(this, getResources().getString(2131231040));
                            removeCardWithAnimation(temp);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the launch extras with their defaults (mode 11, virusSize -1, ignoreSize 0, isLoadAd
     * 0) and registers for EventBus events. It then builds the handler, card manager and home-key
     * receiver and reads the server flags. It must run before initViews, which reads adWaitTime
     * and showAdFirst through setupCardActions.
     */
    private void readIntentExtras() {
        eventLogger = AppEventsLogger.newLogger(getApplicationContext());
        resultMode = getIntent().getIntExtra("result_mode", 11);
        try {
            sourcePage = getIntent().getIntExtra("fromWarning", 0);
            if (getIntent() != null) {
                toMain = getIntent().getBooleanExtra("tomain", toMain);
                fromDeviceStates = getIntent().getBooleanExtra("from_device_states", false);
                virusSize = getIntent().getIntExtra("virusSize", -1);
                ignoreSize = getIntent().getIntExtra("ignoreSize", 0);
                loadAdMode = getIntent().getIntExtra("isLoadAd", 0);
            }
            SharedPreferences globalSetting = ApplicationEx.getInstance().getGlobalSettingPreference();
            if (!globalSetting.getBoolean("open_result_page", false)) {
                // The open_result_page preference is written only on the first visit, when it is
                // still false.
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("open_result_page", true).apply();
            }
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (Exception ex) {
        }
        adDisplayMode = ServerConfig.getInstance().resultPageExitType.get();
        cleanResultTracker = new AdReporter(this);
        isAutostart = getIntent().getBooleanExtra("isAutostart", false);
        uiHandler = new ResultHandler(this);
        // animReady starts false, so every waiting worker holds until an animation step sets it.
        animReady = false;
        cardManager = new ResultCardManager(this, resultMode, isAutostart);
        registerHomeKeyReceiver();
        loadAdTimeout();
        interstitialEnabled = ServerConfig.getInstance().interstitialFrontResult.get();
        backInterstitialEnabled = ServerConfig.getInstance().interstitialBackResult.get();
    }

    /**
     * Modes 11 and 12 take the wait for the ANTIVIRUS_RESULT placement; other modes take the
     * generic full-screen load time.
     */
    private void loadAdTimeout() {
        boolean isAntivirusResult = resultMode == 11 | resultMode == 12;
        if (isAntivirusResult) {
            adWaitTime = ServerConfig.getInstance().getResultPageAdType("ANTIVIRUS_RESULT");
        } else {
            adWaitTime = ServerConfig.getInstance().fullscreenAdLoadTime.get();
        }
    }

    /**
     * Starts the ad-first display for an ad that loaded during the wait. It is ignored once the
     * list is revealed, so a late ad cannot restart the upper slide.
     */
    private void showActionIcon() {
        if (cardsRevealed)
            return;
        actionIcon.setVisibility(View.VISIBLE);
        actionLabel.setVisibility(View.VISIBLE);
        animateSlideUp();
    }

    /**
     * Slides the scan panel up from contentOffset to bottomView's top to make room for the
     * ad-first panel. As in runSlideInAnimation, a worker waits for animReady and sends message 9
     * with this animator; the handler starts it and scales in the bottom icons.
     */
    private void animateSlideUp() {
        loadingView.setVisibility(View.GONE);
        if (isVirusDbMode) {
            statusViewB.setVisibility(View.INVISIBLE);
            statusViewA.setVisibility(View.GONE);
            contentOffset = ViewUtils.dpToPx(AntivirusResultActivity.this, 386);
        } else {
            statusViewB.setVisibility(View.GONE);
            statusViewA.setVisibility(View.INVISIBLE);
            contentOffset = ViewUtils.dpToPx(AntivirusResultActivity.this, 406);
        }
        progressPanel.setVisibility(View.VISIBLE);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int deviceHeight = outMetrics.heightPixels;

        contentOffset = deviceHeight - contentOffset;
        scanPanel.setY(contentOffset);
        final ValueAnimator slideAnimator = ValueAnimator.ofInt((int) contentOffset, bottomView.getTop());
        slideAnimator.setDuration(1000L);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animX = (Integer) animation.getAnimatedValue();
                scanPanel.animate().translationY(animX).setDuration(0).start();
            }
        });
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                showStatusByMode(2);
                loadingView.setVisibility(View.GONE);
                cardsShown = true;
                scanFinished = false;
                bottomView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scanFinished = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                while (!animReady && !isFinishing()) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = Message.obtain();
                msg.what = 9;
                msg.obj = slideAnimator;
                uiHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Scale-in for the upper panel's icons; one Animation instance is started on every view for
     * the current mode.
     */
    private void animateBottomIcons() {
        Animation anim = AnimationUtils.loadAnimation(AntivirusResultActivity.this,
                com.dalrotor.removal.for_.android.R.anim.scale_in);
        anim.setDuration(1000L);
        if (isVirusDbMode) {
            cardIconB.startAnimation(anim);
            cardIconD.startAnimation(anim);
        } else {
            cardIconA.startAnimation(anim);
            animatedIconC.startAnimation(anim);
            iconViewA.startAnimation(anim);
            iconViewB.startAnimation(anim);
        }
    }

    /**
     * Upper-panel counterpart of bindFacebookAd, with the same asset binding and AdChoices badge.
     * It replaces the content of fbAdContainer, so initFbContainer must have run first.
     */
    public void inflateAd(com.facebook.ads.NativeAd nativeAd, View adViewLayout) {
        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) adViewLayout.findViewById(2131559010);
        TextView nativeAdTitle = (TextView) adViewLayout.findViewById(2131558987);
        TextView nativeAdBody = (TextView) adViewLayout.findViewById(2131559008);
        MediaView nativeAdMedia = (MediaView) adViewLayout.findViewById(2131558986);
        Button nativeAdCallToAction = (Button) adViewLayout.findViewById(2131558989);
        FrameLayout adChoicesContainer = (FrameLayout) adViewLayout.findViewById(2131559011);

        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            startFlashAnimation((FlashView) adViewLayout.findViewById(2131559354));
        }

        // Set the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Download and display the ad icon.
        com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

        // Set the MediaView
        nativeAdMedia.setNativeAd(nativeAd);

        if (ServerConfig.getInstance().clickableBlankResultPage.get()) {
            // Register the whole layout to listen for clicks.
            nativeAd.registerViewForInteraction(adViewLayout);
        } else {
            List<View> clickableView = new ArrayList<>();
            clickableView.add(nativeAdTitle);
            clickableView.add(nativeAdCallToAction);
            clickableView.add(nativeAdBody);
            clickableView.add(nativeAdIcon);
            clickableView.add(adChoicesContainer);
            nativeAd.registerViewForInteraction(adViewLayout, clickableView);
        }

        // Add the AdChoices icon
        inflatedAdChoices = new AdChoicesView(this, nativeAd, true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(24.0f, getResources()), DensityUtil.dpToPx(24.0f, getResources()));
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        adChoicesContainer.addView(inflatedAdChoices, params);

        fbAdContainer.removeAllViews();
        fbAdContainer.addView(adViewLayout);
    }

    /**
     * Binds a DU native ad into adViewLayout and hides the other upper containers. Image and icon
     * load through AQuery, and their callbacks skip the view update once the activity is
     * finishing. The icon view becomes visible only after its bitmap arrives, and the whole layout
     * is registered for clicks.
     */
    public void inflateAdBaidu(final DuNativeAd nativeAd, View adViewLayout) {
        final AQuery viewQuery = new AQuery(adViewLayout);

        if (fbAdContainer != null)
            fbAdContainer.setVisibility(View.GONE);
        if (installAdContainer != null)
            installAdContainer.setVisibility(View.GONE);
        if (mopubContainer != null)
            mopubContainer.setVisibility(View.GONE);

        TextView nativeAdTitle = (TextView) adViewLayout.findViewById(2131558987);
        TextView nativeAdDesc = (TextView) adViewLayout.findViewById(2131559008);
        Button nativeAdCallToAction = (Button) adViewLayout.findViewById(2131558989);
        final ImageView adIcon = (ImageView) adViewLayout.findViewById(2131559349);

        // Set the Text.
        nativeAdCallToAction.setText(nativeAd.getCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getTitle());
        nativeAdDesc.setText(nativeAd.getShortDesc());

        // Download and display the image.
        String imageUrl = nativeAd.getImageUrl();
        viewQuery.id(2131559007).image(imageUrl, false, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
                if (!isFinishing())
                    imageView.setImageBitmap(bitmap);
            }
        });

        // Download and display the icon.
        String iconUrl = nativeAd.getIconUrl();
        viewQuery.id(2131559349).image(iconUrl, false, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView imageView, Bitmap bm, AjaxStatus status) {
                if (!isFinishing()) {
                    adIcon.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bm);
                }
            }
        });

        if (ServerConfig.getInstance().resultPageFlashButton.get()) {
            startFlashAnimation((FlashView) adViewLayout.findViewById(2131559354));
        }

        nativeAd.registerViewForInteraction(adViewLayout);

        if (baiduContainer != null)
            baiduContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A null ad keeps the previous duNativeAd. The current container is emptied first because
     * initBaiduContainer inflates straight into it, so repeated calls would otherwise stack
     * layouts.
     */
    public void loadBaiduNative(DuNativeAd ad) {
        if (ad != null) {
            adLoaded = true;
            duNativeAd = ad;
        }
        if (baiduContainer != null)
            baiduContainer.removeAllViews();

        if (showAdFirst && adWaitTime > 0) {
            initBaiduContainer(0);
            inflateAdBaidu(duNativeAd, baiduAdView);

            showActionIcon();
        } else {
            initBaiduContainer(1);
            inflateAdBaidu(duNativeAd, baiduAdView);

            if (animationStarted && animationFinished) {
                showContainer(baiduContainer);
            } else if (!animationStarted) {
                containerShown = true;
                baiduContainer.setVisibility(View.VISIBLE);
            } else {
                pendingShow = true;
            }
            Message msg = Message.obtain();
            msg.what = 6;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Ignored until the header animation is done. Then it may open MainActivity: the device tab
     * for sourcePage 2, or a plain MainActivity for tomain or sourcePage 1. It may also show a
     * back interstitial, reopens AntivirusActivity for mode 12, and finishes through super.
     */
    @Override
    public void onBackPressed() {
        if (!animationDone || backPressed) {
            // Ignore back press.
            return;
        }
        if (!adLoaded) {
            EventLogger2.logEvent("\u5168\u5c4f\u7ed3\u679c\u9875\u6ca1\u52a0\u8f7d\u5e7f\u544a\u56de\u9000",
                    "FullScreenNoAdClickBack");
        }
        if (sourcePage == 2) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("todevice", 1);
            intent.putExtra("mainpageTab", 2);
            intent.putExtra("deviceInfoTab", 1);
            startActivity(intent);
        } else if (toMain || sourcePage == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        if (backInterstitialEnabled && !interstitialShown && interstitialPriorityList != null
                && interstitialPriorityList.size() > 0) {
            if (ApplicationEx.getInstance().getInterstitialAd() != null) {
                // interstitialShown is set even when the ad-first wait holds the ad back, so a
                // later back press will not try again.
                interstitialShown = true;
                // The back interstitial shows only when no ad-first wait applies, that is, when
                // showAdFirst is off or the wait is 0.
                if (!showAdFirst || adWaitTime == 0) {
                    ApplicationEx.getInstance().getInterstitialAd().show();
                    AdStatsCollector.getInstance().collectionAdShow();
                    EventLogger2.setAdmobInterstitial("\u7ed3\u679c\u9875\u6309Back");
                    int nowCount = AdPriorityManager2.getTodayShowInterstitialAdTimes();
                    PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(),
                            "interstitial_ad_show_times", nowCount + 1);
                }
            } else if (ApplicationEx.getInstance().getInterstitialAdFB() != null) {
                interstitialShown = true;
                if (!showAdFirst || adWaitTime == 0) {
                    ApplicationEx.getInstance().getInterstitialAdFB().show();
                    AdStatsCollector.getInstance().collectionAdShow();
                    int nowCount = AdPriorityManager2.getTodayShowInterstitialAdTimes();
                    PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(),
                            "interstitial_ad_show_times", nowCount + 1);
                }
            }
        }

        if (resultMode == 12) {
            Intent intent = new Intent(this, AntivirusActivity.class);
            intent.putExtra("from", 5);
            startActivity(intent);
        }

        super.onBackPressed();
    }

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
     * The order matters. The extras set resultMode, adWaitTime and the handler that every later
     * step uses. The views must exist before handleIntentMode writes text, and the card list needs
     * cardManager. The priority lists must be loaded before showInterstitial checks them, and
     * showPendingAd reads the pendingAdShow flag set by initAdPriorityLists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dalrotor.removal.for_.android.R.layout.activity_antivirus_result);
        readIntentExtras();
        initViews();
        setupTitleBar();
        handleIntentMode();
        initCardList();
        initAdPriorityLists();
        showInterstitial();
        showPendingAd();
    }

    /**
     * Clears every cached ad slot in ApplicationEx so a later result page does not find these ads.
     * It also destroys the banner, drops queued handler messages and unregisters the receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (ApplicationEx.getInstance().getInterstitialAd() != null)
            ApplicationEx.getInstance().setInterstitialAd(null);
        if (ApplicationEx.getInstance().getInterstitialAdFB() != null) {
            ApplicationEx.getInstance().setInterstitialAdFB(null);
            ApplicationEx.getInstance().setInterstitialAdType("");
        }

        if (ApplicationEx.getInstance().getAdmobContentAd() != null)
            ApplicationEx.getInstance().setAdmobContentAd(null);
        if (ApplicationEx.getInstance().getAdmobInstallAd() != null)
            ApplicationEx.getInstance().setAdmobInstallAd(null);

        if (ApplicationEx.getInstance().getResultAd() != null)
            ApplicationEx.getInstance().setResultAd(null);
        if (ApplicationEx.getInstance().getResultFBAd_ECPM() != null)
            ApplicationEx.getInstance().setResultFBAd_ECPM(null);

        if (ApplicationEx.getInstance().getDuNativeAd() != null)
            ApplicationEx.getInstance().setDuNativeAd(null);

        if (ApplicationEx.getInstance().getMopubBanner() != null) {
            ApplicationEx.getInstance().setMopubBanner(null);
        }

        if (ApplicationEx.getInstance().getMopubNativeAd() != null) {
            ApplicationEx.getInstance().setMopubNativeAd(null);
        }

        if (mopubBanner != null) {
            mopubBanner.destroy();
        }

        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);

        if (homeKeyReceiver != null)
            unregisterReceiver(homeKeyReceiver);
    }

    /**
     * EventBus calls these handlers on the main thread when a preload finishes after onCreate.
     * Each one acts only while pendingAdShow is set and then clears it, so at most one cached ad
     * is shown.
     */
    public void onEventMainThread(ResultFbEcpmAdEvent msg) {
        if (pendingAdShow && ApplicationEx.getInstance().getResultFBAd_ECPM() != null) {
            showCachedFacebookAd(ApplicationEx.getInstance().getResultFBAd_ECPM(), 1);
            pendingAdShow = false;
        }
    }

    public void onEventMainThread(ResultFbAdEvent msg) {
        if (pendingAdShow && ApplicationEx.getInstance().getResultAd() != null) {
            showCachedFacebookAd(ApplicationEx.getInstance().getResultAd(), 0);
            pendingAdShow = false;
        }
    }

    /**
     * msg.code is passed as the AdMob type: 1 hides a Facebook adLayout, and any other value
     * yields to one that is visible.
     */
    public void onEventMainThread(CodeLabel msg) {
        if (pendingAdShow) {
            if (ApplicationEx.getInstance().getAdmobInstallAd() != null) {
                AdStatsCollector.getInstance().collectionAdShow();
                showAdmobInstallAd(ApplicationEx.getInstance().getAdmobInstallAd(), msg.code);
                pendingAdShow = false;
            } else if (ApplicationEx.getInstance().getAdmobContentAd() != null) {
                AdStatsCollector.getInstance().collectionAdShow();
                showAdmobContentAd(ApplicationEx.getInstance().getAdmobContentAd(), msg.code);
                pendingAdShow = false;
            }
        }
    }

    public void onEventMainThread(DuNativeAdEvent msg) {
        if (pendingAdShow && ApplicationEx.getInstance().getDuNativeAd() != null) {
            AdStatsCollector.getInstance().collectionAdShow();
            loadBaiduNative(ApplicationEx.getInstance().getDuNativeAd());
            pendingAdShow = false;
        }
    }

    public void onEventMainThread(MopubBannerEvent msg) {
        if (pendingAdShow && ApplicationEx.getInstance().getMopubBanner() != null) {
            showMopubBanner(ApplicationEx.getInstance().getMopubBanner());
            pendingAdShow = false;
        }
    }

    public void onEventMainThread(MopubNativeAdEvent msg) {
        if (pendingAdShow && ApplicationEx.getInstance().getMopubNativeAd() != null) {
            showMopubNativeAd(ApplicationEx.getInstance().getMopubNativeAd());
            pendingAdShow = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Permission cards are re-checked only after the list is visible. skipNextResume starts true,
     * so each resume logs the page as shown. Showing an interstitial sets it to false; the resume
     * when the interstitial closes then skips the log and sets it back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (cardsRevealed) {
            checkCardPermissions();
        }

        if (skipNextResume) {
            logResultShown();
        } else {
            skipNextResume = true;
        }
    }

    /**
     * Moves the button along x from -500 to 1500 in 1000 ms, linearly, then posts flashRunnable
     * 1500 ms later to run again, giving an endless sweep. Cancelling flashAnimator and removing
     * the pending callback first keeps one loop per button. The evaluator sets the position itself
     * and returns null, so the animated value is never read.
     */
    public void showButtonFlashAnimation(final View button) {
        if (flashAnimator != null)
            flashAnimator.cancel();
        if (button != null)
            button.removeCallbacks(flashRunnable);
        if (button != null) {
            flashAnimator = new ValueAnimator();
            flashAnimator.setDuration(1000L);
            flashAnimator.setObjectValues("");
            flashAnimator.setInterpolator(new LinearInterpolator());
            flashAnimator.setEvaluator(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue,
                                       Object endValue) {
                    // At fraction 0.25 the button sits at -500 + 2000 * 0.25 = 0.
                    button.setX(-500.0F + 2000.0F * fraction);
                    return null;
                }
            });
            flashAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    button.postDelayed(flashRunnable, 1500L);
                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationStart(Animator animation) {
                }
            });
            flashAnimator.start();
        }
    }

    /**
     * Runs the numbered steps on the main thread: 5 starts the list slide, 6 reveals the results,
     * 7 applies the cards, 9 starts the scan panel slide, 12 starts the header animation, 13
     * starts an AnimatorSet, and 20 runs showResultAfterDelay. Holding the activity through a
     * WeakReference lets queued messages outlive it without keeping it alive.
     */
    static class ResultHandler extends Handler {
        private WeakReference<AntivirusResultActivity> activityRef;

        private ResultHandler(AntivirusResultActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final AntivirusResultActivity parentActivity = activityRef.get();

            // Messages for a collected or finishing activity are dropped.
            if (null == parentActivity || parentActivity.isFinishing()) {
                return;
            }

            // An exception from any step is swallowed, and the remaining messages still run.
            try {
                switch (msg.what) {
                    case 12: {
                        parentActivity.scheduleShowAnimation();
                        break;
                    }
                    case 7: {
                        List<AppRecommendation> mergeCardList = (List<AppRecommendation>) msg.obj;
                        parentActivity.setCardList(mergeCardList);
                        break;
                    }
                    case 5: {
                        ValueAnimator anim = (ValueAnimator) msg.obj;
                        anim.start();
                        parentActivity.refreshCardsAndAnimate();
                        break;
                    }
                    case 13: {
                        AnimatorSet animator = (AnimatorSet) msg.obj;
                        animator.start();
                        break;
                    }
                    case 20: {
                        parentActivity.showResultAfterDelay();
                        break;
                    }
                    case 9: {
                        ValueAnimator anim = (ValueAnimator) msg.obj;
                        anim.start();
                        parentActivity.animateBottomIcons();
                        break;
                    }
                    case 6: {
                        parentActivity.revealResult();
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hides the float toast when the home key closes system dialogs; any other reason is ignored.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                try {
                    if (toast != null) {
                        toast.hide();
                    }
                } catch (Exception ex) {
                }
            }
        }
    }
}
