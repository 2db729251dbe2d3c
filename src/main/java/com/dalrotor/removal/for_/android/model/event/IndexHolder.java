/*
 * A public, mutable wrapper for a single int index.
 */
package com.dalrotor.removal.for_.android.model.event;

public class IndexHolder {

	public int index;
	
	public IndexHolder(int index) {
		this.index = index;
	}
}
