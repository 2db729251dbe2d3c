/*
 * A getter and setter around an int count that defaults to 0.
 */
package com.dalrotor.removal.for_.android.model.event;

public class ItemCount {
	private int count;
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	
}
