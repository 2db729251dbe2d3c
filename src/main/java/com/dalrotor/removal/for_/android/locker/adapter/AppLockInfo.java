package com.dalrotor.removal.for_.android.locker.adapter;

/**
 * One row of the app lock lists: an installed app, or a section title when packageName is null.
 */
public class AppLockInfo {
    public String packageName;
    public String label;
    public boolean checked;
    public boolean system;

    public AppLockInfo(String packageName, String label, boolean system) {
        this.packageName = packageName;
        this.label = label;
        this.system = system;
    }

    public boolean isApp() {
        return packageName != null;
    }
}
