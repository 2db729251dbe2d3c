/*
 * Public name and count fields, null and zero until a caller assigns them.
 */
package com.dalrotor.removal.for_.android.model.event;

public class NamedCount {
    public String name;
    public int count;
}
