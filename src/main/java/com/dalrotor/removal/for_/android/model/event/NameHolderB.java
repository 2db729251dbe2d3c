/*
 * Wraps a single string in a public, mutable value field.
 */
package com.dalrotor.removal.for_.android.model.event;

public class NameHolderB {

	public String value;
	
	public NameHolderB(String value) {
		this.value = value;
	}
}
