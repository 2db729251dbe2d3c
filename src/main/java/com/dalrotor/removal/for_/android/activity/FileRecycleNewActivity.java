package com.dalrotor.removal.for_.android.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.google.ads.conversiontracking.R;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.FileRecycler;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.card.RefreshableFragment;
import com.dalrotor.removal.for_.android.card.ResultFragment;
import com.dalrotor.removal.for_.android.card.ScanFragment;
import com.dalrotor.removal.for_.android.manager.TrashFileScanner;
import com.dalrotor.removal.for_.android.model.bean.ItemGroup;
import com.dalrotor.removal.for_.android.model.event.BusListHolder;
import com.dalrotor.removal.for_.android.model.holder.FileGroup;
import com.dalrotor.removal.for_.android.model.holder.FileItem;
import com.dalrotor.removal.for_.android.view.DeviceInfoIndicator;
import com.dalrotor.removal.for_.android.view.dialog.DeletePicDialog;
import com.dalrotor.removal.for_.android.view.dialog.ProgressDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileRecycleNewActivity extends SystemDialogFragmentActivity implements View.OnClickListener, DeviceInfoIndicator.ViewPagerListener {
    ProgressDialog progressDialog;
    private ViewPager viewPager;
    private View loadingView;
    private int currentPage;
    private final int initialPage = 0;
    private TrashFileScanner scanManager;
    private List<FileGroup> deviceGroups, whatsAppGroups;
    private List<RefreshableFragment> fragments;
    private ResultFragment whatsAppFragment;
    private ScanFragment deviceFragment;
    private FilePagerAdapter pagerAdapter;
    private DeviceInfoIndicator deviceInfoIndicator;
    private View actionButtons, actionDivider;
    private RecycleHandler handler;
    private boolean busy;
    private boolean hasWhatsApp, showWhatsAppOld;
    private boolean recoverStarted;
    private boolean fromAdvanced;
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run before initFragments: it finds deviceInfoIndicator and viewPager and
        // reads from_type, all of which initFragments uses.
        setContentView(R.layout.activity_recycle_file_new);
        // Checked first so a second registration of this instance is never attempted.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        hasWhatsApp = AppUtils2.isAppInstalled(getApplicationContext(), "com.whatsapp");
        // This preference shows the WhatsApp page even when the app is not installed; see
        // isWhatsAppVisible.
        showWhatsAppOld = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("show_whats_app_to_old", false);
        initViews();
        initFragments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * Page order is fixed here: the WhatsApp page is index 0 when shown, and the device page is
     * always last.
     */
    private void initFragments() {

        fragments = new ArrayList<>();
        whatsAppGroups = new ArrayList<>();
        deviceGroups = new ArrayList<>();
        whatsAppFragment = new ResultFragment();
        deviceFragment = new ScanFragment();
        handler = new RecycleHandler(this);

        //判断显示WhatsApp
        if (isWhatsAppVisible()) {
            fragments.add(whatsAppFragment);
            deviceInfoIndicator.setVisibility(View.VISIBLE);
        }
        fragments.add(deviceFragment);
        FragmentManager fm = getSupportFragmentManager();
        pagerAdapter = new FilePagerAdapter(fm, fragments);
        viewPager.setAdapter(pagerAdapter);
        // Only a from_type of 1 moves the pager off its first page; any other value keeps page 0.
        if (fromType == 1)
            viewPager.setCurrentItem(fromType);
    }

    private void initViews() {
        scanManager = TrashFileScanner.initInstance((Application) getApplicationContext());
        viewPager = (ViewPager) findViewById(R.id.recycle_viewpager);
        loadingView = findViewById(R.id.rl_loading);
        deviceInfoIndicator = (DeviceInfoIndicator) findViewById(R.id.device_indicator);
        actionButtons = findViewById(R.id.ll_action_buttons);
        actionDivider = findViewById(R.id.view_action_divider);
        deviceInfoIndicator.setOnClickTextListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.tv_recover).setOnClickListener(this);
        loadingView.setVisibility(View.VISIBLE);
        com.androidquery.AQuery query = new com.androidquery.AQuery(this);
        query.id(R.id.toolbar_title_name).text(R.string.recycle_file);
        query.id(R.id.toolbar_go_back).image(FontIconDrawable.inflate(this, R.xml.font_ic_action_back))
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                currentPage = page;
                deviceInfoIndicator.setTextColor(page);
                if (page == initialPage) {
                    if (whatsAppGroups.size() == 0) {
                        if (actionButtons.getVisibility() != View.GONE) {
                            actionButtons.startAnimation(AnimationUtils.loadAnimation(FileRecycleNewActivity.this, com.dalrotor.removal.for_.android.R.anim.fade_out));
                            actionButtons.setVisibility(View.GONE);
                            actionDivider.setVisibility(View.GONE);
                        }
                    } else {
                        if (actionButtons.getVisibility() != View.VISIBLE) {
                            actionButtons.startAnimation(AnimationUtils.loadAnimation(FileRecycleNewActivity.this, com.dalrotor.removal.for_.android.R.anim.shake));
                            actionButtons.setVisibility(View.VISIBLE);
                            actionDivider.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (deviceGroups.size() == 0) {
                        if (actionButtons.getVisibility() != View.GONE) {
                            actionButtons.startAnimation(AnimationUtils.loadAnimation(FileRecycleNewActivity.this, com.dalrotor.removal.for_.android.R.anim.fade_out));
                            actionButtons.setVisibility(View.GONE);
                            actionDivider.setVisibility(View.GONE);
                        }
                    } else {
                        if (actionButtons.getVisibility() != View.VISIBLE) {
                            actionButtons.startAnimation(AnimationUtils.loadAnimation(FileRecycleNewActivity.this, com.dalrotor.removal.for_.android.R.anim.shake));
                            actionButtons.setVisibility(View.VISIBLE);
                            actionDivider.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Feeds the scroll fraction to the indicator so it follows the swipe, e.g.
                // position 0 with offset 0.5 is halfway to page 1.
                deviceInfoIndicator.setIndext(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Both extras are read here rather than in initFragments, which already depends on
        // fromType.
        fromAdvanced = getIntent().getBooleanExtra("from_to_advanced", false);
        fromType = getIntent().getIntExtra("from_type", 0);
    }

    @Override
    public void changeViewPager(int item) {
        // Ignores indicator taps after finish() so the pager is not moved on a closing activity.
        if (isFinishing())
            return;
        if (viewPager != null)
            viewPager.setCurrentItem(item);
    }

    /**
     * Returns null only when WhatsApp is shown and currentPage is neither 0 nor 1; callers check
     * for null. With one page, the device list is used whatever currentPage holds.
     */
    private List<FileItem> getSelectedFiles() {
        List<FileItem> childs = null;
        if (isWhatsAppVisible()) {
            if (currentPage == 0) {
                childs = getCheckedWhatsAppFiles();
            } else if (currentPage == 1) {
                childs = getCheckedDeviceFiles();
            }
        } else {
            childs = getCheckedDeviceFiles();
        }
        return childs;
    }

    // 1 while the WhatsApp page is shown and selected, otherwise 0
    private int getOperationType() {
        int type = 1;
        if (isWhatsAppVisible()) {
            if (currentPage != 0) {
                type = 0;
            }
        } else {
            type = 0;
        }
        return type;
    }

    /**
     * Clears the checked flag of each group that has a checked child, but leaves the items
     * checked; removeCheckedItems relies on those item flags. An empty group list gives an empty
     * result.
     */
    private List<FileItem> getCheckedWhatsAppFiles() {
        List<FileItem> list = new ArrayList<FileItem>();
        for (FileGroup group : whatsAppGroups) {
            List<FileItem> childs = group.getList();
            for (FileItem child : childs) {
                if (child.isChecked()) {
                    list.add(child);
                    group.setChecked(0);
                }
            }
        }
        return list;
    }

    private List<FileItem> getCheckedDeviceFiles() {
        List<FileItem> list = new ArrayList<FileItem>();
        for (FileGroup group : deviceGroups) {
            List<FileItem> childs = group.getList();
            for (FileItem child : childs) {
                if (child.isChecked()) {
                    list.add(child);
                    group.setChecked(0);
                }
            }
        }
        return list;
    }

    /**
     * Pruning comes before refreshData so the fragments redraw from lists without the processed
     * items. With a single page, the device page index 1 is passed instead of currentPage.
     */
    private void refreshAfterOperation() {
        removeCheckedItems();
        Iterator<RefreshableFragment> iterator = fragments.iterator();
        while (iterator.hasNext()) {
            RefreshableFragment fragment = iterator.next();
            if (isWhatsAppVisible())
                fragment.refreshData(currentPage);
            else
                fragment.refreshData(1);
        }
        // Runs from the handler after a delete as well, where no dialog was created in that call,
        // so the null check matters.
        if (progressDialog != null && !isFinishing())
            progressDialog.dismiss();
    }

    /**
     * First replaces the activity's list for the current page with the fragment's list, then
     * removes checked items and any group left empty. For example, a group with 3 items, 3 of them
     * checked, is dropped entirely.
     */
    private void removeCheckedItems() {
        try {
            List<FileGroup> groups = null;
            if (isWhatsAppVisible()) {
                if (currentPage == 0) {
                    whatsAppGroups.clear();
                    whatsAppGroups.addAll(whatsAppFragment.getList());
                    groups = whatsAppGroups;
                } else {
                    deviceGroups.clear();
                    deviceGroups.addAll(deviceFragment.getList());
                    groups = deviceGroups;
                }
            } else {
                deviceGroups.clear();
                deviceGroups.addAll(deviceFragment.getList());
                groups = deviceGroups;
            }
            Iterator<FileGroup> groupIte = groups.iterator();
            while (groupIte.hasNext()) {
                FileGroup group = groupIte.next();
                List<FileItem> childs = group.getList();
                Iterator<FileItem> childIte = childs.iterator();
                while (childIte.hasNext()) {
                    FileItem child = childIte.next();
                    if (child.isChecked())
                        childIte.remove();
                }
                if (group.getList().size() == 0)
                    groupIte.remove();
            }
        } catch (Exception e) {
        }
    }

    private boolean isWhatsAppVisible() {
        return showWhatsAppOld || hasWhatsApp;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a recover or delete thread runs; busy is cleared in
        // RecycleHandler.
        if (busy)
            return;
        // After a recover, unless opened from the advanced screen, back goes to tab 1 of
        // MainActivity with the stack above it cleared instead of simply popping.
        if (!fromAdvanced && recoverStarted) {
            Intent intent = new Intent(FileRecycleNewActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("mainpageTab", 1);
            intent.putExtra("animator", false);
            intent.putExtra("isNeedPage", true);
            startActivity(intent);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                final List<FileItem> items = getSelectedFiles();
                // An empty selection shows a toast and never opens the dialog.
                if (items != null && items.size() > 0) {
                    final DeletePicDialog deleteDialog = new DeletePicDialog(FileRecycleNewActivity.this, items);
                    deleteDialog.setListener(new DeletePicDialog.DeletePicListener() {
                        @Override
                        public void onDeletePic(List<FileItem> checkedItems) {
                            // Works on the list captured at click time.
                            startOperation(items, 2, getOperationType());
                        }
                    });
                    deleteDialog.show();
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.during_scanning_tip_ads_empty));
                }
                break;
            case R.id.tv_recover:
                List<FileItem> childs = getSelectedFiles();
                if (childs != null && childs.size() > 0) {
                    startOperation(childs, 1, getOperationType());
                    // Set after the thread is started; it only changes where back navigation
                    // leads.
                    recoverStarted = true;
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.during_scanning_tip_ads_empty));
                }
                break;
            default:
                break;
        }
    }

    // operation 1 recovers the files, 2 deletes them
    private void startOperation(final List<FileItem> items, int operation, final int fileType) {
        busy = true;
        switch (operation) {
            case 1:
                progressDialog = new ProgressDialog(this, operation);
                // Not cancelable, so the user cannot dismiss it while files are being recovered.
                progressDialog.setCancelable(false);
                if (!isFinishing())
                    progressDialog.show();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Runs off the main thread; the handler message moves the UI update back
                        // to the main thread.
                        FileRecycler.recoverFiles(FileRecycleNewActivity.this, items, fileType);
                        handler.sendEmptyMessage(0);
                    }
                }).start();
                break;
            case 2:
                // A delete shows no dialog and removes the checked items from the lists at once.
                // items is a separate list built in getSelectedFiles, so this pruning does not
                // empty it.
                removeCheckedItems();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        FileRecycler.deleteFiles(FileRecycleNewActivity.this, items, fileType);
                        handler.sendEmptyMessage(0);
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 groups go to the device list and type 1 groups go to the WhatsApp list; other types
     * are ignored. Lists are appended to, so a second event adds to earlier results.
     */
    public void onEventMainThread(BusListHolder listHolder) {
        List<ItemGroup> list = listHolder.getBusBean();
        for (ItemGroup group : list) {
            switch (group.getType()) {
                case 0:
                    List<FileGroup> groups = group.getaDataList();
                    deviceGroups.addAll(groups);
                    break;
                case 1:
                    groups = group.getaDataList();
                    whatsAppGroups.addAll(groups);
                    break;
                default:
                    break;
            }
        }
        loadingView.setVisibility(View.GONE);
        // The WhatsApp fragment is fed only when it is one of the pages.
        if (isWhatsAppVisible())
            whatsAppFragment.scanFinish(whatsAppGroups);
        deviceFragment.scanFinish(deviceGroups);
        // Sets the action bar without animation, since this follows the loading screen rather than
        // a page change.
        if (isWhatsAppVisible()) {
            if (currentPage == 0) {
                if (whatsAppGroups.size() == 0) {
                    actionButtons.setVisibility(View.GONE);
                    actionDivider.setVisibility(View.GONE);
                } else {
                    actionButtons.setVisibility(View.VISIBLE);
                    actionDivider.setVisibility(View.VISIBLE);
                }
            } else if (currentPage == 1) {
                if (deviceGroups.size() == 0) {
                    actionButtons.setVisibility(View.GONE);
                    actionDivider.setVisibility(View.GONE);
                } else {
                    actionButtons.setVisibility(View.VISIBLE);
                    actionDivider.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (deviceGroups.size() == 0) {
                actionButtons.setVisibility(View.GONE);
                actionDivider.setVisibility(View.GONE);
            } else {
                actionButtons.setVisibility(View.VISIBLE);
                actionDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    public void startScan() {
        scanManager.scanOfFile();
    }

    class FilePagerAdapter extends FragmentPagerAdapter {
        private List<RefreshableFragment> fragments;

        public FilePagerAdapter(FragmentManager fm, List<RefreshableFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a position outside the list.
            return fragments == null || position >= fragments.size() ? null : fragments.get(position);
        }

    }

    /**
     * Posted to from the worker threads; message 0 means a recover or delete finished.
     */
    class RecycleHandler extends Handler {
        SoftReference<FileRecycleNewActivity> activityRef;

        private RecycleHandler(FileRecycleNewActivity activity) {
            activityRef = new SoftReference<FileRecycleNewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message if the activity is gone or finishing, so no UI work runs on a
            // closing screen.
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing() || msg == null)
                return;
            //关闭动画
            switch (msg.what) {
                case 0:
                    // Lists are refreshed before busy is cleared so back stays blocked until the
                    // pages show the new state.
                    refreshAfterOperation();
                    busy = false;
                    if (isWhatsAppVisible()) {
                        if (currentPage == 0) {
                            if (whatsAppGroups.size() == 0) {
                                if (actionButtons.getVisibility() != View.GONE) {
                                    actionButtons.startAnimation(AnimationUtils.loadAnimation(FileRecycleNewActivity.this, com.dalrotor.removal.for_.android.R.anim.fade_out));
                                    actionButtons.setVisibility(View.GONE);
                                    actionDivider.setVisibility(View.GONE);
                                }
                            } else {
                                if (actionButtons.getVisibility() != View.VISIBLE) {
                                    actionButtons.startAnimation(AnimationUtils.loadAnimation(FileRecycleNewActivity.this, com.dalrotor.removal.for_.android.R.anim.shake));
                                    actionButtons.setVisibility(View.VISIBLE);
                                    actionDivider.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (currentPage == 1) {
                            // The device page updates without animation, unlike the WhatsApp page
                            // above.
                            if (deviceGroups.size() == 0) {
                                actionButtons.setVisibility(View.GONE);
                                actionDivider.setVisibility(View.GONE);
                            } else {
                                actionButtons.setVisibility(View.VISIBLE);
                                actionDivider.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (deviceGroups.size() == 0) {
                            actionButtons.setVisibility(View.GONE);
                            actionDivider.setVisibility(View.GONE);
                        } else {
                            actionButtons.setVisibility(View.VISIBLE);
                            actionDivider.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
