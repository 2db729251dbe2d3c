/*
 * Holds one AppInfo2 reference, null until setMessage stores one; getMessage hands back that same
 * reference unchanged.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

public class ItemHolder2 {
    private AppInfo2 item = null;

    public AppInfo2 getMessage() {
        return item;
    }

    public void setMessage(AppInfo2 item) {
        this.item = item;
    }
}
