/*
 * Holds a private battery level read through a getter; the field keeps Java's default of zero.
 */
package com.dalrotor.removal.for_.android.model.event;

/**
 * 电量信息
 */
public class ElectricityInfo {
	

    private int electricity;// 电量

    public int getElectricity() {
        return electricity;
    }

}
