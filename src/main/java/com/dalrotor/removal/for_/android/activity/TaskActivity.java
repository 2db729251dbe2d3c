/*
 * Runs a memory-boost screen. It asks a background scan service for running processes over
 * EventBus, merges the reported processes by package into collectedProcesses, and shows them as a
 * checkable list under an animated RAM gauge. onStart polls the service until the scan starts.
 * MessageHolder2 events add rows, IntPair events move the progress bar, and an IntHolder with
 * status 2 builds the final sorted list and enables the boost button. Row dialogs let the user
 * whitelist, remove, force stop or toggle auto start; the lookups and root commands run on worker
 * threads and report back through messageHandler. finishBoost posts the checked processes for
 * killing and opens CleanResultActivity, and an interstitial is preloaded by walking a priority
 * list of ad sources.
 */
package com.dalrotor.removal.for_.android.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.CachePaths;
import com.fentedex.util.DateUtils;
import com.fentedex.util.AdUtils;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.FlipAnimator;
import com.fentedex.util.ImageLoader;
import com.fentedex.util.ListViewUtils;
import com.fentedex.util.NotifyUtil;
import com.fentedex.util.ShortcutUtil;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.ads.AdIdProvider;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.theme.ThemeUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.ads.AdReporter;
import com.dalrotor.removal.for_.android.ads.AdRequests;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.manager.FloatingTipManager;
import com.dalrotor.removal.for_.android.manager.WarningMsgManager;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.bean.ProcessInfo;
import com.dalrotor.removal.for_.android.model.event.AppIdHolder;
import com.dalrotor.removal.for_.android.model.event.IntHolder;
import com.dalrotor.removal.for_.android.model.event.IntPair;
import com.dalrotor.removal.for_.android.model.event.LoadDataEvent;
import com.dalrotor.removal.for_.android.model.event.MessageHolder2;
import com.dalrotor.removal.for_.android.model.event.PackageNameHolder2;
import com.dalrotor.removal.for_.android.model.event.ScanRequestEvent;
import com.dalrotor.removal.for_.android.model.event.ScanStartedEvent;
import com.dalrotor.removal.for_.android.model.event.TaskInfo;
import com.dalrotor.removal.for_.android.model.event.TaskReturnEvent;
import com.dalrotor.removal.for_.android.model.event.TextHolder;
import com.dalrotor.removal.for_.android.model.holder.AppItem;
import com.dalrotor.removal.for_.android.model.holder.ClearItem;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.JunkProgressBar;
import com.dalrotor.removal.for_.android.view.ListPopup;
import com.dalrotor.removal.for_.android.view.PopupMenu;
import com.dalrotor.removal.for_.android.view.dialog.AppDisableDialog;
import com.dalrotor.removal.for_.android.view.dialog.ClipboardCleanDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.androidquery.AQuery;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskActivity extends SystemDialogWatchActivity {
    private AQuery viewQuery;
    private SharedPreferences globalPrefs;

    // widgets
    ListView processList;
    Dialog detailDialog;
    Dialog longPressDialog;
    ImageView dialogIcon;
    TextView dialogTitle;
    TextView dialogStatus;
    TextView dialogHint;
    /**
     * Component map of the auto-start record that loadAutoStartInfo matched for the package in the
     * detail dialog. It is written on the lookup thread, and autoStartAll later runs one root
     * command per key.
     */
    Map<String, List<String>> autoStartEntries;
    /**
     * Component list from the same matched record, assigned together with autoStartEntries.
     */
    List<String> autoStartFlags;
    private ProcessAdapter processAdapter;
    Dialog autoStartDialog;
    ButtonFillet autoStartToggleButton;
    View autoStartView;
    Dialog infoDialog;
    ButtonFillet killButton;
    ButtonFillet cancelButton;
    ImageView appIcon;
    TextView nameText;
    TextView summaryText;
    TextView memText;
    ImageView whitelistIcon;
    TextView whitelistText;
    ImageView forceStopIcon;
    TextView forceStopText;
    View autoStartRow;
    ImageView autoStartIcon;
    TextView autoStartStatusText;
    ImageView detailStatusIcon;
    ButtonFillet longPressButton;
    ImageView longPressIcon;
    TextView longPressText;
    TextView tipText;
    private ButtonFillet boostButton;
    TextView infoTitle;
    TextView infoBody;
    LinearLayout infoContainer;
    ButtonFillet infoOkButton;
    ButtonFillet infoCloseButton;
    private View autoStartInfo;
    private View autoStartDivider;
    private ButtonFillet autoStartOkButton;
    private AdReporter cmdHelper;

    /**
     * Recreated for each detail dialog by showAutoStartProgress and again by showAutoStartStatus.
     * It is shown while auto-start commands run and is dismissed by messageHandler (what 0 or 2)
     * or by the 10 second watchdog in autoStartAll.
     */
    private AppDisableDialog progressDialog;

    private ListPopup overflowMenu;
    private PackageRemovedReceiver packageReceiver;

    /**
     * Ordered ad source names from the priority list; interstitialIndex marks the entry being
     * tried, and each failure moves it forward by one.
     */
    private List<String> interstitialIds;
    private String userType;
    /**
     * The "fromWarning" intent extra. Value 1 triggers notification-click logging and cancels the
     * pending warning in onCreate, and the value is forwarded to the result screen.
     */
    private int warningSource;
    /**
     * True on API 26 and later. It switches off the scan polling in onStart and makes onResume
     * call finishBoost straight away, which then skips the kill step.
     */
    private boolean isOreoOrLater;

    // memory info
    TextView memUsageText;
    JunkProgressBar junkProgress;

    // results data
    private List<AppInfo2> processes = null;
    /**
     * Holds one entry per package for the whole scan; processes is rebuilt from it when a batch
     * refreshes and when the scan finishes.
     */
    private List<AppInfo2> collectedProcesses = null;
    /**
     * Counts new packages since the last partial refresh. The check runs before the increment, so
     * with batchSize 7 the list refreshes on the 8th new package, then on the 15th, the 22nd and
     * so on.
     */
    private int batchCount = 0;
    private int batchSize = 7;
    /**
     * isDestroyed, gotEvent and dataLoaded are read by the polling thread started in onStart and
     * decide when it stops posting scan requests.
     */
    boolean isDestroyed = false;
    boolean dataLoaded = false;
    /**
     * Set only when scan status 2 arrives. Before that, finishBoost returns early (below API 26)
     * and IntPair progress events are applied.
     */
    boolean scanFinished = false;
    boolean gotEvent = false;
    /**
     * True when the looked-up app has auto start off. It picks the toggle button's label, and
     * autoStartAll passes its negation to the root command, so the toggle flips the current state.
     */
    boolean autoStartDisabled = false;
    /**
     * Byte total of the checked rows, recomputed by updateMemoryTotals. selectedBytes is forwarded
     * to the result screen as "boostResult", and selectedMemory is its int form used for labels.
     */
    int selectedMemory = 0;
    long selectedBytes = 0;
    private ProcessInfo processInfo = null;
    /**
     * Last status from an IntHolder event: 1 clears the visible list and 2 finalizes it.
     */
    private int scanStatus = 0;
    Intent pendingIntent = null;
    /**
     * True while the detail dialog holds a found auto-start record; a click on autoStartRow
     * consumes it and opens the auto-start dialog.
     */
    boolean autoStartPending = false;
    /**
     * forceStopRequested and restartNotifyPending make checkAutoStartResult, run from onResume,
     * look for a package that has stopped running after the user left for a force-stop screen.
     */
    boolean forceStopRequested = false;
    boolean restartNotifyPending = false;
    /**
     * Used RAM as a rounded percentage; it is the end value of the gauge animation in loadRam and
     * picks the colour band in getGradientColor.
     */
    private int memPercent = 0;
    AppUtils2 autoStartManager;
    /**
     * Cleared by the watchdog thread in autoStartAll and set by messageHandler when a command
     * reports back; if it is still false after 10 seconds, the watchdog dismisses the progress
     * dialog itself.
     */
    private boolean autoStartResponded = false;
    private boolean unusedFlag = false;
    private ApplicationEx appInstance = null;
    private boolean fromSmartLock;
    private int fromDeviceInfo = 0;
    private long staleThresholdMs = 48L * 60 * 60 * 1000; // 48 hours
    /**
     * Index into interstitialIds of the ad source being tried. It only grows, so sources that have
     * been skipped are not retried while this activity lives.
     */
    private int interstitialIndex = 0;
    LayoutInflater inflater;

    ViewFlipper resultFlipper;

    /**
     * Row taps open the detail dialog for that position.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> listview, View view, int pos, long id) {
            showProcessDialog(pos);
        }
    };

    /**
     * Returning true consumes the long press, so the plain click listener does not also fire for
     * the same gesture.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> listview, View view, int pos, long id) {
            showProcessLongDialog(pos);
            return true;
        }
    };
    View memSummaryView;
    TextView percentText;
    TextView appCountText;
    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    Handler uiHandler = new Handler();

    /**
     * Posted once per new package during the scan; it hides the tip line and refreshes the app
     * count shown in the header.
     */
    Runnable hideTipTask = new Runnable() {

        @Override
        public void run() {
            tipText.setVisibility(View.GONE);
            updateProcessCount();
        }
    };

    /**
     * Called by ClipboardCleanDialog when the user cleans the clipboard row. remove(pos) drops the
     * row only while it is still checked; otherwise it reopens the detail dialog with the hint
     * text.
     */
    ClipboardCleanDialog.ClipboardListener clipListener = new ClipboardCleanDialog.ClipboardListener() {

        @Override
        public void onClipboardClean(int pos, AppInfo2 info) {
            clearclip();
            processAdapter.remove(pos);
            processAdapter.notifyDataSetChanged();
            new ListViewUtils().setListViewHeightBasedOnChildren(
                    processList);
        }

        @Override
        public void onClipboardClean(int pos, ContentNode<ClearItem> info) {

        }
    };

    // what: 0 = auto start command finished, 1 = auto start info loaded, 2 = auto start command failed
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after the activity has started finishing are ignored, and any
            // exception from dismissing or updating views is caught and dropped.
            if (!isFinishing()) {
                try {

                    switch (msg.what) {
                        case 0:
                            autoStartResponded = true;
                            if (!TaskActivity.this.isFinishing()) {
                                progressDialog.dismiss();
                            }
                            break;
                        case 2:
                            autoStartResponded = true;
                            if (!TaskActivity.this.isFinishing()) {
                                progressDialog.dismiss();
                            }
                            break;
                        case 1:
                            // The lookup thread may finish after the user has closed the detail
                            // dialog, so the status is applied only while that dialog is still
                            // showing.
                            if (detailDialog.isShowing()) {
                                showAutoStartStatus(msg.obj);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }

        }

    };

    /**
     * Removes the row of an uninstalled package so the list never offers to kill or whitelist an
     * app that is gone.
     */
    private class PackageRemovedReceiver extends BroadcastReceiver {
        public PackageRemovedReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "android.intent.action.PACKAGE_REMOVED")) {
                // For package broadcasts the data string has the form "package:<name>", which
                // removeItemByPkgName splits on the colon.
                String data = intent.getDataString();
                AppInfo2 info = processAdapter.removeItemByPkgName(data);
                if (info != null)
                    processAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Invoked for each finished root command; it sends what 0 so messageHandler marks the command
     * answered and dismisses the progress dialog.
     */
    AppUtils2.CmdCallback cmdCallback = new AppUtils2.CmdCallback() {

        @Override
        public void onCmdFinished(String cmdString) {
            Message msg = new Message();
            msg.what = 0;
            messageHandler.sendMessage(msg);
        }
    };

    /**
     * Loads the ad priority list and starts trying sources at interstitialIndex; any exception
     * ends the attempt without an ad.
     */
    private void showInterstitial() {
        try {
            loadInterstitialIds();

            if (interstitialIds == null || interstitialIds.size() < 1) {
                return;
            }

            int index = interstitialIndex;
            showInterstitialAt(index);
        } catch (Exception e) {

        }
    }

    /**
     * Dispatches on the source name: AdMob names match case-insensitively, Facebook names exactly,
     * and any other name is skipped by advancing the index and recursing. For example, with ["x",
     * "fb_inter1"], "x" is skipped, index 1 loads Facebook, and if that load fails the index
     * becomes 2 and the chain stops. When isShowInterstitialAd returns false, nothing is loaded
     * and the chain also stops without advancing.
     */
    private void showInterstitialAt(int index) {
        if (interstitialIndex >= interstitialIds.size())
            return;
        if (interstitialIds.get(index).equalsIgnoreCase("admob_interstitial")
                || interstitialIds.get(index).equalsIgnoreCase(
                "admob_inter1")
                || interstitialIds.get(index).equalsIgnoreCase(
                "admob_inter2")) {
            if (AdPriorityManager2.isShowInterstitialAd()) {
                String adType = interstitialIds.get(index);
                loadAdmobInterstitial(adType);
            }
        } else if (interstitialIds.get(index).equals(
                "fb_interstitial")
                || interstitialIds.get(index).equals(
                "fb_inter1")
                || interstitialIds.get(index).equals(
                "fb_inter2")) {
            if (AdPriorityManager2.isShowInterstitialAd()) {
                String adType = interstitialIds.get(index);
                loadFacebookInterstitial(adType);
            }
        } else {
            interstitialIndex++;
            showInterstitialAt(interstitialIndex);
        }
    }

    /**
     * Runs on a worker thread started by showAutoStartProgress. It searches list 0 and then, only
     * if that list had no match, list 1 for the package, and posts each match as a what 1 message.
     * If neither list matches, it posts what 1 with a null object so the detail dialog shows "no
     * auto start".
     */
    private void loadAutoStartInfo(int pos, final AppInfo2 appInfo) {

        boolean founded = false;

        List<AppInfo2> autoStartList = autoStartManager
                .getAutoStartList(0);
        List<AppInfo2> thirdPartyList = autoStartManager
                .getAutoStartList(1);


        if (null != autoStartList && autoStartList.size() > 0) {
            // The loop does not stop at the first match, so every matching entry posts its own
            // message and the last match is the one left in autoStartEntries.
            for (AppInfo2 appInfo2 : autoStartList) {
                if (appInfo2.packageName
                        .equals(appInfo.packageName)) {
                    founded = true;
                    autoStartEntries = appInfo2.componentMap;
                    autoStartFlags = appInfo2.componentList;

                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = appInfo2;
                    messageHandler.sendMessage(msg);
                }
            }
        }

        if (!founded) {
            if (null != thirdPartyList && thirdPartyList.size() > 0) {
                for (AppInfo2 appInfo2 : thirdPartyList) {
                    if (appInfo2.packageName
                            .equals(appInfo.packageName)) {
                        founded = true;
                        autoStartEntries = appInfo2.componentMap;
                        autoStartFlags = appInfo2.componentList;

                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = appInfo2;
                        messageHandler.sendMessage(msg);
                    }
                }
            }

            if (!founded) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = null;
                messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Binds the shared auto-start dialog's views once from onCreate. autoStartDisabled is still
     * false then, so the initial labels are the "disable" ones until showAutoStartStatus and
     * prepareAutoStartInfo update them.
     */
    private void bindAutoStartViews(View root) {
        dialogIcon = (ImageView) root.findViewById(R.id.autostart_app_icon);
        dialogTitle = (TextView) root.findViewById(R.id.autostart_name_text);
        dialogStatus = (TextView) root.findViewById(R.id.autostart_summary_text);
        dialogHint = (TextView) root.findViewById(R.id.dialog_hint_text);
        autoStartToggleButton = (ButtonFillet) root.findViewById(R.id.autostart_button);
        autoStartOkButton = (ButtonFillet) root.findViewById(R.id.autostart_ok_button);
        autoStartInfo = root.findViewById(R.id.autostart_info);

        if (autoStartDisabled) {
            autoStartToggleButton.setText(getResources().getString(R.string.app_enable_autostart));
            dialogStatus.setText(R.string.autostart_dialog_summary_2);
        } else {
            autoStartToggleButton.setText(getResources().getString(R.string.app_disable_autostart));
            dialogStatus.setText(R.string.autostart_dialog_summary_1);
        }

        autoStartOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                autoStartDialog.dismiss();
            }
        });
    }

    /**
     * Runs on the main thread through messageHandler case 1. A null record shows "no" and clears
     * autoStartPending so the row becomes inert. Otherwise autoStartDisabled is set from
     * isAutoStart, the texts are reset, and a new progress dialog is created for the found record.
     */
    private void showAutoStartStatus(Object object) {
        final AppInfo2 appInfo2 = (AppInfo2) object;

        autoStartPending = true;

        if (appInfo2 == null) {
            autoStartStatusText.setText(R.string.autostart_no);
            autoStartStatusText.setTextColor(this.getResources().getColor(
                    R.color.gray_default));
            autoStartPending = false;
        } else {
            if (appInfo2.isAutoStart) {
                autoStartDisabled = false;
                autoStartStatusText.setText(R.string.autostart_yes);
                autoStartStatusText.setTextColor(this.getResources().getColor(
                        R.color.blue_normal));
            } else {
                autoStartDisabled = true;
                autoStartStatusText.setText(R.string.autostart_close);
                autoStartStatusText.setTextColor(this.getResources().getColor(
                        R.color.blue_normal));

            }

            resetAutoStartText();

            try {
                progressDialog = new AppDisableDialog(this,
                        appInfo2);

                if (autoStartDisabled) {
                    autoStartToggleButton.setText(getResources().getString(R.string.app_enable_autostart));
                } else {
                    autoStartToggleButton.setText(getResources().getString(R.string.app_disable_autostart));
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Loads, but does not show, an AdMob interstitial for the given source name. On success the ad
     * is handed to ApplicationEx through setInterstitialAd; on failure the next source in the
     * priority list is tried.
     */
    private void loadAdmobInterstitial(String type) {
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        String adsid = "";
        if (type.equalsIgnoreCase("admob_inter1")) {
            adsid = AdIdProvider.getADID(
                    getApplicationContext(),
                    "ca-app-pub-0000000000000000/0000000000",
                    "MEMORY_BOOST_RESULT",
                    type, userType);
        } else if (type.equalsIgnoreCase("admob_inter2")) {
            adsid = AdIdProvider.getADID(
                    getApplicationContext(),
                    "ca-app-pub-0000000000000000/0000000000",
                    "MEMORY_BOOST_RESULT",
                    type, userType);
        } else {
            adsid = AdIdProvider.getADID(
                    getApplicationContext(),
                    "ca-app-pub-0000000000000000/0000000000",
                    "MEMORY_BOOST_RESULT",
                    type, userType);
        }

        // The unit id comes from AdIdProvider, keyed by the "MEMORY_BOOST_RESULT" placement, the
        // source name and the user type read in loadInterstitialIds.
        interstitialAd.setAdUnitId(adsid);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialIndex++;
                showInterstitialAt(interstitialIndex);
            }

            @Override
            public void onAdLoaded() {
                try {
                    if (TaskActivity.this.getApplication() != null)
                        ((ApplicationEx) TaskActivity.this
                                .getApplication()).setInterstitialAd(interstitialAd);
                } catch (Exception e) {

                }
            }
        });

        interstitialAd.loadAd(AdRequests.getAdRequestBuilder().build());
    }

    /**
     * Loads a Facebook interstitial for the given source name. For "fb_inter1" and "fb_inter2", an
     * unresolved id skips straight to the next source without creating an ad object.
     */
    private void loadFacebookInterstitial(final String type) {
        String adsid;
        if (!type.equals("fb_inter1") && !type.equals("fb_inter2")) {
            adsid = AdIdProvider.getADID(
                    getApplicationContext(),
                    "000000000000000_000000000000000",
                    "MEMORY_BOOST_RESULT",
                    type, userType);
        } else {
            adsid = AdIdProvider.getADID(
                    getApplicationContext(),
                    "",
                    "MEMORY_BOOST_RESULT",
                    type, userType);
            // TextUtils.isEmpty already covers both null and the empty string, so this branch
            // catches any id that getADID could not resolve.
            if (TextUtils.isEmpty(adsid) || adsid.equals("")) {
                interstitialIndex++;
                showInterstitialAt(interstitialIndex);
                return;
            }
        }

        final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(this, adsid);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    // The loaded ad and its source name are both stored in ApplicationEx, so
                    // whatever later shows the ad can tell which source it came from.
                    if (interstitialAd != null && TaskActivity.this.getApplication() != null) {
                        ApplicationEx application = (ApplicationEx) TaskActivity.this.getApplication();
                        application.setInterstitialAdFB(interstitialAd);
                        application.setInterstitialAdType(type);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                interstitialIndex++;
                showInterstitialAt(interstitialIndex);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        interstitialAd.loadAd();
    }

    /**
     * Input-method packages get a greyed, non-clickable force-stop entry. For other packages, the
     * text and the icon each try PowerBoostActivity.start, each through a different overload, and
     * fall back to forceStopApp only when start returns false. Both set forceStopRequested so
     * onResume can drop the row once the process is gone.
     */
    private void setupForceStopButtons(final String pkgName, final int pos) {
        if (isInputMethodPackage(pkgName, getApplicationContext())) {
            forceStopText.setClickable(false);
            forceStopIcon.setClickable(false);
            forceStopText.setTextColor(getResources().getColor(R.color.gray_default));
        } else {
            forceStopText.setTextColor(getResources().getColor(R.color.blue_normal));

            forceStopText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    forceStopRequested = true;
                    FloatingTipManager
                            .initInstance(TaskActivity.this);
                    if (!PowerBoostActivity.start(TaskActivity.this,
                            true, true,
                            new String[]{processes.get(pos)
                                    .packageName})) {
                        autoStartManager
                                .forceStopApp(processes.get(pos)
                                        .packageName);
                    }
                    detailDialog.dismiss();
                }
            });

            forceStopIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    forceStopRequested = true;
                    FloatingTipManager
                            .initInstance(TaskActivity.this);
                    if (!PowerBoostActivity.start(TaskActivity.this,
                            processes.get(pos)
                                    .packageName)) {
                        autoStartManager
                                .forceStopApp(processes.get(pos)
                                        .packageName);
                    }
                    detailDialog.dismiss();
                }
            });

        }
    }

    /**
     * Adds a process's memory to the collected entry for the same package and rebuilds its label,
     * returning false when the package is new. Example: 700000 + 500000 = 1200000 bytes, which is
     * above the threshold; 1200000 / 1048576 = 1.144, and rounding to hundredths gives "1.14MB". A
     * 500000 byte total stays below it, and 500000 / 1024 = 488.28 gives "488.28KB".
     */
    private boolean mergeIntoCollected(AppInfo2 appInfo) {
        boolean merged = false;
        for (AppInfo2 pInfo : collectedProcesses) {
            if (pInfo.packageName.equals(appInfo.packageName)) {
                pInfo.setMem(pInfo.getMem() + appInfo.getMem());
                float memory = pInfo.getMem();
                if (memory > 1.0485E06) {
                    pInfo.setMemString((float) ((float) Math.round(memory / 1048576.0 / 0.01) * 0.01) + "MB");
                } else {
                    pInfo.setMemString((float) ((float) Math.round(memory / 1024.0 / 0.01) * 0.01) + "KB");
                }
                merged = true;
                break;
            }
        }

        return merged;
    }


    /**
     * Treats a package as an input method if it is among the installed input methods or listed in
     * CachePaths.extraInputMethods. The result is false when the input method service is
     * unavailable.
     */
    private boolean isInputMethodPackage(String pkgName, Context ctx) {
        boolean isInputMethod = false;
        InputMethodManager imm = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            List<InputMethodInfo> imis = imm.getInputMethodList();
            HashSet<String> imms = new HashSet<String>();
            if (null != imis) {
                for (int i = 0; i < imis.size(); i++) {
                    imms.add(imis.get(i).getPackageName());
                }
            }
            imms.addAll(CachePaths.extraInputMethods);
            if (imms.contains(pkgName)) {
                isInputMethod = true;
            }
        }
        return isInputMethod;
    }

    private void loadInterstitialIds() {
        try {
            interstitialIds = AdPriorityManager2.initInstance(getApplicationContext(), (ApplicationEx) getApplication())
                    .getPriorityList(getApplicationContext(), "MEMORY_BOOST_RESULT_INTER");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing or empty priority list falls back to a single AdMob entry, so
        // showInterstitial always has at least one id to try.
        if (interstitialIds == null || interstitialIds.size() == 0) {
            interstitialIds = new ArrayList<String>();
            interstitialIds.add("admob_interstitial");
        }
        // The user type read here is passed into every AdIdProvider.getADID call made by the two
        // ad loaders.
        this.userType = AdUtils.getCurrentUserType();
    }

    /**
     * Rebinds the shared auto-start dialog for the tapped row. The toggle button starts a thread
     * that runs autoStartAll, then closes this dialog and shows the progress dialog that
     * showAutoStartProgress or showAutoStartStatus created.
     */
    private void bindAutoStartDialog(final int pos, final AppInfo2 appInfo) {

        setAppIcon(processes.get(pos).packageName, dialogIcon);
        dialogTitle.setText(processes.get(pos).getName());

        autoStartToggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger2.logEvent("AutostartDisOrEnableClick");

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        autoStartAll();
                    }
                }).start();

                autoStartDialog.dismiss();
                showProgressDialog();
            }
        });

        autoStartView.findViewById(R.id.autostart_cancel_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                autoStartDialog.dismiss();
            }
        });
    }

    /**
     * Creates the progress dialog and shows "loading" on the auto-start row, then runs
     * loadAutoStartInfo on a new thread; its result comes back as a what 1 message to
     * showAutoStartStatus.
     */
    private void showAutoStartProgress(final AppInfo2 appInfo) {
        progressDialog = new AppDisableDialog(this, appInfo);

        autoStartRow.setVisibility(View.VISIBLE);
        autoStartStatusText.setText(R.string.loading);
        autoStartStatusText.setTextColor(this.getResources().getColor(
                R.color.blue_normal));

        new Thread(new Runnable() {

            @Override
            public void run() {
                loadAutoStartInfo(0, appInfo);
            }
        }).start();
    }

    /**
     * Below API 26, it needs a finished scan and a nonzero selection (otherwise it shows a toast),
     * clears the clipboard for a checked clipboard row, and posts the other checked rows as one
     * TaskInfo with mode 1. On every API level it then logs the interval, stores the boost time,
     * counts the dialog, opens CleanResultActivity with selectedBytes and the entry extras, and
     * finishes.
     */
    private void finishBoost() {
        if (!isOreoOrLater) {
            if (!scanFinished) {
                return;
            }
            try {
                if (selectedBytes == 0) {
                    Toast.makeText(ApplicationEx.getInstance().getApplicationContext(),
                            ApplicationEx.getInstance().getResources().getString(R.string.boost_nothing_selected),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e) {

            }
            List<AppInfo2> killList = new ArrayList<>();
            for (int i = 0; i < processes.size(); i++) {
                if (processes.get(i).checked) {
                    if (processes.get(i).isClipboard) {
                        clearclip();
                    } else {
                        killList.add(processes.get(i));
                    }
                }
            }
            EventBus.getDefault().post(new TaskInfo(killList, 1));
        }
        // Must run before "lasttime_mem_boost" is overwritten on the next line, because it
        // measures the time since the previous boost stored there.
        logBoostInterval();
        SharedPreferences.Editor editor = appInstance.getGlobalSettingPreference().edit();
        editor.putLong("lasttime_mem_boost", System.currentTimeMillis());
        editor.commit();
        globalPrefs.edit().putInt("show_dialog_number", globalPrefs.getInt("show_dialog_number", 0) + 1).commit();
        Intent intent = new Intent(this, CleanResultActivity.class);
        intent.putExtra("result_mode", 1);
        intent.putExtra("boostResult", selectedBytes);
        intent.putExtra("fromDeviceInfo", fromDeviceInfo);
        intent.putExtra("fromWarning", warningSource);
        intent.putExtra("isFromSmartLock", fromSmartLock);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Records the boost time that onCreate checks, so opening this screen again within five
        // minutes skips straight to the result.
        DateUtils.setMemoryBoostTime();
        finish();
    }

    /**
     * Buckets the time since the last boost for analytics. A missing preference defaults to now,
     * giving an interval of about 0 and the bucket "first boost". Example: 7200000 ms (2 hours) is
     * above 3600000 but not above 21600000, so the bucket is "<6hour".
     */
    private void logBoostInterval() {
        long interval = System.currentTimeMillis()
                - appInstance.getGlobalSettingPreference().getLong("lasttime_mem_boost", System.currentTimeMillis());
        Map<String, String> params = new HashMap<>();
        String range;
        if (interval > 86400000L) {
            range = ">1day";
        } else if (interval > 43200000L) {
            range = "<24hour";
        } else if (interval > 21600000L) {
            range = "<12hour";
        } else if (interval > 3600000L) {
            range = "<6hour";
        } else if (interval > 1800000L) {
            range = "<1hour";
        } else if (interval > 300000L) {
            range = "<30min";
        } else if (interval > 60000L) {
            range = "<5min";
        } else if (interval > 0L) {
            range = "<1min";
        } else {
            range = "first boost";
        }
        params.put("TimeFromLastUse", range);
        EventLogger2.logEvent("MemoryBoost-\u70b9\u51fb\u52a0\u901f", params);
    }

    /**
     * Logs the activity's label when it is set and differs from the app name; otherwise it logs
     * the simple class name, so "a.b.TaskActivity" becomes "TaskActivity". Failures are ignored.
     */
    private void logCurrentActivity() {
        try {
            PackageManager packageManager = getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), 0);
            String label = activityInfo.loadLabel(packageManager).toString();
            String appName = getResources().getString(R.string.app_name);
            if (label != null && !"".equals(label) && !appName.equals(label)) {
                EventLogger2.logEvent(label);
            } else {
                String name = activityInfo.name;
                EventLogger2.logEvent(name.substring(name.lastIndexOf(".") + 1));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows whichever progress dialog was last created for the detail dialog; exceptions from
     * showing it are printed and ignored.
     */
    private void showProgressDialog() {
        if (!isFinishing())
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    private void resetAutoStartText() {
        dialogStatus.setText(R.string.autostart_dialog_summary_1);
        dialogHint.setText(getResources().getString(R.string.autostart_dialog_click));
    }

    /**
     * Replaces the clipboard with empty plain text, using the legacy text ClipboardManager below
     * API 11. It returns true only if no exception was thrown.
     */
    @SuppressLint("NewApi")
    public boolean clearclip() {
        boolean booleanValue = false;
        try {
            if (Build.VERSION.SDK_INT < 11) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                booleanValue = false;
                clipboardManager.setText("");
            } else {
                android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData
                        .newPlainText("", "");
                booleanValue = false;
                clipboardManager.setPrimaryClip(clipData);
            }
            booleanValue = true;
        } catch (Exception e) {

        }

        return booleanValue;
    }

    /**
     * Writes the selected byte total into the summary view: the number comes from
     * SizeFormatter.formatSize and the unit label from the level that getUnit reports.
     */
    protected void createBitmapByLayout(int mem) {
        TextView memUnit = (TextView) memSummaryView.findViewById(R.id.memory_unit);

        String unit = "KB";
        // getUnit counts from bytes (1 B, 2 KB, 3 MB, 4 GB): level 2 here shows MB, level 3 GB,
        // and any other level KB.
        int unitLevel = SizeFormatter.getUnit(mem) - 1;
        switch (unitLevel) {
            case 2:
                unit = "MB";
                break;
            case 3:
                unit = "GB";
                break;
            default:
                break;
        }
        memUnit.setText(unit);
        String memSummary = SizeFormatter.formatSize(mem);
        TextView view = (TextView) memSummaryView.findViewById(R.id.memory_value);
        view.setText(memSummary);
    }


    /**
     * Boosts after half a second. It is used by the smart-lock flow, which hides the button and
     * boosts as soon as the scan finishes; the Handler posts on the calling (main) thread.
     */
    public void delayBoost() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                finishBoost();
            }
        }, 500);

    }

    /**
     * Shows used and total RAM and animates the gauge from 0 to memPercent over two seconds with a
     * linear curve. Example: with 4 GB total and 1 GB available, (4 - 1) / 4 * 100 gives 75. Each
     * frame sets the percent text and recolours it, the summary value and the bar with
     * getGradientColor for the current step.
     */
    public void loadRam() {

        memPercent = (int) Math.round(((float) (AdUtils.getTotalMemory(appInstance) - AdUtils.getAvailMemory(this)) / AdUtils.getTotalMemory(appInstance)) * 1.0 * 100);
        String totalmems = SizeFormatter.valueToDiskSize(AdUtils.getTotalMemory(appInstance));
        String usedmems = SizeFormatter.valueToDiskSize(AdUtils.getTotalMemory(appInstance) - AdUtils.getAvailMemory(this));

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(usedmems);
        stringBuilder.append(" / ");
        stringBuilder.append(totalmems);
        memUsageText.setText(stringBuilder.toString());

        junkProgress.setTotalProgress(memPercent);

        // Posting to the main looper starts the animation after onCreate has returned instead of
        // inside it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                ValueAnimator animator = ValueAnimator.ofInt(0, memPercent);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int curPos = (Integer) animation.getAnimatedValue();

                        percentText.setText(String.format(getString(R.string.memusage), String.valueOf(curPos)));
                        int[] color = getGradientColor(memPercent, curPos);
                        percentText.setTextColor(Color.rgb(color[0], color[1], color[2]));
                        TextView memView = (TextView) memSummaryView.findViewById(R.id.memory_value);
                        memView.setTextColor(Color.rgb(color[0], color[1], color[2]));
                        junkProgress.setProgressColor(color);

                    }
                });
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                animator.setDuration(2000);
                animator.setInterpolator(new LinearInterpolator());
                animator.start();
            }

        });
    }

    /**
     * super may finish the activity, but onReturn still runs and posts TaskReturnEvent and
     * navigates.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onReturn(null);
    }

    /**
     * Called by the boost button through the AQuery binding set up in onCreate.
     */
    public void onBoost(View v) {
        finishBoost();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        appInstance = (ApplicationEx) getApplication();
        globalPrefs = appInstance.getGlobalSettingPreference();
        autoStartManager = new AppUtils2(this);
        cmdHelper = new AdReporter(this);

        packageReceiver = new PackageRemovedReceiver();
        IntentFilter filter_pkgRemoved = new IntentFilter();
        filter_pkgRemoved.addAction("android.intent.action.PACKAGE_REMOVED");
        filter_pkgRemoved.addDataScheme("package");
        // The receiver is registered before the five-minute early exit, so onDestroy always has
        // one to unregister.
        registerReceiver(packageReceiver, filter_pkgRemoved);
        // onStart also registers if needed, and onReturn unregisters; isRegistered checks keep
        // these calls from registering twice.
        EventBus.getDefault().register(this);
        globalPrefs.edit().putBoolean("alreadyMemBoost", true).apply();
        if (Build.VERSION.SDK_INT >= 26) {
            isOreoOrLater = true;
        }

        fromSmartLock = this.getIntent().getBooleanExtra("isFromSmartLock", false);
        fromDeviceInfo = this.getIntent().getIntExtra("fromDeviceInfo", 0);
        warningSource = this.getIntent().getIntExtra("fromWarning", 0);

        // Both lists are created before the early-exit branch so onDestroy and
        // checkAutoStartResult never see them as null.
        processes = new ArrayList<>();
        collectedProcesses = new ArrayList<>();

        // A boost less than five minutes ago skips the scan and opens the result screen with a
        // zero result. Example: a boost 3 minutes ago gives 180000 ms, which is below 300000.
        if (System.currentTimeMillis() - DateUtils.getMemoryBoostTime() < 5 * 60 * 1000) {
            Intent intentTmp = new Intent(this, CleanResultActivity.class);
            intentTmp.putExtra("result_mode", 1);
            intentTmp.putExtra("boostResult", Long.valueOf(0L));
            intentTmp.putExtra("fromDeviceInfo", fromDeviceInfo);
            intentTmp.putExtra("fromWarning", warningSource);
            intentTmp.putExtra("isFromSmartLock", fromSmartLock);
            intentTmp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentTmp);
            finish();
        } else {

            viewQuery = new AQuery(this);
            // AQuery calls the named method by reflection on this activity, so onReturn, onBoost
            // and onShowMenu must stay public with a single View parameter and keep these names.
            viewQuery.id(R.id.btn_back).clicked(this, "onReturn").image(FontIconDrawable.inflate(this, R.xml.icon_arrow_left));
            viewQuery.id(R.id.btn_clean).clicked(this, "onBoost");
            viewQuery.id(R.id.menu_button).clicked(this, "onShowMenu");

            FontIconDrawable fontIconDrawable = FontIconDrawable.inflate(ApplicationEx.getInstance(), R.xml.ic_more);
            fontIconDrawable.setTextColor(ThemeUtils.getThemColor());

            viewQuery.id(R.id.menu_no_notify_imageview).image(fontIconDrawable);
            FontIconDrawable autoStartFontIcon = FontIconDrawable.inflate(this, R.xml.text_view_autostart_icon);
            viewQuery.id(R.id.str_auto_start_app).image(autoStartFontIcon);

            forceStopRequested = false;
            restartNotifyPending = false;

            junkProgress = (JunkProgressBar) findViewById(R.id.junkprogress);
            memUsageText = (TextView) findViewById(R.id.mem_usage);


            //----init PopupMenu-----
            List<AppItem> menuItem = new ArrayList<AppItem>();
            AppItem appItem = new AppItem();
            appItem.setName(getString(R.string.menu_whitelist));
            menuItem.add(appItem);

            appItem = new AppItem();
            appItem.setName(getString(R.string.memory_boost_problem));
            menuItem.add(appItem);

            appItem = new AppItem();
            appItem.setName(getString(R.string.menu_addshortcut_memboost));
            menuItem.add(appItem);

            // Popup positions follow the insertion order above: 0 opens the whitelist screen, 1
            // the help dialog, and 2 adds a home-screen shortcut.
            overflowMenu = new ListPopup(this,
                    menuItem);
            overflowMenu.setOnItemClickListener(new PopupMenu.ItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:
                            pendingIntent = new Intent(TaskActivity.this,
                                    WhiteListViewActivity.class);
                            startActivity(pendingIntent);
                            break;
                        case 1:
                            showInfoDialog();
                            break;
                        case 2:
                            addShortcut();
                            break;
                        default:
                            break;
                    }
                }
            });

            boostButton = (ButtonFillet) findViewById(R.id.btn_clean);
            //disable button
            boostButton.setEnabled(false);
            // In smart-lock mode, the button stays hidden and the boost runs by itself through
            // delayBoost once scan status 2 arrives.
            if (fromSmartLock) {
                //not display
                boostButton.setVisibility(View.GONE);
                findViewById(R.id.title_divider).setVisibility(View.GONE);
            }

            appCountText = (TextView) findViewById(R.id.memory_item_count);

            tipText = (TextView) findViewById(R.id.tip_text);

            RelativeLayout rl = (RelativeLayout) findViewById(R.id.main_processsummary);
            resultFlipper = (ViewFlipper) rl.findViewById(R.id.main_vsmemory);
            memSummaryView = findViewById(R.id.memory_summary);
            percentText = (TextView) findViewById(R.id.memory_percent);

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The list is still empty here, so the summary starts at zero.
            updateMemoryTotals();

            // The detail, auto-start, long-press and info dialogs are each built once and reused;
            // showProcessDialog and showProcessLongDialog rebind their texts and listeners for
            // every row.
            View detailDialogView = inflater.inflate(R.layout.listview_detail_dialog, null);

            detailDialog = new Dialog(this, R.style.ShareDialog);
            detailDialog.setContentView(detailDialogView);
            detailDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);

            killButton = (ButtonFillet) detailDialogView
                    .findViewById(R.id.dialog_kill_button);
            cancelButton = (ButtonFillet) detailDialogView
                    .findViewById(R.id.dialog_cancel_button);
            appIcon = (ImageView) detailDialogView
                    .findViewById(R.id.dialog_app_icon);
            nameText = (TextView) detailDialogView
                    .findViewById(R.id.dialog_name_text);
            summaryText = (TextView) detailDialogView
                    .findViewById(R.id.dialog_summary_text);
            memText = (TextView) detailDialogView
                    .findViewById(R.id.appmemory);
            detailStatusIcon = (ImageView) detailDialogView
                    .findViewById(R.id.dialog_status_icon);

            whitelistIcon = (ImageView) detailDialogView
                    .findViewById(R.id.dialog_whitelist_icon);
            try {
                whitelistIcon.setBackgroundDrawable(FontIconDrawable.inflate(this, R.xml.icon_whitelist_add));
            } catch (Exception e) {

            }

            forceStopIcon = (ImageView) detailDialogView
                    .findViewById(R.id.dialog_force_stop_icon);

            try {
                forceStopIcon.setBackgroundDrawable(FontIconDrawable.inflate(this, R.xml.icon_info));
            } catch (Exception e) {

            }
            autoStartDivider = detailDialogView.findViewById(R.id.divider_buttonlist2);
            whitelistText = (TextView) detailDialogView
                    .findViewById(R.id.dialog_whitelist);
            forceStopText = (TextView) detailDialogView
                    .findViewById(R.id.dialog_force_stop_text);
            autoStartRow = detailDialogView
                    .findViewById(R.id.autostart_row);
            autoStartIcon = (ImageView) detailDialogView
                    .findViewById(R.id.autostart_icon);
            try {
                autoStartIcon.setBackgroundDrawable(FontIconDrawable.inflate(this, R.xml.icon_usage_access));
            } catch (Exception e) {

            }

            autoStartStatusText = (TextView) detailDialogView
                    .findViewById(R.id.autostart_status_text);

            detailStatusIcon.setImageDrawable(FontIconDrawable.inflate(this,
                    R.xml.text_view_auto_start));

            autoStartView = View.inflate(this, R.layout.autostart_dialog_layout, null);
            autoStartDialog = new Dialog(this, R.style.ShareDialog);
            autoStartDialog.setContentView(autoStartView);
            autoStartDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);

            bindAutoStartViews(autoStartView);

            View longPressDialogView = View.inflate(this,
                    R.layout.listview_long_press_dialog, null);

            longPressDialog = new Dialog(this, R.style.ShareDialog);
            longPressDialog.setContentView(longPressDialogView);
            longPressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);

            longPressButton = (ButtonFillet) longPressDialogView
                    .findViewById(R.id.long_press_dialog_button);
            longPressIcon = (ImageView) longPressDialogView
                    .findViewById(R.id.dialog_long_press_icon);
            longPressText = (TextView) longPressDialogView
                    .findViewById(R.id.dialog_long_press_text);

            initInfoDialog();

            processList = (ListView) findViewById(R.id.homelist);
            // The adapter shares the processes list instance, so the event handlers can change the
            // list and only need to notify the adapter.
            processAdapter = new ProcessAdapter(this, processes);
            processList.setAdapter(processAdapter);
            processList.setOnItemClickListener(itemClickListener);
            processList.setOnItemLongClickListener(itemLongClickListener);

            loadRam();

            try {
                // For a restart notification, count and package come from the extras, and the
                // stored preferences are used when either is missing. The card appears only when
                // both are present, and its button force-stops the package and sets
                // restartNotifyPending so checkAutoStartResult can hide the card after that
                // package stops.
                if (getIntent().hasExtra("fromRestartServiceNotify")) {
                    int count = getIntent().getIntExtra("auto_count", 0);
                    String pn = getIntent().getStringExtra("auto_pkg");

                    if (count == 0 || TextUtils.isEmpty(pn)) {
                        count = appInstance.getGlobalSettingPreference().getInt("notify_auto_count", 0);
                        pn = appInstance.getGlobalSettingPreference().getString("notify_auto_pkg", "");
                    }


                    if (count != 0 && !TextUtils.isEmpty(pn)) {
                        TextView forceStopButton = (TextView) findViewById(R.id.str_force_stop_and_restart);
                        View restartCard = findViewById(R.id.restart_card);


                        restartCard.setVisibility(View.VISIBLE);
                        ImageView appIcon = (ImageView) findViewById(R.id.restart_app_icon);
                        TextView dialogSummary = (TextView) findViewById(R.id.restart_summary);
                        dialogSummary.setText(Html.fromHtml(getString(R.string.restart_summary_2, count)));


                        setAppIcon(pn, appIcon);


                        final String packageName = pn;

                        forceStopButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                EventLogger2.logEvent("TaskActivityFixAutorestart");
                                FloatingTipManager.initInstance(TaskActivity.this);
                                //try direct force stop
                                autoStartManager.forceStopApp(packageName);
                                restartNotifyPending = true;
                            }
                        });
                    }
                }


                // Notification clicks are logged with code 1 for the memory notification and 7 for
                // the restart notification, and only when the screen was opened from a warning.
                if (warningSource == 1 && getIntent().hasExtra("fromNotifyMem")) {
                    NotifyUtil.postClickNotify(this, 1);
                } else if (warningSource == 1 && getIntent().hasExtra("fromRestartServiceNotify")) {
                    NotifyUtil.postClickNotify(this, 7);
                }
                if (warningSource == 1) {
                    WarningMsgManager.cancelWarningMsgCommit();
                }
            } catch (Exception e) {

            }

            long timestamp = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("first_launch_time", 0);
            long now = System.currentTimeMillis();
            // A missing "first_launch_time" reads as 0, which makes the difference far larger than
            // a day, so the event is not logged.
            if (now - timestamp <= 24 * 60 * 60 * 1000) {
                EventLogger2.logEvent("Memory Boost in first day");
            }

            // Only preloads an interstitial; nothing is shown on this screen.
            showInterstitial();
        }
    }


    @Override
    protected void onDestroy() {
        // Stops the polling thread from onStart at its next check, even if no scan event arrived.
        isDestroyed = true;
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (processes != null) {
            processes.clear();
        }
        if (collectedProcesses != null) {
            collectedProcesses.clear();
        }
    }

    /**
     * EventBus calls onEventAsync on a background thread; this flag ends the polling loop in
     * onStart.
     */
    public void onEventAsync(ScanStartedEvent model) {
        gotEvent = true;
    }

    /**
     * Adds a checked clipboard row straight to the visible list, without touching
     * collectedProcesses.
     */
    public void onEventMainThread(TextHolder tHolder) {
        String text = tHolder.getText();

        AppInfo2 info = new AppInfo2();
        info.isClipboard = true;
        info.clipboardText = text;
        info.checked = true;
        info.appType = AppInfo2.AppType.USER;

        processes.add(info);
    }

    /**
     * Only events whose value is 0 are handled; they check the first non-clipboard row with that
     * package and refresh the list.
     */
    public void onEventMainThread(AppIdHolder aidHodler) {
        if (aidHodler.value == 0) {
            String pkgName = aidHodler.getPackageName();

            for (AppInfo2 info : processes) {
                if (!info.isClipboard && info.packageName.equals(pkgName)) {
                    info.checked = true;
                    break;
                }
            }
            processAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns each reported process into a row. Whitelisted processes start unchecked in the default
     * grey, and others start checked. A package already collected gets its memory added to the
     * existing entry; a new one is appended and may trigger a batch refresh of the visible list.
     */
    public void onEventMainThread(MessageHolder2 mHolder) {
        processInfo = mHolder.getMessage();
        // Packages in ignoredPackages never get a row. A null message is ignored.
        if (null == processInfo
                || ApplicationEx.ignoredPackages
                .contains(processInfo.getProcess_PackgeName())) {
            return;
        }

        AppInfo2 info = new AppInfo2();
        if (processInfo.getIsWhiteProcess()) {
            info.checked = false;
            info.setTextColor(this.getResources().getColor(R.color.gray_default));
        } else {
            info.checked = true;
            info.setTextColor(this.getResources().getColor(R.color.gray_dark));
        }

        if (processInfo.getIsSystemProcess()) {
            info.appType = AppInfo2.AppType.SYSTEM;
        } else {
            info.appType = AppInfo2.AppType.USER;
        }
        info.pid = processInfo.getProcess_id();
        info.packageName = processInfo
                .getProcess_PackgeName();
        // Rounds CPU usage to hundredths; for example, 3.14159 becomes 314.159 before rounding,
        // 314 after, and 3.14 once scaled back.
        info.setCpuUsage((float) (Math.round(processInfo.getProcess_Cpu() / 0.01) * 0.01));

        info.setMem(processInfo.getProcess_Mem());
        float memory = processInfo.getProcess_Mem();

        if (memory > 1.0485E06) {
            info.setMemString((float) ((float) Math.round(memory / 1048576.0 / 0.01) * 0.01) + "MB");
        } else {
            info.setMemString((float) ((float) Math.round(memory / 1024.0 / 0.01) * 0.01) + "KB");
        }
        info.processName = processInfo.getProcess_Name();

        boolean merged = mergeIntoCollected(info);
        if (!merged) {
            collectedProcesses.add(info);

            // The refresh copies every collected entry into processes, so the visible list catches
            // up in steps instead of per event.
            if (batchCount == batchSize) {
                batchCount = 0;
                processes.clear();
                processes.addAll(collectedProcesses);
                processAdapter.notifyDataSetChanged();
                new ListViewUtils().setListViewHeightBasedOnChildren(
                        processList);
            }

            batchCount++;

            uiHandler.post(hideTipTask);
        }
    }

    /**
     * Status 1 clears only the visible list and keeps collectedProcesses. Status 2 rebuilds the
     * visible list, sorts it, updates every label, enables the boost button, flips to the result
     * view and may insert the clipboard row.
     */
    public void onEventMainThread(IntHolder iHolder) {
        scanStatus = iHolder.getMessage();

        if (scanStatus == 1) {
            processes.clear();
        }

        if (scanStatus == 2) {
            processes.clear();

            processes.addAll(collectedProcesses);

            // Sorting by memory and then moving checked rows to the top gives checked rows largest
            // first, followed by unchecked rows largest first, because moveCheckedToTop keeps the
            // relative order inside each group.
            Collections.sort(processes, new MemoryComparator());
            moveCheckedToTop();

            dataLoaded = true;
            scanFinished = true;

            // The totals are computed before the clipboard row is inserted, so the clipboard's
            // length is not in selectedBytes until the next updateMemoryTotals.
            updateMemoryText();
            updateMemoryTotals();
            updateProcessCount();
            updateBoostButton();
            boostButton.setEnabled(true);

            FlipAnimator.flipTransition(resultFlipper, FlipAnimator.FlipDirection.LEFT_RIGHT, 400);

            String clipboardText = readClipboardText();
            if (!TextUtils.isEmpty(clipboardText)) {
                AppInfo2 clipboardProcess = new AppInfo2();
                clipboardProcess.isClipboard = true;
                clipboardProcess.clipboardText = clipboardText;
                clipboardProcess.checked = true;
                clipboardProcess.appType = AppInfo2.AppType.USER;
                clipboardProcess.setTextColor(this.getResources().getColor(R.color.gray_dark));
                // The clipboard row's memory is its character count after trimming, which the row
                // label formats as a size.
                clipboardProcess.setMem(clipboardText.length());
                processes.add(0, clipboardProcess);
            }

            processAdapter.notifyDataSetChanged();

            junkProgress.setProgress(100);

            new ListViewUtils().setListViewHeightBasedOnChildren(
                    processList);

            if (fromSmartLock) {
                boostButton.setVisibility(View.GONE);
                delayBoost();
            }
        }
    }

    /**
     * Integer percentage of the scan; for example, 3 of 8 gives 300 / 8 = 37. Updates are ignored
     * after the scan has finished.
     */
    public void onEventMainThread(IntPair scanProgress) {
        if (!scanFinished) {
            int cur = scanProgress.first;
            int total = scanProgress.second;
            junkProgress.setProgress(cur * 100 / total);
        }
    }

    /**
     * Routes the hardware menu key to the custom popup; returning false suppresses the system
     * options menu.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (overflowMenu != null && !overflowMenu.getShowing()) {
            onShowMenu(null);
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != overflowMenu && overflowMenu.getShowing() && !isFinishing()) {
            overflowMenu.dismiss();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        logCurrentActivity();
        // On API 26 and later no scan runs, so every resume completes the boost and leaves for the
        // result screen.
        if (isOreoOrLater) {
            finishBoost();
        }
        ApplicationEx.closeFloatWindow();

        // Runs after coming back from a force-stop screen to drop the row of a process that is no
        // longer running.
        checkAutoStartResult();

    }

    /**
     * Tells listeners the user left and stops event delivery. It returns to the caller when the
     * screen was opened from device info, and otherwise to MainActivity with CLEAR_TOP.
     */
    public void onReturn(View view) {
        EventBus.getDefault().post(new TaskReturnEvent());
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (fromDeviceInfo == 1) {
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    public void onShowMenu(View view) {
        try {
            viewQuery = new AQuery(this);
            View anchoredToView = findViewById(R.id.menu_button);
            // Drops the popup 4 dp left of the menu button and 52 dp above its bottom edge.
            if (!isFinishing())
                overflowMenu.showAsDropDown(anchoredToView, -ViewUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 4),
                        0 - ViewUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 52));
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flags are reset on every start, so each return to the screen repeats the polling
        // until a ScanStartedEvent arrives.
        isDestroyed = false;
        gotEvent = false;
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Every 200 ms, starts the scan service and posts a ScanRequestEvent until a
        // ScanStartedEvent arrives or the activity is destroyed. It then posts a single
        // LoadDataEvent unless the data has already loaded.
        if (!isOreoOrLater) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    while (!gotEvent && !isDestroyed) {
                        SystemClock.sleep(200);
                        startService(new Intent(TaskActivity.this,
                                fentedexService.class));
                        EventBus.getDefault().post(new ScanRequestEvent());
                    }

                    if (!dataLoaded && !isDestroyed) {
                        dataLoaded = true;
                        EventBus.getDefault().post(new LoadDataEvent());
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Loads the package icon at 36 dp through ImageLoader, showing the loading drawable until it
     * is ready.
     */
    protected void setAppIcon(String pkgName, ImageView iView) {
        int size = ViewUtils.dpToPx(this, 36);
        ImageLoader.getInstance().loadAppIcon(pkgName, size, R.drawable.applicationloading, iView);
    }

    protected void showProcessDialog(int i) {
        showProcessDialog(i, getResources().getString(R.string.process_dialog_summary));
    }

    /**
     * Ignores positions outside the list. A clipboard row opens ClipboardCleanDialog instead.
     * Other rows fill the shared detail dialog, start the auto-start lookup and wire every action
     * to this position. Because pos is captured now and the list can shrink while the dialog is
     * open, the kill action checks the bounds again.
     */
    protected void showProcessDialog(final int pos, String clickMsg) {
        if (pos < 0 || pos >= processes.size()) {
            return;
        }
        AppInfo2 info = processAdapter.getItem(pos);

        if (info.isClipboard) {
            ClipboardCleanDialog dialog = new ClipboardCleanDialog(this, pos, info);
            dialog.setListener(clipListener);
            if (!this.isFinishing())
                dialog.show();
        } else {


            summaryText.setText(clickMsg);

            setAppIcon(processes.get(pos).packageName, appIcon);
            nameText.setText(processes.get(pos).getName());

            memText.setText(processes.get(pos).getMemString());

            autoStartDivider.setVisibility(View.VISIBLE);
            forceStopText.setVisibility(View.VISIBLE);
            forceStopIcon.setVisibility(View.VISIBLE);

            showAutoStartProgress(info);

            bindAutoStartDialog(pos, info);

            // System apps hide the divider above the auto-start row.
            if (processes.get(pos).appType == AppInfo2.AppType.SYSTEM) {
                autoStartDivider.setVisibility(View.GONE);
            }

            // A checked row is one that will be killed, so its whitelist action reads "add"; an
            // unchecked row reads "remove".
            if (processes.get(pos).checked) {
                whitelistText.setText(getResources().getString(R.string.process_dialog_whitelist_add));
            } else {
                whitelistText.setText(getResources().getString(R.string.process_dialog_whitelist_remove));
            }

            setupForceStopButtons(processes.get(pos).getPkgName(), pos);

            whitelistIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    processAdapter.addWhiteList(pos);
                    processAdapter.notifyDataSetChanged();
                    detailDialog.dismiss();
                }
            });

            whitelistText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    processAdapter.addWhiteList(pos);
                    processAdapter.notifyDataSetChanged();
                    detailDialog.dismiss();
                }
            });

            killButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (pos >= 0 && pos < processes.size()) {
                        // remove posts a TaskInfo with mode 0 (or clears the clipboard) before
                        // dropping the row, then the totals, button label and count are refreshed.
                        processAdapter.remove(processes.get(pos));
                        processAdapter.notifyDataSetChanged();
                        new ListViewUtils()
                                .setListViewHeightBasedOnChildren(processList);
                        detailDialog.dismiss();
                        updateMemoryTotals();
                        updateBoostButton();
                        updateProcessCount();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    detailDialog.dismiss();
                }
            });

            if (!this.isFinishing())
                try {
                    detailDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            // The auto-start dialog opens only once a lookup has found a record; the flag is
            // consumed so one lookup opens the dialog at most once.
            autoStartRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (autoStartPending) {
                        autoStartPending = false;

                        detailDialog.dismiss();

                        EventLogger2.logEvent("AutostartDetailClick");

                        prepareAutoStartInfo();

                        if (!isFinishing())
                            autoStartDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Resets the auto-start dialog before it shows: it hides the info block and the hint, shows
     * OK, and uses summary 3 when auto start is off and summary 1 otherwise.
     */
    private void prepareAutoStartInfo() {
        autoStartInfo.setVisibility(View.GONE);
        autoStartOkButton.setVisibility(View.VISIBLE);
        dialogHint.setVisibility(View.GONE);
        if (autoStartDisabled) {
            dialogStatus.setText(R.string.autostart_dialog_summary_3);
        } else {
            dialogStatus.setText(R.string.autostart_dialog_summary_1);
        }
    }

    /**
     * Long press offers one whitelist toggle; like the detail dialog, the label says "add" for
     * checked rows.
     */
    protected void showProcessLongDialog(final int pos) {
        if (pos < 0 || pos >= processes.size()) {
            return;
        }

        setAppIcon(processes.get(pos).packageName, longPressIcon);
        longPressText.setText(processes.get(pos).getName());

        if (processes.get(pos).checked) {
            longPressButton.setText(getResources().getString(R.string.process_add_whitelist));
        } else {
            longPressButton.setText(getResources().getString(
                    R.string.process_remove_whitelist));
        }

        longPressButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                processAdapter.addWhiteList(pos);
                processAdapter.notifyDataSetChanged();
                longPressDialog.dismiss();
            }
        });

        if (!this.isFinishing())
            try {
                longPressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Built once from onCreate; both buttons only dismiss the dialog.
     */
    private void initInfoDialog() {
        View dialogView = inflater.inflate(R.layout.dialog_memory, null);
        infoDialog = new Dialog(this, R.style.ShareDialog);
        infoDialog.setContentView(dialogView);
        infoDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        infoOkButton = (ButtonFillet) dialogView
                .findViewById(R.id.dialog_button_ok);
        infoCloseButton = (ButtonFillet) dialogView
                .findViewById(R.id.dialog_button_cancel);
        infoContainer = (LinearLayout) dialogView
                .findViewById(R.id.summary_container);
        infoTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        infoBody = (TextView) dialogView.findViewById(R.id.dialog_summary);

        infoCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });

        infoOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
    }

    private void showInfoDialog() {
        fillInfoDialog();
        if (!this.isFinishing())
            infoDialog.show();
    }

    /**
     * If the existence check throws ShortcutException, the shortcut is installed anyway; a failure
     * in that second attempt is ignored and no toast is shown.
     */
    private void addShortcut() {
        try {
            if (!ShortcutUtil.isShortCutExist(this,
                    getResources().getString(R.string.memory_boost),
                    ShortcutUtil.getShortCutIntent(this, CleanShortcutActivity.class.getName()))) {
                installShortcut();
                ToastUtils.showToast(this, getResources().getString(R.string.add_shortcut_success));
            } else {
                ToastUtils.showToast(this, getResources().getString(R.string.add_shortcut_fail));
            }
        } catch (ShortcutUtil.ShortcutException e) {
            try {
                installShortcut();
                ToastUtils.showToast(this, getResources().getString(R.string.add_shortcut_success));
            } catch (Exception exception) {

            }
        }
    }

    /**
     * Joins three help paragraphs with newlines and hides the OK button, leaving only Close.
     */
    private void fillInfoDialog() {
        infoTitle.setText(getResources().getString(R.string.memory_boost_problem));

        StringBuilder builder = new StringBuilder();
        String p1 = getResources().getString(R.string.getmoremem_p1);
        String p2 = getResources().getString(R.string.getmoremem_p2);
        String p3 = getResources().getString(R.string.getmoremem_p3);

        builder.append(p1);
        builder.append("\n");
        builder.append(p2);
        builder.append("\n");
        builder.append(p3);

        infoBody.setText(builder.toString());
        infoCloseButton.setText(getResources().getString(R.string.dialog_button_close));
        infoOkButton.setVisibility(View.GONE);
    }

    /**
     * API 26 and later use addShortCutOfMemory; earlier versions install a launcher shortcut to
     * CleanShortcutActivity with the app icon and label.
     */
    private void installShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutUtil.addShortCutOfMemory(this);
        } else {
            ShortcutUtil.installShortcut(this,
                    CleanShortcutActivity.class.getName(),
                    R.drawable.icon, getResources().getString(R.string.memory_boost));
        }
    }

    /**
     * Returns the trimmed clipboard text, or "" when there is no clipboard service or text or when
     * reading throws. For example, "  hi \n" becomes "hi", and whitespace-only text becomes "",
     * which adds no clipboard row.
     */
    @SuppressLint("NewApi")
    private String readClipboardText() {
        String clipString = "";
        try {
            if (Build.VERSION.SDK_INT < 11) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboardManager != null && clipboardManager.hasText()) {
                    clipString = String.valueOf(clipboardManager.getText());

                    if (clipString == null)
                        clipString = "";
                }

            } else {
                android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboardManager != null && clipboardManager.hasText()) {
                    clipString = String.valueOf(clipboardManager.getText());
                    if (clipString == null)
                        clipString = "";
                }
            }
        } catch (Exception e) {

        }

        return clipString.trim();
    }

    /**
     * Starts two threads. A watchdog waits 10 seconds and dismisses the progress dialog if no
     * command has answered. A worker sends one root command per component in autoStartEntries with
     * the target state !autoStartDisabled, and at the first failing component it sends what 2 and
     * stops.
     */
    private void autoStartAll() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    autoStartResponded = false;

                    Thread.sleep(10000);

                    if (!autoStartResponded) {
                        if (!TaskActivity.this.isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        new Thread(new Runnable() {

            @Override
            public void run() {

                for (String component : autoStartEntries.keySet()) {
                    if (!autoStartManager
                            .exeRootSetAppAutoStartforBoost(cmdCallback,
                                    autoStartEntries.get(component), component,
                                    !autoStartDisabled)) {
                        messageHandler
                                .sendEmptyMessage(2);
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Colour for the gauge at step current of an animation ending at end. Below 40 the colour is a
     * fixed blue. Otherwise current is scaled by 60/end, 90/end or 120/end and used as an index
     * into CachePaths.gradientColors, so the final colour index is 60, 90 or 120. Example: end 75
     * and current 50 give 50 * 1.2 = 60.
     */
    public static int[] getGradientColor(int end, int current) {

        int red, green, blue;

        float tmp;

        if (end < 40) {
            red = 60;
            green = 130;
            blue = 220;
        } else if (end < 60) {
            tmp = (float) 60 / end;
            red = CachePaths.gradientColors[Math.round(current * tmp)][0];
            green = CachePaths.gradientColors[Math.round(current * tmp)][1];
            blue = CachePaths.gradientColors[Math.round(current * tmp)][2];
        } else if (end < 90) {
            tmp = (float) 90 / end;
            red = CachePaths.gradientColors[Math.round(current * tmp)][0];
            green = CachePaths.gradientColors[Math.round(current * tmp)][1];
            blue = CachePaths.gradientColors[Math.round(current * tmp)][2];
        } else {
            tmp = (float) 120 / end;
            red = CachePaths.gradientColors[Math.round(current * tmp)][0];
            green = CachePaths.gradientColors[Math.round(current * tmp)][1];
            blue = CachePaths.gradientColors[Math.round(current * tmp)][2];
        }
        return new int[]{red, green, blue};
    }

    /**
     * Sums getMem over checked rows, including a checked clipboard row. The long total is widened
     * to float for Math.round, which yields the int selectedMemory passed to the summary view.
     */
    private void updateMemoryTotals() {
        selectedMemory = 0;
        selectedBytes = 0;

        long totalBytes = 0;
        for (AppInfo2 appInfo : processes) {
            if (appInfo.checked) {
                totalBytes += appInfo.getMem();
            }
        }

        selectedBytes = totalBytes;

        selectedMemory = Math.round(selectedBytes);

        createBitmapByLayout(selectedMemory);
    }

    /**
     * Refreshes the "used / total" RAM text with the same values loadRam shows.
     */
    private void updateMemoryText() {
        String totalMemory = SizeFormatter
                .valueToDiskSize(AdUtils.getTotalMemory(appInstance)
                        - AdUtils.getAvailMemory(this));
        String maxMemory = SizeFormatter.valueToDiskSize(AdUtils
                .getTotalMemory(appInstance));
        memUsageText.setText(totalMemory + " / " + maxMemory);
    }

    /**
     * After the scan, the button reads "Boost" plus the selected size and unit, or just "Boost"
     * when nothing is selected; before that, it shows the scanning text.
     */
    private void updateBoostButton() {
        if (scanFinished) {
            if (selectedMemory > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(getResources().getString(R.string.str_btn_boost));
                builder.append(" ");
                String selectedMemorySize = SizeFormatter.formatSize(selectedMemory);
                builder.append(selectedMemorySize);
                builder.append(SizeFormatter.getUnitString(selectedMemory));

                boostButton.setText(builder.toString());
            } else {
                boostButton
                        .setText(getResources().getString(R.string.str_btn_boost));
            }
        } else {
            boostButton.setText(getResources().getString(R.string.loading_scanning));
        }
    }

    /**
     * Only acts after a force stop or a restart fix was requested. It finds the first
     * non-clipboard row whose package no longer appears among running processes or services, posts
     * a TaskInfo with mode 0, removes the row, and hides the restart card if that package was the
     * notified one. At most one row is removed per call.
     */
    private synchronized void checkAutoStartResult() {
        if (processes == null)
            return;

        if (forceStopRequested || restartNotifyPending) {
            Iterator<AppInfo2> iter = processes.iterator();
            while (iter.hasNext()) {
                AppInfo2 info = iter.next();
                if (info.isClipboard)
                    continue;
                if (!autoStartManager.isInRunningProcessList(info.packageName)
                        && !autoStartManager.isInRunningService(info.packageName)) {
                    EventBus.getDefault().post(
                            new TaskInfo(info.getId(), 0));
                    iter.remove();
                    processAdapter.notifyDataSetChanged();

                    try {
                        if (getIntent().hasExtra("fromRestartServiceNotify")) {
                            String pn = getIntent().getStringExtra("auto_pkg");
                            if (!TextUtils.isEmpty(pn) && pn.equals(info.packageName))
                                findViewById(R.id.restart_card).setVisibility(View.GONE);
                            // This flag is cleared only when a row was removed and the screen came
                            // from the restart notification; otherwise the next resume checks
                            // again.
                            restartNotifyPending = false;
                        }
                    } catch (Exception e) {

                    }

                    break;
                }
            }

            new ListViewUtils().setListViewHeightBasedOnChildren(
                    processList);
            forceStopRequested = false;
        }
    }


    /**
     * Orders rows by memory, largest first; equal values compare as 0.
     */
    private class MemoryComparator implements Comparator<AppInfo2> {

        @Override
        public int compare(AppInfo2 a, AppInfo2 b) {
            return (a.getMem() > b.getMem()) ? -1
                    : (a.getMem() < b.getMem()) ? 1 : 0;
        }
    }

    /**
     * Adapter over the activity's own processes list, so rows removed here also disappear from the
     * activity's data.
     */
    class ProcessAdapter extends BaseAdapter {
        private final Context context;
        private List<AppInfo2> items;

        public ProcessAdapter(Context context, List<AppInfo2> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * A checked row is selected for killing. Unchecking posts PackageNameHolder2 and checking
         * posts AppIdHolder; the list is then reordered checked-first and the totals and button
         * are refreshed.
         */
        public void addWhiteList(int pos) {
            AppInfo2 info = this.getItem(pos);
            if (info.checked) {
                EventBus.getDefault().post(
                        new PackageNameHolder2(info.getPkgName()));
                info.setChecked(false);
            } else {
                EventBus.getDefault().post(
                        new AppIdHolder(info.getPkgName()));
                info.setChecked(true);
            }

            moveCheckedToTop();
            updateMemoryTotals();
            updateBoostButton();
        }

        @Override
        public int getCount() {
            // A null list counts as empty and getItem returns null.
            return items == null ? 0 : items.size();
        }

        @Override
        public AppInfo2 getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows reuse their ViewHolder. Tapping the row body flips checked, posts the matching
         * event and refreshes the totals, but it does not reorder the list as addWhiteList does.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_item, parent,
                        false);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.app_icon);
                holder.statusBadge = (TextView) convertView
                        .findViewById(R.id.membership_status);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.member_name);
                holder.memText = (TextView) convertView
                        .findViewById(R.id.item_memory);
                holder.divider = convertView
                        .findViewById(R.id.divider_buttonlist);
                holder.rowView = convertView.findViewById(R.id.mainlayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AppInfo2 appInfo = getItem(position);

            // The item is stored on the row view so a recycled row toggles the item it is bound to
            // now, not the one it first showed.
            holder.rowView.setTag(appInfo);
            holder.rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppInfo2 info = (AppInfo2) v.getTag();
                    info.checked = !info.checked;
                    if (info.checked) {
                        EventBus.getDefault().post(
                                new AppIdHolder(info.getPkgName()));
                    } else {
                        EventBus.getDefault().post(
                                new PackageNameHolder2(info.getPkgName()));
                    }

                    notifyDataSetChanged();
                    updateMemoryTotals();
                    updateBoostButton();
                }
            });

            holder.statusBadge.setBackgroundResource(appInfo.checked ? R.drawable.icon_membership_clear : R.drawable.icon_membership_clear_none);

            // Checked rows use fixed dark and light greys; unchecked rows use the colour stored on
            // the item when it was created.
            if (appInfo.checked) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.gray_dark));
                holder.memText.setTextColor(context.getResources().getColor(R.color.gray_light));
            } else {
                holder.nameText.setTextColor(appInfo.getTextColor());
                holder.memText.setTextColor(appInfo.getTextColor());
            }

            //set text
            if (appInfo.isClipboard) {
                holder.nameText.setText(R.string.clipboardapp);
                // The clipboard row shows the text length formatted as a size.
                String memory = SizeFormatter.valueToDiskSize(appInfo.clipboardText.length());
                holder.memText.setText(memory);
            } else {
                holder.nameText.setText(appInfo.getName());
                holder.memText.setText(appInfo.getMemString());
            }

            //set icon
            if (appInfo.isClipboard) {
                holder.iconView.setImageResource(R.drawable.ic_clipboard);
            } else {
                setAppIcon(appInfo.packageName, holder.iconView);
            }
            return convertView;
        }

        /**
         * Only a checked row is removed: a clipboard row clears the clipboard and other rows post
         * a TaskInfo with mode 0. An unchecked row reopens the detail dialog with the hint text
         * instead. An out-of-range position is caught, and nothing happens.
         */
        public void remove(int pos) {
            AppInfo2 info = null;
            try {
                info = getItem(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (info != null) {
                if (info.checked) {
                    if (info.isClipboard) {
                        clearclip();
                    } else
                        EventBus.getDefault().post(new TaskInfo(info.getId(), 0));
                    items.remove(pos);
                } else {
                    showProcessDialog(pos, getResources().getString(R.string.autostart_dialog_hint));
                }
            }

        }

        /**
         * Always removes the row; it clears the clipboard for a clipboard row and posts a TaskInfo
         * with mode 0 for others.
         */
        public void remove(AppInfo2 appInfo) {
            if (appInfo.isClipboard) {
                clearclip();
            } else {
                TaskInfo info = new TaskInfo(appInfo.getId(), 0);
                EventBus.getDefault().post(info);
            }
            items.remove(appInfo);

        }

        /**
         * Removes the first row whose package matches the second colon-separated part of the data;
         * for example, "package:com.example.app" matches "com.example.app". It posts a TaskInfo
         * with mode 0 for that row and returns it, or null when no row matches.
         */
        public AppInfo2 removeItemByPkgName(String data) {
            AppInfo2 data2 = null;
            String[] list = data.split(":");

            Iterator<AppInfo2> iterator = items.iterator();
            while (iterator.hasNext()) {
                AppInfo2 info = iterator.next();

                if (list[1].equals(info.getPkgName())) {
                    data2 = info;
                    iterator.remove();
                    EventBus.getDefault().post(new TaskInfo(info.getId(), 0));
                    return data2;
                }
            }

            return data2;
        }

        class ViewHolder {
            ImageView iconView;
            TextView statusBadge;
            TextView nameText;
            TextView memText;
            View divider;
            View rowView;
        }

    }

    /**
     * Stable partition of the list: checked rows first, then unchecked, each keeping its order.
     * Example: [A unchecked, B checked, C checked] becomes [B, C, A].
     */
    private void moveCheckedToTop() {
        List<AppInfo2> top = new ArrayList<>();
        for (AppInfo2 appInfo : processes) {
            if (appInfo.checked)
                top.add(appInfo);
        }

        for (AppInfo2 appInfo : processes) {
            if (!appInfo.checked)
                top.add(appInfo);
        }

        processes.clear();
        processes.addAll(top);
        processAdapter.notifyDataSetChanged();
    }


    /**
     * The count includes the clipboard row when one is present.
     */
    private void updateProcessCount() {
        if (processes != null) {
            appCountText.setText(processes.size() + " " + "Apps");
        }
    }

}
