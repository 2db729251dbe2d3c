/*
 * time is a boxed Long, so getTime can return null; temp defaults to 0.
 */
package com.dalrotor.removal.for_.android.model.bean;

public class TempRecord {
	private Long time;
	private int temp;


	public int getTemp() {
		return temp;
	}

	public Long getTime() {
		return time;
	}

}
