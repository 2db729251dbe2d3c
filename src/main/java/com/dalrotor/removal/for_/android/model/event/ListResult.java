/*
 * Reports a batch of AppInfo2 results together with a type code, a separate size figure and a
 * finish flag, all fixed by the constructor with no setters.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

import java.util.List;

public class ListResult {
    private int type;
    private List<AppInfo2> list;
    private boolean finish;
    private int listSize;

    /**
     * Argument order is type, list, listSize, finish; listSize is stored as given rather than
     * computed from the list.
     */
    public ListResult(int type, List<AppInfo2> list, int listSize, boolean finish) {
        this.type = type;
        this.listSize = listSize;
        this.list = list;
        this.finish = finish;
    }

    public List<AppInfo2> getList() {
        return list;
    }

    /**
     * Returns the constructor's listSize, not list.size(): new ListResult(1, items, 50, false)
     * reports 50 even if items holds 10 entries, and it still works when list is null.
     */
    public int getListSize() {
        return listSize;
    }

    public int getType() {
        return type;
    }

    public boolean isFinish() {
        return finish;
    }
}
