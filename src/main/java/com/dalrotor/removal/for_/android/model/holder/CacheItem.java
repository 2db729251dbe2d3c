package com.dalrotor.removal.for_.android.model.holder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An app's cache row whose cache folders (CacheDetail) can be shown as sub-rows.
 */
public class CacheItem extends ContentNode<ClearItem> {

    private boolean expandableStatus;

    private List<ClearItem.CacheDetail> expandableContent = new ArrayList<ClearItem.CacheDetail>();

    public List<ClearItem.CacheDetail> getExpandableContent() {
        return expandableContent;
    }

    /** The sub-rows shown: every detail while expanded, none while collapsed. */
    public List<ClearItem.CacheDetail> getExpandableDiaplayContent() {
        if (expandableStatus)
            return expandableContent;
        return Collections.emptyList();
    }

    public boolean isExpandableStatus() {
        return expandableStatus;
    }

    public void setExpandableStatus(boolean expandableStatus) {
        this.expandableStatus = expandableStatus;
    }
}
