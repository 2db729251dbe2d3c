/*
 * Wraps one ClearItem given at construction; getMessage returns that same reference, or null if
 * null was passed.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.holder.ClearItem;

public class ClearItemMessage {
    private ClearItem clearItem = null;
	
	
	public ClearItemMessage(ClearItem clearItem)
	{
		this.clearItem = clearItem;
	}
	
	public ClearItem getMessage()
	{
		return clearItem;
	}
}
