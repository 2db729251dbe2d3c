/*
 * Flattens a three-level model of sections, items and sub-items into the single position list a
 * BaseAdapter needs, and routes each flat position back to the subclass's three-index methods.
 * getCount builds the mapping into two sparse caches as a side effect. getView, getItem and
 * getItemId therefore depend on getCount having run for the current data, and both notify methods
 * clear the caches first. It also holds the list view and a sub-view click listener for subclasses
 * to use.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import com.dalrotor.removal.for_.android.view.SubPinnedHeaderListView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedListAdapter extends BaseAdapter implements SubPinnedHeaderListView.SectionedAdapterHost {
    protected SubPinnedHeaderListView listView;
    /**
     * These values match the view_type numbers JunkListAdapter stamps on its header, row and
     * sub-row views.
     */
    protected static int sectionType = 0;
    protected static int itemType = 1;
    protected static int subItemType = 2;
    /**
     * Maps each flat position to its view type; filled by getCount.
     */
    protected SparseIntArray viewTypes = null;
    /**
     * Maps each flat position to {section, item, subItem}, with -1 for levels that do not apply.
     */
    protected SparseArray<int[]> positions = null;
    SubPinnedHeaderListView.OnSubViewClickListener subViewClickListener = null;

    public SectionedListAdapter() {
        super();
        viewTypes = new SparseIntArray();
        positions = new SparseArray<int[]>();
    }

    public abstract int getSectionCount();

    public abstract int getSubItemCountForSectionAndItem(int position, int i);

    public abstract int getCountForSection(int position);

    /**
     * An unmapped position falls back to section 0, while the two sibling lookups fall back to -1.
     */
    @Override
    public final int getSectionForPosition(int position) {
        int[] indices = positions.get(position);
        return indices != null ? indices[0] : 0;
    }

    public int getPositionInSectionForPosition(int position) {
        int[] indices = positions.get(position);
        return indices != null ? indices[1] : -1;
    }

    public int getSubitemPositionInSectionAndItemForPosition(int position) {
        int[] indices = positions.get(position);
        return indices != null ? indices[2] : -1;
    }

    public abstract Object getItem(int section, int position, int subPosition);

    public abstract long getItemId(int section, int position, int subPosition);

    @Override
    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract View getSubitemView(int section, int position, int subPosition, View convertView, ViewGroup parent);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    // Flattens sections, items and sub-items into list positions and records each position's type and indices
    @Override
    public final int getCount() {
        int count = 0;

        // Example: section 0 has two items and item 0 has one sub-item, and section 1 has none.
        // This maps 0 to (0,-1,-1), 1 to (0,0,-1), 2 to (0,0,0), 3 to (0,1,-1) and 4 to (1,-1,-1),
        // returning 5. Entries are overwritten, not cleared, so keys past the new count remain
        // until a notify call.
        for (int i = 0, section = 0, listSize = getSectionCount(); section < listSize; ++section) {
            viewTypes.put(i, sectionType);
            positions.put(i, new int[]
                    {
                            section, -1, -1
                    });
            count++;
            i++;
            for (int j = 0, size = getCountForSection(section); j < size; ++j) {

                viewTypes.put(i, itemType);
                positions.put(i, new int[]
                        {
                                section, j, -1
                        });
                count++;
                i++;
                for (int k = 0, astemsize = getSubItemCountForSectionAndItem(section, j); k < astemsize; ++k) {
                    viewTypes.put(i, subItemType);
                    positions.put(i, new int[]
                            {
                                    section, j, k
                            });
                    count++;
                    i++;
                }
            }
        }

        return count;
    }

    @Override
    public final Object getItem(int position) {
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position), getSubitemPositionInSectionAndItemForPosition(position));
    }

    @Override
    public final long getItemId(int position) {
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position), getSubitemPositionInSectionAndItemForPosition(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // SparseIntArray returns 0 for a missing key, so an unmapped position renders as the
        // header of section 0.
        final int type = viewTypes.get(position);
        return type == sectionType ? getSectionHeaderView(getSectionForPosition(position), convertView, parent)
                : type == itemType ? getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position), convertView, parent)
                : getSubitemView(getSectionForPosition(position), getPositionInSectionForPosition(position), getSubitemPositionInSectionAndItemForPosition(position), convertView, parent);
    }

    @Override
    public boolean isSectionHeader(int position) {
        final int type = viewTypes.get(position);
        return type == sectionType;
    }

    /**
     * The caches are emptied before observers are told, so the list's next getCount rebuilds them
     * from the new data.
     */
    @Override
    public void notifyDataSetChanged() {
        viewTypes.clear();
        positions.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        viewTypes.clear();
        positions.clear();
        super.notifyDataSetInvalidated();
    }

    /**
     * Every header shares view type 0.
     */
    @Override
    public int getSectionHeaderViewType(int section) {
        return 0;
    }

    /**
     * JunkListAdapter's click handlers read this through getListView, and it stays null until set.
     */
    public void setListView(SubPinnedHeaderListView listView) {
        this.listView = listView;
    }

    public SubPinnedHeaderListView getListView() {
        return this.listView;
    }

    public void setOnSubViewClickListener(SubPinnedHeaderListView.OnSubViewClickListener listener) {
        this.subViewClickListener = listener;
    }
}
