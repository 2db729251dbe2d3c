package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

import java.util.List;

/**
 * The apps to back up.
 */
public class BackupListHolder {
    private List<AppInfo2> apps;

    public BackupListHolder(List<AppInfo2> apps) {
        this.apps = apps;
    }

    public List<AppInfo2> getMessage() {
        return apps;
    }
}
