/*
 * Holds an int mode and a long size, both zero until their setters run.
 */
package com.dalrotor.removal.for_.android.model.event;

public class ModeSizeHolder {
    private int mode = 0;
    private long size = 0;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
