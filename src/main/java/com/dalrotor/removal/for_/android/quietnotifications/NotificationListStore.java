package com.dalrotor.removal.for_.android.quietnotifications;

import com.dalrotor.removal.for_.android.model.bean.NotificationItem;

import java.util.List;

/**
 * Event: the list to write into the quiet notification table.
 */
public class NotificationListStore {
    private List<NotificationItem> notifylist;

    public List<NotificationItem> getNotifylist() {
        return notifylist;
    }

    public void setNotifylist(List<NotificationItem> notifylist) {
        this.notifylist = notifylist;
    }
}
