/*
 * Scans device storage for APK files and shows them in a pinned-header list split into an
 * installed section (header type 0) and an uninstalled section (type 1), from which the user can
 * delete files one at a time or in a batch. onResume posts ScanStartEvent when the list is empty,
 * and that handler replaces any running ScanThread. The thread runs scanApks and then
 * scanApkFiles, which posts one ApkFoundEvent per parsed file and finally a ScanFinishedEvent that
 * sorts the list and refreshes the views on the main thread. The shared scanRunning flag is
 * checked inside every scan loop, so the ScanStopEvent posted from onPause ends the walk at the
 * next APK found. Other bus events move entries between the two sections or drop deleted paths,
 * and cleanMode decides whether the bottom button deletes or redisplays.
 */
package com.dalrotor.removal.for_.android.card;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.ads.conversiontracking.R;
import com.fentedex.util.CacheCleaner;
import com.fentedex.util.CachePaths;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.RuleDatabaseLoader;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.theme.ThemeUtils;
import com.fentedex.util.share.ShareUtil;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.activity.ApkManagerActivity;
import com.dalrotor.removal.for_.android.common.ApkWhiteList;
import com.dalrotor.removal.for_.android.manager.WhiteListManager;
import com.dalrotor.removal.for_.android.model.adapter.GroupedAppAdapter;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.bean.ResultBean;
import com.dalrotor.removal.for_.android.model.event.ScanStopEvent;
import com.dalrotor.removal.for_.android.model.event.MessageHolder;
import com.dalrotor.removal.for_.android.model.event.DirDeleteTask;
import com.dalrotor.removal.for_.android.model.event.ApkFoundEvent;
import com.dalrotor.removal.for_.android.model.event.ScanFinishedEvent;
import com.dalrotor.removal.for_.android.model.event.InfoSetter;
import com.dalrotor.removal.for_.android.model.event.ApkPathHolder;
import com.dalrotor.removal.for_.android.model.event.ScanStartEvent;
import com.dalrotor.removal.for_.android.model.event.ItemHolder2;
import com.dalrotor.removal.for_.android.model.event.ItemMessage;
import com.dalrotor.removal.for_.android.model.holder.AppSection;
import com.dalrotor.removal.for_.android.model.holder.ChildItem;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.model.holder.SectionHeader;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.CustomTextView;
import com.dalrotor.removal.for_.android.view.PinnedHeaderListView;
import com.dalrotor.removal.for_.android.view.PopupMenu;
import com.dalrotor.removal.for_.android.view.dialog.ApkCleanDialog;
import com.dalrotor.removal.for_.android.view.dialog.ApkInfoDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ApkFilesFragment extends TouchViewFragment {
    /**
     * Set from the "index" argument in onAttach, and stays -1 when the fragment was built without
     * arguments.
     */
    protected int index = -1;
    /**
     * The current background scan, if any; onEventAsync(ScanStartEvent) waits for it to terminate
     * before replacing it.
     */
    ScanThread scanThread;
    private GroupedAppAdapter adapter;
    private PinnedHeaderListView listView;
    private ButtonFillet cleanButton;
    private List<AppSection> sections;
    private View emptyView;
    private boolean firstLoad = true;
    /**
     * True means the bottom button acts as rescan (scheduleRefresh); false means it opens the
     * batch delete dialog for the checked items.
     */
    private boolean cleanMode = false;
    private AppUtils2 apkCleaner = null;
    /**
     * Shared by the bus's async threads, ScanThread.terminate and the scan loops; once it is
     * false, scanApkFiles returns at the next APK it meets.
     */
    boolean scanRunning = false;
    boolean scanDone = false;
    ApplicationEx app;
    /**
     * Snapshot of the application's observer list, copied under that list's lock so the scan
     * iterates a private set.
     */
    private Set<String> observedApkPaths;
    /**
     * Directories listed one level deep in the third pass of scanApkFiles.
     */
    private Set<String> leftScanPaths;
    /**
     * Junk-APK whitelist handed to CacheCleaner.isWhiteListforApk when getApkByPath decides the
     * backed-up flag.
     */
    private List<String> whiteList = new ArrayList<String>();
    /**
     * apkBaseNames holds file names without ".apk" for APKs found in backup folders, and apkPaths
     * every APK path of the latest scan; both are cleared when a scan starts.
     */
    List<String> apkBaseNames = new ArrayList<String>();
    List<String> apkPaths = new ArrayList<String>();
    /**
     * Sort code: 0 size, 1 date, 2 name; loaded in onCreateView from the "apkfiles_def_sort"
     * preference, which defaults to 2.
     */
    int sortType = 2;
    /**
     * Only a batch clean sets this to true, which lets a click on the empty-view text open the
     * share flow.
     */
    private boolean cleaned = false;

    /**
     * The sections list is given to the adapter, and the rest of the fragment reaches the sections
     * through adapter.getContents().
     */
    private void initAdapter() {
        this.sections = new ArrayList<AppSection>();
        this.adapter = new GroupedAppAdapter(getActivity(), sections);
    }

    /**
     * Codes match the positions of the sort popup menu; any other value leaves the order
     * unchanged.
     */
    private void applySort(int sortOption) {
        switch (sortOption) {
            case 0:
                sortBySize();
                break;
            case 1:
                sortByDate();
                break;
            case 2:
                sortByName();
                break;
        }
    }

    /**
     * Puts the button in delete mode and shows the selected size in the label; refreshSelectedSize
     * passes an empty string when nothing is checked.
     */
    private void updateCleanButton(String selectedSize) {
        cleanMode = false;
        cleanButton.setText(getString(R.string.button_clean, selectedSize));
        cleanButton.setTextColor(getResources().getColor(R.color.white));
        cleanButton.setEnabled(true);
    }

    /**
     * Three passes feed one pipeline: explicit file paths, then rule-database and whitelist
     * folders under each search root, then the directories in fileScanPathList. The last two
     * passes list directories only one level deep. Each APK is recorded in apkPaths, its base name
     * is kept when it sits in a backup folder, and a parsed AppInfo2 is posted. The method is
     * synchronized, so two scans cannot interleave the clearing and filling of the shared lists.
     */
    private synchronized void scanApkFiles(Set<String> apkScanPathList, boolean fullScan, Set<String> fileScanPathList,
            List<String> apkBackUpWhiteList) {
        apkPaths.clear();
        apkBaseNames.clear();

        for (String apkScanPath : apkScanPathList) {
            File apkScanPathFile = new File(apkScanPath);
            // Each entry must exist, end in ".apk" and be a regular file.
            if (apkScanPathFile.exists() && apkScanPath.endsWith(".apk") && apkScanPathFile.isFile()
                    && !apkScanPathFile.isDirectory()) {
                // An early return still lets scanApks post ScanFinishedEvent, so a stopped scan
                // shows whatever was found up to that point.
                if (!scanRunning) {
                    return;
                }

                apkPaths.add(apkScanPathFile.getAbsolutePath());
                // In this pass the file's own path is tested against the backup folders, and the
                // last four characters are cut to drop ".apk", so "game.apk" is kept as "game".
                if (apkScanPathFile.getAbsolutePath().contains(CachePaths.PRIMARY_BACKUP_DIR)
                        || apkScanPathFile.getAbsolutePath().contains(CachePaths.SECONDARY_BACKUP_DIR)
                        || apkScanPathFile.getAbsolutePath().contains(CachePaths.EXTRA_BACKUP_DIR)) {
                    String tempBaseName = apkScanPathFile.getName();
                    this.apkBaseNames.add(tempBaseName.substring(0, tempBaseName.length() - 4));
                }

                // apkBackUpWhiteList holds installed package names and decides the installed flag;
                // false is forwarded as the fullScan argument of the whitelist check.
                AppInfo2 appInfo=getApkByPath(apkScanPathFile.getAbsolutePath(), apkBackUpWhiteList, false);
                if (appInfo != null) {
                    EventBus.getDefault().post(new ApkFoundEvent(appInfo));
                }
            }
        }

        // The database lock is held for the whole second pass, so other users of that lock wait
        // until every folder has been listed.
        synchronized (RuleDatabaseLoader.getInstance().getmDbLock()) {
            // The HashSet merges the rule-database constants with the APK whitelist paths and
            // drops duplicates.
            Set<String> paths = new HashSet<String>(RuleDatabaseLoader.getInstance().getApkScanPathConstantList());
            paths.addAll(ApkWhiteList.getWhiteListforApk());

            // Each root and relative path are joined by plain string concatenation, so one of the
            // two has to supply the path separator.
            for (String otherPath : new AppUtils2(getActivity().getApplicationContext()).getSearchPathList()) {
                for (String path : paths) {
                    File file = new File(otherPath + path);

                    File[] fileList = null;
                    try {
                        // listFiles returns null for a path that is not a readable directory; an
                        // OutOfMemoryError on a huge folder skips only that folder.
                        fileList = file.listFiles();
                    } catch (OutOfMemoryError e) {
                        fileList = null;
                        continue;
                    }
                    if (fileList != null && fileList.length > 0) {
                        for (int j = 0; j < fileList.length; j++) {
                            if (fileList[j].exists() && (fileList[j].getAbsolutePath().endsWith(".apk"))
                                    && fileList[j].isFile() && !fileList[j].isDirectory()) {
                                if (!scanRunning) {
                                    return;
                                }
                                apkPaths.add(fileList[j].getAbsolutePath());
                                // Here the folder path is tested, and a case-insensitive "backup"
                                // anywhere in it also counts as a backup folder.
                                if (file.getAbsolutePath().contains(CachePaths.PRIMARY_BACKUP_DIR)
                                        || file.getAbsolutePath().contains(CachePaths.SECONDARY_BACKUP_DIR)
                                        || file.getAbsolutePath().contains(CachePaths.EXTRA_BACKUP_DIR)
                                        || file.getAbsolutePath().toLowerCase().contains("backup")) {
                                    String tempBaseName = fileList[j].getName();
                                    this.apkBaseNames.add(tempBaseName.substring(0, tempBaseName.length() - 4));
                                }

                                // The rule-database pass is the only one that passes true as
                                // fullScan to getApkByPath.
                                AppInfo2 appInfo=getApkByPath(fileList[j].getAbsolutePath(), apkBackUpWhiteList, true);
                                if (appInfo != null) {
                                    EventBus.getDefault().post(new ApkFoundEvent(appInfo));
                                }
                            }
                        }
                    }
                }
            }
        }

        // A null or empty set skips this pass; the entries of each directory are checked, but
        // subfolders are not entered.
        if (fileScanPathList != null && fileScanPathList.size() > 0) {
            for (String fileScanPath : fileScanPathList) {
                File filescanPathFile = new File(fileScanPath);
                File[] fileList = null;
                try {
                    fileList = filescanPathFile.listFiles();
                } catch (OutOfMemoryError e) {
                    fileList = null;
                    continue;
                }
                if (fileList != null && fileList.length > 0) {
                    for (int j = 0; j < fileList.length; j++) {
                        if (fileList[j].exists() && (fileList[j].getAbsolutePath().endsWith(".apk"))
                                && fileList[j].isFile() && !fileList[j].isDirectory()) {
                            if (!scanRunning) {
                                return;
                            }
                            apkPaths.add(fileList[j].getAbsolutePath());
                            if (filescanPathFile.getAbsolutePath().contains(CachePaths.PRIMARY_BACKUP_DIR)
                                    || filescanPathFile.getAbsolutePath().contains(CachePaths.SECONDARY_BACKUP_DIR)
                                    || filescanPathFile.getAbsolutePath().contains(CachePaths.EXTRA_BACKUP_DIR)
                                    || filescanPathFile.getAbsolutePath().toLowerCase().contains("backup")) {
                                String tempBaseName = fileList[j].getName();
                                this.apkBaseNames.add(tempBaseName.substring(0, tempBaseName.length() - 4));
                            }

                            AppInfo2 appInfo=getApkByPath(fileList[j].getAbsolutePath(), apkBackUpWhiteList, false);
                            if (appInfo != null) {
                                EventBus.getDefault().post(new ApkFoundEvent(appInfo));
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs on ScanThread. It loads the whitelist, the left scan paths, a copy of the observer list
     * and the installed package names, runs scanApkFiles, then marks the scan done and posts
     * ScanFinishedEvent. An exception thrown on the way is printed and skips that event, so the
     * views are not refreshed for that scan.
     */
    private void scanApks(boolean scanAll) {
        this.whiteList = WhiteListManager.getInstance(getActivity()).getJunkApkWhiteList();

        app = (ApplicationEx) getActivity().getApplication();
        leftScanPaths = app.getLeftScanPathList();

        try {
            // Copying under the list's own lock keeps concurrent changes by other threads from
            // breaking the iteration in scanApkFiles.
            synchronized (app.getObserverApkList()) {
                observedApkPaths = new HashSet<String>(app.getObserverApkList());
            }

            // Depends on apkCleaner, which onCreateView creates before any scan can start.
            List<String> appMapKeys = getAppMapKeys();

            scanApkFiles(observedApkPaths, scanAll, leftScanPaths, appMapKeys);

            scanDone = true;
            // sort the data
            EventBus.getDefault().post(new ScanFinishedEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The adapter sums the sizes of the checked items; for example 2 MB plus 3 MB gives a
     * formatted 5 MB label, and 0 gives a label with no size.
     */
    private void refreshSelectedSize() {
        long size = adapter.getSelectedSize();
        if (size == 0) { // nothing selected: show no size
            updateCleanButton("");
        } else {
            updateCleanButton(SizeFormatter.valueToDiskSize(size));
        }
    }

    /**
     * Switches the button to rescan mode: its next click calls scheduleRefresh instead of opening
     * the delete dialog.
     */
    private void enableCleanButton() {
        cleanMode = true;
        cleanButton.setText(getString(R.string.button_rescan));
        cleanButton.setTextColor(getResources().getColor(R.color.white));
        cleanButton.setEnabled(true);
    }

    /**
     * The button starts in this state in onCreateView and leaves it only when a later refresh sets
     * delete or rescan mode.
     */
    private void disableCleanButton() {
        cleanMode = false;
        cleanButton.setText(getResources().getString(R.string.btn_continue));
        cleanButton.setTextColor(getResources().getColor(R.color.btn_disable_txt));
        cleanButton.setEnabled(false);
    }

    /**
     * Each of the three sort methods reorders items inside every section; the order of the
     * sections themselves stays the same.
     */
    private void sortByName() {
        for (AppSection section : adapter.getContents()) {
            section.sortAsName();
        }

    }

    private void sortBySize() {
        for (AppSection section : adapter.getContents()) {
            section.sortAsSize();
        }

    }

    private void sortByDate() {
        for (AppSection section : adapter.getContents()) {
            section.sortAsDate();
        }
    }

    /**
     * Shows the scanning indicator and, after 800 ms on a Handler bound to the calling main
     * thread, redisplays the current adapter contents. No ScanStartEvent is posted, so the files
     * are not scanned again.
     */
    private void scheduleRefresh() {
        showScanning();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                updateViewState();
                // The activity may have finished during the delay; updateViewState guards itself,
                // but the button updates below do not.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // With an empty list the button stays in rescan mode; otherwise it returns to
                // delete mode with the current selected size.
                if (adapter.isNull()) {
                    enableCleanButton();
                } else {
                    refreshSelectedSize();
                    adapter.notifyDataSetChanged();
                }
            }
        }, 800);
    }

    /**
     * Needs a created view; it is called from onActivityCreated and scheduleRefresh, both after
     * onCreateView.
     */
    private void showScanning() {
        this.getView().findViewById(R.id.scanning).setVisibility(View.VISIBLE);
        this.getView().findViewById(R.id.apkshortcut).setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Every reference is checked first, because this also runs from the delayed refresh, when the
     * activity may already be gone.
     */
    private void updateViewState() {
        if (getActivity() != null && !getActivity().isFinishing() && adapter != null && emptyView != null && getView() != null) {
            if (adapter.isNull()) {
                this.getView().findViewById(R.id.scanning).setVisibility(View.GONE);
                this.getView().findViewById(R.id.apkshortcut).setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                TextView textview = (TextView) emptyView.findViewById(R.id.text_memory_clean);
                emptyView.findViewById(R.id.line).setVisibility(View.GONE);
                if (textview != null) {
                    textview.setText(R.string.apk_clean_no_clean);
                    // Reset so that a click on the empty-view text no longer shares after a later
                    // scan found nothing.
                    cleaned = false;
                }
                enableCleanButton();
            } else {
                ((ApkManagerActivity) getActivity()).setApkFileSortDisplay(true);
                this.getView().findViewById(R.id.scanning).setVisibility(View.GONE);
                this.getView().findViewById(R.id.apkshortcut).setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * For an empty adapter it switches to the empty view and rescan mode. Otherwise it drops every
     * section that has no items left, through the iterator so the removal is allowed during the
     * loop.
     */
    private void refreshList() {
        if (adapter.isNull()) {
            this.getView().findViewById(R.id.scanning).setVisibility(View.GONE);
            this.getView().findViewById(R.id.apkshortcut).setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            TextView textview = (TextView) emptyView.findViewById(R.id.text_memory_clean);
            emptyView.findViewById(R.id.line).setVisibility(View.GONE);
            cleaned = false;
            textview.setText(R.string.apk_clean_no_clean);
            enableCleanButton();
        } else {
            Iterator<AppSection> it = adapter.getContents().iterator();
            while (it.hasNext()) {
                if (it.next().getItems().size() <= 0) {
                    it.remove();
                    adapter.notifyDataSetChanged();
                }
            }
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Copies the keys of the installed-app map; getApkByPath tests an archive's package name
     * against this list to mark it installed.
     */
    private List<String> getAppMapKeys() {
        List<String> appMapKeys = new ArrayList<String>();
        Set<String> apkSet = this.apkCleaner.getInstalledAppMap().keySet();
        for (String key : apkSet) {
            appMapKeys.add(key);
        }
        return appMapKeys;
    }

    /**
     * The index travels in the arguments Bundle so that onAttach can read it back after the
     * fragment is recreated.
     */
    public static ApkFilesFragment newInstance(int index) {
        ApkFilesFragment f = new ApkFilesFragment();
        Bundle b = new Bundle();
        b.putInt("index", index);
        f.setArguments(b);
        return f;
    }


    @Override
    public void addTouchViews() {

    }

    // init apk info
    protected AppInfo2 getApkByPath(String applicationDir, List<String> apkBackUpWhiteList, boolean fullScan) {
        AppInfo2 appInfo = new AppInfo2();
        PackageManager pm = this.getActivity().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(applicationDir, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo applicationInfo = info.applicationInfo;
            // Pointing sourceDir and publicSourceDir at the archive lets loadLabel and loadIcon
            // read resources from the uninstalled file.
            if (Build.VERSION.SDK_INT >= 8) {
                applicationInfo.sourceDir = applicationDir;
                applicationInfo.publicSourceDir = applicationDir;
            }
            String appName = "";
            // If loading the label fails, appName stays "" and the file name is used instead, for
            // example "game.apk".
            try {
                appName = applicationInfo.loadLabel(this.getActivity().getPackageManager()).toString();
            } catch (Exception e) {

            }

            appInfo.setName(appName.equals("") ? new File(applicationDir).getName() : appName);
            appInfo.setPkgName(info.packageName);
            appInfo.setCurrentVerName(info.versionName);
            appInfo.setCurrentVerCode(String.valueOf(info.versionCode));
            appInfo.setPro_icon(info.applicationInfo.loadIcon(this.getActivity().getPackageManager()));
            appInfo.setFirstInstallTime(info.firstInstallTime);
            appInfo.setLastUpdateTime(info.lastUpdateTime);
            appInfo.setApkPath(info.applicationInfo.sourceDir);

            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                appInfo.setType(AppInfo2.AppType.SYSTEM);
            } else {
                appInfo.setType(AppInfo2.AppType.USER);
            }

            // An installed package also gets its installed version code, read with GET_SIGNATURES;
            // if the lookup throws NameNotFoundException, only that field is left unset.
            if (apkBackUpWhiteList.contains(info.packageName)) {
                try {
                    PackageInfo packInfo = this.getActivity().getPackageManager().getPackageInfo(info.packageName,
                            PackageManager.GET_SIGNATURES);
                    appInfo.setLatestVerCode(String.valueOf(packInfo.versionCode));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                appInfo.setInstalled(true);
            } else {
                appInfo.setInstalled(false);
            }
            File file = new File(applicationDir);
            if (file.exists()) {
                String parentPath = file.getParentFile().getAbsolutePath();
                // Files in a default whitelisted folder count as backed up; otherwise the flag is
                // the result of the junk-whitelist check.
                if (CacheCleaner.isDefaultWhilteListforApk(parentPath)) {
                    appInfo.setBackuped(true);
                } else if (!CacheCleaner.isWhiteListforApk(this.getActivity().getApplicationContext(), parentPath,
                        this.whiteList, fullScan)) {
                    appInfo.setBackuped(false);
                } else {
                    appInfo.setBackuped(true);
                }
                appInfo.setApkSize(file.length());
                // This replaces the lastUpdateTime taken from the package info a few lines above
                // with the file's modification time.
                appInfo.setLastUpdateTime(file.lastModified());
            } else {
                appInfo = null;
            }
        } else {
            File file = new File(applicationDir);
            if (file.exists()) {
                appInfo.setApkSize(file.length());
                appInfo.setLastUpdateTime(file.lastModified());
                appInfo.setApkPath(file.getAbsolutePath());
                appInfo.setName(file.getName());
            } else {
                appInfo = null;
            }
        }
        return appInfo;
    }

    /**
     * If a ScanStopEvent cleared the flag before the thread got here, no scan runs and no
     * ScanFinishedEvent is posted.
     */
    public void getInstalledApkThread(boolean fullScan) {
        if (scanRunning) {
            scanApks(fullScan);
        }
    }

    /**
     * The sort menu listener is given to the host activity. The registration check avoids a second
     * EventBus registration, and onDestroy removes it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ApkManagerActivity) getActivity()).setApkfilesPopItemListener(sortMenuListener);
        showScanning();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            index = bundle.getInt("index", -1);
        }
    }

    /**
     * Creates apkCleaner and loads the saved sort before building the adapter. The clean button
     * stays disabled until a scan result arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        apkCleaner = new AppUtils2(this.getActivity());
        app = (ApplicationEx) getActivity().getApplication();
        sortType = app.getGlobalSettingPreference().getInt("apkfiles_def_sort", 2);
        View view = inflater.inflate(R.layout.main_card_fragment_apk, parent, false);
        initAdapter();
        adapter.setOnSubViewClickListener(subViewClickListener);
        adapter.setOnCheckChangedListener(checkListener);

        emptyView = view.findViewById(R.id.empty_swipe);
        // A click on the empty-view text shares only after a batch clean has set cleaned.
        emptyView.findViewById(R.id.text_memory_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cleaned) {
                    // The share text's format string and its argument are looked up by numeric
                    // resource id.
                    String sharecontent = String.format(getString(2131231445),
                            getString(2131231920));
                    ShareUtil.shareInfo2Friends(sharecontent, getActivity());
                }

            }
        });

        listView = (PinnedHeaderListView) view.findViewById(R.id.apkshortcut);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

        });

        // The adapter keeps this list view; the ScanFinishedEvent handler sorts only when it is
        // set.
        adapter.setListView(listView);

        cleanButton = (ButtonFillet) view.findViewById(R.id.clean_button);
        disableCleanButton();
        CustomTextView textview = ((CustomTextView) view.findViewById(R.id.btn_share_2_friends));
        textview.setBackgroundColor(ThemeUtils.getThemColor());
        textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger2.logEvent("ShareApk(ApkFiles)");
                String sharecontent = String.format(getString(2131231445),
                        getString(2131231920));
                ShareUtil.shareInfo2Friends(sharecontent, getActivity());

            }
        });
        view.findViewById(R.id.btn_share_2_friend2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger2.logEvent("ShareApk(ApkFiles)");
                String sharecontent = String.format(getString(2131231445),
                        getString(2131231920));
                ShareUtil.shareInfo2Friends(sharecontent, getActivity());

            }
        });

        // In rescan mode the click only redisplays the list. In delete mode it opens the batch
        // dialog for the checked items, or shows a toast when none are checked.
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cleanMode) {
                    scheduleRefresh();
                } else {
                    List<ContentNode<AppInfo2>> selectedItems = adapter.getSelectedItems();
                    if (selectedItems.size() > 0) {
                        ApkCleanDialog cleanDialog = new ApkCleanDialog(getActivity(), selectedItems);
                        cleanDialog.setListener(batchCleanListener);
                        // The show call is guarded and wrapped, because showing a dialog over a
                        // finishing activity can throw.
                        if (!getActivity().isFinishing()) {
                            try {
                                cleanDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (!getActivity().isFinishing()) {
                            ToastUtils.showToast(getActivity(), getActivity().getResources().getString(
                                    R.string.select_application));
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Runs on an EventBus background thread, so clearing the flag stops the scan loops without
     * blocking the main thread.
     */
    public void onEventAsync(ScanStopEvent event) {
        if (!getActivity().isFinishing()) {
            scanRunning = false;
            if (scanThread != null && scanThread.getState() != Thread.State.TERMINATED) {
                scanThread.terminate();
            }
        }
    }

    /**
     * Stops and interrupts the old thread, then polls every 20 ms until it has terminated, which
     * blocks only this background thread. terminate cleared the shared flag, so it is set true
     * again before the new thread starts.
     */
    public void onEventAsync(ScanStartEvent event) {
        if (!getActivity().isFinishing()) {
            scanRunning = true;
            scanDone = false;
            if (scanThread != null && scanThread.getState() != Thread.State.TERMINATED) {
                scanThread.terminate();
                try {
                    scanThread.interrupt();
                } catch (Exception e) {
                }
            }
            while (scanThread != null && scanThread.getState() != Thread.State.TERMINATED) {
                SystemClock.sleep(20);
            }
            scanRunning = true;

            scanThread = new ScanThread();
            scanThread.start();
        }
    }

    /**
     * The message is a package name. Each matching entry in the uninstalled section is moved into
     * the installed section, which is created at index 0 if needed, and marked installed. Nothing
     * happens when there is no uninstalled section.
     */
    public void onEventMainThread(MessageHolder holder) {
        AppSection header = null;
        AppSection unuseHeader = null;
        String pkgName = holder.getMessage();
        for (AppSection section : adapter.getContents()) {
            if (section.getContent().type == 0) {
                header = section;
            } else if (section.getContent().type == 1) {
                unuseHeader = section;
            }
        }
        if (unuseHeader == null) {
            return;
        }
        Iterator<ContentNode<AppInfo2>> children = unuseHeader.getItems().iterator();
        while (children.hasNext()) {
            ContentNode<AppInfo2> child = children.next();
            if (child.getContent().getPkgName() != null && child.getContent().getPkgName().equals(pkgName)) {
                children.remove();
                if (header == null) {
                    header = new AppSection();
                    SectionHeader h = new SectionHeader();
                    h.type = 0;
                    h.titleRes = R.string.install_app;
                    h.itemCount = 0;
                    h.iconRes = R.drawable.common_signin_btn_text_normal_dark;
                    header.setContent(h);
                    adapter.getContents().add(0, header);
                }

                child.getContent().setInstalled(true);
                header.addItem(child);
                // refreshList also drops the uninstalled section once it is empty.
                refreshList();

            }
        }
    }

    /**
     * Removes each deleted path from the adapter and refreshes after each one, then updates the
     * selected size once at the end.
     */
    public void onEventMainThread(DirDeleteTask holder) {
        String[] dirlist = holder.getDirList();
        if (dirlist != null) {
            for (String dir : dirlist) {
                adapter.removeByPath(dir);
                refreshList();
            }
            refreshSelectedSize();
        }
    }

    /**
     * Adds each found APK to the installed section (type 0, created at the front) or the
     * uninstalled section (type 1, created at the end), always unchecked. One fixed file name in a
     * backup folder under external storage is never listed.
     */
    public void onEventMainThread(ApkFoundEvent holder) {
        AppSection header = null;
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "lionbackup"
                + File.separator;
        String powercleanFileName = dirPath + "PowerClean.apk";

        AppInfo2 appInfo = holder.getMessage();
        if (!appInfo.getApkPath().equals(powercleanFileName)) {
            if (appInfo != null) {
                if (appInfo.isInstalled()) {
                    for (AppSection section : adapter.getContents()) {
                        if (section.getContent().type == 0) {
                            header = section;
                        }

                    }
                    // A new section gets its first child before it is inserted, so no empty
                    // section ever reaches the adapter.
                    if (header == null) {
                        header = new AppSection();
                        SectionHeader h = new SectionHeader();
                        h.type = 0;
                        h.titleRes = R.string.install_app;
                        h.itemCount = 0;
                        h.iconRes = R.drawable.common_signin_btn_text_normal_dark;
                        header.setContent(h);
                        ChildItem child = new ChildItem();
                        child.setContent(appInfo);
                        child.setCheckStatus(false);
                        header.setCheckStatus(false);
                        header.addItem(child);
                        adapter.getContents().add(0, header);
                    } else {
                        ChildItem child = new ChildItem();
                        child.setContent(appInfo);
                        child.setCheckStatus(false);
                        header.addItem(child);
                    }
                } else {
                    for (AppSection section : adapter.getContents()) {
                        if (section.getContent().type == 1) {
                            header = section;
                        }
                    }

                    if (header == null) {
                        header = new AppSection();
                        SectionHeader h = new SectionHeader();
                        h.type = 1;
                        h.titleRes = R.string.uninstall_app;
                        h.itemCount = 0;
                        h.iconRes = R.drawable.common_signin_btn_text_pressed_dark;
                        header.setContent(h);
                        ChildItem child = new ChildItem();
                        child.setContent(appInfo);
                        child.setCheckStatus(false);
                        header.setCheckStatus(false);
                        header.addItem(child);
                        adapter.getContents().add(header);
                    } else {
                        ChildItem child = new ChildItem();
                        child.setContent(appInfo);
                        child.setCheckStatus(false);
                        header.addItem(child);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sorts only once the list view is attached, then drops empty sections, resets the button
     * label and swaps the scanning indicator for the list or the empty view.
     */
    public void onEventMainThread(ScanFinishedEvent event) {
        if (adapter.getListView() != null) {
            // apply the chosen sort
            applySort(sortType);
        }
        refreshList();
        refreshSelectedSize();
        updateViewState();
    }

    /**
     * Moves every installed entry whose package name matches into the uninstalled section,
     * creating that section at the end if needed. Before the move, the installed header's
     * totalSize and itemCount are lowered by that entry.
     */
    public void onEventMainThread(ItemHolder2 holder) {
        AppInfo2 appInfo = holder.getMessage();
        AppSection header = null;
        AppSection unuseHeader = null;
        for (AppSection section : adapter.getContents()) {
            if (section.getContent().type == 0) {
                header = section;
            }
            if (section.getContent().type == 1) {
                unuseHeader = section;
            }
        }

        if (header != null) {
            Iterator<ContentNode<AppInfo2>> children = header.getItems().iterator();
            while (children.hasNext()) {
                ContentNode<AppInfo2> child = children.next();
                if (child.getContent().getPkgName().equals(appInfo.getPkgName())) {
                    children.remove();
                    header.getContent().totalSize -= child.getContent().getApkSize();
                    header.getContent().itemCount -= 1;
                    if (unuseHeader == null) {
                        unuseHeader = new AppSection();
                        SectionHeader h = new SectionHeader();
                        h.type = 1;
                        // The uninstalled title is given here by numeric resource id, not by the
                        // named string the other handlers use.
                        h.titleRes = 2131231557;
                        h.itemCount = 0;
                        h.iconRes = R.drawable.common_signin_btn_text_pressed_dark;
                        unuseHeader.setContent(h);
                        adapter.getContents().add(unuseHeader);
                    }
                    child.getContent().setInstalled(false);
                    unuseHeader.addItem(child);
                    refreshList();
                }
            }
        }
    }

    /**
     * Works on a clone of the carried AppInfo2. It posts a type-1 ResultBean built from the
     * clone's fields inside an InfoSetter, then adds the clone, with the installed app's icon, to
     * the installed section, which is created at the front if needed.
     */
    public void onEventMainThread(ItemMessage holder) {
        AppInfo2 appInfo = holder.getMessage().clone();
        if (appInfo != null) {
            ResultBean resultBean = new ResultBean();
            resultBean.setType(1);
            resultBean.setPkgName(appInfo.packageName);
            resultBean.setSize(appInfo.getApkSize());
            resultBean.setFileTime(appInfo.getLastUpdateTime());
            resultBean.setName(appInfo.name);
            resultBean.setInstalled(appInfo.isInstalled());
            resultBean.setVersion(appInfo.getCurrentVerName());
            resultBean.setPath(appInfo.getApkPath());

            InfoSetter s = new InfoSetter();
            s.setInfo(resultBean);
            EventBus.getDefault().post(s);

            AppSection header = null;
            Iterator<AppSection> iterator = adapter.getContents().iterator();
            while (iterator.hasNext()) {
                AppSection section = iterator.next();
                if (section.getContent().type == 0) {
                    header = section;
                    break;
                }
            }
            ChildItem child = new ChildItem();
            if (this.apkCleaner != null) {
                appInfo.setPro_icon(this.apkCleaner.getAppIcon(appInfo.packageName));
            }
            child.setContent(appInfo);
            child.setCheckStatus(false);
            if (header == null) {
                header = new AppSection();
                SectionHeader h = new SectionHeader();
                h.type = 0;
                h.titleRes = R.string.install_app;
                h.itemCount = 0;
                h.iconRes = R.drawable.common_signin_btn_text_normal_dark;
                header.setContent(h);
                header.setCheckStatus(false);
                adapter.getContents().add(0, header);
            }
            header.addItem(child);

            refreshList();
            refreshSelectedSize();
            updateViewState();
        }
    }
    /**
     * Positions 0 to 2 store the choice with commit, which writes synchronously, and sort at once;
     * any other position only refreshes the list.
     */
    PopupMenu.ItemClickListener sortMenuListener = new PopupMenu.ItemClickListener() {

        @Override
        public void onItemClick(int position) {
            switch (position) {
                case 0:
                    sortType = position;
                    app.getGlobalSettingPreference().edit().putInt("apkfiles_def_sort", position).commit();
                    sortBySize();
                    break;
                case 1:
                    sortType = position;
                    app.getGlobalSettingPreference().edit().putInt("apkfiles_def_sort", position).commit();
                    sortByDate();
                    break;
                case 2:
                    sortType = position;
                    app.getGlobalSettingPreference().edit().putInt("apkfiles_def_sort", position).commit();
                    sortByName();
                    break;
            }
            refreshList();

        }
    };
    /**
     * The adapter parameter hides the fragment's field; both are changed through the same check
     * and uncheck calls before the size label is recomputed.
     */
    GroupedAppAdapter.CheckChangedListener checkListener = new GroupedAppAdapter.CheckChangedListener() {
        @Override
        public void onCheckChanged(View view, GroupedAppAdapter adapter, int groupPosition, int itemPosition,
                boolean isChecked) {
            if (isChecked) {
                adapter.check(groupPosition, itemPosition);
                adapter.notifyDataSetChanged();
            } else {
                adapter.uncheck(groupPosition, itemPosition);
                adapter.notifyDataSetChanged();
            }
            refreshSelectedSize();
        }
    };
    /**
     * Handles the section header's checkbox; item position -1 stands for the section itself, whose
     * check state is flipped.
     */
    PinnedHeaderListView.SubViewClickListener subViewClickListener = new PinnedHeaderListView.SubViewClickListener() {

        @Override
        public void onSubViewClicked(View view, PinnedHeaderListView.SubViewHolder subViewHolder, int position) {
            GroupedAppAdapter myAdapter = (GroupedAppAdapter) subViewHolder;
            AppSection item = (AppSection) myAdapter.getItem(position, -1);
            CheckBox checkBox = (CheckBox) view;

            if (!item.isCheckStatus()) {
                myAdapter.check(position, -1);
                myAdapter.notifyDataSetChanged();
                checkBox.setChecked(true);
            } else {
                myAdapter.uncheck(position, -1);
                myAdapter.notifyDataSetChanged();
                checkBox.setChecked(false);
            }
            refreshSelectedSize();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running scan; onResume restarts only when the list is still empty, so partial
        // results are kept across a pause.
        EventBus.getDefault().post(new ScanStopEvent());

    }

    @Override
    public void onResume() {
        super.onResume();
        // start a scan when the list is empty
        if (adapter.isNull()) {
            EventBus.getDefault().post(new ScanStartEvent());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void removeTouchViews() {

    }

    /**
     * terminate clears the flag shared by the whole fragment, not just this thread's, which is why
     * the start handler sets it true again after waiting.
     */
    class ScanThread extends Thread {
        @Override
        public void run() {
            getInstalledApkThread(false);

        }

        public void terminate() {
            scanRunning = false;
        }
    }

    /**
     * Opens the detail dialog for the tapped entry; a delete from that dialog goes to
     * cleanListener.
     */
    private PinnedHeaderListView.ItemClickListener itemClickListener = new PinnedHeaderListView.ItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int sectionPosition, int itemPosition, long id) {
            GroupedAppAdapter adapter = (GroupedAppAdapter) parent.getAdapter();
            ContentNode<AppInfo2> content = (ContentNode<AppInfo2>) adapter.getItem(sectionPosition, itemPosition);
            ApkInfoDialog dialog = new ApkInfoDialog(getActivity(), content);
            dialog.setListener(cleanListener);
            if (!getActivity().isFinishing()) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSectionClick(AdapterView<?> parent, View view, int sectionPosition, long id) {
        }
    };

    /**
     * If cleanApk reports failure, a delete through the content provider is tried. The entry is
     * then removed from the list and its size counted in today's and the history totals whatever
     * the outcome, and its path is posted as an ApkPathHolder.
     */
    private ApkInfoDialog.ApkCleanListener cleanListener = new ApkInfoDialog.ApkCleanListener() {
        @Override
        public void onCleanApk(ContentNode<AppInfo2> content) {
            AppUtils2 apkCleaner = new AppUtils2(getActivity());
            String applicationDir = content.getContent().getApkPath();
            boolean iSucess = apkCleaner.cleanApk(applicationDir);
            if (!iSucess) {
                AppUtils2.deleteFileContentProvider(getContext(), applicationDir);
            }
            adapter.removeItem(content);
            refreshSelectedSize();
            refreshList();
            apkCleaner.writeTodayCleannedSize(content.getContent().getApkSize());
            apkCleaner.addHistoryCleanSize(content.getContent().getApkSize());
            ApkPathHolder holder = new ApkPathHolder();
            holder.setApkPath(applicationDir);
            EventBus.getDefault().post(holder);
        }
    };

    /**
     * Deletes each selected file the same way as the single delete and adds up the freed bytes, so
     * 2 MB and 3 MB are written once to the totals as 5 MB. Afterwards the empty view shows that
     * total and the button switches to rescan.
     */
    private ApkCleanDialog.ApkCleanListener batchCleanListener = new ApkCleanDialog.ApkCleanListener() {
        @Override
        public void onCleanApks(List<ContentNode<AppInfo2>> contents) {
            AppUtils2 apkCleaner = new AppUtils2(getActivity());
            long releaseSize = 0l;
            for (ContentNode<AppInfo2> content : contents) {
                String applicationDir = content.getContent().getApkPath();
                boolean isuceess = apkCleaner.cleanApk(applicationDir);
                if (!isuceess) {
                    AppUtils2.deleteFileContentProvider(getContext(), applicationDir);
                }
                adapter.removeItem(content);
                releaseSize += content.getContent().getApkSize();
                ApkPathHolder holder = new ApkPathHolder();
                holder.setApkPath(applicationDir);
                EventBus.getDefault().post(holder);
            }
            apkCleaner.writeTodayCleannedSize(releaseSize);
            apkCleaner.addHistoryCleanSize(releaseSize);
            getView().findViewById(R.id.scanning).setVisibility(View.GONE);
            getView().findViewById(R.id.apkshortcut).setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            TextView textview = (TextView) emptyView.findViewById(R.id.text_memory_clean);
            // Set before the text changes, so a click on the empty-view text now shares.
            cleaned = true;
            textview.setText(Html.fromHtml(getString(R.string.apk_clean_title, SizeFormatter.valueToDiskSize(releaseSize))));
            getView().findViewById(R.id.line).setVisibility(View.GONE);
            enableCleanButton();
            adapter.notifyDataSetChanged();
        }
    };
}
