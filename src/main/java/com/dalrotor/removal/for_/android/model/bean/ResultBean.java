package com.dalrotor.removal.for_.android.model.bean;

/**
 * A file found by a scan (type 1: an apk) as reported to other screens.
 */
public class ResultBean {

    private int type;
    private String pkgName;
    private long size;
    private long fileTime;
    private String name;
    private boolean installed;
    private String version;
    private String path;

    public void setType(int type) {
        this.type = type;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setFileTime(long fileTime) {
        this.fileTime = fileTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
