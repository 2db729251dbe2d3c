/*
 * A getter and setter around a package-name string that starts as null.
 */
package com.dalrotor.removal.for_.android.model.event;

public class PackageNameHolder {

	String pkgName = null;

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
}
