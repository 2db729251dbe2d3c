package com.dalrotor.removal.for_.android.model.bean;

/**
 * path starts empty, not null. time, count and level start at 0.
 */
public class CleanRecord {
    public String path = "";
    public long time = 0;
    public int count = 0;
    public boolean done = false;
    public int level = 0;
}
