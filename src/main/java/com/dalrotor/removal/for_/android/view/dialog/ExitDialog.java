/*
 * Builds a transparent, full-width dialog that offers one of the app's cleanup or boost screens
 * and, below it, tries to show a native ad from a prioritized list of ad networks. onCreate sets
 * the layout, sizes the window, wires the buttons for the given type and mode, stores the show
 * time, then calls start(), which loads the priority list and calls loadAd2 with failCount 0. Each
 * network failure increments the shared failCount and calls loadAd2 again, so the list is walked
 * in order until an ad loads, the list runs out, or a "none" entry hides the ad areas. Google
 * native ads fill adFrame and Facebook ads fill adContainer; whichever renders hides the other.
 * onStop destroys a live Facebook ad, and the next onStart restarts the chain from the first
 * network.
 */
package com.dalrotor.removal.for_.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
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
import com.fentedex.util.AdUtils;
import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.ads.AdIdProvider;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.ads.AdRequests;
import com.dalrotor.removal.for_.android.activity.CPUBoostActivity;
import com.dalrotor.removal.for_.android.activity.JunkClearActivity;
import com.dalrotor.removal.for_.android.activity.PowerBoostActivity;
import com.dalrotor.removal.for_.android.activity.TaskActivity;
import com.dalrotor.removal.for_.android.locker.ApplockStep1Activity;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.dialog.GuideDialog.CancelClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The type picks the event name that clicks log and the set of supported modes, and the mode picks
 * the message and the screen the ok button opens.
 */
public class ExitDialog extends Dialog implements View.OnClickListener {

    /**
     * For type 0 the handled modes are 0 to 4; for type 1 they are -1, 0 and 1. Any other value
     * leaves the layout's default texts and attaches no click listeners.
     */
    private int mode;
    /**
     * Only 0 and 1 are handled; any other value sets up no buttons and logs nothing in onClick.
     */
    private int type;
    /**
     * Read only by type 0 mode 0, where it is formatted into the message; it stays 0 unless the
     * four-argument constructor is used.
     */
    private int count;
    private CancelClickListener listener;
    private Context context;
    /**
     * Passed unchanged to PowerBoostActivity.start; in type 1 mode 0 its length, or 0 when null,
     * is formatted into the message.
     */
    private String[] items;
    /**
     * Network names in the order they are tried. After loadPriorityList it is never null or empty,
     * because a single "none" entry replaces either case.
     */
    private List<String> priorityList;
    /**
     * Index into priorityList of the network being tried. The Google listener, the Facebook
     * listener and loadAd2 all advance it.
     */
    private int failCount;

    /**
     * Each of these four timestamps belongs to one branch of loadAd2. A branch loads only when
     * more than its refresh interval has passed since its own last load; otherwise that call does
     * nothing and the chain stops there.
     */
    private long lastFacebookLoad = 0;
    private long lastAdmobLoad = 0;
    private long lastEcpmLoad = 0;
    private long lastAdxLoad = 0;
    /**
     * The Facebook ad currently in flight or shown. onAdLoaded ignores callbacks from any other
     * instance, and onStop sets this to null after destroying it.
     */
    private com.facebook.ads.NativeAd facebookAd;
    /**
     * Facebook ad host found in initFacebookContainer; null until the first Facebook attempt,
     * which the Google path checks before hiding it.
     */
    private LinearLayout adContainer;
    private LinearLayout facebookAdView;
    /**
     * Created on the first Facebook render and reused afterwards, so only one AdChoices icon is
     * ever added.
     */
    private AdChoicesView adChoicesView;
    private String userType;
    /**
     * Google native ad host, looked up each time a Google ad arrives; the Facebook path and
     * hideAds hide it only when it was already found.
     */
    private FrameLayout adFrame;
    /**
     * Delegates with no items and a count of 0.
     */
    public ExitDialog(Context context, int mode,int type) {
        this(context, R.style.dialog_color_transparent, mode, type, null,0);
    }

    /**
     * The private constructor always receives 0 for count, so the real value is assigned after
     * delegation.
     */
    public ExitDialog(Context context, int mode,int type, int count) {
        this(context, R.style.dialog_color_transparent, mode, type, null,0);
        this.count = count;
    }

