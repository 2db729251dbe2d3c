/*
 * Holds two independent boolean flags, install and uninstall, both false until set; both can be
 * true at once.
 */
package com.dalrotor.removal.for_.android.model.event;

public class InstallState {

	private boolean install = false;
	private boolean uninstall = false;
	
	public boolean isInstall() {
		return install;
	}
	
	public boolean isUninstall() {
		return uninstall;
	}
	
	public void setIsInstall(boolean v) {
		install = v;
	}
	
	public void setIsUninstall(boolean v) {
		uninstall = v;
	}
}
