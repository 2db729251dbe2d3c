/*
 * Holds a single public boolean from the constructor that any holder can later overwrite.
 */
package com.dalrotor.removal.for_.android.model.event;

/**
 * 布尔型的消息事件
 */
public class BooleanHolder {
    public boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }
}
