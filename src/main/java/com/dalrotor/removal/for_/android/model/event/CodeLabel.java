/*
 * A public, mutable pairing of an int code with a text label.
 */
package com.dalrotor.removal.for_.android.model.event;

public class CodeLabel
{
	public int code = 0;
	public String label = null;

	public CodeLabel( int code, String label )
	{
		this.code = code;
		this.label = label;
	}
}
