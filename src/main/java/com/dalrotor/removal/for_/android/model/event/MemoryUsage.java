/*
 * Carries used and total memory as longs fixed at construction; the getters return them as stored,
 * with no derived ratio.
 */
package com.dalrotor.removal.for_.android.model.event;

public class MemoryUsage {

	long usedMem = 0;
	long totalMem = 0;
	
	public MemoryUsage(long usedMem, long totalMem) {
		this.usedMem = usedMem;
		this.totalMem = totalMem;
	}
	
	public long gettotalmem() {
		return this.totalMem;
	}
	
	public long getusedmem(){
		return this.usedMem;
	}
}
