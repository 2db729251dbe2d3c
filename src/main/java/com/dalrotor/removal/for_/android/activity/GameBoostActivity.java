/*
 * Shows a grid of the user's chosen games, launches a selected game through a boost screen, and
 * fills an ad slot by trying ad networks in a configured order. The game list lives in boostApps
 * and is stored as JSON under "boost_games": loadSavedGames reads it, while addGame and removeGame
 * change it and call refreshList and saveGames. The same events drive the grid on every path: list
 * or mode changes go through refreshList, which sorts the list and redraws it, and viewMode
 * decides which click listeners the adapter binds. Ads start in onResume through refreshAds and
 * resetFailCount, and every network failure callback increments the shared failCount and calls
 * loadAdByPriority for the next entry. On the first launch, scan results arriving as
 * ProcessMessage events add detected games automatically, and a ScanSizeFlag event saves them.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fentedex.util.AdStatsCollector;
import com.fentedex.util.AdUtils;
import com.fentedex.util.config.ServerConfig;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.ChargingUtil;
import com.fentedex.util.DensityUtil;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.LanguageUtil;
import com.fentedex.util.ImageLoader;
import com.fentedex.util.NotifyUtil;
import com.fentedex.util.ShortcutUtil;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.ads.AdIdProvider;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.prefs.PrefsCache;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.test.manager.TestManager;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.ads.AdRequests;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.manager.GameManager;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.event.LoadGameListEvent;
import com.dalrotor.removal.for_.android.model.event.PairHolder;
import com.dalrotor.removal.for_.android.model.event.ProcessMessage;
import com.dalrotor.removal.for_.android.model.event.ScanSizeFlag;
import com.dalrotor.removal.for_.android.model.event.StringValue;
import com.dalrotor.removal.for_.android.model.event.StringWrapper;
import com.dalrotor.removal.for_.android.model.listener.GameBoostCheckListener;
import com.dalrotor.removal.for_.android.service.accessibility.PowerAccessibilityService;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.dalrotor.removal.for_.android.view.MyGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State shared by the adapter, the ad callbacks and the event handlers lives in the fields below,
 * and all of it is touched on the main thread except the static homePressed flag, which the
 * permission poller reads.
 */
public class GameBoostActivity extends SystemDialogWatchActivity {
    /**
     * Backs the grid and is kept sorted by label after each refreshList. It is created in onCreate
     * before initViews, so the adapter must not be asked for items earlier.
     */
    private List<BoostApp> boostApps;
    /**
     * Apps already taken from scan events, checked by hasMessageFor so that each package is
     * handled once during the first run.
     */
    private List<AppInfo2> messages;
    private ApplicationEx app;
    private AQuery query;
    /**
     * Read from the "fromWarning" extra. The value 3 makes both back paths open MainActivity first
     * and makes onCreate post a click notification.
     */
    private int warningSource;
    private MyGridView gridView;

    /**
     * EDIT shows remove badges and turns taps into removals. BOOST and MANAGE both bind launch
     * listeners in the adapter and differ only in which transitions lead to them.
     */
    private enum ViewMode {
        BOOST, EDIT, MANAGE
    }

    /**
     * Set in onSaveInstanceState and consumed once by onResume, which then reapplies the language.
     */
    private boolean needLanguageRefresh = false;
    /**
     * Taken from the "gameboost_manage_mode" extra, passed on to GameBoostListActivity and used in
     * onStart to choose the launch event.
     */
    private boolean manageMode = false;
    private ViewMode viewMode = ViewMode.BOOST;
    private enum BoostMode {
        FAST, POWER
    }
    private BoostMode boostMode = BoostMode.FAST;
    /**
     * Remembered by launchGame so that onPowerBoost can boost the same game after the permission
     * screen returns.
     */
    private String lastGamePackage = "";
    /**
     * True only while handling the very first creation, because onCreate reads the preference and
     * immediately stores false. It gates ProcessMessage handling and the save on ScanSizeFlag.
     */
    private boolean firstRun = true;

