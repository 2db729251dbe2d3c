/*
 * A mutable pair of a ContentNode of ClearItem entries and an int mode. The mode stays 0 until
 * setMode is called, and the node stays null until set.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.holder.ClearItem;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;

public class ClearConfig {
	private ContentNode<ClearItem> clearModel;
	private int mode = 0;

	public ContentNode<ClearItem> getClearModel() {
		return clearModel;
	}

	public int getMode() {
		return mode;
	}

	public void setClearModel(ContentNode<ClearItem> clearModel) {
		this.clearModel = clearModel;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
