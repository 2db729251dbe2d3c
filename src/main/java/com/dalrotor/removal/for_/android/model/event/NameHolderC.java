/*
 * Wraps a single string in a public, mutable value field.
 */
package com.dalrotor.removal.for_.android.model.event;

public class NameHolderC {

	public String value;
	
	public NameHolderC(String value) {
		this.value = value;
	}
}
