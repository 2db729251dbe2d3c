/*
 * Mutable pair of a package name and an app name, both null until their setters run and read back
 * through plain getters.
 */
package com.dalrotor.removal.for_.android.model.event;

public class AppInfo {

	private String pkgName;
   
	private String appName;
   
	public String getAppName() {
		return appName;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
}
