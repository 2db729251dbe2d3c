/*
 * Wraps one public long set at construction and reassignable afterwards.
 */
package com.dalrotor.removal.for_.android.model.event;

/**
 * 长整数消息事件
 */

public class LongHolder {
    public long value;

    public LongHolder(long value) {
        this.value = value;
    }
}
