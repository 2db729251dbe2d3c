/*
 * A mutable holder for one message string, which stays null until setMessage is called.
 */
package com.dalrotor.removal.for_.android.model.event;

public class MessageHolder {

	private String message = null;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
