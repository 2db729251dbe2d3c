/*
 * Holds network usage for one app, with its uid, package, name, an int appType and an enable flag.
 * rx, tx, all, upLoad and downLoad are five independent longs, each written only by its own
 * setter.
 */
package com.dalrotor.removal.for_.android.model.bean;

public class TrafficInfo {
    private long rx;
    private long tx;
    /**
     * all is stored, not computed: nothing here sums rx and tx or upLoad and downLoad. A caller
     * that changes one of them must set all again if the values should agree.
     */
    private long all;
    private long upLoad;
    private long downLoad;
    private String name;
    private String packageName;
    private int uid;

    private int appType;
    /**
     * enable starts false and appType starts at 0 until set.
     */
    private boolean enable;


    public long getAll() {
        return all;
    }

    public int getAppType() {
        return appType;
    }

    public long getDownLoad() {
        return downLoad;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getRx() {
        return rx;
    }

    public long getTx() {
        return tx;
    }

    public int getUid() {
        return uid;
    }

    public long getUpLoad() {
        return upLoad;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setAll(long all) {
        this.all = all;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setDownLoad(long downLoad) {
        this.downLoad = downLoad;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRx(long rx) {
        this.rx = rx;
    }

    public void setTx(long tx) {
        this.tx = tx;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUpLoad(long upLoad) {
        this.upLoad = upLoad;
    }
}
