/*
 * Lists what a scan of fixed folder groups finds (images, videos, voice notes, audio, documents
 * and cache files) and shows one row per category with its size. The user can open a category
 * screen, or delete cache files in place. onCreate builds the views, posts message 3 to start the
 * scanning animation, picks native ad sources and starts FileScanTask with getRulePaths. Scan
 * output reaches the screen through EventBus: each MediaScanResult becomes handler message 0,
 * which appends a category to the list the adapter shares, and a MediaConstants event schedules
 * message 1, no sooner than 3.7 seconds after the animation began, to swap the animation for the
 * results. MediaGroup events shrink or empty categories, refreshTotalSize recomputes the header
 * total, and ads are tried source by source from a priority list, a load failure moving adIndex on
 * to the next source.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fentedex.util.AdStatsCollector;
import com.fentedex.util.AdUtils;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.DensityUtil;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.ImageLoader;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.ads.AdIdProvider;
import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.theme.ThemeUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.FileRecycleNewActivity;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.activity.SystemDialogWatchActivity;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaCategory;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaConstants;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaGroup;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaItem;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaScanResult;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaType;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.PathGroup;
import com.dalrotor.removal.for_.android.savespace.whatsapp.view.ScanningView;
import com.dalrotor.removal.for_.android.ads.AdRequests;
import com.dalrotor.removal.for_.android.view.MyListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen state lives in fields that the handler, the EventBus callbacks, the ad callbacks and the
 * adapter all read and write; everything that touches views runs on the main thread.
 */
public class SpecialCleanActivity extends SystemDialogWatchActivity {
    // result list
    private MyListView listView;
    /**
     * Set INVISIBLE in initViews and shown only by handler message 1, which also hides
     * scanContainer.
     */
    private LinearLayout resultLayout;
    private ScanningView scanningView;
    private RelativeLayout scanContainer;
    /**
     * Holds the same list object as categories, so appends from message 0 and removals in
     * onEventMainThread appear after notifyDataSetChanged.
     */
    private CleanListAdapter adapter;

    // ad set and stat
    private String userType;
    /**
     * Hosts the Facebook native ad; while it is visible, a non-floor AdMob or adx ad loaded into
     * adContainer stays hidden.
     */
    private LinearLayout nativeAdLayout;
    /**
     * Looked up again in showInstallAd and showContentAd before each use, and null until the first
     * AdMob-side ad loads, which is why hideAds and onAdLoaded check it.
     */
    FrameLayout adContainer;

    // scan
    private long scanStartTime = 0L;
    /**
     * Set by onEventAsync when the scan ends before the animation has started; the start runnable
     * in initViews then schedules message 1 with the full 3700 ms delay.
     */
    private boolean finishPending = false;
    /**
     * Created in onCreate, where only its search path list is read.
     */
    AppUtils2 scanner = null;
    List<String> searchPaths;
    /**
     * Value of the from_start extra; only "desktop" changes what onBackPressed does.
     */
    String fromStart;

    /**
     * One node per category in arrival order; the list and the categories in it are changed only
     * on the main thread, by message 0, onEventMainThread and the runnable FileDeleteThread posts.
     */
    private ArrayList<ContentNode<MediaCategory>> categories = new ArrayList();

    /**
     * Adds totalSize over every node, so an empty list gives 0. Example: images 40 MB, videos 120
     * MB and cache 2 MB sum to 162 MB.
     */
    private long sumSize(ArrayList<ContentNode<MediaCategory>> data) {
        long size = 0L;

        for (ContentNode<MediaCategory> node : data) {
            size += node.getContent().totalSize;
        }

        return size;
    }
    /**
     * Created during construction on the main thread, so every message runs there. The what codes
     * are 0 add a scanned category, 1 end the scan and show results, 2 refresh after a cache
     * delete, and 3 start the animation. Once the activity is finishing, messages are dropped so
     * late ones touch no views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    case 0:
                        // Each message 0 carries one MediaCategory, wrapped here in a new
                        // ContentNode; the null check on adapter keeps an early message from
                        // failing.
                        MediaCategory obj = (MediaCategory) msg.obj;
                        ContentNode<MediaCategory> node = new ContentNode();
                        node.setContent(obj);
                        categories.add(node);
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // The final total is written before the results replace the animation; a
                        // failing stopScan is ignored so the view switch below still happens.
                        if (!isFinishing())
                            refreshTotalSize();

                        try {
                            scanningView.stopScan();
                        } catch (Exception e) {

                        }

                        scanContainer.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        // delete files finish
                        refreshTotalSize();
                        break;
                    case 3:
                        // Message 3 is sent by the initViews runnable at the moment scanStartTime
                        // is stamped, so the 3.7-second minimum is counted from this start.
                        scanningView.startScan();
                        break;
                }
            }
        }
    };

    /**
     * Sums the categories again instead of keeping a running total, so partial removals in
     * onEventMainThread and full clears by FileDeleteThread both show. The number and its unit are
     * written to two separate views.
     */
    private void refreshTotalSize() {
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();

        long size = sumSize(this.categories);

        aq.id(R.id.caoClean).text(SizeFormatter.formatSize(size));
        aq.id(R.id.caoCleanSizeFix).text(SizeFormatter.getUnitString(size));
    }

    /**
     * Position in adSources of the source being tried; resetAdIndex sets it to 0, and a load
     * failure or an unknown source name advances it.
     */
    private int adIndex;
    /**
     * Ordered source names such as facebook, admob, admob_ecpm_floor, adx or none; initAdConfig
     * leaves at least two entries in it.
     */
    private List<String> adSources;
    /**
     * Time of the last request for each source, checked against that source's refresh interval;
     * zero lets the first request through.
     */
    private long lastAdmobLoad = 0;
    private long lastAdmobEcpmLoad = 0;
    private long lastFacebookLoad = 0;
    private long lastAdxLoad = 0;

