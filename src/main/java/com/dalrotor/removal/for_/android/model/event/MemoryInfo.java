/*
 * Holds an int memory value fixed at construction, with no setter.
 */
package com.dalrotor.removal.for_.android.model.event;

public class MemoryInfo {

	private int memory;
	
	public MemoryInfo(int memory)
	{
		this.memory = memory;
	}
	public int getMemory() {
		return memory;
	}
}
