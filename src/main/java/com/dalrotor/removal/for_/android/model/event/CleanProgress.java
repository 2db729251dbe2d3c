package com.dalrotor.removal.for_.android.model.event;

/**
 * Progress of a cache clean: the app at position of listSize apps.
 */
public class CleanProgress {
    private int position;
    private int listSize;
    private String appName;

    public CleanProgress(int position, int listSize, String appName) {
        this.position = position;
        this.listSize = listSize;
        this.appName = appName;
    }

    public int getPosition() {
        return position;
    }

    public int getListSize() {
        return listSize;
    }

    public String getAppName() {
        return appName;
    }
}
