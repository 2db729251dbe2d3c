/*
 * Holds a section's child nodes in items and a second list, displayItems, that mirrors them only
 * while the section is open. add, remove and clear change displayItems only when opened. close
 * empties displayItems and open appends every item to it, so after a close-then-open cycle the two
 * lists match again.
 */
package com.dalrotor.removal.for_.android.model.holder;

import java.util.ArrayList;
import java.util.List;

public class FilterableList<T, E> extends ContentNode<T> {

    public boolean opened = true;

    /** Section check of its items: 0 none, 1 some, 2 all (JunkListAdapter uses checkStatus). */
    public int checkState;

    public List<ContentNode<E>> items = new ArrayList<ContentNode<E>>();

    protected List<ContentNode<E>> displayItems = new ArrayList<ContentNode<E>>();

    private void setOpened(boolean isOpen) {
        opened = isOpen;
    }

    public void add(ContentNode<E> childNode) {
        items.add(childNode);

        if (opened)
            displayItems.add(childNode);
    }

    public void add(ContentNode<E> childNode, int posi) {
        // posi must be within 0..items.size() or List.add throws; the same index is used on
        // displayItems, which lines up only while both lists hold the same order.
        items.add(posi, childNode);
        if (opened)
            displayItems.add(posi, childNode);
    }

    public void clear() {
        items.clear();
        if (opened)
            displayItems.clear();
    }

    public void close() {
        setOpened(false);
        displayItems.clear();
    }

    public boolean contain(ContentNode<E> node) {
        return items.contains(node);
    }

    public List<ContentNode<E>> getDisplayItems() {
        return displayItems;
    }

    public List<ContentNode<E>> getItems() {
        return items;
    }

    public boolean isOpenStatus() {
        return opened;
    }

    public void open() {
        setOpened(true);
        displayItems.addAll(items);
    }

    public boolean remove(ContentNode<E> result) {
        if (opened)
            displayItems.remove(result);
        return items.remove(result);
    }

    /**
     * Keeps the given list itself rather than a copy, and rebuilds displayItems from it only when
     * open.
     */
    public void setItems(List<ContentNode<E>> items) {
        this.items = items;
        displayItems.clear();
        if (opened)
            displayItems.addAll(items);
    }

}
