package com.dalrotor.removal.for_.android.model.bean;

/**
 * path starts empty, not null. totalSize, sectionIndex and checkState start at 0.
 */
public class CleanRecord {
    public String path = "";
    public long totalSize = 0;
    public int sectionIndex = 0;
    public boolean done = false;
    public int checkState = 0;
}
