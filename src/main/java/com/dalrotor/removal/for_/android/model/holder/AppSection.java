package com.dalrotor.removal.for_.android.model.holder;

import com.dalrotor.removal.for_.android.card.MoveToSdFragment;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A section of apk files; its header keeps the count and total size of the items added.
 */
public class AppSection extends FilterableList<SectionHeader, AppInfo2> {

    /** Control characters turned into spaces, as the name sort compares them. */
    public static String filter(String str) {
        return MoveToSdFragment.filter(str);
    }

    public void addItem(ContentNode<AppInfo2> node) {
        add(node);
        getContent().itemCount++;
        getContent().totalSize += node.getContent().getApkSize();
    }

    @Override
    public boolean remove(ContentNode<AppInfo2> node) {
        boolean removed = super.remove(node);
        if (removed) {
            getContent().itemCount--;
            getContent().totalSize -= node.getContent().getApkSize();
        }
        return removed;
    }

    /** Drops every apk lying under the given directory. */
    public void removeByPath(String path) {
        for (ContentNode<AppInfo2> node : new ArrayList<ContentNode<AppInfo2>>(items)) {
            if (node.getContent().getApkPath() != null && node.getContent().getApkPath().startsWith(path))
                remove(node);
        }
    }

    public long getSelectedSize() {
        long size = 0;
        for (ContentNode<AppInfo2> node : items) {
            if (node.isCheckStatus())
                size += node.getContent().getApkSize();
        }
        return size;
    }

    public void sortAsName() {
        final Collator collator = Collator.getInstance();
        sort(new Comparator<ContentNode<AppInfo2>>() {
            @Override
            public int compare(ContentNode<AppInfo2> lhs, ContentNode<AppInfo2> rhs) {
                return collator.compare(filter(lhs.getContent().getName()).replaceAll("\\s*", ""),
                        filter(rhs.getContent().getName()).replaceAll("\\s*", ""));
            }
        });
    }

    /** Largest first. */
    public void sortAsSize() {
        sort(new Comparator<ContentNode<AppInfo2>>() {
            @Override
            public int compare(ContentNode<AppInfo2> lhs, ContentNode<AppInfo2> rhs) {
                return Long.compare(rhs.getContent().getApkSize(), lhs.getContent().getApkSize());
            }
        });
    }

    /** Newest first. */
    public void sortAsDate() {
        sort(new Comparator<ContentNode<AppInfo2>>() {
            @Override
            public int compare(ContentNode<AppInfo2> lhs, ContentNode<AppInfo2> rhs) {
                return Long.compare(rhs.getContent().getLastUpdateTime(), lhs.getContent().getLastUpdateTime());
            }
        });
    }

    private void sort(Comparator<ContentNode<AppInfo2>> comparator) {
        Collections.sort(items, comparator);
        setItems(items);
    }
}
