/*
 * A public, mutable wrapper around one int value set at construction.
 */
package com.dalrotor.removal.for_.android.model.event;

public class IntValueHolder {

	public int value;
	
	public IntValueHolder(int value) {
		this.value = value;
	}
}
