/*
 * Wraps a package name from the constructor, which overwrites the empty-string default even with
 * null; the getter returns it.
 */
package com.dalrotor.removal.for_.android.model.event;

public class PackageNameHolder2 {

    private String packageName = "";

    public PackageNameHolder2(String pkgName) {
        this.packageName = pkgName;
    }

    public String getPackageName() {
        return this.packageName;
    }
}