    public ExitDialog(Context context, int mode, int type, String[] items) {
        this(context, R.style.dialog_color_transparent, mode, type, items,0);
    }

    /**
     * The transparent window background lets only the layout's own shapes show around the dialog
     * content.
     */
    private ExitDialog(Context context, int themeResId, int mode,int type, String[] items, int count) {
        super(context, themeResId);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.mode = mode;
        this.type = type;
        this.items = items;
        this.count = count;
    }

    /**
     * The listener is called on cancel and show-ad clicks, before the event is logged and the
     * dialog dismissed; the ok buttons never call it.
     */
    public void setBtnListener(CancelClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel and show-ad buttons use this dialog as their listener; each ok button
        // gets its own anonymous listener in setupViews.
        switch (v.getId()) {
            case R.id.cv_show_ad:
            case R.id.cv_cancel:
                if (listener != null) {
                    listener.onClickCancelBtnListener();
                }
                // The event name depends on type, while the "exit" parameter value is the same in
                // both branches; any other type logs nothing but still dismisses.
                if(type == 0){
                    Map<String, String> params = new HashMap<>();
                    params.put("类型", "exit");
                    EventLogger2.logEvent("新手引导对话框-点击",params);
                    
                }else if(type == 1){
                    Map<String, String> params = new HashMap<>();
                    params.put("类型", "exit");
                    EventLogger2.logEvent("退出引导对话框-点击",params);
                }
                
                // Dismissal comes last, so the listener and the logging run while the dialog is
                // still showing.
                dismiss();
                break;
        }
    }
    
    /**
     * Must run after setContentView, since all seven views are looked up in the dialog's layout.
     * Every lookup happens whatever the type and mode, so the layout is expected to contain all of
     * them.
     */
    private void setupViews(){
        ImageView adImage = (ImageView) findViewById(R.id.AdImage);
        ImageView backGround = (ImageView) findViewById(R.id.background);
        TextView title = (TextView) findViewById(R.id.confirm_exit_title);
        TextView msg = (TextView) findViewById(R.id.confirm_exit_message);
        ButtonFillet cancel = (ButtonFillet) findViewById(R.id.cv_cancel);
        ButtonFillet ok = (ButtonFillet) findViewById(R.id.cv_cancel_btn);
        ButtonFillet showAd = (ButtonFillet) findViewById(R.id.cv_show_ad);
        
        // Every type 0 mode attaches cancel to onClick and an ok handler that opens one screen,
        // logs a click with a feature tag and dismisses.
        if(type ==0){
            switch (mode) {
            case 0:
            title.setText(context.getResources().getString(R.string.new_default_dialog_title));
            // The count is formatted as text, so a count of 5 becomes "5" in the message.
            msg.setText(getContext().getResources().getString(R.string.new_power_dialog_msg, String.valueOf(count)));

            ok.setText(getContext().getResources().getString(R.string.task_start_cleanup));
                
                cancel.setOnClickListener(this);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The items array is forwarded as given, including null.
                        PowerBoostActivity.start(context, items);
                        Map<String, String> params = new HashMap<>();
                        params.put("类型", "power_boost");
                        EventLogger2.logEvent("新手引导对话框-点击",params);
                        dismiss();
                    }
                });
                
                break;
            case 1:
                
                title.setText(context.getResources().getString(R.string.new_default_dialog_title));
                // The junk-clean label is inserted into the shared message string; mode 3 reuses
                // the same message with a memory label.
                msg.setText(getContext().getResources().getString(R.string.new_junk_dialog_msg, getContext()
                        .getResources().getString(R.string.junk_file_clean)));
                
                ok.setText(getContext().getResources().getString(R.string.task_start_scanning));

                cancel.setOnClickListener(this);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        
                        context.startActivity(new Intent(context, JunkClearActivity.class));
                        
