package com.dalrotor.removal.for_.android.model.holder;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the junk list (cache, apks, residuals, ads, memory).
 */
public class JunkCategory extends FilterableList<SectionContent, ClearItem> {

    public List<ContentNode<ClearItem>> getSelectedItem() {
        List<ContentNode<ClearItem>> selected = new ArrayList<ContentNode<ClearItem>>();
        for (ContentNode<ClearItem> node : items) {
            if (node.isCheckStatus())
                selected.add(node);
        }
        return selected;
    }

    public long getSelectedJunkSize() {
        long size = 0;
        for (ContentNode<ClearItem> node : getSelectedItem()) {
            size += node.getContent().size;
        }
        return size;
    }
}
