/*
 * Holds two public ints, first and second, taken from the constructor's first and second
 * arguments.
 */
package com.dalrotor.removal.for_.android.model.event;

public class IntPair {

	public int first=0;
	public int second=0;
	
	public IntPair(int s0,final int s1)
	{
		this.second=s1;
		this.first=s0;
	}
}
