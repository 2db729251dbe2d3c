/*
 * Runs a CPU cooling screen that plays a looping scan animation, waits for a process list to
 * arrive over EventBus, shows that list with a temperature reading, and then hands off to
 * CleanResultActivity. onCreate reads the launch extras, builds the views and registers for
 * events. It then either posts a FlagHolder request, at once or after 4.5 s, or only marks the
 * data as loaded after 4.5 s. Every path to the result page sends BoostHandler a message with mode
 * 0, 1 or 2, and openResultPage acts only on the first. Alongside this it walks an ordered list of
 * interstitial placements, loading one AdMob or Facebook ad, storing it in ApplicationEx once
 * loaded and moving to the next placement when loading fails.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.AdUtils;
import com.fentedex.util.NotifyUtil;
import com.fentedex.util.ads.AdIdProvider;
import com.fentedex.util.theme.ThemeUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.ads.AdReporter;
import com.dalrotor.removal.for_.android.ads.AdRequests;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.manager.WarningMsgManager;
import com.dalrotor.removal.for_.android.model.adapter.ProcessListAdapter;
import com.dalrotor.removal.for_.android.model.event.ContentHolder;
import com.dalrotor.removal.for_.android.model.event.FlagHolder;
import com.dalrotor.removal.for_.android.model.event.PackageNameHolder;
import com.dalrotor.removal.for_.android.model.event.EmptyModelL;
import com.dalrotor.removal.for_.android.model.event.EmptyModelM;
import com.dalrotor.removal.for_.android.model.bean.ProcessInfo;
import com.dalrotor.removal.for_.android.view.ButtonFillet;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CPUBoostActivity extends SystemDialogWatchActivity {
    TranslateAnimation upAnimation;
    TranslateAnimation downAnimation;
    ApplicationEx application;
    TextView statusText;
    View emptyIcon;
    TextView countText;
    View resultContainer;
    TextView resultHint;
    private ProcessListAdapter adapter;
    private List<ProcessInfo> processList;
    private ListView listView;
    private View scanView;
    private View doneView;
    private View loadingView;
    private View resultView;
    private ButtonFillet actionButton;
    private TextView temperatureText;
    private TextView processCountText;
    /**
     * Holds the last positive reading used for display and starts at 0; a non-positive global
     * reading leaves it and the text unchanged.
     */
    private int temperature;
    /**
     * Chooses the CPU reading (1), the battery reading (2) or the empty state (0), and picks the
     * status title. It starts from the intent's "click" extra (default 1), and isFromNotification
     * may replace it with the stored notify_click_type.
     */
    private int clickType;
    private AdReporter boostHelper;
    private int warningType;
    private boolean fromWidget;
    /**
     * Gates back navigation and the common-layout tap, and tells the down sweep to stop looping.
     * It is set by a ContentHolder event or by the 4.5 s fallback, and cleared by initAdapter and
     * by the main-screen branch of onBackPressed.
     */
    private boolean dataLoaded = false;
    private boolean canGoBack = false;
    private boolean fromSide = false;
    private boolean toMain = false;
    private boolean isFromSmartLock;
    private BoostHandler handler;
    /**
     * Only ever grows: each skipped entry or failed load advances it by one, so no placement is
     * tried twice.
     */
    private int adIndex = 0; //记录当前位置
    /**
     * Ordered placement names for the interstitial slot; loadPriorityList never leaves it null.
     */
    private List<String> priorityList;
    /**
     * Set by the first openResultPage call so that later calls do nothing; whichever path reaches
     * the result page first wins.
     */
    boolean interstitialShown = false;
    /**
     * Filled in loadPriorityList and passed to every ad ID lookup, so it is null until that method
     * has run.
     */
    private String userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_boost);

        boostHelper = new AdReporter(this);
        handler = new BoostHandler(this);

        application = (ApplicationEx) getApplication();
        // Selects which FlagHolder, if any, is posted below; a missing extra reads as 0.
        int from = getIntent().getIntExtra("from", 0);
        clickType = getIntent().getIntExtra("click", 1);
        // Values 1 and 2 also post a click notification below, and any non-zero value makes back
        // navigation return to MainActivity.
        warningType = getIntent().getIntExtra("fromWarning", 0);
        fromWidget = getIntent().getBooleanExtra("fromWidget", false);
        toMain = getIntent().getBooleanExtra("tomain", false);
        fromSide = getIntent().getBooleanExtra("side", false);
        isFromSmartLock = getIntent().getBooleanExtra("isFromSmartLock", false);

        if (fromSide) {
            TextView cancel = (TextView) findViewById(R.id.tv_cancel);
            cancel.setText(R.string.cpu_clean);
        }


        initViews();

        // greenrobot EventBus rejects registering the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // The Timer tasks run on the Timer's own thread, so FlagHolder is posted off the main
        // thread, and each task cancels its Timer so that thread ends after one run. Launches that
        // isFromNotification accepts wait 4.5 s, leaving the scan animation time to play; all
        // others post at once.
        if (from == 0) {
            final Timer mTimer = new Timer();
            if (isFromNotification()) {
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new FlagHolder(1));
                        mTimer.cancel();
                    }
                }, 4500);
            } else {
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new FlagHolder(1));
                        mTimer.cancel();
                    }
                }, 0);
            }
        } else if (from == 1) {
            final Timer mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new FlagHolder(2));
                    mTimer.cancel();
                }
            }, 4500);
        } else {
            // For any other "from" value nothing is requested; this Handler is created on the main
            // thread, so after 4.5 s dataLoaded flips there, ending the scan loop and enabling
            // back.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dataLoaded = true;
                }
            }, 4500);
        }

        if (warningType == 1) {
            NotifyUtil.postClickNotify(this, 2);
            WarningMsgManager.cancelWarningMsgCommit();

        } else if (warningType == 2) {
            NotifyUtil.postClickNotify(this, 5);
            WarningMsgManager.cancelWarningMsgCommit();
        }

        saveLastBoostTime();

        long firstLaunchTime = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("first_launch_time", 0);
        // 24*60*60*1000 = 86,400,000 ms fits in an int. A missing first_launch_time reads as 0, so
        // the difference is the whole clock value and the event is not logged.
        if (System.currentTimeMillis() - firstLaunchTime <= 24 * 60 * 60 * 1000) {
            EventLogger2.logEvent("Device Cooler in first day");
        }

        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("alreadyCPUBoost", true).apply();

        // Ad loading starts last, once the views and event registration are in place; nothing here
        // waits for it.
        loadInterstitial();
    }

    private void loadInterstitial() {
        try {
            // loadPriorityList replaces null with an empty list, so only emptiness is checked; the
            // catch drops any failure silently and the screen works without an ad.
            loadPriorityList();
            if (priorityList != null && priorityList.size() >= 1) {
                tryShowInterstitial(adIndex);
            }
        } catch (Exception e) {

        }
    }

    private void tryShowInterstitial(final int index) {
        // The bound uses adIndex while the entry is read with index; every caller passes adIndex,
        // so the two match. Example: for ["x", "fb_inter1", "admob_inter2"], "x" is skipped,
        // "fb_inter1" loads, and a Facebook error moves on to index 2.
        if (adIndex < priorityList.size()) {
            // AdMob names match case-insensitively and Facebook names exactly. When
            // isShowInterstitialAd returns false the walk stops without advancing adIndex.
            if (priorityList.get(index).equalsIgnoreCase("admob_interstitial") || priorityList.get(index).equalsIgnoreCase("admob_inter1") || priorityList.get(index).equalsIgnoreCase("admob_inter2")) {
                if (AdPriorityManager2.isShowInterstitialAd()) {
                    loadAdmobInterstitial(priorityList.get(index));
                }
            } else if (priorityList.get(index).equals("fb_interstitial") || priorityList.get(index).equals("fb_inter1") || priorityList.get(index).equals("fb_inter2")) {
                if (AdPriorityManager2.isShowInterstitialAd()) {
                    loadFacebookInterstitial(priorityList.get(index));
                }
            } else {
                // Unknown names are skipped by recursion, at most one level per remaining entry.
                adIndex++;
                tryShowInterstitial(adIndex);
            }
        }
    }

    private void loadAdmobInterstitial(String placement) {
        final InterstitialAd interstitialAd = new InterstitialAd(CPUBoostActivity.this);

        // The ad unit ID comes from AdIdProvider, given a default ID, the result slot name, the
        // placement and the user type.
        if (placement.equalsIgnoreCase("admob_inter1"))
            interstitialAd.setAdUnitId(AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "CPU_BOOST_RESULT", placement, userType));
        else if (placement.equalsIgnoreCase("admob_inter2"))
            interstitialAd.setAdUnitId(AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "CPU_BOOST_RESULT", placement, userType));
        else
            interstitialAd.setAdUnitId(AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "CPU_BOOST_RESULT", placement, userType));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // This callback is the fallback chain: a failed load hands the next placement to
                // tryShowInterstitial.
                adIndex++;
                tryShowInterstitial(adIndex);
            }

            @Override
            public void onAdLoaded() {

                // The loaded ad is not shown here; it is stored on the application object, and any
                // exception is swallowed.
                try {
                    if (getApplication() != null) {
                        ((ApplicationEx) getApplication()).setInterstitialAd(interstitialAd);
                    }
                } catch (Exception e) {

                }
            }
        });
        AdRequest adRequest = AdRequests.getAdRequestBuilder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void loadPriorityList() {
        try {
            // If this throws, priorityList keeps its earlier value (null on the first call), and
            // the check below turns null or empty into an empty list.
            priorityList = AdPriorityManager2.initInstance(getApplicationContext(), (ApplicationEx) getApplication()).getPriorityList(getApplicationContext(), "CPU_BOOST_RESULT_INTER");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<String>();
        }
        userType = AdUtils.getCurrentUserType();
    }

    /**
     * Modes: 0 comes from the action button and adds "boost" = 1; 1 comes from the end of the scan
     * animation and stops the animations first; 2 comes from an empty process list. Each mode
     * clears the task above the result page and finishes this activity; any other mode value does
     * nothing after setting the guard.
     */
    private void openResultPage(int from) {
        if (!interstitialShown) {
            interstitialShown = true;
            if (from == 0) {
                Intent intent = new Intent(CPUBoostActivity.this, CleanResultActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("result_mode", 2);
                intent.putExtra("side", fromSide);
                intent.putExtra("boost", 1);
                intent.putExtra("click", clickType);
                intent.putExtra("tomain", toMain);
                intent.putExtra("fromWarning", warningType);
                intent.putExtra("isFromSmartLock", isFromSmartLock);
                startActivity(intent);
                finish();
            } else if (from == 1) {
                stopAnimations();
                Intent intent = new Intent(CPUBoostActivity.this, CleanResultActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("result_mode", 2);
                intent.putExtra("side", fromSide);
                intent.putExtra("click", clickType);
                intent.putExtra("tomain", toMain);
                intent.putExtra("fromWarning", warningType);
                intent.putExtra("isFromSmartLock", isFromSmartLock);
                startActivity(intent);
                finish();
            } else if (from == 2) {
                Intent intent = new Intent(CPUBoostActivity.this, CleanResultActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("result_mode", 2);
                intent.putExtra("side", fromSide);
                intent.putExtra("click", clickType);
                intent.putExtra("fromWarning", warningType);
                intent.putExtra("tomain", toMain);
                intent.putExtra("isFromSmartLock", isFromSmartLock);
                startActivity(intent);
                finish();
            }
        }
    }


    private void loadFacebookInterstitial(final String placement) {
        String adId;
        // These two placements get an empty default ID. If the lookup also yields an empty ID, the
        // walk moves to the next placement and returns before any ad object is built.
        if (placement.equals("fb_inter1") || placement.equals("fb_inter2")) {
            adId = AdIdProvider.getADID(getApplicationContext(), "", "CPU_BOOST_RESULT", placement, userType);
            if (TextUtils.isEmpty(adId) || adId.equals("")) {
                adIndex++;
                tryShowInterstitial(adIndex);
                return;
            }
        } else {
            // Any other Facebook placement name falls back to a fixed default placement ID.
            adId = AdIdProvider.getADID(getApplicationContext(), "YOUR_FB_PLACEMENT_ID", "CPU_BOOST_RESULT", placement, userType);
        }
        final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(CPUBoostActivity.this, adId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A load error passes control to the next placement, as in the AdMob path.
                adIndex++;
                tryShowInterstitial(adIndex);
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Stores both the ad and its placement name on ApplicationEx; it is not displayed
                // here.
                try {
                    if (interstitialAd != null && getApplication() != null) {
                        ((ApplicationEx) getApplication()).setInterstitialAdFB(interstitialAd);
                        ((ApplicationEx) getApplication()).setInterstitialAdType(placement);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    private void initViews() {
        loadingView = findViewById(R.id.view_loading);
        resultView = findViewById(R.id.view_result);
        actionButton = (ButtonFillet) findViewById(R.id.btn_action);
        // The button is the only way the process list leads to finishBoost.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishBoost();
            }
        });

        ImageView boostIcon = (ImageView) findViewById(R.id.iv_icon);
        boostIcon.setImageDrawable(FontIconDrawable.inflate(this, R.xml.ic_cpu_boost));
        initAnimations();
        initResultViews();
        initCountViews();
        initAdapter();

        // showScanning is the only place that starts the scan animation. When it is not called,
        // the loop never runs and the loading view keeps whatever visibility the layout gives it.
        if (isFromNotification()) {
            showScanning();
        }
    }

    /**
     * Returns true unless the intent carries a CPU or temperature notification extra and that
     * notification is at least two hours old. With those extras it also replaces clickType from
     * preferences, after initAnimations has already chosen the status title from the intent value.
     */
    private boolean isFromNotification() {
        boolean isFromNotification = true;
        if (getIntent().hasExtra("fromCPUNotify") || getIntent().hasExtra("fromTemperatureNotify")) {
            clickType = application.getGlobalSettingPreference().getInt("notify_click_type", 0);

            // Both times are in whole seconds; a missing show time reads as 0 and counts as stale.
            // Example: shown at 1,000,000 and now 1,007,200 gives 7200 = 2*60*60, which returns
            // false; at 1,007,199 it returns true.
            long time_noNew_noShortcut = getIntent().getLongExtra("fromNotifyShowTime", 0);
            long now = System.currentTimeMillis() / 1000;
            if (now - time_noNew_noShortcut >= 2 * 60 * 60) {
                isFromNotification = false;
            }

        }
        return isFromNotification;
    }

    private void initCountViews() {
        emptyIcon = findViewById(R.id.iv_result_icon);
        countText = (TextView) findViewById(R.id.tv_result);
    }

    /**
     * Hides the result panel and the button, then starts the upward sweep, whose end listener
     * chains into the downward one.
     */
    private void showScanning() {
        loadingView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);

        scanView.startAnimation(upAnimation);
    }

    private void initResultViews() {
        temperatureText = (TextView) findViewById(R.id.tv_temperature);
        processCountText = (TextView) findViewById(R.id.tv_process_count);
        listView = (ListView) findViewById(R.id.lv_process);
        resultContainer = findViewById(R.id.cl_result);
        resultHint = (TextView) findViewById(R.id.tv_hint);
    }

    private void initAnimations() {
        View common_layout = findViewById(R.id.layout_common);
        statusText = (TextView) findViewById(R.id.tv_clean_status);

        // Click type 2 gets the alert title; every other value, including 0, gets the info title.
        if (clickType == 2) {
            statusText.setText(getResources().getString(R.string.cpu_alert_title));
        } else {
            statusText.setText(getResources().getString(R.string.cpu_info_title));
        }


        common_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap backs out only once dataLoaded is true, so it does nothing during the
                // scan.
                if (dataLoaded) {
                    onBackPressed();
                }
            }
        });

        ImageView flash_on = (ImageView) super.findViewById(R.id.top_bar_right);
        FontIconDrawable drawable = FontIconDrawable.inflate(this, R.xml.ic_setting);
        // The settings icon is tinted with the current theme colour.
        drawable.setTextColor(ThemeUtils.getThemColor());
        flash_on.setImageDrawable(drawable);


        ImageView backImg = (ImageView) findViewById(R.id.iv_menu);
        backImg.setImageDrawable(FontIconDrawable.inflate(this, R.xml.ic_arrow_back));

        scanView = findViewById(R.id.layout_process_scanning);
        doneView = findViewById(R.id.layout_process_done);

        scanView.setVisibility(View.VISIBLE);
        doneView.setVisibility(View.GONE);

        // x stays at 0; y runs from half the parent's height above to a full parent height below,
        // linearly over 1000 ms, once per start.
        upAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -0.5f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
        upAnimation.setDuration(1000);
        upAnimation.setRepeatCount(0);//动画的反复次数
        upAnimation.setInterpolator(new LinearInterpolator());

        // The mirror of upAnimation: y runs from half the parent's height below to a full parent
        // height above.
        downAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.5f,
                TranslateAnimation.RELATIVE_TO_PARENT, -1.0f);
        downAnimation.setDuration(1000);
        downAnimation.setRepeatCount(0);//动画的反复次数
        downAnimation.setInterpolator(new LinearInterpolator());

        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The isFinishing check keeps the chain from restarting on a closing screen; it
                // swaps the scanning layout for the done layout before the downward sweep.
                if (!isFinishing()) {
                    try {
                        doneView.setVisibility(View.VISIBLE);
                        scanView.setVisibility(View.GONE);

                        if (downAnimation != null) {
                            doneView.startAnimation(downAnimation);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        downAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // The scan animation ping-pongs up and down until dataLoaded is set. It then asks the
            // handler to open the result page with mode 1 instead of starting another cycle,
            // unless a list arrived (stopAnimations): the list waits for the user's tap.
            @Override
            public void onAnimationEnd(Animation animation) {
                // stopAnimations nulls this field, so returning here also ensures the mode-1
                // message is never sent after a list has been shown.
                if (upAnimation == null) {
                    return;
                }
                if (!dataLoaded && !isFinishing()) {
                    try {
                        scanView.setVisibility(View.VISIBLE);
                        doneView.setVisibility(View.GONE);

                        if (upAnimation != null) {
                            scanView.startAnimation(upAnimation);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        Message message = Message.obtain();
                        message.what = 0;
                        // The Integer 1 selects mode 1 in openResultPage.
                        message.obj = 1;
                        handler.sendMessage(message);
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Nulling both fields ends the ping-pong, because each end listener checks them before
     * starting the next sweep.
     */
    private void stopAnimations() {
        try {
            upAnimation = null;
            downAnimation = null;
            scanView.setVisibility(View.GONE);
            doneView.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Shows the temperature from ApplicationEx.globalCpuTemp for click type 1 and
     * ApplicationEx.globalBatteryTemp for click type 2, but only when that value is positive.
     * Otherwise the text is left unchanged. The value is treated as Celsius and converted for
     * Fahrenheit users. Click type 0 shows the empty state with the top-info button text. Other
     * values leave the views as they are.
     */
    private void updateTemperatureUI() {

        if (clickType == 1) {
            if (ApplicationEx.globalCpuTemp > 0) {
                temperature = ApplicationEx.globalCpuTemp;
                if (application.isCelsius()) {
                    temperatureText.setText(temperature + "℃");
                } else {
                    temperatureText.setText(BatteryUtil.temperatureConvert2Fahrenheit(temperature) + "℉");
                }
            }

            // Swaps the loading panel for the results, shows the list container and hint, and
            // hides the empty icon; click type 2 does the same below.
            loadingView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);

            actionButton.setVisibility(View.VISIBLE);

            resultContainer.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.GONE);
            resultHint.setVisibility(View.VISIBLE);
        } else if (clickType == 2) {
            if (ApplicationEx.globalBatteryTemp > 0) {
                temperature = ApplicationEx.globalBatteryTemp;
                if (application.isCelsius()) {
                    temperatureText.setText(temperature + "℃");
                } else {
                    temperatureText.setText(BatteryUtil.temperatureConvert2Fahrenheit(temperature) + "℉");
                }
            }

            loadingView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);

            actionButton.setVisibility(View.VISIBLE);

            resultContainer.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.GONE);
            resultHint.setVisibility(View.VISIBLE);
        } else if (clickType == 0) {
            loadingView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);

            actionButton.setVisibility(View.VISIBLE);
            // In the empty state the button text changes, but its click still runs finishBoost.
            actionButton.setText(getResources().getString(R.string.cpu_top_info));

            resultContainer.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.VISIBLE);
            resultHint.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the activity's label when it is non-empty and differs from the app name, otherwise the
     * simple class name; any lookup failure is ignored.
     */
    private void logActivityEvent() {
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(
                    getComponentName(), 0);

            String className = activityInfo.loadLabel(pm).toString();

            String name = getResources().getString(R.string.app_name);
            if (className != null && !"".equals(className)
                    && !name.equals(className)) {
                EventLogger2.logEvent(className);
            } else {
                String activityName = activityInfo.name;
                // Example: "a.b.CPUBoostActivity" becomes "CPUBoostActivity"; a name without a dot
                // gives lastIndexOf -1, so the whole name is kept.
                EventLogger2.logEvent(activityName.substring(activityName
                        .lastIndexOf(".") + 1));
            }
        } catch (Exception e) {
        }
    }

    /**
     * The adapter keeps this list instance, and later events append to it, so notifyDataSetChanged
     * in updateUI sees the new rows.
     */
    private void initAdapter() {
        dataLoaded = false;
        processList = new ArrayList<>();
        adapter = new ProcessListAdapter(this, processList);
        listView.setAdapter(adapter);
    }

    private void finishBoost() {

        // For each process, posts an EmptyModelM and then that process's package name, and
        // afterwards opens the result page in mode 0.
        for (int i = 0; i < processList.size(); i++) {
            PackageNameHolder holder = new PackageNameHolder();
            holder.setPkgName(processList.get(i).getProcess_PackgeName());
            EventBus.getDefault().post(new EmptyModelM());
            EventBus.getDefault().post(holder);
        }

        // The message is sent after all events are posted; the Integer 0 selects mode 0, which
        // adds the "boost" extra.
        Message message = Message.obtain();
        message.what = 0;
        message.obj = 0;
        handler.sendMessage(message);
    }

    private void saveLastBoostTime() {
        long current = System.currentTimeMillis();
        // commit writes synchronously, unlike the apply calls in onCreate.
        application.getGlobalSettingPreference().edit().putLong("last_cpu_boost_time", current).commit();
    }

    @Override
    public void onBackPressed() {
        // Widget, warning and main-screen launches return to MainActivity. Clearing dataLoaded
        // keeps the second check from calling super again. Any other launch ignores back until
        // data has loaded.
        if (toMain || fromWidget || warningType != 0) {
            dataLoaded = false;
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            super.onBackPressed();

        }

        if (dataLoaded && !fromWidget) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps a queued result-page request from acting after
        // destruction.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus delivers this on the main thread. Any ContentHolder sets dataLoaded. A non-empty
     * one appends to the list, so repeated events add up, stops the animations and shows the
     * temperature panel. A null or empty one opens the result page in mode 2.
     */
    public void onEventMainThread(ContentHolder holder) {
        dataLoaded = true;
        if (holder.getContent() != null && holder.getContent().size() > 0) {
            processList.addAll(holder.getContent());
            if (processList.size() == 1) {
                countText.setText(getString(R.string.cpu_result_tip, processList.size()));
            } else {
                countText.setText(getString(R.string.cpu_result_tip, processList.size()));
            }

            updateUI();
            stopAnimations();
            updateTemperatureUI();
        } else {
            Message message = Message.obtain();
            message.what = 0;
            message.obj = 2;
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logActivityEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // These logger settings are applied again on every start.
        EventLogger2.setLogEnabled(false);
        EventLogger2.setLogLevel(2);
        EventLogger2.setLogEvents(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posted each time the screen leaves the foreground, including on the way to the result
        // page.
        EventBus.getDefault().post(new EmptyModelL());
    }

    public void updateUI() {
        // Shows the accumulated total of processes, not just the latest batch.
        processCountText.setText(String.valueOf(processList.size()));
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds only a weak reference, so queued messages don't keep a destroyed activity alive;
     * messages are dropped once it is collected or finishing.
     */
    static class BoostHandler extends Handler {

        private WeakReference<CPUBoostActivity> activityRef;

        private BoostHandler(CPUBoostActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CPUBoostActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                try {
                    switch (msg.what) {
                        case 0:
                            // obj must be an Integer; any other type throws a ClassCastException
                            // that the catch below swallows.
                            activity.openResultPage(((Integer) msg.obj).intValue());
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {

                }
            }
        }
    }
}
