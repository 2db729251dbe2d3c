package com.dalrotor.removal.for_.android.model.bean;

import android.graphics.drawable.Drawable;

import com.dalrotor.removal.for_.android.ApplicationEx;
import com.fentedex.util.AppUtils2;

import java.util.List;
import java.util.Map;

/**
 * An installed app, apk file or running process: its names, sizes, state and check flag.
 */
public class AppInfo2 implements Cloneable {

    public enum AppType {
        SYSTEM, USER
    }

    public AppType appType;

    /** The package name; getPkgName() and getPackageName() both read it. */
    public String packageName;
    /** The label shown for the app. */
    public String name;
    public String displayName;
    public String htmlName;
    public String description;
    public String processName;
    public String launchKey;
    public String sourceDir;
    public String clipboardText;

    public int pid;
    public int count;
    /** 1: a process row of the auto start list. */
    public int itemType;

    public boolean checked;
    public boolean isClipboard;
    public boolean isAutoStart;
    public boolean canOperate;
    public boolean enabled;
    public boolean normalMode;

    public Drawable icon;

    public long size;
    public long cacheSize;
    public long codeSize;
    public long dataSize;
    public long totalSize;
    public long appSize;
    public long pathSize;
    public long storageSize;
    public long externalCacheSize;
    public long externalCodeSize;
    public long externalDataSize;
    public long externalMediaSize;
    public long externalObbSize;
    public long extraTotalSize;
    public long extraCacheSize;
    public long extraAppSize;
    public long sdcardTotalSize;
    public long sdcardDataSize;

    /** Receivers of each broadcast action, for the auto start list. */
    public Map<String, List<String>> actionReceivers;
    public Map<String, List<String>> componentMap;
    public List<String> componentList;

    private long mem;
    private String memString;
    private long apkSize;
    private String apkPath;
    private String currentVerName;
    private String currentVerCode;
    private String latestVerCode;
    private long firstInstallTime;
    private long lastUpdateTime;
    private long lastLaunchTime;
    private long usageTime;
    private long appConsumption;
    private long appDataSize;
    private int uid;
    private float cpuUsage;
    private int textColor;
    private boolean installed;
    private boolean backuped;
    private boolean running;
    private boolean stopped;
    private boolean onSdcard;
    private boolean ifCanBeMoved;

    public AppType getType() {
        return appType;
    }

    public void setType(AppType appType) {
        this.appType = appType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPkgName() {
        return packageName;
    }

    public void setPkgName(String pkgName) {
        this.packageName = pkgName;
    }

    /** The label; a row made from a running process has only its package, so the label is looked up. */
    public String getName() {
        if (name == null && packageName != null) {
            name = AppUtils2.getNameByPackage(ApplicationEx.getInstance(), packageName);
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return pid;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Drawable getPro_icon() {
        return icon;
    }

    public void setPro_icon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getMem() {
        return mem;
    }

    public void setMem(long mem) {
        this.mem = mem;
    }

    public String getMemString() {
        return memString;
    }

    public void setMemString(String memString) {
        this.memString = memString;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getCurrentVerName() {
        return currentVerName;
    }

    public void setCurrentVerName(String currentVerName) {
        this.currentVerName = currentVerName;
    }

    public void setCurrentVerCode(String currentVerCode) {
        this.currentVerCode = currentVerCode;
    }

    public void setLatestVerCode(String latestVerCode) {
        this.latestVerCode = latestVerCode;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    public void setLastLaunchTime(long lastLaunchTime) {
        this.lastLaunchTime = lastLaunchTime;
    }

    public long getUsageTime() {
        return usageTime;
    }

    public void setUsageTime(long usageTime) {
        this.usageTime = usageTime;
    }

    public long getAppConsumption() {
        return appConsumption;
    }

    public void setAppConsumption(long appConsumption) {
        this.appConsumption = appConsumption;
    }

    public void setAppDataSize(long appDataSize) {
        this.appDataSize = appDataSize;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setCpuUsage(float cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** The APK path of an installed app, kept as sourceDir. */
    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isBackuped() {
        return backuped;
    }

    public void setBackuped(boolean backuped) {
        this.backuped = backuped;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public boolean isOnSdcard() {
        return onSdcard;
    }

    public void setOnSdcard(boolean onSdcard) {
        this.onSdcard = onSdcard;
    }

    public boolean isIfCanBeMoved() {
        return ifCanBeMoved;
    }

    public void setIfCanBeMoved(boolean ifCanBeMoved) {
        this.ifCanBeMoved = ifCanBeMoved;
    }

    /** Two entries are the same app when their package names are equal. */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof AppInfo2))
            return false;
        String other = ((AppInfo2) o).packageName;
        return packageName == null ? other == null : packageName.equals(other);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public AppInfo2 clone() {
        try {
            return (AppInfo2) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
