/*
 * A mutable holder for a long size, which is zero until setSize is called.
 */
package com.dalrotor.removal.for_.android.model.event;

public class FileSize {

	private long size; 
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	
}
