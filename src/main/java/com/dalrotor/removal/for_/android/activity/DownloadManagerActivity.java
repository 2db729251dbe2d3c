/*
 * Scans for junk entries on a JunkScanThread and gathers them from EventBus events, which are
 * passed to the main-thread handler. When the scan signals its end, the activity builds five tab
 * fragments that all share the same entry list. The clean button asks for confirmation, then swaps
 * the pager for a list of the selected entries and deletes them one at a time. Each step is a
 * handler message: 3 starts a FileDeleteThread, 2 reports that it finished, and 4 moves to the
 * next entry. When the queue is empty, the tabs come back and a dialog shows the total size of the
 * chosen entries.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.google.ads.conversiontracking.R;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.LanguageUtil;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.theme.ThemeUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.prefs.InstallPrefsCache;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.card.DownloadedFilesFragment;
import com.dalrotor.removal.for_.android.manager.JunkScanThread;
import com.dalrotor.removal.for_.android.model.adapter.MediaListAdapter;
import com.dalrotor.removal.for_.android.model.adapter.PageAdapter;
import com.dalrotor.removal.for_.android.model.adapter.SelectableSectionAdapter;
import com.dalrotor.removal.for_.android.model.bean.AppEntry;
import com.dalrotor.removal.for_.android.model.event.EmptyModelJ;
import com.dalrotor.removal.for_.android.model.event.ItemHolder;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.DeviceInfoIndicator;
import com.dalrotor.removal.for_.android.view.TabPageIndicator;
import com.dalrotor.removal.for_.android.view.dialog.ApkInstallDialog;
import com.dalrotor.removal.for_.android.view.dialog.CleanConfirmDialog;
import com.dalrotor.removal.for_.android.view.dialog.StorageSizeDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DownloadManagerActivity extends SystemDialogFragmentActivity implements DeviceInfoIndicator.ViewPagerListener {
    ApplicationEx app;
    AQuery query;
    /**
     * Every fragment gets this one list in initCategories. Handler message 0 adds to it and
     * message 2 removes from it, so it changes only on the main thread. It is created in onCreate
     * before the scan thread starts.
     */
    List<ContentNode<AppEntry>> junkItems = null;
    long selectedBytes = 0;
    long selectedCount = 0;
    ButtonFillet cleanButton = null;
    ListView deleteListView = null;
    ViewPager viewPager = null;

    /**
     * Queue of the entries still to delete. The entry at index 0 is the one whose FileDeleteThread
     * is running or about to start.
     */
    MediaListAdapter deleteAdapter = null;
    /**
     * The tab now shown. It stays null until initCategories runs, so clean-button clicks do
     * nothing during the scan.
     */
    DownloadedFilesFragment currentFragment = null;
    PageAdapter pagerAdapter = null;
    private DeviceInfoIndicator indicator = null;
    /**
     * String resource ids for the tab titles, so fragment i gets title
     * getString(categoryNames[i]). The length sets the tab count, and other code assumes five
     * tabs: checkChanged uses indices 0 to 4 and the offscreen limit is 5.
     */
    private int[] categoryNames = {
            2131230771,
            2131231218,
            2131231027,
            2131230843,
            2131231297
    };
    /**
     * Opens an APK path with an ACTION_VIEW intent typed as a package archive, which hands the
     * file to the system installer.
     */
    ApkInstallDialog.InstallListener installListener = new ApkInstallDialog.InstallListener() {

        @Override
        public void installApk(String apkPath) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            File file = new File(apkPath);
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(i);
        }
    };

    View contentView;
    View emptyView;

    /**
     * Runs after any tab changes its selection. It updates the button size, then has the other
     * tabs re-read the selection: from tab 0 all four category tabs, from a category tab only tab
     * 0.
     */
    CheckChangedListener checkChangedListener = new CheckChangedListener() {

        @Override
        public void checkChanged() {
            refreshCleanSize();
            // currentFragment is not null here, because fragments only get this listener in
            // initCategories, which also sets currentFragment.
            if (currentFragment.getIndex() == 0) {
                pagerAdapter.getItem(1).checkChanged();
                pagerAdapter.getItem(2).checkChanged();
                pagerAdapter.getItem(3).checkChanged();
                pagerAdapter.getItem(4).checkChanged();
            } else {
                pagerAdapter.getItem(0).checkChanged();
            }
        }
    };
    /**
     * Runs after the user confirms the dialog and starts the queued deletion of the current tab's
     * selection.
     */
    private CleanConfirmDialog.CleanListener cleanListener = new CleanConfirmDialog.CleanListener() {

        @Override
        public void clean() {
            clearSelectedJunk();
        }
    };
    /**
     * Called from onPageSelected. It moves currentFragment to the new tab and redraws it, so the
     * button size always reflects the visible tab's selection.
     */
    private TabPageIndicator.PageChangeListener pageChangeListener = new TabPageIndicator.PageChangeListener() {

        @Override
        public void pagechange(int index) {
            currentFragment = pagerAdapter.getItem(index);
            currentFragment.refreshView();
            refreshCleanSize();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        junkItems = new ArrayList<>();
        ThemeUtils.setThemStyle(this);
        ApplicationEx application = (ApplicationEx) getApplication();
        TypedValue tv = new TypedValue();
        // Resolves a theme attribute to its raw colour data and stores it in the install prefs
        // under "color" for later reads.
        getTheme().resolveAttribute(R.attr.adSizes, tv, true);
        int themColor = tv.data;
        InstallPrefsCache.put(ApplicationEx.getInstance(), "color", themColor);
        this.app = (ApplicationEx) getApplication();
        setContentView(2130903063);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (DeviceInfoIndicator) findViewById(R.id.tab_indicator);
        indicator.setOnClickTextListener(this);
        deleteListView = (ListView) findViewById(R.id.deleteListView);
        contentView = findViewById(R.id.mainView);
        emptyView = findViewById(R.id.cleanEmptyView);
        cleanButton = (ButtonFillet) findViewById(R.id.cleanAppButton);
        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (currentFragment != null) {
                    SelectableSectionAdapter adapter = currentFragment.getAdapter();
                    // A tab with no adapter counts as having nothing selected, so the toast is
                    // shown instead of the dialog.
                    if (adapter == null ? false : adapter.hasSelectedItem()) {
                        CleanConfirmDialog cleanConfirmDialog = new CleanConfirmDialog(DownloadManagerActivity.this);
                        cleanConfirmDialog.setListener(cleanListener);
                        // Skips showing the dialog once the activity is finishing, since its
                        // window would be going away.
                        if (!isFinishing())
                            cleanConfirmDialog.show();
                    } else
                        ToastUtils.showToast(DownloadManagerActivity.this, getResources()
                                .getString(2131231407));
                }
            }
        });
        query = new AQuery(this);
        query.id(R.id.navandctrl_back_btn).image(FontIconDrawable.inflate(this, 2131034146))
                .clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Registers before the scan thread starts, so no ItemHolder or EmptyModelJ event is lost.
        // The check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the indicator with the swipe offset; for example position 1 with offset
                // 0.5 is halfway to tab 2.
                indicator.setIndext(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.setTextColor(position);
                pageChangeListener.pagechange(position);
            }
        });
        // The loading view stays visible until message 1 runs initCategories, which hides it.
        findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
        new JunkScanThread(DownloadManagerActivity.this).start();
    }


    /**
     * With freeSpace 0 the button shows only the label; otherwise it shows the label, a space and
     * SizeFormatter's disk-size text. The button is looked up again if the field is still null.
     */
    private void updateButton(long freeSpace) {
        if (cleanButton == null)
            cleanButton = (ButtonFillet) findViewById(R.id.cleanAppButton);
        if (cleanButton != null) {
            String cleanedSapceText = getString(2131231320);
            if (freeSpace == 0) {
                cleanButton.setText(cleanedSapceText);
            } else
                cleanButton.setText(cleanedSapceText + " "
                        + SizeFormatter.valueToDiskSize(freeSpace));
            cleanButton.setTextColor(getResources().getColor(2131427483));
            cleanButton
                    .setBackgroundColor(ThemeUtils
                            .getThemColor());
        }
    }

    private void logActivityLabel() {
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo info = pm.getActivityInfo(getComponentName(), 0);
            String source = info.loadLabel(pm).toString();
            String oriSource = getResources().getString(2131231655);
            // Logs the activity label unless it is empty or equals the default string; otherwise
            // the simple class name, e.g. "a.b.Foo" gives "Foo". onResume logs the same way, once
            // per resume. Any failure is ignored.
            if (source != null && !"".equals(source) && !oriSource.equals(source)) {
                EventLogger2.logEvent(source);
            } else {
                String className = info.name;
                // With no dot in the name, lastIndexOf gives -1 and the +1 makes it 0, so the
                // whole name is logged.
                className = className.substring(className.lastIndexOf(".") + 1);
                EventLogger2.logEvent(className);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs once the scan has ended, through message 1. Fragment i gets index i, its title, the
     * shared junkItems list and checkChangedListener. Any exception prints its trace and closes
     * the activity rather than leaving a half-built pager.
     */
    private void initCategories() {
        try {
            List<DownloadedFilesFragment> fragments = new ArrayList<>();
            for (int i = 0; i < categoryNames.length; i++) {
                DownloadedFilesFragment fragment = DownloadedFilesFragment.newInstance(i, getString(categoryNames[i]), junkItems);
                fragment.setActivityCheckChangedLister(checkChangedListener);
                fragments.add(fragment);
            }

            pagerAdapter = new PageAdapter(getSupportFragmentManager(), fragments);
            currentFragment = pagerAdapter.getItem(0);
            viewPager.setAdapter(pagerAdapter);
            // Keeps all five pages attached, so hidden tabs stay built while removeItem and
            // checkChanged reach them.
            viewPager.setOffscreenPageLimit(5);
            viewPager.setVisibility(View.VISIBLE);
            updateButton(0);
            findViewById(R.id.loadingView).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Does nothing until a tab with an adapter is current; otherwise the button shows that
     * adapter's selected size.
     */
    private void refreshCleanSize() {
        if (currentFragment != null && currentFragment.getAdapter() != null) {
            updateButton(currentFragment.getAdapter().getSelectedSize());
        }
    }

    /**
     * Called by the tab indicator on a tab click. The pager then fires onPageSelected, which
     * updates currentFragment.
     */
    @Override
    public void changeViewPager(int index) {
        viewPager.setCurrentItem(index);
    }

    protected void clearSelectedJunk() {
        // The selection is copied into selectedModels so the total in showCategories still covers
        // every chosen entry after the delete queue empties.
        List<ContentNode<AppEntry>> selectedModels = currentFragment.getAdapter().getSelectedModels();
        this.selectedModels = new ArrayList<>(selectedModels);
        deleteAdapter = new MediaListAdapter(this, selectedModels);
        showDeleteList();
    }

    /**
     * Deletes the file tree at one entry's path off the main thread, then posts message 2 with
     * that entry. Its SoftReference to the activity means no message is sent once the activity has
     * been collected.
     */
    public static class FileDeleteThread extends Thread {
        private ContentNode<AppEntry> junkItem = null;
        private int deletedCount = 0;
        /**
         * When delay is true, every 30th successful file delete sleeps 10 ms. run passes false, so
         * no sleep happens here.
         */
        private int progressInterval = 30;
        private boolean notifyOnFinish = true;
        SoftReference<DownloadManagerActivity> activityRef;

        public FileDeleteThread(ContentNode<AppEntry> item, DownloadManagerActivity activity) {
            notifyOnFinish = true;
            this.junkItem = item;
            activityRef = new SoftReference<>(activity);
        }

        /**
         * Walks the tree breadth-first, with dirs as the queue: files are deleted as they are met,
         * and directories are recorded in visit order. Reversing that order puts every directory
         * after its descendants; for example root/a then root/a/b is deleted as b, then a. A
         * plain-file item has no listing, so only item.delete() runs. Failed deletes are not
         * reported.
         */
        private void deleteRecursive(File item, boolean delay) {
            LinkedList<File> dirs = new LinkedList<>();
            File[] files = null;
            try {
                files = item.listFiles();
            } catch (OutOfMemoryError e) {
                return;
            }
            if (files != null) {
                for (int i = 0; i < files.length; ++i) {
                    if (files[i].isDirectory()) {
                        dirs.add(files[i]);
                    } else {
                        deleteFile(files[i], delay);
                    }
                }
                List<File> dirsToDelete = new LinkedList<>();
                while (!dirs.isEmpty()) {
                    File dir;
                    dir = dirs.removeFirst();
                    // Re-checks the entry, because a queued directory may no longer be a directory
                    // when it is reached.
                    if (dir.isDirectory()) {
                        dirsToDelete.add(dir);
                    } else {
                        deleteFile(dir, delay);
                        continue;
                    }
                    try {
                        files = dir.listFiles();
                    } catch (OutOfMemoryError e) {
                        continue;
                    }
                    if (files == null) {
                        continue;
                    }
                    for (int i = 0; i < files.length; ++i) {
                        if (files[i].isDirectory()) {
                            dirs.add(files[i]);
                        } else {
                            deleteFile(files[i], delay);
                        }
                    }
                }
                // directories are deleted deepest first
                for (int i = dirsToDelete.size(); i > 0; --i) {
                    ++deletedCount;
                    dirsToDelete.get(i - 1).delete();
                    if (delay && deletedCount % progressInterval == 0) {
                        // no progress is reported for directories
                    }
                }
                dirs.clear();
                dirsToDelete.clear();
            }
            item.delete();
        }

        private void deleteFile(File item, boolean delay) {
            // Counts every attempt, including failed ones, so the sleep interval follows attempts
            // while the sleep itself needs a successful delete.
            ++deletedCount;
            if (item.delete()) {
                if (delay && deletedCount % progressInterval == 0) {
                    SystemClock.sleep(10);
                }
            }
        }

        @Override
        public void run() {
            deleteRecursive(new File(junkItem.getContent().path), false);

            // Sends message 2 with the same entry object, so the handler can remove it by identity
            // from the shared list and from the tabs.
            if (notifyOnFinish && activityRef != null && activityRef.get() != null) {
                Message message = Message.obtain();
                message.what = 2;
                message.obj = junkItem;
                activityRef.get().handler.sendMessage(message);
            }

        }

    }

    /**
     * EventBus calls this on a background thread, in posting order; the entry is handed to the
     * handler rather than added here.
     */
    public void onEventBackgroundThread(ItemHolder userEvent) {

        // The handler runs on the main thread, so junkItems is only touched there even though this
        // method runs on a background thread.
        Message message = Message.obtain();
        message.what = 0;
        message.obj = userEvent.item;
        handler.sendMessage(message);
    }

    public void onEventBackgroundThread(EmptyModelJ userEvent) {

        // Message 1 builds the tabs from whatever entries arrived before it.
        handler.sendEmptyMessage(1);
    }


    /**
     * The entries chosen for the last clean, kept for the freed-space total in showCategories.
     */
    List<ContentNode<AppEntry>> selectedModels = null;
    /**
     * Main-thread dispatcher: 0 adds a scanned entry, 1 builds the tabs, 2 handles a finished
     * delete, 3 starts deleting one entry, 4 advances the delete queue.
     */
    Handler handler = new Handler() {


        public void handleMessage(Message msg) {
            // All messages are dropped once the activity is finishing, so late deletes and scan
            // results touch no views.
            if (!isFinishing()) {
                boolean isAvailiable = false;
                switch (msg.what) {
                    case 0:
                        AppEntry o = (AppEntry) msg.obj;
                        ContentNode<AppEntry> junkItem = new ContentNode<>();
                        junkItem.setContent(o);

                        // Entries are unique by path, ignoring case: "/x/A.apk" and "/x/a.apk"
                        // count as one.
                        for (ContentNode<AppEntry> item : junkItems) {
                            if (item.getContent().path.equalsIgnoreCase(o.path)) {
                                isAvailiable = true;
                                break;
                            }
                        }
                        if (!isAvailiable) {
                            junkItems.add(junkItem);
                        }
                        break;
                    case 1:
                        if (!isFinishing())
                            initCategories();
                        break;
                    case 2:
                        ContentNode<AppEntry> item = (ContentNode<AppEntry>) msg.obj;
                        //note this item already is selected
                        junkItems.remove(item);
                        // Tab 0 and the category tabs hold the same entries, so the entry is also
                        // removed from the tab not shown; category tab = filterGroup + 1, so filterGroup must
                        // be 0..3 for the five tabs.
                        if (currentFragment.getIndex() == 0) {
                            pagerAdapter.getItem(item.getContent().filterGroup + 1).removeItem(item);
                        } else {
                            pagerAdapter.getItem(0).removeItem(item);
                        }
                        currentFragment.refreshView();
                        // The 100 ms delay gives the list time to redraw before the next entry is
                        // dequeued.
                        sendEmptyMessageDelayed(4, 100);
                        break;
                    case 3:
                        item = (ContentNode<AppEntry>) msg.obj;
                        // Only the entry at the head of the queue gets a thread here. The next one
                        // starts only after this one's message 2.
                        selectedBytes -= item.getContent().size;
                        --selectedCount;
                        new FileDeleteThread(item, DownloadManagerActivity.this).start();
                        break;
                    case 4:
                        deleteNextItem();
                        break;
                }
            }
        }
    };

    private void showDeleteList() {
        // Replaces the tabs and button with the list of entries being deleted, without padding,
        // for the length of the queue.
        viewPager.setVisibility(View.GONE);
        deleteListView.setVisibility(View.VISIBLE);
        contentView.setPadding(0, 0, 0, 0);
        emptyView.setVisibility(View.GONE);
        cleanButton.setVisibility(View.GONE);
        deleteListView.setAdapter(deleteAdapter);
        deleteAdapter.notifyDataSetChanged();
        // Starts the chain with the head entry. If there is no head, the tabs come back at once.
        ContentNode<AppEntry> contentNode = (ContentNode<AppEntry>) deleteAdapter.getItem(0);
        if (contentNode != null) {
            Message message = Message.obtain();
            message.obj = contentNode;
            message.what = 3;
            handler.sendMessage(message);
            return;
        }
        showCategories();
    }

    /**
     * Drops the entry that just finished from the queue. If others remain, the next head is sent
     * as message 3 after another 100 ms, so entries are deleted strictly one after another. An
     * empty queue brings the tabs back.
     */
    private void deleteNextItem() {
        if (deleteAdapter != null && deleteAdapter.getCount() > 0) {
            deleteAdapter.remove(0);
            deleteAdapter.notifyDataSetChanged();
            if (deleteAdapter.getCount() <= 0) {
                showCategories();
            } else {
                new Handler()
                        .postDelayed(
                                new Runnable() {
                                    public void run() {
                                        ContentNode<AppEntry> contentNode = (ContentNode<AppEntry>) deleteAdapter.getItem(0);
                                        if (contentNode != null) {
                                            Message message = Message.obtain();
                                            message.obj = contentNode;
                                            message.what = 3;
                                            handler.sendMessage(message);
                                            return;
                                        }
                                        showCategories();
                                    }
                                }, 100);
            }
        } else
            showCategories();

    }

    private void showCategories() {
        viewPager.setVisibility(View.VISIBLE);
        deleteListView.setVisibility(View.GONE);
        // Puts back the 56 dp bottom padding that showDeleteList removed.
        contentView.setPadding(0, 0, 0, ViewUtils.dpToPx(this, 56));
        emptyView.setVisibility(View.VISIBLE);
        cleanButton.setVisibility(View.VISIBLE);

        // Sums the sizes of the chosen entries; for example entries of 3 MB and 5 MB show 8 MB in
        // the dialog.
        if (selectedModels != null && !isFinishing()) {
            long releaseSpace = 0;
            for (ContentNode<AppEntry> model : selectedModels) {
                releaseSpace += model.getContent().size;
            }
            StorageSizeDialog dialog = new StorageSizeDialog(DownloadManagerActivity.this, releaseSpace);
            if (!isFinishing())
                dialog.show();
        }
        refreshCleanSize();
    }

    @Override
    public void onBackPressed() {
        // Unregisters before leaving, so no more scan events are queued for a closing activity.
        // onDestroy repeats this under the same guard.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onBackPressed();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Clears the application-wide foreground flag; onResume sets it again.
        ApplicationEx.isForeground = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the app language and logs the screen, either by label or by class name. A
        // failure in either step is ignored, so resuming never fails because of them.
        try {
            LanguageUtil.initLanguage(DownloadManagerActivity.this);
        } catch (Exception e) {

        }
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo info = pm.getActivityInfo(getComponentName(), 0);
            String source = info.loadLabel(pm).toString();
            String oriSource = getResources().getString(2131231655);
            if (source != null && !"".equals(source) && !oriSource.equals(source)) {
                EventLogger2.logEvent(source);
            } else {
                String className = info.name;
                className = className.substring(className.lastIndexOf(".") + 1);
                EventLogger2.logEvent(className);
            }
        } catch (Exception e) {
        }
        ApplicationEx.isForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The guard makes this safe after onBackPressed has already unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Implemented by the activity's checkChangedListener and given to each fragment, so a
     * selection change in one tab reaches the others.
     */
    public interface CheckChangedListener {
        void checkChanged();
    }
}