    @SuppressWarnings("deprecation")
    private BaseAdapter adapter = new BaseAdapter() {
        private View.OnClickListener removeListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every clickable view of a cell carries its BoostApp as its tag, so the badge,
                // the icon or the action text all resolve to the same package.
                BoostApp app = (BoostApp) v.getTag();
                removeGame(app.packageName);
            }
        };
        private View.OnClickListener launchListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BoostApp app = (BoostApp) v.getTag();
                launchGame(app.packageName);
            }
        };
        private View.OnClickListener manageListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setViewMode(ViewMode.BOOST);
                Intent intent = new Intent(GameBoostActivity.this, GameBoostListActivity.class);
                intent.putExtra("gameboost_manage_mode", manageMode);
                startActivity(intent);
            }
        };
        private View.OnLongClickListener longPressListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press on the icon, the title or the container switches to EDIT, and the
                // refreshList inside setViewMode redraws every cell with remove badges.
                setViewMode(ViewMode.EDIT);
                // Returns true, so the long press is consumed.
                return true;
            }
        };

        @Override
        public int getCount() {
            return boostApps.size();
        }

        @Override
        public Object getItem(int position) {
            return boostApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids change whenever the sorted order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            // A cell is inflated only when no recycled view is offered. The holder is stored in
            // the tag and read back on both paths.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_grid_gameboost, parent, false);
                holder = new ViewHolder();
                holder.container = (RelativeLayout) view.findViewById(R.id.gridicon);
                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.removeIconView = (ImageView) view.findViewById(R.id.removeicon);
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.actionView = (TextView) view.findViewById(R.id.action);
                view.setTag(holder);
            }
            holder = (ViewHolder) view.getTag();

            BoostApp app = boostApps.get(position);
            // The "powercleanadditem" entry is a placeholder cell. Its children are made INVISIBLE
            // rather than GONE so the cell keeps its size in the grid, and no listeners or tags
            // are bound to it.
            if (app.packageName.equals("powercleanadditem")) {
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.titleView.setVisibility(View.INVISIBLE);
                holder.actionView.setVisibility(View.INVISIBLE);
                holder.removeIconView.setVisibility(View.INVISIBLE);
            } else {

                if (app == null) {
                    holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
                } else {
                    String packageName = app.packageName;
                    ImageView imageView = holder.iconView;
                    // Clearing the old background and bitmap first keeps a recycled cell from
                    // showing the previous app's icon.
                    imageView.setBackgroundDrawable(null);
                    imageView.setImageBitmap(null);

                    // Loads the icon by package name at 36 dp square, converted to pixels. A null
                    // result falls back to the system default app icon.
                    Bitmap bp = ImageLoader.getInstance().loadImage(packageName, GameBoostActivity.this, ViewUtils.dpToPx(GameBoostActivity.this, 36), ViewUtils.dpToPx(GameBoostActivity.this, 36));
                    if (bp == null) {
                        imageView.setImageResource(android.R.drawable.sym_def_app_icon);
                    } else {
                        if (imageView != null) {
                            imageView.setImageBitmap(bp);
                        }
                    }
                }

                holder.titleView.setText(app.label);

                // The remove badge is shown only in EDIT and otherwise takes no space.
                if (viewMode == ViewMode.EDIT) {
                    holder.removeIconView.setVisibility(View.VISIBLE);
                } else {
                    holder.removeIconView.setVisibility(View.GONE);
                }

                // The badge gets its tag and listener in every mode, so it works as soon as EDIT
                // makes it visible.
                holder.removeIconView.setTag(app);
                holder.removeIconView.setOnClickListener(removeListener);

                // In EDIT, taps on the icon or the action text remove the game. The container and
                // title get null listeners, so tapping them does nothing.
                if (viewMode == ViewMode.EDIT) {
                    holder.iconView.setOnClickListener(removeListener);
                    holder.actionView.setOnClickListener(removeListener);
                    holder.container.setOnClickListener(null);
                    holder.titleView.setOnClickListener(null);
                    holder.actionView.setText(getString(R.string.game_boost_remove));

                } else {
                    // Outside EDIT, all four views launch the game, and the action text reads as a
                    // launch label.
                    holder.iconView.setOnClickListener(launchListener);
                    holder.titleView.setOnClickListener(launchListener);
                    holder.container.setOnClickListener(launchListener);
                    holder.actionView.setOnClickListener(launchListener);
                    holder.actionView.setText(getString(R.string.game_boost_launch));
                }

                // Tags are set again on every bind because a recycled view still carries the app
                // of its previous position.
                holder.iconView.setTag(app);
                holder.actionView.setTag(app);
                holder.container.setTag(app);
                holder.titleView.setTag(app);
                holder.iconView.setOnLongClickListener(longPressListener);
                holder.titleView.setOnLongClickListener(longPressListener);
                holder.container.setOnLongClickListener(longPressListener);

            }
            return view;
        }

    };

    /**
     * Caches the child views of one cell so that getView avoids repeated findViewById calls.
     */
    private static class ViewHolder {
        RelativeLayout container;
        ImageView iconView;
        TextView titleView;
        ImageView removeIconView;
        TextView actionView;
    }

    /**
     * One game in the grid. Sorting ignores case, so "alpha" comes before "Beta". The label must
     * be non-null for compareTo.
     */
    public class BoostApp implements Comparable<BoostApp> {
        String packageName;
        String label;
        Drawable icon;
        /**
         * Saved as epoch milliseconds under "time" by saveGames and rebuilt from it by
         * loadSavedGames.
         */
        Date addedDate;

        @Override
        public int compareTo(BoostApp another) {
            return label.toLowerCase().compareTo(another.label.toLowerCase());
        }

    }

    /**
     * Scans installed packages for games off the main thread and reports through the listener on
     * this same background thread.
     */
    static class GameScanThread extends Thread {
        GameBoostCheckListener listener;
        Context context;

        public GameScanThread(Context context, GameBoostCheckListener listener) {
            this.listener = listener;
            this.context = context;
        }

        public void run() {
            if (listener != null) {
                ApplicationEx app = ApplicationEx.getInstance();
                boolean hasGames = false;
                boolean shouldShow = true;

                List<String> installedGames = new ArrayList<String>();
                try {
                    // If the map or GameManager throws, the games found before the failure are
                    // still reported.
                    Set<String> set = app.getInstallAppMap().keySet();
                    for (String pkg : set) {
                        if (GameManager.isGame(context, pkg)) {
                            hasGames = true;
                            installedGames.add(pkg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The nanoTime seed gives a different order on each call, so the listener gets the
                // games in random order.
                long seed = System.nanoTime();
                Collections.shuffle(installedGames, new Random(seed));

                boolean shortcutCreated = app.getGlobalSettingPreference().getBoolean("gameboost_shortcut_created", false);
                // The answer is true only when at least one game was found and the
                // "gameboost_shortcut_created" setting is still false.
                shouldShow = hasGames && !shortcutCreated;

                listener.shouldShowGameBoost(shouldShow, installedGames);
            }
        }
    }

    /**
     * Returns at once and reports later on the scan thread. A null listener throws before any
     * thread starts.
     */
    public static void checkGameBoost(Context context, GameBoostCheckListener listener) throws Exception {
        if (listener != null) {
            new GameScanThread(context, listener).start();
        } else {
            throw new Exception("Listener is not set");
        }
    }

    /**
     * Keeps at most one polling thread alive at a time.
     */
    private Thread permissionThread;

    /**
     * Opens the permission screen with open key 2, starts a poller if none is alive, and posts a
     * PairHolder(1, 1) event whether or not a new poller started.
     */
    private void askForAccessibility() {
        Intent intent = new Intent(this, GetPermissionBackActivity.class);
        intent.putExtra(GetPermissionBackActivity.extraOpenKey, 2);
        intent.putExtra(GetPermissionBackActivity.extraFromKey, "GameBoostActivity");
        startActivity(intent);

        if (permissionThread == null || !permissionThread.isAlive()) {
            // homePressed is a static flag shared with GetPermissionBackActivity. Setting it true
            // keeps the loop below running, and onResume, onBackPressed and onDestroy set it
            // false, which ends the loop.
            GetPermissionBackActivity.homePressed = true;
            // Polls until the accessibility service is enabled, then brings the permission screen back
            permissionThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Checks every 50 ms until the activity finishes or the flag is cleared. Once
                    // the accessibility service reports enabled, the loop clears the flag itself,
                    // so it reopens the screen once and exits on the next pass.
                    while (!isFinishing()) {
                        if (GetPermissionBackActivity.homePressed) {

                            if (PowerAccessibilityService.isEnabled(GameBoostActivity.this.getApplicationContext())) {
                                GetPermissionBackActivity.homePressed = false;

                                Intent intent = new Intent(GameBoostActivity.this, GetPermissionBackActivity.class);
                                intent.putExtra(GetPermissionBackActivity.extraOpenKey, 2);
                                intent.putExtra(GetPermissionBackActivity.extraFromKey, "GameBoostActivity");
                                // NO_HISTORY keeps the returned screen off the back stack, and
                                // CLEAR_TOP removes the activities above an existing instance.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

                                // Request code 0 equals REQUEST_POWERBOOST_PERMISSION, so the
                                // return lands in onActivityResult, which calls onPowerBoost.
                                startActivityForResult(intent, 0);
                            }
                            SystemClock.sleep(50);
                        } else {
                            break;
                        }
                    }
                }
            });
            permissionThread.start();
        }

        EventBus.getDefault().post(new PairHolder(1, 1));
    }

    /**
     * Ordered network names for slot "GAME_BOOST_TOP". loadPriorityList sets it to facebook then
     * admob when none is supplied.
     */
    private List<String> priorityList;
    /**
     * Index of the network being tried. Each failure callback increments it and calls
     * loadAdByPriority again, and resetFailCount sets it back to 0.
     */
    private int failCount;
    private com.facebook.ads.NativeAd facebookAd;
    private AdChoicesView facebookAdChoices;
    private LinearLayout adContainer;
    private RelativeLayout adView;
    private String userType;

    /**
     * Tries the network at the given index. For example, with [facebook, admob], a Facebook error
     * sets failCount to 1 and tries AdMob. An AdMob failure then sets it to 2, which is past the
     * end, so no more attempts are made.
     */
    private void loadAdByPriority(int index) {
        try {
            // The try also covers a null priorityList, which returns without loading.
            if (index >= priorityList.size()) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // Stays "facebook" if reading the entry throws.
        String current = "facebook";

        try {
            try {
                current = priorityList.get(index);
            } catch (Exception e) {
            }

            if ("admob_ecpm_floor".equalsIgnoreCase(current)) {
                // Each network is throttled by its own last-load time against the ServerConfig
                // refresh interval. Inside that interval nothing loads and the chain does not
                // advance. The ecpm floor and adx requests use the "admob" interval with separate
                // timestamps.
                if (System.currentTimeMillis() - lastAdmobEcpmLoad > ServerConfig.getInstance().getRefreshInterval("admob", "GAME_BOOST_TOP")) {
                    loadAdmobAd(1);
                    lastAdmobEcpmLoad = System.currentTimeMillis();
                }
            } else if ("facebook".equalsIgnoreCase(current)) {
                if (System.currentTimeMillis() - lastFacebookLoad > ServerConfig.getInstance().getRefreshInterval("facebook", "GAME_BOOST_TOP")) {
                    // A fresh ad layout is inflated before every Facebook request, so inflateAd
                    // always fills a new view.
                    initAdViews();
                    loadFacebookAd();
                    lastFacebookLoad = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(current)) {
                if (System.currentTimeMillis() - lastAdmobLoad > ServerConfig.getInstance().getRefreshInterval("admob", "GAME_BOOST_TOP")) {
                    loadAdmobAd(0);
                    lastAdmobLoad = System.currentTimeMillis();
                }
            } else if ("adx".equalsIgnoreCase(current)) {
                if (System.currentTimeMillis() - lastAdxLoad > ServerConfig.getInstance().getRefreshInterval("admob", "GAME_BOOST_TOP")) {
                    loadAdmobAd(2);
                    lastAdxLoad = System.currentTimeMillis();
                }
            } else if ("mopub".equalsIgnoreCase(current)) {
                if (System.currentTimeMillis() - lastMopubLoad > ServerConfig.getInstance().getRefreshInterval("mopub", "GAME_BOOST_TOP")) {
                    loadMopubBanner();
                    lastMopubLoad = System.currentTimeMillis();
                }
            } else if ("none".equalsIgnoreCase(current)) {
                // "none" hides every ad container and ends the chain.
                hideAds();
            } else {
                // An unknown name is skipped by moving to the next index, so several unknown names
                // in a row are passed over one by one.
                failCount++;
                loadAdByPriority(failCount);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called from initViews and onNewIntent. Manage mode shows the back row wired to onBack with a
     * back icon, and any other mode hides that row and uses BOOST.
     */
    private void applyIntentMode(Intent intent) {
        manageMode = intent.getBooleanExtra("gameboost_manage_mode", false);
        if (manageMode) {
            setViewMode(ViewMode.MANAGE);
            query.id(R.id.top_right_icon).image(FontIconDrawable.inflate(this, R.xml.icon_back));
            query.id(R.id.back_layout).clicked(this, "onBack").visible();
        } else {
            setViewMode(ViewMode.BOOST);
            query.id(R.id.back_layout).gone();
        }
    }

    MoPubView mopubView;
    /**
     * Starting at 0, the first check for each network compares the full current time against the
     * interval.
     */
    private long lastFacebookLoad;
    private long lastAdmobLoad = 0;
    private long lastAdmobEcpmLoad = 0;
    private long lastAdxLoad = 0;
    private long lastMopubLoad = 0;
    /**
     * Frame for AdMob native ads, looked up again each time one is shown.
     */
    FrameLayout nativeAdContainer;
    private AppEventsLogger eventLogger;

    /**
     * Counts clicks and loads through AdStatsCollector. An error moves the chain to the next
     * network unless the activity is finishing.
     */
    class FacebookAdListener implements com.facebook.ads.AdListener {
        @Override
        public void onAdClicked(Ad ad) {
            AdStatsCollector.getInstance().collectionAdClick();
            if (eventLogger != null)
                eventLogger.logEvent("fb_ad_click");
        }

        @Override
        public void onAdLoaded(Ad ad) {
            AdStatsCollector.getInstance().collectionAdShow();
            try {
                // The identity check ignores callbacks from an older NativeAd that a later
                // loadFacebookAd has replaced.
                if (facebookAd != null && facebookAd == ad) {
                    // adContainer is null when initAdViews could not find it, and then the loaded
                    // ad is dropped.
                    if (adContainer == null || isFinishing())
                        return;
                    adContainer.setVisibility(View.VISIBLE);
                    // Hides any AdMob native ad, so only one ad shows at a time.
                    if (nativeAdContainer != null)
                        nativeAdContainer.setVisibility(View.GONE);
                    // Views are unregistered before inflateAd registers them again for
                    // interaction.
                    facebookAd.unregisterView();
                    inflateAd(facebookAd, adView);

                    facebookAd.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                switch (view.getId()) {
                                    default:
                                        break;
                                }
                            }

                            // Returning false leaves the touch to the views themselves, so clicks
                            // still reach the SDK.
                            return false;
                        }
                    });
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onError(Ad ad, AdError error) {

            try {
                if (isFinishing())
                    return;
                // Advances to the next network in the priority list.
                failCount++;
                loadAdByPriority(failCount);
            } catch (Exception e) {

            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    /**
     * Rebuilds boostApps from the stored JSON, which has the shape [{"package":…,"time":…}].
     * Packages that are no longer installed are skipped, so the next saveGames drops them from
     * storage. Malformed JSON stops parsing, but entries read before the bad one are kept.
     */
    private void loadSavedGames() {
        String boostGames = (String) PrefsCache.getByTransfer(ApplicationEx.getInstance().getApplicationContext(), "boost_games", "");
        // Clearing first lets onCreate and onNewIntent call this again without duplicating
        // entries.
        boostApps.clear();
        if (!TextUtils.isEmpty(boostGames)) {
            try {
                JSONArray array = new JSONArray(boostGames);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String packageName = object.getString("package");
                    if (AppUtils2.isAppInstalled(this, packageName)) {

                        Date date = new Date(object.getLong("time"));

                        BoostApp app = new BoostApp();
                        app.packageName = packageName;
                        // Labels and icons are not stored and are read again from the package
                        // manager on each load.
                        app.label = AppUtils2.getNameByPackage(this, packageName);
                        app.icon = ChargingUtil.getPackageIcon(this, packageName);
                        app.addedDate = date;

                        boostApps.add(app);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when nothing was stored, so the grid view is always made visible before
        // refreshList decides its final visibility.
        query.id(R.id.grid).visible();
        refreshList();
    }

    /**
     * Writes every entry except the placeholder as a package name and a time. If anything throws,
     * the error is logged and nothing is stored.
     */
    private void saveGames() {
        JSONArray array = new JSONArray();
        try {
            for (BoostApp app : boostApps) {
                if (!app.packageName.equals("powercleanadditem")) {
                    JSONObject object = new JSONObject();
                    object.put("package", app.packageName);
                    object.put("time", app.addedDate.getTime());

                    array.put(object);
                }
            }

            String jsonString = array.toString();
            PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(), "boost_games", jsonString);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first entry with this package, redraws, saves, and posts a StringWrapper with
     * the package name. A null package does nothing.
     */
    private void removeGame(String packageName) {
        if (packageName == null) {
            return;
        }

        for (BoostApp app : boostApps) {
            if (app.packageName.equals(packageName)) {
                // The break right after removal ends the for-each before its iterator advances
                // again, which would otherwise throw ConcurrentModificationException.
                boostApps.remove(app);
                break;
            }
        }

        refreshList();
        saveGames();

        EventBus.getDefault().post(new StringWrapper(packageName));
    }

    /**
     * Ignores null, already added packages and packages without a launch intent. A new entry gets
     * the current time as its added date.
     */
    private void addGame(String packageName) {
        try {
            if (packageName == null) {
                return;
            }

            if (isGameAdded(packageName)) {
                return;
            }

            if (getPackageManager().getLaunchIntentForPackage(packageName) == null) {
                return;
            }

            BoostApp app = new BoostApp();
            app.packageName = packageName;
            app.label = AppUtils2.getNameByPackage(this, packageName);
            app.icon = ChargingUtil.getPackageIcon(this, packageName);
            app.addedDate = new Date(System.currentTimeMillis());

            boostApps.add(app);
            refreshList();
            saveGames();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Linear search through boostApps. A null package is never treated as added.
     */
    private boolean isGameAdded(String packageName) {
        if (packageName != null) {
            for (BoostApp app : boostApps) {
                if (app.packageName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Called after every list or mode change. It sorts by label, redraws the cells, writes the
     * count text and hides the grid when the list is empty.
     */
    private void refreshList() {
        Collections.sort(boostApps);
        adapter.notifyDataSetChanged();
        query.id(R.id.count_number).text(boostApps.size() + "");
        if (boostApps.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the mode is unchanged, which avoids a needless redraw.
     */
    private void setViewMode(ViewMode mode) {
        if (viewMode != mode) {
            viewMode = mode;
            refreshList();
        }
    }

    /**
     * Restarts the chain at the first network. The per-network throttles still apply.
     */
    private void resetFailCount() {
        failCount = 0;
        loadAdByPriority(failCount);
    }

    /**
     * For t == 1 (the ecpm floor request), the native ad is shown and the Facebook container is
     * hidden. For other values, the native ad is shown only when no Facebook ad is visible, so a
     * visible Facebook ad wins.
     */
    private void showInstallAd(NativeAppInstallAd appIcon, int t) {
        nativeAdContainer = (FrameLayout) findViewById(R.id.ad_container);
        // Inflated without a parent and then added, and removeAllViews first keeps only one ad in
        // the frame.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_install, null);
        bindInstallAdView(appIcon, adView);

        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);

        if (t == 1) {
            nativeAdContainer.setVisibility(View.VISIBLE);
            if (adContainer != null)
                adContainer.setVisibility(View.GONE);
        } else {
            if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                nativeAdContainer.setVisibility(View.GONE);
            } else {
                nativeAdContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The headline, icon, body and action views are registered with the SDK view before their text
     * is set. setNativeAd is called last, after all assets are in place.
     */
    private void bindInstallAdView(NativeAppInstallAd appIcon, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(appIcon.getHeadline());
        ((TextView) adView.getBodyView()).setText(appIcon.getBody());
        ((TextView) adView.getCallToActionView()).setText(appIcon.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(appIcon.getIcon().getDrawable());
        adView.setNativeAd(appIcon);
    }

    private void showContentAd(NativeContentAd contentAd, int t) {

        nativeAdContainer = (FrameLayout) findViewById(R.id.ad_container);
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_content, null);
        bindContentAdView(contentAd, adView);

        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);

        if (t == 1) {
            nativeAdContainer.setVisibility(View.VISIBLE);
            if (adContainer != null)
                adContainer.setVisibility(View.GONE);
        } else {
            if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                nativeAdContainer.setVisibility(View.GONE);
            } else {
                nativeAdContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reuses the install layout's view ids for the content ad. The logo view is hidden when the ad
     * has no logo.
     */
    private void bindContentAdView(NativeContentAd contentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());

        NativeAd.Image logoImage = contentAd.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(contentAd);
    }

    /**
     * t chooses the key passed to AdIdProvider: 0 for admob, 1 for admob_ecpm_floor and 2 for adx.
     * The request asks for both app install and content formats, and whichever arrives is shown
     * with the same t.
     */
    private void loadAdmobAd(final int t) {

        // Computed first as the admob id and replaced below for t 1 or 2.
        String adId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "GAME_BOOST_TOP", "admob", userType);

        if (t == 1) {
            adId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "GAME_BOOST_TOP", "admob_ecpm_floor", userType);
        } else if (t == 2) {
            adId = AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "GAME_BOOST_TOP", "adx", userType);
        }

        AdLoader.Builder builder = new AdLoader.Builder(this, adId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                if (appInstallAd != null) {
                    AdStatsCollector.getInstance().collectionAdShow();
                    showInstallAd(appInstallAd, t);

                }
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                if (contentAd != null) {
                    AdStatsCollector.getInstance().collectionAdShow();
                    showContentAd(contentAd, t);
                }
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure advances the chain unless the activity is finishing.
                if (isFinishing())
                    return;
                failCount++;
                loadAdByPriority(failCount);
            }

            @Override
            public void onAdOpened() {
                // Opening the ad is counted as a click.
                super.onAdOpened();

                AdStatsCollector.getInstance().collectionAdClick();
            }
        }).build();
        adLoader.loadAd(AdRequests.getAdRequestBuilder().build());
    }

    /**
     * Hides all three ad areas, skipping any that was never found.
     */
    private void hideAds() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        if (nativeAdContainer != null) {
            nativeAdContainer.setVisibility(View.GONE);
        }
        if (footerContainer != null) {
            footerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the activity label when it is non-empty and differs from the app name. Otherwise it
     * logs the simple class name, so "a.b.GameBoostActivity" is logged as "GameBoostActivity". Any
     * exception skips the log.
     */
    private void logActivityName() {
        try {
            PackageManager packageManager = getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), 0);
            String activityName = activityInfo.loadLabel(packageManager).toString();

            String appName = getResources().getString(R.string.app_name);

            if (activityName != null && !"".equals(activityName) && !appName.equals(activityName)) {
                EventLogger2.logEvent(activityName);
            } else {
                String name = activityInfo.name;
                int index = name.lastIndexOf(".");
                EventLogger2.logEvent(name.substring(index + 1));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Shared by the permission poller's startActivityForResult and onActivityResult.
     */
    private static final int REQUEST_POWERBOOST_PERMISSION = 0;

    /**
     * AQuery's clicked(handler, name) finds onAddGame, onWhiteList, onCellClick and onChangeMode
     * by name through reflection, so these methods must stay public and take a single View.
     */
    private void initViews() {
        gridView = (MyGridView) findViewById(R.id.grid);
        gridView.setAdapter(adapter);

        query.id(R.id.add_game).clicked(GameBoostActivity.this, "onAddGame");
        query.id(R.id.top_right_icon_layout).image(FontIconDrawable.inflate(this, R.xml.game_boost_white_list)).clicked(GameBoostActivity.this, "onWhiteList");
        query.id(R.id.gridicon).clicked(GameBoostActivity.this, "onCellClick");

        // Must run after query exists, because applyIntentMode sets icons and visibility through
        // it.
        applyIntentMode(getIntent());

        TextView tv = (TextView) findViewById(R.id.journal_description);
        tv.setText(Html.fromHtml(getString(R.string.game_boost_setting_description)));

        ((MyGridView) findViewById(R.id.grid)).setOnTouchBlankPositionListener(new MyGridView.BlankTouchListener() {

            @Override
            public void onTouchBlank(MotionEvent event) {
                if (viewMode == ViewMode.EDIT) {
                    setViewMode(ViewMode.MANAGE);
                }
            }
        });
        query.id(R.id.enter_edit).clicked(this, "onChangeMode");

        // Loaded here so that the refreshAds call in onResume, which runs after onCreate, finds
        // the list ready.
        loadPriorityList();
        final ScrollView scrollView = ((ScrollView) findViewById(R.id.contentScrollView));
        // Posted so the scroll happens after layout, keeping the view at the top once the grid has
        // its size.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        // Assigned last, and used by hideAds and the MoPub banner.
        footerContainer = (FrameLayout) findViewById(R.id.footer);
    }

    /**
     * If AdPriorityManager2 throws or returns nothing, the order falls back to facebook then
     * admob. userType is read here for later ad id lookups.
     */
    private void loadPriorityList() {

        try {
            AdPriorityManager2 pr = AdPriorityManager2.initInstance(getApplicationContext(), (ApplicationEx) getApplication());
            priorityList = pr.getPriorityList(getApplicationContext(), "GAME_BOOST_TOP");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<String>();
            priorityList.add("facebook");
            priorityList.add("admob");
        }
        userType = AdUtils.getCurrentUserType();
    }

    /**
     * Leaves EDIT, then opens the picker with the current manage flag.
     */
    public void onAddGame(View v) {
        setViewMode(ViewMode.BOOST);
        Intent intent = new Intent(this, GameBoostListActivity.class);
        intent.putExtra("gameboost_manage_mode", manageMode);
        startActivity(intent);
    }

    /**
     * Finds the Facebook container and inflates a fresh ad layout. An exception keeps the previous
     * values.
     */
    private void initAdViews() {
        try {
            adContainer = (LinearLayout) findViewById(R.id.facebook_ad_container);
            LayoutInflater mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            adView = (RelativeLayout) mInflater.inflate(R.layout.facebook_ad, null);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces facebookAd on every call, so callbacks from the older ad fail the identity check in
     * onAdLoaded. MediaCacheFlag.ALL preloads all media before the loaded callback.
     */
    private void loadFacebookAd() {
        try {
            String adId = AdIdProvider.getADID(getApplicationContext(), "0000000000000000_0000000000000000", "GAME_BOOST_TOP", "facebook", userType);

            facebookAd = new com.facebook.ads.NativeAd(GameBoostActivity.this, adId);
            facebookAd.setAdListener(new FacebookAdListener());
            facebookAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {

        }

    }

    /**
     * Fills the ad layout's fields. When ServerConfig's bannerAdClick is true the whole view is
     * clickable, and otherwise only the title, action, body and icon are.
     */
    public void inflateAd(com.facebook.ads.NativeAd nativeAd, View adView) {

        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.appinstall_app_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.appinstall_headline);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.appinstall_body);
        TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.appinstall_call_to_action);

        FrameLayout adChoicesContainer = (FrameLayout) adView.findViewById(R.id.ad_choices_container);

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

        if (ServerConfig.getInstance().bannerAdClick.get())
            nativeAd.registerViewForInteraction(adView);
        else {
            List<View> clickableViews = new ArrayList<View>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(nativeAdBody);
            clickableViews.add(nativeAdIcon);
            nativeAd.registerViewForInteraction(adView, clickableViews);
        }

        // The AdChoices view is created only once for this activity and placed at the bottom left,
        // 20 dp square.
        if (facebookAdChoices == null) {
            facebookAdChoices = new AdChoicesView(this, nativeAd, true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dpToPx(20, getResources()), DensityUtil.dpToPx(20, getResources()));
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            adChoicesContainer.addView(facebookAdChoices, params);
        }

        // Replaces whatever the container showed before.
        adContainer.removeAllViews();
        adContainer.addView(adView);

    }

    private FrameLayout footerContainer;

    /**
     * Requires both device support and an enabled accessibility service.
     */
    private boolean canUsePowerBoost() {
        return PowerBoostActivity.isSupport() && PowerAccessibilityService.isEnabled(this);
    }

    private void requestPermissionFlow() {
        askForAccessibility();
    }

    /**
     * Only leaves EDIT, for MANAGE, and does nothing in the other modes.
     */
    public void onChangeMode(View v) {
        if (viewMode == ViewMode.EDIT) {
            setViewMode(ViewMode.MANAGE);
        }
    }

    public void onCellClick(View v) {
        setViewMode(ViewMode.MANAGE);

    }

    /**
     * Switches BOOST to EDIT. From EDIT or MANAGE it goes to BOOST.
     */
    public void onEnterEditMode(View v) {
        if (viewMode == ViewMode.BOOST) {
            setViewMode(ViewMode.EDIT);
        } else {
            setViewMode(ViewMode.BOOST);
        }
    }

    public void onWhiteList(View v) {
        Intent intent = new Intent(this, WhiteListViewActivity.class);
        intent.putExtra("showTips", true);
        startActivity(intent);
    }

    /**
     * Logs a launch event that depends on manageMode, which is set before this runs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (manageMode) {
            EventLogger2.logEvent("游戏加速-应用内启动", "GameBoost - Launch in app");
        } else {
            EventLogger2.logEvent("游戏加速-快捷方式启动", "Game Boost - Launch by shortcut");
        }

    }

    /**
     * Empties the seen list and then posts LoadGameListEvent, so the ProcessMessage events that
     * follow are checked against an empty list.
     */
    @SuppressWarnings("deprecation")
    private void clearMessages() {
        messages.clear();
        EventBus.getDefault().post(new LoadGameListEvent());
    }

    /**
     * EventBus delivers this on the main thread because of its name. It acts only on the first run
     * and skips null apps, system apps, apps already seen and apps without a launch intent.
     * Detected games are added, and every qualifying app is recorded as seen.
     */
    @SuppressWarnings("deprecation")
    public void onEventMainThread(ProcessMessage event) {
        if (!firstRun) {
            return;
        }

        try {
            AppInfo2 applicationInfo = event.getMessage();
            if (applicationInfo != null && applicationInfo.getType() != AppInfo2.AppType.SYSTEM && !hasMessageFor(applicationInfo.packageName)) {
                if (getPackageManager().getLaunchIntentForPackage(applicationInfo.packageName) == null) {
                    return;
                }

                if (!isGameAdded(applicationInfo.packageName) && GameManager.isGame(this, applicationInfo.packageName)) {
                    addGame(applicationInfo.packageName);
                }
                messages.add(applicationInfo);
                refreshList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first run, saves the list that the scan events built.
     */
    @SuppressWarnings("deprecation")
    public void onEventMainThread(ScanSizeFlag event) {
        if (firstRun) {
            saveGames();
        }

    }

    /**
     * Adds the given package, with addGame's checks for duplicates and launchability.
     */
    @SuppressWarnings("deprecation")
    public void onEventMainThread(StringValue event) {
        if (event.value != null) {
            addGame(event.value);
        }
    }

    /**
     * Linear search through messages by package name.
     */
    private boolean hasMessageFor(String packageName) {
        for (AppInfo2 info : messages) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the ad unit id from TestManager. An empty id advances the chain at once. One MoPubView
     * is reused, and auto-refresh is off so it loads only when called here.
     */
    private void loadMopubBanner() {
        String pubId = TestManager.getInstance(getApplicationContext()).getMopubId("GAME_BOOST_TOP");
        if (TextUtils.isEmpty(pubId)) {
            if (isFinishing())
                return;
            failCount++;
            loadAdByPriority(failCount);
            return;
        }
        if (mopubView == null) {
            mopubView = new com.mopub.mobileads.MoPubView(this);
            mopubView.setBannerAdListener(new MoPubBannerListener());
        }
        mopubView.setAutorefreshEnabled(false);
        mopubView.setAdUnitId(pubId);
        mopubView.loadAd();

    }

    class MoPubBannerListener implements MoPubView.BannerAdListener {

        @Override
        public void onBannerClicked(MoPubView view) {
            AdStatsCollector.getInstance().collectionAdClick();
        }

        @Override
        public void onBannerCollapsed(MoPubView view) {

        }

        @Override
        public void onBannerExpanded(MoPubView view) {

        }

        /**
         * A failure advances the chain unless the activity is finishing.
         */
        @Override
        public void onBannerFailed(MoPubView view, MoPubErrorCode errorCode) {

            try {
                if (isFinishing())
                    return;
                failCount++;
                loadAdByPriority(failCount);
            } catch (Exception ex) {
            }
        }

        /**
         * Hides the Facebook and AdMob areas, then puts the banner and a 16 dp remove image in the
         * footer and shows it. When there is no footer the banner is not shown.
         */
        @Override
        public void onBannerLoaded(MoPubView view) {
            if (isFinishing())
                return;
            AdStatsCollector.getInstance().collectionAdShow();

            if (adContainer != null)
                adContainer.setVisibility(View.GONE);
            if (nativeAdContainer != null)
                nativeAdContainer.setVisibility(View.GONE);

            if (footerContainer != null) {
                footerContainer.removeAllViews();
                footerContainer.addView(view);

                try {
                    ImageView remove = new ImageView(ApplicationEx.getInstance().getApplicationContext());
                    remove.setImageResource(R.drawable.ad_small_remove);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16), ViewUtils.dpToPx(ApplicationEx.getInstance().getApplicationContext(), 16));
                    footerContainer.addView(remove, params);
                } catch (Exception e) {
                }

                footerContainer.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Stores "showcreateshortcut" as false before trying, so the attempt happens once even if it
     * fails. On Android O and later ShortcutUtil adds the shortcut. Earlier versions install it
     * only when a shortcut with the same name and intent does not exist.
     */
    private void createShortcut() {
        try {
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("showcreateshortcut", false).commit();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutUtil.addShortCutOfGameBoost(this);
            } else {
                if (!ShortcutUtil.isShortCutExist(this, getResources().getString(R.string.game_booster), ShortcutUtil.getShortCutIntent(this, GameBoostShortcutActivity.class.getName()))) {
                    ShortcutUtil.installShortcut(this, GameBoostShortcutActivity.class.getName(), R.drawable.shortcut_game_boost, getResources().getString(R.string.game_booster));
                }
            }
        } catch (ShortcutUtil.ShortcutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing homePressed stops any permission poller. Then the list is redrawn, the language is
     * reapplied if state was saved, and the ad chain restarts from index 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GetPermissionBackActivity.homePressed = false;
        logActivityName();

        refreshList();

        if (needLanguageRefresh) {
            LanguageUtil.initLanguage(this);
            needLanguageRefresh = false;
        }
        refreshAds();
    }

    /**
     * Does nothing when the package has no launch intent, and logs any exception from starting it.
     */
    static public void startAppByPackageName(Context context, String packageName) {

        try {
            Intent resolveIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (resolveIntent != null) {
                context.startActivity(resolveIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers with EventBus again if needed, reapplies the mode from the new intent, starts
     * fentedexService, reloads the stored games and, on the first run, clears the seen apps.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        applyIntentMode(intent);

        Intent service = new Intent(this, fentedexService.class);
        startService(service);

        loadSavedGames();

        if (firstRun) {
            clearMessages();
        }
    }

    /**
     * The order of setup matters: the lists are created before initViews, and initViews sets
     * gridView before loadSavedGames calls refreshList, which uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        setContentView(R.layout.activity_game_boost);

        eventLogger = AppEventsLogger.newLogger(getApplicationContext());
        query = new AQuery(this);
        warningSource = getIntent().getIntExtra("fromWarning", 0);

        app = ApplicationEx.getInstance();
        packageHelper = new AppUtils2(this);
        boostApps = new ArrayList<BoostApp>();
        messages = new ArrayList<AppInfo2>();

        initViews();

        // Read and then overwritten with false, so only the very first creation sees true.
        firstRun = app.getGlobalSettingPreference().getBoolean("gameboost_firstrun", true);
        app.getGlobalSettingPreference().edit().putBoolean("gameboost_firstrun", false).commit();
        loadSavedGames();

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        if (firstRun) {
            clearMessages();
        }

        // Defaults to true, so the shortcut is tried on the first creation and createShortcut then
        // turns it off.
        if (app.getGlobalSettingPreference().getBoolean("showcreateshortcut", true)) {
            createShortcut();
        }

        // Opened from warning source 3, so a click notification is posted through NotifyUtil.
        if (warningSource == 3) {
            NotifyUtil.postClickNotify(this, 8);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Causes the next onResume to reapply the language once.
        needLanguageRefresh = true;
    }

    /**
     * Clears homePressed to end the poller, unregisters from EventBus and releases the MoPub
     * banner.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GetPermissionBackActivity.homePressed = false;
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (mopubView != null) {
            mopubView.destroy();
        }

    }

    private void refreshAds() {
        resetFailCount();
    }

    /**
     * From warning source 3, opens MainActivity on tab 1 without animation before finishing.
     */
    public void onBack(View view) {
        if (warningSource == 3) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("mainpageTab", 1);
            intent.putExtra("animator", false);
            startActivity(intent);
        }
        finish();
    }

    /**
     * From EDIT, it only goes back to MANAGE. Otherwise it behaves like onBack, and in every case
     * it clears homePressed to stop the poller.
     */
    @Override
    public void onBackPressed() {
        GetPermissionBackActivity.homePressed = false;
        if (viewMode == ViewMode.EDIT) {
            setViewMode(ViewMode.MANAGE);
        } else {
            if (warningSource == 3) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("mainpageTab", 1);
                intent.putExtra("animator", false);
                startActivity(intent);
            }
            finish();
        }
    }

    private AppUtils2 packageHelper;

    /**
     * The result code is ignored. Any return for request 0 calls onPowerBoost, which checks the
     * permission again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_POWERBOOST_PERMISSION:
                onPowerBoost(null);
                break;
        }
    }

    /**
     * When power boost is supported and accessibility is enabled, opens PowerBoostActivity. When
     * supported but disabled, starts the permission flow. Otherwise opens
     * GameBoostFullScreenActivity. The package is remembered first in every case.
     */
    private void launchGame(String packageName) {
        EventLogger2.logEvent("游戏加速-启动游戏", "GameBoost - Launching Game");
        lastGamePackage = packageName;
        if (PowerBoostActivity.isSupport()) {
            if (PowerAccessibilityService.isEnabled(this)) {
                Intent intent = new Intent(this, PowerBoostActivity.class);
                intent.putExtra("boost_game", true);
                intent.putExtra("gamepackage", packageName);
                startActivity(intent);
            } else {
                requestPermissionFlow();
            }
        } else {
            Intent intent = new Intent(this, GameBoostFullScreenActivity.class);
            intent.putExtra("gamepackage", packageName);
            startActivity(intent);
        }
    }

    /**
     * Reuses lastGamePackage, and does nothing unless support and permission are both present.
     */
    public void onPowerBoost(View view) {
        if (canUsePowerBoost()) {
            Intent intent = new Intent(this, PowerBoostActivity.class);
            intent.putExtra("boost_game", true);
            intent.putExtra("gamepackage", lastGamePackage);
            startActivity(intent);
        }
    }
}
