package com.dalrotor.removal.for_.android.model.bean;

import java.io.Serializable;

/**
 * 应用详细信息
 */
public class AppDetail implements Serializable {

    /**
     * Public fields. The sizes, state, flags and installTime start at 0, as do versionCode and
     * targetSdk.
     */
    public String packageName;
    public String appLabel;
    public int versionCode;
    public String versionName;
    public long cacheSize = 0;
    public long dataSize = 0;
    public long codeSize = 0;
    public int state = 0;
    public int flags = 0;
    public int targetSdk;
    public String iconUrl;
    public long installTime = 0;
}
