/*
 * Holds one APK path string, empty at first; the setter stores whatever it is given, null
 * included.
 */
package com.dalrotor.removal.for_.android.model.event;

public class ApkPathHolder {
    private String apkPath = "";


    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

}