                        Map<String, String> params = new HashMap<>();
                        params.put("类型", "junk_clean");
                        EventLogger2.logEvent("新手引导对话框-点击",params);
                        dismiss();
                    }
                });
                
                break;
            case 2:
                
                title.setText(context.getResources().getString(R.string.new_default_dialog_title));
                msg.setText(getContext().getResources().getString(R.string.new_cpu_dialog_msg));
                
                ok.setText(getContext().getResources().getString(R.string.task_start_cooling));
                
                cancel.setOnClickListener(this);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The threshold comes from the stored "temp_value" string, defaulting to
                        // ApplicationEx.tempThreshold. Integer.valueOf throws
                        // NumberFormatException on a non-numeric value, which escapes this click
                        // handler.
                        Intent intent = new Intent(getContext(), CPUBoostActivity.class);
                        int temperature =  Integer.valueOf(ApplicationEx.getInstance().getGlobalSettingPreference().getString("temp_value",
                                String.valueOf(ApplicationEx.tempThreshold)));
                        // The two branches differ only in the "from" extra. With a stored
                        // threshold of "45", a CPU temperature of 50 sends from 1 and a
                        // temperature of 40 sends from 2.
                        if (ApplicationEx.globalCpuTemp >= temperature) {
                            intent.putExtra("from", 1);
                            intent.putExtra("click", 1);
                            intent.putExtra("side", true);
                        } else {
                            intent.putExtra("from", 2);
                            intent.putExtra("click", 1);
                            intent.putExtra("side", true);
                        }
                        context.startActivity(intent);
                        
                        
                        Map<String, String> params = new HashMap<>();
                        params.put("类型", "cpu_cooler");
                        EventLogger2.logEvent("新手引导对话框-点击",params);
                        
                        
                        
                        dismiss();
                    }
                });
                
                break;
            case 3:
                //memory
                title.setText(context.getResources().getString(R.string.new_default_dialog_title));
                msg.setText(getContext().getResources().getString(R.string.new_junk_dialog_msg, getContext()
                        .getResources().getString(R.string.memory_space_release)));

                ok.setText(getContext().getResources().getString(R.string.task_start_scanning));

                cancel.setOnClickListener(this);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, TaskActivity.class));
                        Map<String, String> params = new HashMap<>();
                        params.put("类型", "memory_boost");
                        EventLogger2.logEvent("新手引导对话框-点击",params);
                        dismiss();
                    }
                });
                
                
                break;
            case 4:
                // Mode 4 opens the first app lock setup screen; its ok label is the same scanning
                // text as modes 1 and 3.
                title.setText(context.getResources().getString(R.string.new_default_dialog_title));
                msg.setText(getContext().getResources().getString(R.string.new_lock_dialog_msg)); 

                ok.setText(getContext().getResources().getString(R.string.task_start_scanning)); 

                cancel.setOnClickListener(this);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, ApplockStep1Activity.class));
                        
                        Map<String, String> params = new HashMap<>();
                        params.put("类型", "applock");
                        EventLogger2.logEvent("新手引导对话框-点击",params);
                        dismiss();
                    }
                });
                
                break;
            }
            
        }else if(type == 1){
            switch (mode) {
            // Mode -1 shows only the background and the show-ad button. The show-ad button is
            // attached here and handled by the shared onClick case.
            case -1:
                // Only the background and the show-ad button stay visible; title and message keep
                // the layout's default text.
                adImage.setVisibility(View.GONE);
                backGround.setVisibility(View.VISIBLE);
                showAd.setVisibility(View.VISIBLE);
                showAd.setOnClickListener(this);
                cancel.setVisibility(View.GONE);
                ok.setVisibility(View.GONE);
                break;
            case 0:
                title.setText(context.getResources().getString(R.string.new_default_dialog_title));
                // Html.fromHtml renders markup in the string resource; with three items the count
                // shown is 3.
                msg.setText(Html.fromHtml(context.getResources().getString(R.string.message_power, items == null ? 0 : items.length)));
                
                ok.setText(context.getResources().getString(R.string.task_start_boosting));
                
                cancel.setOnClickListener(this);
                
                // The background image and show-ad button belong only to mode -1, so the other
                // type 1 modes hide them.
                backGround.setVisibility(View.GONE);
                showAd.setVisibility(View.GONE);
                
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PowerBoostActivity.start(context, items);
                        Map<String, String> params = new HashMap<>();
                        params.put("类型", "battery_saver");
                        EventLogger2.logEvent("退出引导对话框-点击",params);
                        dismiss();
                    }
                });
                
                
                break;

            case 1:
                // The install time is both the default for the stored date and the lower bound on
                // it.
                long aad = ApplicationEx.getInstance().getAppInstallTime();
                // The stored value is a string of epoch milliseconds, and parseLong throws on
                // anything else.
                long junkDate = Long.parseLong(ApplicationEx.getInstance().getGlobalSettingPreference()
                        .getString("last_junkclean_date",String.valueOf(aad)));
                long lastCleanDate = 0;
                // Takes the later of the last clean and the install time, so a never-cleaned app
                // counts days since install.
                if (junkDate >= aad) {
                    lastCleanDate = junkDate;
                } else {
                    lastCleanDate = aad;
                }
                // Integer division truncates to whole days: 3.5 days since lastCleanDate gives 3,
                // and less than a day gives 0.
                int diffDay = (int) ((System.currentTimeMillis() - lastCleanDate) / 1000 / 60 / 60 / 24);
                title.setText(context.getResources().getString(R.string.junk_clean));
                msg.setText(Html.fromHtml(context.getResources().getString(R.string.message_junk_clean, String.valueOf(diffDay))));
                ok.setText(context.getResources().getString(R.string.clean_now));

                cancel.setOnClickListener(this);
                
                backGround.setVisibility(View.GONE);
                showAd.setVisibility(View.GONE);
                
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, JunkClearActivity.class));
                        Map<String, String> params = new HashMap<>();
                        params.put("类型", "junk_clean");
                        EventLogger2.logEvent("退出引导对话框-点击",params);
                        dismiss();
                    }
                });
                
                break;

            default:
                break;
            }
        }
        
    }
    
    /**
     * One loader requests both the app-install and content formats, and whichever arrives is
     * rendered. The position becomes the style passed to the show methods. A failure advances
     * failCount and moves to the next network.
     */
    private  void loadNativeAd(int position){
        // Resolves the ad unit id for this placement, network and userType; loadPriorityList sets
        // userType before any load is started.
        String mainExitId = AdIdProvider.getADID(context.getApplicationContext(),
                "ca-app-pub-0000000000000000/0000000000", "MAIN_EXIT_DIALOG",
                "admob", userType);
        
        final int style = position;
        AdLoader.Builder builder = new AdLoader.Builder(context, mainExitId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                // A load counts as a shown ad in the stats only when the ad object is non-null.
                if (null != ad) {
                    AdStatsCollector.getInstance().collectionAdShow();
                    showAppInstallAd(ad, style);
                }
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                if (null != ad) {
                    AdStatsCollector.getInstance().collectionAdShow();
                    showContentAd(ad, style);
                }
            }
        });
        AdListener adListener = new AdListener() {
            
            @Override
            public void onAdFailedToLoad(int errorCode) {
                
                // Advances the shared index, so loadAd2 reads the next network in the list.
                failCount++;
                loadAd2(failCount);
            }
            
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdStatsCollector.getInstance().collectionAdClick();
                // Errors from updateLastUnlockTime are swallowed so an ad open never fails on
                // them.
                try {
                    ApplicationEx.getInstance().updateLastUnlockTime(1);
                } catch (Exception e) {}
            }
        };
        // The request comes from the app's shared builder, and the listener is attached before
        // build so it sees this load's failure or open.
        builder.withAdListener(adListener).build().loadAd(AdRequests.getAdRequestBuilder().build());
    }
    
    /**
     * Keeps the slide-up to one run per dialog. The only reset is in the Facebook render failure
     * path, so the next network can animate again.
     */
    private boolean animationStarted;
    /**
     * The container is made visible before the view inside it slides up; an animation that fails
     * to load is swallowed, leaving the container visible without motion.
     */
    private void showWithAnimation(final View view,View container) {
        try {
            if (!animationStarted) {
                container.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(context,
                        com.dalrotor.removal.for_.android.R.anim.slide_up);
                animation.setInterpolator(new DecelerateInterpolator());
                view.startAnimation(animation);
                animationStarted = true;
            }
        } catch (Exception e) {

        }
    }
    /**
     * Binds the ad to a freshly inflated view before adding it, and removeAllViews keeps a single
     * ad in the frame. When the Facebook container exists it is hidden so only one ad area shows.
     */
    private void showAppInstallAd(NativeAppInstallAd ad,int style){
        adFrame = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        if (null != adFrame) {
            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);
            bindAppInstallAd(ad, adView);
            adFrame.removeAllViews();
            adFrame.addView(adView);


            if (style == 1) {

                showWithAnimation(adView, adFrame);
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            } else {
                showWithAnimation(adView, adFrame);
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }
        }
        
    }
    
    /**
     * Maps the headline, body, call-to-action and media views first and calls setNativeAd last, so
     * the ad view is given an ad only after its asset views are registered.
     */
    private void bindAppInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView adView) {

        VideoController vc = ad.getVideoController();
        // The video callbacks only call the default handler.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

        MediaView all = (MediaView) adView.findViewById(R.id.appinstall_media);
        adView.setMediaView(all);

        adView.setNativeAd(ad);
    }
    
    /**
     * Same flow as showAppInstallAd, but for content ads and their layout.
     */
    private void showContentAd(NativeContentAd ad,int style){
        adFrame = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        if (null != adFrame) {
            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_content, null);
            // This overload binds the assets; it shares a name with the outer method but takes the
            // ad view.
            showContentAd(ad, adView);

            adFrame.removeAllViews();
            adFrame.addView(adView);


            if (style == 1) {


                showWithAnimation(adView, adFrame);
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            } else {
                showWithAnimation(adView, adFrame);
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Headline and body are passed through String.valueOf and Html.fromHtml, so markup in them is
     * rendered; the call-to-action is set as plain text.
     */
    private void showContentAd(NativeContentAd ad, NativeContentAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(ad.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(ad.getBody())));
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());

        List<NativeAd.Image> mNativeAdImages = ad.getImages();
        // Only the first image is used; with an empty list the image view keeps whatever the
        // layout provides.
        if (mNativeAdImages.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(mNativeAdImages.get(0).getDrawable());
        }

        // setNativeAd comes after all asset views are mapped, the same order as the app-install
        // binding.
        adView.setNativeAd(ad);
    }
    
    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            // Zero decor padding with a MATCH_PARENT width lets the dialog span the full screen
            // width; the height wraps the content.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }
    
    /**
     * Tries the network at the given index. An index past the end returns and ends the chain. adx,
     * admob_ecpm_floor and admob all load Google native ads with styles 2, 1 and 0 and share the
     * admob refresh interval but keep separate timestamps. "none" hides both ad areas. Any
     * exception is swallowed.
     */
    private void loadAd2(int failCount) {
        try {
            if (failCount >= priorityList.size()) {
                return;
            }
            String priority = "facebook";
            try {
                // If the lookup throws, the "facebook" default is used.
                priority = priorityList.get(failCount);
            } catch (Exception e) {
                
            }
            
            if ("adx".equalsIgnoreCase(priority)) { 
                if (System.currentTimeMillis() - lastAdxLoad > ServerConfig.getInstance().getRefreshInterval(
                        "admob", "MAIN_EXIT_DIALOG")) {
                    loadNativeAd(2);
                    lastAdxLoad = System.currentTimeMillis();
                }
            }else if ("admob_ecpm_floor".equalsIgnoreCase(priority)) {
                if (System.currentTimeMillis() - lastEcpmLoad > ServerConfig.getInstance().getRefreshInterval(
                        "admob", "MAIN_EXIT_DIALOG")) {
                    loadNativeAd(1);
                    lastEcpmLoad = System.currentTimeMillis();
                }
            } else if ("facebook".equalsIgnoreCase(priority)) {
                if (System.currentTimeMillis() - lastFacebookLoad > ServerConfig.getInstance().getRefreshInterval(
                        "facebook", "MAIN_EXIT_DIALOG")) {
                    // A fresh Facebook view is inflated before each load so the listener has a
                    // view to fill when the ad arrives.
                    initFacebookContainer();
                    loadFacebookAd();
                    // The timestamp is taken after the load is started, not when it finishes.
                    lastFacebookLoad = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(priority)) {
                if (System.currentTimeMillis() - lastAdmobLoad > ServerConfig.getInstance().getRefreshInterval(
                        "admob", "MAIN_EXIT_DIALOG")) {
                    loadNativeAd(0);
                    lastAdmobLoad = System.currentTimeMillis();
                }
            } else if ("none".equalsIgnoreCase(priority)) {
                // Hiding ends the chain, since nothing advances failCount afterwards.
                hideAds();
            } else {
                // Unknown names are skipped: with ["xyz", "admob"] and failCount 0, the field
                // becomes 1 and admob is tried.
                this.failCount++;
                loadAd2(this.failCount);
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Inflating with a null parent gives a standalone view; inflateAd later adds it to
     * adContainer. Any failure leaves the previous values in place.
     */
    private void initFacebookContainer() {
        try {
            adContainer = (LinearLayout) findViewById(R.id.ll_ad_container);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            facebookAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_view, null);
        } catch (Exception e) {
            // Ignored
        }
    }
    /**
     * Unregisters and destroys the previous ad before replacing it, so an old instance never keeps
     * its views registered. MediaCacheFlag.ALL asks the SDK to prefetch the ad's media before
     * onAdLoaded.
     */
    private void loadFacebookAd() {
        try {
            if (facebookAd != null) {
                facebookAd.unregisterView();
                facebookAd.destroy();
            }
            facebookAd = new com.facebook.ads.NativeAd(context,
                    AdIdProvider.getADID(context.getApplicationContext(),
                            "000000000000000_000000000000000",
                            "MAIN_EXIT_DIALOG", "facebook", userType));
            facebookAd.setAdListener(new FacebookAdListener());
            facebookAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {}
    }
    /**
     * Inner class, so its callbacks read and update the dialog's fields directly, including
     * failCount and the ad views.
     */
    class FacebookAdListener implements com.facebook.ads.AdListener {

        @Override
        public void onAdClicked(Ad ad) {
            AdStatsCollector.getInstance().collectionAdClick();
            try {
                ApplicationEx.getInstance().updateLastUnlockTime(1);
            } catch (Exception e) {

            }
            
            EventLogger2.logEvent("CPM-QuickCharge-CLicked");
        }

        @Override
        public void onAdLoaded(Ad ad) {
            try {
                // Drops callbacks from an ad that has since been replaced or destroyed, such as
                // one loaded before onStop.
                if (facebookAd == null || facebookAd != ad) {
                    return;
                }
                
                
                // The ad renders only when the container was found; otherwise the load is neither
                // counted nor shown.
                if (adContainer != null) {

                    AdStatsCollector.getInstance().collectionAdShow();

                    // Clears any earlier registration so inflateAd can register the views again.
                    facebookAd.unregisterView();

                    if (facebookAdView != null) {
                        // The container is shown and animated before it is filled, and the Google
                        // frame is hidden so only one ad is visible.
                        showWithAnimation(facebookAdView, adContainer);
                    }
                    if (adFrame != null) {
                        adFrame.setVisibility(View.GONE);
                    }
                    inflateAd(facebookAd, facebookAdView);


                }

                // The touch listener returns false, so touches still reach the ad's own handling.
                facebookAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            switch (v.getId()) {
                                default:
                                    break;
                            }
                        }
                        return false;
                    }
                });
            } catch (Exception e) {
                // On any rendering error the Facebook area is hidden, the Google frame is
                // restored, the animation guard is reset and the chain moves to the next network.
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
                if (adFrame != null) {
                    adFrame.setVisibility(View.VISIBLE);
                }
                animationStarted = false;
                failCount++;
                loadAd2(failCount);
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // Logs the error event, then advances to the next network; exceptions from the chain
            // are swallowed.
            EventLogger2.logEvent("CPM-QuickCharge-Error");
            try {
                failCount++;
                loadAd2(failCount);
            } catch (Exception e) {
                // Ignored
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Ignored
        }

    }
    /**
     * Fills the inflated Facebook view and adds it to adContainer, replacing what was there. Needs
     * adContainer to be set, so it is meant to run after initFacebookContainer.
     */
    public void inflateAd(com.facebook.ads.NativeAd facebookAd, View adView) {
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.ad_headline);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.ad_body);
        com.facebook.ads.MediaView nativeAdIcon = (com.facebook.ads.MediaView) adView.findViewById(R.id.native_ad_call_to_action_btn);
        final Button nativeAdCallToAction = (Button) adView.findViewById(R.id.ad_call_to_action);
        final FrameLayout adChoicesContainer = (FrameLayout) adView.findViewById(R.id.ad_choices_container);
        nativeAdCallToAction.setText(facebookAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(facebookAd.getAdTitle());
        nativeAdBody.setText(facebookAd.getAdBody());

        com.facebook.ads.NativeAd.Image coverImage = facebookAd.getAdCoverImage();
        int coverImageWidth = coverImage.getWidth();
        int coverImageHeight = coverImage.getHeight();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Media width is the screen width minus 48dp; on a 1080-pixel-wide screen at density 3
        // that is 1080 - 144 = 936.
        int mediaWidth = dm.widthPixels - ViewUtils.dpToPx(context, 48);
        int screenHeight = dm.heightPixels;
        // Height keeps the cover's aspect ratio: a 1200x628 cover at 936 wide gives 628 * 0.78 =
        // 489.84, truncated to 489.
        int mediaHeight = (int) (coverImageHeight * ((double) mediaWidth / coverImageWidth));
        // The height is capped at a third of the screen; on a 1920-pixel-tall screen the cap is
        // 640, so 489 is kept.
        nativeAdIcon.setLayoutParams(new FrameLayout.LayoutParams(mediaWidth, Math.min(mediaHeight, screenHeight / 3)));
        nativeAdIcon.setNativeAd(facebookAd);
        
        // Created only on the first render and placed in the top-right corner at 16dp square.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, facebookAd, true);
            FrameLayout.LayoutParams adChoicesParams = new FrameLayout.LayoutParams(
                    ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 16));
            adChoicesParams.gravity = Gravity.TOP | Gravity.RIGHT;
            adChoicesContainer.addView(adChoicesView, adChoicesParams);
        }
