/*
 * A mutable pair of current and total progress counts, both 0 by default; nothing keeps current
 * within total.
 */
package com.dalrotor.removal.for_.android.model.event;

public class ProgressInfo {

	private int total = 0;
	
	private int current = 0;

	public int getCurrent() {
		return current;
	}

	public int getTotal() {
		return total;
	}
	
	public void setCurrent(int current) {
		this.current = current;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
