package com.dalrotor.removal.for_.android.model.holder;

/**
 * Header data of a junk category.
 */
public class SectionContent {

    public String title;

    public long size;

    public long cacheSize;
}
