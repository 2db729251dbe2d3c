/*
 * Lists preinstalled apps with their memory use and lets the user open each app's system details
 * screen to disable it. onCreate builds the views over empty lists, shows a loading state and
 * posts ScanRequestEvent on EventBus. onEventAsync then runs on a background thread: it attaches
 * each app's memory from the running processes, splits the apps into killable and protected lists,
 * sorts the killable ones and posts ScanDoneEvent. The main-thread handler for that event
 * refreshes the labels and reveals the list. A row's button opens DisableAppDialog, whose listener
 * stores pendingApp and opens the details screen. On return, onResume reads that package's enabled
 * state and sorts again. The cancelled flag, set by back or close, lets the scan stop early.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.util.AppUtils2;
import com.fentedex.util.CachePaths;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.mopub.mobileads.base.R;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.manager.FloatingTipManager;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.view.dialog.DisableAppDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PreinstallActivity extends SystemDialogWatchActivity {
    private View headerView;
    private View footerView;

    private ApplicationEx app;
    /**
     * Starts empty and is replaced during the scan by the application's preinstall list; the
     * adapter keeps the initial empty list until setData hands it killableApps.
     */
    private List<AppInfo2> preinstallApps = null;
    private PreinstallAdapter adapter;

    /**
     * Apps with canOperate set whose package is not in CachePaths.EXCLUDED_PACKAGES; every other
     * scanned app goes to protectedApps.
     */
    private List<AppInfo2> killableApps = null;
    private List<AppInfo2> protectedApps = null;

    /**
     * App whose details screen was opened; onResume updates it, then clears it only when the
     * package lookup succeeds.
     */
    private AppInfo2 pendingApp = null;
    /**
     * Set on the main thread by back or close and polled by the background scan so it can stop
     * early.
     */
    private boolean cancelled = false;

    private PreinstallListener adapterListener = new PreinstallListener() {
        // do nothing
    };

    /**
     * Opens the system details screen for the chosen app with a mode number that depends on its
     * state: 4 for a running app whose sourceDir contains "data/app", 2 for other running apps, 3
     * when it is not running.
     */
    private DisableAppDialog.DisableListener disableListener = new DisableAppDialog.DisableListener() {
        @Override
        public void onDisable(AppInfo2 app) {
            pendingApp = app;
            FloatingTipManager.initInstance(PreinstallActivity.this);

            if (app.isRunning()) {
                if (app.sourceDir.contains("data/app")) {
                    ApplicationEx.showInstalledAppDetails(PreinstallActivity.this, app.getPkgName(), 4);
                } else {
                    ApplicationEx.showInstalledAppDetails(PreinstallActivity.this, app.getPkgName(), 2);
                }
            } else {
                ApplicationEx.showInstalledAppDetails(PreinstallActivity.this, app.getPkgName(), 3);
            }
        }

    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position > 0) {
                AppInfo2 app = adapter.getItem(position - 1);
                DisableAppDialog dialog = new DisableAppDialog(PreinstallActivity.this, app);
                dialog.setListener(disableListener);
                if (!isFinishing()) {
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private void initViews() {
        // Must run first: the adapter and the three lists used below are created there.
        initData();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.list_item_disable_header, null);
        footerView = inflater.inflate(R.layout.list_item_disable_footer, null);

        ListView plv = (ListView) findViewById(R.id.preinstall_list);
        plv.addHeaderView(headerView);
        plv.addFooterView(footerView);
        plv.setAdapter(adapter);

        TextView sNum = (TextView) headerView.findViewById(R.id.tv_floating_memory_protect_status_title);
        // Runs before the scan, so it shows "0 Apps"; onEventMainThread rewrites it.
        sNum.setText(String.valueOf(killableApps.size()) + " Apps");

        ImageView rightArrow = (ImageView) findViewById(2131559051);
        rightArrow.setImageDrawable(FontIconDrawable.inflate(this, R.xml.ic_back));

        TextView notDisplayNum = (TextView) footerView.findViewById(R.id.disable_no_display_num);
        notDisplayNum.setText(String.valueOf(protectedApps.size()));
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreinstallActivity.this, PreinstallUnDisabledActivity.class);
                startActivity(intent);
            }
        });
        TextView sizeLabel = (TextView) findViewById(R.id.pre_install_size_label);
        // Also 0 here, since the adapter still holds an empty list; ScanDoneEvent recomputes it.
        sizeLabel.setText(getString(R.string.preinstall_app_top_suggest, SizeFormatter.valueToDiskSize(adapter.getAllRunningSize())));

        final com.androidquery.AQuery q = new com.androidquery.AQuery(this);
        (q.id(2131558895)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells a scan that is still running to stop before it posts ScanDoneEvent.
                cancelled = true;
                finish();
            }
        });

    }

    /**
     * Logs an event named by the activity's label. When the label is empty or equals a certain
     * string resource, it uses the simple class name instead, e.g. "a.b.PreinstallActivity" gives
     * "PreinstallActivity". All failures are swallowed.
     */
    private void logActivityName() {
        try {
            PackageManager pkgM = this.getPackageManager();
            ActivityInfo info = pkgM.getActivityInfo(getComponentName(), 0);
            String logValue = info.loadLabel(pkgM).toString();
            final String admobLabel = getResources().getString(R.string.mopub_activity_label);
            if (logValue == null || "".equals(logValue) || admobLabel.equals(logValue)) {
                String name = info.name;
                logValue = name.substring(name.lastIndexOf(".") + 1);
            }
            EventLogger2.logEvent(logValue);
        } catch (Exception ex) {

        }
    }


    private void initData() {
        app = (ApplicationEx) getApplication();
        preinstallApps = new ArrayList<AppInfo2>();
        killableApps = new ArrayList<AppInfo2>();
        protectedApps = new ArrayList<AppInfo2>();
        // The adapter starts on this empty list, so the list view can be set up before any data
        // exists.
        adapter = new PreinstallAdapter(PreinstallActivity.this, preinstallApps, adapterListener);
    }

    /**
     * Hides the list and replaces the size label with a "calculating" text until hideLoading runs.
     */
    private void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.preinstall_list).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.pre_install_size_label)).setText(R.string.preinstall_app_top_calculating);
    }

    private void hideLoading() {
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.preinstall_list).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        cancelled = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preinstall);
        // Cleared so that a fresh instance starts with no pending app and no cancellation.
        pendingApp = null;
        cancelled = false;
        initViews();
        showLoading();
        // Registers before posting, so that both the async handler for the request and the
        // main-thread handler for the reply are subscribed.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new ScanRequestEvent());
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public static class ScanRequestEvent {
    }

    public static class ScanDoneEvent {
    }

    /**
     * EventBus calls this on a background thread. Each running process name is cut at ':' and
     * compared with the package name, so "com.x:remote" matches "com.x". The first match sets the
     * app's memory.
     */
    public void onEventAsync(ScanRequestEvent event) {
        preinstallApps = app.getPreinstallList();

        // 取出正在运行的进程列表, map<包名,内存大小>
        // get running apps and its memory size
        Map<String, Long> borrowedMap = (new AppUtils2(this)).getRunningProcessSet();



        // 过滤掉无关的app信息
        for (AppInfo2 app : this.preinstallApps) {
            if (cancelled) {
                break;
            }
            // 设置内存的大小
            // set memory usage
            for (String runningProPkg : borrowedMap.keySet()) {
                if (cancelled) {
                    break;
                }
                if (runningProPkg.split(":")[0].equals(app.packageName)) {
                    app.setMem(borrowedMap.get(runningProPkg));
                    break;
                }
            }
            if (app.canOperate && !CachePaths.EXCLUDED_PACKAGES.contains(app.packageName)) {
                killableApps.add(app);
            } else {
                protectedApps.add(app);
            }
        }
        // A cancelled scan posts no ScanDoneEvent, so the loading state stays until the activity
        // finishes.
        if (cancelled) {
            return;
        }
        // From here the adapter shares killableApps, so sortAsMemory reorders that list in place.
        adapter.setData(killableApps);
        adapter.sortAsMemory();
        EventBus.getDefault().post(new ScanDoneEvent());
    }

    /**
     * Runs on the main thread, as EventBus does for onEventMainThread, so views can be touched
     * here.
     */
    public void onEventMainThread(ScanDoneEvent event) {
        // 重新显示
        // refresh display
        adapter.notifyDataSetChanged();
        TextView sizeLabel = (TextView) findViewById(R.id.pre_install_size_label);
        sizeLabel.setText(getString(R.string.preinstall_app_top_suggest, SizeFormatter.valueToDiskSize(adapter.getAllRunningSize())));
        TextView sNum = (TextView) headerView.findViewById(R.id.tv_floating_memory_protect_status_title);
        sNum.setText(String.valueOf(killableApps.size()) + " Apps");

        TextView notDisplayNum = (TextView) footerView.findViewById(R.id.disable_no_display_num);
        notDisplayNum.setText(String.valueOf(protectedApps.size()) + " Apps");

        hideLoading();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logActivityName();
        ApplicationEx.closeFloatWindow();

        // check whether app is diabled
        if (pendingApp != null && pendingApp.getPkgName() != null) {
            PackageManager pm = getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(pendingApp.getPkgName(), PackageManager.GET_SIGNATURES);
                pendingApp.setRunning(packageInfo.applicationInfo.enabled);
                this.adapter.sortAsMemory();
                this.adapter.notifyDataSetChanged();
                pendingApp = null;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called by each row's button in the adapter; the dialog is shown only while the activity is
     * not finishing.
     */
    public void showDiaglog(AppInfo2 app) {
        DisableAppDialog dialog = new DisableAppDialog(this, app);
        dialog.setListener(disableListener);
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface PreinstallListener {
        // do nothing
    }

    /**
     * Shows the apps with their icon, name, memory text and a disable button whose look depends on
     * isRunning.
     */
    public static class PreinstallAdapter extends BaseAdapter {

        private List<AppInfo2> apps;

        private Context context;

        private PreinstallListener listener;

        public PreinstallAdapter(Context context, List<AppInfo2> apps, PreinstallListener listener) {
            this.context = context;
            this.apps = apps;
            this.listener = listener;
        }

        /**
         * Sorts descending by memory, using the sign of the difference, e.g. 300 vs 100 gives -1,
         * so 300 comes first.
         */
        private void sortByMemory(List<AppInfo2> apps) {
            Collections.sort(apps, new Comparator<AppInfo2>() {
                @Override
                public int compare(AppInfo2 lhs, AppInfo2 rhs) {
                    return lhs.getMem() - rhs.getMem() > 0 ? -1 : (lhs.getMem() - rhs.getMem() < 0 ? 1 : 0);
                }

            });

        }

        /**
         * Sorts descending by size in the same way as sortByMemory.
         */
        private void sortBySize(List<AppInfo2> apps) {
            Collections.sort(apps, new Comparator<AppInfo2>() {
                @Override
                public int compare(AppInfo2 lhs, AppInfo2 rhs) {
                    return lhs.getSize() - rhs.getSize() > 0 ? -1 : (lhs.getSize() - rhs.getSize() < 0 ? 1 : 0);
                }

            });
        }

        /**
         * Sums getMem over the apps flagged running; apps that are not running add nothing.
         */
        public long getAllRunningSize() {
            long size = 0;
            for (AppInfo2 app : apps) {
                if (app.isRunning()) {
                    size += app.getMem();
                }
            }
            return size;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public AppInfo2 getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row returns id 0.
            return 0;
        }

        /**
         * Returns null when the package lookup or icon load fails; the stack trace is printed.
         */
        protected Drawable getPackageIcon(String pkgName) {
            Drawable d = null;
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
                d = info.loadIcon(pm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return d;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AppInfo2 app = getItem(position);

            View view = convertView;
            if (view == null) {
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_preinstall, null);
            }
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);

            // The loaded icon is stored on the AppInfo2, so PackageManager is queried once per
            // app. When that fails, the system default app icon is shown.
            if (app.getPro_icon() != null) {
                appIcon.setImageDrawable(app.getPro_icon());
            } else {
                if (app.getPro_icon() == null) {
                    app.setPro_icon(getPackageIcon(app.getPkgName()));
                }
                if (app.getPro_icon() != null) {
                    appIcon.setImageDrawable(app.getPro_icon());
                } else {
                    appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
                }

            }

            TextView name = (TextView) view.findViewById(R.id.app_label);
            name.setText(app.getName());

            TextView infoText = (TextView) view.findViewById(R.id.app_info);

            // Apps with no recorded memory get a fixed text instead of a size.
            if (app.getMem() > 0) {
                infoText.setText(context.getString(R.string.appboost_RAM_occupied, SizeFormatter.valueToDiskSize(app.getMem())));
            } else {
                infoText.setText(R.string.preinstall_app_will_save_memory);
            }

            TextView sNum = (TextView) view.findViewById(R.id.bt_preinstall_appDisable);
            if (app.isRunning()) {
                sNum.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_preinstall_disable_common));
            } else {
                sNum.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_preinstall_disable_first));
            }

            // The position is stored in the tag so the click listener uses the row the view shows
            // now, even after recycling.
            sNum.setTag(position);
            sNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast needs the adapter to be built with a PreinstallActivity as its
                    // context.
                    int tag = (Integer) v.getTag();
                    AppInfo2 app = getItem(tag);
                    ((PreinstallActivity) context).showDiaglog(app);
                }
            });
            return view;
        }

        /**
         * Keeps the caller's list rather than a copy, so later sorts reorder the caller's list
         * too.
         */
        public void setData(List<AppInfo2> apps) {
            this.apps = apps;
        }

        /**
         * Reorders the list into four groups: running apps with memory (largest first), running
         * apps without memory (by size), then the same two groups for apps that are not running.
         * E.g. running A=200, running B=0, idle C=50 gives A, B, C.
         */
        public void sortAsMemory() {
            List<AppInfo2> apps1 = new ArrayList<AppInfo2>();
            List<AppInfo2> apps2 = new ArrayList<AppInfo2>();

            // 正在运行的app
            List<AppInfo2> runningApps = new ArrayList<AppInfo2>();
            // 没有正在运行的app
            List<AppInfo2> nonRunningApps = new ArrayList<AppInfo2>();

            List<AppInfo2> runningApps1 = new ArrayList<AppInfo2>();
            List<AppInfo2> nonRunningApps1 = new ArrayList<AppInfo2>();

            for (AppInfo2 app : apps) {

                if (app.isRunning()) {
                    apps1.add(app);
                } else {
                    apps2.add(app);
                }
            }

            for (AppInfo2 app : apps1) {

                if (app.getMem() > 0) {
                    runningApps1.add(app);
                } else {
                    runningApps.add(app);
                }
            }

            for (AppInfo2 app : apps2) {

                if (app.getMem() > 0) {
                    nonRunningApps1.add(app);
                } else {
                    nonRunningApps.add(app);
                }
            }
            sortByMemory(runningApps1);
            sortBySize(runningApps);
            sortByMemory(nonRunningApps1);
            sortBySize(nonRunningApps);

            // The groups already hold every entry, so clearing and refilling the same list object
            // reorders it in place for anyone sharing it.
            apps.clear();
            apps.addAll(runningApps1);
            apps.addAll(runningApps);
            apps.addAll(nonRunningApps1);
            apps.addAll(nonRunningApps);
        }

    }

}
