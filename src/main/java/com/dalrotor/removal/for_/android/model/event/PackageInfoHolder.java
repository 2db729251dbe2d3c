/*
 * Pairs a public package-name string with a PackageInfo reached through a getter and setter; both
 * start null.
 */
package com.dalrotor.removal.for_.android.model.event;

import android.content.pm.PackageInfo;

public class PackageInfoHolder {

	public String pkgName;
	private PackageInfo pkgInfo;

	public PackageInfo getPkgInfo() {
		return pkgInfo;
	}

	public void setPkgInfo(PackageInfo pkgInfo) {
		this.pkgInfo = pkgInfo;
	}
}
