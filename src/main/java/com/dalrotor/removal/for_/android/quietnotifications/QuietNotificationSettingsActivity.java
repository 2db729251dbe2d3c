/*
 * Shows a settings screen that lists installed apps, each with a toggle that puts it on a stored
 * white or black list, plus a master switch kept in shared preferences. onCreate builds the views
 * through initViews, then loadApps starts LoadAppsThread, which scans installed packages off the
 * main thread and posts the result as an AppListHolder on EventBus. onEventMainThread splits that
 * list by check state, sorts each part and fills the shared items list behind SettingsAdapter.
 * Each toggle tap flips one entry and saveLists rewrites both lists. Leaving by back or the close
 * icon returns a result telling whether the master switch was off.
 */
package com.dalrotor.removal.for_.android.quietnotifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.util.CachePaths;
import com.fentedex.util.ImageLoader;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.mopub.mobileads.base.R;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.activity.SystemDialogWatchActivity;
import com.dalrotor.removal.for_.android.model.holder.AppSection;

import de.greenrobot.event.EventBus;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class QuietNotificationSettingsActivity extends SystemDialogWatchActivity implements ItemCheckListener {

    /**
     * Mirrors the stored quiet_notifications_switch value after each updateSwitch call; its
     * negation is returned to the caller on finish.
     */
    private boolean switchOn = true;
    private View switchButton;
    /**
     * Rows shown by SettingsAdapter; refilled only by onEventMainThread and read by saveLists, all
     * on the main thread.
     */
    private ArrayList<QuietAppInfo> items;
    private SettingsAdapter adapter;
    /**
     * A Thread can be started only once, so loadApps must run once per activity instance, as
     * onCreate does.
     */
    private LoadAppsThread loadThread;

    private View loadingView;

    /**
     * Packages from the quiet white list and ApplicationEx.ignoredPackages; lets listed system
     * apps into the scan and, in the %%%% branch, decides which rows start checked.
     */
    private List<String> packageFilter;

    private ListView listView;
    private boolean notFirstTime;
    private View hintView;

    private SharedPreferences prefs;

    private View closeButton;

    private boolean dataLoaded;

    private void loadApps() {
        // Filled before the thread starts so the worker sees the complete list when it reads it.
        packageFilter.addAll(CachePaths.getQuietWhiteList());
        packageFilter.addAll(ApplicationEx.ignoredPackages);

        loadThread.start();
    }

    /**
     * Hides the guidance view while the master switch is on and shows it while off; updateSwitch
     * passes switchOn.
     */
    private void setHintVisible(boolean show) {
        if (show) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Written by saveLists in place of an empty white or black list.
     */
    private final String noNotification = "no_notification";

    private ProgressBar progressBar;

    private ImageView icon;

    /**
     * Must run before loadApps and updateSwitch: it creates packageFilter, the worker thread, the
     * adapter and prefs, and registers with EventBus before any result can be posted.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        // A fully transparent selector, so tapped rows get no highlight.
        listView.setSelector(new ColorDrawable(0));
        loadingView = findViewById(R.id.loading_view);

        switchButton = findViewById(R.id.switch_btn);

        icon = (ImageView) findViewById(R.id.ic_icon);

        closeButton = findViewById(R.id.screen_close_icon);

        progressBar = (ProgressBar) findViewById(R.id.common_pb);

        hintView = findViewById(R.id.quiet_guidance);

        notFirstTime =
                QuietPreferences.getBooleanforName(getApplicationContext(), "quiet_notifications_not_first");

        items = new ArrayList<>();
        adapter = new SettingsAdapter(this);
        loadThread = new LoadAppsThread();

        // Registered before the worker starts so its AppListHolder post is not missed.
        EventBus.getDefault().register(this);

        adapter.setOnCheckListener(this);

        packageFilter = new ArrayList<String>();

        prefs = QuietPreferences.getPreference(this);

        icon.setImageDrawable(FontIconDrawable.inflate(this, R.xml.ic_icon_quiet));

        dataLoaded = false;
    }

    /**
     * Worker that builds the app rows; its items list is separate from the activity's and is
     * handed over whole in one AppListHolder event.
     */
    class LoadAppsThread extends Thread implements Runnable {

        private List<QuietAppInfo> items = new ArrayList<QuietAppInfo>();

        private QuietAppInfo currentItem;

        @Override
        public void run() {
            super.run();

            PackageManager pm = getPackageManager();

            List<PackageInfo> infos = pm.getInstalledPackages(0);

            for (int i = 0; i < infos.size(); i++) {
                PackageInfo packageInfo = infos.get(i);

                boolean system = false;

                // Counts as system only when preinstalled and never updated; an updated system app
                // is treated like a user app and listed.
                if (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
                        && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
                    system = true;
                }
                String pkgName = packageInfo.packageName;
                // System apps are listed only when their package is in packageFilter, and any
                // package on the ignore-notification list is skipped.
                if (!system || packageFilter.contains(pkgName)) {
                    if (CachePaths.getIgnoreNotificationList().contains(pkgName))
                        continue;

                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;

                    String name = pm.getApplicationLabel(applicationInfo).toString();

                    currentItem = new QuietAppInfo();

                    String blackList = QuietPreferences.getBlackList(QuietNotificationSettingsActivity.this);

                    // A stored black list containing %%%% selects the filter branch: a row starts
                    // checked when its package name contains any packageFilter entry as a
                    // substring; otherwise its check state is left as QuietAppInfo was created.
                    if (blackList.contains("%%%%")) {
                        for (int j = 0; j < packageFilter.size(); j++) {
                            if (pkgName.contains(packageFilter.get(j))) {
                                currentItem.setIsCherk(true);
                                currentItem.setSorting(1);
                                break;
                            }
                        }

                    } else {

                        // Otherwise membership in the parsed black list decides: listed packages
                        // start unchecked and all others checked, and every branch that sets a
                        // state uses sort key 1.
                        if (parseList(blackList).contains(pkgName)) {
                            currentItem.setIsCherk(false);
                            currentItem.setSorting(1);
                        } else {
                            currentItem.setIsCherk(true);
                            currentItem.setSorting(1);
                        }

                    }

                    currentItem.setName(name);
                    currentItem.setPackageName(pkgName);
                    items.add(currentItem);
                }
            }

            // Posted from this worker thread; EventBus delivers it to onEventMainThread on the
            // main thread.
            EventBus.getDefault().post(new AppListHolder(items));

        }

        /**
         * Splits on commas into a set; String.split drops trailing empty strings, so the trailing
         * comma that saveLists writes adds no empty entry, e.g. "a,b," gives {a, b}.
         */
        private HashSet<String> parseList(String blackList) {
            String[] splits = blackList.split(",");
            HashSet<String> result = new HashSet<String>();

            for (int i = 0; i < splits.length; i++) {
                result.add(splits[i]);
            }

            return result;
        }
    }

    /**
     * Main-thread handler for the worker's result: unchecked apps go first, then checked ones,
     * each group sorted by name.
     */
    public void onEventMainThread(AppListHolder event) {
        dataLoaded = true;
        loadingView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        ArrayList<QuietAppInfo> appsUncheck = new ArrayList<>();
        ArrayList<QuietAppInfo> appsCheck = new ArrayList<>();
        for (int i = 0; i < event.apps.size(); i++) {
            if (event.apps.get(i).isCherk()) {
                appsCheck.add(event.apps.get(i));
            } else {
                appsUncheck.add(event.apps.get(i));
            }

        }

        // Only the raw-name comparison decides: greater gives 1, equal gives 0, and when lhs is
        // smaller every following branch returns -1, so the order matches the Chinese-locale
        // Collator on raw names.
        Comparator<QuietAppInfo> comparator = new Comparator<QuietAppInfo>() {
            Collator collator = Collator.getInstance(Locale.CHINA);

            @Override
            public int compare(QuietAppInfo lhs, QuietAppInfo rhs) {

                if (collator.compare(lhs.getName(), rhs.getName()) > 0) {
                    return 1;
                } else if (collator.compare(lhs.getName(), rhs.getName()) == 0) {
                    return 0;
                } else if (collator.compare(AppSection.filter(lhs.getName()).replaceAll("\\s*", ""), AppSection.filter
                        (rhs.getName()).replaceAll("\\s*", "")) < 0) {
                    return -1;
                } else if (collator.compare(AppSection.filter(lhs.getName()).replaceAll("\\s*", ""), AppSection
                        .filter(rhs.getName()).replaceAll("\\s*", "")) > 0) {
                    return -1;
                } else if (collator.compare(AppSection.filter(lhs.getName()).replaceAll("\\s*", ""), AppSection
                        .filter(rhs.getName()).replaceAll("\\s*", "")) == 0) {
                    return -1;
                }

                return 0;
            }
        };

        Collections.sort(appsCheck, comparator);
        Collections.sort(appsUncheck, comparator);

        // Cleared and refilled in place because the adapter reads this same list object.
        items.clear();

        items.addAll(appsUncheck);
        items.addAll(appsCheck);

        // Clearing the temporary lists does not affect items, which already holds its own
        // references to the entries.
        appsUncheck.clear();
        appsCheck.clear();

        adapter.notifyDataSetChanged();

    }

    /**
     * Binds rows to the activity's items field directly, so it shows whatever onEventMainThread
     * last placed there.
     */
    class SettingsAdapter extends BaseAdapter {

        private ItemCheckListener listener;
        private Context context;

        public SettingsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public QuietAppInfo getItem(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The position doubles as the id, since rows carry no stable id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            // Inflates a row and caches its child views in a ViewHolder tag only when no recycled
            // view is supplied.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(QuietNotificationSettingsActivity.this).inflate(R.layout
                        .item_notification_box, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.item_title);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_icon);
                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }

            holder.title.setText(items.get(position).getName());

            // A checked entry shows the ic_switch_off drawable and an unchecked one shows
            // ic_switch_on.
            holder.checkIcon.setImageDrawable(items.get(position).isCherk() ? getResources().getDrawable(R.drawable
                    .ic_switch_off) : getResources().getDrawable(R.drawable.ic_switch_on));

            // Rebound on every getView, so a recycled row's listener uses the position that row
            // now shows.
            holder.checkIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips the flag, then checkItem redraws the list; listener must have been set
                    // through setOnCheckListener first, as initViews does.
                    items.get(position).setIsCherk(!items.get(position).isCherk());

                    listener.checkItem();

                    // The toast text uses the new state, e.g. a row just checked gets the app name
                    // plus toast_quiet_settings_app_on.
                    String message = items.get(position).getName() + " " + (items.get(position).isCherk() ?
                            getResources().getString(R.string
                                    .toast_quiet_settings_app_on) : getResources()
                            .getString(R.string
                                    .toast_quiet_settings_app_off));
                    // A failing toast is swallowed so the lists below are still saved.
                    try {
                        ToastUtils.showToast(QuietNotificationSettingsActivity.this, message);
                    } catch (Exception e) {

                    }
                    // Rewrites both stored lists from all rows after every single toggle.
                    saveLists();
                }
            });
            ImageView imageView = holder.icon;
            String packageName = items.get(position).getPackageName();

            ImageLoader imageLoader = ImageLoader.getInstance();

            // Loads the package's icon at 36dp, with app_default as the fallback image.
            imageLoader.loadAppIcon(packageName, ViewUtils.dpToPx(context, 36), R.drawable.app_default, imageView);

            return convertView;
        }

        public void setOnCheckListener(ItemCheckListener listener) {
            this.listener = listener;
        }

    }

    // Stores checked apps as the white list and unchecked apps as the black list.
    private void saveLists() {

        // Each package is followed by a comma: checked a and b with unchecked c give white "a,b,"
        // and black "c,", and an empty side is stored as no_notification. LoadAppsThread reads
        // only the black list back.
        StringBuffer white = new StringBuffer();

        StringBuffer black = new StringBuffer();

        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).isCherk()) {
                white.append(items.get(i).getPackageName());
                white.append(",");
            } else {
                black.append(items.get(i).getPackageName());
                black.append(",");
            }
        }

        String whiteStr = white.toString();
        whiteStr = whiteStr.equals("") ? noNotification : whiteStr;
        String blackStr = black.toString();
        blackStr = blackStr.equals("") ? noNotification : blackStr;
        QuietPreferences.setWhiteList(this, whiteStr);
        QuietPreferences.setBlackList(this, blackStr);

    }

    static class ViewHolder {

        private ImageView icon;
        private TextView title;
        private ImageView checkIcon;

    }

    /**
     * Called by SettingsAdapter after a toggle so the rows redraw with their new icons.
     */
    @Override
    public void checkItem() {

        adapter.notifyDataSetChanged();

    }

    /**
     * Reads the master switch, defaulting to off, sets switchOn and the button background, then
     * shows or hides the hint to match.
     */
    private void updateSwitch() {

        if (prefs.getBoolean("quiet_notifications_switch", false)) {

            switchOn = true;

            switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_switch_on));

        } else {

            switchOn = false;

            switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_switch_off));

            // Only the off state posts QuietPlaceholder and sets notifition_1, and both happen on
            // every call made while off, including the one from onCreate.
            EventBus.getDefault().post(new QuietPlaceholder());
            QuietPreferences.getPreference(getApplicationContext()).edit()
                    .putBoolean("notifition_1", true).commit();

        }
        setHintVisible(switchOn);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Back and the close icon both end here with result code 2, and isFinishActivity is true when
     * the master switch is off.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("isFinishActivity", !switchOn);
        setResult(2, intent);
        finish();

    }

    private ApplicationEx app;

    private int fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiet_notification_settings);

        fromSource = getIntent().getIntExtra("fromQuietNotificationsActivity", 0);
        app = (ApplicationEx) getApplication();
        // initViews must come first: loadApps needs packageFilter and the thread, and updateSwitch
        // needs prefs and switchButton.
        initViews();

        loadApps();

        updateSwitch();

        // Setting the adapter after starting the thread still works, because the result reaches
        // the list only through a main-thread event, which runs after onCreate returns.
        listView.setAdapter(adapter);

        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Inverts the stored master switch and commits it, so the updateSwitch call below
                // reads the new value.
                prefs.edit().putBoolean("quiet_notifications_switch", !prefs.getBoolean
                        ("quiet_notifications_switch", false)).commit();

                updateSwitch();

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finishWithResult();

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Guarded because registration happens in initViews; a subscriber left registered would
        // stay reachable from EventBus after the activity is destroyed.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen-view event on every resume.
        EventLogger2.logEvent("防通知打扰设置界面", "QuietNotifications - Settings");
    }

}