//        ad action open condition
        if (ServerConfig.getInstance().bannerAdClick.get()) {
            facebookAd.registerViewForInteraction(adView);
        } else {
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(nativeAdBody);
            clickableViews.add(adChoicesContainer);
            facebookAd.registerViewForInteraction(adView,clickableViews);
        }

        // Clearing first leaves a single ad view in the container.
        adContainer.removeAllViews();
        adContainer.addView(adView);

    }
    /**
     * Hides only the areas already looked up; a null area has never been shown.
     */
    private void hideAds() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        if (adFrame != null) {
            adFrame.setVisibility(View.GONE);
        }
    }
    /**
     * Any failure or empty result falls back to a single "none" entry, so loadAd2 hides the ads
     * instead of trying networks. userType is read here, before any ad id is resolved.
     */
    private void loadPriorityList() {
        try {
            priorityList = AdPriorityManager2.initInstance(
                    context.getApplicationContext(), ApplicationEx.getInstance())
                    .getPriorityList(context.getApplicationContext(), "MAIN_EXIT_DIALOG");
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ignored) {

            }
        }
        try {
            if (priorityList == null || priorityList.size() == 0) {
                priorityList = new ArrayList<>();
                priorityList.add("none");
            }
            userType = AdUtils.getCurrentUserType();
        } catch (Exception e) {
        }
    }
    /**
     * Reloads the list and resets the index, so each start tries networks from the first entry
     * again.
     */
    private void start() {
        loadPriorityList();
        failCount = 0;
        loadAd2(failCount);
    }

    /**
     * Set only when onStop destroyed a Facebook ad, so onStart reloads ads only after that has
     * happened.
     */
    private boolean adsReleased;

    @Override
    protected void onStart() {
        super.onStart();
        if (adsReleased) {
            adsReleased = false;
            start();
        }
    }

    @Override
    protected void onStop() {
        // Destroying and nulling facebookAd makes its later callbacks fail the identity check in
        // onAdLoaded.
        super.onStop();
        if (facebookAd != null) {
            facebookAd.unregisterView();
            facebookAd.destroy();
            facebookAd = null;
            adsReleased = true;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        setupWindow();
        setupViews();
        
        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
        .putLong("show_exit_dialog_time", System.currentTimeMillis()).apply();
        
        start();
    }
    
    @Override
    public void onBackPressed() {
        View rell = findViewById(R.id.exit_dialog_main_rl);
        Animation shakeAnim = AnimationUtils.loadAnimation(getContext(),
                com.dalrotor.removal.for_.android.R.anim.shake);
        
        rell.startAnimation(shakeAnim);
    }
    
}
