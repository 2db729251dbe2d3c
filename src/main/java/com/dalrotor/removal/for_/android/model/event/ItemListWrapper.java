/*
 * Wraps an AppInfo2 list reference fixed at construction; there is no setter, and getList returns
 * that same reference.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

import java.util.List;

public class ItemListWrapper {

    private List<AppInfo2> list;

    public ItemListWrapper(List<AppInfo2> list) {
        this.list = list;
    }

    public List<AppInfo2> getList() {
        return list;
    }
}
