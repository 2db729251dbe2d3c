/*
 * Holds a list of AppInfo2 items that callers read and replace through getMessage and setMessage.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

import java.util.ArrayList;
import java.util.List;

public class ItemListHolder {
    private List<AppInfo2> items = new ArrayList<AppInfo2>();

    /**
     * Leaves the fresh empty ArrayList in place, so getMessage returns a non-null, empty list.
     */
    public ItemListHolder() {
    }

    /**
     * Stores the caller's reference, not a copy, and a null argument makes getMessage return null.
     */
    public ItemListHolder(List<AppInfo2> items) {
        this.items = items;
    }

    public List<AppInfo2> getMessage() {
        return this.items;
    }

    public void setMessage(List<AppInfo2> items) {
        this.items = items;
    }
}
