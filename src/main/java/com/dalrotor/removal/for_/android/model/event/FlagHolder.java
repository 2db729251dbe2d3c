/*
 * Holds an int flag given at construction and read back through getflag.
 */
package com.dalrotor.removal.for_.android.model.event;

public class FlagHolder {

	int flag = 1;
	
	public FlagHolder(int flag)
	{
		this.flag = flag;
	}
	
	public int getflag()
	{
		return this.flag;
	}
	
}
