package com.dalrotor.removal.for_.android.model.event;

/**
 * Set once in the constructor and never changed by this class.
 */
public class StopLockFlag {
	private boolean stopLock;

	public StopLockFlag(boolean stopLock) {
		this.stopLock = stopLock;
	}

	public boolean isStopLock() {
		return stopLock;
	}
}
