/*
 * Declares no fields or methods, so every instance is interchangeable.
 */
package com.dalrotor.removal.for_.android.model.event;

public class EmptyModelD {
	
}
