/*
 * Stores a package name through a setter; the class declares no getter.
 */
package com.dalrotor.removal.for_.android.model.event;

public class PackageNameSetter {

	private String pkgName;

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	
}
