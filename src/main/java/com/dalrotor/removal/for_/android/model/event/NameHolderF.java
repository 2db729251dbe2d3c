/*
 * Stores a name string at construction in a private field that has no accessor.
 */
package com.dalrotor.removal.for_.android.model.event;

public class NameHolderF {

	private String name;
	
	public NameHolderF(String name) {
		this.name = name;
	}
}
