/*
 * Stores a list of AppInfo2 through setMessage, keeping the reference; the class declares no
 * getter.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

import java.util.List;

public class MessageListHolder {

	List<AppInfo2> message;
	
	
	public void setMessage(List<AppInfo2> process)
	{
		this.message = process;
	}
}
