package com.dalrotor.removal.for_.android.model.bean;

import android.graphics.drawable.Drawable;

/**
 * Strings default to empty and icon to null. size, cacheSize, uid and flags start at 0.
 */
public class AppEntry {
    public String name = "";
    public String packageName = "";
    public String versionName = "";
    public String label = "";
    public Drawable icon = null;
    public long size = 0;
    public long cacheSize = 0;
    public boolean selected = false;
    /** Where the file came from, as shown to the user. */
    public String source = "";
    public int uid = 0;

    public int flags = 0;
}
