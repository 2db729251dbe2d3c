/*
 * Lists launchable, non-system apps in two groups, games and other apps, and lets the user add any
 * of them to a saved set of boosted games. onCreate registers for EventBus events, builds the
 * views, then reloadGames clears the lists, reads the saved set from preferences and posts a
 * LoadAppListEvent. Apps then arrive one at a time as ProcessMessage events, are filtered and
 * sorted into a group, and a ScanSizeFlag event ends loading. Tapping an item's action icon calls
 * addGame, which records the app, takes it out of every list, saves the set and posts a
 * StringValue. The "gameboost_manage_mode" intent extra decides whether the shortcut button really
 * creates a home-screen shortcut.
 */
package com.dalrotor.removal.for_.android.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fentedex.util.ShortcutUtil;
import com.fentedex.util.ChargingUtil;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.prefs.PrefsCache;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.mopub.mobileads.base.R;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.manager.GameManager;
import com.dalrotor.removal.for_.android.model.event.LoadAppListEvent;
import com.dalrotor.removal.for_.android.model.event.ProcessMessage;
import com.dalrotor.removal.for_.android.model.event.ScanSizeFlag;
import com.dalrotor.removal.for_.android.model.event.StringWrapper;
import com.dalrotor.removal.for_.android.model.event.StringValue;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.ListViewForScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameBoostListActivity extends SystemDialogWatchActivity {
    private AQuery query;
    private ApplicationEx app;
    private ListViewForScrollView gameListView;
    private ListViewForScrollView otherListView;
    private GameAppAdapter gameAdapter;
    private GameAppAdapter otherAdapter;
    private Dialog shortcutDialog;
    private TextView messageText;

    /**
     * Every app accepted from ProcessMessage, including ones already boosted; gameApps and
     * otherApps hold only the not-yet-boosted ones and are the same objects the adapters display,
     * so they are cleared and mutated, never reassigned.
     */
    private List<AppInfo2> allApps;
    private List<AppInfo2> gameApps;
    private List<AppInfo2> otherApps;
    /**
     * Boosted games loaded from preferences plus those added on this screen; saveBoostGames writes
     * this whole list back.
     */
    private List<BoostGame> boostGames;
    private NameComparator nameComparator;
    /**
     * Set true by reloadGames and back to false when the ScanSizeFlag event arrives.
     */
    private boolean refreshing = false;

    private AppUtils2 appUtils;

    /**
     * Logs the activity's label, or the simple class name after the last dot (for example
     * "a.b.GameBoostListActivity" gives "GameBoostListActivity") when the label is empty or equals
     * the s428 string; any failure is swallowed so logging can't break onResume.
     */
    private void logActivityName() {
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo ai = pm.getActivityInfo(this.getComponentName(), 0);
            String name = ai.loadLabel(pm).toString();

            String emptyTitle = getResources().getString(R.string.s428);
            if (name != null && !"".equals(name) && !emptyTitle.equals(name)) {
                EventLogger2.logEvent(name);
            } else {
                name = ai.name;
                EventLogger2.logEvent(name.substring(name.lastIndexOf(".") + 1));
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_boost_list);
        query = new AQuery(this);
        app = ApplicationEx.getInstance();
        appUtils = new AppUtils2(this);
        // The lists must exist before initViews, because the adapters keep references to these
        // exact objects.
        allApps = new ArrayList<AppInfo2>();
        gameApps = new ArrayList<AppInfo2>();
        otherApps = new ArrayList<AppInfo2>();
        boostGames = new ArrayList<BoostGame>();
        nameComparator = new NameComparator();

        // Guard against a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        // Runs after initViews because the events it triggers call refreshLists, which needs the
        // adapters and views.
        reloadGames();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching the finished activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initViews() {
        gameListView = (ListViewForScrollView) findViewById(R.id.game_list);
        otherListView = (ListViewForScrollView) findViewById(R.id.other_list);


        // Each adapter wraps a live list, so changes show up after notifyDataSetChanged without
        // rebuilding the adapter.
        gameAdapter = new GameAppAdapter(this, gameListView, gameApps);
        gameListView.setAdapter(gameAdapter);
        otherAdapter = new GameAppAdapter(this, otherListView, otherApps);
        otherListView.setAdapter(otherAdapter);

        query.id(R.id.yc_toolbar_title).text(R.string.s1151);


        query.id(R.id.yc_toolbar_item).image(FontIconDrawable.inflate(this, R.xml.toolbar_grid));
        // AQuery calls these handlers by name through reflection, so onBack and onAddShortcut must
        // stay public and take a single View.
        query.id(R.id.yc_toolbar_back).clicked(this, "onBack");
        query.id(R.id.add_shortcut_btn).clicked(this, "onAddShortcut");

        messageText = (TextView) findViewById(R.id.bottom_message_text);

        FontIconDrawable icon = FontIconDrawable.inflate(this, R.xml.game_boost_no_game_image);
        query.id(R.id.icon).image(icon);
        query.id(R.id.manage_icon).image(icon);

        ((TextView) findViewById(R.id.createShortcutTip)).setText(Html.fromHtml(getString(R.string.s1128)));

        // The dialog is built once here and only shown later by onAddShortcut.
        initShortcutDialog();

    }

    /**
     * Caches a row's child views in its tag so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView actionView;
        LinearLayout container;
    }

    /**
     * Displays one list of apps; each row's action icon adds that app to the boosted games.
     */
    private class GameAppAdapter extends BaseAdapter {
        private ListView listView;
        private Context context;
        private List<AppInfo2> apps;

        public GameAppAdapter(Context context, ListView listView, List<AppInfo2> apps) {
            this.context = context;
            this.listView = listView;
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the installed app's icon, or null when the package can't be found or loaded; the
         * caller then falls back to the default icon.
         */
        protected Drawable getPackageIcon(String packageName) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo icon = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (icon != null) {
                    return icon.loadIcon(packageManager);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.game_boost_listview_item, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.container = (LinearLayout) convertView.findViewById(R.id.app_panel);
                holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.actionView = (ImageView) convertView.findViewById(R.id.action_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.app_name);

                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            final AppInfo2 app = apps.get(position);
            try {
                if (app == null) {
                    holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
                } else {
                    // The icon is loaded once per app and stored on the AppInfo2, so scrolling
                    // back doesn't query the package manager again.
                    if (app.icon == null)
                        app.icon = getPackageIcon(app.getPkgName());

                    if (app.icon != null) {
                        holder.iconView.setImageDrawable(app.icon);
                    } else
                        holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
                }
            } catch (Exception e) {
                holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
            }

            holder.nameView.setText(app.getName());

            // One shared listener serves every row; it finds its app through the tag set on the
            // next line.
            holder.actionView.setOnClickListener(clickListener);
            holder.actionView.setTag(app);

            return convertView;
        }

        // Adds the tapped app to the boosted games
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast below is shown whether or not addGame accepted the package.
                AppInfo2 app = (AppInfo2) v.getTag();
                addGame(app.packageName);
                ToastUtils.showToast(GameBoostListActivity.this, getResources().getString(R.string.s218, app.name));
            }
        };

    }

    /**
     * Adds the package only if it is non-null, not already boosted and has a launch intent; any
     * failure is printed and the lists are left as they were.
     */
    private void addGame(String packageName) {
        try {
            if (packageName != null && !isGameAdded(packageName) && getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                BoostGame game = new BoostGame();
                game.packageName = packageName;
                game.name = appUtils.getNameByPackage(GameBoostListActivity.this, packageName);
                game.icon = ChargingUtil.getPackageIcon(this, packageName);
                game.addedTime = new Date(System.currentTimeMillis());
                boostGames.add(game);

                // Removing it from allApps too lets a later ProcessMessage for the same package
                // list it again; the isGameAdded check there keeps it out of the visible lists.
                removeFromList(gameApps, packageName);
                removeFromList(otherApps, packageName);
                removeFromList(allApps, packageName);

                saveBoostGames();

                EventBus.getDefault().post(new StringValue(packageName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first entry with this package and refreshes the lists; the loop must break right
     * after the remove, because continuing the for-each iteration would throw
     * ConcurrentModificationException.
     */
    private void removeFromList(List<AppInfo2> list, String packageName) {
        for (AppInfo2 appInfo2 : list) {
            if (appInfo2.packageName.equals(packageName)) {
                list.remove(appInfo2);
                refreshLists();
                break;
            }
        }
    }

    /**
     * One boosted game; only packageName and addedTime are saved, while name and icon are looked
     * up again on load.
     */
    public class BoostGame {
        String packageName;
        String name;
        Drawable icon;
        Date addedTime;
    }

    /**
     * Linear scan by package name; null never matches.
     */
    private boolean isGameAdded(String packageName) {
        if (packageName != null) {
            for (BoostGame game : boostGames) {
                if (game.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Boost mode when the "gameboost_manage_mode" extra is missing or false; manage mode when it
     * is true.
     */
    private boolean isBoostMode() {
        return !getIntent().getBooleanExtra("gameboost_manage_mode", false);
    }

    /**
     * Answers false if the scan throws, for example on an entry with a null packageName.
     */
    private boolean isAppListed(String packageName) {
        try {
            for (AppInfo2 app : allApps) {
                if (app.packageName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Only manage mode creates the shortcut, but the tips dialog opens in both modes unless the
     * activity is finishing, and the tip banner is hidden afterwards.
     */
    public void onAddShortcut(View v) {
        EventLogger2.logEvent("游戏加速-创建快捷方式", "GameBoost - Create ShortCut");
        if (!isBoostMode()) {
            createShortcut();
        }

        if (!isFinishing()) {
            shortcutDialog.show();
        }

        query.id(R.id.add_shortcut_tip_layout).gone();

    }

    public void onBack(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through the toolbar back handler so both finish the activity
        // the same way.
        onBack(null);
    }

    private void createShortcut() {
        // From API 26 the shortcut goes through ShortcutUtil.addShortCutOfGameBoost; older
        // launchers get the legacy broadcast path below.
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutUtil.addShortCutOfGameBoost(GameBoostListActivity.this);
        } else {
            // Removing any existing copy first keeps the legacy install broadcast from adding a
            // duplicate icon.
            removeShortcut();
            app.getGlobalSettingPreference().edit().putBoolean("gameboost_shortcut_created", true).apply();
            ShortcutUtil.installShortcut(this, ShortcutUtil.getShortCutIntent(this, GameBoostShortcutActivity.class.getName()), R.drawable.power_boost_dialog_booster_image, getString(R.string.s1103));
        }
    }

    /**
     * Builds the same target component and name as the installed shortcut so the launcher can
     * match it, then sends the legacy uninstall broadcast.
     */
    private void removeShortcut() {
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setComponent(new ComponentName(getPackageName(), GameBoostShortcutActivity.class.getName()));

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.s1103));
        intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        sendBroadcast(intent, null);
    }

    private void initShortcutDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_shortcut_tips, null);

        new AQuery(layout).id(R.id.shortcutDialog_title).text(R.string.s1097);
        ((TextView) layout.findViewById(R.id.shortcutDialog_content)).setText(Html.fromHtml(getString(R.string.s1102)));


        shortcutDialog = new Dialog(this, R.style.mydialog2);
        shortcutDialog.setContentView(layout);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        shortcutDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ButtonFillet startBtn = (ButtonFillet) layout.findViewById(R.id.shortcutDialog_ok_btn);
        startBtn.setText(getResources().getString(R.string.s712));

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                shortcutDialog.dismiss();
            }
        });

    }

    private void loadBoostGames() {
        // Stored as a JSON array of {"package": name, "time": millis}; for example
        // [{"package":"x","time":1000}] yields one BoostGame dated 1000 ms after the epoch, if x
        // is still installed.
        String gameList = (String) PrefsCache.getByTransfer(ApplicationEx.getInstance().getApplicationContext(), "boost_games", "");
        // Cleared first so reloading never duplicates entries; a parse error partway through keeps
        // the games read before it.
        boostGames.clear();

        if (!TextUtils.isEmpty(gameList)) {
            try {
                JSONArray json = new JSONArray(gameList);
                for (int i = 0; i < json.length(); i++) {
                    JSONObject app = json.getJSONObject(i);

                    // Only keep games that are still installed
                    String packageName = app.getString("package");
                    if (appUtils.isAppInstalled(this, packageName)) {
                        Date addedDate = new Date(app.getLong("time"));
                        BoostGame game = new BoostGame();
                        game.packageName = packageName;
                        game.name = appUtils.getNameByPackage(this, packageName);
                        game.icon = ChargingUtil.getPackageIcon(this, packageName);
                        game.addedTime = addedDate;
                        boostGames.add(game);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes boostGames in the format loadBoostGames reads, replacing the stored value.
     */
    private void saveBoostGames() {
        JSONArray json = new JSONArray();
        try {
            for (BoostGame game : boostGames) {
                // The "powercleanadditem" entry is never persisted.
                if (!game.packageName.equals("powercleanadditem")) {
                    JSONObject app = new JSONObject();
                    app.put("package", game.packageName);
                    app.put("time", game.addedTime.getTime());
                    json.put(app);
                }
            }
            String gameList = json.toString();
            PrefsCache.putToNew(ApplicationEx.getInstance().getApplicationContext(), "boost_games", gameList);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Empties the lists before the new scan fills them, so a reload doesn't show stale or doubled
     * apps.
     */
    private void reloadGames() {
        refreshing = true;

        allApps.clear();
        gameApps.clear();
        otherApps.clear();

        loadBoostGames();
        // The app scan itself is started elsewhere by this event; results come back through the
        // onEventMainThread handlers below.
        EventBus.getDefault().post(new LoadAppListEvent());
    }

    /**
     * Sorts each non-empty list by name and titles it with its count (3 games gives "3 Apps"),
     * hides a group's header when its list is empty, then redraws both lists.
     */
    private void refreshLists() {
        if (gameApps.size() == 0) {
            query.id(R.id.game_list_title_container).gone();
        } else {
            query.id(R.id.game_list_title_container).visible();
            Collections.sort(gameApps, nameComparator);

            query.id(R.id.game_list_title).text(gameApps.size() + " Apps");
        }
        gameAdapter.notifyDataSetChanged();

        if (otherApps.size() == 0) {
            query.id(R.id.other_list_title_container).gone();
        } else {
            query.id(R.id.other_list_title_container).visible();
            Collections.sort(otherApps, nameComparator);

            query.id(R.id.other_list_title).text(otherApps.size() + " Apps");
        }
        otherAdapter.notifyDataSetChanged();
    }


    /**
     * Finds the first app in allApps with the posted package and adds it to the games or other
     * group, as GameManager.isGame decides.
     */
    public void onEventMainThread(StringWrapper value) {

        for (AppInfo2 app : allApps) {
            if (app != null && !TextUtils.isEmpty(app.packageName) && app.packageName.equals(value.text)) {
                if (GameManager.isGame(this, value.text)) {
                    gameApps.add(app);
                } else {
                    otherApps.add(app);
                }
                refreshLists();
                break;
            }
        }
    }

    // Hides the loading view and scrolls back to the top
    public void onEventMainThread(ScanSizeFlag event) {
        // Marks loading as finished before hiding the spinner.
        refreshing = false;

        query.id(R.id.loading_layout).visibility(View.GONE);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_container);
        scrollView.smoothScrollTo(0, 0);
    }

    public void onEventMainThread(ProcessMessage message) {
        try {

            AppInfo2 app = message.getMessage();

            // System apps, apps already listed, apps without a launch intent and the
            // "com.quick.gamebooster" package are skipped.
            if (app != null && app.getType() != AppInfo2.AppType.SYSTEM) {
                if (!isAppListed(app.packageName) && getPackageManager().getLaunchIntentForPackage(app.packageName) != null) {

                    if (!app.packageName.equals("com.quick.gamebooster")) {
                        // Shows which app was just found while the scan runs.
                        messageText.setText(getString(R.string.s958, app.getName()));

                        // Boosted games stay out of the visible groups but still go into allApps,
                        // so isAppListed rejects repeats of them.
                        if (!isGameAdded(app.packageName)) {
                            if (GameManager.isGame(this, app.packageName)) {
                                gameApps.add(app);
                            } else
                                otherApps.add(app);
                        }

                        allApps.add(app);

                        refreshLists();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logActivityName();
        // The shortcut tip shows only in manage mode, unless the caller set "showcreateshortcut"
        // to false.
        if (!isBoostMode() && getIntent().getBooleanExtra("showcreateshortcut", true)) {
            query.id(R.id.add_shortcut_tip_layout).visible();
        } else {
            query.id(R.id.add_shortcut_tip_layout).gone();

        }
    }

    public class NameComparator implements Comparator<AppInfo2> {

        @Override
        public int compare(AppInfo2 lhs, AppInfo2 rhs) {
            // Null entries or names compare as equal; String.compareTo is case-sensitive, so "Zoo"
            // sorts before "apple".
            if (lhs == null || rhs == null || lhs.getName() == null || rhs.getName() == null)
                return 0;
            return lhs.getName().compareTo(rhs.getName());
        }

    }
}
