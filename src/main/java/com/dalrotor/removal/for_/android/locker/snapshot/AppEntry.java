package com.dalrotor.removal.for_.android.locker.snapshot;

import android.graphics.drawable.Drawable;

public class AppEntry {
    private Drawable icon;
    private boolean checked;
    private boolean visible;
    private String date;
    private String time;
    private String app;
    private String imagePath;
    private boolean selected;
    private String extra;
    private boolean enabled;

    public AppEntry(String date, String time, String app, String imagePath, Drawable appIcon, boolean selected, String extra) {
        this.date = date;
        this.time = time;
        this.app = app;
        this.imagePath = imagePath;
        this.selected = selected;
        this.icon = appIcon;
        this.extra = extra;
        this.checked = false;
        visible = false;
        enabled = false;
    }

    public Drawable getAppIcon() {
        return icon;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getmApp() {
        return app;
    }

    public String getmDate() {
        return date;
    }

    public String getmTime() {
        return time;
    }

}
