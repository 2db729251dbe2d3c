/*
 * Wraps one AppInfo2 given at construction and returns that same reference from getProcess.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

public class ProcessHolder {

	private AppInfo2 process;
	
	public ProcessHolder(AppInfo2 process) {
		this.process = process;
	}
	
	public AppInfo2 getProcess() {
		return process;
	}
}
