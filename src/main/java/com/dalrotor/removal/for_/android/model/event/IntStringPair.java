/*
 * A public int and text pair. The one-argument constructor leaves the text at its field default.
 */
package com.dalrotor.removal.for_.android.model.event;

public class IntStringPair {

	public int value = 0;
	public String text = "";
	
	public IntStringPair(int value) {
		this.value = value;
	}
	
	public IntStringPair(int value, String text) {
		this.value = value;
		this.text = text;
	}
}
