/*
 * Shows the status-bar notifications held in NotificationMonitorService.filteredNotifications as a
 * list over the lock screen. When launched from charging, it also shows one native ad, chosen by
 * walking a configured list of ad platforms. onCreate registers a broadcast receiver and the
 * EventBus. onResume broadcasts a request to list notifications, and the receiver's callback
 * rebuilds the list through refreshNotifications. Ad loading restarts at priorityList index 0 on
 * each resume for a charging launch, and each load-failure callback increments adIndex and tries
 * the next entry. Facebook and AdMob results share the screen, and visibility rules decide which
 * container shows.
 */
package com.dalrotor.removal.for_.android.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fentedex.util.AdStatsCollector;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.ads.AdIdProvider;
import com.fentedex.util.AdUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.ads.AdRequests;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.model.adapter.NotificationAdapter;
import com.dalrotor.removal.for_.android.model.bean.NotificationItem;
import com.dalrotor.removal.for_.android.quietnotifications.QuietState;
import com.dalrotor.removal.for_.android.service.NotificationMonitorService;
import com.dalrotor.removal.for_.android.smartlock.SmartLockManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewQuickChargingNotificationActivity extends KeyguardBypassActivity {

    private ListView listView;
    private View emptyView;
    /**
     * Starts out backed by displayList, so edits to that list appear after notifyDataSetChanged.
     * onEventMainThread can replace the adapter's models with another list.
     */
    private NotificationAdapter adapter;
    /**
     * Created with the activity and set to null in onDestroy after unregistering, so the
     * unregister call runs at most once.
     */
    private NotificationReceiver notificationReceiver = new NotificationReceiver();
    private AppEventsLogger analyticsLogger;
    /**
     * Compared with the "from" intent extra; that extra defaults to -1, which matches neither
     * value.
     */
    public static int FROM_LOCK_SCREEN = 0;
    public static int FROM_CHARGING = 1;
    /**
     * What the adapter shows: quiet-notification items first, then normal items newest first.
     */
    private List<NotificationItem> displayList;
    /**
     * Scratch list that refreshNotifications fills and sorts before appending it to displayList.
     */
    private List<NotificationItem> normalNotifications;
    /**
     * Snapshot from the last rebuild that refreshNotifications uses to decide whether to rebuild;
     * it stays null until the first rebuild.
     */
    private List<NotificationItem> allNotifications;
    private com.facebook.ads.NativeAd facebookAd;
    FrameLayout adContainer;
    private LinearLayout facebookAdContainer;
    private LinearLayout facebookAdView;
    /**
     * Ordered platform names ("facebook", "admob", "admob_ecpm_floor", "adx", "none"), read by
     * loadAdAt at position adIndex.
     */
    private List<String> priorityList;
    private String userType;
    /**
     * Time of the last Facebook request. Starting at 0 means the first check, now minus 0, always
     * exceeds the 10-minute window.
     */
    private long lastFacebookLoadTime = 0;
    /**
     * Position in priorityList of the platform being tried. Failure callbacks increment it and
     * restartAdLoading sets it back to 0.
     */
    private int adIndex;
    /**
     * Created on the first inflateAd call only; later ads leave it as it is.
     */
    private AdChoicesView adChoicesView;
    private List<com.facebook.ads.NativeAd> facebookAds = null;
    private int retryCount = 0;
    private int launchSource = -1;
    /**
     * These three hold the last request time for AdMob, the eCPM-floor unit and AdX, each gated by
     * a 2-minute window in loadAdAt.
     */
    private long lastAdmobLoadTime = 0;
    private long lastEcpmFloorLoadTime = 0;
    private long lastAdxLoadTime = 0;

    /**
     * Copies the notification's extras (title and text), package, clearable flag, content intent
     * and post time into a NotificationItem. A missing title stays null, while missing text
     * becomes a string, as the existing note below explains.
     */
    @SuppressLint("NewApi")
    private NotificationItem convertNotification(StatusBarNotification sb) {
        NotificationItem item = new NotificationItem();

        CharSequence title = sb.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
        item.setNotificationTitle(title == null ? null : title.toString());
        // String.valueOf turns missing text into the string "null", which NotificationAdapter
        // takes as "no description" and hides.
        item.setNotificationContent(String.valueOf(sb.getNotification().extras
                .getCharSequence(Notification.EXTRA_TEXT)));
        item.setPackageName(sb.getPackageName());
        item.setIsClearable(sb.isClearable());
        item.setPendingIntent(sb.getNotification().contentIntent);
        item.setPostTime(sb.getPostTime());
        item.setNotification(sb);
        return item;
    }

    /**
     * Must run before anything touches adapter, listView or emptyView; onCreate calls it before
     * onResume uses the adapter.
     */
    private void initViews() {
        setContentView(R.layout.activity_new_quickcharging_layout);
        // A tap on the status-bar placeholder goes through onBackPressed, so the lock-screen rules
        // there apply to it too.
        findViewById(R.id.view_statusbar_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        analyticsLogger = AppEventsLogger.newLogger(this.getApplicationContext());

        ImageView closeIcon = (ImageView) findViewById(R.id.notification_close_icon);
        closeIcon.setImageDrawable(FontIconDrawable.inflate(this, R.xml.icon_close));


        listView = (ListView) findViewById(R.id.notification_view);
        emptyView = findViewById(R.id.empty_view);

        // The extra sets only the first state. A missing extra counts as false and shows the empty
        // view until refreshNotifications sets visibility from the real list.
        if (!getIntent().getBooleanExtra("is_have_notifications", false)) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        displayList = new ArrayList<NotificationItem>();
        normalNotifications = new ArrayList<NotificationItem>();
        adapter = new NotificationAdapter(this, displayList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        int from = getIntent().getIntExtra("from", -1);
        if (from == FROM_LOCK_SCREEN) {
            if (!SmartLockManager.isViewShown) {
                SmartLockManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).displayView(0x05);
            }
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs one step of the ad chain: it looks up the platform at index and starts its request, and
     * that request's failure callback calls back here with the next index. An index past the end,
     * or a null priorityList whose size() throws into the catch, ends the chain.
     */
    private void loadAdAt(int index) {
        try {
            if (index >= priorityList.size()) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        String platformName = "facebook";
        try {
            platformName = priorityList.get(index);
        } catch (Exception e) {
        }

        // A platform inside its time window does nothing and does not advance, so the chain stops
        // there. Example: with [admob, facebook], an AdMob request at t=0 and a resume at t=60 s,
        // 60000 is not above 120000, so no ad loads and Facebook is not tried.
        try {
            if ("admob_ecpm_floor".equalsIgnoreCase(platformName)) {
                if (System.currentTimeMillis() - lastEcpmFloorLoadTime > 120 * 1000) {
                    // The timestamp is set when the request starts, not when it succeeds, so a
                    // failed request also blocks this platform for the window.
                    loadAdmobAd(1);
                    lastEcpmFloorLoadTime = System.currentTimeMillis();
                }
            } else if ("facebook".equalsIgnoreCase(platformName)) {
                if (System.currentTimeMillis() - lastFacebookLoadTime > (10 * 60 * 1000)) {
                    // The Facebook containers are looked up before the request so that onAdLoaded
                    // has a facebookAdContainer to show.
                    initFacebookAdViews();
                    loadFacebookAd();
                    lastFacebookLoadTime = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(platformName)) {
                if (System.currentTimeMillis() - lastAdmobLoadTime > 120 * 1000) {
                    loadAdmobAd(0);
                    lastAdmobLoadTime = System.currentTimeMillis();
                }
            } else if ("adx".equalsIgnoreCase(platformName)) {
                if (System.currentTimeMillis() - lastAdxLoadTime > 120 * 1000) {
                    loadAdmobAd(2);
                    lastAdxLoadTime = System.currentTimeMillis();
                }
            } else if ("none".equalsIgnoreCase(platformName)) {
                // "none" hides both containers and ends the chain without advancing.
                hideAdViews();
            } else {
                // An unrecognised name is skipped by recursing to the next index.
                adIndex++;
                loadAdAt(adIndex);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The shown ad goes into ad_frame, replacing any earlier AdMob view. With adType 1 (the
     * eCPM-floor unit) it always shows and hides the Facebook container. Other types stay hidden
     * while a Facebook ad is visible.
     */
    private void showAppInstallAd(NativeAppInstallAd appInstallAdMob, int adType) {
        adContainer = (FrameLayout) findViewById(R.id.ad_frame);
        NativeAppInstallAdView adView =
                (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.admob_app_install_ad_layout, null);
        populateAppInstallAdView(appInstallAdMob, adView);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        if (adType == 1) {
            adContainer.setVisibility(View.VISIBLE);
            if (facebookAdContainer != null) {
                facebookAdContainer.setVisibility(View.GONE);
            }
        } else {
            if (facebookAdContainer != null && facebookAdContainer.getVisibility() == View.VISIBLE) {
                adContainer.setVisibility(View.GONE);
            } else {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds headline, body and call-to-action assets to their views. setNativeAd comes after all
     * assets, including the media view, are registered on adView.
     */
    private void populateAppInstallAdView(NativeAppInstallAd appInstallAd,
                                          NativeAppInstallAdView adView) {
        VideoController vc = appInstallAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView.findViewById(R.id.native_ad_title));
        adView.setBodyView(adView.findViewById(R.id.native_ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.native_ad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());

        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        adView.setMediaView(mediaView);
        adView.setNativeAd(appInstallAd);
    }

    /**
     * Uses the same container and the same visibility rules as showAppInstallAd, but with the
     * content-ad layout.
     */
    private void showContentAd(NativeContentAd contentAdMob, int adType) {
        adContainer = (FrameLayout) findViewById(R.id.ad_frame);
        NativeContentAdView adView =
                (NativeContentAdView) getLayoutInflater().inflate(R.layout.admob_content_ad_layout, null);
        populateContentAdView(contentAdMob, adView);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        if (adType == 1) {
            adContainer.setVisibility(View.VISIBLE);
            if (facebookAdContainer != null) {
                facebookAdContainer.setVisibility(View.GONE);
            }
        } else {
            if (facebookAdContainer != null && facebookAdContainer.getVisibility() == View.VISIBLE) {
                adContainer.setVisibility(View.GONE);
            } else {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registers the headline, image, body and call-to-action views with the ad view. setNativeAd
     * runs last, once all of them are set.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.native_ad_title));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.native_ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.native_ad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // Only the first image is shown. With an empty list the image view keeps whatever the
        // layout gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeContentAd);
    }

    // Rebuilds the list only when the service's notifications differ from the last snapshot
    private void refreshNotifications() {
        try {
            boolean needUpdate = false;
            // With no snapshot yet, a rebuild happens only if the service has at least one
            // notification; an empty service list leaves things as they are.
            if (allNotifications == null || allNotifications.size() <= 0) {
                if (NotificationMonitorService.filteredNotifications.size() > 0) {
                    needUpdate = true;
                }
            } else {
                // A different count always forces a rebuild.
                if (NotificationMonitorService.filteredNotifications.size() != allNotifications.size()) {
                    needUpdate = true;
                } else {
                    for (int i = 0; i < allNotifications.size(); i++) {
                        if (!NotificationMonitorService.filteredNotifications.contains(allNotifications.get(i))) {
                            needUpdate = true;
                            break;
                        }
                    }
                }
            }

            if (needUpdate) {
                // displayList and normalNotifications are cleared in place because the adapter
                // holds displayList by reference. allNotifications is simply replaced.
                allNotifications = new ArrayList<>();
                displayList.clear();
                normalNotifications.clear();
                for (int i = 0; i < NotificationMonitorService.filteredNotifications.size(); i++) {
                    if (NotificationMonitorService.filteredNotifications.get(i) != null) {
                        NotificationItem item = convertNotification(NotificationMonitorService.filteredNotifications
                                .get(i));
                        if (item == null || item.getPackageName() == null) continue;

                        // For this app's own package, the notification whose title equals
                        // quiet_notifications_title becomes a quiet item. Its other non-clearable
                        // notifications are dropped, and clearable ones are kept as normal items.
                        if (item.getPackageName().equals("com.dalrotor.removal.for.android")) {
                            if (getString(R.string.quiet_notifications_title).equals(item.getNotificationTitle())) {
                                item.setIsQuietnotification(true);
                            } else if (!item.isClearable()) {
                                continue;
                            }
                        }
                        allNotifications.add(item);
                        // Quiet items go straight into displayList in service order, so they lead
                        // the list. Normal items are appended only after the sort below.
                        if (item.isQuietnotification()) {
                            displayList.add(item);
                        } else {
                            normalNotifications.add(item);
                        }
                    }
                }
                Collections.sort(normalNotifications, new Comparator<NotificationItem>() {
                    @Override
                    public int compare(NotificationItem lhs, NotificationItem rhs) {
                        long diff = lhs.getPostTime() - rhs.getPostTime();
                        // Puts the later-posted item first: lhs at 2000 ms and rhs at 1000 ms give
                        // diff 1000, so -1. Equal post times give 0.
                        return diff > 0 ? -1 : (diff < 0 ? 1 : 0);
                    }
                });
                displayList.addAll(normalNotifications);
                adapter.notifyDataSetChanged();
            }
            // Visibility is set again on every call, even when nothing was rebuilt.
            if (displayList.size() == 0) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // On any exception the adapter is still notified, so whatever the lists hold at that
            // moment is shown.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * adType picks the ad-unit key: 0 is "admob", 1 is "admob_ecpm_floor" and 2 is "adx". The
     * loader takes either native format, whichever the network returns. A failure advances the
     * priority chain.
     */
    private void loadAdmobAd(final int adType) {
        String ADID = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000",
                "CHARGING_NOTIFICATION", "admob", userType);
        if (adType == 1) {
            ADID = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000",
                    "CHARGING_NOTIFICATION", "admob_ecpm_floor", userType);
        } else if (adType == 2) {
            ADID = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000",
                    "CHARGING_NOTIFICATION", "adx", userType);
        }
        AdLoader.Builder builder = new AdLoader.Builder(this, ADID);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                // Results that arrive after the activity starts finishing are dropped and not
                // counted as shown.
                if (appInstallAd != null && NewQuickChargingNotificationActivity.this != null &&
                        !NewQuickChargingNotificationActivity.this.isFinishing()) {
                    AdStatsCollector.getInstance().collectionAdShow();
                    showAppInstallAd(appInstallAd, adType);
                }
            }

        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                if (contentAd != null && NewQuickChargingNotificationActivity.this != null &&
                        !NewQuickChargingNotificationActivity.this.isFinishing()) {
                    AdStatsCollector.getInstance().collectionAdShow();
                    showContentAd(contentAd, adType);
                }
            }

        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (NewQuickChargingNotificationActivity.this != null &&
                        !NewQuickChargingNotificationActivity.this.isFinishing()) {
                    adIndex++;
                    loadAdAt(adIndex);
                }
            }

            @Override
            public void onAdOpened() {
                // An opened ad counts as a click and calls updateLastUnlockTime(1), the same as a
                // Facebook click.
                super.onAdOpened();
                AdStatsCollector.getInstance().collectionAdClick();
                try {
                    ApplicationEx.getInstance().updateLastUnlockTime(1);
                } catch (Exception e) {
                }
            }
        }).build().loadAd(AdRequests.getAdRequestBuilder().build());
    }

    /**
     * Fills priorityList for the "CHARGING_NOTIFICATION" placement, falling back to ["facebook",
     * "admob"] when the manager throws, returns null or returns an empty list. It also sets
     * userType, which every ad-unit lookup passes on, so it must run before updateAD. onCreate
     * calls it only for charging launches.
     */
    private void loadAdConfig() {
        if (this != null) {
            try {
                priorityList = AdPriorityManager2.initInstance(this.getApplicationContext(), (ApplicationEx) this.getApplication()).getPriorityList(this
                        .getApplicationContext(), "CHARGING_NOTIFICATION");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (priorityList == null || priorityList.size() == 0) {
                priorityList = new ArrayList<>();
                priorityList.add("facebook");
                priorityList.add("admob");
            }
        }
        userType = AdUtils.getCurrentUserType();
    }

    /**
     * Inflates a new Facebook ad view on each call, replacing facebookAdView, and finds the
     * container it will be placed in.
     */
    private void initFacebookAdViews() {
        try {
            facebookAdContainer = (LinearLayout) findViewById(R.id.ad_layout_fb);
            LayoutInflater inflaterFacebook = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            facebookAdView = (LinearLayout) inflaterFacebook
                    .inflate(R.layout.ad_view_facebook, null);

        } catch (Exception e) {

        }
    }
    /**
     * Each call replaces facebookAd with a new request. onAdLoaded compares the loaded ad with
     * this field, so only the latest request is ever displayed.
     */
    private void loadFacebookAd() {
        try {
            facebookAd = new com.facebook.ads.NativeAd(this,
                    AdIdProvider.getADID(getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID",
                            "CHARGING_NOTIFICATION", "facebook", userType));
            facebookAd.setAdListener(new FacebookAdListener());
            facebookAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {

        }
    }

    private void restartAdLoading() {
        adIndex = 0;
        loadAdAt(adIndex);
    }

    /**
     * Both containers are assigned only once an ad path runs, so each is null-checked.
     */
    private void hideAdViews() {
        if (facebookAdContainer != null) {
            facebookAdContainer.setVisibility(View.GONE);
        }
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    class FacebookAdListener implements com.facebook.ads.AdListener {

        /**
         * A Facebook failure advances the chain to the next platform, as an AdMob failure does.
         */
        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            try {
                if (NewQuickChargingNotificationActivity.this != null && !NewQuickChargingNotificationActivity.this.isFinishing
                        ()) {
                    adIndex++;
                    loadAdAt(adIndex);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            try {
                EventLogger2.onEvent("CPM-QuickCharge-New-Notification-Loaded");
                if (facebookAd == null || facebookAd != ad || NewQuickChargingNotificationActivity.this == null ||
                        NewQuickChargingNotificationActivity.this.isFinishing()) return;

                AdStatsCollector.getInstance().collectionAdShow();
                facebookAdContainer.setVisibility(View.VISIBLE);
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
                // Clears the old view registration before inflateAd registers the new view with
                // registerViewForInteraction.
                facebookAd.unregisterView();
                inflateAd(facebookAd, facebookAdView);
                facebookAd.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            switch (v.getId()) {
                                default:
                                    break;
                            }
                        }
                        // Returning false leaves the touch unconsumed, so the view's own click
                        // handling still runs.
                        return false;
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
            AdStatsCollector.getInstance().collectionAdClick();
            try {
                ApplicationEx.getInstance().updateLastUnlockTime(1);
            } catch (Exception e) {
            }
            EventLogger2.onEvent("CPM-QuickCharge-New-Notification-CLicked");
            if (analyticsLogger != null) {
                analyticsLogger.logEvent("fb_ad_click");
            }
        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {
        }
    }

    /**
     * Fills the title, body and call-to-action text, sizes the media view from the cover image,
     * then registers adView for clicks and puts it as the only child of facebookAdContainer.
     */
    public void inflateAd(com.facebook.ads.NativeAd nativeAd, View adView) {
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) adView.findViewById(R.id.native_ad_media);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        FrameLayout root = (FrameLayout) adView.findViewById(R.id.ad_choices_container1);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);

        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        com.facebook.ads.NativeAd.Image coverImage = nativeAd.getAdCoverImage();

        int coverWidth = coverImage.getWidth();
        int coverHeight = coverImage.getHeight();

        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Width is the screen width minus 32 dp. Height is that width scaled by the cover's aspect
        // ratio, capped at a third of the screen height. Example: 1080x1920 at density 3 gives
        // width 984; a 1200x628 cover gives 984/1200*628 = 514.96, cast to 514, under the cap of
        // 640.
        int parentWidth = metrics.widthPixels - ViewUtils.dpToPx(this, 32);
        int parentHeight = metrics.heightPixels;
        // A cover width of 0 with a positive height gives Infinity, which casts to
        // Integer.MAX_VALUE, so the one-third cap applies.
        parentHeight = Math.min((int) (((double) parentWidth / coverWidth) * coverHeight), parentHeight / 3);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(parentWidth, parentHeight);

        nativeAdMedia.setLayoutParams(layoutParams);
        nativeAdMedia.setNativeAd(nativeAd);
        // The AdChoices view is created and added only on the first call, bound to that first ad,
        // in a 24 dp square at the top right.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, nativeAd, true);
            FrameLayout.LayoutParams adChoicesParams = new FrameLayout.LayoutParams(ViewUtils.dpToPx(this, 24), ViewUtils.dpToPx(this, 24));
            adChoicesParams.gravity = Gravity.TOP | Gravity.RIGHT;
            root.addView(adChoicesView, adChoicesParams);
        }
        nativeAd.registerViewForInteraction(adView);
        facebookAdContainer.removeAllViews();
        facebookAdContainer.addView(adView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalrotor.removal.for.android.ACTION_GET_NOTIFICATION_COMPLETE");
        registerReceiver(notificationReceiver, filter);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Read once; only a charging launch loads the ad configuration here and starts ads in
        // onResume.
        launchSource = getIntent().getIntExtra("from", -1);
        initViews();
        if (launchSource == FROM_CHARGING) {
            loadAdConfig();
        }
    }

    @Override
    public void onDestroy() {
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Replaces the adapter's models with the event's list, so the adapter then shows that list
     * instead of displayList until the models change again.
     */
    public void onEventMainThread(QuietState event) {
        if (android.os.Build.VERSION.SDK_INT > 10) {
            if (adapter != null) {
                adapter.setModels(event.notifications);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventLogger2.logEvent("NewQuickChargePage_Notification", true);
        Intent intent = new Intent("com.dalrotor.removal.for.android.ACTION_LIST_NOTIFICATION");
        sendBroadcast(intent);
        adapter.notifyDataSetChanged();
        if (launchSource == FROM_CHARGING) {
            updateAD();
        }
    }

    /**
     * Handles the "get notification complete" broadcast registered in onCreate. It rebuilds the
     * list unless the activity is finishing.
     */
    class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NewQuickChargingNotificationActivity.this.isFinishing()) {
                return;
            }
            refreshNotifications();
        }
    }

    /**
     * Public entry point that restarts the ad chain from the top of priorityList.
     */
    public void updateAD() {
        restartAdLoading();
    }
}
