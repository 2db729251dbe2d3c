package com.dalrotor.removal.for_.android.model.bean;

import android.graphics.drawable.Drawable;

/**
 * Strings default to empty and icon to null. size, lastModified, fileKind and filterGroup start at 0.
 */
public class AppEntry {
    public String name = "";
    public String fileName = "";
    public String versionName = "";
    public String path = "";
    public Drawable icon = null;
    public long size = 0;
    public long lastModified = 0;
    public boolean selected = false;
    /** Where the file came from, as shown to the user. */
    public String source = "";
    public int fileKind = 0;

    public int filterGroup = 0;
}
