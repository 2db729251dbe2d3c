package com.dalrotor.removal.for_.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pinned-header list as used by adapters with sub-items (SectionedListAdapter).
 */
public class SubPinnedHeaderListView extends PinnedHeaderListView {

    public interface OnSubViewClickListener extends SubViewClickListener {
    }

    public interface SectionedAdapterHost extends PinnedHeaderListView.SectionedAdapterHost {
        @Override
        OnSubViewClickListener getOnSubViewClickListener();
    }

    public static abstract class OnItemClickListener extends ItemClickListener {
    }

    public SubPinnedHeaderListView(Context context) {
        super(context);
    }

    public SubPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
