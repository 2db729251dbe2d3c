/*
 * Shows a supplied list of media files as a pinned-header list, split into five date sections,
 * each with the summed size of its files. newInstance stores the list, the page index and the
 * title. onCreateView then builds the sections with loadGroups, hands them to MediaCleanAdapter,
 * and lets refreshView choose between the list and an empty view. Index 0 shows items whose
 * selected flag is false, and index 1 shows items where it is true. Tapping a section header opens
 * or closes it, tapping its check box checks or clears all its items, and tapping a file opens it
 * in another app; check changes go to an optional activity listener.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fentedex.util.DateUtils;
import com.fentedex.util.ToastUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.card.TouchViewFragment;
import com.dalrotor.removal.for_.android.model.bean.CleanRecord;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaItem;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaItemModel;
import com.dalrotor.removal.for_.android.view.PinnedHeaderListView;
import com.dalrotor.removal.for_.android.view.dialog.ApkInstallDialog;

import java.io.File;
import java.util.ArrayList;

public class WhatsAppFilesFragment extends TouchViewFragment {

    /**
     * Set only through newInstance and read by loadGroups; unlike index, it is not put in the
     * arguments bundle.
     */
    ArrayList<MediaItem> files = null;

    /**
     * One model per date bucket; loadGroups recreates all five on each call, and only non-empty
     * ones are put into groups.
     */
    MediaItemModel todayGroup = null;
    MediaItemModel yesterdayGroup = null;
    MediaItemModel weekGroup = null;
    MediaItemModel monthGroup = null;
    MediaItemModel olderGroup = null;

    private boolean enabled = true;
    private String title = "";
    /**
     * Page index, -1 until newInstance sets it; loadGroups uses it to pick which items to keep.
     */
    protected int index = -1;

    private PinnedHeaderListView listView;
    private MediaCleanAdapter adapter;
    /**
     * Section list shared with the adapter, oldest bucket first, holding only groups that have at
     * least one item.
     */
    private ArrayList<MediaItemModel> groups;

    private View emptyView;

    private ApplicationEx app;

    /**
     * Null until setActivityCheckChangedLister is called, so every use checks it first.
     */
    private SpecialCleanSentActivity.ActivityCheckListener checkListener = null;

    /**
     * Opens the APK at the given path with a file URI and the package-archive MIME type.
     */
    ApkInstallDialog.InstallListener installListener = new ApkInstallDialog.InstallListener() {
        @Override
        public void installApk(String path) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        }
    };

    /**
     * Passes the adapter's check changes on to the activity listener when one is set.
     */
    MediaCleanAdapter.CheckChangedListener changeListener = new MediaCleanAdapter.CheckChangedListener() {
        @Override
        public void checkChanged() {
            if (checkListener != null)
                checkListener.checkChanged();
        }
    };

    PinnedHeaderListView.ItemClickListener itemClickListener = new PinnedHeaderListView.ItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, int id, long viewId) {
            // Calling getItem with a child id yields the ContentNode that wraps the tapped
            // MediaItem.
            MediaItem mi = (MediaItem) ((ContentNode) adapter.getItem(position, id)).getContent();
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK starts the viewer app in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(new File(mi.path));
            // The MIME type comes from the lowercased path's extension, so "Notes.PDF" becomes
            // "notes.pdf" and gets application/pdf; a ".docx" path does not match ".doc" because
            // endsWith compares the whole suffix.
            if (mi.path.toLowerCase().endsWith(".doc")) {
                intent.setDataAndType(uri, "application/msword");
            } else if (mi.path.toLowerCase().endsWith(".docx")) {
                intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            } else if (mi.path.toLowerCase().endsWith(".xls")) {
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (mi.path.toLowerCase().endsWith(".xlsx")) {
                intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            } else if (mi.path.toLowerCase().endsWith(".ppt")) {
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if (mi.path.toLowerCase().endsWith(".chm")) {
                intent.setDataAndType(uri, "application/x-chm");
            } else if (mi.path.toLowerCase().endsWith(".pdf")) {
                intent.setDataAndType(uri, "application/pdf");
            } else if (mi.path.toLowerCase().endsWith(".rtf")) {
                intent.setDataAndType(uri, "application/rtf");
            } else if (mi.path.toLowerCase().endsWith(".pptx")) {
                intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
            } else if (mi.path.toLowerCase().endsWith(".epub")) {
                intent.setDataAndType(uri, "application/epub+zip");
            } else if (mi.path.toLowerCase().endsWith(".csv")) {
                intent.setDataAndType(uri, "text/csv");
            } else {
                // Any extension not listed above, or a path with no extension, falls back to
                // text/plain.
                intent.setDataAndType(uri, "text/plain");
            }
            try {
                // If no installed app handles the intent, startActivity throws, and the user sees
                // a toast instead of a crash.
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.showToast(getActivity(), getResources().getString(R.string.no_apps_special_clean));
            }
        }

        @Override
        public void onSectionClick(AdapterView<?> parent, View view, int position, long id) {
            // Passing -1 as the child id returns the section model itself rather than one of its
            // items.
            MediaItemModel mode = (MediaItemModel) adapter.getItem(position, -1);
            // Flips both done and opened, then open or close applies the new state before the list
            // redraws.
            mode.getContent().done = !mode.getContent().done;

            mode.opened = !mode.opened;
            if (mode.opened)
                mode.open();
            else
                mode.close();
            adapter.notifyDataSetChanged();
        }
    };

    PinnedHeaderListView.SubViewClickListener subViewClickListener = new PinnedHeaderListView.SubViewClickListener() {
        @Override
        public void onSubViewClicked(View convertView, PinnedHeaderListView.SubViewHolder holder, int position) {
            MediaItemModel mode = (MediaItemModel) adapter.getItem(position, -1);
            CleanRecord record = mode.getContent();
            View view = convertView.findViewById(R.id.subCheckView);
            // Toggles between 2 and 0; any value other than 2 becomes 2 on a tap.
            if (record.checkState != 2) {
                record.checkState = 2;
            } else {
                record.checkState = 0;
            }
            // checkState is kept equal to the record's checkState so the section and its model agree.
            mode.checkState = record.checkState;
            // Sets the check view's drawable straight away from the new state, ahead of the
            // adapter refresh.
            if (record.checkState == 0) {
                view.setBackgroundResource(R.drawable.btn_radio_unselected);
            } else if (record.checkState == 2) {
                view.setBackgroundResource(R.drawable.btn_checkbox_checked);
            } else {
                view.setBackgroundResource(R.drawable.round_radio_unselect);
            }
            // Pushes the section's state down to every item, so one tap checks or clears all files
            // in the section.
            if (record.checkState == 2) {
                for (ContentNode<MediaItem> node : mode.items) {
                    node.getContent().checked = true;
                }
            } else if (record.checkState == 0) {
                for (ContentNode<MediaItem> node : mode.items) {
                    node.getContent().checked = false;
                }
            }
            // Redraws the list, then tells the activity listener, if any, that the selection
            // changed.
            adapter.notifyDataSetChanged();
            if (checkListener != null)
                checkListener.checkChanged();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentclean_fragment, container,
                false);
        emptyView = view.findViewById(R.id.empty_view);
        app = (ApplicationEx) getActivity().getApplication();

        // groups must exist before the adapter is built, because the adapter is constructed around
        // that list.
        loadGroups();
        adapter = new MediaCleanAdapter(getActivity(), groups);
        adapter.setListener(changeListener);
        adapter.setOnSubViewClickListener(subViewClickListener);
        listView = (PinnedHeaderListView) view.findViewById(R.id.list);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The adapter gets its reference to the list view only after the list has been given the
        // adapter.
        adapter.setListView(listView);
        // Chooses whether the list or the empty view is visible for the groups just loaded.
        refreshView();
        return view;
    }

    /**
     * Builds the five date sections from files, filters them by page index, sums each section's
     * sizes and keeps only the non-empty sections.
     */
    private void loadGroups() {
        groups = new ArrayList<MediaItemModel>();

        // Every group starts unchecked, with totalSize 0 as the sum to add into. Each gets its own
        // sectionIndex from 0 (today) to 4 (older).
        todayGroup = new MediaItemModel();
        todayGroup.checkState = 0;
        CleanRecord todayRecord = new CleanRecord();
        todayRecord.done = true;
        todayRecord.checkState = 0;
        todayRecord.path = getString(R.string.date_today);
        todayRecord.sectionIndex = 0;
        todayRecord.totalSize = 0;
        todayGroup.setContent(todayRecord);

        yesterdayGroup = new MediaItemModel();
        yesterdayGroup.checkState = 0;
        CleanRecord yesterdayRecord = new CleanRecord();
        yesterdayRecord.done = true;
        yesterdayRecord.checkState = 0;
        yesterdayRecord.path = getString(R.string.date_yesterday);
        yesterdayRecord.sectionIndex = 1;
        yesterdayRecord.totalSize = 0;
        yesterdayGroup.setContent(yesterdayRecord);

        weekGroup = new MediaItemModel();
        weekGroup.checkState = 0;
        CleanRecord weekRecord = new CleanRecord();
        weekRecord.done = true;
        weekRecord.checkState = 0;
        weekRecord.path = getString(R.string.date_seven_days);
        weekRecord.sectionIndex = 2;
        weekRecord.totalSize = 0;
        weekGroup.setContent(weekRecord);

        monthGroup = new MediaItemModel();
        monthGroup.checkState = 0;
        CleanRecord monthRecord = new CleanRecord();
        monthRecord.done = true;
        monthRecord.checkState = 0;
        monthRecord.path = getString(R.string.date_thirty_days);
        monthRecord.sectionIndex = 3;
        monthRecord.totalSize = 0;
        monthGroup.setContent(monthRecord);

        olderGroup = new MediaItemModel();
        olderGroup.checkState = 0;
        CleanRecord olderRecord = new CleanRecord();
        olderRecord.done = true;
        olderRecord.checkState = 0;
        olderRecord.path = getString(R.string.date_older);
        olderRecord.sectionIndex = 4;
        olderRecord.totalSize = 0;
        olderGroup.setContent(olderRecord);

        // Case 0 keeps items not marked selected and case 1 keeps marked ones; any other index
        // adds nothing, which leaves groups empty.
        switch (WhatsAppFilesFragment.this.getIndex()) {
            case 0: {
                for (MediaItem key : files) {
                    ContentNode<MediaItem> child = new ContentNode<MediaItem>();
                    child.setContent(key);
                    // key.lastModified is used as a millisecond time for bucketing, and key.length is
                    // what accumulates into the group's totalSize. Each item lands in exactly one
                    // group, checked from newest to oldest.
                    if (key.selected == false) {
                        if (DateUtils.isToday(key.lastModified)) {
                            todayGroup.add(child);
                            todayGroup.getContent().totalSize += key.length;
                        } else if (DateUtils
                                .isYesterday(key.lastModified)) {
                            yesterdayGroup.add(child);
                            yesterdayGroup.getContent().totalSize += key.length;
                        } else if (System.currentTimeMillis() - key.lastModified < 7 * 24 * 60 * 60 * 1000) {
                            weekGroup.add(child);
                            weekGroup.getContent().totalSize += key.length;
                        } else if (System.currentTimeMillis() - key.lastModified < (long) 30
                                * 24 * 60 * 60 * 1000) {
                            monthGroup.add(child);
                            monthGroup.getContent().totalSize += key.length;
                        } else {
                            olderGroup.add(child);
                            olderGroup.getContent().totalSize += key.length;
                        }
                    }
                }
            }
            break;
            // Same bucketing as case 0, applied only to items whose selected flag is true.
            case 1: {
                for (MediaItem key : files) {
                    ContentNode<MediaItem> child = new ContentNode<MediaItem>();
                    child.setContent(key);
                    if (key.selected == true) {
                        if (DateUtils.isToday(key.lastModified)) {
                            todayGroup.add(child);
                            todayGroup.getContent().totalSize += key.length;
                        } else if (DateUtils
                                .isYesterday(key.lastModified)) {
                            yesterdayGroup.add(child);
                            yesterdayGroup.getContent().totalSize += key.length;
                        } else if (System.currentTimeMillis() - key.lastModified < 7 * 24 * 60 * 60 * 1000) {
                            weekGroup.add(child);
                            weekGroup.getContent().totalSize += key.length;
                        } else if (System.currentTimeMillis() - key.lastModified < (long) 30
                                * 24 * 60 * 60 * 1000) {
                            monthGroup.add(child);
                            monthGroup.getContent().totalSize += key.length;
                        } else {
                            olderGroup.add(child);
                            olderGroup.getContent().totalSize += key.length;
                        }
                    }
                }
            }
            break;
        }
        // Each non-empty group is inserted at the front, so the oldest group ends up first
        if (todayGroup.items.size() > 0)
            groups.add(0, todayGroup);
        if (yesterdayGroup.items.size() > 0)
            groups.add(0, yesterdayGroup);
        if (weekGroup.items.size() > 0)
            groups.add(0, weekGroup);
        if (monthGroup.items.size() > 0)
            groups.add(0, monthGroup);
        if (olderGroup.items.size() > 0)
            groups.add(0, olderGroup);
    }

    /**
     * index goes into both the arguments bundle and the field, while title and files are set only
     * on the instance fields.
     */
    public static WhatsAppFilesFragment newInstance(int index, String title, ArrayList<MediaItem> files) {

        WhatsAppFilesFragment f = new WhatsAppFilesFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        f.title = title;
        f.index = index;
        f.files = files;

        return f;
    }

    /**
     * Shows the empty view with its tip when there is no adapter or the adapter reports no
     * content; otherwise shows the list. The null checks let it run before onCreateView has
     * created the views, and any exception is caught and ignored.
     */
    public void refreshView() {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                if (adapter.isNull()) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                        ((TextView) emptyView.findViewById(R.id.empty_tip)).setText(getResources().getString(R.string.no_apps_warning));
                    }
                    if (listView != null) {
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    if (listView != null)
                        listView.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                    ((TextView) emptyView.findViewById(R.id.empty_tip)).setText(getResources().getString(R.string.no_apps_warning));
                }
                if (listView != null) {
                    listView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both TouchViewFragment hooks are empty, since this fragment manages no touch views.
     */
    @Override
    public void addTouchViews() {
    }

    @Override
    public void removeTouchViews() {
    }

    public MediaCleanAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns the field set by newInstance, not the value stored in the arguments bundle.
     */
    public int getIndex() {
        return index;
    }

    /**
     * The title given to newInstance, which WhatsAppPagerAdapter uses as the page title.
     */
    public String getName() {
        return title;
    }

    /**
     * Replaces any earlier listener; passing null stops check changes from being forwarded.
     */
    public void setActivityCheckChangedLister(SpecialCleanSentActivity.ActivityCheckListener listener) {
        checkListener = listener;
    }
}
