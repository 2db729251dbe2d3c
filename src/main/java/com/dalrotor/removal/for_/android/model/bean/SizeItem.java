/*
 * Pairs a name with a long size, both public fields.
 */
package com.dalrotor.removal.for_.android.model.bean;

public class SizeItem {
    public String name;
    public long size;
}
