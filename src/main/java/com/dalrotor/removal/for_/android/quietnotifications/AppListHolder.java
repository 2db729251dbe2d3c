package com.dalrotor.removal.for_.android.quietnotifications;

import java.util.List;

/**
 * Event: the apps loaded for the quiet notification settings list.
 */
public class AppListHolder {
    public final List<QuietAppInfo> apps;

    public AppListHolder(List<QuietAppInfo> apps) {
        this.apps = apps;
    }
}
