/*
 * Shows scanned files as sections of items in a pinned-header list and keeps item and
 * section-header check states in step. onCreateView inflates the layout, and onActivityCreated
 * builds an empty group list and gives it to a new adapter. scanFinish later fills that list and
 * attaches the click and check listeners. Header clicks check or uncheck a whole group, and item
 * check changes recompute every group's three-way state. refreshData with code 0 drops checked
 * items and any group left empty. Each group holds a full item list and, while open, a shown list
 * that the sync code matches to it by index.
 */
package com.dalrotor.removal.for_.android.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.adapter.FileGridAdapter;
import com.dalrotor.removal.for_.android.model.holder.FileGroup;
import com.dalrotor.removal.for_.android.model.holder.FileItem;
import com.dalrotor.removal.for_.android.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResultFragment extends RefreshableFragment {

    /**
     * Kept from onCreateView so that onActivityCreated can find the list view and the empty view
     * inside it.
     */
    private View rootView;
    private PinnedHeaderListView listView;
    private FileGridAdapter adapter;
    private View emptyView;
    /**
     * Passed to the adapter in onActivityCreated and then filled and pruned in place. It is null
     * until onActivityCreated runs.
     */
    private List<FileGroup> groups;

    /**
     * Returns null if called before onActivityCreated has built the list.
     */
    public List<FileGroup> getList() {
        return groups;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab, container, false);
        return rootView;
    }

    @Override
    public void refreshData(int which) {
        // Only code 0 is handled here; any other value leaves the groups and the view unchanged.
        if (which == 0) {
            // Removing through the iterators lets checked items and emptied groups go during the
            // same pass. For example, a group of 3 items with 2 checked keeps 1 item, and a group
            // with all 3 checked is removed.
            for (Iterator<FileGroup> iterator = groups.iterator(); iterator.hasNext(); ) {
                FileGroup group = iterator.next();
                List<FileItem> list = group.getList();
                for (Iterator<FileItem> iterator2 = list.iterator(); iterator2.hasNext(); ) {
                    FileItem item = iterator2.next();
                    if (item.isChecked()) {
                        iterator2.remove();
                    }
                }
                if (group.getList().size() == 0) {
                    iterator.remove();
                }
            }
            // When no groups remain, the empty view is shown; this method never hides it again.
            if (groups.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                // Each open group's shown list is rebuilt from its pruned full list, so both lists
                // stay the same length and aligned by index for syncCheckStates.
                for (FileGroup group : groups) {
                    if (group.isOpen()) {
                        List<FileItem> childs = group.getFileContent();
                        childs.clear();
                        childs.addAll(group.getList());
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (PinnedHeaderListView) rootView
                .findViewById(R.id.mPinnedHeaderListView);
        emptyView = rootView.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        groups = new ArrayList<FileGroup>();
        adapter = new FileGridAdapter(groups, getActivity(), listView);
        listView.setAdapter(adapter);
    }

    /**
     * Recomputes each group's header state. For a group with a non-empty shown list, it first
     * copies each shown item's check onto the item at the same index in the full list.
     */
    private void syncCheckStates() {
        if (groups == null) {
            return;
        }
        for (FileGroup group : groups) {
            List<FileItem> childs = group.getFileContent();
            List<FileItem> list = group.getList();
            // Both flags start true, so a group with no items ends as all checked (2). One checked
            // and one unchecked item clear both flags and give the partial state.
            boolean allChecked = true;
            boolean noneChecked = true;
            if (childs != null && childs.size() > 0) {
                for (int i = 0; i < childs.size(); i++) {
                    try {
                        boolean checked = childs.get(i).isChecked();
                        if (checked) {
                            noneChecked = false;
                            list.get(i).setChecked(true);
                        } else {
                            allChecked = false;
                            list.get(i).setChecked(false);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        // the list may be shorter than the shown content
                    }
                }
            } else {
                // When the shown list is null or empty, the tally comes straight from the full
                // list.
                for (FileItem item : list) {
                    boolean checked = item.isChecked();
                    if (checked) {
                        noneChecked = false;
                    } else {
                        allChecked = false;
                    }
                }
            }
            // 2 = all checked, 0 = none checked, 1 = some checked
            if (allChecked) {
                group.setChecked(2);
            } else if (noneChecked) {
                group.setChecked(0);
            } else {
                group.setChecked(1);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    PinnedHeaderListView.SubViewClickListener subViewClickListener = new PinnedHeaderListView.SubViewClickListener() {
        @Override
        public void onSubViewClicked(View sectionView,
                                     PinnedHeaderListView.SubViewHolder subViewHolder, int position) {
            // Looks up the group for the clicked header; position counts sections here, in the
            // same way onSectionClick passes section to getItem(section, -1).
            FileGroup group = (FileGroup) adapter.getItem(position, -1);
            List<FileItem> list = group.getList();
            List<FileItem> childs = group.getFileContent();
            boolean checked = false;
            View mCBox = sectionView.findViewById(R.id.cbox);
            // Cycles the header state: none (0) and partial (1) both go to all (2), and all goes
            // to none. So a partly checked group becomes fully checked on one click.
            if (group.getChecked() != 2) {
                group.setChecked(2);
            } else {
                group.setChecked(0);
            }
            if (group.getChecked() == 2) {
                mCBox.setBackgroundResource(R.drawable.scan_check_box);
                checked = true;
            } else if (group.getChecked() == 0) {
                mCBox.setBackgroundResource(R.drawable.scan_check_box_norml);
                checked = false;
            }
            // Both lists are set index by index only when the shown list is non-empty and as long
            // as the full list; otherwise only the full list changes.
            if (childs.size() > 0 && (childs.size() == list.size())) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setChecked(checked);
                    childs.get(i).setChecked(checked);
                }
            } else {
                for (FileItem item : list) {
                    item.setChecked(checked);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Called by the adapter when an item's check changes, so header states follow item clicks.
     */
    FileGridAdapter.OnCheckChangedListener checkChangeListener = new FileGridAdapter.OnCheckChangedListener() {
        @Override
        public void checkChanged() {
            syncCheckStates();
        }
    };
    PinnedHeaderListView.ItemClickListener sectionClickListener = new PinnedHeaderListView.ItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int section, int position,
                                long id) {

        }

        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view,
                                   int section, long sectionId) {
            // The expanded and open flags flip together. Opening calls open() and then
            // syncCheckStates, which refreshes the adapter itself; closing needs its own refresh.
            FileGroup group = (FileGroup) adapter.getItem(section, -1);
            group.setExpanded(!group.isExpanded());
            group.setOpen(!group.isOpen());
            if (group.isOpen()) {
                group.open();
                syncCheckStates();
            } else {
                group.close();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Appends to the existing groups rather than replacing them, so a second call adds more
     * groups. The listeners are attached only here, so clicks and check changes have no handler
     * before the first call. onActivityCreated must already have run.
     */
    public void scanFinish(List<FileGroup> list) {
        groups.addAll(list);
        if (groups.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setOnSubViewClickListener(subViewClickListener);
        adapter.setListener(checkChangeListener);
        listView.setOnItemClickListener(sectionClickListener);
        adapter.notifyDataSetChanged();
    }
}