    /**
     * Requests an ad from the source at index and does nothing once the index passes the end of
     * the list. A known source loads only if more than its refresh interval has passed since its
     * last request; otherwise the call ends without moving on. Failures come back through
     * onAdFailedToLoad or FacebookAdListener.onError, which advance adIndex and call this again.
     * Example: with facebook then admob, a Facebook error loads index 1, and an AdMob error then
     * reaches index 2 and stops.
     */
    private void loadAdSource(final int index) {
        try {
            if(index >= adSources.size())
                return;

            // Stays facebook if reading the entry throws.
            String adSource = "facebook";

            try {
                adSource = adSources.get(index);
            } catch (Exception ex) {

            }

            // The floor and adx sources are throttled by the admob refresh interval. The integer
            // given to loadAdmobAd picks the ad id and the display rule: 0 plain AdMob, 1 floor, 2
            // adx.
            if ("admob_ecpm_floor".equalsIgnoreCase(adSource)) {
                if (System.currentTimeMillis() - lastAdmobEcpmLoad > ServerConfig.getInstance().getRefreshInterval("admob", "WHATSAPP_CLEAN")) {
                    loadAdmobAd(1);

                    this.lastAdmobEcpmLoad = System.currentTimeMillis();
                }
            } else if ("facebook".equalsIgnoreCase(adSource)) {
                if (System.currentTimeMillis() - lastFacebookLoad > ServerConfig.getInstance().getRefreshInterval("facebook", "WHATSAPP_CLEAN")) {
                    // A fresh adView is inflated before each Facebook request, so inflateAd fills
                    // a new layout each time.
                    this.initAdContainers();
                    this.loadFacebookAd();

                    this.lastFacebookLoad = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(adSource)) {
                if (System.currentTimeMillis() - lastAdmobLoad > ServerConfig.getInstance().getRefreshInterval("admob", "WHATSAPP_CLEAN")) {
                    loadAdmobAd(0);

                    this.lastAdmobLoad = System.currentTimeMillis();
                }
            } else if ("adx".equalsIgnoreCase(adSource)) {
                if (System.currentTimeMillis() - lastAdxLoad > ServerConfig.getInstance().getRefreshInterval("admob", "WHATSAPP_CLEAN")) {
                    loadAdmobAd(2);

                    this.lastAdxLoad = System.currentTimeMillis();
                }
            }else if ("none".equalsIgnoreCase(adSource)) {
                // none ends the chain and hides both ad areas.
                this.hideAds();
            } else {
                // Unknown names are skipped by recursing with the next index, so a list of only
                // unknown names runs until the index passes the end.
                adIndex ++;

                loadAdSource(adIndex);
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Inflates a new install-ad view for each loaded ad and replaces whatever adContainer held. A
     * floor ad (type 1) always shows and hides the Facebook layout. Other types show only when no
     * Facebook ad is visible, so a Facebook ad already on screen keeps its place over plain AdMob
     * and adx ads.
     */
    private void showInstallAd(NativeAppInstallAd ad, int type) {
        adContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        NativeAppInstallAdView installAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);

        // Register the view used for each individual asset.
        bindInstallAd(ad, installAdView);

        adContainer.removeAllViews();
        adContainer.addView(installAdView);

        if(type == 1) {// ecpm floor
            adContainer.setVisibility(View.VISIBLE);
            if (nativeAdLayout != null) nativeAdLayout.setVisibility(View.GONE);
        } else {
            if(nativeAdLayout != null && nativeAdLayout.getVisibility() == View.VISIBLE) {
                adContainer.setVisibility(View.GONE);
            } else {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registers the asset views on the ad view before filling them and before setNativeAd, so the
     * SDK knows which child shows which asset; only the first image, if any, fills the main image.
     */
    private void bindInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setImageView(adView.findViewById(R.id.appinstall_main_image));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Same placement rule as showInstallAd, applied to the content-ad layout.
     */
    private void showContentAd(NativeContentAd ad, int type) {
        adContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        NativeContentAdView contentAdView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_content, null);
        // Register the view used for each individual asset.
        bindContentAd(ad, contentAdView);

        adContainer.removeAllViews();
        adContainer.addView(contentAdView);

        if(type == 1) {// ecpm floor
            adContainer.setVisibility(View.VISIBLE);
            if (nativeAdLayout != null) nativeAdLayout.setVisibility(View.GONE);
        } else {
            if(nativeAdLayout != null && nativeAdLayout.getVisibility() == View.VISIBLE) {
                adContainer.setVisibility(View.GONE);
            } else {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Binds a content ad into the same asset ids as the install layout, using the
     * appinstall_app_icon view as the logo. Headline and body go through String.valueOf and
     * Html.fromHtml, so any markup in them is rendered. The extra icon, tinted with the theme
     * colour, is optional: a failure there is swallowed and setNativeAd still runs.
     */
    private void bindContentAd(NativeContentAd nativeAppInstallAd, NativeContentAdView adView) {
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(2131559007));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setLogoView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeAppInstallAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(nativeAppInstallAd.getBody())));

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        try {
            FontIconDrawable iconDrawable = FontIconDrawable.inflate(getApplicationContext(), R.xml.ad_icon);
            iconDrawable.setTextColor(ThemeUtils.getThemColor());
            ((ImageView) adView.findViewById(2131559639)).setImageDrawable(iconDrawable);
        } catch (Exception e) {

        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Reads the source priority list for this screen's placement key. If that throws or returns
     * nothing, facebook then admob is used, so loadAdSource has a first entry.
     */
    private  void initAdConfig() {
        try {
            adSources = AdPriorityManager2.initInstance(getApplicationContext(), (ApplicationEx) getApplication()).getPriorityList(getApplicationContext(), "WHATSAPP_CLEAN");
        } catch (Exception e) {

        }

        if(adSources == null || adSources.size() == 0) {
            adSources = new ArrayList<>();
            adSources.add("facebook");
            adSources.add("admob");
        }

        this.userType = AdUtils.getCurrentUserType();
    }
    /**
     * Builds one AdLoader that accepts either an install ad or a content ad for the chosen id;
     * whichever format arrives is counted as shown and placed with the same type. type picks the
     * source name given to AdIdProvider: 0 admob, 1 admob_ecpm_floor, 2 adx, and any other value
     * keeps the admob id. The same listener moves on to the next source on failure and counts an
     * opened ad as a click.
     */
    private void loadAdmobAd(final int type) {
        String adId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "WHATSAPP_CLEAN", "admob",this.userType);

        if(type == 1) {
            adId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "WHATSAPP_CLEAN", "admob_ecpm_floor", this.userType);
        } else if(type == 2) {
            adId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "WHATSAPP_CLEAN", "adx", this.userType);
        }

        AdLoader.Builder builder =
                new AdLoader.Builder(this, adId);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                if(ad != null) {
                    AdStatsCollector.getInstance().collectionAdShow();
                    showInstallAd(ad, type);
                }

            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                if(ad != null) {
                    AdStatsCollector.getInstance().collectionAdShow();
                    showContentAd(ad, type);
                }

            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure after the activity began finishing does not advance, so no more
                // requests are made for a closing screen.
                if (!isFinishing()) {
                    adIndex ++;

                    loadAdSource(adIndex);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                AdStatsCollector.getInstance().collectionAdClick();
            }
        }).build();

        adLoader.loadAd(AdRequests.getAdRequestBuilder().build());
    }

    /**
     * Starts the source chain from the first priority entry; onCreate calls it once, after
     * initAdConfig has filled adSources.
     */
    private void resetAdIndex() {
        adIndex = 0;
        this.loadAdSource(adIndex);
    }


    /**
     * Finds the Facebook host layout and inflates layout a_y as the view inflateAd fills; if this
     * throws, the fields keep their earlier values.
     */
    private void initAdContainers() {
        try {
            this.nativeAdLayout = ((LinearLayout) findViewById(R.id.native_ad_container));

            this.adView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.a_y, null);
        } catch (Exception ex) {

        }
    }

    /**
     * Each call replaces fbNativeAd with a new ad object. FacebookAdListener compares the loaded
     * ad against this field, so a callback from an older object is ignored. MediaCacheFlag.ALL
     * asks the SDK to cache all media of the ad.
     */
    private void loadFacebookAd() {
        try {
            String adId = AdIdProvider.getADID(getApplicationContext(), "0000000000000000_0000000000000000", "WHATSAPP_CLEAN", "facebook", this.userType);

            this.fbNativeAd = new com.facebook.ads.NativeAd(this, adId);
            this.fbNativeAd.setAdListener(new FacebookAdListener());
            this.fbNativeAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
        } catch (Exception ex) {

        }
    }

    /**
     * Null checks let this run before either ad area has been found.
     */
    private void hideAds() {
        if (nativeAdLayout != null) nativeAdLayout.setVisibility(View.GONE);
        if(adContainer != null) adContainer.setVisibility(View.GONE);
    }


    /**
     * AQuery bound to this activity; it sets the header views and loads image thumbnails in the
     * adapter.
     */
    private AQuery aq;

    /**
     * Sets layout w and wires the list, header and buttons. It must run before the ad setup and
     * the scan start in onCreate, because the ad code looks up views in this layout and scan
     * results go to the adapter created here.
     */
    private void initViews() {
        super.setContentView(R.layout.w);
        this.scanningView = ((ScanningView) findViewById(R.id.scanning_view));
        this.scanContainer = ((RelativeLayout) findViewById(R.id.scanning_container));
        this.resultLayout = ((LinearLayout) findViewById(R.id.ll_result));
        this.resultLayout.setVisibility(View.INVISIBLE);
        this.listView = ((MyListView) findViewById(R.id.clean_list));
        this.adapter = new CleanListAdapter(this, this.categories);
        this.listView.setAdapter(this.adapter);
        this.listView.setFocusable(false);

        // View.postDelayed with 0 defers the runnable to the main thread, so it runs after
        // onCreate returns. It locks the activity just as onEventAsync does. Either the start time
        // is set before the finish event reads it, or finishPending is already set and message 1
        // is scheduled here with the full 3700 ms.
        this.scanningView.postDelayed(new Runnable() {
            public void run() {
                synchronized (SpecialCleanActivity.this) {
                    scanStartTime = System.currentTimeMillis();
                    handler.sendEmptyMessage(3);

                    if (finishPending) {
                        handler.sendEmptyMessageDelayed(1, 3700L);
                    }
                }
            }
        }, 0L);

        this.aq = new AQuery(this);
        this.aq.id(R.id.img_back).image(FontIconDrawable.inflate(this, R.xml.ic_back)).clicked(new OnClickListener(){

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Opens FileRecycleNewActivity on top of this screen without finishing it.
        this.aq.id(R.id.btn_to_clean).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SpecialCleanActivity.this, FileRecycleNewActivity.class);

                startActivity(intent);
            }
        });

