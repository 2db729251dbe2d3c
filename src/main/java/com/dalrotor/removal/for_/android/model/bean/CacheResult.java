package com.dalrotor.removal.for_.android.model.bean;

import java.util.List;

/**
 * The apps with system cache found so far and the total of their cache sizes.
 */
public class CacheResult {

    private List<AppInfo2> proListForSysCache;
    private long totalCacheSize;

    public CacheResult(List<AppInfo2> proListForSysCache, long totalCacheSize) {
        this.proListForSysCache = proListForSysCache;
        this.totalCacheSize = totalCacheSize;
    }

    public List<AppInfo2> getProListForSysCache() {
        return proListForSysCache;
    }

    public long getTotalCacheSize() {
        return totalCacheSize;
    }
}
