/*
 * A mutable holder for one CacheItem, which stays null until setClearModel is called.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.holder.CacheItem;

public class ClearModelHolder {

	private CacheItem clearModel;

	public CacheItem getClearModel() {
		return clearModel;
	}

	public void setClearModel(CacheItem clearModel) {
		this.clearModel = clearModel;
	}
}
