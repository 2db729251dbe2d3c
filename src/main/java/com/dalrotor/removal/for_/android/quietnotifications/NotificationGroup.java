package com.dalrotor.removal.for_.android.quietnotifications;

import com.dalrotor.removal.for_.android.model.bean.NotificationItem;

import java.util.List;

/**
 * Event: one notification removed by the user, with the list that remains.
 */
public class NotificationGroup {
    private final NotificationItem item;
    private final List<NotificationItem> quietNotisList;

    public NotificationGroup(NotificationItem item, List<NotificationItem> quietNotisList) {
        this.item = item;
        this.quietNotisList = quietNotisList;
    }

    public NotificationItem getItem() {
        return item;
    }

    public List<NotificationItem> getQuietNotisList() {
        return quietNotisList;
    }
}
