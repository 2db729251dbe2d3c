/*
 * A getter and setter around a path string, which is null until set.
 */
package com.dalrotor.removal.for_.android.model.event;

public class PathHolder {

	private String path;
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path){
		this.path = path;
	}
}
