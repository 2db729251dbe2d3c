/*
 * Holds a package name fixed at construction plus a public int that callers may change freely.
 */
package com.dalrotor.removal.for_.android.model.event;

public class AppIdHolder {
	
	private String packageName = "";
	public int value = 0;
	
	public AppIdHolder(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

}
