package com.dalrotor.removal.for_.android.model.holder;

/**
 * A white-listed junk path (cache or residual) as stored in the white list database.
 */
public class JunkCacheEntry {

    public String path;

    public String packageName;

    public String description;
}
