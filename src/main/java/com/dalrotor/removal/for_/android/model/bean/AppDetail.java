package com.dalrotor.removal.for_.android.model.bean;

import java.io.Serializable;

/**
 * 应用详细信息
 */
public class AppDetail implements Serializable {

    /**
     * Public fields. showTimeSec, the sizes, state, flags and secondValue start at 0, as do warningType
     * and value.
     */
    public String packageName;
    public String sourceTag;
    public int warningType;
    public String appName;
    public long showTimeSec = 0;
    public long dataSize = 0;
    public long codeSize = 0;
    public int state = 0;
    public int flags = 0;
    public int value;
    public String iconUrl;
    public long secondValue = 0;
}
