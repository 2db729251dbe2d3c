/*
 * Wraps one AppInfo2. The constructor overwrites the field's default instance, so getMessage
 * returns the argument itself, even if it is null.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

public class ProcessMessageB {
   private AppInfo2 process = new AppInfo2();
	
	
	public ProcessMessageB(AppInfo2 process)
	{
		this.process = process;
	}
	
	public AppInfo2 getMessage()
	{
		return process;
	}
}
