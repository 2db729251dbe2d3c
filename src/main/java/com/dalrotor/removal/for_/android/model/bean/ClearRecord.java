/*
 * Pairs a package name with a long clear time; pkgName starts null and clearTime 0 until the
 * setters run.
 */
package com.dalrotor.removal.for_.android.model.bean;

public class ClearRecord {

    private String pkgName;
    private long clearTime;
    public long getClearTime() {
        return clearTime;
    }
    public String getPkgName() {
        return pkgName;
    }
    public void setClearTime(long clearTime) {
        this.clearTime = clearTime;
    }
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }


}
