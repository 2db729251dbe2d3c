/*
 * Options for scanning one path. Cache, APK and notify default on; system, media, root and log
 * default off; recursive starts false and excludedPaths null.
 */
package com.dalrotor.removal.for_.android.model.bean;

import java.util.ArrayList;

public class ScanConfig {
    public String path;
    public String name;
    public boolean recursive;
    public ArrayList<String> excludedPaths;
    public boolean enableCache = true;
    public boolean enableSystem = false;
    public boolean enableApk = true;
    public boolean enableMedia = false;
    public boolean enableNotify = true;
    public boolean enableRoot = false;
    public boolean enableLog = false;
}