        this.aq.id(R.id.caoLogo).image(FontIconDrawable.inflate(this, R.xml.ic_about_app));
        this.aq.id(R.id.caoCleanSize).text(this.getResources().getString(R.string.can_clean_up));
    }

    /**
     * Builds six groups in a fixed order, each pairing folder paths with one MediaType. Five
     * groups hold one media folder each, and the CACHE group holds four paths. The list is handed
     * as-is to FileScanTask in onCreate.
     */
    public ArrayList<PathGroup> getRulePaths() {
        ArrayList<PathGroup> result = new ArrayList<PathGroup>();

        PathGroup group;

        // * 图片分组 */
        group = new PathGroup();
        group.setPaths(new ArrayList<String>());
        group.getPaths().add("/WhatsApp/Media/WhatsApp Images");
        group.setPathType(MediaType.IMAGE);

        result.add(group);

        // * 视频分组 */
        group = new PathGroup();
        group.setPaths(new ArrayList<String>());
        group.getPaths().add("/WhatsApp/Media/WhatsApp Video");
        group.setPathType(MediaType.VIDEO);

        result.add(group);

        // * 语音分组 */
        group = new PathGroup();
        group.setPaths(new ArrayList<String>());
        group.getPaths().add("/WhatsApp/Media/WhatsApp Voice Notes");
        group.setPathType(MediaType.VOICE);

        result.add(group);

        // * 音频分组 */
        group = new PathGroup();
        group.setPaths(new ArrayList<String>());
        group.getPaths().add("/WhatsApp/Media/WhatsApp Audio");
        group.setPathType(MediaType.AUDIO);

        result.add(group);

        // * 文档分组 */
        group = new PathGroup();
        group.setPaths(new ArrayList<String>());
        group.getPaths().add("/WhatsApp/Media/WhatsApp Documents");
        group.setPathType(MediaType.DOCUMENT);

        result.add(group);

        //缓存
        group = new PathGroup();
        group.setPaths(new ArrayList<String>());
        group.getPaths().add("/WhatsApp/.trash");
        group.getPaths().add("/WhatsApp/.Shared");
        group.getPaths().add("/WhatsApp/Media/wallpaper");
        group.getPaths().add("/WhatsApp/Backups/wallpaper.bkup");
        group.setPathType(MediaType.CACHE);

        result.add(group);

        return result;
    }

    /**
     * Fills the inflated Facebook layout with the call to action, title, body, icon and cover
     * media, sizes the media, registers clicks, and then puts the view into nativeAdLayout in
     * place of its children.
     */
    public void inflateAd(com.facebook.ads.NativeAd nativeAd, View adView) {
        ImageView adIcon = (ImageView) adView.findViewById(R.id.appinstall_app_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.appinstall_headline);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.appinstall_body);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(2131558986);
        FrameLayout adChoicsFrame = (FrameLayout) adView.findViewById(R.id.ad_choices_frame);

        TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.appinstall_call_to_action);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdSocialContext.setText(nativeAd.getAdBody());
        com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
        com.facebook.ads.NativeAd.Image coverImage = nativeAd.getAdCoverImage();

        //set ad image
        int width = coverImage.getWidth(); //image width
        int height = coverImage.getHeight();//image height

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The available width is the screen width less 76dp. The media height keeps the cover's
        // aspect ratio but is capped at a third of the screen height. Example: with 852 px left
        // and a 1200x628 cover, 852 / 1200 * 628 = 445.9, cast to 445, which is under the cap of
        // 640 on a 1920 px tall screen.
        int screenWidth = outMetrics.widthPixels - ViewUtils.dpToPx(this, 76);//screen width
        int screenHeight = outMetrics.heightPixels;//screen height

        int maxHeight = screenHeight / 3;
        // A zero cover width gives a double infinity, which casts to Integer.MAX_VALUE, so the cap
        // below applies.
        int finalHeight = (int) (screenWidth / (double) width * height);
        finalHeight = finalHeight < maxHeight ? finalHeight : maxHeight;

        nativeAdMedia.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, finalHeight));

        nativeAdMedia.setNativeAd(nativeAd);

        // With the server flag on, the whole ad view is clickable; otherwise only the title, call
        // to action, body, icon and AdChoices frame are.
        if(ServerConfig.getInstance().bannerAdClick.get()) {
            nativeAd.registerViewForInteraction(adView);
        } else {
            List<View> clickViews = new ArrayList<>();
            clickViews.add(nativeAdTitle);
            clickViews.add(nativeAdCallToAction);
            clickViews.add(nativeAdSocialContext);
            clickViews.add(adIcon);
            clickViews.add(adChoicsFrame);
            nativeAd.registerViewForInteraction(adView, clickViews);
        }


        // The AdChoices view is created once per activity and kept in its field, added 16dp square
        // at the top right of the frame.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, nativeAd, true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                    (DensityUtil.dpToPx(16, getResources()), DensityUtil.dpToPx(16, getResources()));
            params.gravity = Gravity.RIGHT | Gravity.TOP;
            adChoicsFrame.addView(adChoicesView, params);
        }

        nativeAdLayout.removeAllViews();
        nativeAdLayout.addView(adView);
    }

    /**
     * Only a fromStart of "desktop" changes back handling. MainActivity is started with CLEAR_TOP,
     * which removes activities above an existing MainActivity in the task, and this screen
     * finishes. Null or any other value takes the default back action.
     */
    @Override
    public void onBackPressed() {
        if(fromStart != null) {
            if(fromStart.equals("desktop")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * The Facebook ad last requested; loadFacebookAd replaces it, and onAdLoaded compares against
     * it by identity.
     */
    private com.facebook.ads.NativeAd fbNativeAd;
    private AdChoicesView adChoicesView;
    /**
     * Layout a_y inflated by initAdContainers and filled by inflateAd; null until a Facebook
     * source has been tried.
     */
    private LinearLayout adView;

    /**
     * Order matters here. EventBus registration comes before the scan starts, so scan events have
     * a subscriber. initViews comes before the ad setup and the scan, because both rely on its
     * views and adapter.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isRegistered check keeps EventBus from rejecting a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        SharedPreferences sharedPreferences = ApplicationEx.getInstance().getGlobalSettingPreference();
        // Records that this screen has been opened; the flag is only ever set to true here.
        boolean addScore = sharedPreferences.getBoolean("used_whatsapp_clean", false);

        if (!addScore) {
            sharedPreferences.edit().putBoolean("used_whatsapp_clean", true).commit();
        }

        this.scanner = new AppUtils2(this);
        this.searchPaths = this.scanner.getSearchPathList();

        getPackageManager();
        Intent intent = getIntent();
        intent.getStringExtra("packageName");
        // Only from_start is kept; onBackPressed reads it.
        fromStart = intent.getStringExtra("from_start");

        initViews();

        this.initAdConfig();
        this.resetAdIndex();

        // Started last, once the views, the adapter and the EventBus registration exist.
        new FileScanTask(SpecialCleanActivity.this, getRulePaths()).start();


        // Stamps this visit: the first-show flag goes false, the entry time is saved and the
        // enter_wp_times counter is reset to 0, each through its own apply.
        SharedPreferences pref = ApplicationEx.getInstance().getGlobalSettingPreference();
        pref.edit().putBoolean("isFirstShowWp", false).apply();
        pref.edit().putLong("into_whats_app_time", System.currentTimeMillis()).apply();
        pref.edit().putInt("enter_wp_times", 0).apply();
    }

    /**
     * Unregisters so EventBus stops delivering scan and delete events to a destroyed activity.
     */
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on a background thread when a MediaConstants event marks the end of the
     * scan. The method locks the activity, as does the start runnable. If the animation has
     * started, message 1 waits out the rest of 3700 ms: an event 1200 ms after the start gives a
     * 2500 ms delay, and past 3700 ms the delay is negative, which Handler treats as 0. If the
     * animation has not started, finishPending lets the runnable schedule message 1.
     */
    public synchronized void onEventAsync(MediaConstants msg) {
        if (this.scanStartTime != 0L) {
            long scanEnd = System.currentTimeMillis();
            long scanTime = scanEnd - this.scanStartTime;
            this.handler.sendEmptyMessageDelayed(1, 3700L - scanTime);
        } else {
            this.finishPending = true;
        }
    }

    /**
     * Delivered on the scan thread in the order the scan posts them, so the categories are listed
     * root by root in rule order; the category goes to the main thread so the list and adapter
     * change only there.
     */
    public void onEventBackgroundThread(MediaScanResult msg) {
        // Message.obtain takes a message from the pool; the category becomes obj for message 0.
        android.os.Message m = android.os.Message.obtain();
        m.what = 0;
        m.obj = msg.category;
        handler.sendMessage(m);
    }

    /**
     * Removes the items a MediaGroup event lists from the category of the same type. If the list
     * size differs from the category's item count, each listed item is matched by path, its length
     * is subtracted from totalSize, it is removed, and the search ends. If the sizes match, the
     * category is emptied, totalSize set to 0 and selected set, so the row shows as cleaned.
     * Example: 10 images and an event listing 3 leaves 7; an event listing all 10 empties the
     * category.
     */
    public void onEventMainThread(MediaGroup msg) {
        synchronized (this.categories) {
            for (int i = 0; i < this.categories.size(); i++) {
                if ((this.categories.get(i)).getContent().type == msg.getItem_type()) {
                    if ((this.categories.get(i)).getContent().items.size() != msg.getList().size()) {
                        for (MediaItem item : msg.getList())
                            for (int j = 0; j < (this.categories.get(i)).getContent().items.size(); j++) {
                                // Only the first item with an equal path is removed for each
                                // listed item; the inner break then moves to the next listed item.
                                if (item.path.equals((this.categories.get(i)).getContent().items.get(j).path)) {
                                    (this.categories.get(i)).getContent().totalSize -= (this.categories.get(i)).getContent().items.get(j).length;
                                    (this.categories.get(i)).getContent().items.remove(j);
                                    break;
                                }
                            }
                        break;
                    }

                    (this.categories.get(i)).getContent().items.clear();
                    (this.categories.get(i)).getContent().totalSize = 0L;
                    if ((this.categories.get(i)).getContent().items.size() == 0)
                        (this.categories.get(i)).getContent().selected = true;
                }

            }

            // Runs under the same lock, so the header total and rows reflect the finished change.
            refreshTotalSize();
        }
    }

    /**
     * Renders each category as one row. Rows are recycled across categories, so every case sets
     * the visibilities it depends on before filling text.
     */
    class CleanListAdapter extends BaseAdapter {
        Context context;
        ArrayList<ContentNode<MediaCategory>> categories;

        public CleanListAdapter(Context context, ArrayList<ContentNode<MediaCategory>> rows) {
            this.categories = rows;
            this.context = context;
        }

        /**
         * Tags the image view with the file path and loads a thumbnail through AQuery. When
         * shouldDelay asks to defer loading for this position, only the default icon is set.
         * Otherwise the file is loaded at a 64dp target width with memory and file caching, and
         * the default icon is the fallback. A null path leaves the view unchanged.
         */
        private void bindThumbnail(int position, View convertView, ViewGroup parent, ImageView imageView,
                                   Bitmap defaultIcon, MediaItem item) {
            boolean fromMemCache = false;

            if (item.path != null) {
                imageView.setTag(item.path);

                if (aq.shouldDelay(position, convertView, parent, item.path)) { // Judge the image loaded and exit
                    // method early
                    aq.id(imageView).image(defaultIcon);
                } else {
                    if (fromMemCache) {
                        aq.id(imageView).image((Bitmap) null);
                    } else {
                        aq.id(imageView).image(item.path, true, true, ViewUtils.dpToPx(context, 64), 0, defaultIcon, 0);
                    }
                }

            }
        }
        /**
         * Hands the path to ImageLoader with a callback. Its run step pulls a frame from the video
         * with MediaMetadataRetriever, and onImageLoader sets the resulting bitmap. If the
         * retriever fails, the bitmap ImageLoader passed in is returned instead, and the retriever
         * is released on both paths. If ImageLoader itself throws, the error drawable is set
         * directly.
         */
        private void loadVideoThumbnail(final ImageView imageView, final MediaItem item) {
            try {
                ImageLoader.getInstance().loadImage(item.path,  R.drawable.ic_error_grey600_24dp, imageView, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoader(ImageView imageView, String url, Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public Bitmap run(String imagePath, Bitmap loadedBitmap) {
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        Bitmap dataBitmap;

                        try {
                            media.setDataSource(imagePath);
                            dataBitmap = media.getFrameAtTime();
                        } catch (Exception ex) {
                            try {
                                media.release();
                            } catch (Exception e) {

                            }
                            return loadedBitmap;
                        }

                        try {
                            media.release();
                        } catch (Exception ex) {

                        }

                        return dataBitmap;
                    }
                });
            } catch (Throwable t) {
                Bitmap defaultBmp = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_error_grey600_24dp)).getBitmap();
                imageView.setImageBitmap(defaultBmp);
            }
        }

        @Override
        public int getCount() {
            return this.categories.size();
        }

        @Override
        public ContentNode<MediaCategory> getItem(int arg0) {
            return this.categories.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the id, since rows have no other stable key.
            return arg0;
        }

        /**
         * Binds one category row. Each media case first hides what it may not need, then takes one
         * of three branches. With items, it shows a count and a tap target and leaves through
         * break before the shared reset. When selected and empty, it shows the done icon and the
         * cleaned size. Otherwise it shows a none-found text. The last two fall through to the
         * reset of subtitle, colour, arrow or preview and the click listener.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ContentNode<MediaCategory> node = getItem(position);

            ViewHolder holder = null;

            // ViewHolder keeps the child lookups with the row, so recycled rows skip findViewById.
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater mInflater = LayoutInflater.from(context);
                view = mInflater.inflate(R.layout.wj, null);
                //initialize
                holder.titleText = ((TextView) view.findViewById(R.id.memclean_item_title));
                holder.sizeText = ((TextView) view.findViewById(R.id.memclean_item_subtitle));
                holder.subtitleText = ((TextView) view.findViewById(R.id.memclean_item_description_title));
                holder.descriptionText = ((TextView) view.findViewById(R.id.memclean_item_description_content));
                holder.actionText = ((TextView) view.findViewById(R.id.memclean_item_action_text));
                holder.icon = ((ImageView) view.findViewById(R.id.memclean_item_icon));
                holder.previewContainer = ((LinearLayout) view.findViewById(R.id.memclean_item_preview_container));
                holder.thumb1 = ((ImageView) view.findViewById(R.id.memclean_item_preview_image1));
                holder.thumb2 = ((ImageView) view.findViewById(R.id.memclean_item_preview_image2));
                holder.thumb3 = ((ImageView) view.findViewById(R.id.memclean_item_preview_image3));
                holder.playIcon1 = ((ImageView) view.findViewById(R.id.psi_icon1));
                holder.playIcon2 = ((ImageView) view.findViewById(R.id.psi_icon2));
                holder.playIcon3 = ((ImageView) view.findViewById(R.id.psi_icon3));
                holder.arrow = ((ImageView) view.findViewById(R.id.memclean_item_action_arrow));
                holder.doneIcon = ((ImageView) view.findViewById(R.id.memclean_item_action_done));
                holder.actionIcon = ((ImageView) view.findViewById(R.id.memclean_item_action_icon));
                holder.progressBar = ((ProgressBar) view.findViewById(R.id.progress));
                holder.separator = view.findViewById(R.id.cell_bottom_line);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.sizeText.setText(SizeFormatter.valueToDiskSize(node.getContent().totalSize));


            switch ((node.getContent()).type) {
                case DOCUMENT:
                    holder.icon.setImageDrawable(FontIconDrawable.inflate(this.context, R.xml.ic_ntf_file));
                    holder.titleText.setText(this.context.getResources().getString(R.string.sc_cat_documents));
                    holder.previewContainer.setVisibility(View.GONE);
                    holder.actionText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.doneIcon.setVisibility(View.GONE);
                    holder.separator.setVisibility(View.GONE);

                    if (node.getContent().items.size() > 0) {
                        holder.descriptionText.setText(Html.fromHtml(getResources().getString(R.string.sc_title_doc2, node.getContent().items.size())));
                        holder.subtitleText.setText(this.context.getResources().getString(2131231057));
                        holder.subtitleText.setVisibility(View.VISIBLE);
                        holder.descriptionText.setTextColor(getResources().getColor(R.color.cb_lable_txt_color));
                        holder.arrow.setVisibility(View.VISIBLE);
                        // The tap passes the item list to the next screen through ApplicationEx
                        // and first sets selectedSize to the current total, so a later cleaned row
                        // reports the size the category had when opened. The number given to the
                        // click logger differs per category: 5 documents, 3 voice, 4 audio, 2
                        // videos, 1 images, 0 cache.
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, SpecialCleanSentActivity.class);
                                intent.putExtra("title", R.string.sc_cat_documents);
                                ApplicationEx.getInstance().setSpecialCleanData(node.getContent().items);
                                node.getContent().selectedSize = node.getContent().totalSize;
                                startActivity(intent);
                                EventLogger2.clickWhatsAppCleanList(ApplicationEx.getInstance().getApplicationContext(), 5);
                            }
                        });
                        // break skips the reset below, which would otherwise clear the listener
                        // just set.
                        break;
                    } else if (node.getContent().selected) {
                        holder.doneIcon.setVisibility(View.VISIBLE);
                        holder.descriptionText.setText(getResources().getString(R.string.cleaned) + " " + SizeFormatter.valueToDiskSize(node.getContent().selectedSize));
                    } else {
                        holder.descriptionText.setText(this.context.getResources().getString(R.string.sc_no_documents));
                    }

                    holder.subtitleText.setVisibility(View.GONE);
                    holder.descriptionText.setTextColor(getResources().getColor(R.color.cb_button_normal_text));
                    holder.arrow.setVisibility(View.GONE);
                    // A recycled row may still carry a tap handler from a category that had items,
                    // so it is cleared here.
                    view.setOnClickListener(null);
                    break;
                // Same branches as DOCUMENT, but the tap opens SpecialCleanListViewActivity.
                case VOICE:
                    holder.icon.setImageDrawable(FontIconDrawable.inflate(this.context, R.xml.ic_ntf_memo));
                    holder.titleText.setText(this.context.getResources().getString(R.string.sc_cat_voice));
                    holder.previewContainer.setVisibility(View.GONE);
                    holder.actionText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.doneIcon.setVisibility(View.GONE);
                    holder.separator.setVisibility(View.GONE);

                    if (node.getContent().items.size() > 0) {
                        holder.descriptionText.setText(Html.fromHtml(getResources().getString(R.string.sc_title_voice2, node.getContent().items.size())));
                        holder.subtitleText.setText(this.context.getResources().getString(2131231059));
                        holder.subtitleText.setVisibility(View.VISIBLE);
                        holder.descriptionText.setTextColor(getResources().getColor(R.color.cb_lable_txt_color));
                        holder.arrow.setVisibility(View.VISIBLE);
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, SpecialCleanListViewActivity.class);
                                intent.putExtra("title", R.string.sc_cat_voice);
                                ApplicationEx.getInstance().setSpecialCleanData(node.getContent().items);
                                node.getContent().selectedSize = node.getContent().totalSize;
                                startActivity(intent);
                                EventLogger2.clickWhatsAppCleanList(ApplicationEx.getInstance().getApplicationContext(), 3);
                            }
                        });
                        break;
                    } else if (node.getContent().selected) {
                        holder.doneIcon.setVisibility(View.VISIBLE);
                        holder.descriptionText.setText(getResources().getString(R.string.cleaned) + " " + SizeFormatter.valueToDiskSize(node.getContent().selectedSize));
                    } else {
                        holder.descriptionText.setText(this.context.getResources().getString(R.string.sc_no_voice));
                    }

                    holder.subtitleText.setVisibility(View.GONE);
                    holder.descriptionText.setTextColor(getResources().getColor(R.color.cb_button_normal_text));
                    holder.arrow.setVisibility(View.GONE);
                    view.setOnClickListener(null);
                    break;
                // Uses the list screen, as VOICE does.
                case AUDIO:
                    holder.icon.setImageDrawable(FontIconDrawable.inflate(this.context, R.xml.ic_ntf_audio));
                    holder.titleText.setText(this.context.getResources().getString(R.string.sc_music));
                    holder.previewContainer.setVisibility(View.GONE);
                    holder.actionText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.doneIcon.setVisibility(View.GONE);
                    holder.separator.setVisibility(View.GONE);

                    if (node.getContent().items.size() > 0) {
                        holder.descriptionText.setText(Html.fromHtml(getResources().getString(R.string.sc_title_music2, node.getContent().items.size())));
                        holder.subtitleText.setText(this.context.getResources().getString(2131231056));
                        holder.subtitleText.setVisibility(View.VISIBLE);
                        holder.descriptionText.setTextColor(getResources().getColor(R.color.cb_lable_txt_color));
                        holder.arrow.setVisibility(View.VISIBLE);
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, SpecialCleanListViewActivity.class);
                                intent.putExtra("title", R.string.sc_music);
                                node.getContent().selectedSize = node.getContent().totalSize;
                                ApplicationEx.getInstance().setSpecialCleanData(node.getContent().items);
                                startActivity(intent);
                                EventLogger2.clickWhatsAppCleanList(ApplicationEx.getInstance().getApplicationContext(), 4);
                            }
                        });
                        break;
                    } else if (node.getContent().selected) {
                        holder.doneIcon.setVisibility(View.VISIBLE);
                        holder.descriptionText.setText(getResources().getString(R.string.cleaned) + " " + SizeFormatter.valueToDiskSize(node.getContent().selectedSize));
                    } else {
                        holder.descriptionText.setText(this.context.getResources().getString(R.string.sc_no_music));
                    }

                    holder.subtitleText.setVisibility(View.GONE);
                    holder.descriptionText.setTextColor(getResources().getColor(R.color.cb_button_normal_text));
                    holder.arrow.setVisibility(View.GONE);
                    view.setOnClickListener(null);
                    break;
                case VIDEO:
                    holder.icon.setImageDrawable(FontIconDrawable.inflate(this.context, R.xml.ic_ntf_video));
                    holder.titleText.setText(this.context.getResources().getString(R.string.sc_videos));
                    holder.subtitleText.setVisibility(View.GONE);
                    holder.descriptionText.setTextColor(getResources().getColor(R.color.cb_button_normal_text));
                    holder.arrow.setVisibility(View.GONE);
                    holder.actionText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.doneIcon.setVisibility(View.GONE);
                    holder.separator.setVisibility(View.GONE);

                    if (node.getContent().items.size() > 0) {
                        holder.descriptionText.setText(Html.fromHtml(getResources().getString(R.string.sc_title_videos2, node.getContent().items.size())));
                        holder.previewContainer.setVisibility(View.VISIBLE);
                        holder.descriptionText.setTextColor(getResources().getColor(R.color.cb_lable_txt_color));

                        // Up to three thumbnails show the first items in list order with play
                        // markers. Example: two videos show thumb1 and thumb2, while thumb3 and
                        // its marker become INVISIBLE so the row keeps its width; one video hides
                        // both others. A failure is printed, and the row still gets its tap
                        // handler.
                        try {
                            loadVideoThumbnail(holder.thumb1, node.getContent().items.get(0));
                            holder.playIcon1.setVisibility(View.VISIBLE);
                            if (node.getContent().items.size() > 2) {
                                holder.thumb2.setVisibility(View.VISIBLE);
                                holder.thumb3.setVisibility(View.VISIBLE);
                                holder.playIcon2.setVisibility(View.VISIBLE);
                                holder.playIcon3.setVisibility(View.VISIBLE);
                                loadVideoThumbnail(holder.thumb2, node.getContent().items.get(1));
                                loadVideoThumbnail(holder.thumb3, node.getContent().items.get(2));
                            } else if (node.getContent().items.size() > 1) {
                                holder.thumb2.setVisibility(View.VISIBLE);
                                holder.playIcon2.setVisibility(View.VISIBLE);
                                loadVideoThumbnail(holder.thumb2, node.getContent().items.get(1));
                                holder.thumb3.setVisibility(View.INVISIBLE);
                                holder.playIcon3.setVisibility(View.INVISIBLE);
                            } else {
                                holder.thumb2.setVisibility(View.INVISIBLE);
                                holder.thumb3.setVisibility(View.INVISIBLE);

                                holder.playIcon2.setVisibility(View.INVISIBLE);
                                holder.playIcon3.setVisibility(View.INVISIBLE);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        // Videos and images both open SpecialCleanGridViewActivity.
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, SpecialCleanGridViewActivity.class);
                                intent.putExtra("title", R.string.sc_videos);
                                ApplicationEx.getInstance().setSpecialCleanData(node.getContent().items);
                                node.getContent().selectedSize = node.getContent().totalSize;
                                startActivity(intent);
                                EventLogger2.clickWhatsAppCleanList(ApplicationEx.getInstance().getApplicationContext(), 2);
                            }
                        });
                        break;
                    } else if (node.getContent().selected) {
                        holder.doneIcon.setVisibility(View.VISIBLE);
                        holder.descriptionText.setText(getResources().getString(R.string.cleaned) + " " + SizeFormatter.valueToDiskSize(node.getContent().selectedSize));
                    } else {
                        holder.descriptionText.setText(this.context.getResources().getString(R.string.sc_no_videos));
                    }

                    holder.previewContainer.setVisibility(View.GONE);
                    view.setOnClickListener(null);
                    break;
                case IMAGE:
                    holder.icon.setImageDrawable(FontIconDrawable.inflate(this.context, R.xml.ic_ntf_image));
                    holder.titleText.setText(this.context.getResources().getString(R.string.sc_images));
                    holder.arrow.setVisibility(View.GONE);
                    holder.subtitleText.setVisibility(View.GONE);
                    holder.descriptionText.setTextColor(getResources().getColor(R.color.cb_button_normal_text));
                    holder.actionText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.separator.setVisibility(View.GONE);
                    holder.doneIcon.setVisibility(View.GONE);

                    if (node.getContent().items.size() > 0) {
                        holder.descriptionText.setTextColor(getResources().getColor(R.color.cb_lable_txt_color));
                        holder.descriptionText.setText(Html.fromHtml(getResources().getString(R.string.sc_title_images2, node.getContent().items.size())));
                        holder.previewContainer.setVisibility(View.VISIBLE);

                        // images show no play markers
                        holder.playIcon1.setVisibility(View.INVISIBLE);
                        holder.playIcon2.setVisibility(View.INVISIBLE);
                        holder.playIcon3.setVisibility(View.INVISIBLE);

                        try {
                            // The loading drawable from AQuery's cache is the placeholder for each
                            // of the up to three thumbnails.
                            Bitmap preBitmap = aq.getCachedImage(R.drawable.ic_image_loading);
                            this.bindThumbnail(position, view, parent, holder.thumb1, preBitmap, node.getContent().items.get(0));

                            if (node.getContent().items.size() > 2) {
                                holder.thumb2.setVisibility(View.VISIBLE);
                                holder.thumb3.setVisibility(View.VISIBLE);
                                this.bindThumbnail(position, view, parent, holder.thumb2, preBitmap, node.getContent().items.get(1));
                                this.bindThumbnail(position, view, parent, holder.thumb3, preBitmap, node.getContent().items.get(2));
                            } else if (node.getContent().items.size() > 1) {
                                holder.thumb2.setVisibility(View.VISIBLE);
                                this.bindThumbnail(position, view, parent, holder.thumb2, preBitmap, node.getContent().items.get(1));
                                holder.thumb3.setVisibility(View.INVISIBLE);
                            } else {
                                holder.thumb2.setVisibility(View.INVISIBLE);
                                holder.thumb3.setVisibility(View.INVISIBLE);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, SpecialCleanGridViewActivity.class);
                                intent.putExtra("title", R.string.sc_images);
                                ApplicationEx.getInstance().setSpecialCleanData(node.getContent().items);
                                node.getContent().selectedSize = node.getContent().totalSize;
                                startActivity(intent);
                                EventLogger2.clickWhatsAppCleanList(ApplicationEx.getInstance().getApplicationContext(), 1);
                            }
                        });
                        break;
                    } else if (node.getContent().selected) {
                        holder.doneIcon.setVisibility(View.VISIBLE);
                        holder.descriptionText.setText(getResources().getString(R.string.cleaned) + " " + SizeFormatter.valueToDiskSize(node.getContent().selectedSize));
                    } else {
                        holder.descriptionText.setText(this.context.getResources().getString(R.string.sc_no_images));
                    }

                    holder.previewContainer.setVisibility(View.GONE);
                    view.setOnClickListener(null);

                    break;
                // Cache is cleaned in place instead of in another screen, and this is the only row
                // with a visible separator.
                case CACHE:
                    FontIconDrawable fontIconDrawable = FontIconDrawable.inflate(this.context, R.xml.appmgr_ic_flash);
                    fontIconDrawable.setTextColor(ThemeUtils.getThemColor());
                    holder.icon.setImageDrawable(fontIconDrawable);
                    holder.titleText.setText(this.context.getResources().getString(R.string.sc_cat_cache));
                    holder.subtitleText.setVisibility(View.GONE);
                    holder.descriptionText.setTextColor(SpecialCleanActivity.this.getResources().getColor(R.color.cb_button_normal_text));
                    holder.arrow.setVisibility(View.GONE);
                    holder.previewContainer.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.doneIcon.setVisibility(View.GONE);
                    holder.separator.setVisibility(View.VISIBLE);

                    if (node.getContent().items.size() > 0) {
                        holder.descriptionText.setText(this.context.getResources().getString(R.string.old_files));

                        holder.actionText.setVisibility(View.VISIBLE);
                        // The holder is captured as final so the click can update this row's views
                        // while the delete runs.
                        final ViewHolder cacheHolder = holder;
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removing the listener first means a second tap during the delete
                                // starts no second thread.
                                v.setOnClickListener(null);
                                cacheHolder.descriptionText.setText(context.getResources().getString(R.string.cleaning));
                                cacheHolder.progressBar.setVisibility(View.VISIBLE);
                                cacheHolder.actionText.setVisibility(View.GONE);

                                FileDeleteThread thread = new FileDeleteThread(node.getContent());
                                thread.start();
                                EventLogger2.clickWhatsAppCleanList(ApplicationEx.getInstance().getApplicationContext(), 0);
                            }
                        });
                    } else {
                        if (node.getContent().selected) {
                            holder.doneIcon.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.descriptionText.setText(getResources().getString(R.string.cleaned) + " " + SizeFormatter.valueToDiskSize(node.getContent().selectedSize));
                        } else {
                            holder.descriptionText.setText(SpecialCleanActivity.this.getResources().getString(R.string.sc_no_cache));
                        }
                        holder.actionText.setVisibility(View.GONE);
                        view.setOnClickListener(null);
                    }

                    break;
                default:
                    break;
            }

            return view;
        }

        /**
         * Holds the child views of one wj row, stored as that row's tag.
         */
        class ViewHolder {
            TextView titleText;
            TextView sizeText;
            TextView subtitleText;
            TextView descriptionText;
            TextView actionText;
            ImageView icon;
            LinearLayout previewContainer;
            ImageView thumb1, thumb2, thumb3;
            ImageView playIcon1, playIcon2, playIcon3;
            ImageView arrow;
            ImageView actionIcon;
            ImageView doneIcon;
            ProgressBar progressBar;
            View separator;
        }

        /**
         * Deletes every file of one category away from the main thread, then updates the category
         * on the main thread.
         */
        private class FileDeleteThread extends Thread {
            MediaCategory category = null;

            public FileDeleteThread(MediaCategory category) {
                this.category = category;
            }

            public void run() {
                long startTime = System.currentTimeMillis();

                // Files are deleted in list order, and the boolean that File.delete returns is not
                // read.
                for (int j = 0; j < this.category.items.size(); j++) {
                    MediaItem mi = this.category.items.get(j);

                    new File(mi.path).delete();
                }

                // The state change goes through handler.post, so categories are only touched on
                // the main thread. The post is queued before message 2 below, so the category is
                // already empty when the refresh runs. selectedSize takes the old total for the
                // cleaned label before totalSize drops to 0.
                handler.post(new Runnable() {
                    public void run() {
                        category.selected = true;
                        category.items.clear();
                        category.selectedSize = category.totalSize;
                        category.totalSize = 0L;
                    }
                });

                // Example: if deleting takes 800 ms, the thread sleeps 2200 ms before sending
                // message 2.
                long endTime = System.currentTimeMillis();
                long span = endTime - startTime;

                // keep the cleaning state visible for at least 3 seconds
                if (span < 3000L) {
                    try {
                        Thread.sleep(3000L - span);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Message 2 recomputes the header total and redraws the row, which now takes the
                // selected branch and shows the done icon.
                handler.sendEmptyMessage(2);
            }
        }
    }


    /**
     * Receives Facebook native ad callbacks. A load shows the ad in nativeAdLayout and hides the
     * other ad area, an error moves on to the next source, and a click is counted.
     */
    class FacebookAdListener implements com.facebook.ads.AdListener {
            @Override
            public void onAdClicked(Ad facebookAd) {
                AdStatsCollector.getInstance().collectionAdClick();
            }

            @Override
            public void onLoggingImpression(Ad facebookAd) {

            }

            @Override
            public void onAdLoaded(Ad facebookAd) {
                try {
                    // Only the current fbNativeAd is shown, and only while nativeAdLayout exists
                    // and the activity is not finishing.
                    if(fbNativeAd != null && fbNativeAd == facebookAd)
                        if(nativeAdLayout != null && !isFinishing()) {
                            AdStatsCollector.getInstance().collectionAdShow();
                            nativeAdLayout.setVisibility(View.VISIBLE);
                            if (adContainer != null)
                                adContainer.setVisibility(View.GONE);

                            // unregisterView drops earlier click registrations before inflateAd
                            // registers the new views.
                            fbNativeAd.unregisterView();
                            inflateAd(fbNativeAd, adView);


                            // The listener returns false, so touches are not consumed and still
                            // reach the ad's own click handling.
                            fbNativeAd.setOnTouchListener(new OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                                        switch (v.getId()) {

                                        }
                                    return false;
                                }
                            });
                        }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onError(Ad facebookAd, AdError adError) {
                try {
                    // As in the AdMob listener, a finishing activity ends the chain here.
                    if (!isFinishing()) {
                        adIndex++;
                        loadAdSource(adIndex);
                    }
                } catch (Exception ex) {

                }
            }
        }

    /**
     * Logs a show event on every resume, including returns from the category screens.
     */
    @Override
    protected void onResume() {
        super.onResume();

        EventLogger2.logEvent("WhatsAppCleanListShow");
    }
}
