/*
 * Wraps a single string in a public, mutable value field.
 */
package com.dalrotor.removal.for_.android.model.event;

public class NameHolderE {

	public String value;
	
	public NameHolderE(String value) {
		this.value = value;
	}
}
