/*
 * Runs a dialog-styled activity that offers to delete a list of directories named in its launch
 * intent, then switches to a result view and shows one native ad. onCreate reads the intent and
 * picks one of two modes: clean mode, where the clean button posts a DirDeleteTask and starts the
 * ad cycle, and APK mode, where the same button posts the task and closes at once. The result
 * animation is started by a fixed 4 second timer or by an EmptyModelAD bus event held back to at
 * least 3 seconds after the click, whichever comes first, and the cleanRunning flag lets only that
 * first caller through. Ad sources are tried in priority-list order, moving to the next entry on
 * each failure. A loaded ad only becomes visible once both its load callback (adShown) and the
 * animation end (animationDone) have happened, and if nothing is displayed within 5 seconds of the
 * result view the activity finishes itself.
 */
package com.dalrotor.removal.for_.android.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fentedex.util.AdStatsCollector;
import com.fentedex.util.AdUtils;
import com.fentedex.util.DensityUtil;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.ads.AdIdProvider;
import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.theme.ThemeUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.ads.AdRequests;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.model.event.DirDeleteTask;
import com.dalrotor.removal.for_.android.model.event.EmptyModelAD;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResidualCleanDialogActivity extends SystemDialogWatchActivity {
    ButtonFillet cleanButton;
    ButtonFillet cancelButton;
    TextView messageView;
    ApplicationEx app;
    /**
     * Directory paths from the intent, passed unchanged into every DirDeleteTask this screen
     * posts.
     */
    String[] dirList;
    SharedPreferences prefs;
    /**
     * Copy of the stored package list as it was read in rememberStoragePackage, before the current
     * package is appended, and written back to preferences when the clean button is pressed.
     */
    JSONArray packageList;
    boolean isStorage;
    CheckBox deleteApkCheckBox;
    String pkgName;
    String appName;
    View contentLayout;
    View footerLayout;

    private View animatedView;
    private View resultPanel;

    /**
     * Ad source names in the order they are tried; adFailCount is the index into it of the source
     * now loading.
     */
    private List<String> priorityList;
    private String currentAdType;
    /**
     * Index of the current entry in priorityList, not just a count: every failure increments it
     * and loads the entry at the new index.
     */
    private int adFailCount;

    /**
     * True from the clean click until startAnimation runs; it keeps the animation to one start and
     * stops outside touches from closing the dialog mid-clean.
     */
    private boolean cleanRunning = false;
    /**
     * Set at the end of the shrink animation; showAdBySource refuses to reveal an ad before this.
     */
    private boolean animationDone;
    /**
     * Set when an ad has been bound into its container; reset by every loadAdByIndex call so a
     * stale load cannot count.
     */
    private boolean adShown;
    /**
     * Set only when showAdBySource actually makes an ad container visible; the 5 second timer in
     * startAnimation finishes the activity when it is still false.
     */
    private boolean adDisplayed;

    private View closeView;
    /**
     * Time of the clean click, used by onEventMainThread to hold the result back to at least 3
     * seconds after it.
     */
    private long cleanStartTime;
    private String userType;
    private LinearLayout fbAdContainer;
    private com.facebook.ads.NativeAd fbNativeAd;
    private LinearLayout fbAdView;
    private AdChoicesView adChoicesView;

    FrameLayout nativeAdContainer;

    /**
     * Times of the last load request per source, each compared with the server refresh interval so
     * a source is not requested again too soon.
     */
    private long lastFacebookLoad;
    private long lastAdmobLoad = 0l;
    private long lastAdmobEcpmLoad = 0L;
    private long lastAdxLoad = 0l;

    private AppEventsLogger eventLogger;
    // Adds the current package to the stored package list if it is not there yet.
    private void rememberStoragePackage() {
    	if (isStorage) {
    		// The literal "initial" marks that no list has been stored yet, and it is also the
    		// default when the key is missing.
    		String strPkgs = prefs.getString(ApplicationEx.STORAGE_PKG_LIST,"initial");
    		// Any parse or JSON error is swallowed, leaving preferences untouched and packageList
    		// as far as it got.
    		try {
    			JSONArray jsonArray ;
    			boolean contains = false;
    			if (!TextUtils.isEmpty(strPkgs) && strPkgs.equals("initial") ) {
    				jsonArray = new JSONArray();
    				packageList = new JSONArray();
    			}else {
    				// The same string is parsed twice so that jsonArray can be extended while
    				// packageList keeps the list as it was before this call.
    				jsonArray = new JSONArray(strPkgs);
    				packageList = new JSONArray(strPkgs);
    			}
    			
    			// Entries are matched on packageName alone, so a package already present is never
    			// added a second time, even under a different app name.
    			for (int i = 0 ;i < jsonArray.length(); i++) {
    				JSONObject obj = jsonArray.getJSONObject(i);
    				if(obj.optString("packageName").equals(pkgName)){
    					contains = true;
    					break;
    				}
    			}
    			
    			// Only a new package triggers a write; the stored value becomes the old entries
    			// plus one object with packageName and appName.
    			if (!contains) {
    				JSONObject obj = new JSONObject();
    				obj.put("packageName", pkgName);
    				obj.put("appName", appName);
    				jsonArray.put(obj);
    				prefs.edit().putString(ApplicationEx.STORAGE_PKG_LIST, jsonArray.toString()).commit();
    			}
    		}catch(Exception e) {
    			
    		}
    	}
    }
    /**
     * Builds and starts one native ad request for the given index: 0 uses the plain admob unit, 1
     * the admob_ecpm_floor unit and 2 the adx unit, each looked up for this placement and the user
     * type set in loadPriorityList.
     */
    private void loadNativeAd(final int index) {
        String adId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000","UNINSTALL_RESIDUAL_CLEAN_RESULT","admob",userType);
        // Any index other than 1 or 2 keeps the plain admob unit chosen above.
        if(index == 1){
            adId= AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000","UNINSTALL_RESIDUAL_CLEAN_RESULT","admob_ecpm_floor",userType);
        }else if(index == 2){
            adId= AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000","UNINSTALL_RESIDUAL_CLEAN_RESULT","adx",userType);
        }
        AdLoader.Builder builder = new AdLoader.Builder(this, adId);

        // set video options
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        // create native ad options
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        // set your desired native ad options
        builder.withNativeAdOptions(adOptions);

        // implement listener for app install ads

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            // Both loaded callbacks pass the request index on, so the show methods can tell an
            // ecpm-floor ad (1) from the others.
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {

                if (nativeAppInstallAd != null) {
                    AdStatsCollector.getInstance().collectionAdShow();
                    showAppInstallAd(nativeAppInstallAd,index);
                }
            }
        });

        // implement listener for content ads
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                if (nativeContentAd != null) {
                    AdStatsCollector.getInstance().collectionAdShow();
                    showContentAd(nativeContentAd,index);
                }
            }

        });

        // set AdListener
        AdListener adListener = new AdListener() {
            // A failure moves the cycle to the next priority entry, unless the activity is already
            // closing.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (!ResidualCleanDialogActivity.this.isFinishing()) {
                    adFailCount++;
                    loadAdByIndex(adFailCount);
                }
            }

            // Opening the ad counts as a click and closes the dialog, since the ad takes the user
            // away from it.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdStatsCollector.getInstance().collectionAdClick();
                if (!ResidualCleanDialogActivity.this.isFinishing()) {
                    ResidualCleanDialogActivity.this.finish();
                }
            }
        };
        // The listener must be attached before build(), since the built loader reports load
        // failures and ad opens through it.
        AdLoader adLoader = builder.withAdListener(adListener).build();

        adLoader.loadAd(AdRequests.getAdRequestBuilder().build());


    }

    /**
     * Places a loaded app-install ad into the shared fl_adplaceholder container, replacing any
     * earlier ad there, then asks showAdBySource to reveal it; index 1 is shown as
     * admob_ecpm_floor and 0 or 2 as admob.
     */
    private void showAppInstallAd(NativeAppInstallAd nativeAppInstallAd,int adType) {
        nativeAdContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.ad_app_install, null);
        bindAppInstallAd(nativeAppInstallAd, adView);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        // adShown has to be set before showAdBySource, which only reveals the container when this
        // flag and animationDone are both true.
        adShown = true;
        if(adType==1){
            showAdBySource("admob_ecpm_floor");

        }else{
            showAdBySource("admob");

        }


    }

    /**
     * Registers the title, body, call-to-action and media views with the ad view, fills the text
     * assets, and binds the ad last so the registered views are attached to it.
     */
    private void bindAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        VideoController vc = nativeAppInstallAd.getVideoController();

// Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
// VideoController will call methods on this object when events occur in the video
// lifecycle.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_title));
        // The registered views must exist in ad_app_install, since the casts below fail on any
        // other view type.
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        // Populate the Native App Install ad view with the native ad assets.
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        // setNativeAd comes after the asset views are registered and filled, so the ad view knows
        // every child that belongs to it.
        adView.setNativeAd(nativeAppInstallAd);


    }

    /**
     * Does the same as showAppInstallAd for content ads, using the ad_content layout and the same
     * container and index mapping.
     */
    private void showContentAd(NativeContentAd nativeContentAd,int adType) {
        nativeAdContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.ad_content, null);
        bindContentAd(nativeContentAd, adView);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        adShown = true;
        if(adType==1){
            showAdBySource("admob_ecpm_floor");
        }else{
            showAdBySource("admob");
        }
    }

    /**
     * Fills a content ad view; headline and body are parsed as HTML, and String.valueOf turns a
     * null asset into the text "null" rather than failing.
     */
    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_title));
        adView.setImageView(adView.findViewById(R.id.ad_cover_image));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));


        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        // Only the first image is shown, and an empty list leaves the cover image view as the
        // layout defines it.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Reveals the container that belongs to the given source, but only once the ad has loaded and
     * the result animation has ended; called from both sides, so whichever happens last does the
     * reveal. Example: an ad loading at 2 s with the animation ending at 4.4 s returns here early
     * at 2 s, and the call from the animation end shows it.
     */
    private void showAdBySource(String adType) {
        // A null or empty type means no source has started yet, so there is nothing to reveal.
        if (isFinishing() || adType == null || "".equals(adType)) {
            return;
        }
        switch (adType) {
            case "facebook":
                if ( adShown && animationDone) {
                    if (fbAdContainer != null) {
                        fbAdContainer.setVisibility(View.VISIBLE);
                    }
                    if (nativeAdContainer != null) {
                        nativeAdContainer.setVisibility(View.GONE);
                    }
                    adDisplayed = true;
                }
                break;
            case "admob":
                if (animationDone && adShown) {
                    // When the Facebook container is already showing, the admob container stays
                    // hidden and the Facebook ad keeps its place.
                    if (fbAdContainer != null && nativeAdContainer != null && fbAdContainer.getVisibility() == View.VISIBLE) {
                        nativeAdContainer.setVisibility(View.GONE);
                    } else {
                        if (fbAdContainer != null) {
                            fbAdContainer.setVisibility(View.GONE);
                        }
                        if (nativeAdContainer != null) {
                            nativeAdContainer.setVisibility(View.VISIBLE);
                        }
                    }
                    adDisplayed = true;
                }
                break;
            // Unlike the admob case, an ecpm-floor ad always wins over a visible Facebook ad.
            case "admob_ecpm_floor":
                if (animationDone  && adShown) {
                    if (fbAdContainer != null) {
                        fbAdContainer.setVisibility(View.GONE);
                    }
                    if (nativeAdContainer != null) {
                        nativeAdContainer.setVisibility(View.VISIBLE);
                    }
                    adDisplayed = true;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Stores the apk_after_install setting in global preferences; write errors are ignored.
     */
    private void setApkAfterInstall(boolean checked) {
        try {
            ((ApplicationEx) getApplication()).getGlobalSettingPreference()
            .edit().putBoolean("apk_after_install", checked).commit();;
        } catch (Exception e) {

        }

    }

    /**
     * Logs a screen event named after this activity's label, or after its simple class name when
     * the label is empty or equals the app name.
     */
    private void logAppName() {
        try {
            PackageManager pm = getPackageManager();
            // Flag 0 asks for no extra metadata, only the label and class name are needed.
            ActivityInfo activityInfo = pm
                    .getActivityInfo(getComponentName(), 0);
            String label = activityInfo.loadLabel(pm).toString();
            String appLabel = getResources().getString(R.string.app_name);
            if (label == null || "".equals(label) || appLabel.equals(label)) {
                // Example: a class name ending in ".ResidualCleanDialogActivity" gives
                // "ResidualCleanDialogActivity".
                label = activityInfo.name.substring(activityInfo.name.lastIndexOf(".") + 1);

            }

            EventLogger2.logEvent(label);
        } catch (Exception e) {

        }

    }

    /**
     * Starts the ad source at the given priority index. Example with the default list ["facebook",
     * "admob"]: index 0 loads Facebook; an error raises adFailCount to 1 and loads admob; a second
     * error raises it to 2, past the end, and the cycle stops with nothing shown.
     */
    private void loadAdByIndex(int index) {
        try {
            adShown = false;
            adDisplayed = false;
            // An index past the end of the list ends the cycle.
            if (index >= priorityList.size()) return;
            String adType = "facebook";
            try {
                adType = priorityList.get(index);
            }catch (Exception e){
            }
            // Each branch loads only when its source's refresh interval has passed since its last
            // request; otherwise nothing is loaded and the index does not advance.
            if("admob_ecpm_floor".equalsIgnoreCase(adType)){
                if(System.currentTimeMillis()-lastAdmobEcpmLoad > ServerConfig.getInstance().getRefreshInterval("admob","UNINSTALL_RESIDUAL_CLEAN_RESULT") ) {
                    currentAdType = "admob_ecpm_floor";
                    loadNativeAd(1);
                    lastAdmobEcpmLoad = System.currentTimeMillis();
                }
            }else if ("facebook".equalsIgnoreCase(adType)) {
                if(System.currentTimeMillis()-lastFacebookLoad > ServerConfig.getInstance().getRefreshInterval("facebook","UNINSTALL_RESIDUAL_CLEAN_RESULT") ) {
                    currentAdType = "facebook";
                    // The Facebook container is inflated just before the request, because
                    // FacebookAdListener.onAdLoaded ignores the ad when fbAdContainer is still
                    // null.
                    setupAdContainer();
                    loadFacebookAd();
                    lastFacebookLoad = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(adType)) {
                if(System.currentTimeMillis()-lastAdmobLoad > ServerConfig.getInstance().getRefreshInterval("admob","UNINSTALL_RESIDUAL_CLEAN_RESULT") ) {
                    currentAdType = "admob";
                    loadNativeAd(0);
                    lastAdmobLoad = System.currentTimeMillis();
                }
            }else if("adx".equalsIgnoreCase(adType)){
                // The adx branch compares against the admob refresh interval and records its type
                // as admob, so showAdBySource handles it in the admob case.
                if(System.currentTimeMillis()-lastAdxLoad > ServerConfig.getInstance().getRefreshInterval("admob","UNINSTALL_RESIDUAL_CLEAN_RESULT") ) {
                    currentAdType = "admob";
                    loadNativeAd(2);
                    lastAdxLoad = System.currentTimeMillis();
                }
            } else if ("none".equalsIgnoreCase(adType)) {
                // A "none" entry hides both containers and stops the cycle here.
                hideAdContainers();
            } else {
                // An unknown source name is skipped by moving on to the next index.
                adFailCount++;
                loadAdByIndex(adFailCount);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the launch extras, finds the shared views and picks the mode: an empty apkPath means
     * clean mode, any apkPath means APK mode with the done buttons and delete-APK check box.
     */
    private void readIntent() {
        Intent intent = getIntent();
        String apkPath = intent.getStringExtra("apkPath");
        appName = intent.getStringExtra("appName");
        isStorage = intent.getBooleanExtra("isStorage", false);
        pkgName = intent.getStringExtra("pkgName");
        
        // A size of zero or less falls back to 15 bytes, so the message still shows a size.
        long foldSize = intent.getLongExtra("foldSize", 0);
        app = (ApplicationEx) getApplication();
        prefs = app.getGlobalSettingPreference();
        // Example: a missing foldSize extra reads as 0 and becomes 15 here, which formatFileSize
        // renders as a 15-byte value.
        if (foldSize <= 0) foldSize = 15;
        String hintMessage;
        dirList = intent.getStringArrayExtra("dirList");
        contentLayout = findViewById(R.id.content_layout);
        footerLayout = findViewById(R.id.touxin_release_apk_footer_layout);

        messageView = (TextView) findViewById(R.id.touxin_release_apk_other_dialog_message);
        ImageView headImageView = (ImageView) findViewById(R.id.common_dialog_iv);
        FontIconDrawable d = FontIconDrawable.inflate(this, R.xml.ic_security);
        d.setTextColor(getResources().getColor(R.color.htink_international_color_1));
        headImageView.setImageDrawable(d);

        // A transparent window background lets the dialog layout draw its own shape over the
        // screen behind.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (TextUtils.isEmpty(apkPath)) {
            hintMessage = getResources().getString(R.string.dialog_message_1);
            setupCleanButtons();

        } else {

            hintMessage = getResources().getString(R.string.dialog_message_2);
            if (TextUtils.isEmpty(appName)) {
                // Only APK mode has this default name.
                appName = "Application";
            }

            setupDoneButtons();

        }

        // The trailing "&nbsp;" keeps a space after the name once the text is parsed as HTML. In
        // clean mode a missing appName becomes the text "null".
        hintMessage = String.format(hintMessage, appName + "&nbsp;", Formatter.formatFileSize(this, foldSize));
        messageView.setText(Html.fromHtml(hintMessage));

        // These views are used later by startAnimation, which runs after this method and expects
        // them to be set.
        animatedView = findViewById(R.id.iv_result);
        resultPanel = findViewById(R.id.residual_clean_result_panel);
        closeView = findViewById(R.id.residual_clean_layout);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Clean mode: hides the footer, and the clean button starts the delete, the ad cycle and the
     * progress view.
     */
    private void setupCleanButtons() {
        contentLayout.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.GONE);
        cleanButton = (ButtonFillet) findViewById(R.id.touxin_release_apk_sure_button);
        cancelButton = (ButtonFillet) findViewById(R.id.touxin_release_apk_cancel_button);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                                                                                                   
            	// Puts back the list read before rememberStoragePackage added the current package,
            	// dropping that entry if this run added it.
            	if (packageList != null && isStorage){
            		if (!TextUtils.isEmpty(packageList.toString())){
            			prefs.edit().putString(ApplicationEx.STORAGE_PKG_LIST,packageList.toString()).commit();
                	}else {
                		prefs.edit().putString(ApplicationEx.STORAGE_PKG_LIST,"initial").commit();
                	}
            	}
                // Ads start loading at the click, so one may be ready by the time the result view
                // appears.
                resetAdCycle();
                // The true flag marks this as the clean-mode delete request, unlike the false sent
                // from APK mode.
                EventBus.getDefault().post(new DirDeleteTask(dirList, true));

                contentLayout.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                cleanButton.setVisibility(View.GONE);
                findViewById(R.id.ll_cleaning).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_cleaning_indicator).setVisibility(View.VISIBLE);
                // Must be set before either trigger can run, since both timer and bus event call
                // startAnimation only while it is true.
                cleanRunning = true;
                cleanStartTime = System.currentTimeMillis();

                // Fallback: the result appears 4 seconds after the click even if no EmptyModelAD
                // event arrives.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cleanRunning == true) {
                            startAnimation();
                        }
                    }
                }, 4000);

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * APK mode: shows the footer with the check box, and the clean button posts a delete request
     * flagged false and closes at once without animation or ads.
     */
    private void setupDoneButtons() {
        contentLayout.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);
        cleanButton = (ButtonFillet) findViewById(R.id.touxin_release_apk_sure_button);
        cancelButton = (ButtonFillet) findViewById(R.id.touxin_release_apk_cancel_button);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DirDeleteTask(dirList, false));
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteApkCheckBox = (CheckBox) findViewById(R.id.touxin_delete_apk_check_box);
        setupCheckBox();
    }

    /**
     * The check box shows the inverse of apk_after_install: a stored false, or an explicit setting
     * of false, shows it checked, while the default true leaves it unchecked.
     */
    private void setupCheckBox() {
        try {
            if( ((ApplicationEx) getApplication()).getGlobalSettingPreference().getBoolean("apk_after_install", true) == false) {
                deleteApkCheckBox.setChecked(true);
            }else {
                deleteApkCheckBox.setChecked(false);
            }

            deleteApkCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking the box stores false and unchecking stores true, keeping the same
                    // inverse mapping as above.
                    if (((CheckBox) v).isChecked()) {
                        setApkAfterInstall(false);
                    } else {
                        setApkAfterInstall(true);
                    }
                }
            });
        } catch (Exception e){

        }

    }

    /**
     * Loads the source order for this placement; if it cannot be read or is empty, the order falls
     * back to facebook then admob.
     */
    private void loadPriorityList() {
        try {
            priorityList = AdPriorityManager2.initInstance(getApplicationContext(),(ApplicationEx) getApplication()).getPriorityList(getApplicationContext(),"UNINSTALL_RESIDUAL_CLEAN_RESULT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ( priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<String>();
            priorityList.add("facebook");
            priorityList.add("admob");
        }
        // userType must be set before any ad request, because every ad unit lookup passes it.
        userType = AdUtils.getCurrentUserType();
    }

    /**
     * Inflating into fbAdContainer attaches the Facebook layout to it, and the call returns the
     * container itself, so fbAdView refers to the same container.
     */
    private void setupAdContainer() {
        try{
            fbAdContainer = (LinearLayout) findViewById(R.id.fb_ad_container);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            fbAdView = (LinearLayout) inflater.inflate(R.layout.facebook_ad_layout,fbAdContainer);
        }catch (Exception e){

        }

    }

    /**
     * Creates a new Facebook native ad for this placement and loads it with all media cached; the
     * listener compares loaded ads against this field, so only the latest request is shown.
     */
    private void loadFacebookAd() {
        try{
            fbNativeAd = new com.facebook.ads.NativeAd(this,AdIdProvider.getADID(getApplicationContext(), "0000000000000000_0000000000000000","UNINSTALL_RESIDUAL_CLEAN_RESULT","facebook",userType));
            fbNativeAd.setAdListener(new FacebookAdListener());
            fbNativeAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);

        }catch (Exception e){

        }
    }

    private void resetAdCycle() {
        restartAdCycle();
    }

    /**
     * Resets the cycle to the first priority entry and starts loading it.
     */
    private void restartAdCycle() {
        adFailCount = 0;
        loadAdByIndex(adFailCount);
    }

    private void hideAdContainers() {
        if (fbAdContainer != null) {
            fbAdContainer.setVisibility(View.GONE);
        }
        if (nativeAdContainer != null) {
            nativeAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Handles Facebook ad events: a load reveals and fills the ad, an error moves the cycle on,
     * and a click closes the dialog.
     */
    class FacebookAdListener implements com.facebook.ads.AdListener {
        @Override
        public void onAdClicked(Ad ad) {
            // A click logs an event when a logger is set and then closes the dialog.
            AdStatsCollector.getInstance().collectionAdClick();
            if (eventLogger != null) {
                eventLogger.logEvent("fb_ad_click");
            }
            if (!ResidualCleanDialogActivity.this.isFinishing()) {
                ResidualCleanDialogActivity.this.finish();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            AdStatsCollector.getInstance().collectionAdShow();
            try {
                // The identity check ignores callbacks from an older request after fbNativeAd has
                // been replaced.
                if (fbNativeAd != null && fbNativeAd == ad) {
                    if (fbAdContainer != null) {
                        fbNativeAd.unregisterView();
                        // A closing activity leaves the ad unshown and adShown unchanged.
                        if (ResidualCleanDialogActivity.this.isFinishing()) return;
                        adShown = true;
                        // The container is revealed before it is filled by inflateAd; both steps
                        // happen on this callback.
                        showAdBySource("facebook");
                        fbNativeAd.unregisterView();
                        inflateAd(fbNativeAd, fbAdView);
                        fbNativeAd.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // The touch listener does not act on any view and returns false,
                                // so touches pass on to normal click handling.
                                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                    switch (view.getId()) {
                                        default:
                                            break;
                                    }
                                }

                                return false;
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // An error moves to the next priority entry unless the activity is closing.
            try {
                if (!ResidualCleanDialogActivity.this.isFinishing()) {
                    adFailCount++;
                    loadAdByIndex(adFailCount);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    /**
     * Fills the Facebook ad layout inside adView with text, icon and cover media, sizes the media
     * to the screen, registers clickable views and adds the AdChoices badge.
     */
    public void inflateAd(com.facebook.ads.NativeAd nativeAd, View adView) {

        try {
            // Create native UI using the ad metadata.
            TextView nativeAdTitle = (TextView) adView.findViewById(R.id.ad_title);
            // All these views are looked up inside adView, so the ids must exist in
            // facebook_ad_layout.
            TextView nativeAdBody = (TextView) adView.findViewById(R.id.ad_body);
            com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) adView.findViewById(R.id.fb_ad_media);
            Button nativeAdCallToAction = (Button) adView.findViewById(R.id.ad_call_to_action);
            ImageView nativeIcon = (ImageView) adView.findViewById(R.id.ad_icon);
            FrameLayout adChoicesContainer = (FrameLayout)adView.findViewById(R.id.fb_ad_choices_container);

            // Set the Text.
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            // The call-to-action button is made visible here, whatever state the layout leaves it
            // in.
            nativeAdCallToAction.setVisibility(View.VISIBLE);

            nativeAdTitle.setText(nativeAd.getAdTitle());
            nativeAdBody.setText(nativeAd.getAdBody());
            // Download and display the ad icon.
            com.facebook.ads.NativeAd.Image adIcon = nativeAd.getAdIcon();
            // The icon is downloaded and set by the library, not by this method.
            com.facebook.ads.NativeAd.downloadAndDisplayImage(adIcon, nativeIcon);
            // Size the media view from the cover image.
            final com.facebook.ads.NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
            // The cover image's pixel size gives the aspect ratio used below.
            int width = adCoverImage.getWidth();
            int height = adCoverImage.getHeight();
            WindowManager wm = (WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            int displayWidth = dm.widthPixels;
            int displayHeigth = dm.heightPixels;

            // Media is 310dp wide, with height scaled from the cover ratio and capped at a third
            // of the screen height. Example: at density 3 the width is 930 px; a 1200x628 cover
            // gives 930 / 1200 * 628 = 486 px, under a 1920 px screen's cap of 640. A zero width
            // with a positive height gives infinity, which casts to the largest int, so the cap
            // applies.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(310, getResources()), Math.min((int) ((double) DensityUtil.dpToPx(310, getResources()) / width * height), displayHeigth / 3));
            // Set the size.
            nativeAdMedia.setLayoutParams(layoutParams);

            // The ad must be set on the media view after its size, so it draws at the computed
            // size.
            nativeAdMedia.setNativeAd(nativeAd);
            // Register either the whole view or selected child views as clickable.
            if (ServerConfig.getInstance().bannerAdClick.get()) {
                // The server setting decides whether the whole ad view is clickable or only the
                // title, button, body and icon.
                nativeAd.registerViewForInteraction(adView);
            } else {
                List<View> clickableList = new ArrayList<View>();
                clickableList.add(nativeAdTitle);
                clickableList.add(nativeAdCallToAction);
                clickableList.add(nativeAdBody);
                clickableList.add(nativeIcon);
                nativeAd.registerViewForInteraction(adView, clickableList);
            }
            // The AdChoices badge is created once per activity and kept in the field, so later
            // loads reuse the first one.
            if (adChoicesView == null){
                adChoicesView = new AdChoicesView(this, nativeAd, true);
                // The badge is 24dp square, pinned to the top right of its container.
                FrameLayout.LayoutParams adChoicesLayoutParams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(24, getResources()),DensityUtil.dpToPx(24, getResources()));
                adChoicesLayoutParams.gravity = Gravity.TOP |Gravity.RIGHT;
                adChoicesContainer.addView(adChoicesView,adChoicesLayoutParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the dialog window, reads the intent, then loads the priority list and stores the
     * package; the last two rely on the fields readIntent sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NOT_TOUCH_MODAL with WATCH_OUTSIDE_TOUCH lets touches outside the dialog reach the
        // windows behind, and sends this activity ACTION_OUTSIDE for them, which onTouchEvent uses
        // to close.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        ThemeUtils.setTitleColor(this, 2);
        setTheme(R.style.AppThemeDialogActivity_InternationalColor1);
        setContentView(R.layout.activity_delete_apk);

        readIntent();
        loadPriorityList();
        rememberStoragePackage();
        // Registration is needed for onEventMainThread to receive EmptyModelAD events; the check
        // avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        
    }

    /**
     * Unregisters after super so that no bus events reach a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Shows the result when the bus reports, but never earlier than 3 seconds after the clean
     * click. Example: an event 1200 ms after the click posts startAnimation 1800 ms later; an
     * event at 3500 ms starts it at once. Either way the call only runs while cleanRunning is
     * still true.
     */
    public void onEventMainThread(EmptyModelAD task) {
        // Math.abs keeps the elapsed time positive even if the clock moved backwards since the
        // click.
        long timeElapse = Math.abs(System.currentTimeMillis() - cleanStartTime);
        if (timeElapse  > 3000) {
            if (cleanRunning == true) {
                startAnimation();
            }
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cleanRunning == true) {
                        startAnimation();
                    }
                }
            }, Math.abs(3000-timeElapse));

        }
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    /**
     * Logs the screen event each time the activity comes to the front, not only on first creation.
     */
    @Override
    protected void onResume() {

        super.onResume();
        logAppName();


    }

    /**
     * Applies the EventLogger2 settings on every start, before onResume logs the screen event.
     */
    @Override
    protected void onStart() {

        super.onStart();
        EventLogger2.setLogEnabled(false);
        EventLogger2.setLogLevel(android.util.Log.VERBOSE);
        EventLogger2.setLogEvents(true);
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Outside touches and cancels close the dialog, but only while no clean is in progress; they
     * are returned as not handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((MotionEvent.ACTION_OUTSIDE == event.getAction())
                || (MotionEvent.ACTION_CANCEL == event.getAction())) {
            if (!cleanRunning)
                finish();
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shrinks the indicator to nothing in 400 ms, then at the end switches to the completed title
     * and result view and grows it back after a 400 ms delay. Clearing cleanRunning first makes
     * any later timer or event call a no-op.
     */
    public void startAnimation() {
        cleanRunning = false;

        animatedView.animate()
                .scaleX(0).scaleY(0)
                .setDuration(400)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        ((TextView) findViewById(R.id.title)).setText(getString(R.string.residual_clean_completed));
                        // The progress block is swapped for the result block while the indicator
                        // is at zero scale, so the switch is hidden.
                        findViewById(R.id.ll_clean_progress).setVisibility(View.GONE);
                        findViewById(R.id.ll_clean_result).setVisibility(View.VISIBLE);
                        findViewById(R.id.iv_result).setBackgroundDrawable(getResources().getDrawable(R.drawable.bac_floor));
                        resultPanel.setVisibility(View.VISIBLE);
                        // The listener is cleared so the grow animation does not run this end
                        // callback again.
                        animatedView.animate()
                                .scaleX(1).scaleY(1)
                                .setDuration(400)
                                .setStartDelay(400)
                                .setListener(null)
                                .start();
                        // Setting this lets showAdBySource reveal an ad already loaded; a later
                        // load reveals itself when its callback calls showAdBySource.
                        animationDone = true;
                        // Without a network connection, tapping the result layout closes the
                        // dialog, since no ad is expected.
                        if (!AppLockUtil.isNetworkConnected(ResidualCleanDialogActivity.this)) {
                            closeView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (!ResidualCleanDialogActivity.this.isFinishing()) {
                                        ResidualCleanDialogActivity.this.finish();
                                    }
                                }
                            });
                        }
                        // Reveals the ad of the current source if it has already loaded.
                        showAdBySource(currentAdType);
                        Handler handler = new Handler();
                        // Closes the dialog 5 seconds after the result appears unless an ad has
                        // been displayed by then.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!ResidualCleanDialogActivity.this.isFinishing() && !adDisplayed) {
                                    ResidualCleanDialogActivity.this.finish();
                                }
                            }
                        }, 5000);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();


    }
}
