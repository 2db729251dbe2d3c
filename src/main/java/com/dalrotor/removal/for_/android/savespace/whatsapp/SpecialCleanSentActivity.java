/*
 * Shows a two-page view pager of file-list fragments built from the media list held by
 * ApplicationEx, with a clean button that deletes what the user checked on both pages. Each
 * fragment's adapter reports check changes through checkListener, which adds the selected sizes of
 * both pages into the button label. Pressing the button opens CleanConfirmDialog when any item is
 * checked. Confirming calls clearSelectedJunk, which removes the checked items from both adapters,
 * starts a background thread that stores and deletes the files, and posts a MediaGroup on
 * EventBus. onDestroy unchecks the shared items and clears the list held by ApplicationEx.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.google.ads.conversiontracking.R;
import com.fentedex.util.LanguageUtil;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.FileRecycler;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.prefs.InstallPrefsCache;
import com.fentedex.util.theme.ThemeUtils;
import com.androidquery.AQuery;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.activity.SystemDialogFragmentActivity;
import com.dalrotor.removal.for_.android.model.adapter.MediaListAdapter;
import com.dalrotor.removal.for_.android.model.bean.AppEntry;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaGroup;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaItem;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaType;
import com.dalrotor.removal.for_.android.savespace.whatsapp.view.CleanConfirmDialog;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.DeviceInfoIndicator;
import com.dalrotor.removal.for_.android.view.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpecialCleanSentActivity extends SystemDialogFragmentActivity implements DeviceInfoIndicator.ViewPagerListener {

    /**
     * Taken from ApplicationEx in onCreate and passed to every fragment; onDestroy resets its
     * checked flags.
     */
    ArrayList<MediaItem> cleanData = null;

    long totalSize = 0;
    long selectedSize = 0;

    ButtonFillet cleanButton = null;
    ListView listView = null;
    View emptyView;
    View cleanPanel;

    ViewPager viewPager = null;
    MediaListAdapter adapter = null;
    WhatsAppFilesFragment currentFragment = null;
    WhatsAppPagerAdapter pagerAdapter = null;
    private DeviceInfoIndicator indicator = null;
    /**
     * One fragment is built per entry; updateSelectedSize and the clean button handler expect
     * exactly two pages.
     */
    private int[] titleResIds = new int[]{R.string.media,R.string.documents};
    private int titleResId;
    /**
     * Given to the confirm dialog; its clean callback runs clearSelectedJunk.
     */
    private CleanConfirmDialog.CleanListener cleanListener = new CleanConfirmDialog.CleanListener() {
        @Override
        public void clean() {
            clearSelectedJunk();
        }
    };
    /**
     * Passed to each fragment so that any check change recomputes the button total.
     */
    ActivityCheckListener checkListener = new ActivityCheckListener() {
        @Override
        public void checkChanged() {
            updateSelectedSize();
        }
    };
    /**
     * On a page change, switches currentFragment, refreshes its view and recomputes the total.
     */
    private TabPageIndicator.PageChangeListener pageChangeListener = new TabPageIndicator.PageChangeListener() {
        @Override
        public void pagechange(int position) {
            currentFragment = pagerAdapter.getItem(position);
            currentFragment.refreshView();
            updateSelectedSize();
        }
    };

    ApplicationEx app;

    /**
     * The button is looked up again if the field is null. A value of 0 shows only the clean label;
     * any other value appends a space and the size formatted by SizeFormatter.
     */
    private void updateCleanButton(long value) {
        if (cleanButton == null) {
            cleanButton = (ButtonFillet)findViewById(R.id.clean_button);
        }
        if (cleanButton!=null){
            String text = getString(R.string.clean);
            if (value == 0) {
                cleanButton.setText(text);
            } else {
                cleanButton.setText(text + " " + SizeFormatter.valueToDiskSize(value));
            }
            cleanButton.setTextColor(getResources().getColor(R.color.WHITE));
            cleanButton.setBackgroundColor(ThemeUtils.getThemColor());
        }
    }

    List<ContentNode<AppEntry>> groups = null;
    Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    default:
                        break;
                }
            }
        }
    };

    private void initTitle() {
        // The title string id comes from the "title" intent extra, with wetchat_deep_clean used
        // when the extra is absent.
        titleResId = getIntent().getIntExtra("title",R.string.wetchat_deep_clean);
    }

    /**
     * Runs on its own thread so the file work stays off the UI thread; it reads only each item's
     * path.
     */
    private class FileDeleteThread extends Thread {

        List<MediaItem> files = null;

        public FileDeleteThread(List<MediaItem> files) {
            this.files = files;
        }

        @Override
        public void run() {

            for (int i = 0; i < files.size(); i++) {
                MediaItem item = files.get(i);
                // Each existing file is first passed to FileRecycler.storeFile with the argument 1
                // and then deleted; a failing delete is ignored and the loop goes on.
                File file = new File(item.path);
                if (file.exists()) {
                    FileRecycler.storeFile(SpecialCleanSentActivity.this, file.getPath(), 1);
                    try {
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {

                    }
                } else if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    public interface ActivityCheckListener {
        public void checkChanged();
    }

    /**
     * Logs the activity label through EventLogger2. When the label is empty or equals
     * default_log_name, it logs the class name after its last dot instead, so a name ending
     * ".SpecialCleanSentActivity" logs "SpecialCleanSentActivity". Any exception is swallowed.
     */
    private void logActivityLabel() {
        try {
            PackageManager packageManager = getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), 0);
            String label = activityInfo.loadLabel(packageManager).toString();
            String defaultName = getResources().getString(R.string.default_log_name);
            if (label==null || "".equals(label) || defaultName.equals(label)){
                String name = activityInfo.name;
                String shortName = name.substring(name.lastIndexOf(".") + 1);
                EventLogger2.logEvent(shortName);
            } else {
                EventLogger2.logEvent(label);
            }
        } catch (Exception e1) {

        }
    }

    /**
     * Builds one fragment per title index, all sharing cleanData. An offscreen limit of 2 keeps
     * both pages attached, so both adapters exist when the totals and the clean handlers read
     * them. Any exception prints its trace and closes the activity.
     */
    private void setupPager() {
        try {
            List<WhatsAppFilesFragment> fragments = new ArrayList<>();
            for (int i = 0; i < titleResIds.length; i++) {
                WhatsAppFilesFragment f = WhatsAppFilesFragment.newInstance(i,
                        getString(titleResIds[i]), cleanData);
                f.setActivityCheckChangedLister(checkListener);
                fragments.add(f);
            }

            pagerAdapter = new WhatsAppPagerAdapter(getSupportFragmentManager(), fragments);
            currentFragment = pagerAdapter.getItem(0);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(2);
            viewPager.setVisibility(View.VISIBLE);
            updateCleanButton(0L);
            // Hides the tip that onCreate shows, once the pager is ready.
            findViewById(R.id.tip_massage).setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    private void updateSelectedSize() {
        // Runs only when there are exactly two pages, and adds the selected sizes of both adapters
        // into the button label.
        if (pagerAdapter != null && pagerAdapter.getCount() == 2) {
            long size = pagerAdapter.getItem(0).getAdapter().getSelectedSize();
            size += pagerAdapter.getItem(1).getAdapter().getSelectedSize();
            updateCleanButton(size);
        }
    }

    @Override
    public void changeViewPager(int position) {
        viewPager.setCurrentItem(position);
    }

    protected void clearSelectedJunk() {
        // getSelectedModels removes the checked items from each adapter, so it must run before the
        // totals and counts below are read. The first list then collects the items from both
        // pages.
        MediaCleanAdapter wechatAdapter = pagerAdapter.getItem(0).getAdapter();
        MediaCleanAdapter qqAdapter = pagerAdapter.getItem(1).getAdapter();

        List<MediaItem> selectedWechat = wechatAdapter.getSelectedModels();
        List<MediaItem> selectedQQ = qqAdapter.getSelectedModels();
        selectedWechat.addAll(selectedQQ);

        // The lists are already updated before the thread starts, so the UI does not wait for the
        // file work.
        new FileDeleteThread(selectedWechat).start();

        // After the removal, both selected sizes are 0, so the button falls back to the plain
        // clean label.
        updateSelectedSize();

        // The posted group takes the type of the first removed item for the whole combined list.
        MediaType type = selectedWechat.get(0).type;
        MediaGroup group = new MediaGroup(type,selectedWechat);
        EventBus.getDefault().post(group);

        // Closes the activity once neither page has any items left.
        if (wechatAdapter.getTotalCount() + qqAdapter.getTotalCount() == 0) {
            finish();
        }
    }


    @Override
    public void onBackPressed() {

        // Unregisters from EventBus, if registered, before the normal back handling.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the list stored on ApplicationEx; onDestroy sets that stored value back to null.
        cleanData = ApplicationEx.getInstance().getSpecialCleanData();
        ThemeUtils.setThemStyle(this);
        initTitle();
        ApplicationEx application = (ApplicationEx)getApplication();
        TypedValue typedvalueattr = new TypedValue();
        // Resolves the adSizes theme attribute and caches its raw data under "color" in
        // InstallPrefsCache.
        getTheme().resolveAttribute(R.attr.adSizes, typedvalueattr, true);
        int colorValue = typedvalueattr.data;
        InstallPrefsCache.put(ApplicationEx.getInstance(), "color", colorValue);
        app = (ApplicationEx) getApplication();
        setContentView(R.layout.activity_whatsapp_special_junk_clean);
        viewPager = (ViewPager)findViewById(R.id.viewPager);

        indicator = (DeviceInfoIndicator) findViewById(R.id.viewPagerIndicator);
        indicator.setOnClickTextListener(SpecialCleanSentActivity.this);
        listView = (ListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.empty_view);
        cleanPanel = findViewById(R.id.clean_panel);
        cleanButton = (ButtonFillet) findViewById(R.id.clean_button);
        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when both fragments are present; a null adapter counts as having
                // nothing checked.
                if (pagerAdapter != null && pagerAdapter.fragments.size()==2) {
                    MediaCleanAdapter wechatAdapter = pagerAdapter.getItem(0).getAdapter();
                    MediaCleanAdapter qqAdapter = pagerAdapter.getItem(1).getAdapter();

                    boolean assumedChecked = false;
                    assumedChecked = assumedChecked || (wechatAdapter != null && wechatAdapter.hasSelectedItem());
                    assumedChecked = assumedChecked || (qqAdapter != null && qqAdapter.hasSelectedItem());

                    // With nothing checked, the dialog is skipped and the no_select_item toast is
                    // shown instead.
                    if (assumedChecked) {
                        CleanConfirmDialog dialog = new CleanConfirmDialog(
                                SpecialCleanSentActivity.this);
                        dialog.setListener(cleanListener);
                        // The dialog is not shown while the activity is finishing, because a
                        // dialog cannot be shown on a window that is closing.
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    } else {//show message
                        ToastUtils.showToast(SpecialCleanSentActivity.this,getResources().getString(R.string.no_select_item));
                    }
                }
            }
        });

        query = new AQuery(this);
        // The back arrow goes through onBackPressed, so the EventBus unregister also runs for this
        // path.
        query.id(R.id.title_rl_back).image(FontIconDrawable.inflate(this, R.xml.icon_leftarrow)).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        query.id(R.id.tv_title).text(getString(titleResId));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Scrolling moves the indicator by position and offset, while page selection
                // updates the indicator's text color.
                indicator.setIndext(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.setTextColor(position);
            }

        });
        // The tip stays visible until setupPager hides it; if setupPager throws, the activity
        // finishes instead.
        findViewById(R.id.tip_massage).setVisibility(View.VISIBLE);
        setupPager();
    }
    AQuery query;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets every shared item's checked flag, so a later screen using the same objects starts
        // unchecked, then clears the list on ApplicationEx.
        if (cleanData != null) {
            for (MediaItem item : cleanData){
                item.checked = false;
            }
        }
        ApplicationEx.getInstance().setSpecialCleanData(null);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Failures in the language setup are ignored; the block after it repeats the label logging
        // that logActivityLabel does.
        try {
            LanguageUtil.initLanguage(this);
        } catch (Exception e) {

        }
        try {
            PackageManager packageManager = getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), 0);
            String label = activityInfo.loadLabel(packageManager).toString();
            String defaultName = getResources().getString(R.string.default_log_name);
            if (label==null || "".equals(label) || defaultName.equals(label)){
                String name = activityInfo.name;
                String shortName = name.substring(name.lastIndexOf(".") + 1);
                EventLogger2.logEvent(shortName);
            } else {
                EventLogger2.logEvent(label);
            }
        } catch (Exception e1) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
