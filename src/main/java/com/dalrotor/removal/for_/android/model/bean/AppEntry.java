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
    /** Time of the download, in ms. */
    public long time = 0;
    /** 0 picture, 1 apk, 2 document, 3 audio, 4 video. */
    public int type = 0;
    /** Where the file came from, as shown to the user. */
    public String source = "";
    public int uid = 0;

    public int flags = 0;
}
