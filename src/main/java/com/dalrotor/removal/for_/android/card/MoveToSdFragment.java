/*
 * Shows the installed user apps that can be moved to external storage and lets the user send them
 * there through the system app-details screen. Scan results arrive as EventBus events:
 * ProcessMessage adds an app to dataList or, if it is already on the card, to movedList;
 * ScanSizeFlag reveals the list; ItemHolder2 drops a package from both lists. dataList is the same
 * list object the adapter holds, so sorting the adapter's contents reorders what the fragment
 * counts. Choosing apps opens MoveToSdDialog, whose listener stores them in pendingList, and
 * onResume then moves each app whose install path has left /data/app and /system/app into
 * movedList.
 */
package com.dalrotor.removal.for_.android.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.util.SizeFormatter;
import com.fentedex.util.StorageUtil;
import com.fentedex.util.ChargingUtil;
import com.fentedex.util.DateUtils;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.AppUtils2;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.ApkManagerActivity;
import com.dalrotor.removal.for_.android.activity.MovedAppActivity;
import com.dalrotor.removal.for_.android.model.event.ProcessMessage;
import com.dalrotor.removal.for_.android.model.event.ScanSizeFlag;
import com.dalrotor.removal.for_.android.model.event.ItemHolder2;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.view.CustomTextView;
import com.dalrotor.removal.for_.android.view.PopupMenu;
import com.dalrotor.removal.for_.android.view.dialog.MoveToSdDialog;
import com.dalrotor.removal.for_.android.manager.FloatingTipManager;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import de.greenrobot.event.EventBus;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MoveToSdFragment extends TouchViewFragment {

    /**
     * Binds each AppInfo2 to a row with its icon, name, update date, size and a checkbox. The
     * checked flag is stored on the AppInfo2 itself, so a selection survives view recycling and
     * re-sorting. Row taps are forwarded to the ListView's item-click listener, and checkbox taps
     * report through CheckChangeListener whether every item is now checked.
     */
    public static class AppListAdapter extends BaseAdapter {
        private Context context;

        private List<AppInfo2> items;
        private ListView listView;
        private CheckChangeListener checkChangeListener;

        private int       unusedCount = 0;

        /**
         * When true, rows hide the size text. It is set from the fragment's usage-stats permission
         * check on Android O and later, and cleared in onResume once that permission is granted.
         */
        private boolean noPermissionMode;

        public AppListAdapter(Context context, List<AppInfo2> items, ListView listView, CheckChangeListener checkChangeListener) {
            this.context = context;
            this.items = items;
            this.listView = listView;
            this.checkChangeListener = checkChangeListener;
        }

        /**
         * Only the flags change here; callers must call notifyDataSetChanged before the checkboxes
         * redraw.
         */
        public void changeAllCheckStatus(boolean isChecked) {
            for (AppInfo2 item : items) {
                item.setChecked(isChecked);
            }
        }

        /**
         * Returns the live backing list, not a copy, so the fragment's sort methods reorder the
         * adapter's rows in place.
         */
        public List<AppInfo2> getContents() {
            return items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public AppInfo2 getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Collects the checked items in list order; an empty result means nothing is selected.
         */
        public List<AppInfo2> getSelectedList() {
            List<AppInfo2> selectedItems = new ArrayList<AppInfo2>();
            for (AppInfo2 item : items) {
                if (item.isChecked()) {
                    selectedItems.add(item);
                }
            }
            return selectedItems;
        }

        /**
         * Sums getSize over the checked items only. For example, checked apps of 10 MB and 5 MB
         * plus an unchecked 20 MB app give 15 MB, and an app whose size is still 0 adds nothing.
         */
        public long getSelectedSize() {
            long size = 0;
            for (AppInfo2 item : items) {
                size = item.isChecked() ? size + item.getSize() : size;
            }
            return size;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AppInfo2 appInfo = getItem(position);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_moveto_sd_app, null);
            }
            // The position is stored as the tag because recycled views are rebound to other rows;
            // the click listener reads the tag at click time instead of relying on the position
            // this call received.
            convertView.setTag(position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    // Forwards a row tap to the fragment's itemClickListener, passing a null view
                    // and id 0, which opens the move dialog for this single app.
                    listView.getOnItemClickListener().onItemClick(listView, null, position, 0);
                }
            });
            ImageView appIcon = (ImageView) convertView.findViewById(R.id.iconImg);
            // A new AppUtils2 is created for every bound row; when it returns no icon, the
            // platform's default app icon is shown instead.
            AppUtils2 appUtils = new AppUtils2(context);
            Drawable icon = appUtils.getAppIcon(appInfo.getPkgName());
            if (icon != null) {
                appIcon.setImageDrawable(icon);
            } else {
                appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
            }
            TextView appName = (TextView) convertView.findViewById(R.id.titleText);
            appName.setText(appInfo.getName());
            TextView date = (TextView) convertView.findViewById(R.id.text_date);
            String dateUpdate = DateUtils.getDateStringFromLong(appInfo.getLastUpdateTime(),context);

            date.setVisibility(View.VISIBLE);
                date.setText(dateUpdate);

            TextView size = (TextView) convertView.findViewById(R.id.text_size);
            // The size text has three states: hidden without usage permission, a computing
            // placeholder while the size is still 0, and the formatted size otherwise.
            if(noPermissionMode){
                size.setVisibility(View.GONE);
            }else if (appInfo.getSize() == 0) {
                size.setVisibility(View.VISIBLE);
                size.setText(R.string.app_size_computing);
            } else {
                size.setVisibility(View.VISIBLE);
                size.setText(SizeFormatter.valueToDiskSize(appInfo.getSize()));
            }

            CheckBox cb = (CheckBox) convertView.findViewById(R.id.isSelected);
            cb.setTag(position);
            // The checkbox is always set from the model, because a recycled view may still show
            // the previous row's state.
            if (appInfo.isChecked()) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }

            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox ckb = (CheckBox) v;
                    int realIndex = (Integer) v.getTag();
                    // The bounds check skips a tag that points past the end of the list after the
                    // list has shrunk; the listener is notified in either case.
                    if (realIndex < AppListAdapter.this.getCount()) {
                        AppInfo2 item = AppListAdapter.this.getItem(realIndex);
                        item.setChecked(ckb.isChecked());
                    }
                    checkChangeListener.onCheckChange(isAllCheck());
                }
            });

            return convertView;
        }

        /**
         * Returns true for an empty list, since no item is unchecked.
         */
        public boolean isAllCheck() {
            for (AppInfo2 item : items) {
                if (!item.isChecked()) {
                    return false;
                }
            }
            return true;
        }

        public void setAndroidOAndNoPermission(boolean b) {
            noPermissionMode = b;
        }
    }

    /**
     * Implemented by the fragment to keep the select-all box and the Move button's size label in
     * step with taps on individual row checkboxes.
     */
    public interface CheckChangeListener {
        public void onCheckChange(boolean isAllChecked);
    }

    private List<String>     sdCardPaths;
    /**
     * Read from the "index" argument in onAttach, and stays -1 when no arguments were set.
     */
    protected int            pageIndex   = -1;
    private AppListAdapter   adapter;
    private List<AppInfo2>       dataList    = new ArrayList<AppInfo2>();
    private List<AppInfo2>       movedList   = new ArrayList<AppInfo2>();
    /**
     * Holds the apps handed to the system details page until the user comes back, so that onResume
     * can check where each one ended up.
     */
    private List<AppInfo2>       pendingList = new ArrayList<AppInfo2>();
    private View             footerView;
    /**
     * A value of 0 sorts by size, 1 by last update time and 2 by name; it is loaded from the
     * "move_def_sort" preference in initData.
     */
    private int              sortMode    = 0;
    private ApplicationEx    app         = null;
    private View             selectAllBar;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores positions beyond the adapter's count before casting the item.
            if (position < parent.getAdapter().getCount()) {
                AppInfo2 item = (AppInfo2) (parent.getAdapter().getItem(position));
                List<AppInfo2> selectedApps = new ArrayList<AppInfo2>();
                selectedApps.add(item);
                showMoveDialog(selectedApps);
            }
        }
    };

    PopupMenu.ItemClickListener sortMenuListener = new PopupMenu.ItemClickListener() {

        @Override
        public void onItemClick(int index) {
            // Each known index is saved in "move_def_sort" so the same order is restored next
            // time. Any other index leaves the order unchanged but still refreshes the list.
            switch (index) {
                case 0:
                    sortMode = index;
                    app.getGlobalSettingPreference().edit().putInt("move_def_sort", index).commit();
                    sortBySize();
                    break;
                case 1:
                    sortMode = index;
                    app.getGlobalSettingPreference().edit().putInt("move_def_sort", index).commit();
                    sortByDate();
                    break;
                case 2:
                    sortMode = index;
                    app.getGlobalSettingPreference().edit().putInt("move_def_sort", index).commit();
                    sortByName();
                    break;
                default:
                    break;
            }
            adapter.notifyDataSetChanged();
        }

    };

    /**
     * Re-applies the current order after an item is appended; a value outside 0 to 2 leaves the
     * list unsorted.
     */
    private void applySortMode(int sortMode) {
        switch (sortMode) {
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
     * Set in onActivityCreated when running on Android O or later without usage-stats permission,
     * and passed to the adapter to hide sizes.
     */
    private boolean           noUsagePermission;
    MoveToSdDialog.App2SdListener app2SdListener = new MoveToSdDialog.App2SdListener() {

        @Override
        public void onApp2SD(List<AppInfo2> apps) {
            // Kept so that onResume, which runs when the user returns from the details pages, can
            // see which apps actually moved.
            pendingList = apps;
            FloatingTipManager.initInstance(getActivity());
            // open the system details page of each app so the user can move it
            for (AppInfo2 item : apps) {
                ApplicationEx.showInstalledAppDetails(getActivity(), item.getPkgName(), 9);
            }
        }

    };

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.footer_moveto_sd, null);
        TextView movedCount = (TextView) footerView.findViewById(R.id.txt_desc);
        movedCount.setText(getString(R.string.move2sd_app_moved, movedList.size()));
        TextView newApp = (TextView) footerView.findViewById(R.id.newAppTv);
        newApp.setVisibility(View.GONE);
        updateMovedCount();
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (movedList.size() > 0) {
                    ((ApplicationEx) getActivity().getApplication()).setMovedAppList(movedList);
                    Intent intent = new Intent(getActivity(), MovedAppActivity.class);
                    startActivity(intent);
                } else {
                    if (!getActivity().isFinishing()) {
                        ToastUtils.showToast(getActivity(),getActivity().getResources().getString(R.string.no_moved_apps));
                    }
                }
            }
        });

        ListView list = (ListView) getView().findViewById(R.id.appListView);
        // The footer is added before setAdapter, which older Android releases require for a footer
        // to appear.
        list.addFooterView(footerView);
        list.setOnItemClickListener(itemClickListener);
        // The adapter wraps dataList itself, so additions and removals made by the fragment appear
        // after notifyDataSetChanged.
        adapter = new AppListAdapter(getActivity(), dataList, list, checkChangeListener);
        adapter.setAndroidOAndNoPermission(noUsagePermission);
        list.setAdapter(adapter);

        selectAllBar = getView().findViewById(R.id.btnswith);
        CheckBox btnSelectAll = (CheckBox) selectAllBar.findViewById(R.id.all);
        btnSelectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // Applies the select-all box's new state to every item, redraws the rows and
                // recomputes the selected size shown on the Move button.
                adapter.changeAllCheckStatus(cb.isChecked());
                adapter.notifyDataSetChanged();
                updateSelectedSize();
            }
        });
        updateAppCount();

        getView().findViewById(R.id.tv_rarerestore).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Move button acts on all checked apps; when none are checked it only shows a
                // toast.
                List<AppInfo2> apps = adapter.getSelectedList();
                if (apps.size() > 0) {

                    showMoveDialog(apps);
                } else {
                    if (!getActivity().isFinishing()) {
                        ToastUtils.showToast(getActivity(),getResources().getString(R.string.empty_title));
                    }
                }
            }
        });
    }

    private void showMoveDialog(List<AppInfo2> apps) {
        MoveToSdDialog dialog = new MoveToSdDialog(getActivity(), apps);
        dialog.setListener(app2SdListener);

        // The dialog is shown only while the activity is not finishing, and any exception from
        // show() is printed rather than thrown.
        if (!getActivity().isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The three content states (list, empty message and not supported) are shown one at a time by
     * toggling the same three views here and in showAppList and showUnsupportedState.
     */
    private void showEmptyMessage(String msg) {
        getView().findViewById(R.id.app_list).setVisibility(View.GONE);
        getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.not_supported).setVisibility(View.GONE);
        ((TextView) getView().findViewById(R.id.empty).findViewById(R.id.text1)).setText(msg);
    }

    /**
     * selectAllBar stays null until initViews runs, so a call before then, or on the unsupported
     * path, does nothing.
     */
    private void setSelectAllChecked(boolean isAllChecked) {
        if (selectAllBar != null) {
            CheckBox btnSelectAll = (CheckBox) selectAllBar.findViewById(R.id.all);
            btnSelectAll.setChecked(isAllChecked);
            updateSelectedSize();
        }
    }



    private void initData() {
        app = (ApplicationEx) getActivity().getApplication();
        // Defaults to 0, the size sort, when no order has been saved.
        sortMode = app.getGlobalSettingPreference().getInt("move_def_sort", 0);

        sdCardPaths = new ArrayList<String>();
        sdCardPaths.add("/mnt/sdcard2");
        sdCardPaths.add("/mnt/sdcard-ext");
        sdCardPaths.add("/mnt/ext_sdcard");
        sdCardPaths.add("/mnt/sdcard/sd_card");
        sdCardPaths.add("/mnt/sdcard/extra_sd");
        sdCardPaths.add("/mnt/extrasd_bind");
        sdCardPaths.add("/mnt/sdcard/ext_sd");
        sdCardPaths.add("/mnt/sdcard/external_sd");
        sdCardPaths.add("/storage/sdcard1");
        sdCardPaths.add("/storage/extsdcard");
        sdCardPaths.add("/storage/ext_sd");
    }

    private void updateSelectedSize() {
        CustomTextView btnMove = (CustomTextView) getView().findViewById(R.id.tv_rarerestore);
        // With no checked apps, or only checked apps whose size is still 0, the button shows the
        // plain move label; otherwise the formatted total, such as 15 MB, is inserted into it.
        if (adapter.getSelectedSize() == 0) {
            btnMove.setText(getString(R.string.move));
        } else {
            btnMove.setText(getString(R.string.move_frm, SizeFormatter.valueToDiskSize(adapter.getSelectedSize())));
        }
    }

    private void updateAppCount() {
        TextView count = (TextView) selectAllBar.findViewById(R.id.count);
        // Counts only the apps still in dataList; apps already on the card are counted separately
        // in the footer.
        count.setText(String.valueOf(dataList.size()) + " Apps");
    }

    private void updateMovedCount() {
        TextView movedCount = (TextView) footerView.findViewById(R.id.txt_desc);
        movedCount.setText(getString(R.string.move2sd_app_moved, movedList.size()));
    }

    private void sortByName() {
        Collections.sort(adapter.getContents(), new Comparator<AppInfo2>() {
            // One collator is created for each sort call and reused for every comparison within
            // it.
            Collator collator = Collator.getInstance(Locale.CHINA);

            @Override
            public int compare(AppInfo2 lhs, AppInfo2 rhs) {
                // Orders apps by Locale.CHINA collation of their display names. Names that compare
                // greater give 1, equal names give 0 and a smaller first name gives -1.
                int flag = 1;

                if (collator.compare(lhs.getName(), rhs.getName()) <= 0) {
                    if (collator.compare(lhs.getName(), rhs.getName()) == 0) {
                        flag = 0;
                    } else {
                        flag = -1;
                    }
                } else {
                    flag = 1;
                }

                return flag;
            }
        });
    }

    /**
     * Returns "" for null or empty input. Otherwise it returns a copy of the same length in which
     * every char below 32 or equal to 0x7F is replaced, so a tab between two letters becomes a
     * space.
     */
    public static String filter(String str) {
        if (str != null && str.length() > 0) {
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // replace control characters with a space
                if ((chars[i] < 32) || (chars[i] == 0x7F)) {
                    chars[i] = ' ';
                }
            }
            return new String(chars);
        } else {
            return "";
        }
    }

    private void sortBySize() {
        Collections.sort(adapter.getContents(), new Comparator<AppInfo2>() {
            @Override
            public int compare(AppInfo2 lhs, AppInfo2 rhs) {
                // Sorts the largest app first: lhs 200 and rhs 100 give -1, so the 200 app sorts
                // ahead of the 100 app, and equal sizes give 0.
                return lhs.getSize() - rhs.getSize() > 0 ? -1 : (lhs.getSize() - rhs.getSize() < 0 ? 1 : 0);
            }
        });
    }

    private void sortByDate() {
        Collections.sort(adapter.getContents(), new Comparator<AppInfo2>() {
            @Override
            public int compare(AppInfo2 lhs, AppInfo2 rhs) {
                // Sorts the most recently updated app first, using the same sign test as
                // sortBySize.
                return lhs.getLastUpdateTime() - rhs.getLastUpdateTime() > 0 ? -1 : (lhs.getLastUpdateTime() - rhs.getLastUpdateTime() < 0 ? 1 : 0);
            }
        });
    }

    /**
     * True when the "support_app2sd" preference is true. When the preference is false or missing,
     * the result follows ChargingUtil.isSumsang().
     */
    private boolean isSupportApp2Sd() {
        boolean app2sdSetting = ((ApplicationEx) getActivity().getApplication()).getGlobalSettingPreference().getBoolean("support_app2sd", false);

        if (!app2sdSetting && ChargingUtil.isSumsang()) {
            return true;
        } else {
            return app2sdSetting;
        }
    }

    /**
     * Also tells ApkManagerActivity to show its sort control, which happens only after the scan
     * has produced data.
     */
    private void showAppList() {
        ((ApkManagerActivity) getActivity()).setMove2SDSortDisplay(true);
        getView().findViewById(R.id.app_list).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.empty).setVisibility(View.GONE);
        getView().findViewById(R.id.not_supported).setVisibility(View.GONE);
    }

    private void showUnsupportedState() {
        getView().findViewById(R.id.app_list).setVisibility(View.GONE);
        getView().findViewById(R.id.empty).setVisibility(View.GONE);
        getView().findViewById(R.id.not_supported).setVisibility(View.VISIBLE);
    }

    /**
     * The index travels in the fragment arguments so it survives recreation, and onAttach reads it
     * back into pageIndex.
     */
    public static MoveToSdFragment newInstance(int index) {
        MoveToSdFragment f = new MoveToSdFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    CheckChangeListener checkChangeListener = new CheckChangeListener() {

        @Override
        public void onCheckChange(boolean isAllChecked) {
            setSelectAllChecked(isAllChecked);
        }
    };

    @Override
    public void addTouchViews() {

    }

    /**
     * Requires both app2sd support and mounted external storage; otherwise onActivityCreated shows
     * the not-supported message.
     */
    public boolean isSupportMoveSDcard() {
        return isSupportApp2Sd() && StorageUtil.isExternalStorageMounted(getActivity().getBaseContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The usage-stats permission check applies only from Android O onward; earlier versions
        // keep noUsagePermission false and show sizes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(!AppLockUtil.isUsageStatsPermissionGranted(ApplicationEx.getInstance()
                    .getApplicationContext())){
                noUsagePermission=true;
            }
        }
        // initData must run first, because it sets app and sortMode, which the sort menu and
        // incoming events rely on.
        initData();
        if (isSupportMoveSDcard()) {
            ((ApkManagerActivity) getActivity()).setMovePopItemListener(sortMenuListener);
            try {
                initViews();
                // The list stays hidden behind the not-supported view until a ScanSizeFlag event
                // switches to the list or to the empty message.
                showUnsupportedState();
                // Registration comes after initViews because the event handlers use adapter,
                // footerView and selectAllBar, which initViews creates.
                EventBus.getDefault().register(this);
                ((ApkManagerActivity) getActivity()).setMove2SDRegisterFinish(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ((ApkManagerActivity) getActivity()).setMove2SDRegisterFinish(true);
            showEmptyMessage(getString(R.string.move2sd_not_supported));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (null != args) {
            pageIndex = args.getInt("index", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_move_apps, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment registers only on the supported path, so this check avoids unregistering a
        // subscriber that was never added.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(ProcessMessage event) {
        AppInfo2 msg = event.getMessage();
        // Only user apps flagged as movable are handled; any other message is ignored.
        if (msg != null && msg.getType() == AppInfo2.AppType.USER && msg.isIfCanBeMoved()) {

            // Apps already on the card count toward the footer's moved total instead of joining
            // the list, with duplicates removed by package name.
            if (msg.isOnSdcard()) {
                boolean exists = false;
                for (AppInfo2 item : movedList) {
                    if (item.getPkgName().equals(msg.getPkgName())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    movedList.add(msg);
                    updateMovedCount();
                }
                return;
            }

            boolean exists = false;
            for (AppInfo2 item : dataList) {
                if (item.getPkgName().equals(msg.getPkgName())) {
                    exists = true;
                    break;
                }
            }
            // A new package is appended and the whole list is then re-sorted by the current mode,
            // so the row order stays consistent.
            if (!exists) {
                dataList.add(msg);
                applySortMode(sortMode);
                adapter.notifyDataSetChanged();
                updateAppCount();
            }
        }
    }

    // scanning finished: show the list, or an empty message when nothing was found
    public void onEventMainThread(ScanSizeFlag event) {
        // The empty message appears only when both lists are empty; when there are only moved
        // apps, the list is still shown with its footer.
        if (dataList.size() <= 0 && movedList.size() <= 0) {
            showEmptyMessage(getString(R.string.move2sd_no_data));
        } else {
            adapter.notifyDataSetChanged();
            showAppList();
        }
    }

    public void onEventMainThread(ItemHolder2 event) {
        // Stopping after the first removal matters, because continuing to iterate a list that was
        // just modified would throw ConcurrentModificationException.
        for (AppInfo2 item : dataList) {
            if (event.getMessage().getPkgName().equals(item.getPkgName())) {
                dataList.remove(item);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        updateAppCount();

        // The same package is also removed from movedList, so an event clears it whether it was
        // still on internal storage or already moved.
        for (AppInfo2 item : movedList) {
            if (event.getMessage().getPkgName().equals(item.getPkgName())) {
                movedList.remove(item);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        updateMovedCount();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the permission was granted while the fragment was paused, sizes are switched back on;
        // adapter is null when the view setup never ran.
        if(AppLockUtil.isUsageStatsPermissionGranted(ApplicationEx.getInstance()
                .getApplicationContext()) && noUsagePermission && null!=adapter){
            noUsagePermission = false;
            adapter.setAndroidOAndNoPermission(noUsagePermission);
        }
        if (pendingList != null && pendingList.size() > 0) {
            for (AppInfo2 item : pendingList) {
                try {
                    PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(item.getPkgName(), 0);
                    String sourceDir = packageInfo.applicationInfo.sourceDir;
                    // An install path outside /data/app and /system/app is taken to mean the app
                    // now lives on the card. Packages that cannot be found are logged and skipped.
                    if (!sourceDir.startsWith("/data/app") && !sourceDir.startsWith("/system/app")) {
                        item.setOnSdcard(true);
                        dataList.remove(item);
                        movedList.add(item);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Cleared so the same apps are not checked again on the next resume.
            pendingList.clear();
            adapter.notifyDataSetChanged();
            updateAppCount();
            updateMovedCount();

        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateAppCount();
            updateMovedCount();
        }
        // Every resume resets the Move button to its plain label and unticks select-all. When the
        // bar exists, setSelectAllChecked then recomputes the label from the items that are still
        // checked.
        CustomTextView btnMove = (CustomTextView) getView().findViewById(R.id.tv_rarerestore);
        btnMove.setText(getString(R.string.move));
        setSelectAllChecked(false);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void removeTouchViews() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Refreshes the rows when this page is shown; adapter is still null before
        // onActivityCreated and on the unsupported path.
        if (isVisibleToUser) {
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

}
