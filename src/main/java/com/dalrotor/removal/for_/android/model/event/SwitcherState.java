package com.dalrotor.removal.for_.android.model.event;

/**
 * switcher starts false until setSwitcher is called on this object.
 */
public class SwitcherState {

	private boolean switcher;

	public boolean isSwitcher() {
		return switcher;
	}

	public void setSwitcher(boolean switcher) {
		this.switcher = switcher;
	}
}
