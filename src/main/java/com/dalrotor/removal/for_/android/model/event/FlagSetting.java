/*
 * A getter and setter around an int flag whose default is 0.
 */
package com.dalrotor.removal.for_.android.model.event;

public class FlagSetting {

	int flag = 0;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
