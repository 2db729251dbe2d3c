/*
 * Holds one AppEntry in a public field, which stays null until a caller assigns it.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.AppEntry;

public class ItemHolder {

	public AppEntry item = null;
	
	public ItemHolder() {
		
	}
}
