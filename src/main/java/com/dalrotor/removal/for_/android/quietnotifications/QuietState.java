package com.dalrotor.removal.for_.android.quietnotifications;

import com.dalrotor.removal.for_.android.model.bean.NotificationItem;

import java.util.List;

/**
 * Event: whether quiet notifications hold anything, with the current list.
 */
public class QuietState {
    public final boolean enabled;
    public final List<NotificationItem> notifications;

    public QuietState(boolean enabled, List<NotificationItem> notifications) {
        this.enabled = enabled;
        this.notifications = notifications;
    }
}
