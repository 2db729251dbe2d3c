/*
 * Holds one AppInfo2 item, null until setMessage runs, and returns it unchanged from getMessage.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

public class ItemMessage {
    private AppInfo2 item = null;

    public AppInfo2 getMessage() {
        return this.item;
    }

    public void setMessage(AppInfo2 item) {

        this.item = item;
    }
}
