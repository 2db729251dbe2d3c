package com.dalrotor.removal.for_.android.quietnotifications;

import com.dalrotor.removal.for_.android.model.bean.NotificationItem;

import java.util.List;

/**
 * Event: a new list for the quiet notifications screen.
 */
public class NotificationListHolder {
    public final List<NotificationItem> notifications;

    public NotificationListHolder(List<NotificationItem> notifications) {
        this.notifications = notifications;
    }
}
