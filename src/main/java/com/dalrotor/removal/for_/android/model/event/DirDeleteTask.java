/*
 * Carries an array of directory paths and an uninstall flag, both fixed at construction; the array
 * is held by reference.
 */
package com.dalrotor.removal.for_.android.model.event;

public class DirDeleteTask {

	String[] dirList;
	private boolean uninstall = false;
	public DirDeleteTask(String[] dirList,boolean uninstall) {
		this.dirList = dirList;
		this.uninstall = uninstall;
	}
	
	public String[] getDirList() {
		return dirList;
	}
	
	public boolean isUninstall(){
		return uninstall;
	}
	
	
}
