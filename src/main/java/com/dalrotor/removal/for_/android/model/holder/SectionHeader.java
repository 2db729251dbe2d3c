package com.dalrotor.removal.for_.android.model.holder;

/**
 * Header of an AppSection. type 0: installed apks, 1: not installed.
 */
public class SectionHeader {

    public int type;

    public int titleRes;

    public int iconRes;

    public int itemCount;

    public long totalSize;
}
