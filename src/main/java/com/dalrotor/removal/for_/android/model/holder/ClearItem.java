package com.dalrotor.removal.for_.android.model.holder;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

import java.util.List;
import java.util.Set;

/**
 * One junk result of the cache scan. category is the kind given at construction (1 apk, 2 cache
 * folder, 5 residual, 10 other); type is set afterwards for lists of paths and the system cache.
 */
public class ClearItem {

    public int category;
    public int type;
    public int subType;
    public int adviceType;
    public int cacheType;
    public long size;
    public String name;
    public String label;
    public String packageName;
    public String path;
    public String systemCachePath;
    public String tag;
    public String text;
    public Bitmap icon;
    public boolean checked;
    public boolean hidden;
    public boolean folderItem;
    public boolean useFixedIcon;
    public Set<String> paths;
    public List<AppInfo2> children;

    public ClearItem(int category, Bitmap icon, long size, String packageName, int adviceType, boolean checked,
                     String tag, String name, String path, List<AppInfo2> children) {
        this.category = category;
        this.icon = icon;
        this.size = size;
        this.packageName = packageName;
        this.adviceType = adviceType;
        this.checked = checked;
        this.tag = tag;
        this.name = name;
        this.path = path;
        this.children = children;
    }

    /** 2: safe to clean, otherwise: clean with care. */
    public CharSequence getAdvice(Context context, int adviceType) {
        return context.getText(adviceType == 2 ? R.string.junk_advice_clean : R.string.junk_advice_careful);
    }

    public static class CacheDetail {
        public String packageName;
        public String name;
        public String path;
        public long size;
        public boolean multiplePaths;
        public List<String> pathList;
    }
}
