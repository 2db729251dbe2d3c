/*
 * Wraps a single string in a public, mutable value field.
 */
package com.dalrotor.removal.for_.android.model.event;

public class NameHolderD {

	public String value;
	
	public NameHolderD(String value) {
		this.value = value;
	}
}
