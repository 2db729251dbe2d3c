/*
 * Wraps one long size fixed at construction, with no setter to change it.
 */
package com.dalrotor.removal.for_.android.model.event;

/**
 * 消息事件
 */

public class SizeHolder {

    private long size;

    public SizeHolder(long size) {
        this.size = size;
    }

    public long getSize() {
        return this.size;
    }
}
