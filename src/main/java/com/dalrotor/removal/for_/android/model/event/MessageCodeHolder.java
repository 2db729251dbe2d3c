/*
 * Wraps an int given at construction and returns it from getMessage.
 */
package com.dalrotor.removal.for_.android.model.event;

public class MessageCodeHolder {
	int value;
	
    
    public MessageCodeHolder(int value)
    {
    	this.value=value;
    }

	public int getMessage() {
		return value;
	}
}
