package com.dalrotor.removal.for_.android.model.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrotor.removal.for_.android.view.PinnedHeaderListView;

/**
 * Flattens sections and their items into one list for a PinnedHeaderListView: each section is
 * its header row followed by its item rows. Position -1 in getItem(section, position) means the
 * section itself.
 */
public abstract class SectionedListAdapter2 extends BaseAdapter
        implements PinnedHeaderListView.SectionedAdapterHost, PinnedHeaderListView.SubViewHolder {

    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;

    private PinnedHeaderListView listView;

    protected PinnedHeaderListView.SubViewClickListener subViewClickListener;

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    @Override
    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /** {section, position in section}, the position being -1 for the header row. */
    private int[] locate(int position) {
        for (int section = 0, count = getSectionCount(); section < count; section++) {
            int size = getCountForSection(section) + 1;
            if (position < size)
                return new int[] {section, position - 1};
            position -= size;
        }
        return new int[] {0, -1};
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0, sections = getSectionCount(); section < sections; section++) {
            count += getCountForSection(section) + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        return getItem(at[0], at[1]);
    }

    @Override
    public long getItemId(int position) {
        int[] at = locate(position);
        return getItemId(at[0], at[1]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        if (at[1] == -1)
            return getSectionHeaderView(at[0], convertView, parent);
        return getItemView(at[0], at[1], convertView, parent);
    }

    /** Headers and items have their own layouts, so the list recycles each only as its own kind. */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? HEADER_TYPE : ITEM_TYPE;
    }

    @Override
    public boolean isSectionHeader(int position) {
        return locate(position)[1] == -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return locate(position)[0];
    }

    @Override
    public int getPositionInSectionForPosition(int position) {
        return locate(position)[1];
    }

    @Override
    public int getSectionHeaderViewType(int section) {
        return HEADER_TYPE;
    }

    public void setOnSubViewClickListener(PinnedHeaderListView.SubViewClickListener listener) {
        this.subViewClickListener = listener;
    }

    public void setListView(PinnedHeaderListView listView) {
        this.listView = listView;
    }

    public PinnedHeaderListView getListView() {
        return listView;
    }
}
