/*
 * Wraps a single string in a public, mutable value field.
 */
package com.dalrotor.removal.for_.android.model.event;

public class NameHolderA {

	public String value;
	
	public NameHolderA(String value) {
		this.value = value;
	}
}
