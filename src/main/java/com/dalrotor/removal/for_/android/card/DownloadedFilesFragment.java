/*
 * Shows file entries in sections by age (today, yesterday, last 7 days, last 30 days, older),
 * optionally limited to one filterGroup, and lets the user check entries and open them in other
 * apps. newInstance stores the index, title and entry list. onCreateView then calls buildGroups to
 * sort the entries into non-empty ItemGroup sections, wraps them in a SelectableSectionAdapter on
 * a PinnedHeaderListView, and calls refreshView. Check state lives in two places that must agree:
 * each AppEntry's selected flag and each header record's checkState (0 none, 1 some, 2 all).
 * Header checkbox clicks push the header state down to the children, and checkChanged pulls it
 * back up from them. removeItem keeps group totals and the section list in step when an entry goes
 * away.
 */
package com.dalrotor.removal.for_.android.card;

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
import com.dalrotor.removal.for_.android.activity.DownloadManagerActivity;
import com.dalrotor.removal.for_.android.model.adapter.SelectableSectionAdapter;
import com.dalrotor.removal.for_.android.model.bean.AppEntry;
import com.dalrotor.removal.for_.android.model.bean.CleanRecord;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.model.holder.ItemGroup;
import com.dalrotor.removal.for_.android.view.PinnedHeaderListView;
import com.dalrotor.removal.for_.android.view.dialog.ApkInstallDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadedFilesFragment extends TouchViewFragment {

    /**
     * Entry list taken by reference from newInstance. It must be non-null before onCreateView,
     * because buildGroups iterates it for every index from 0 to 4.
     */
    List<ContentNode<AppEntry>> items = null;
    /**
     * The five age sections, rebuilt by each buildGroups call. Empty ones are built but left out
     * of groups.
     */
    ItemGroup todayGroup = null, yesterdayGroup = null, weekGroup = null, monthGroup = null, olderGroup = null;
    private View emptyView;
    private PinnedHeaderListView listView;
    private SelectableSectionAdapter adapter;
    private ApplicationEx app;
    /**
     * Sections actually shown, in age order from today to older. It holds only non-empty groups
     * and is the same list object handed to the adapter, so removeItem edits it in place.
     */
    private List<ItemGroup> groups;
    private boolean ready = true;
    private String title = "";
    /**
     * Selects which entries are shown: 0 takes all of them, and 1 to 4 take entries whose
     * filterGroup is index minus 1. The default -1 matches no case in buildGroups, so a fragment
     * made without newInstance gets no sections.
     */
    protected int index = -1;

    /**
     * Optional. Check changes reach the activity only while this is non-null.
     */
    private DownloadManagerActivity.CheckChangedListener activityCheckListener = null;

    /**
     * Builds the five section headers, fills them from items according to index, and keeps the
     * non-empty ones in order. Each header is a CleanRecord whose path holds the localized label,
     * whose sectionIndex is its fixed slot 0 to 4, and whose totalSize sums its entries' sizes;
     * for example, today entries of 100 and 250 give 350. getString needs the fragment attached,
     * which is why this runs from onCreateView.
     */
    private void buildGroups() {
        groups = new ArrayList<ItemGroup>();

        // today
        todayGroup = new ItemGroup();
        todayGroup.checkState = 0;
        CleanRecord todayRecord = new CleanRecord();
        todayRecord.done = true;
        todayRecord.checkState = 0;
        todayRecord.path = getString(R.string.today);
        todayRecord.sectionIndex = 0;
        todayRecord.totalSize = 0;
        todayGroup.setContent(todayRecord);

        // yesterday
        yesterdayGroup = new ItemGroup();
        yesterdayGroup.checkState = 0;
        CleanRecord yesterdayRecord = new CleanRecord();
        yesterdayRecord.done = true;
        yesterdayRecord.checkState = 0;
        yesterdayRecord.path = getString(R.string.yesterday);
        yesterdayRecord.sectionIndex = 1;
        yesterdayRecord.totalSize = 0;
        yesterdayGroup.setContent(yesterdayRecord);

        // in the week
        weekGroup = new ItemGroup();
        weekGroup.checkState = 0;
        CleanRecord weekRecord = new CleanRecord();
        weekRecord.done = true;
        weekRecord.checkState = 0;
        weekRecord.path = getString(R.string.inTheWeek);
        weekRecord.sectionIndex = 2;
        weekRecord.totalSize = 0;
        weekGroup.setContent(weekRecord);

        // in the month
        monthGroup = new ItemGroup();
        monthGroup.checkState = 0;
        CleanRecord monthRecord = new CleanRecord();
        monthRecord.done = true;
        monthRecord.checkState = 0;
        monthRecord.path = getString(R.string.inTheMonth);
        monthRecord.sectionIndex = 3;
        monthRecord.totalSize = 0;
        monthGroup.setContent(monthRecord);

        // older
        olderGroup = new ItemGroup();
        olderGroup.checkState = 0;
        CleanRecord olderRecord = new CleanRecord();
        olderRecord.done = true;
        olderRecord.checkState = 0;
        olderRecord.path = getString(R.string.older);
        olderRecord.sectionIndex = 4;
        olderRecord.totalSize = 0;
        olderGroup.setContent(olderRecord);

        // classify items
        switch (getIndex()) {
            case 0:
                // Tests run in this order, so each item lands in exactly one group. Calendar today
                // and yesterday win first. The week and month windows are counted back from now,
                // not by calendar. For example, an entry 3 days old goes to the week group and one
                // 20 days old to the month group. A time later than now gives a negative difference,
                // so unless it is today or yesterday it falls in the week group.
                for (ContentNode<AppEntry> node : items) {
                    AppEntry appEntry = node.getContent();
                    if (DateUtils.isToday(appEntry.lastModified)) {
                        todayGroup.add(node);
                        todayGroup.getContent().totalSize += appEntry.size;
                    } else if (DateUtils.isYesterday(appEntry.lastModified)) {
                        yesterdayGroup.add(node);
                        yesterdayGroup.getContent().totalSize += appEntry.size;
                    } else if (System.currentTimeMillis() - appEntry.lastModified < 7 * 24 * 60 * 60 * 1000) {
                        weekGroup.add(node);
                        weekGroup.getContent().totalSize += appEntry.size;
                    } else if (System.currentTimeMillis() - appEntry.lastModified < 30L * 24 * 60 * 60 * 1000) {
                        monthGroup.add(node);
                        monthGroup.getContent().totalSize += appEntry.size;
                    } else {
                        olderGroup.add(node);
                        olderGroup.getContent().totalSize += appEntry.size;
                    }
                }
                break;
            // Same age rules as case 0, but only entries with filterGroup 0 are placed. Each later
            // case shifts this by one, so index n shows filterGroup n minus 1, and entries of
            // other filter groups are skipped.
            case 1:
                for (ContentNode<AppEntry> node : items) {
                    AppEntry appEntry = node.getContent();
                    if (appEntry.filterGroup == 0) {
                        if (DateUtils.isToday(appEntry.lastModified)) {
                            todayGroup.add(node);
                            todayGroup.getContent().totalSize += appEntry.size;
                        } else if (DateUtils.isYesterday(appEntry.lastModified)) {
                            yesterdayGroup.add(node);
                            yesterdayGroup.getContent().totalSize += appEntry.size;
                        } else if (System.currentTimeMillis() - appEntry.lastModified < 7 * 24 * 60 * 60 * 1000) {
                            weekGroup.add(node);
                            weekGroup.getContent().totalSize += appEntry.size;
                        } else if (System.currentTimeMillis() - appEntry.lastModified < 30L * 24 * 60 * 60 * 1000) {
                            monthGroup.add(node);
                            monthGroup.getContent().totalSize += appEntry.size;
                        } else {
                            olderGroup.add(node);
                            olderGroup.getContent().totalSize += appEntry.size;
                        }
                    }
                }
                break;
            case 2:
                for (ContentNode<AppEntry> node : items) {
                    AppEntry appEntry = node.getContent();
                    if (appEntry.filterGroup == 1) {
                        if (DateUtils.isToday(appEntry.lastModified)) {
                            todayGroup.add(node);
                            todayGroup.getContent().totalSize += appEntry.size;
                        } else if (DateUtils.isYesterday(appEntry.lastModified)) {
                            yesterdayGroup.add(node);
                            yesterdayGroup.getContent().totalSize += appEntry.size;
                        } else if (System.currentTimeMillis() - appEntry.lastModified < 7 * 24 * 60 * 60 * 1000) {
                            weekGroup.add(node);
                            weekGroup.getContent().totalSize += appEntry.size;
                        } else if (System.currentTimeMillis() - appEntry.lastModified < 30L * 24 * 60 * 60 * 1000) {
                            monthGroup.add(node);
                            monthGroup.getContent().totalSize += appEntry.size;
                        } else {
                            olderGroup.add(node);
                            olderGroup.getContent().totalSize += appEntry.size;
                        }
                    }
                }
                break;
            case 3:
                for (ContentNode<AppEntry> node : items) {
                    AppEntry appEntry = node.getContent();
                    if (appEntry.filterGroup == 2) {
                        if (DateUtils.isToday(appEntry.lastModified)) {
                            todayGroup.add(node);
                            todayGroup.getContent().totalSize += appEntry.size;
                        } else if (DateUtils.isYesterday(appEntry.lastModified)) {
                            yesterdayGroup.add(node);
                            yesterdayGroup.getContent().totalSize += appEntry.size;
                        } else if (System.currentTimeMillis() - appEntry.lastModified < 7 * 24 * 60 * 60 * 1000) {
                            weekGroup.add(node);
                            weekGroup.getContent().totalSize += appEntry.size;
                        } else if (System.currentTimeMillis() - appEntry.lastModified < 30L * 24 * 60 * 60 * 1000) {
                            monthGroup.add(node);
                            monthGroup.getContent().totalSize += appEntry.size;
                        } else {
                            olderGroup.add(node);
                            olderGroup.getContent().totalSize += appEntry.size;
                        }
                    }
                }
                break;
            case 4:
                for (ContentNode<AppEntry> node : items) {
                    AppEntry appEntry = node.getContent();
                    if (appEntry.filterGroup == 3) {
                        if (DateUtils.isToday(appEntry.lastModified)) {
                            todayGroup.add(node);
                            todayGroup.getContent().totalSize += appEntry.size;
                        } else if (DateUtils.isYesterday(appEntry.lastModified)) {
                            yesterdayGroup.add(node);
                            yesterdayGroup.getContent().totalSize += appEntry.size;
                        } else if (System.currentTimeMillis() - appEntry.lastModified < 7 * 24 * 60 * 60 * 1000) {
                            weekGroup.add(node);
                            weekGroup.getContent().totalSize += appEntry.size;
                        } else if (System.currentTimeMillis() - appEntry.lastModified < 30L * 24 * 60 * 60 * 1000) {
                            monthGroup.add(node);
                            monthGroup.getContent().totalSize += appEntry.size;
                        } else {
                            olderGroup.add(node);
                            olderGroup.getContent().totalSize += appEntry.size;
                        }
                    }
                }
                break;
        }

        // add groups to list if they are not empty
        if (todayGroup.items.size() > 0) {
            groups.add(todayGroup);
        }
        if (yesterdayGroup.items.size() > 0) {
            groups.add(yesterdayGroup);
        }
        if (weekGroup.items.size() > 0) {
            groups.add(weekGroup);
        }
        if (monthGroup.items.size() > 0) {
            groups.add(monthGroup);
        }
        if (olderGroup.items.size() > 0) {
            groups.add(olderGroup);
        }
    }

    /**
     * Factory the host uses. Only index goes into the argument bundle; title, index and items are
     * set straight on fields, and getIndex reads the field, not the bundle.
     */
    public static DownloadedFilesFragment newInstance(int index, String title, List<ContentNode<AppEntry>> items) {
        DownloadedFilesFragment f = new DownloadedFilesFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        f.title = title;
        f.index = index;
        f.items = items;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        emptyView = view.findViewById(R.id.empty_view);

        app = (ApplicationEx) getActivity().getApplication();

        // Groups must exist before the adapter is built, since the adapter is created around this
        // list.
        buildGroups();

        adapter = new SelectableSectionAdapter(getActivity(), groups);
        // Adapter check events go through checkChangedListener to the activity, and header
        // checkbox clicks are handled by subViewClickListener.
        adapter.setListener(checkChangedListener);
        adapter.setOnSubViewClickListener(subViewClickListener);

        listView = (PinnedHeaderListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        adapter.setListView(listView);

        // Picks the list or the empty view based on what buildGroups produced.
        refreshView();

        return view;
    }

    @Override
    public void addTouchViews() {
    }

    @Override
    public void removeTouchViews() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Recomputes each header's checkState from its children's selected flags, then redraws. Call
     * it after selected flags change by some route other than the header checkbox, so the header
     * boxes match. Nothing happens before onCreateView, because groups is still null then.
     */
    public void checkChanged() {
        if (groups != null) {
            for (ItemGroup group : groups) {
                // Every child is read, so 0, 1 or 2 can be set here.
                if (group.items != null) {
                    // all children decide the group's check state
                    Iterator<ContentNode<AppEntry>> iterator = group.items.iterator();
                    boolean allChecked = true;
                    boolean noneChecked = true;
                    while (iterator.hasNext()) {
                        if (iterator.next().getContent().selected) {
                            noneChecked = false;
                        } else {
                            allChecked = false;
                        }
                    }

                    // allChecked is tested first, so a group with no children would get 2, but
                    // buildGroups and removeItem drop empty groups. Example: three children with
                    // one selected clear both flags, giving 1. Only the record's checkState is
                    // written here, not the group's own checkState field.
                    if (allChecked) {
                        group.getContent().checkState = 2;
                    } else if (noneChecked) {
                        group.getContent().checkState = 0;
                    } else {
                        group.getContent().checkState = 1;
                    }
                }
            }

            refreshView();
        }
    }

    ApkInstallDialog.InstallListener apkInstallListener = new ApkInstallDialog.InstallListener() {
        @Override
        public void installApk(String path) {
            Intent openAPK = new Intent(Intent.ACTION_VIEW);
            openAPK.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            startActivity(openAPK);
        }
    };

    /**
     * Relays check changes reported by the adapter to the activity. It does not recompute header
     * states itself; that happens only when checkChanged is called.
     */
    SelectableSectionAdapter.OnCheckChangedListener checkChangedListener = new SelectableSectionAdapter.OnCheckChangedListener() {
        @Override
        public void checkChanged() {
            if (activityCheckListener != null)
                activityCheckListener.checkChanged();
        }
    };

    PinnedHeaderListView.ItemClickListener itemClickListener = new PinnedHeaderListView.ItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int sectionIndex, int itemIndex, long id) {
            ContentNode<AppEntry> node = (ContentNode<AppEntry>) adapter.getItem(sectionIndex, itemIndex);
            AppEntry appEntry = node.getContent();
            // type picks the action: 1 opens the install dialog, 3 audio, 4 video, 0 image, and 2 a
            // document typed by file extension. Any other value does nothing.
            if (appEntry.fileKind == 1) {
                ApkInstallDialog dialog = new ApkInstallDialog(getActivity(), sectionIndex, node);
                dialog.setListener(apkInstallListener);
                // A dialog shown for a finishing activity has no usable window, so it is skipped
                // then.
                if (!getActivity().isFinishing()) {
                    dialog.show();
                }

            } else if (appEntry.fileKind == 3) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(new File(appEntry.path));
                intent.setDataAndType(uri, "audio/*");
                // startActivity throws ActivityNotFoundException when no installed app accepts the
                // intent. The catch turns that into a short message instead of a crash.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.noSupportAction));
                }
            } else if (appEntry.fileKind == 4) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(new File(appEntry.path));
                intent.setDataAndType(uri, "video/*");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.noSupportAction));
                }
            }else if (appEntry.fileKind==0){
                // Unlike the other branches, no default category or new-task flag is added here.
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);

                Uri uri = Uri.fromFile(new File(appEntry.path));
                String type = "image/*";
                intent.setDataAndType(uri, type);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.noSupportAction));
                }
            } else if (appEntry.fileKind == 2) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(new File(appEntry.path));

                // Extensions are checked on the lowercased path, so REPORT.PDF matches .pdf.
                // endsWith compares whole suffixes, so report.docx fails the .doc test and reaches
                // .docx, and the order of these tests does not change the result. Any unlisted
                // extension, such as .txt or .pptm, is sent as text/plain.
                if (appEntry.path.toLowerCase().endsWith(".doc")) {
                    intent.setDataAndType(uri, "application/msword");
                } else if (appEntry.path.toLowerCase().endsWith(".docx")) {
                    intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                } else if (appEntry.path.toLowerCase().endsWith(".xls")) {
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                } else if (appEntry.path.toLowerCase().endsWith(".xlsx")) {
                    intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                } else if (appEntry.path.toLowerCase().endsWith(".ppt")) {
                    intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                } else if (appEntry.path.toLowerCase().endsWith(".chm")) {
                    intent.setDataAndType(uri, "application/x-chm");
                } else if (appEntry.path.toLowerCase().endsWith(".pdf")) {
                    intent.setDataAndType(uri, "application/pdf");
                } else if (appEntry.path.toLowerCase().endsWith(".rtf")) {
                    intent.setDataAndType(uri, "application/rtf");
                } else if (appEntry.path.toLowerCase().endsWith(".pptx")) {
                    intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
                } else if (appEntry.path.toLowerCase().endsWith(".epub")) {
                    intent.setDataAndType(uri, "application/epub+zip");
                } else {
                    intent.setDataAndType(uri, "text/plain");
                }
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.noSupportAction));
                }
            }

        }

        @Override
        public void onSectionClick(AdapterView<?> parent, View view, int position, long id) {
            // Passing -1 as the item index gets the section's group itself rather than a child
            // row, as the cast to ItemGroup relies on.
            final ItemGroup g = (ItemGroup) adapter.getItem(position, -1);
            CleanRecord record = g.getContent();
            // record.done and g.opened are flipped together, so keep them toggled in the same
            // place. All groups start with done = true.
            record.done = !record.done;
            g.opened = !g.opened;
            if (g.opened) {
                g.open();
            } else {
                g.close();
            }

            // Redraws so the list reflects the new open state.
            adapter.notifyDataSetChanged();
        }
    };

    PinnedHeaderListView.SubViewClickListener subViewClickListener = new PinnedHeaderListView.SubViewClickListener() {
        @Override
        public void onSubViewClicked(View view, PinnedHeaderListView.SubViewHolder h, int position) {
            final ItemGroup g = (ItemGroup) adapter.getItem(position, -1);
            CleanRecord record = g.getContent();
            View subView = view.findViewById(R.id.select_check_img);

            // Any state other than 2, including the half state 1, becomes 2, and 2 becomes 0, so a
            // half-checked header selects everything on its first click. After this step only 0 or
            // 2 are possible here.
            if (record.checkState != 2) {
                record.checkState = 2;
            } else {
                record.checkState = 0;
            }
            // g.checkState is kept equal to record.checkState after each click.
            g.checkState = record.checkState;

            // The clicked view's drawable changes at once to match the new state;
            // notifyDataSetChanged below redraws the rest.
            if (record.checkState == 0) {
                subView.setBackgroundResource(com.dalrotor.removal.for_.android.R.drawable.checkbox_n_unchecked);
            } else if (record.checkState == 2) {
                subView.setBackgroundResource(com.dalrotor.removal.for_.android.R.drawable.checkbox_n_checked);
            } else {
                subView.setBackgroundResource(com.dalrotor.removal.for_.android.R.drawable.checkbox_n_half_checked);
            }

            // Children are rewritten only for 0 and 2. For any other level, each child keeps its own
            // selected flag.
            if (record.checkState == 2) {
                for (ContentNode<AppEntry> node : g.items) {
                    AppEntry appEntry = node.getContent();
                    appEntry.selected = true;
                }
            } else if (record.checkState == 0) {
                for (ContentNode<AppEntry> node : g.items) {
                    AppEntry appEntry = node.getContent();
                    appEntry.selected = false;
                }
            }

            // The activity is told only after the children are updated, so it sees the new
            // selected flags.
            adapter.notifyDataSetChanged();

            if (activityCheckListener != null)
                activityCheckListener.checkChanged();
        }
    };

    public SelectableSectionAdapter getAdapter() {
        return adapter;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Shows the list when the adapter has content and the empty view otherwise. Each view is
     * null-checked because this public method can run before onCreateView; then adapter, emptyView
     * and listView are all null and nothing changes on screen.
     */
    public void refreshView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // When isNull is true, the noDownloadedFiles message is set and the list is hidden.
            if (adapter.isNull()) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                    ((TextView) emptyView.findViewById(R.id.empty_text)).setText(getResources().getString(R.string.noDownloadedFiles));
                }
                if (listView != null) {
                    listView.setVisibility(View.GONE);
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With no adapter the empty state is shown, the same as an adapter that reports no
            // content.
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText(getResources().getString(R.string.noDownloadedFiles));
            }
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes the entry from the first group that holds it, lowers that group's totalSize by its
     * size, and drops the group from groups when no entries are left. Example: a week group of two
     * entries totalling 500 loses one of size 200, leaving one entry and 300. groups must be
     * non-null, so call this only after onCreateView. An entry found in no group changes nothing
     * and causes no redraw.
     */
    public void removeItem(ContentNode<AppEntry> node) {
        for (ItemGroup group : groups) {
            if (group.remove(node)) {
                group.getContent().totalSize -= node.getContent().size;
                if (group.items.size() == 0) {
                    groups.remove(group);
                }
                refreshView();
                // The loop must stop here. groups may have just been changed by remove, and
                // continuing a for-each over a changed ArrayList throws
                // ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Returns the title given to newInstance, which is empty by default.
     */
    public String getName() {
        return this.title;
    }

    /**
     * Only one listener is held. A new call replaces the old one, and null stops forwarding.
     */
    public void setActivityCheckChangedLister(DownloadManagerActivity.CheckChangedListener l) {
        activityCheckListener = l;
    }
}
